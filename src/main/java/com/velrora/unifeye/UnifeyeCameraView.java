/*
 * Wraps one android.hardware.Camera in a SurfaceView, shows its preview, hands preview frames to
 * readers and saves JPEG captures. The constructor opens the camera only long enough to pick a
 * supported preview size, then releases it. surfaceCreated opens the camera again, surfaceChanged
 * configures it and starts the preview, and surfaceDestroyed calls release, which tears everything
 * down. Preview frames pass through a PreviewCallbackManager ring of three byte buffers registered
 * with the camera: onPreviewFrame counts filled buffers and getNextFrame hands them out in cyclic
 * order. Capture runs from setPictureCallback through an optional autofocus into onPictureTaken,
 * which restarts the preview and writes the file on a background thread. Most methods that touch
 * mCamera synchronize on the view, and the preview dimensions and scale are static, so every
 * instance shares them.
 */
package com.velrora.unifeye;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.velrora.unifeye.ndk.ECOLOR_FORMAT;
import com.velrora.unifeye.ndk.IImageCaptureComponent;
import com.velrora.unifeye.ndk.IUnifeyeMobileCallback;
import com.velrora.unifeye.ndk.ImageStruct;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Unifeye camera view makes sure the camera is closed when lifecicle events (such as onPause, onResume) happen
 */
