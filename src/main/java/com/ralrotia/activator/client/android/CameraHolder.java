package com.ralrotia.activator.client.android;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

/**
 * Holds a single shared {@link android.hardware.Camera} instance.
 *
 * <p>After {@link #keep()} the camera is held for a short time after
 * {@link #release()}, so that a quick reopen can reuse it.
 */
public class CameraHolder {
    private static final String TAG = "CameraHolder";
    private static final int RELEASE_CAMERA = 1;

    private long mKeepBeforeTime = 0;  // Keep the Camera before this time.
    private int mUsers = 0;  // number of open() - number of release()
    private android.hardware.Camera.Parameters mParameters;
    private android.hardware.Camera mCameraDevice;
    private boolean mFrontFacing = false;
    private int mCameraId = -1;  // camera ID requested for mCameraDevice
    
    private final Handler mHandler;

    /**
     * Created lazily, under the class lock, by instance().
     */
    private static CameraHolder sHolder;
    
    private class MyHandler extends Handler {
        MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == RELEASE_CAMERA) {
                releaseCamera();
            }
        }
    }

    private CameraHolder() {
        // Delayed releases run on this dedicated thread's looper, not on the caller's thread.
        HandlerThread ht = new HandlerThread("CameraHolder");
        ht.start();
        mHandler = new MyHandler(ht.getLooper());
    }
    
    public boolean isFrontFacingDoNotUse(){
    	return this.mFrontFacing;
    }

    public static synchronized CameraHolder instance() {
        if (sHolder == null) sHolder = new CameraHolder();
        return sHolder;
    }

    /**
     * Only one user at a time is allowed, which the assertion enforces. A device kept alive by
     * keep() is reused without reopening. Any pending delayed release is cancelled and the keep
     * deadline is cleared.
     */
    public synchronized android.hardware.Camera open(int cameraID) throws CameraHardwareException {
        Util.Assert(mUsers == 0);
        if (mCameraDevice != null && mCameraId != cameraID) {
            mHandler.removeMessages(RELEASE_CAMERA);
            mCameraDevice.release();
            mCameraDevice = null;
        }
        if (mCameraDevice == null) {
            try {
            	this.mFrontFacing = false;
            	// Camera count is queried once up front; this result is not used
            	android.hardware.Camera.getNumberOfCameras();
            	// Below SDK level 9, or with exactly one camera, camera 0 is opened and cameraID
            	// is ignored.
            	if (Build.VERSION.SDK_INT >= 9 && 1 != android.hardware.Camera.getNumberOfCameras()){
                    mCameraDevice = android.hardware.Camera.open(cameraID);
                    android.hardware.Camera.CameraInfo cameraInfo = new android.hardware.Camera.CameraInfo();
                    android.hardware.Camera.getCameraInfo(cameraID, cameraInfo);
                    if (android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT == cameraInfo.facing){
                    	this.mFrontFacing = true;
                    }
            	}
            	else{
            		mCameraDevice = android.hardware.Camera.open(0);
                    android.hardware.Camera.CameraInfo cameraInfo = new android.hardware.Camera.CameraInfo();
                    android.hardware.Camera.getCameraInfo(0, cameraInfo);
                    if (android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT == cameraInfo.facing){
                    	this.mFrontFacing = true;
                    }
            	}
            } catch (RuntimeException e) {
                Log.e(TAG, "fail to connect Camera", e);
                throw new CameraHardwareException(e);
            }
            // Parameters are read only when the device was freshly opened.
            mParameters = mCameraDevice.getParameters();
            mCameraId = cameraID;
        }
        mUsers++;
        mHandler.removeMessages(RELEASE_CAMERA);
        mKeepBeforeTime = 0;
        return mCameraDevice;
    }

    /**
     * Returns null when the camera is already in use. It also returns null when opening fails,
     * except in eng builds.
     */
    public synchronized android.hardware.Camera tryOpen(int cameraID) {
        try {
            return mUsers == 0 ? open(cameraID) : null;
        } catch (CameraHardwareException e) {
            // In eng builds the failure is rethrown
            if ("eng".equals(Build.TYPE)) {
                throw new RuntimeException(e);
            }
            return null;
        }
    }

    public synchronized void release() {
        Util.Assert(mUsers == 1);
        mUsers--;
        // The preview is stopped at once, even if releaseCamera defers the actual release.
        mCameraDevice.stopPreview();
        releaseCamera();
    }

    // Releases the camera, or retries on the handler thread once the keep time has passed.
    private synchronized void releaseCamera() {
        Util.Assert(mUsers == 0);
        Util.Assert(mCameraDevice != null);

        long now = System.currentTimeMillis();
        // Before the keep deadline the release is rescheduled for the remaining time. For example,
        // a deadline 2000 ms away posts RELEASE_CAMERA with a 2000 ms delay, and the handler calls
        // back in here.
        if (now < mKeepBeforeTime) {
            mHandler.sendEmptyMessageDelayed(RELEASE_CAMERA, mKeepBeforeTime - now);
            return;
        }
        mCameraDevice.release();
        mCameraDevice = null;
    }

    /**
     * Keeps the camera instance for a while after the next release.
     */
    public synchronized void keep() {
        int users = mUsers;
        Util.Assert(users == 1 || users == 0);
        // The deadline applies to the next release, whether one user or none holds the camera now.
        mKeepBeforeTime = System.currentTimeMillis() + 3000;  // 3 seconds
    }
}
