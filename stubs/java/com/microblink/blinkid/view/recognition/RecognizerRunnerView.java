// Stand-in for the BlinkID SDK (com.microblink.blinkid), a licensed camera SDK that no registry serves.
// RecognizerRunnerView is the camera view that runs recognizers on camera frames. There is no camera
// here: while the view is resumed and the camera permission is granted, a run hands it the text of a
// barcode through scan(String) in place of a frame, and the recognizers read that text.
package com.microblink.blinkid.view.recognition;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.microblink.blinkid.entities.recognizers.Recognizer;
import com.microblink.blinkid.entities.recognizers.RecognizerBundle;
import com.microblink.blinkid.hardware.orientation.Orientation;
import com.microblink.blinkid.recognition.RecognitionSuccessType;
import com.microblink.blinkid.view.CameraAspectMode;
import com.microblink.blinkid.view.CameraEventsListener;
import com.microblink.blinkid.view.OrientationAllowedListener;
import com.microblink.blinkid.view.ocrResult.OcrResultDotsView;

import java.util.ArrayList;
import java.util.List;

/**
 * Life cycle as in the activity: create, start, resume, pause, stop, destroy. The camera preview
 * runs only while resumed with the camera permission.
 */
public class RecognizerRunnerView extends FrameLayout {

    private enum State { DESTROYED, CREATED, STARTED, RESUMED }

    private RecognizerBundle mRecognizerBundle = null;
    private ScanResultListener mScanResultListener = null;
    private CameraEventsListener mCameraEventsListener = null;
    private OrientationAllowedListener mOrientationAllowedListener = null;
    private CameraAspectMode mAspectMode = CameraAspectMode.ASPECT_FIT;
    private final List<OcrResultDotsView> mOrientationChangeListeners = new ArrayList<OcrResultDotsView>();

    private State mState = State.DESTROYED;
    private boolean mPreviewRunning = false;
    private boolean mScanningPaused = false;
    private Orientation mInitialOrientation = Orientation.ORIENTATION_PORTRAIT;
    private Orientation mOrientation = Orientation.ORIENTATION_PORTRAIT;

    public RecognizerRunnerView(Context context) {
        super(context);
    }

    public RecognizerRunnerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRecognizerBundle(RecognizerBundle recognizerBundle) {
        mRecognizerBundle = recognizerBundle;
    }

    public void setScanResultListener(ScanResultListener listener) {
        mScanResultListener = listener;
    }

    public void setCameraEventsListener(CameraEventsListener listener) {
        mCameraEventsListener = listener;
    }

    public void setOrientationAllowedListener(OrientationAllowedListener listener) {
        mOrientationAllowedListener = listener;
    }

    public void setAspectMode(CameraAspectMode aspectMode) {
        mAspectMode = aspectMode;
    }

    public void create() {
        Orientation orientation = getHostScreenOrientation();
        if (isAllowed(orientation)) {
            mOrientation = orientation;
        }
        mInitialOrientation = mOrientation;
        mState = State.CREATED;
    }

    public void start() {
        mState = State.STARTED;
    }

    /**
     * Starts the camera preview, or tells the camera listener that the permission is missing.
     */
    public void resume() {
        mState = State.RESUMED;
        if (!hasCameraPermission()) {
            if (mCameraEventsListener != null) {
                mCameraEventsListener.onCameraPermissionDenied();
            }
            return;
        }
        startPreview();
    }

    public void pause() {
        if (mPreviewRunning) {
            mPreviewRunning = false;
            if (mCameraEventsListener != null) {
                mCameraEventsListener.onCameraPreviewStopped();
            }
        }
        mState = State.STARTED;
    }

    public void stop() {
        mState = State.CREATED;
    }

    public void destroy() {
        mState = State.DESTROYED;
    }

    /**
     * Frames are no longer given to the recognizers.
     */
    public void pauseScanning() {
        mScanningPaused = true;
    }

    /**
     * Hands the view the text of a barcode in place of a camera frame. Nothing happens unless the
     * view is resumed, the camera permission is granted and scanning is not paused. When a recognizer
     * knows the text, the scan result listener is told scanning is done and true is returned.
     */
    public boolean scan(String barcodeText) {
        if (mState != State.RESUMED || mScanningPaused || mRecognizerBundle == null) {
            return false;
        }
        if (!mPreviewRunning) {
            // The permission may have been granted since resume.
            if (!hasCameraPermission()) {
                return false;
            }
            startPreview();
        }
        boolean recognized = false;
        for (Recognizer recognizer : mRecognizerBundle.getRecognizers()) {
            if (recognizer.recognizeBarcode(barcodeText)) {
                recognized = true;
            }
        }
        if (recognized && mScanResultListener != null) {
            mScanResultListener.onScanningDone(RecognitionSuccessType.SUCCESSFUL);
        }
        return recognized;
    }

    /**
     * Adds a view over the camera preview. rotatable views turn with the camera view.
     */
    public void addChildView(View view, boolean rotatable) {
        addView(view);
    }

    /**
     * Orientation of the screen, from the display rotation (natural orientation portrait).
     */
    public Orientation getHostScreenOrientation() {
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        switch (windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return Orientation.ORIENTATION_LANDSCAPE_RIGHT;
            case Surface.ROTATION_180:
                return Orientation.ORIENTATION_PORTRAIT_UPSIDE;
            case Surface.ROTATION_270:
                return Orientation.ORIENTATION_LANDSCAPE_LEFT;
            default:
                return Orientation.ORIENTATION_PORTRAIT;
        }
    }

    /**
     * Orientation the view took at create.
     */
    public Orientation getInitialOrientation() {
        return mInitialOrientation;
    }

    public void addOrientationChangeListener(OcrResultDotsView listener) {
        mOrientationChangeListeners.add(listener);
    }

    /**
     * Follows the screen into its new orientation if the orientation listener allows it.
     */
    public void changeConfiguration(Configuration newConfig) {
        Orientation orientation = getHostScreenOrientation();
        if (orientation != mOrientation && isAllowed(orientation)) {
            mOrientation = orientation;
            for (OcrResultDotsView listener : mOrientationChangeListeners) {
                listener.onOrientationChange(orientation);
            }
        }
    }

    private boolean isAllowed(Orientation orientation) {
        return mOrientationAllowedListener == null || mOrientationAllowedListener.isOrientationAllowed(orientation);
    }

    private boolean hasCameraPermission() {
        return getContext().checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    private void startPreview() {
        mPreviewRunning = true;
        if (mCameraEventsListener != null) {
            mCameraEventsListener.onCameraPreviewStarted();
        }
    }
}
