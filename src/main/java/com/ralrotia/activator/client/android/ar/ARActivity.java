/*
 * Shows an augmented-reality view that tracks a target, places a model or a textured image on it,
 * and can capture a screenshot for review. Intent extras set the file paths, geometry type, scale,
 * rotation and photo mode before the superclass starts, and loadUnifeyeContents then loads the
 * tracking data and geometry. Each drawn frame records whether tracking has ever succeeded and,
 * after a shutter press, saves a screenshot and opens ReviewImage2. The activity returns whether
 * the target was found, and after an accepted review it also returns the photo data.
 */
package com.ralrotia.activator.client.android.ar;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.velrora.unifeye.ndk.IUnifeyeMobileCallback;
import com.velrora.unifeye.ndk.IUnifeyeMobileGeometry;
import com.velrora.unifeye.ndk.Vector3d;
import com.ralrotia.activator.client.android.ApplicationEx;
import com.ralrotia.activator.client.android.Photo;
import com.ralrotia.activator.client.android.R;
import com.ralrotia.activator.client.android.ReviewImage2;
import com.ralrotia.activator.client.android.ShutterButton;
import com.ralrotia.activator.client.android.Survey;
import com.ralrotia.activator.client.android.utils.BitmapUtils;

public class ARActivity extends ARViewActivity implements ShutterButton.OnShutterButtonListener{

	private static final String TAG = "ARActivity";
	
	/**
	 * Half of pi, in float precision.
	 */
	public static final float PI_2= 3.1415926535897932384626433832795f/2.f;
	
	/**
	 * Keys for the intent extras read in initializeIntentData and for the result extra written on
	 * exit.
	 */
	public static final String PATH = "PATH";
	public static final String TRACKING_FILE_NAME = "TRACKING_FILE_NAME";
	public static final String GEOMETRY = "GEOMETRY";
	public static final String GEOMETRY_TYPE = "GEOMETY_TYPE";
	public static final String IMAGE = "IMAGE";
	public static final String SCALE = "SCALE";
	public static final String ROTATION_X = "ROTATION_X";
	public static final String ROTATION_Y = "ROTATION_Y";
	public static final String ROTATION_Z = "ROTATION_Z";
	public static final String PHOTO = "PHOTO";
	public static final String RESULT = "RESULT";

	public static final int GEOMETRY_TYPE_MODEL = 1;
	public static final int GEOMETRY_TYPE_IMAGE = 2;
	
	/**
	 * Request code that links onActivityResult to the review started in reviewPhoto.
	 */
	private static final int REVIEW_IMAGE_REQUEST_CODE = 2;

	private ShutterButton mShutterButton;

	private String mPath;
	private String mTrackingDataFileName;
	private String mGeometryFileName;;
	private String mImageFileName;
	private String mLastPhotoFileName;

	private IUnifeyeMobileGeometry mGeometry;

	private int mGeometryType;
	
	private MobileSDKCallback mCallback;
	
	/**
	 * Becomes true the first time a frame has valid tracking values and never returns to false.
	 */
	private boolean mFound = false;
	private int mScale = 1;
	private float mRotationX = 0.0f;
	private float mRotationY = 0.0f;
	private float mRotationZ= 0.0f;

	/**
	 * Taken from the PHOTO extra; decides whether the shutter button is shown and listens for
	 * clicks.
	 */
	private boolean mPhotoMode = false;
	
	@Override
	public void onCreate(Bundle icicle) {

		Intent intent = getIntent();
		
		// Extras are read before super.onCreate, so the fields are filled before any setup the
		// superclass starts there.
		initializeIntentData(intent);
		
		super.onCreate(icicle);
	}

	@Override
	protected void onStart() {
		super.onStart();
		
	    // The button is looked up after super.onStart, so the layout from getGUILayout must
	    // contain shutter_button.
	    mShutterButton = (ShutterButton) findViewById(R.id.shutter_button);

	    if (mPhotoMode) {
	    	mShutterButton.setOnShutterButtonListener(this);
	    	mShutterButton.setVisibility(View.VISIBLE);
	    } else {
	    	mShutterButton.setVisibility(View.GONE);
	    }	
	}

	private void initializeIntentData(Intent intent) {
    	mPath = intent.getStringExtra(PATH);
    	// Each file name is joined to the PATH extra with a slash; for example, PATH "/sdcard/ar"
    	// and TRACKING_FILE_NAME "track.xml" give "/sdcard/ar/track.xml".
    	mTrackingDataFileName = mPath + "/" + intent.getStringExtra(TRACKING_FILE_NAME);

		mGeometryFileName = mPath + "/" + intent.getStringExtra(GEOMETRY);
		// Missing extras fall back to image geometry, scale 1, zero rotation and no photo mode.
		mGeometryType = intent.getIntExtra(GEOMETRY_TYPE, GEOMETRY_TYPE_IMAGE);
		mImageFileName = mPath + "/" + intent.getStringExtra(IMAGE);
		mRotationX = intent.getFloatExtra(ROTATION_X, 0.f);
		mRotationY = intent.getFloatExtra(ROTATION_Y, 0.f);
		mRotationZ = intent.getFloatExtra(ROTATION_Z, 0.f);
		mScale = intent.getIntExtra(SCALE, 1);
		mPhotoMode = intent.getBooleanExtra(PHOTO, false);
	}
	
	@Override
	public void onBackPressed() {
		// Back counts as a normal finish, so the caller still receives the found flag with
		// RESULT_OK.
		exit(RESULT_OK);
	}

