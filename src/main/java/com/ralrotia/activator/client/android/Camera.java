/*
 * Full-screen photo capture activity built on the legacy android.hardware.Camera API. It opens the
 * front or back camera, sizes the preview to the chosen 4:3 picture size and shows an overlay
 * image on top, which the next and previous buttons or a gallery can change. A picture is taken
 * from the shutter button, hardware keys or a countdown. Preview start-up runs on a background
 * thread that surfaceChanged joins before touching the device; onPause stops and releases the
 * camera and onResume restarts it. The focus state (mFocusState) and snapshot status (mStatus)
 * decide when autofocus and capture may run. The JPEG callback hands the bytes to
 * ImageCapture.storeImage2, which writes a file on a worker thread and posts REVIEW_IMAGE; that
 * opens the clip or review screens, whose results come back through onActivityResult and return a
 * Photo to the caller.
 */
package com.ralrotia.activator.client.android;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.Size;
import android.location.Location;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ralrotia.activator.client.android.adapter.ImageTextItem;
import com.ralrotia.activator.client.android.utils.BitmapUtils;
import com.ralrotia.activator.client.android.views.VerticalSeekBar;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Camera extends BaseActivity implements OnClickListener,
    ShutterButton.OnShutterButtonListener, SurfaceHolder.Callback {

  /**
   * Public extra keys shared with callers: onCreate reads APPLY_OVERLAY, DATA_OVERLAYS,
   * VALIDATE_ORIENTATION, BACK, TIMER, FRONT_CAMERA and the two prefixes, and PHOTO_DATA carries
   * the Photo handed back in the result intent.
   */
  public static final String APPLY_OVERLAY = "APPLY_OVERLAY";

  private static final String TAG = "Activator.camera";

  public static final String OVERLAY = "OVERLAY";

  public static final String PHOTO = "PHOTO";

  public static final String DATA_OVERLAYS = "DATA_OVERLAYS";

  public static final String PHOTO_DATA = "PHOTO_DATA";

  public static final String VALIDATE_ORIENTATION = "VALIDATE_ORIENTATION";

  public static final String BACK = "BACK";

  public static final String TIMER = "TIMER";

  public static final String FRONT_CAMERA = "FRONT_CAMERA";

  public static final String BACKGROUND_PREFIX = "BACKGROUND_PREFIX";

  public static final String OVERLAY_PREFIX = "OVERLAY_PREFIX";
  
  public static final String DATE_CAPTURED = "DATE";

  /**
   * Requests camera 1 instead of camera 0. ensureCameraDevice overwrites it with what CameraHolder
   * reports after opening, and the picture-size choice and the mirroring in storeImage2 read that
   * overwritten value.
   */
  private boolean mFront = false;

  /**
   * Countdown length in seconds. With 0 only the plain shutter button is visible; any other value
   * shows the timer button instead (see initializeFirstTime).
   */
  private int mTimerValue = 0;

  /**
   * Ticks counted by Timer_Tick; doDelayedSnap resets it to 0 on each start.
   */
  private int mProgressBarValue = 0;

  private ProgressBar mProgressBar = null;

  private Timer mTimer = null;

  private SurfaceHolder mSurfaceHolder = null;

  private SurfaceView mSurfaceView;

  private Size mPictureSize = null;

  /**
   * True from onCreate until the first onResume, so that resume skips starting the preview that
   * the start-up thread from onCreate already starts.
   */
  private boolean mFirstResume;

  /**
   * Set at the end of initializeFirstTime. Until then the shutter and timer buttons, the focus
   * rectangle and the orientation listener do not exist, so the key handlers and onPause check it.
   */
  private boolean mFirstTimeInitialized;

  /**
   * Values for mStatus. SNAPSHOT_IN_PROGRESS lasts from onSnap until startPreview resets the
   * status to IDLE.
   */
  private static final int IDLE = 1;

  private static final int SNAPSHOT_IN_PROGRESS = 2;

  /**
   * Last rounded sensor angle (0, 90, 180 or 270) seen by the orientation listener; -1 until the
   * first reading.
   */
  private int mLastOrientation = -1;

  private OrientationEventListener mOrientationListener;

  /**
   * Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE, following how the device is held.
   * It sets the output size and rotation in storeImage2 and is compared with mOverlayOrientation
   * in doSnap.
   */
  private int mScreenOrientation;

  private boolean mValidateOrientation = true;

  /**
   * Overlay assets for mOverlayPrefix, or null when DISPLAY_OVERLAYS is false. mOverlayIndex
   * selects the one shown and is saved in preferences as photoOverlayIndex.
   */
  private ArrayList<Asset> mOverlays;

  private int mOverlayIndex = 0;

  /**
   * Message codes for MainHandler; CANCEL is the menu item id instead. Their numbers overlap the
   * request codes below, but messages and request codes are never compared with each other.
   */
  private final static int CANCEL = 0;

  private static final int FIRST_TIME_INIT = 2;

  private static final int REVIEW_IMAGE = 5;

  private static final int RESTART_PREVIEW = 3;

  private static final int CROP_MSG = 1;

  private static final int CLEAR_SCREEN_DELAY = 4;
  
  /**
   * Request code used when asking for the CAMERA permission in onCreate.
   */
  private static final int CAMERA_REQUEST_CODE = 6;

  private static final int MAX_ZOOM = 10;

  private boolean mDisplayOverlays = true;

  /**
   * True when the display is wider than tall at rotation 0. Set by setDefaultOrientation and used
   * to map sensor angles to screen orientation.
   */
  private boolean mNativeLandscape = false;

  private DataOverlays mDataOverlays = null;

  private boolean mBack = true;

  private boolean mApplyOverlay = true;

  private boolean mDisplayFilters = false;

  private String mFilterList = null;

  private int mDefaultFilter = -1;

  private int mDefaultFilterLevel = -1;

  private String mOverlayPrefix = null;

  private String mBackgroundPrefix = null;

  
  /**
   * Bit flags from Survey (PHOTO_MODE_OVERLAY, PHOTO_MODE_GREEN_SCREEN, PHOTO_MODE_CLIP) that
   * choose the path after capture; defaults to PHOTO_MODE_OVERLAY.
   */
  private int mMode;
  
  private DataOverlay mDataOverlay = null;

  private ImageView mCurrentOverlay = null;

  private ImageButton mNextButton;

  private ShutterButton mTimerButton;

  private ShutterButton mShutterButton;

  private ImageButton mPreviousButton;

  private ImageButton mGalleryButton;

  private RelativeLayout mNextPrevLayout;

  private VerticalSeekBar mZoomBar;

  private FocusRectangle mFocusRectangle;

  private static final int OVERLAY_GALLERY_REQUEST_CODE = 3;

  private static final int REVIEW_IMAGE_REQUEST_CODE = 2;

  private static final int SURVEY_REQUEST_CODE = 1;
  
  private static final int TOOLBOX_IMAGE_REQUEST_CODE = 5;
  
  private static final int CLIP_IMAGE_REQUEST_CODE = 4;
  
  /**
   * 1 when the current overlay bitmap is taller than wide, else 2. These match the values of
   * Configuration.ORIENTATION_PORTRAIT and ORIENTATION_LANDSCAPE, so doSnap can compare this field
   * with mScreenOrientation directly.
   */
  private int mOverlayOrientation;

  private android.hardware.Camera mCameraDevice;

  private Parameters mParameters;

  private Parameters mInitialParams;

  /**
   * Raised in onPause before the camera is released and cleared in onResume. While it is set,
   * startPreview, surfaceChanged and the shutter handlers do nothing.
   */
  private boolean mPausing;

  /**
   * Background thread started from onCreate that opens the camera and starts the preview.
   * surfaceChanged joins it and then drops the reference.
   */
  private Thread mStartPreviewThread;

  /**
   * Focus state machine: autoFocus moves NOT_STARTED to FOCUSING; doSnap during FOCUSING moves it
   * to FOCUSING_SNAP_ON_FINISH; the autofocus callback settles on SUCCESS or FAIL; the shutter
   * callback or a focus key release returns it to NOT_STARTED.
   */
  private static final int FOCUS_NOT_STARTED = 0;

  private static final int FOCUSING = 1;

  private static final int FOCUSING_SNAP_ON_FINISH = 2;

  private static final int FOCUS_SUCCESS = 3;

  private static final int FOCUS_FAIL = 4;

  private int mFocusState = FOCUS_NOT_STARTED;

  private ToneGenerator mFocusToneGenerator;

  private GestureDetector mGestureDetector;

  /**
   * Rebuilt on every onResume and set to null in onPause, so it is only valid between the two.
   */
  private ImageCapture mImageCapture = null;

  /**
   * True between a successful startPreview and the next stopPreview, closeCamera or capture.
   */
  private boolean mPreviewing;

  /**
   * Set by the start-up thread when opening the camera fails, so onResume does not retry.
   */
  private boolean mStartPreviewFail = false;

  private int mStatus = IDLE;
  
  /**
   * Set to this in onCreate; the JPEG callback uses it as the context for the progress dialog.
   */
  private Camera mInstance;

  private final OneShotPreviewCallback mOneShotPreviewCallback = new OneShotPreviewCallback();

  private final ShutterCallback mShutterCallback = new ShutterCallback();

  private final PostViewPictureCallback mPostViewPictureCallback = new PostViewPictureCallback();

  private final RawPictureCallback mRawPictureCallback = new RawPictureCallback();

  private final AutoFocusCallback mAutoFocusCallback = new AutoFocusCallback();

  private long mFocusStartTime;

  private long mFocusCallbackTime;

  private long mCaptureStartTime;

  private long mShutterCallbackTime;

  private long mPostViewPictureCallbackTime;

  private long mRawPictureCallbackTime;

  private long mJpegPictureCallbackTime;

  /**
   * Wait dialog shown from the JPEG callback. It is dismissed by the REVIEW_IMAGE message or by
   * the failure path of storeImage2.
   */
  private ProgressDialog mDialog = null;

  private String mFocusMode = Parameters.FOCUS_MODE_AUTO;

  private final MainHandler mHandler = new MainHandler();

  /**
   * Path of the file written by storeImage2, read when building the review intents and the
   * returned Photo.
   */
  private String mLastPhoto = null;

  private long mLastPhotoTime = -1;

  private int mPicturesRemaining = 1;

  public long mAutoFocusTime;

  public long mShutterLag;

  public long mShutterToPictureDisplayedTime;

  public long mPictureDisplayedToJpegCallbackTime;

  public long mJpegCallbackToFirstFrameTime;

  /**
   * Keep-screen-on window: 2 * 60 * 1000 = 120000 ms, so the screen may sleep two minutes after
   * the last keepScreenOnAwhile.
   */
  private static final int SCREEN_DELAY = 2 * 60 * 1000;

  private static final int SWIPE_MIN_DISTANCE = 120;

  private static final int SWIPE_MAX_OFF_PATH = 250;

  private static final int SWIPE_THRESHOLD_VELOCITY = 200;

  /**
   * ToneGenerator volume on its 0 to 100 scale, so the focus beep plays at full volume.
   */
  private static final int FOCUS_BEEP_VOLUME = 100;

  /**
   * Finger spacing at the previous pinch event; handleZoom compares the new spacing with it to
   * choose one zoom step in or out.
   */
  private float mDist = 0;

  private enum SWIPE_DIRECTION {
    SWIPE_LEFT, SWIPE_RIGHT
  };

  /**
   * Runs on the UI thread once per timer period, and the snap fires one tick after the bar is
   * full. With mTimerValue 3, the ticks at 0, 1, 2 and 3 seconds raise the value to 1, 2, 3 and 4,
   * and only at 4 (>= 3 + 1) is the timer cancelled and the shutter clicked. When autoFocus
   * starts, the click's doSnap turns the state into FOCUSING_SNAP_ON_FINISH and the capture
   * happens in the autofocus callback.
   */
  private Runnable Timer_Tick = new Runnable() {
    public void run() {
      mProgressBarValue++;
      mProgressBar.setProgress(mProgressBarValue);
      if (mProgressBarValue >= mTimerValue + 1) {
        mTimer.cancel();
        mProgressBar.setVisibility(View.INVISIBLE);
        autoFocus();
        mShutterButton.performClick();
      }
    }
  };

  /**
   * Called when the sensor exposes. It records the shutter lag from mCaptureStartTime and resets
   * the focus state, which clears the indicator and lets canTakePicture pass again once a new
   * preview starts.
   */
  private final class ShutterCallback implements android.hardware.Camera.ShutterCallback {
    public void onShutter() {
      mShutterCallbackTime = System.currentTimeMillis();
      mShutterLag = mShutterCallbackTime - mCaptureStartTime;
      Log.v(TAG, "mShutterLag = " + mShutterLag + "ms");
      clearFocusState();
    }
  }

  /**
   * Only records timing relative to the shutter callback; the image bytes are ignored.
   */
  private final class PostViewPictureCallback implements PictureCallback {
    public void onPictureTaken(byte[] data, android.hardware.Camera camera) {
      mPostViewPictureCallbackTime = System.currentTimeMillis();
      Log.v(TAG, "mShutterToPostViewCallbackTime = "
          + (mPostViewPictureCallbackTime - mShutterCallbackTime) + "ms");
    }
  }

  /**
   * Like the post-view callback, this only logs the delay since the shutter callback.
   */
  private final class RawPictureCallback implements PictureCallback {
    public void onPictureTaken(byte[] rawData, android.hardware.Camera camera) {
      mRawPictureCallbackTime = System.currentTimeMillis();
      Log.v(TAG, "mShutterToRawCallbackTime = "
          + (mRawPictureCallbackTime - mShutterCallbackTime) + "ms");
    }
  }

  /**
   * Receives the final JPEG. It shows a modal wait dialog and hands the bytes to storeImage2,
   * whose worker thread later causes the dialog to close through REVIEW_IMAGE or through its
   * failure path.
   */
  private final class JpegPictureCallback implements PictureCallback {
    Location mLocation;

    public JpegPictureCallback(Location loc) {
      mLocation = loc;
    }

    public void onPictureTaken(final byte[] jpegData, android.hardware.Camera camera) {
      mDialog = ProgressDialog.show(mInstance, "",
          getString(R.string.please_wait), true);
      mImageCapture.storeImage2(jpegData);
    }
  }

  private final class AutoFocusCallback implements
      android.hardware.Camera.AutoFocusCallback {
    /**
     * Settles the focus state after a focus request. In FOCUSING_SNAP_ON_FINISH it captures
     * whatever the result. In FOCUSING it beeps and records success or failure. In any other
     * state, as after a tap to focus from handleFocus, only the indicator is refreshed.
     */
    public void onAutoFocus(boolean focused, android.hardware.Camera camera) {
      mFocusCallbackTime = System.currentTimeMillis();
      mAutoFocusTime = mFocusCallbackTime - mFocusStartTime;
      Log.v(TAG, "mAutoFocusTime = " + mAutoFocusTime + "ms");
      if (mFocusState == FOCUSING_SNAP_ON_FINISH) {
        // Take the picture no matter focus succeeds or fails. No need
        // to play the AF sound if we're about to play the shutter
        // sound.
        if (focused) {
          mFocusState = FOCUS_SUCCESS;
        } else {
          mFocusState = FOCUS_FAIL;
        }
        mImageCapture.onSnap();
      } else if (mFocusState == FOCUSING) {
        // Focus key up event is dispatched before our AF call back. The
        // app already
        // missed the focusing sound in the key down event. Just wait for
        // the
        // call back and put a delay on the sound.
        if (mFocusToneGenerator != null) {
          mFocusToneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP2);
        }
        if (focused) {
          mFocusState = FOCUS_SUCCESS;
        } else {
          mFocusState = FOCUS_FAIL;
        }
      }
      updateFocusIndicator();
    }
  }

  /**
   * Created on the main thread together with the activity, so every message is handled on the UI
   * thread, including REVIEW_IMAGE sent from the storeImage2 worker.
   */
  private class MainHandler extends Handler {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case CLEAR_SCREEN_DELAY: {
          getWindow().clearFlags(
              WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
          break;
        }

        // Sent by storeImage2 after the file is written; closes the wait dialog and opens the next
        // screen for mLastPhoto.
        case REVIEW_IMAGE: {
        	if (mDialog != null)
        		mDialog.dismiss();
          viewLastImage(mLastPhoto);
          break;
        }

        case RESTART_PREVIEW: {
          restartPreview();
          break;
        }

        // Posted rather than called directly, so first-time setup runs after the current lifecycle
        // or surface callback has returned.
        case FIRST_TIME_INIT: {
          initializeFirstTime();
          break;
        }
      }
    }
  }

  private class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
        float velocityY) {
      try {
        if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
          return false;
        // right to left swipe
        if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
            && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
          changeOverlay(SWIPE_DIRECTION.SWIPE_LEFT);
        } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
            && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
          changeOverlay(SWIPE_DIRECTION.SWIPE_RIGHT);
        }
      } catch (Exception e) {
        // nothing
      }
      return false;
    }
  }

  private final class OneShotPreviewCallback implements android.hardware.Camera.PreviewCallback {
    public void onPreviewFrame(byte[] data, android.hardware.Camera camera) {
      long now = System.currentTimeMillis();
      if (mJpegPictureCallbackTime != 0) {
        mJpegCallbackToFirstFrameTime = now - mJpegPictureCallbackTime;
        Log.v(TAG, "mJpegCallbackToFirstFrameTime = "
            + mJpegCallbackToFirstFrameTime + "ms");
        mJpegPictureCallbackTime = 0;
      } else {
        Log.v(TAG, "Got first frame");
      }
    }
  }

  /**
   * Each branch that finishes the activity returns a Photo under PHOTO_DATA: the REVIEW_IMAGE
   * branch uses mLastPhoto and the TOOLBOX branch uses the path the editor returned.
   * OVERLAY_GALLERY only moves the overlay index, and CLIP forwards the clipped images to the
   * review screen under TOOLBOX_IMAGE_REQUEST_CODE.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    switch (requestCode) {

    case SURVEY_REQUEST_CODE:
      Bundle extras = intent.getExtras();
      String mobile = extras.getString("MOBILE");
      Log.i(TAG, "Mobile returned = " + mobile);
      // An MMS is sent only when a photo exists and a non-empty number came back.
      if (mLastPhoto == null || mobile.length() == 0) {
      } else {
        sendMMS(mobile, mLastPhoto);
      }
      return;

    case OVERLAY_GALLERY_REQUEST_CODE:
      if (RESULT_OK == resultCode) {
        Asset overlay = (Asset) intent.getSerializableExtra("SELECTED_OVERLAY");
        if (overlay != null) {
          // Matches by asset ID, so the returned object need not be the same instance as the list
          // entry.
          for (Asset a : mOverlays) {
            if (a.getID() == overlay.getID()) {
              mOverlayIndex = mOverlays.indexOf(a);
              setOverlay();
              setNexPreviousVisible();
              break;
            }
          }
        }
      }
      break;

    case REVIEW_IMAGE_REQUEST_CODE:
      if (RESULT_OK == resultCode) {
        savePreferences();
        Intent i = new Intent();
        // OVERLAY_ID defaults to -1 when the review screen did not send one.
        int overlayid = intent.getIntExtra("OVERLAY_ID", -1);
        i.putExtra(PHOTO_DATA, new Photo(mLastPhoto, overlayid, mLastPhotoTime));
        setResult(RESULT_OK, i);
        finish();
      }
        break;
        
    case TOOLBOX_IMAGE_REQUEST_CODE:
    	if (RESULT_OK == resultCode) {
    	    String selectedOverlay = intent.getStringExtra("SELECTED_FOREGROUND");
    	    // Maps the chosen foreground path back to an overlay ID by exact string comparison
    	    // against every application overlay; stays -1 when nothing was chosen or no path
    	    // matches.
    	    int overlayid = -1;
    	    if (selectedOverlay != null) {
	        	ArrayList<Asset> overlays = ((ApplicationEx) getApplication()).getOverlays();
	        	for (Asset o : overlays) {
	        		if (o.getFilePath().compareTo(selectedOverlay) == 0) {
	        			overlayid = o.getID();
	        			break;
	        		}
	        	}
    	    }
	        String res = intent.getStringExtra("RESULT");
	        Intent in = new Intent();
	        in.putExtra(PHOTO_DATA, new Photo(res, overlayid, mLastPhotoTime));
	        setResult(RESULT_OK, in);
	        finish();
    	}
    	break;

    case CLIP_IMAGE_REQUEST_CODE:
    	if (RESULT_OK == resultCode) {
	    	ArrayList<String> res = intent.getStringArrayListExtra("RESULT");
	    	
	    	if (res != null) {
				Intent rivIntent = new Intent(this, ReviewImageActivity.class);
				// In green-screen mode the review screen gets the prefix backgrounds to place the
				// capture onto. Otherwise the captured photo is the only background and filters
				// are offered.
				ArrayList<String> backgrounds = new ArrayList<String>();
				// Background-only photo mode
				if ((mMode & Survey.PHOTO_MODE_GREEN_SCREEN) != 0) {
	    	        for (Asset a : ApplicationEx.instance.getBackgroundFiles(mBackgroundPrefix))
	    	            backgrounds.add(a.getFilePath());		
				}
				else
				{
		    	    rivIntent.putExtra("FILTERS", mDisplayFilters);
				    backgrounds.add(mLastPhoto);
				}
				// Foregrounds are offered only when the overlay flag is set in mMode.
				ArrayList<String> foregrounds = new ArrayList<String>();
				// Foreground-only photo mode
				if ((mMode & Survey.PHOTO_MODE_OVERLAY) != 0) {
	    	        for (Asset a : ApplicationEx.instance.getOverlayFiles(mOverlayPrefix))
	    	            foregrounds.add(a.getFilePath());		
				}
		
				// Clip art puts the images returned by the clip screen first, then the
				// application's own clip art, each wrapped with the same fixed extra arguments.
				ArrayList<ImageTextItem> cliparts = new ArrayList<ImageTextItem>();
				for(String s : res) {
					cliparts.add(new ImageTextItem(s, -1, null, 0));
				}
				ArrayList<Asset> clip = ((ApplicationEx) getApplication()).getClipArt();
				for (Asset s : clip) {
					cliparts.add(new ImageTextItem(s.getFilePath(), -1, null, 0));
				}
				
	            rivIntent.putExtra("DATA_OVERLAYS", mDataOverlays);
	            rivIntent.putExtra("APPLY_FOREGROUND", mApplyOverlay);
	            rivIntent.putExtra("FORMAT", 1);
	            
				rivIntent.putParcelableArrayListExtra("CLIP_ART", cliparts);
				rivIntent.putStringArrayListExtra("BACKGROUNDS", backgrounds);
				rivIntent.putStringArrayListExtra("FOREGROUNDS", foregrounds);
				rivIntent.putStringArrayListExtra("IMAGES",res);
				try {
				    // The result comes back to this activity under TOOLBOX_IMAGE_REQUEST_CODE,
				    // where the edited path is handed back to the caller.
				    startActivityForResult(rivIntent, TOOLBOX_IMAGE_REQUEST_CODE);
				} catch (ActivityNotFoundException e) {
				    Log.e(TAG, "review image fail", e);
				}
	    	}
    	}
    	break;
    }
  }

  /**
   * Recreates ImageCapture, which onPause cleared, and restarts the preview on every resume except
   * the first, which relies on the thread started in onCreate. A hardware failure here shows the
   * error and returns before the screen timeout is armed.
   */
  public void onResume() {
    super.onResume();
    // The alert is shown but resume continues; the activity ends only when the user presses OK.
    if (!isSDPresent()) {
      alertExit(getString(R.string.no_storage));
    }
    mPausing = false;
    mJpegPictureCallbackTime = 0;
    mImageCapture = new ImageCapture();
    if (mFirstResume) {
      mFirstResume = false;
    } else {
      if (!mPreviewing && !mStartPreviewFail) {
        try {
          startPreview();
        } catch (CameraHardwareException e) {
          showCameraErrorAndFinish();
          return;
        }
      }
    }
    // mSurfaceHolder stays null until surfaceChanged, which does this same setup itself, so this
    // path covers only resumes where the surface survived.
    if (mSurfaceHolder != null) { // If first time initialization is not
      // finished, put it in the message queue.
      if (!mFirstTimeInitialized) {
        mHandler.sendEmptyMessage(FIRST_TIME_INIT);
      } else {
        initializeSecondTime();
      }
    }
    keepScreenOnAwhile();
  }

  /**
   * mPausing is raised before the preview stops and the camera is released, so a late startPreview
   * from the start-up thread or a queued message does nothing. Pending RESTART_PREVIEW and
   * FIRST_TIME_INIT messages are removed for the same reason.
   */
  @Override
  protected void onPause() {
    Log.i(TAG, "Pausing Camera");
    savePreferences();
    if (mFirstTimeInitialized) {
      mOrientationListener.disable();
    }
    mPausing = true;
    stopPreview();
    closeCamera();
    resetScreenOn();
    if (mFocusToneGenerator != null) {
      mFocusToneGenerator.release();
      mFocusToneGenerator = null;
    }
    // If we are in an image capture intent and has taken
    // a picture, we just clear it in onPause.
    mImageCapture.clearLastData();
    mImageCapture = null;
    // Remove the messages and runnables in the queue.
    mHandler.removeMessages(RESTART_PREVIEW);
    mHandler.removeMessages(FIRST_TIME_INIT);
    super.onPause();
  }

  /**
   * Finds the device's natural orientation by undoing the current rotation. Example: a display
   * that reports 1920 x 1080 at ROTATION_90 is swapped to 1080 x 1920, so width is not greater
   * than height and mNativeLandscape becomes false.
   */
  private void setDefaultOrientation() {
	  WindowManager window = getWindow().getWindowManager();
	  Display display = window.getDefaultDisplay();
	  int width = 0;
	  int height = 0;
	  switch (display.getRotation()) {
	  case Surface.ROTATION_0: // This is display orientation
		  Log.i(TAG, "Rotation is: 0 or 180");
		  width = display.getWidth();
		  height = display.getHeight();
		  break;
	  case Surface.ROTATION_90:
		  Log.i(TAG, "Rotation is: 90 or 270");
		  width = display.getHeight();
		  height = display.getWidth();
		  break;
	  case Surface.ROTATION_180:
		  Log.i(TAG, "Rotation is: 0 or 180");
		  width = display.getWidth();
		  height = display.getHeight();
		  break;
	  case Surface.ROTATION_270:
		  Log.i(TAG, "Rotation is: 90 or 270");		  
		  width = display.getHeight();
		  height = display.getWidth();
		  break;
	  }
	  
	  
	  if (width > height) {
		  Log.i(TAG, "Natural Orientation is landscape");
		  mNativeLandscape = true;
	  } else {
		  Log.i(TAG, "Natural Orientation is portrait");
		  mNativeLandscape = false;
	  }
  }
  
  /**
   * Reads the launch extras, restores the last overlay index from preferences, wires the next and
   * previous buttons and registers for surface callbacks. The camera is opened on a background
   * thread only when the CAMERA permission is already granted; otherwise only the permission
   * request is made here.
   */
  public void onCreate(Bundle icicle) {
    super.onCreate(icicle);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    setContentView(R.layout.camera);
    mSurfaceView = (SurfaceView) findViewById(R.id.camera_preview);

    setDefaultOrientation();
    
    mInstance = this;
    SharedPreferences settings = getSharedPreferences("ActivatorPrefs", Context.MODE_PRIVATE);
    mDisplayOverlays = getIntent().getBooleanExtra("DISPLAY_OVERLAYS", true);
    mOverlayIndex = settings.getInt("photoOverlayIndex", 0);
    mBack = getIntent().getBooleanExtra(BACK,true);
    mDisplayFilters = getIntent().getBooleanExtra("DISPLAY_FILTERS", true);
    mFilterList = getIntent().getStringExtra("FILTER_LIST");
    mDefaultFilter = getIntent().getIntExtra("DEFAULT_FILTER", -1);
    mDefaultFilterLevel = getIntent().getIntExtra("DEFAULT_FILTER_LEVEL", -1);
    mApplyOverlay = getIntent().getBooleanExtra(APPLY_OVERLAY,true);
    mOverlayPrefix = getIntent().getStringExtra(OVERLAY_PREFIX);
    mBackgroundPrefix = getIntent().getStringExtra(BACKGROUND_PREFIX);
    mMode = getIntent().getIntExtra("PHOTO_MODE", Survey.PHOTO_MODE_OVERLAY);
    mValidateOrientation = getIntent().getBooleanExtra(VALIDATE_ORIENTATION, true);
    mFront = getIntent().getBooleanExtra(FRONT_CAMERA, false);
    mTimerValue = getIntent().getIntExtra(TIMER, 0);
    mProgressBar = (ProgressBar) findViewById(R.id.progress);
    mDataOverlays = (DataOverlays) getIntent().getSerializableExtra(DATA_OVERLAYS);
    
    // Initial guess from the current display dimensions; the orientation listener refines it once
    // it is running.
    mScreenOrientation = Configuration.ORIENTATION_PORTRAIT;
    WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    Display dp =wm.getDefaultDisplay();
    if(dp.getWidth() > dp.getHeight()){
    	mScreenOrientation = Configuration.ORIENTATION_LANDSCAPE;	
    }
    
    getLayoutInflater();
    ViewGroup mViewGroup = (ViewGroup)findViewById(R.id.camera);
    mNextButton = (ImageButton) findViewById(R.id.next);
    // No bounds check is needed here: setNexPreviousVisible hides each button at its end of the
    // list, and setOverlay ignores an index outside it.
    mNextButton.setOnClickListener(new OnClickListener() {
      public void onClick(View v) {
        mOverlayIndex++;
        setOverlay();
        setNexPreviousVisible();
      }
    });

    mPreviousButton = (ImageButton) findViewById(R.id.previous);
    mPreviousButton.setOnClickListener(new OnClickListener() {
      public void onClick(View v) {
        mOverlayIndex--;
        setOverlay();
        setNexPreviousVisible();
      }
    });
        
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
		ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST_CODE);
    }
    else {
		startPreviewThread();
    }
    
    if (mDisplayOverlays == false)
      mOverlays = null;
    else
      mOverlays = ApplicationEx.instance.getOverlayFiles(mOverlayPrefix);

    setNexPreviousVisible();

    mGalleryButton = (ImageButton) findViewById(R.id.overlay_gallery);

    mGalleryButton.setOnClickListener(new OnClickListener() {
      public void onClick(View v) {
        displayOverlayGallery();
      }
    });

    // With fewer than two overlays the gallery button is hidden with GONE, so it also takes no
    // layout space.
    if (mOverlays == null || 1 >= mOverlays.size())
    	mGalleryButton.setVisibility(View.GONE);

    mCurrentOverlay = (ImageView) findViewById(R.id.overlay);
    mDataOverlay = (DataOverlay) getIntent().getSerializableExtra("OVERLAY_DATA");
    SurfaceHolder holder = mSurfaceView.getHolder();
    holder.addCallback(this);
    // The legacy camera preview needs push buffers on old platform versions; newer versions ignore
    // this call.
    holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    mFirstResume = true;
    removeUnsupportedIndicators();
  }
  
  /**
   * Opens the camera and starts the preview off the UI thread. mStartPreviewFail records a
   * hardware failure so onResume does not retry; on eng builds the failure is rethrown instead.
   */
  private void startPreviewThread() {
	    mStartPreviewThread = new Thread(new Runnable() {
	        public void run() {
	          try {
	            mStartPreviewFail = false;
	            startPreview();
	          } catch (CameraHardwareException e) {
	            // In eng build, we throw the exception so that test tool
	            // can detect it and report it
	            if ("eng".equals(Build.TYPE)) {
	              throw new RuntimeException(e);
	            }
	            mStartPreviewFail = true;
	          }
	        }
	      });
	    mStartPreviewThread.start();
  }

  /**
   * Two or more fingers pinch to zoom: the extra finger going down records the spacing, and each
   * move cancels autofocus and steps the zoom once. Lifting a single finger requests autofocus.
   * Every event is consumed, and all are ignored while no preview runs.
   */
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (mCameraDevice == null || !mPreviewing)
      return true;
    Parameters params = mCameraDevice.getParameters();
    int action = event.getActionMasked();
    if (event.getPointerCount() > 1) {
      // handle multi-touch events

      if (action == MotionEvent.ACTION_POINTER_DOWN) {
        mDist = getFingerSpacing(event);
      } else if (action == MotionEvent.ACTION_MOVE && params.isZoomSupported()) {
        mCameraDevice.cancelAutoFocus();
        handleZoom(event, params);
      }
    } else {
      // handle single touch events
      if (action == MotionEvent.ACTION_UP) {
        handleFocus(event, params);
      }
    }
    return true;
  }
  

  /**
   * Moves the zoom by at most one step per move event, clamped to 0..getMaxZoom(); equal spacing
   * leaves it unchanged. The new spacing becomes the reference for the next event.
   */
  private void handleZoom(MotionEvent event, Parameters params) {
    int maxZoom = params.getMaxZoom();
    int zoom = params.getZoom();
    float newDist = getFingerSpacing(event);
    if (newDist > mDist) {
      // zoom in
      if (zoom < maxZoom)
        zoom++;
    } else if (newDist < mDist) {
      // zoom out
      if (zoom > 0)
        zoom--;
    }
    mDist = newDist;
    params.setZoom(zoom);
    mCameraDevice.setParameters(params);
  }

  /**
   * Calls the device autofocus directly without setting mFocusState to FOCUSING, so the callback
   * only refreshes the indicator and no capture follows.
   */
  public void handleFocus(MotionEvent event, Parameters params) {
    int pointerId = event.getPointerId(0);
    int pointerIndex = event.findPointerIndex(pointerId);
    // Get the pointer's current position
    float x = event.getX(pointerIndex);
    float y = event.getY(pointerIndex);

    List<String> supportedFocusModes = params.getSupportedFocusModes();
    if (supportedFocusModes != null
        && supportedFocusModes.contains(Parameters.FOCUS_MODE_AUTO)) {
      mCameraDevice.autoFocus(mAutoFocusCallback);
    }
  }

  /**
   * Euclidean distance between the first two pointers; it is only called while at least two
   * pointers are down.
   */
  private float getFingerSpacing(MotionEvent event) {
    float x = event.getX(0) - event.getX(1);
    float y = event.getY(0) - event.getY(1);
    return (float) Math.sqrt(x * x + y * y);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    menu.add(0, CANCEL, 0, "Cancel Survey");
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case CANCEL: {
        exitCancel();
        return true;
      }
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Each handled key acts only on its first down event (repeat count 0) and only after first-time
   * setup, but all three are consumed either way. DPAD center half-presses the shutter, the focus
   * key starts autofocus and the camera key snaps.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    switch (keyCode) {
      case KeyEvent.KEYCODE_DPAD_CENTER: {
        if (mFirstTimeInitialized && event.getRepeatCount() == 0) {
          doFocus(true);
          if (mShutterButton.isInTouchMode()) {
            mShutterButton.requestFocusFromTouch();
          } else {
            mShutterButton.requestFocus();
          }
          mShutterButton.setPressed(true);
        }
        return true;
      }

      case KeyEvent.KEYCODE_FOCUS: {
        if (mFirstTimeInitialized && event.getRepeatCount() == 0) {
          doFocus(true);
        }
        return true;
      }

      case KeyEvent.KEYCODE_CAMERA: {
        if (mFirstTimeInitialized && event.getRepeatCount() == 0) {
          doSnap();
        }
        return true;
      }
    }

    return super.onKeyDown(keyCode, event);
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    // Releasing the focus key cancels autofocus unless a snap is waiting on it.
    switch (keyCode) {
      case KeyEvent.KEYCODE_FOCUS: {
        if (mFirstTimeInitialized) {
          doFocus(false);
        }
        return true;
      }
    }

    return super.onKeyUp(keyCode, event);
  }

  private void exitCancel() {
    Intent data = new Intent();
    setResult(RESULT_CANCELED, data);
    finish();
  }

  /**
   * Back is consumed without action, so the user leaves through the Cancel Survey menu item, which
   * returns RESULT_CANCELED.
   */
  @Override
  public void onBackPressed() {
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
  }

  /**
   * commit writes synchronously, so the index is stored before onPause goes on or the activity
   * finishes.
   */
  private void savePreferences() {
    SharedPreferences settings = getSharedPreferences("ActivatorPrefs", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();
    editor.putInt("photoOverlayIndex", mOverlayIndex);
    editor.commit();
  }

  /**
   * Pressing OK finishes the activity.
   */
  private void alertExit(String message) {
    AlertDialog ad = new AlertDialog.Builder(this).create();
    ad.setTitle(R.string.app_name);
    ad.setMessage(message);
    ad.setButton("OK", new android.content.DialogInterface.OnClickListener() {
      public void onClick(DialogInterface arg0, int arg1) {
        finish();
      }
    });
    ad.show();
  }

  private void createProgressBar() {
    if (mProgressBar != null)
      return;
    mProgressBar = new ProgressBar(this, null,
        android.R.attr.progressBarStyleHorizontal);
    android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(300,
        10);
    mProgressBar.setLayoutParams(params);
    LinearLayout layout = new LinearLayout(getApplicationContext());
    layout.addView(mProgressBar);
    setContentView(layout);
    mProgressBarValue = 0;
  }

  @Override
  public void onClick(View v) {
  }

  /**
   * Only the shutter button's press state drives focus: pressing starts autofocus and releasing
   * cancels it.
   */
  public void onShutterButtonFocus(ShutterButton b, boolean pressed) {
    if (mPausing) {
      return;
    }
    switch (b.getId()) {
      case R.id.shutter_button:
        doFocus(pressed);
      break;
    }
  }

  public void onShutterButtonClick(ShutterButton button) {
    if (mPausing) {
      return;
    }
    switch (button.getId()) {
      case R.id.shutter_button:
        doSnap();
      break;
    }
  }

  /**
   * Starts a repeating one-second timer whose task posts Timer_Tick to the UI thread; a running
   * countdown is cancelled first, so pressing again restarts it. The counter and bar are reset
   * after scheduling, yet still before the first tick, because this runs on the UI thread and the
   * posted tick waits until it returns.
   */
  private void doDelayedSnap() {
    mProgressBar.setVisibility(View.VISIBLE);
    if (mTimer != null)
      mTimer.cancel();
    mTimer = new Timer();
    mTimer.schedule(new TimerTask() {
      @Override
      public void run() {
        TimerMethod();
      }
    }, 0, 1000);
    mProgressBarValue = 0;
    mProgressBar.setProgress(0);
    mProgressBar.setMax(mTimerValue);
  }

  private void TimerMethod() {
    this.runOnUiThread(Timer_Tick);
  }

  /**
   * Only MEDIA_MOUNTED counts; read-only or missing storage makes onResume show the exit alert.
   */
  private boolean isSDPresent() {
    final String state = Environment.getExternalStorageState();
    return state.equals(Environment.MEDIA_MOUNTED);
  }

  public void surfaceCreated(SurfaceHolder holder) {
  }

  /**
   * Once the surface is gone it cannot receive frames, so the preview stops and the holder is
   * dropped; onResume then leaves setup to the next surfaceChanged.
   */
  public void surfaceDestroyed(SurfaceHolder holder) {
    stopPreview();
    mSurfaceHolder = null;
  }

  /**
   * CameraHolder owns the device, so it is released through it; the previewing flag is cleared
   * because the device is gone.
   */
  private void closeCamera() {
    if (mCameraDevice != null) {
      CameraHolder.instance().release();
      mCameraDevice = null;
      mPreviewing = false;
    }
  }

  /**
   * Opens a device only when none is held, camera 1 for a front request and 0 otherwise, and keeps
   * its starting parameters. A CameraHardwareException goes to the caller, which turns it into the
   * error screen.
   */
  private void ensureCameraDevice() throws CameraHardwareException {
    if (mCameraDevice == null) {
      if (mFront)
        mCameraDevice = CameraHolder.instance().open(1);
      else
        mCameraDevice = CameraHolder.instance().open(0);
      mFront = CameraHolder.instance().isFrontFacingDoNotUse();
      mInitialParams = mCameraDevice.getParameters();
    }
  }

  /**
   * Fixes the surface to the preview size if parameters are known and waits for the start-up
   * thread so the camera is open. It then either just attaches the new surface (preview running
   * and surface being created) or does a full restart, and finally queues first-time setup or
   * repeats the lighter second-time setup.
   */
  public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
    if (holder.getSurface() == null) {
      Log.d(TAG, "holder.getSurface() == null");
      return;
    }
    
    int width = getWindow().getWindowManager().getDefaultDisplay().getWidth();
    int height = getWindow().getWindowManager().getDefaultDisplay().getHeight();
    
    if (mParameters != null) {
      Size s = mParameters.getPreviewSize();
      holder.setFixedSize(s.width, s.height);
    }
    mSurfaceHolder = holder;
    // Wait until the preview thread has finished opening the camera.
    if (mStartPreviewThread != null) {
      try {
        mStartPreviewThread.join();
      } catch (InterruptedException e) {
        // ignore
      }
      mStartPreviewThread = null;
    }
    if (mCameraDevice == null)
      return;
    if (!mPausing && !isFinishing()) {
      if (mPreviewing && holder.isCreating()) {
        setPreviewDisplay(holder);
      } else {
        restartPreview();
      }
      if (!mFirstTimeInitialized) {
        mHandler.sendEmptyMessage(FIRST_TIME_INIT);
      } else {
        initializeSecondTime();
      }
    }

  }

  private void restartPreview() {
    try {
      startPreview();
    } catch (CameraHardwareException e) {
      showCameraErrorAndFinish();
    }
  }

  /**
   * Any failure releases the camera before rethrowing as a RuntimeException, so the device is not
   * left open.
   */
  private void setPreviewDisplay(SurfaceHolder holder) {
    try {
      mCameraDevice.setPreviewDisplay(holder);
    } catch (Throwable ex) {
      closeCamera();
      throw new RuntimeException("setPreviewDisplay failed", ex);
    }
  }

  /**
   * The steps run in a fixed order: the device must be open, an old preview stopped, the surface
   * attached and the picture and preview sizes set before streaming starts. Success marks
   * previewing and resets mStatus to IDLE, ending any snapshot; a start-up slower than 3000 ms is
   * logged with the thread CPU time spent.
   */
  private void startPreview() throws CameraHardwareException {
    // Ignore the request if the camera has been closed.
    if (mPausing || isFinishing())
      return;
    ensureCameraDevice();
    // If we're previewing already, stop the preview first (this will blank
    // the screen).
    if (mPreviewing)
      stopPreview();

    setPreviewDisplay(mSurfaceHolder);
    setCameraParameters();
    setOverlay();
    long startTimeMs = SystemClock.elapsedRealtime();
    long sStartTimeThreadCpuNs = Debug.threadCpuTimeNanos();
    try {
      Log.v(TAG, "startPreview");
      mCameraDevice.startPreview();
    } catch (Throwable ex) {
      closeCamera();
      throw new RuntimeException("startPreview failed", ex);
    }
    mPreviewing = true;
    mStatus = IDLE;
    long sStopTimeThreadCpuNs = Debug.threadCpuTimeNanos();
    long sStopTimeMs = SystemClock.elapsedRealtime();
    long timeMs = sStopTimeMs - startTimeMs;
    if (timeMs > 3000) {
      // Nanoseconds divided by 1000000 give milliseconds.
      long timeThreadCpuMs = (sStopTimeThreadCpuNs - sStartTimeThreadCpuNs) / 1000000;
      Log.w(TAG, "startPreview() to " + timeMs + " ms. Thread time was"
          + timeThreadCpuMs + " ms.");
    }
  }

  /**
   * mPreviewing is cleared even when no device was open, so callers can rely on it afterwards.
   */
  private void stopPreview() {
    if (mCameraDevice != null && mPreviewing) {
      {
        Log.v(TAG, "stopPreview");
        mCameraDevice.stopPreview();
      }
    }
    mPreviewing = false;
  }

  private void showCameraErrorAndFinish() {
    Resources res = getResources();

    Util.showFatalErrorAndFinish(Camera.this,
        res.getString(R.string.camera_error_title),
        res.getString(R.string.cannot_connect_camera));
  }

  /**
   * Re-arms the two-minute timeout: the pending clear is removed before a new one is queued, so
   * only the latest call counts.
   */
  private void keepScreenOnAwhile() {
    mHandler.removeMessages(CLEAR_SCREEN_DELAY);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    mHandler.sendEmptyMessageDelayed(CLEAR_SCREEN_DELAY, SCREEN_DELAY);
  }

  /**
   * Runs once, guarded by mFirstTimeInitialized. It starts the orientation listener, connects the
   * shutter and timer buttons, shows only one of them depending on mTimerValue, and prepares the
   * focus indicator and beep.
   */
  private void initializeFirstTime() {
    if (mFirstTimeInitialized)
      return;
    mOrientationListener = new OrientationEventListener(this) {
      public void onOrientationChanged(int orientation) {
        // We keep the last known orientation. So if the user first orient
        // the camera then point the camera to floor or sky, we still
        // have
        // the correct orientation.
        if (SNAPSHOT_IN_PROGRESS == mStatus) {
          // Freezing during a snapshot keeps mScreenOrientation at its value from shutter time,
          // which storeImage2 reads later.
          return;
        }
        if (orientation == ORIENTATION_UNKNOWN)
          return;
        // Example on a natural-portrait device: a sensor angle of 80 rounds to 90, which is
        // neither 0 nor 180, so mScreenOrientation becomes landscape; on a natural-landscape
        // device the same angle gives portrait.
        int newOrientation = roundOrientation(orientation);
        if (newOrientation != mLastOrientation) {
          mLastOrientation = newOrientation;
          if (0 == mLastOrientation || 180 == mLastOrientation) {
        	  if (!mNativeLandscape)
        	  	mScreenOrientation = Configuration.ORIENTATION_PORTRAIT;
        	  else
        	  	mScreenOrientation = Configuration.ORIENTATION_LANDSCAPE;
          } else {
        	  if (!mNativeLandscape)
        	  	mScreenOrientation = Configuration.ORIENTATION_LANDSCAPE;
        	  else
        	  	mScreenOrientation = Configuration.ORIENTATION_PORTRAIT;
          }
          Log.i(TAG, "NativeLandscape="+mNativeLandscape);
          Log.i(TAG, "Orientation=" + mLastOrientation);
          Log.i(TAG, "ScreenOrientation=" + mScreenOrientation);
        }
      }
    };
    mOrientationListener.enable();

    mShutterButton = (ShutterButton) findViewById(R.id.shutter_button);
    mShutterButton.setOnShutterButtonListener(this);
    mTimerButton = (ShutterButton) findViewById(R.id.timer_button);
    mTimerButton
        .setOnShutterButtonListener(new ShutterButton.OnShutterButtonListener() {
          public void onShutterButtonClick(ShutterButton b) {
            doDelayedSnap();
          }

          public void onShutterButtonFocus(ShutterButton b, boolean pressed) {
          }
        });

    if (mTimerValue == 0) {
      mShutterButton.setVisibility(View.VISIBLE);
      mTimerButton.setVisibility(View.INVISIBLE);
    } else {
      mTimerButton.setVisibility(View.VISIBLE);
      mShutterButton.setVisibility(View.INVISIBLE);
    }
    mFocusRectangle = (FocusRectangle) findViewById(R.id.focus_rectangle);
    updateFocusIndicator();
    initializeFocusTone();
    mFirstTimeInitialized = true;
  }

  /**
   * Used on later resumes and surface changes: onPause disabled the listener and released the tone
   * generator, so both are restored.
   */
  private void initializeSecondTime() {
    mOrientationListener.enable();
    initializeFocusTone();
  }

  /**
   * Cancels the pending timeout as well, so a stale CLEAR_SCREEN_DELAY cannot arrive after pause.
   */
  private void resetScreenOn() {
    mHandler.removeMessages(CLEAR_SCREEN_DELAY);
    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
  }

  /**
   * Holds one capture cycle: onSnap checks and marks the snapshot, initiate and capture call
   * takePicture with the activity's callbacks, and storeImage2 writes the JPEG bytes that the
   * callback delivers.
   */
  private class ImageCapture {
    private boolean mCancel = false;

    private Uri mLastContentUri;

    byte[] mCaptureOnlyData;

    /**
     * Does nothing when no camera is open.
     */
    public void initiate() {
      if (mCameraDevice == null)
        return;
      mCancel = false;
      capture();
    }

    /**
     * Decodes and writes on a new thread so the UI thread can show the wait dialog. The output
     * size comes from mPictureSize capped at 2048 x 1536, or 1536 x 2048 in portrait. The decoded
     * picture is mirrored for the front camera, turned 90 degrees for portrait and made
     * transparent in green-screen mode, then scaled to that size and compressed at quality 100.
     */
    private void storeImage2(final byte[] jpegData) {

    	final Thread t = new Thread() {
	        public void run() {        
	    	  long dateTaken = System.currentTimeMillis();
	    	  
	          ApplicationEx instance = (ApplicationEx) getApplication(); 

	          Size s = mPictureSize;
	          int width = s.width;
	          int height = s.height;
	          // Example: in portrait a 2592 x 1944 picture exceeds both limits and becomes 1536 x
	          // 2048, while 1600 x 1200 does not exceed both, so it is only swapped to 1200 x
	          // 1600. Landscape keeps the picture dimensions unless both exceed the limits.
	          if (Configuration.ORIENTATION_PORTRAIT == mScreenOrientation) {
	        	  if (width > 2048 && height > 1536) {
		        	  height = 2048;
		        	  width = 1536;
	        	  }
	        	  else {
		        	  int w = width;
		        	  width = height;
		        	  height = w;
	        	  }
	          }
	          else {
	        	  if (width > 2048 && height > 1536) {
		        	  width = 2048;
		        	  height = 1536;
	        	  }
	          }
	          
	          String prefix = "";
	          
		      // Check for Camera Front
		      Bitmap bmp;
		      if (!mFront) {
		    	  BitmapFactory.Options bitOpt = new BitmapFactory.Options();
		    	  // Green-screen mode asks for a mutable bitmap; apart from that the two decode
		    	  // calls are the same.
		    	  if (Survey.PHOTO_MODE_GREEN_SCREEN == mMode) {
		    		  bitOpt.inMutable = true;
		    		  bmp = BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, bitOpt);
		    	  }
		    	  else
		    		  bmp = BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, bitOpt);
		      }
		      else { // Just flip the image because it's a camera selfie
		          Bitmap c = BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length);
		          // This 3 x 3 matrix negates x, so the image is mirrored left to right;
		          // createBitmap shifts the result back into positive coordinates.
		          float[] mirrorY = { -1, 0, 0, 0, 1, 0, 0, 0, 1};
		          Matrix matrixMirrorY = new Matrix();
		          matrixMirrorY.setValues(mirrorY);
		          Matrix m = new Matrix();
		          m.postConcat(matrixMirrorY);
		          bmp =Bitmap.createBitmap(c, 0, 0, c.getWidth(), c.getHeight(), m, true);
		      }

	          // One more rotating, if we are in portrait mode
		      if (Configuration.ORIENTATION_PORTRAIT == mScreenOrientation) {
		          // A 90 degree turn swaps the bitmap's width and height so it matches the
		          // portrait target chosen above.
		          Matrix m = new Matrix();
		          m.postRotate(90);
		          bmp =Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
		      }
		      
		      String extension = "jpg";
		      // An exact comparison, unlike the bit tests in the review code: only a mode equal to
		      // PHOTO_MODE_GREEN_SCREEN produces the transparent PNG with the GS- prefix.
		      if (Survey.PHOTO_MODE_GREEN_SCREEN == mMode) {
		    	  bmp =BitmapUtils.createTransparent2(bmp, 27f);
		    	  prefix = "GS-";
		    	  extension = "png";
		      }
		      
		      // The name joins the photo bucket directory, the optional prefix, the device ID and
		      // the capture time in milliseconds.
		      String filename = ApplicationEx.PHOTO_BUCKET_NAME
		              + "/" + prefix
		              + instance.getDeviceID()
		              + "-" + dateTaken + "." + extension;


			  // Drawing with a null source rectangle scales the whole bitmap into dst, which
			  // resizes it to the capped size; the source is recycled right after.
			  Bitmap resultingImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	          Canvas canvas = new Canvas(resultingImage);  
	          Rect dst = new Rect(0, 0, width, height);
	          // Draw "image"
	          canvas.drawBitmap(bmp, null, dst, null);
	          bmp.recycle();

			  try {
			      OutputStream fos = new FileOutputStream(filename);
			      
			      if (Survey.PHOTO_MODE_GREEN_SCREEN == mMode)
			    	  resultingImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
			      else
			    	  resultingImage.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			      fos.close();
			      mLastPhoto = filename;
			      mLastPhotoTime = dateTaken;		      
			  }
		      catch (Exception e)
			  {
				  Log.e(TAG, e.toString());
				  // Writing failed: the dialog is dismissed and the preview restarted on the UI
				  // thread, and REVIEW_IMAGE is not sent.
				  mHandler.post(new Runnable() {
					  public void run() {
						  if (mDialog != null)
							  mDialog.dismiss();
						  restartPreview();
					  }
				  });
				  return;
			  }
			  
			  resultingImage.recycle();
			  resultingImage = null;
			  System.gc();
			  // Success: the main handler closes the dialog and opens the clip or review screen
			  // for mLastPhoto; the preview is not restarted here.
			  mHandler.sendEmptyMessage(REVIEW_IMAGE);
	        }
	    };
	    t.start();
    }
    
    private boolean storeImage(final byte[] jpegData) {
      boolean stored = true;
      Bitmap bitmap = null;
      Bitmap overlay = null;
      Bitmap dest = null;

      try {
        long dateTaken = System.currentTimeMillis();
        ApplicationEx instance = (ApplicationEx) getApplication();
        String filename = ApplicationEx.PHOTO_BUCKET_NAME
            + "/"
            + instance.getDeviceID()
            + "-"
            + dateTaken
            + ".jpg";

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 2;
        bitmap = BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length,
            options);

        boolean rotate = false;

        if (null != mOverlays && 0 < mOverlays.size()) {

          overlay = BitmapFactory.decodeFile(mOverlays.get(mOverlayIndex)
              .getFileName());

          int oWidth = overlay.getWidth();
          int oHeight = overlay.getHeight();

          if (oHeight > oWidth)
            rotate = true;
        }

        if (rotate) {
          int bWidth = bitmap.getWidth();
          int bHeight = bitmap.getHeight();
          Matrix matrix = new Matrix();
          matrix.postRotate(90);
          bitmap = Bitmap.createBitmap(bitmap, 0, 0, bWidth, bHeight,
              matrix, true);
        }

        int destWidth = 1024;
        int destHeight = 768;

        if (rotate) {
          destWidth = 768;
          destHeight = 1024;
        }

        dest = Bitmap.createBitmap(destWidth, destHeight,
            Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(dest);

        Rect dst = new Rect(0, 0, destWidth, destHeight);

        canvas.drawBitmap(bitmap, null, dst, null);
        if (overlay != null)
          canvas.drawBitmap(overlay, null, dst, null);

        if (mDataOverlay != null) {
          Paint paint = new Paint();
          paint.setColor(mDataOverlay.getColor());
          paint.setTextSize(mDataOverlay.getFontSize());

          paint.setTypeface(Typeface.MONOSPACE);
          canvas.drawText(mDataOverlay.getText(), mDataOverlay.getX(),
              mDataOverlay.getY(), paint);
        }

        OutputStream fos = new FileOutputStream(filename);
        dest.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        fos.close();
        mLastPhoto = filename;
        mLastPhotoTime = dateTaken;
      } catch (Exception e) {
        Log.e(TAG, e.toString());
        stored = false;
      }
      if (null != bitmap)
        bitmap.recycle();
      if (null != overlay)
        overlay.recycle();
      if (null != dest)
        dest.recycle();
      return stored;
    }

    private int storeImage(final byte[] data, Location loc) {
      return 0;
    }

    public void storeImage(final byte[] data, android.hardware.Camera camera, Location loc) {
    }

    /**
     * Ignored while pausing or while a snapshot runs. Otherwise it stamps the start time used for
     * the shutter lag and marks the snapshot before capturing, which freezes orientation updates
     * until startPreview resets the status.
     */
    public void onSnap() {
      // If we are already in the middle of taking a snapshot then ignore.
      if (mPausing || mStatus == SNAPSHOT_IN_PROGRESS) {
        return;
      }
      mCaptureStartTime = System.currentTimeMillis();
      mPostViewPictureCallbackTime = 0;
      mStatus = SNAPSHOT_IN_PROGRESS;
      Camera.this.mImageCapture.initiate();
    }

    private String getFileName() {
      ApplicationEx instance = (ApplicationEx) getApplication();
      return instance.getDeviceID() + "-" + System.currentTimeMillis();
    }

    public Uri getLastCaptureUri() {
      return mLastContentUri;
    }

    public byte[] getLastCaptureData() {
      return mCaptureOnlyData;
    }

    /**
     * takePicture stops the preview by itself, so mPreviewing is cleared and stays false until
     * startPreview runs again.
     */
    private void capture() {
      mCameraDevice.takePicture(mShutterCallback, mRawPictureCallback,
          mPostViewPictureCallback, new JpegPictureCallback(null));
      mPreviewing = false;
    }

    private void clearLastData() {
      mCaptureOnlyData = null;
    }
  }

  /**
   * Releases any previous generator before creating a new one; if creation fails the field stays
   * null and the focus callback skips the beep.
   */
  private void initializeFocusTone() {
    // Initialize the focus tone generator.
    if (mFocusToneGenerator != null)
      mFocusToneGenerator.release();
    try {
      mFocusToneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM,
          FOCUS_BEEP_VOLUME);
    } catch (Throwable ex) {
      Log.w(TAG,
          "Exception caught while creating tone generator: ",
          ex);
      mFocusToneGenerator = null;
    }
  }

  /**
   * Null until initializeFirstTime finds the view, so earlier focus callbacks change nothing on
   * screen. FOCUSING_SNAP_ON_FINISH shows the same start state as FOCUSING.
   */
  private void updateFocusIndicator() {
    if (mFocusRectangle == null)
      return;
    if (mFocusState == FOCUSING || mFocusState == FOCUSING_SNAP_ON_FINISH) {
      mFocusRectangle.showStart();
    } else if (mFocusState == FOCUS_SUCCESS) {
      mFocusRectangle.showSuccess();
    } else if (mFocusState == FOCUS_FAIL) {
      mFocusRectangle.showFail();
    } else {
      mFocusRectangle.clear();
    }
  }

  /**
   * With orientation checking on and a valid overlay selected, a mismatch between the overlay's
   * shape and how the device is held stops the capture with a toast. Otherwise it captures at once
   * when focus has finished (success or failure) or the focus mode is infinity, defers to the
   * autofocus callback while focusing, and does nothing when focus has not started.
   */
  private void doSnap() {
    if (null != mOverlays && 0 <= mOverlayIndex &&  mOverlayIndex < mOverlays.size()
        && true == mValidateOrientation) {
      if (mOverlayOrientation != mScreenOrientation) {
        Toast.makeText(getBaseContext(),
            getString(R.string.wrong_camera_orientation), Toast.LENGTH_LONG)
            .show();
        return;
      }
    }
    Log.v(TAG, "doSnap: mFocusState=" + mFocusState);
    // If the user has half-pressed the shutter and focus is completed, we
    // can take the photo right away. If the focus mode is infinity, we can
    // also take the photo.
    if (mFocusMode.equals(Parameters.FOCUS_MODE_INFINITY)
        || (mFocusState == FOCUS_SUCCESS || mFocusState == FOCUS_FAIL)) {
      mImageCapture.onSnap();
    } else if (mFocusState == FOCUSING) {
      // Half pressing the shutter (i.e. the focus button event) will
      // already have requested AF for us, so just request capture on
      // focus here.
      mFocusState = FOCUSING_SNAP_ON_FINISH;
    }
  }

  private void doFocus(boolean pressed) {
    Log.v(TAG, "doFocus: pressed=" + pressed);
    if (pressed) {// Focus key down.
      autoFocus();
    } else { // Focus key up.
      cancelAutoFocus();
    }
  }

  private void autoFocus() {
    if (canTakePicture()) {
      Log.v(TAG, "Start autofocus.");
      mFocusStartTime = System.currentTimeMillis();
      mFocusState = FOCUSING;
      updateFocusIndicator();
      mCameraDevice.autoFocus(mAutoFocusCallback);
    }
  }

  /**
   * The device is told to cancel only when a focus request exists; FOCUSING_SNAP_ON_FINISH is left
   * alone so the capture waiting on the callback still happens.
   */
  private void cancelAutoFocus() {
    if (mFocusState == FOCUSING || mFocusState == FOCUS_SUCCESS
        || mFocusState == FOCUS_FAIL) {
      Log.v(TAG, "Cancel autofocus.");
      mCameraDevice.cancelAutoFocus();
    }
    if (mFocusState != FOCUSING_SNAP_ON_FINISH) {
      clearFocusState();
    }
  }

  private void clearFocusState() {
    mFocusState = FOCUS_NOT_STARTED;
    updateFocusIndicator();
  }

  /**
   * Autofocus may start only when no snapshot or focus cycle is active, the preview runs and
   * mPicturesRemaining is positive.
   */
  private boolean canTakePicture() {
    return isCameraIdle() && mPreviewing && (mPicturesRemaining > 0);
  }

  private boolean isCameraIdle() {
    return mStatus == IDLE && mFocusState == FOCUS_NOT_STARTED;
  }

  /**
   * A null list counts as unsupported.
   */
  private static boolean isSupported(String value, List<String> supported) {
    return supported == null ? false : supported.indexOf(value) >= 0;
  }

  /**
   * Fits a width x height aspect ratio inside the display, filling whichever side is the limit.
   * Example: 1280 x 960 (ratio 1.333) on a 1920 x 1080 display (1.778) is the narrower shape, so
   * height becomes 1080 and width 1080 * 1.333 = 1440. Posted to the UI thread because
   * setCameraParameters may call it from the start-up thread.
   */
  private void setPreviewSize(final int width, final int height, final View view) {
	  runOnUiThread(new Runnable() {
		  public void run() {
			    float ratio = (float) width / height;
			    float bwidth = getWindowManager().getDefaultDisplay().getWidth();
			    float bheight = getWindowManager().getDefaultDisplay().getHeight();
			    int dwidth = (int) bwidth;
			    int dheight = (int) bheight;
			    float boxRatio = bwidth/bheight;
			    ViewGroup.LayoutParams p  = view.getLayoutParams();
			    if (ratio > boxRatio) {                               
			       p.width = dwidth;
			       p.height = (int) ((float)dwidth/ratio);
			    }
			    else {
			       p.width = (int)((float)dheight*ratio);
			       p.height = dheight;
			    }
			    view.setLayoutParams(p);
		  }
	  });
  }
  
  /**
   * Picks the picture size, then a preview size of the same aspect ratio, and resizes the preview
   * view to match. It sets JPEG quality 100 plus auto flash and auto focus where supported, and
   * applies everything in one setParameters call.
   */
  private void setCameraParameters() {
    mParameters = mCameraDevice.getParameters();
    List<Size> ss = mParameters.getSupportedPictureSizes();
    if (ss.size() == 1)
      mPictureSize = ss.get(0);
    else
      mPictureSize = getOptimalPictureSize(mParameters
          .getSupportedPictureSizes());
    mParameters.setPictureSize(mPictureSize.width, mPictureSize.height);
    List<Size> sizes = mParameters.getSupportedPreviewSizes();
    Size optimalSize = null;
    if ((optimalSize = getOptimalPreviewSize(mPictureSize, sizes)) != null) {
      mParameters.setPreviewSize(optimalSize.width, optimalSize.height);
      setPreviewSize(optimalSize.width, optimalSize.height, mSurfaceView);
    }
    // Set JPEG quality.
    mParameters.setJpegQuality(100);

    // Set flash mode.
    if (isSupported(Parameters.FLASH_MODE_AUTO, mParameters.getSupportedFlashModes())) {
      mParameters.setFlashMode(Parameters.FLASH_MODE_AUTO);
    }
      
    // Set focus mode.
    if (isSupported(Parameters.FOCUS_MODE_AUTO, mParameters.getSupportedFocusModes())) {
      mParameters.setFocusMode(Parameters.FOCUS_MODE_AUTO);
    }
    mCameraDevice.setParameters(mParameters);
  }

  /**
   * Takes the first 4:3 size (within 0.02 of 1.333) whose width is from 2048, or 1280 for the
   * front camera, up to 2592, in list order rather than the best match. Failing that it takes the
   * first 4:3 size of any width, then the camera's current picture size. Example: 2592 x 1944
   * gives 1.3333 and width 2592, so it qualifies for the back camera.
   */
  private Size getOptimalPictureSize(List<Size> sizes) {
    if (sizes == null)
      return null;
    final float ASPECT_TOLERANCE = 0.02f;
    float targetRatio = (float) 4/3 ;
    Size optimalSize = null;
    int reqwidth = 2048;
    if (mFront)
      reqwidth = 1280;
    for (int i = 0; i < sizes.size(); i++) {
      if (Math.abs(targetRatio - (float) sizes.get(i).width
          / sizes.get(i).height) < ASPECT_TOLERANCE
          && sizes.get(i).width >= reqwidth && sizes.get(i).width <= 2592) {
        optimalSize = sizes.get(i);
        break;
      }
    }

    if (optimalSize == null) {
      for (int i = 0; i < sizes.size(); i++) {
        if (Math.abs(targetRatio - (float) sizes.get(i).width
            / sizes.get(i).height) < ASPECT_TOLERANCE) {
          optimalSize = sizes.get(i);
          break;
        }
      }
    }
    if (optimalSize == null)
      optimalSize = mParameters.getPictureSize();
    Log.v(TAG, String.format("Optimal picture size is %sx%s",
        optimalSize.width, optimalSize.height));

    return optimalSize;
  }

  /**
   * Among preview sizes within 0.02 of the picture's aspect ratio, picks the one whose height is
   * closest to the picture height; if none matches the ratio, the closest height wins regardless
   * of ratio. Example: for 2048 x 1536, 1920 x 1080 is skipped (1.778), and 1280 x 960 (difference
   * 576) beats 640 x 480 (1056).
   */
  private Size getOptimalPreviewSize(Size picSize, List<Size> sizes) {
    if (sizes == null)
      return null;
    final float ASPECT_TOLERANCE = 0.02f;
    float targetRatio = (float) picSize.width / picSize.height;
    int targetHeight = picSize.height;
    Size optimalSize = null;
    double minDiff = Double.MAX_VALUE;

    for (int i = 0; i < sizes.size(); i++) {
      float ratio = (float) sizes.get(i).width / sizes.get(i).height;
      if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
        continue;
      if (Math.abs(sizes.get(i).height - targetHeight) < minDiff) {
        optimalSize = sizes.get(i);
        minDiff = Math.abs(sizes.get(i).height - targetHeight);
      }
    }
    if (optimalSize == null) {
      minDiff = Double.MAX_VALUE;
      for (int i = 0; i < sizes.size(); i++) {
        if (Math.abs(sizes.get(i).height - targetHeight) < minDiff) {
          optimalSize = sizes.get(i);
          minDiff = Math.abs(sizes.get(i).height - targetHeight);
        }
      }
    }
    Log.v(TAG, String.format("Optimal preview size is %sx%s",
        optimalSize.width, optimalSize.height));
    return optimalSize;
  }

  private static String createName(long dateTaken) {
    return DateFormat.format("yyyy-MM-dd kk.mm.ss", dateTaken).toString();
  }

  /**
   * Hands the photo to any app that handles ACTION_SEND, with the number under address, fixed text
   * fields, and a file URI to the image as the stream.
   */
  private void sendMMS(String mobile, String imagePath) {
    Log
        .i(TAG, "sendMMS: " + mobile + ", " + imagePath);
    Uri uri = Uri.parse("file://" + imagePath);
    Intent i = new Intent(Intent.ACTION_SEND);
    i.putExtra("address", mobile);
    i.putExtra("from", "SPRINT");
    i
        .putExtra(
            "sms_body",
            "WHAT WILL YOU DO FIRST? INTRODUCING THE HTC EVO 4G, THE FIRST 4G PHONE.  FOR MORE INFORMATION, VISIT WWW.SPRINT.COM/EVO");
    i.putExtra("subject", "HTC EVO 4G");
    i.putExtra(Intent.EXTRA_STREAM, uri);
    i.setType("image/jpg");
    startActivity(i);
  }

  private void changeOverlay(SWIPE_DIRECTION sd) {
    if (null == mOverlays) {
      return;
    }
    if (0 == mOverlays.size()) {
      return;
    }
    if (SWIPE_DIRECTION.SWIPE_RIGHT == sd) {
      if (0 == mOverlayIndex) {
        return;
      } else
        mOverlayIndex--;
    } else if (SWIPE_DIRECTION.SWIPE_LEFT == sd) {
      if (mOverlays.size() == mOverlayIndex + 1) {
        return;
      } else
        mOverlayIndex++;
    }
    setOverlay();
  }

  /**
   * With zero or one overlay both arrows are hidden; otherwise Previous hides at index 0 and Next
   * at the last index.
   */
  private void setNexPreviousVisible() {

    if (null == mOverlays || 1 >= mOverlays.size()) {
      mNextButton.setVisibility(View.INVISIBLE);
      mPreviousButton.setVisibility(View.INVISIBLE);
    } else {
      if (0 == mOverlayIndex)
        mPreviousButton.setVisibility(View.INVISIBLE);
      else
        mPreviousButton.setVisibility(View.VISIBLE);
      if (mOverlayIndex == mOverlays.size() - 1)
        mNextButton.setVisibility(View.INVISIBLE);
      else
        mNextButton.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Runs on the UI thread because startPreview, which may run on the start-up thread, calls it. It
   * shows the selected overlay decoded at half size (inSampleSize 2), records its shape in
   * mOverlayOrientation, turns a portrait overlay by 270 degrees for display, and recycles the
   * previous bitmap before replacing it. An index outside the list leaves the screen unchanged.
   */
  private void setOverlay() {
    runOnUiThread(new Runnable() {
      public void run() {
        if (null == mOverlays)
          return;
        if (0 > mOverlayIndex || mOverlayIndex >= mOverlays.size())
          return;
        ImageView iv = (ImageView) Camera.this.findViewById(R.id.overlay);
        iv.setBackgroundDrawable(null);
        TextView overlayIndex = (TextView) findViewById(R.id.overlay_index);
        // The label is 1-based: index 0 of five overlays shows 1 of 5.
        overlayIndex.setText((mOverlayIndex + 1) + " of "
            + mOverlays.size());
        String fileStr = mOverlays.get(mOverlayIndex).getFilePath();

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 2;
        Bitmap correctedImage = BitmapFactory.decodeFile(fileStr, options);
        int oWidth = correctedImage.getWidth();
        int oHeight = correctedImage.getHeight();
        mOverlayOrientation = 2;
        if (oHeight > oWidth) {
          mOverlayOrientation = 1;
          // Auto on screen...
          Matrix matrix = new Matrix();
          matrix.postRotate(270);
          correctedImage = Bitmap.createBitmap(correctedImage, 0, 0,
              oWidth, oHeight, matrix, true);
        }

        try {
          BitmapDrawable bd = (BitmapDrawable)iv.getDrawable();
          if (bd != null)
          {
              Bitmap bmp = bd.getBitmap();
              bmp.recycle();
        	  iv.setImageBitmap(null);
          }
          iv.setImageBitmap(correctedImage);
          // The overlay view is sized to the overlay's own aspect ratio, using the same fitting as
          // the camera preview.
          setPreviewSize(correctedImage.getWidth(), correctedImage.getHeight(), Camera.this.mCurrentOverlay);
          bd = null;
          correctedImage = null;
          fileStr = null;
          System.gc();
        }
        catch (Exception e) {
      	  Log.e(TAG, e.toString());
        }
      }
    });
  }

  /**
   * The chosen asset comes back in onActivityResult under OVERLAY_GALLERY_REQUEST_CODE.
   */
  private void displayOverlayGallery() {
    Intent gallery = new Intent(this, PickOverlayActivity.class);
    gallery.putExtra("SAVE", false);
    gallery.putExtra("OVERLAYS", mOverlays);
    startActivityForResult(gallery, OVERLAY_GALLERY_REQUEST_CODE);
  }

  /**
   * In clip mode the photo goes to the clip screen first, and onActivityResult forwards its result
   * to the review screen; otherwise the review screen opens directly. Both routes end under
   * TOOLBOX_IMAGE_REQUEST_CODE.
   */
  private void viewLastImage(String imageFile) {
	// Logo photo mode goes through the clip image screen first
	if ((mMode & Survey.PHOTO_MODE_CLIP) != 0) {
		ArrayList<String> obj = new ArrayList<String>();
		obj.add(imageFile);
	    Intent mIntent = new Intent(this, ClipImageActivity.class);
	    mIntent.putStringArrayListExtra("IMAGES", obj);
	    try {
	    	startActivityForResult(mIntent, CLIP_IMAGE_REQUEST_CODE);
	    }
	    catch (ActivityNotFoundException e) {
	      Log.e(TAG, "review image fail", e);      
	    }
	}
    else {
    	reviewImage(imageFile);
    }
  }
  
  /**
   * Green-screen mode offers the prefix backgrounds and passes the capture as the single image and
   * the first clip-art item. Otherwise the capture is the only background, selected at index 0,
   * with filters offered. All overlays are offered as foregrounds, starting at the current index,
   * with the application's clip art appended.
   */
  private void reviewImage(String imageFile) {
    Intent mIntent = new Intent(this, ReviewImageActivity.class);
    ArrayList<String> objects = new ArrayList<String>();
    ArrayList<ImageTextItem> cliparts = new ArrayList<ImageTextItem>();
	ArrayList<String> backgrounds = new ArrayList<String>();
	// Background-only photo mode
	if ((mMode & Survey.PHOTO_MODE_GREEN_SCREEN) != 0) {
	    for (Asset a : ApplicationEx.instance.getBackgroundFiles(mBackgroundPrefix))
	        backgrounds.add(a.getFilePath());		
	    objects.add(imageFile);
		cliparts.add(new ImageTextItem(imageFile, -1, null, 0));
	}
	else
	{
	    mIntent.putExtra("FILTERS", mDisplayFilters);
	    mIntent.putExtra("CURRENT_BACKGROUND", 0);
	    backgrounds.add(mLastPhoto);
	}
	ArrayList<String> foregrounds = new ArrayList<String>();
    for (Asset a : ApplicationEx.instance.getOverlayFiles(mOverlayPrefix))
        foregrounds.add(a.getFilePath());		
    ArrayList<Asset> clip = ((ApplicationEx) getApplication()).getClipArt();
	for (Asset s : clip) {
		cliparts.add(new ImageTextItem(s.getFilePath(), -1, null, 0));
	}
    mIntent.putExtra("DATA_OVERLAYS", mDataOverlays);
    mIntent.putExtra("CURRENT_FOREGROUND", mOverlayIndex);
    mIntent.putParcelableArrayListExtra("CLIP_ART", cliparts);
    mIntent.putExtra("APPLY_FOREGROUND", mApplyOverlay);
	mIntent.putStringArrayListExtra("BACKGROUNDS", backgrounds);
    mIntent.putStringArrayListExtra("FOREGROUNDS", foregrounds);
    mIntent.putStringArrayListExtra("IMAGES", objects);
    try {
      startActivityForResult(mIntent, TOOLBOX_IMAGE_REQUEST_CODE);
    } catch (ActivityNotFoundException e) {
      Log.e(TAG, "review image fail", e);
    }
	  
  }

  // Snaps the sensor angle to the nearest multiple of 90 degrees.
  private int roundOrientation(int orientation) {
    // The boundaries are at 45, 135, 225 and 315: 44 gives 0, 45 gives 90, 224 gives 180, and 315
    // or more wraps back to 0.
    int rounded = 0;
    int degrees = (orientation == OrientationEventListener.ORIENTATION_UNKNOWN ? 0 : orientation) % 360;
    if (degrees >= 45) {
      if (degrees < 135)
        rounded = 90;
      else if (degrees < 225)
        rounded = 180;
      else if (degrees < 315)
        rounded = 270;
    }
    return rounded;
  }

  private void removeUnsupportedIndicators() {
  }

  public int getScreenOrientation() {
      Display display = getWindowManager().getDefaultDisplay();
      int orientation = display.getOrientation();
      // Sometimes, WindowManager has no information about the orientation. In
      // this
      // case we guess the orientation based on the width and height.
      if (orientation == Configuration.ORIENTATION_UNDEFINED) {
          Configuration config = getResources().getConfiguration();
          orientation = config.orientation;
          if (orientation == Configuration.ORIENTATION_UNDEFINED) {
	              // If the device's natural orientation is portrait:
	              orientation = (display.getWidth() == display.getHeight()
	                      ? Configuration.ORIENTATION_SQUARE
	                      : (display.getWidth() < display.getHeight()
	                              ? Configuration.ORIENTATION_PORTRAIT
	                              : Configuration.ORIENTATION_LANDSCAPE));
          }
      }
      return orientation;
  }
  
  private void setZoom(int zoom) {
	  	Parameters p = mCameraDevice.getParameters();
	  	p.setZoom(zoom);
	    mCameraDevice.setParameters(p);
  }
}
