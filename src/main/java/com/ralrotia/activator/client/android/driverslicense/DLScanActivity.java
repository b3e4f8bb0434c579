/*
 * Scans a US driver's license barcode with a BlinkID recognizer view and returns the recognizer
 * results to the calling activity in the result intent. onCreate builds a UsdlRecognizer inside a
 * RecognizerBundle and gives the bundle, and this activity as listener, to the view. It then
 * creates the camera component and layers the cancel overlay and the OCR dots on top of it. The
 * activity's lifecycle callbacks are passed on to the matching view calls: create, start, resume,
 * pause, stop and destroy. A successful scan plays a beep, writes the bundle into an intent and
 * finishes with RESULT_OK, while the cancel button finishes with RESULT_CANCELED.
 */
package com.ralrotia.activator.client.android.driverslicense;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import com.microblink.blinkid.entities.recognizers.RecognizerBundle;
import com.microblink.blinkid.entities.recognizers.blinkbarcode.usdl.UsdlRecognizer;
import com.microblink.blinkid.hardware.orientation.Orientation;
import com.microblink.blinkid.recognition.RecognitionSuccessType;
import com.microblink.blinkid.util.CameraPermissionManager;
import com.microblink.blinkid.view.CameraAspectMode;
import com.microblink.blinkid.view.CameraEventsListener;
import com.microblink.blinkid.view.OrientationAllowedListener;
import com.microblink.blinkid.view.ocrResult.OcrResultDotsView;
import com.microblink.blinkid.view.recognition.RecognizerRunnerView;
import com.microblink.blinkid.view.recognition.ScanResultListener;
import com.microblink.blinkid.view.viewfinder.quadview.QuadViewManager;
import com.microblink.blinkid.view.viewfinder.quadview.QuadViewManagerFactory;
import com.microblink.blinkid.view.viewfinder.quadview.QuadViewPreset;
import com.ralrotia.activator.client.android.R;

/**
 * Activity which scans the barcode of a US driver's license and returns the recognizer results.
 */
public class DLScanActivity extends Activity implements ScanResultListener, CameraEventsListener {
    /**
     * onStart, onResume, onPause, onStop and onDestroy each null-check this view before passing
     * the call on to it.
     */
    RecognizerRunnerView mRecognizerView;

    private UsdlRecognizer mRecognizer;

    /**
     * Shared by the view and onScanningDone, which saves it into the result intent so the caller
     * can read the recognizer result.
     */
    private RecognizerBundle mRecognizerBundle;

    private CameraPermissionManager mCameraPermissionManager;

    private OcrResultDotsView mOcrView;

    private ImageButton mCancelButton;
    
    private QuadViewManager mQvManager = null;

