/*
 * Holds augmented-reality settings on top of the shared Prompt data: the tracking data, geometry
 * and image file names, a geometry type, an integer scale, three rotation angles and whether a
 * photo is captured. The constructor passes the common arguments to Prompt and stores the rest as
 * given, and the getters return them unchanged.
 */
package com.ralrotia.activator.client.android.ar;

import com.ralrotia.activator.client.android.Prompt;

public class ARPrompt extends Prompt {
	public ARPrompt(int id, int type, String name,int version, boolean enabled, String text, String hint, boolean required,
			String instructions, String gifTag, boolean hideBack, boolean allowAlbum, int albumTimeout,
			String takePhotoTag, String vibrateTag, int vibrateTimes, int vibrateDuration, String successImage,
			int successImageTimeout, boolean allowRetry, String albumTag, String multiple, boolean autoAdvance,
			String defaultAnswer, String hiddenValue, 
			
			String trakingDataFileName, String geometryFileName, int geometryType, String imageFileName,
			int scale, float rotationX, float rotationY, float rotationZ, boolean capturePhoto){

		// call parent's constructor
		super(id, type, name, version, enabled, text, hint, required, instructions, gifTag, hideBack, allowAlbum, albumTimeout, takePhotoTag, vibrateTag, vibrateTimes, vibrateDuration, successImage, successImageTimeout, allowRetry, albumTag, multiple, autoAdvance, defaultAnswer, hiddenValue);
		
		// Values are stored without checks; the file names may be null and the geometry type may
		// be any integer.
		mTrackingDataFileName = trakingDataFileName;
		mGeometryFileName = geometryFileName;
		mGeometryType = geometryType;
		mImageFileName = imageFileName;
		mScale = scale;
		mRotationX = rotationX;
		mRotationY = rotationY;
		mRotationZ = rotationZ;
		mCapturePhoto = capturePhoto;
	}

	/**
	 * Field initializers run before the constructor body even though they appear after it, so the
	 * constructor's values always replace these defaults.
	 */
	private String mTrackingDataFileName;
	private String mGeometryFileName;
	private String mImageFileName = null;
	private int mGeometryType;
	private float mRotationX;
	private float mRotationY;
	private float mRotationZ;
	/**
	 * An integer, so only whole-number scaling can be set.
	 */
	private int mScale;
	private boolean mCapturePhoto = false;

	public String getTrackingDataFileName() {
		return mTrackingDataFileName;
	}
	
	public String getGeometryFileName() {
		return mGeometryFileName;
	}
	
	public String getImageFileName() {
		return mImageFileName;
	}
	
	public int getGeometryType() {
		return mGeometryType;
	}
	
	public float getRotationX() {
		return mRotationX;
	}

	public float getRotationY() {
		return mRotationY;
	}

	public float getRotationZ() {
		return mRotationZ;
	}
	
	public int getScale() {
		return mScale;
	}
	
	public boolean getCapturePhoto() {
		return mCapturePhoto;
	}


}