	private void exit(int resultCode) {
		Intent intent = new Intent();
		
		intent.putExtra(RESULT, mFound);
		
		setResult(resultCode, intent);
		finish();
	}
	
	@Override
	protected void loadUnifeyeContents() {
		
		try {
			loadTrackingData(mTrackingDataFileName);
			
			mCallback = new MobileSDKCallback();
			mMobileSDK.registerCallback(mCallback);
			
			// The integer scale is applied equally on all three axes; a scale of 2 doubles the
			// geometry in every direction.
			float scale = (float) mScale;
			
			// A geometry type other than 1 or 2 loads no geometry and leaves mGeometry null.
			switch (mGeometryType) {
				case GEOMETRY_TYPE_MODEL:
					mGeometry = loadGeometry(mGeometryFileName);
					mGeometry.setMoveRotation(new Vector3d(mRotationX, mRotationY, mRotationZ));

					Vector3d scaleVector = new Vector3d(scale, scale, scale);
					mGeometry.setMoveScale(scaleVector);
					
					break;
				
				// Image geometry gets its texture before its scale and rotation are set; the model
				// case sets no texture.
				case GEOMETRY_TYPE_IMAGE:
					mGeometry = loadGeometry(mGeometryFileName);
					
					mGeometry.setTexture(mImageFileName);

					Vector3d scaleVector2 = new Vector3d(scale, scale, scale);
					mGeometry.setMoveScale(scaleVector2);

					Vector3d vec3 = new Vector3d(mRotationX, mRotationY, mRotationZ);
					mGeometry.setMoveRotation(vec3);

					break;

			}
		} catch (Exception e) {
			// Any failure here is logged and not rethrown, so the activity keeps running even if
			// some content did not load.
			Log.e(TAG, "loading contents failed", e);
		}

	}

	/**
	 * Created while the activity is instantiated on the main thread, so posted runnables run on
	 * the UI thread.
	 */
	Handler mHandler = new Handler();
	
	@Override
	public void onDrawFrame() {
		super.onDrawFrame();
		
		// Any non-empty set of valid tracking values in any frame marks the target as found.
		if (mMobileSDK.getValidTrackingValues().size() > 0) {
			if (!mFound) {
				mFound = true;
			}
		}

		// the screenshot is taken on the render thread, the review is started on the UI thread
		if (mGetScreenshot) {
			// The file name is kept in a field because the review runnable and onActivityResult
			// read it later.
			mLastPhotoFileName = ((ApplicationEx)getApplication()).getNewPhotoFileName();
			mMobileSDK.saveScreenshot(mLastPhotoFileName);
			// Clearing the flag limits each shutter press to one screenshot.
			mGetScreenshot = false;
			mHandler.post(doReviewPhoto);
		}
	}
	
	/**
	 * Set by onShutterButtonClick and consumed by the next onDrawFrame.
	 */
	private boolean mGetScreenshot = false;
	private Runnable doReviewPhoto = new Runnable() {
		public void run() {
			reviewPhoto(mLastPhotoFileName);
		}
	};

	private void reviewPhoto(String fileName) {
		Intent reviewIntent = new Intent(this, ReviewImage2.class);
		// The review opens in overlay mode, with no effect applied to the saved screenshot.
		reviewIntent.putExtra("PHOTO_MODE", Survey.PHOTO_MODE_OVERLAY);
		reviewIntent.putExtra("PHOTO", fileName);
		reviewIntent.putExtra("EFFECT", BitmapUtils.EFFECT_NONE);
		
		try {
			startActivityForResult(reviewIntent, REVIEW_IMAGE_REQUEST_CODE);		
		} catch (ActivityNotFoundException ex) {
			// Without a review activity the screenshot stays saved but no result comes back, so
			// this activity stays open.
			Log.e(TAG, "review image fail", ex);
		}
		
	}
	
    @Override
    public boolean onTouch(View view, MotionEvent event) {
    	return super.onTouch(view, event);
    }

	@Override
	public void onShutterButtonClick(ShutterButton b) {
		// Only raises a flag; the capture itself waits for the next drawn frame.
		mGetScreenshot = true;
		
	}
	
	public class MobileSDKCallback extends IUnifeyeMobileCallback {
		
		@Override
		public void onCameraImageSaved(String filepath)
		{
            // Only logs the saved path; the path is not stored or used.
            Log.i("TEST", filepath);
		}
	}
	
	@Override
	protected int getGUILayout() {
		return R.layout.ar;
	}

	@Override
	public void onScreenshot(Bitmap bitmap) {
	}

	@Override
	public void onShutterButtonFocus(ShutterButton b, boolean pressed) {
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// A cancelled review or any other result code leaves the activity open, so the user can
		// shoot again.
		if (requestCode == REVIEW_IMAGE_REQUEST_CODE) {
			Log.i(TAG, "onActivityResult");
			if (RESULT_OK == resultCode) {
				Intent returnIntent = new Intent();

				// -1 when the review returns no overlay ID.
				int overlayID = intent.getIntExtra("OVERLAY_ID", -1);

				// The photo carries the last screenshot path, the overlay ID and the current time
				// in milliseconds.
				Photo photo = new Photo(mLastPhotoFileName, overlayID, System.currentTimeMillis());
				
				returnIntent.putExtra("PHOTO_DATA", photo);
				returnIntent.putExtra(RESULT, mFound);
				
				setResult(RESULT_OK, returnIntent);
				
				finish();
			}
		}
	}
}
