package com.ralrotia.activator.client.android.ar;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.velrora.unifeye.UnifeyeCameraView;
import com.velrora.unifeye.UnifeyeSensorsManager;
import com.velrora.unifeye.ndk.AS_UnifeyeSDKMobile;
import com.velrora.unifeye.ndk.ERENDER_SYSTEM;
import com.velrora.unifeye.ndk.ISensorsComponent;
import com.velrora.unifeye.ndk.IUnifeyeMobileAndroid;
import com.velrora.unifeye.ndk.IUnifeyeMobileGeometry;
import com.velrora.unifeye.ndk.ImageStruct;

/**
 * Base activity of an AR view. The camera preview is at the back, the Unifeye mobile SDK renders
 * into a translucent GL view above it, and the subclass's layout (getGUILayout) lies on top.
 * Camera frames are handed to the SDK for tracking on the render thread. Once the renderer is
 * initialized the subclass loads its contents (loadUnifeyeContents), and onDrawFrame() is called
 * after every rendered frame, both on the render thread.
 */
public abstract class ARViewActivity extends Activity implements View.OnTouchListener, GLSurfaceView.Renderer {

	private static final String TAG = "ARViewActivity";

	/**
	 * Requested preview size. UnifeyeCameraView uses the closest size the camera supports.
	 */
	private static final int PREVIEW_WIDTH = 640;
	private static final int PREVIEW_HEIGHT = 480;

	/**
	 * The SDK is created with this signature. No licence signature is in the tree, so none is set.
	 */
	private static final String SDK_SIGNATURE = "";

	protected IUnifeyeMobileAndroid mMobileSDK;

	private UnifeyeSensorsManager mSensorsManager;
	private int mStartedSensors;

	/**
	 * Created in onResume and released in onPause, while the render thread is paused.
	 */
	private volatile UnifeyeCameraView mCameraView;

	private GLSurfaceView mGLSurfaceView;
	private FrameLayout mRootLayout;

	/**
	 * Touched only on the render thread.
	 */
	private boolean mRendererInitialized = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The native libraries must be loaded before the first SDK call.
		IUnifeyeMobileAndroid.loadNativeLibs();
		mMobileSDK = AS_UnifeyeSDKMobile.CreateUnifeyeMobileAndroid(this, SDK_SIGNATURE);
		if (mMobileSDK == null) {
			// Nothing can be tracked or rendered. finish() here skips onStart to onPause.
			Log.e(TAG, "Unifeye mobile SDK could not be created");
			finish();
			return;
		}

		mSensorsManager = new UnifeyeSensorsManager(getApplicationContext());
		mMobileSDK.registerSensorsComponent(mSensorsManager);

		mGLSurfaceView = new GLSurfaceView(this);
		mGLSurfaceView.setEGLContextClientVersion(2);
		mGLSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		mGLSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
		// Above the camera preview surface, which onResume puts at the back.
		mGLSurfaceView.setZOrderMediaOverlay(true);
		mGLSurfaceView.setRenderer(this);
		mGLSurfaceView.setOnTouchListener(this);

		mRootLayout = new FrameLayout(this);
		mRootLayout.addView(mGLSurfaceView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		getLayoutInflater().inflate(getGUILayout(), mRootLayout);
		setContentView(mRootLayout);
	}

	@Override
	protected void onResume() {
		super.onResume();

		mStartedSensors = mSensorsManager.start(ISensorsComponent.SENSOR_ACCELEROMETER
				| ISensorsComponent.SENSOR_ORIENTATION);

		// A new camera view each time: a camera view whose surface was destroyed has released
		// its camera and removed its surface callback, so it does not open the camera again.
		mCameraView = new UnifeyeCameraView(this, PREVIEW_WIDTH, PREVIEW_HEIGHT);
		mCameraView.enablePreviewCallback(true);
		mRootLayout.addView(mCameraView, 0, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		mGLSurfaceView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Returns once the render thread is paused, so no frame is read from the camera view
		// below any more.
		mGLSurfaceView.onPause();

		mRootLayout.removeView(mCameraView);
		mCameraView.release();
		mCameraView = null;

		mSensorsManager.stop(mStartedSensors);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Null when the SDK could not be created in onCreate.
		if (mMobileSDK != null) {
			mMobileSDK.delete();
		}
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// A new GL context, e.g. after a pause, no longer holds the textures the SDK loaded.
		if (mRendererInitialized) {
			mMobileSDK.reloadTextures();
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		if (!mRendererInitialized) {
			mMobileSDK.initializeRenderer(width, height, ERENDER_SYSTEM.ERENDER_SYSTEM_OPENGL_ES_2_0, true);
			mRendererInitialized = true;

			// The SDK is ready, so the contents can be loaded.
			loadUnifeyeContents();
		} else {
			mMobileSDK.setScreenSize(width, height);
		}
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// getNextFrame returns null when no new preview frame has arrived; the SDK then keeps
		// tracking on the last one.
		ImageStruct frame = mCameraView.getNextFrame();
		if (frame != null) {
			mMobileSDK.setImage(frame);
		}

		mMobileSDK.render();

		onDrawFrame();
	}

	/**
	 * Called on the render thread after each frame the SDK has rendered.
	 */
	public void onDrawFrame() {
	}

	/**
	 * Touches on the AR view are not consumed here.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		return false;
	}

	/**
	 * Loads the tracking configuration file. Returns false, and logs, if the SDK did not load it.
	 */
	protected boolean loadTrackingData(String fileName) {
		boolean loaded = mMobileSDK.setTrackingData(fileName);
		if (!loaded) {
			Log.e(TAG, "Tracking data not loaded: " + fileName);
		}
		return loaded;
	}

	/**
	 * Loads a geometry file into the scene. Returns null, and logs, if the SDK did not load it.
	 */
	protected IUnifeyeMobileGeometry loadGeometry(String fileName) {
		IUnifeyeMobileGeometry geometry = mMobileSDK.loadGeometry(fileName);
		if (geometry == null) {
			Log.e(TAG, "Geometry not loaded: " + fileName);
		}
		return geometry;
	}

	/**
	 * Layout shown on top of the AR view.
	 */
	protected abstract int getGUILayout();

	/**
	 * Loads tracking data and geometries. Called once on the render thread, when the SDK's
	 * renderer has been initialized.
	 */
	protected abstract void loadUnifeyeContents();

	/**
	 * Receives a screenshot of the AR view as a bitmap.
	 */
	public abstract void onScreenshot(Bitmap bitmap);
}