public final class UnifeyeCameraView extends SurfaceView implements SurfaceHolder.Callback,
        Camera.PictureCallback, Camera.AutoFocusCallback, Camera.ErrorCallback
{
    /**
     * Static, so every instance shares one preview size; the constructor sets it, and
     * surfaceChanged may double the width in stereo mode. The ring buffer and the frame
     * pre-scaling read it.
     */
    private static int mPreviewWidth;
    private static int mPreviewHeight;
    /**
     * Static as well; each constructor call overwrites it for all instances.
     */
    private static boolean mStereo;
    /**
     * 1.0 unless the constructor matched the one model that pre-scales; there it is 0.5, so
     * getPreviewWidth and getPreviewHeight report half size and getNextFrame downsamples every
     * frame.
     */
    private static float mScale;

    /** Set once surfaceChanged has doubled the width for stereo, so a later call does not double it again */
    private boolean mStereoWidthDoubled;

    /**
     * Created in surfaceChanged through createPreviewCallbackManager and dropped in release; while
     * it is null, getNextFrame returns null.
     */
    private PreviewCallbackManager mPreviewCallbackManager;
    /**
     * Remembered so that a manager created later, or a preview restarted by setParameters or
     * onPictureTaken, applies the same enabled state again.
     */
    private boolean mPreviewCallbackEnabled;
    /**
     * Set by setPictureCallback; it receives the saved file path, or an empty string when the
     * capture or the save fails.
     */
    private IUnifeyeMobileCallback mUnifeyeCallback;

    /**
     * Index of the video camera (lens) to use, 0 by default
     */
    private int mCameraIndex;

    /** Underlying camera object */
    public Camera mCamera;


    /**
     * Runs on the autofocus Timer thread every 5 seconds while the camera is in auto focus mode.
     * It passes this view as the callback, whose onAutoFocus does nothing, so it only keeps the
     * lens refocusing.
     */
    private final class AutoFocusTask extends TimerTask
    {
        @Override
        public void run()
        {
            try
            {
                // getCamera takes the view lock, so this read of mCamera is ordered with the
                // writes made by release and stopCamera. A null camera throws here and the
                // exception is swallowed.
                getCamera().autoFocus(UnifeyeCameraView.this);
            }
            catch (Exception e)
            {
            }
        }
    };

    /**
     * Uses stereo off and the default camera index 0.
     */
    public UnifeyeCameraView(Context context, int previewWidth, int previewHeight)
    {
        this(context, previewWidth, previewHeight, false, 0);
    }

    /**
     * Uses the default camera index 0.
     */
    public UnifeyeCameraView(Context context, int previewWidth, int previewHeight, boolean isStereoCamera)
    {
        this(context, previewWidth, previewHeight, isStereoCamera, 0);
    }

    /**
     * Uses stereo off.
     */
    public UnifeyeCameraView(Context context, int previewWidth, int previewHeight, int cameraIndex)
    {
        this(context, previewWidth, previewHeight, false, cameraIndex);
    }

    /**
     * Picks the camera index and the preview size, then registers for surface callbacks. The
     * camera is released again before returning, so no camera is held until surfaceCreated.
     */
    public UnifeyeCameraView(Context context, int previewWidth, int previewHeight, boolean isStereoCamera, int cameraIndex)
    {
        super(context);

        UnifeyeDebug.log(Log.DEBUG, "UnifeyeCameraView constructor " + previewWidth + " x " + previewHeight +
                ", " + isStereoCamera + ", " + cameraIndex);

        // Matches the emulator's model string; when it matches, surfaceChanged leaves the preview
        // format at the camera's default.
        mEmulate = Build.MODEL.compareToIgnoreCase("google_sdk") == 0;
        mStereo = isStereoCamera;
        mScale = 1.0f;
        
        // Camera.open(int) and getNumberOfCameras only exist from Gingerbread on, so older
        // releases always use the default camera.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD)
        {
            // SDK version < Gingerbread: cameraIndex not supported
            mCameraIndex = 0;
        }
        else
        {
            if (cameraIndex < 0)
            {
                cameraIndex = 0; // Set default if none specified or negative value
            }
            
            // Clamps to the last camera, e.g. with 2 cameras a request for index 5 becomes 1. With
            // no cameras the result is -1.
            mCameraIndex = cameraIndex >= Camera.getNumberOfCameras() ? Camera.getNumberOfCameras() - 1 : cameraIndex;
        }
        
        Camera.Size s = null;

        // Any exception in here, such as a failed open or a null camera inside
        // getClosestSupportedPreviewSize, falls back to the requested size unchanged.
        try
        {
            // One model gets a fixed 800 x 600 preview with scale 0.5, so callers see 400 x 300
            // frames.
            if (Build.MODEL.compareTo("GT-P1000") == 0)
            {
                mPreviewWidth = 800;
                mPreviewHeight = 600;
                // Pre-scale preview resolution
                mScale = 0.5f;
            }
            else if (Build.MODEL.startsWith("mfld"))
            {
                mPreviewWidth = 640;
                mPreviewHeight = 480;
            }
            else
            {
                // Opened only to query the supported sizes; it is released just below.
                openCamera();
                s = getClosestSupportedPreviewSize(previewWidth, previewHeight);
                mPreviewWidth = s.width;
                mPreviewHeight = s.height;
            }

        }
        catch (Exception e)
        {
            mPreviewWidth = previewWidth;
            mPreviewHeight = previewHeight;
        }

        // Released so that surfaceCreated can open the camera again. Camera.open fails while
        // another handle to the same camera is held.
        if (mCamera != null)
        {
            mCamera.release();
            mCamera = null;
        }

        UnifeyeDebug.log(Log.DEBUG, "UnifeyeCameraView preview resolution " + mPreviewWidth + " x " + mPreviewHeight);

        // setType is ignored from API 11 on; earlier releases need push buffers for a camera
        // preview surface.
        getHolder().addCallback(this);
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        
        UnifeyeDebug.log(Log.DEBUG, "UnifeyeCameraView constructor done");
    }

    /**
     * Assigns a new handle to mCamera. Camera.open throws a RuntimeException when the camera
     * cannot be opened, and the callers catch it. The error callback routes camera errors to
     * onError.
     */
    public void openCamera()
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD)
        {
            // SDK version < Gingerbread: cameraIndex not supported
            mCamera = Camera.open();
        }
        else
        {
            mCamera = Camera.open(mCameraIndex);
        }

        if (mCamera != null)
        {
            mCamera.setErrorCallback(this);
        }
        else
        {
            UnifeyeDebug.log(Log.ERROR, "Error opening camera");
        }

    }
    
    /**
     * Picks the supported size with the smallest Euclidean distance to the request. E.g. for 700 x
     * 500, 640 x 480 is about 63.2 away and 800 x 600 about 141.4, so 640 x 480 wins. Because the
     * test is strict, a tie keeps the earlier list entry.
     */
    private Camera.Size getClosestSupportedPreviewSize(int width, int height) throws NullPointerException
    {
        List<Camera.Size> supportedSizes = mCamera.getParameters()
                .getSupportedPreviewSizes();
        
        // Returned unchanged when the supported list is empty, so the requested size goes through
        // as is.
        Camera.Size s = mCamera.new Size(width, height);
        double minDiff = Double.MAX_VALUE;
        
        
        // Find resolution which is the closest to the input parameters
        for (Camera.Size size : supportedSizes)
        {
            UnifeyeDebug.log(Log.INFO, "Supported preview resolution: " + size.width
                    + " x " + size.height);
            
            // The squares are computed in int before the sqrt; for any real camera size they stay
            // far below overflow.
            double dist = Math.sqrt((size.width - width) * (size.width - width) +
                    (size.height - height) * (size.height - height));
            
            if (dist < minDiff)
            {
                minDiff = dist;
                s = size;
            }
        }
        
        return s;
    }
    
    /**
     * Same nearest-size search as the preview version, but over picture sizes; setPictureCallback
     * uses it for the JPEG resolution.
     */
    private Camera.Size getClosestSupportedPictureSize(int width, int height) throws NullPointerException
    {
        List<Camera.Size> supportedSizes = mCamera.getParameters()
                .getSupportedPictureSizes();
        
        Camera.Size s = mCamera.new Size(width, height);
        double minDiff = Double.MAX_VALUE;
        
        
        // Find resolution which is the closest to the input parameters
        for (Camera.Size size : supportedSizes)
        {
            UnifeyeDebug.log(Log.INFO, "Supported picture resolution: " + size.width
                    + " x " + size.height);
            
            double dist = Math.sqrt((size.width - width) * (size.width - width) +
                    (size.height - height) * (size.height - height));
            
            if (dist < minDiff)
            {
                minDiff = dist;
                s = size;
            }
        }
        
        return s;
    }

    /**
     * Gets the preview width adjusted for preview scale, if any
     * 
     * @return the preview width
     */
    public int getPreviewWidth()
    {
        // E.g. 800 * 0.5 gives 400; the cast truncates any fraction.
        return (int) (mPreviewWidth * mScale);
    }

    /**
     * Gets the preview height adjusted for preview scale, if any
     * 
     * @return the preview height
     */
    public int getPreviewHeight()
    {
        // E.g. 600 * 0.5 gives 300.
        return (int) (mPreviewHeight * mScale);
    }

    /**
     * Returns the underlying camera object
     * 
     * @return the camera object
     */
    public synchronized Camera getCamera()
    {
        // Synchronized so that callers on other threads, such as the autofocus task, see the
        // current handle.
        return mCamera;
    }
    
    public int getCameraIndex()
    {
        return mCameraIndex;
    }
    

    /**
     * If opening fails, mCamera stays null and the failure is only logged; the next surfaceChanged
     * then throws into its own catch and does nothing further.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        UnifeyeDebug.log(Log.DEBUG, "UnifeyeCameraView.surfaceCreated");

        try
        {
            openCamera();

            if (mCamera == null)
            {
                throw new Exception("Camera object is null");
            }
        }
        catch (Exception e)
        {
            UnifeyeDebug.log(Log.ERROR, "Failed to open camera: " + e.getMessage());
        }
    }

    /**
     * Applies format, size, scene, flash and focus settings, attaches the surface, starts the
     * preview and builds the frame ring buffer, all under the view lock. Any failure releases the
     * camera and leaves mCamera null.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        UnifeyeDebug.log(Log.DEBUG, "UnifeyeCameraView.surfaceChanged: " + format + "," + width + "," + height);
        UnifeyeDebug.log(Log.DEBUG, "UnifeyeCameraView.surfaceChanged: SurfaceHolder: " + holder);

        synchronized (this)
        {
            try
            {
                Camera.Parameters parameters = mCamera.getParameters();
                UnifeyeDebug.log(Log.INFO, parameters.flatten());

                // The emulator keeps its default preview format.
                if (! mEmulate)
                {
                    // NV21 is the default. Two model strings override it, and the chosen format
                    // later decides the buffer size in createPreviewCallbackManager and the
                    // ECOLOR_FORMAT mapping in resetRingBuffer.
                    parameters.setPreviewFormat(ImageFormat.NV21);
                    if (Build.MODEL.compareTo("ste_u8500") == 0)
                    {
                        parameters.setPreviewFormat(ImageFormat.RGB_565);
                    }
                    else if (Build.MODEL.compareTo("iglass") == 0)
                    {
                        parameters.setPreviewFormat(ImageFormat.NV16);
                    }
                }

                // Stereo takes effect only on one model string and uses that camera's own
                // parameter keys.
                if (mStereo && Build.MODEL.compareTo("LG-P920") == 0)
                {
                    UnifeyeDebug.log(Log.WARN, "Enabling stereo vision on LG Optimus 3D");

                    parameters.set("camera-index", 2);
                    parameters.set("s3d-supported", "true");
                    // surfaceChanged can run more than once for the same surface. Without this
                    // flag the width would double on every call, e.g. 640, then 1280, then 2560.
                    // Since the width is static, getPreviewWidth and the buffer size also see the
                    // doubled value.
                    if (! mStereoWidthDoubled)
                    {
                        mPreviewWidth *= 2;
                        mStereoWidthDoubled = true;
                    }
                    // The picture size follows the doubled side-by-side preview.
                    parameters.setPictureSize(mPreviewWidth, mPreviewHeight);
                }

                // Set preview resolution
                UnifeyeDebug.log("Setting camera preview resolution: " + mPreviewWidth + " x " + mPreviewHeight);
                // The size comes from the supported list, except in the fixed-model branches and
                // the constructor's fallback.
                parameters.setPreviewSize(mPreviewWidth, mPreviewHeight);

                // Set auto scene mode if supported
                List<String> sceneModes = parameters.getSupportedSceneModes();
                // getSupportedSceneModes returns null when the camera has no scene modes, hence
                // the null check.
                if (sceneModes != null && sceneModes.contains(Camera.Parameters.SCENE_MODE_AUTO))
                {
                    parameters.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);
                }
                
                // Set off flash mode if supported
                List<String> flashModes = parameters.getSupportedFlashModes();
                // getSupportedFlashModes returns null on cameras without flash.
                if (flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_OFF))
                {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                }

                // Applied before updateFocusMode, which reads the parameters back and applies them
                // a second time with the focus mode.
                mCamera.setParameters(parameters);
                updateFocusMode();
                
                UnifeyeDebug.log(Log.INFO, mCamera.getParameters().flatten());

                UnifeyeDebug.log(Log.DEBUG, "UnifeyeCameraView.surfaceChanged: setPreviewDisplay, holder is " + holder);
                // The display surface has to be set before startPreview.
                mCamera.setPreviewDisplay(holder);

                UnifeyeDebug.log(Log.DEBUG, "UnifeyeCameraView.surfaceChanged: startPreview");
                mCamera.startPreview();

                // Note: preview callback is not enabled by default
                createPreviewCallbackManager();
                // createPreviewCallbackManager, called just above, already builds a new ring
                // buffer sized from the current format and size; this call applies the remembered
                // enabled flag once more.
                mPreviewCallbackManager.setPreviewCallback(mPreviewCallbackEnabled);
            }
            catch (Exception e)
            {
                UnifeyeDebug.log(Log.ERROR, "UnifeyeCameraView.surfaceChanged: " + e.getMessage());
                UnifeyeDebug.printStackTrace(Log.ERROR, e);

                // Releasing here keeps a half-configured camera from staying open; later calls
                // then see a null mCamera.
                if (mCamera != null)
                {
                    mCamera.release();
                }

                mCamera = null;
            }
        }
    }

    /**
     * Updates current camera focus mode
     */
    private synchronized void updateFocusMode()
    {
        // One model string skips focus handling entirely, so mFocusMode is never applied and the
        // autofocus timer never starts there.
        if (Build.MODEL.compareTo("Blaze_Tablet") == 0)
        {
            return;
        }

        if (mCamera == null)
        {
            return;
        }

        Camera.Parameters parameters = mCamera.getParameters();
        List<String> supportedFocusModes = parameters.getSupportedFocusModes();

        // getSupportedFocusModes can be null or empty; in that case focus is left alone and the
        // autofocus timer is not touched.
        if (supportedFocusModes == null || supportedFocusModes.isEmpty())
        {
            // Device does not support any focus mode
            return;
        }
        
        // Disable camera autofocus during mode update
        enableCameraAutoFocus(false);
        
        // An unsupported mode is skipped, so the camera keeps its previous mode. The re-enable
        // below starts the timer only if the camera's current mode, not necessarily mFocusMode, is
        // auto.
        if (supportedFocusModes.contains(mFocusMode))
        {
            parameters.setFocusMode(mFocusMode);
            mCamera.setParameters(parameters);
        }

        // NOTE: Re-enable camera autofocus
        enableCameraAutoFocus(true);
    }

    /** Current auto-focus mode. */
    private String mFocusMode = Camera.Parameters.FOCUS_MODE_INFINITY;

    /**
     * Fixed in the constructor from the model string; only surfaceChanged reads it.
     */
    private final boolean mEmulate;

    /**
     * Updates the focus mode
     * 
     * @param focusMode new focus mode
     */
    public synchronized void setFocusMode(int focusMode)
    {
        // Maps the IImageCaptureComponent constants to Camera focus strings. Any other value
        // leaves mode null, and nothing changes. E.g. requesting auto while infinity is set stores
        // auto, and updateFocusMode applies it and starts the 5-second autofocus timer.
        String mode = null;

        // Update the mode to use
        if (focusMode == IImageCaptureComponent.FOCUS_MODE_AUTO)
        {
            mode = Camera.Parameters.FOCUS_MODE_AUTO;
        }
        else if (focusMode == IImageCaptureComponent.FOCUS_MODE_INFINITY)
        {
            mode = Camera.Parameters.FOCUS_MODE_INFINITY;
        }
        else if (focusMode == IImageCaptureComponent.FOCUS_MODE_MACRO)
        {
            mode = Camera.Parameters.FOCUS_MODE_MACRO;
        }

        // Update the focus mode if the current and new focus mode are different
        UnifeyeDebug.log(Log.DEBUG, "UnifeyeCameraView.setFocusMode: Current Focus Mode: " + mFocusMode
                + ", Requested Focus Mode: " + mode);
        // Requesting the current mode again does nothing, which avoids a needless parameter
        // update.
        if (mode != null && mFocusMode.compareTo(mode) != 0)
        {
            mFocusMode = mode;
            updateFocusMode();
        }
    }

    /**
     * Stops receiving camera preview callbacks and releases the camera
     */
    public synchronized void stopCamera()
    {
        // Stops the preview and clears the callback before release; afterwards mCamera is null
        // until openCamera runs again.
        UnifeyeDebug.log(Log.DEBUG, "UnifeyeCameraView.stopCamera");

        if (mCamera != null)
        {
            mCamera.stopPreview();
            mCamera.setPreviewCallback(null);
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Gets current Camera parameters
     * 
     * @return the parameters that are currently in use.
     */
    public synchronized Camera.Parameters getParameters()
    {
        // Returns null both when there is no camera, through the caught NullPointerException, and
        // when the driver fails to return parameters.
        try
        {
            return mCamera.getParameters();
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Applies new camera parameters
     * 
     * @param params new parameters to be applied
     * @throws Exception if the camera cannot be updated with new parameters
     */
    public synchronized void setParameters(Camera.Parameters params) throws Exception
    {
        // The preview is stopped around the change, and the preview callback is applied again
        // afterwards, because enabling it resets the ring buffer and registers the buffers with
        // the camera again. With no camera this throws a NullPointerException to the caller.
        mCamera.stopPreview();

        mCamera.setParameters(params);

        mCamera.startPreview();

        if (mPreviewCallbackManager != null)
        {
            mPreviewCallbackManager.setPreviewCallback(mPreviewCallbackEnabled);
        }
    }

    /**
     * Surface loss tears down everything, including the surface callback registration.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        UnifeyeDebug.log(Log.DEBUG, "UnifeyeCameraView.surfaceDestroyed");
        release();
    }


    /**
     * Releases the camera resources
     */
    public synchronized void release()
    {
        // Order matters: the autofocus timer is cancelled first so its task stops calling into the
        // camera, then the frame delivery is cut, then the camera is released. Removing the
        // surface callback means this view receives no further surfaceCreated calls, so it will
        // not open the camera again by itself.
        UnifeyeDebug.log(Log.DEBUG, "UnifeyeCameraView.release");

        try
        {
            enableCameraAutoFocus(false);

            this.getHolder().removeCallback(this);

            // This also stores false in mPreviewCallbackEnabled, so a manager created later starts
            // with frames disabled.
            enablePreviewCallback(false);
            // Dropping the manager makes getNextFrame return null from now on.
            mPreviewCallbackManager = null;

            stopCamera();
        }
        catch (Exception e)
        {
            UnifeyeDebug.log(Log.ERROR, "Error release" + e.getMessage());
            UnifeyeDebug.printStackTrace(Log.ERROR, e);
        }
    }


    /**
     * Helper class that manages the camera preview callbacks.
     * <p>
     * Internally, it creates a ring buffer of preview callback images that is used in strict cyclic order.
     * 
     */
    private class PreviewCallbackManager implements Camera.PreviewCallback
    {
        /** Current buffer reading index */
        private int mReadIndex;
        /** Available frames count */
        private int mAvailableFrames;

        /** Buffer to hold the preview image data, advanced internal use */
        private byte[][] mBuffer = null;
        /**
         * Buffer to hold ImageStruct wrapper for camera image data. It must have the same size as the ring buffer.
         */
        private ImageStruct[] mImageStruct;

        /** Stable variables needed for ring buffer allocation */
        private final int mBufferSize;
        /**
         * The ring size and the byte size of each slot stay fixed for the manager's lifetime; the
         * arrays are allocated from them on the first reset.
         */
        private final int mBuffersCount;

        /**
         * Guards the ring buffer state shared between the preview callback and frame readers
         */
        private final Lock mLock;

        /**
         * Allocates nothing; the buffers are created lazily by resetRingBuffer, which needs an
         * open camera.
         */
        public PreviewCallbackManager(int buffersCount, int bufferSize)
        {
            mBuffersCount = buffersCount;
            mBufferSize = bufferSize;

            mLock = new ReentrantLock();
        }

        /**
         * Allocates the buffers if needed and re-registers them with the camera
         */
        private void resetRingBuffer()
        {
            // Allocation happens once per manager; later resets reuse the same arrays and only
            // register them with the camera again.
            if (mBuffer == null)
            {
                mBuffer = new byte[mBuffersCount][mBufferSize];
                mImageStruct = new ImageStruct[mBuffersCount];

                // Set a default color format
                ECOLOR_FORMAT colorFormat = ECOLOR_FORMAT.ECF_YUV420SP;

                // The camera's current preview format picks the wrapper's color format: NV16 maps
                // to ECF_GRAY, NV21 to ECF_YUV420SP, RGB_565 to ECF_R5G6B5, and any other format
                // keeps the ECF_YUV420SP default.
                int imageStructColorFormat = UnifeyeCameraView.this.mCamera.getParameters().getPreviewFormat();
                switch (imageStructColorFormat)
                {
                    case ImageFormat.NV16:
                        colorFormat = ECOLOR_FORMAT.ECF_GRAY;
                        break;

                    case ImageFormat.NV21:
                        colorFormat = ECOLOR_FORMAT.ECF_YUV420SP;
                        break;

                    case ImageFormat.RGB_565:
                        colorFormat = ECOLOR_FORMAT.ECF_R5G6B5;
                        break;

                    default:
                        break;
                }

                for (int i = 0; i < mBuffersCount; i++)
                {
                    // Each wrapper is built over the same array the camera fills, using the static
                    // preview size as it stands at this moment, so a returned frame shares memory
                    // with its ring slot.
                    mImageStruct[i] = new ImageStruct(mBuffer[i], mPreviewWidth, mPreviewHeight, colorFormat, true);
                }
                
            }

            // The lock is held while the buffers are registered again and the counters cleared, so
            // getNextFrame never sees a partly reset ring.
            mLock.lock();

            // Reset the camera callback buffer
            mCamera.setPreviewCallbackWithBuffer(null);

            // Re-add buffers
            for (int i = 0; i < mBuffersCount; i++)
            {
                // Registration order is the order the reader expects frames to arrive in.
                addCallbackBuffer(mBuffer[i]);
            }

            // -1 means no slot has been handed out yet, so the first getNextFrame returns no
            // buffer to the camera and moves to slot 0.
            mReadIndex = -1;
            mAvailableFrames = 0;

            mLock.unlock();
        }

        /**
         * Registration failures are only logged, so a slot can drop out of the ring without any
         * error reaching the caller.
         */
        public void addCallbackBuffer(byte[] buffer)
        {
            try
            {
                mCamera.addCallbackBuffer(buffer);
            }
            catch (Exception e)
            {
                UnifeyeDebug.log(Log.ERROR, "addCallbackBuffer : " + e.getMessage());
            }
        }

        /**
         * Enabling always resets the ring, so frames counted earlier are discarded and reading
         * starts again at slot 0. Failures are logged and swallowed.
         */
        public void setPreviewCallback(boolean enabled)
        {
            try
            {
                UnifeyeDebug.log(Log.DEBUG, "UnifeyeCameraView.setPreviewCallback: " + enabled);

                if (enabled)
                {
                    resetRingBuffer();
                    mCamera.setPreviewCallbackWithBuffer(PreviewCallbackManager.this);
                }
                else
                {
                    mCamera.setPreviewCallbackWithBuffer(null);
                }
            }
            catch (Exception e)
            {
                UnifeyeDebug.log(Log.ERROR, "setPreviewCallbackWithBuffer: " + e.getMessage());
            }
        }

        @Override
        public void onPreviewFrame(byte[] data, Camera camera)
        {
            // Only counts a filled buffer and ignores data; the reader relies on frames arriving
            // in the same cyclic order the buffers were added.
            mLock.lock();
            mAvailableFrames++;
            mLock.unlock();
        }


        /**
         * Retrieves the next available frame
         */
        public ImageStruct getNextFrame()
        {
            // Non-blocking, and returns null when nothing is counted. The slot handed out last
            // time goes back to the camera only on the next successful call, so a returned frame
            // stays unchanged until then. With 3 slots the read index goes -1, 0, 1, 2, then wraps
            // to 0, each step returning the previous slot.
            mLock.lock();
            
            ImageStruct currentFrame = null;

            if (mAvailableFrames > 0)
            {
                ImageStruct frame = null;

                // Return the previously read buffer to the camera
                if (mReadIndex >= 0)
                {
                    addCallbackBuffer(mBuffer[mReadIndex]);
                }

                if (++mReadIndex >= mBuffersCount)
                    mReadIndex = 0;

                mAvailableFrames--;


                // Pre-scaling runs only when the scale is exactly 0.5.
                if (mScale == 0.5f)
                {
                    // Pre-scale NV21 pixel data
                    byte[] newBuffer = new byte[(int) (0.5f * mPreviewWidth) * (int) (0.5f * mPreviewHeight) * 2];

                    int n = 0, m = 0 , p;

                    // Luma pass: takes every other pixel of every other row. n advances two source
                    // rows (1600 bytes at width 800) per output row, and m advances one output row
                    // (400 bytes). After 300 rows n is 480000, the start of the source chroma
                    // plane, and m is 120000.
                    for (p = 0 ; p < (int) (0.5f * mPreviewHeight) ; p++)
                    {
                        for (int q = 0 ; q < (int) (0.5f * mPreviewWidth) ; q++)
                        {
                            newBuffer[m + q] = mBuffer[mReadIndex][n + q*2];
                        }

                        n += 2 * mPreviewWidth;
                        m += (int)(0.5f * mPreviewWidth);
                    }

                    // Chroma pass: 150 output rows, each copying every other V/U byte pair from
                    // every other source chroma row, so n ends at 720000, the end of an 800 x 600
                    // NV21 frame. The output holds 120000 + 60000 = 180000 bytes.
                    for (p = 0 ; p < 0.5 * (int)(0.5f * mPreviewHeight) ; p++)
                    {
                        for (int q = 0 ; q < (int)(0.5f * mPreviewWidth) ; q+=2)
                        {
                            newBuffer[m + q] = mBuffer[mReadIndex][n + q*2];
                            newBuffer[m + q + 1] = mBuffer[mReadIndex][n + q*2 + 1];
                        }

                        n += 2 * mPreviewWidth;
                        m += (int)(0.5f * mPreviewWidth);
                    }

                    // A new array and wrapper on every call, so a scaled frame does not depend on
                    // its ring slot being reused.
                    frame = new ImageStruct(newBuffer, (int)(0.5f * mPreviewWidth), (int)(0.5f * mPreviewHeight),
                            ECOLOR_FORMAT.ECF_YUV420SP, true);
                }
                else
                {
                    // The unscaled path returns the preallocated wrapper, which shares memory with
                    // the camera buffer.
                    frame = mImageStruct[mReadIndex];
                }

                currentFrame = frame;
            }
            
            mLock.unlock();

            return currentFrame;
        }
    }

    /**
     * Gets a preview frame, from the ring buffer (non-blocking)
     * 
     * @return the frame or null if no preview frame is available
     */
    public ImageStruct getNextFrame()
    {
        // Returns null before surfaceChanged has built a manager and after release.
        if (mPreviewCallbackManager != null)
        {
            return mPreviewCallbackManager.getNextFrame();
        }
        else
        {
            return null;
        }
    }

    /**
     * Target of the periodic AutoFocusTask; the focus result is ignored.
     */
    @Override
    public void onAutoFocus(boolean success, Camera camera)
    {
    }

    /**
     * Enables/disables camera auto-focus
     * 
     * @param enable true to enable
     */
    private void enableCameraAutoFocus(boolean enable)
    {
        // Enabling creates at most one Timer, and only when a camera exists and its current focus
        // mode is auto; the first run comes after 5 seconds and then every 5 seconds. Disabling
        // cancels the timer. Exceptions are logged at debug level only.
        UnifeyeDebug.log(Log.DEBUG, "Enable autofocus: " + enable);

        try
        {
            if (enable)
            {
                if (mCamera == null)
                {
                    return;
                }
                UnifeyeDebug.log(Log.DEBUG, "Camera focus mode: " + mCamera.getParameters().getFocusMode());
                
                // Only enable auto-focus when in auto-focus mode
                if (mCamera.getParameters().getFocusMode().compareTo(Camera.Parameters.FOCUS_MODE_AUTO) != 0)
                {
                    return;
                }

                if (mAutoFocusTimer == null)
                {
                    UnifeyeDebug.log(Log.DEBUG, "Setting autofocus timer");
                    mAutoFocusTimer = new Timer();
                    // The delay and period are in milliseconds.
                    mAutoFocusTimer.scheduleAtFixedRate(new AutoFocusTask(), 5000, 5000);
                }
            }
            else
            {
                if (mAutoFocusTimer != null)
                {
                    UnifeyeDebug.log(Log.DEBUG, "Cancelling autofocus timer");
                    mAutoFocusTimer.cancel();
                    mAutoFocusTimer = null;
                }
            }
        }
        catch (Exception e)
        {
            UnifeyeDebug.log(Log.DEBUG, "UnifeyeCameraView.enableAutoFocus " + e.getMessage());
            UnifeyeDebug.printStackTrace(Log.DEBUG, e);
        }
    }

    // ===============================================
    // Capture image functionality
    // ===============================================

    /** Auto-focus callback */
    private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback()
    {
        // One-shot callback used by setPictureCallback: whether or not focusing succeeded, it
        // takes the picture with this view as the JPEG callback.
        @Override
        public void onAutoFocus(boolean success, Camera camera)
        {
            mCamera.takePicture(null, null, UnifeyeCameraView.this);
        }
    };

    /** Autofocus timer */
    private Timer mAutoFocusTimer = null;
    /** Camera image file saving path */
    private String mPictureFilePath;

    /**
     * Registers callback for image capture completion
     * 
     * @param callback the callback
     * @param imagePath the image file path
     * @param width target image width
     * @param height target image height
     */
    public void setPictureCallback(IUnifeyeMobileCallback callback, String imagePath, int width, int height)
    {
        // Returns silently when there is no camera or no callback, so in those cases the caller
        // gets no notification at all.
        if (mCamera == null || callback == null)
        {
            return;
        }

        try
        {
            mUnifeyeCallback = callback;
            
            if (mPreviewCallbackEnabled)
            {
                // Only the plain preview callback is cleared here; the ring's buffered callback
                // stays registered.
                mCamera.setPreviewCallback(null);
            }

            // Get camera parameters
            Camera.Parameters parameters = mCamera.getParameters();

            // The JPEG resolution is the supported picture size closest to the request, not
            // necessarily the requested size.
            Camera.Size closestSize = getClosestSupportedPictureSize(width, height);
            parameters.setPictureSize(closestSize.width, closestSize.height);
            UnifeyeDebug.log("Setting picture resolution: " + closestSize.width + " x " + closestSize.height);

            parameters.setPictureFormat(ImageFormat.JPEG);

            // Set camera parameters
            mCamera.setParameters(parameters);
            UnifeyeDebug.log("UnifeyeCameraView focus mode: " + parameters.getFocusMode());

            // Capture image
            mPictureFilePath = imagePath;

            // In auto mode the periodic timer is stopped so that it does not start a second focus
            // during the capture; the picture is taken from autoFocusCallback once focusing
            // completes.
            if (parameters.getFocusMode().compareTo(Camera.Parameters.FOCUS_MODE_AUTO) == 0)
            {
                UnifeyeDebug.log("UnifeyeCameraView: taking picture with autofocus");
                enableCameraAutoFocus(false);
                mCamera.autoFocus(autoFocusCallback);
            }
            else
            {
                UnifeyeDebug.log("UnifeyeCameraView: taking picture without autofocus");
                mCamera.takePicture(null, null, this);
            }
        }
        catch (Exception e)
        {
            UnifeyeDebug.log(Log.ERROR, "Camera picture size cannot be changed: " + e.getMessage());
            
            if (mUnifeyeCallback != null)
            {
                // An empty string tells the callback that no file was written.
                mUnifeyeCallback.onCameraImageSaved("");
            }
        }
    }

    /**
     * Internal callback for image capture completion
     * 
     * @param data image data
     * @param camera camera instance used for image capture
     */
    @Override
    public void onPictureTaken(final byte[] data, final Camera camera)
    {
        // takePicture stops the preview, so it is restarted here, the frame ring is reset and the
        // autofocus timer is re-armed. The file is written on a new thread so this camera callback
        // returns quickly.
        UnifeyeDebug.log("UnifeyeCameraView.onPictureTaken: " + data.length);

        try
        {
            // Start camera preview again
            camera.startPreview();

            // Re-add preview callback if it was enabled
            mPreviewCallbackManager.setPreviewCallback(mPreviewCallbackEnabled);

            // Re-enable camera autofocus
            enableCameraAutoFocus(true);

            new Thread()
            {
                public void run()
                {
                    try
                    {
                        // Creates the parent folders from the text before the last separator. A
                        // path without a separator gives -1, substring throws, and the catch
                        // reports an empty path.
                        int folderEnd = mPictureFilePath.lastIndexOf(File.separatorChar);
                        new File(mPictureFilePath.substring(0, folderEnd)).mkdirs();


                        // Write to file
                        File pictures = new File(mPictureFilePath);

                        // createNewFile returns false for an existing file, and the stream then
                        // overwrites it.
                        pictures.createNewFile();
                        FileOutputStream fop = new FileOutputStream(pictures);
                        fop.write(data);
                        fop.close();

                        // The callback runs on this background thread, not on the thread that
                        // requested the capture.
                        if (mUnifeyeCallback != null)
                        {
                            mUnifeyeCallback.onCameraImageSaved(mPictureFilePath);
                        }
                    }
                    catch (Exception e)
                    {
                        UnifeyeDebug.log(Log.ERROR, "Error saving captured picture: " + e.getMessage());
                        UnifeyeDebug.printStackTrace(Log.ERROR, e);

                        if (mUnifeyeCallback != null)
                        {
                            mUnifeyeCallback.onCameraImageSaved("");
                        }
                    }
                }
            }.start();
        }
        catch (Exception e)
        {
            UnifeyeDebug.log("UnifeyeCameraView.onPictureTaken: " + e.getMessage());
        }
    }

    /**
     * Called when activity is paused
     */
    public void onPause()
    {
        // Only releases the handle. It takes no view lock, leaves the autofocus timer and the
        // frame manager in place and keeps the surface callback registered, so a later
        // surfaceCreated can open the camera again.
        if (mCamera != null)
        {
            mCamera.release();
        }

        mCamera = null;
    }

    /**
     * Called when activity is resumed
     */
    public void onResume()
    {
    }

    @Override
    public void onError(int error, Camera camera)
    {
        // Camera errors are only logged; the camera is neither released nor reopened.
        UnifeyeDebug.log(Log.ERROR, "Camera.ErrorCallback error " + error);
    }

    /**
     * Instantiates the preview callback manager
     */
    public void createPreviewCallbackManager()
    {
        // Builds a fresh three-slot ring for the current camera and applies the remembered enabled
        // flag. It throws a NullPointerException when no camera is open; its caller in
        // surfaceChanged catches that.
        UnifeyeDebug.log(Log.DEBUG, "UnifeyeCameraView.createPreviewCallbackManager");

        Camera.Parameters parameters = mCamera.getParameters();

        // Calculate preview size
        int previewSize = mPreviewWidth * mPreviewHeight * ImageFormat.getBitsPerPixel(parameters.getPreviewFormat()) / 8;

        // Two model strings use fixed slot sizes instead; the second is 320 * 240 * 2 = 153600
        // bytes.
        if (Build.MODEL.compareTo("ste_u8500") == 0)
        {
            // Fixed preview buffer size for this device
            previewSize = 273664;
        }
        else if (Build.MODEL.compareTo("Blaze generic") == 0)
        {
            previewSize = 320 * 240 * 2;
        }

        UnifeyeDebug.log(Log.DEBUG, "UnifeyeCameraView.createPreviewCallbackManager: preview buffer size: "
                + previewSize);

        // Create a ring buffer of 3 buffers
        mPreviewCallbackManager = new PreviewCallbackManager(3, previewSize);
        // Any previous manager is replaced, so its buffers are no longer used for reading.
        mPreviewCallbackManager.setPreviewCallback(mPreviewCallbackEnabled);
    }

    /**
     * Enables or disables the camera preview callback
     * 
     * @param enabled true to enable
     */
    public void enablePreviewCallback(boolean enabled)
    {
        // The flag is stored even when no manager exists yet, so createPreviewCallbackManager
        // applies it later.
        mPreviewCallbackEnabled = enabled;

        // Camera preview manager might not be instantiated when this is called
        if (mPreviewCallbackManager != null)
        {
            mPreviewCallbackManager.setPreviewCallback(enabled);
        }
        else
        {
            UnifeyeDebug.log(Log.DEBUG, "UnifeyeCameraView.enablePreviewCallback: " + enabled
                    + ", preview manager not yet available");
        }
    }

}