    /**
     * Created in each onResume and set to null in onPause. A null value means the activity has let
     * go of the player, and the completion listener uses that to decide whether to release it.
     */
    private MediaPlayer mMediaPlayer = null;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.dl_scan_view);
		
        mRecognizerView = (RecognizerRunnerView) findViewById(R.id.recognizerRunnerView);
        mRecognizer = new UsdlRecognizer();
        mRecognizerBundle = new RecognizerBundle(mRecognizer);
        // The bundle and both listeners are set on the view before create() is called below.
        mRecognizerView.setRecognizerBundle(mRecognizerBundle);
        mRecognizerView.setScanResultListener(this);
        mRecognizerView.setCameraEventsListener(this);

        // this is where we will control if device is portrait or landscape only
        mRecognizerView.setOrientationAllowedListener(new OrientationAllowedListener() {
            @Override
            public boolean isOrientationAllowed(Orientation orientation) {
                // Returning true allows every orientation.
                return true;
            }
        });

        mRecognizerView.setAspectMode(CameraAspectMode.ASPECT_FILL);

        mCameraPermissionManager = new CameraPermissionManager(this);
        // If the manager returns a permission overlay view, it is added to the root layout so the
        // user can grant camera access. A null view adds nothing.
        View v = mCameraPermissionManager.getAskPermissionOverlay();
        if (v != null) {
            ViewGroup rootView = (ViewGroup) findViewById(R.id.dl_scan_root);
            rootView.addView(v);
        }
        
        // creating camera component
        mRecognizerView.create();

        mQvManager = QuadViewManagerFactory.createQuadViewFromPreset(mRecognizerView,
        		QuadViewPreset.DEFAULT_CORNERS_FROM_BARCODE_SCAN_ACTIVITY);

        // Inflated with no parent and handed to the recognizer view with addChildView, so the
        // cancel button sits in the camera overlay rather than in the activity layout.
        View overlayView = getLayoutInflater().inflate(R.layout.blinkid_viewfinder, null);
        
        // setup data in UI
        mCancelButton = (ImageButton) overlayView.findViewById(R.id.cancel_button);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancelling returns RESULT_CANCELED with no intent data.
				DLScanActivity.this.setResult(RESULT_CANCELED);
	        	DLScanActivity.this.finish();
			}
		});

        mRecognizerView.addChildView(overlayView, true);
        
     // setup data visualization dots for partial OCR results of non-quadrilateral documents
        mOcrView = new OcrResultDotsView(this, mRecognizerView.getHostScreenOrientation(), mRecognizerView.getInitialOrientation());
        // Registered as an orientation listener so the dots view follows the device's rotation.
        mRecognizerView.addOrientationChangeListener(mOcrView);
        mRecognizerView.addChildView(mOcrView.getView(), false);
	}
    
    @Override
    protected void onResume() {
        super.onResume();

        if (mRecognizerView != null) {
            mRecognizerView.resume();
        }
        
        // A new player is created on every resume because onPause either releases the previous one
        // or leaves it to the completion listener.
        mMediaPlayer = MediaPlayer.create(this, R.raw.scan_beep);
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (mRecognizerView != null) {
            mRecognizerView.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mRecognizerView != null) {
            mRecognizerView.pause();
        }
        
        if (mMediaPlayer != null) {
            // A player that is still playing is released by the completion listener in
            // playCompletionBeep, which checks for this null; any other player is released here.
            if (!mMediaPlayer.isPlaying()) {
                mMediaPlayer.release();
            }
            // Clearing the field also makes playCompletionBeep do nothing after the pause.
            mMediaPlayer = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (mRecognizerView != null) {
            mRecognizerView.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mRecognizerView != null) {
            mRecognizerView.destroy();
        }
    }

    @Override
    public void onScanningDone(RecognitionSuccessType recognitionSuccessType) {
    	// The beep is posted to the UI thread while the result is built on the calling thread. If
    	// onPause has already cleared mMediaPlayer by the time the runnable runs, no beep plays.
    	runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	playCompletionBeep();
            }
        });
    	
        // Scanning is paused before the bundle is saved, so no further recognition runs while the
        // result is built.
        mRecognizerView.pauseScanning();
        Intent intent = new Intent();
        mRecognizerBundle.saveToIntent(intent);
        setResult(RESULT_OK, intent);
        // finish() leads to onPause, which keeps a player that is still playing alive so the
        // completion listener can release it.
        finish();
    }
    
    private void playCompletionBeep() {
        if (mMediaPlayer != null) {
            mMediaPlayer.start();
            // When playback ends, the listener releases mp only if onPause has already set the
            // field to null. Otherwise the next onPause finds the player stopped and releases it
            // there.
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer mp) {
					// release the player once the activity has dropped it
					if (mMediaPlayer == null ) {
						mp.release();
					}
				}
			});
        }
    }

    @Override
    public void onUnrecoverableError(Throwable throwable) {
        // The error text is shown in a toast and the activity finishes without calling setResult,
        // so the caller receives the default RESULT_CANCELED.
        Toast.makeText(this, throwable.toString(), Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void onCameraPreviewStarted() {

    }

    @Override
    public void onCameraPreviewStopped() {

    }

    @Override
    public void onError(Throwable exc) {
        // errors during scanning are ignored
    }

    @Override
    public void onCameraPermissionDenied() {
        // A denied permission makes the manager ask again. The answer arrives in
        // onRequestPermissionsResult, which passes it back to the same manager.
        mCameraPermissionManager.askForCameraPermission();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        mCameraPermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onAutofocusFailed() {
        // A failed autofocus clears any partial OCR dots already on screen.
        if (mOcrView != null) {
            mOcrView.clearDisplayedContent();
        }
    }

    @Override
    public void onAutofocusStarted(Rect[] areas) {

    }

    @Override
    public void onAutofocusStopped(Rect[] areas) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The dots view is told the new host orientation before the recognizer view itself
        // receives the configuration.
        if (mOcrView != null) {
            mOcrView.setHostActivityOrientation(mRecognizerView.getHostScreenOrientation());
        }

        mRecognizerView.changeConfiguration(newConfig);
    }

}
