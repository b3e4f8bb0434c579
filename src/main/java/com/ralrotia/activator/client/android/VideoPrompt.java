/*
 * Holds the settings of a video-recording prompt on top of the shared Prompt data. The constructor
 * passes the first twenty-five arguments unchanged to Prompt, copies the video arguments into
 * fields, and turns the encoder name into a MediaRecorder encoder constant. The getters then
 * return these values as stored, with no checks or conversion.
 */
package com.ralrotia.activator.client.android;

import android.media.MediaRecorder;

public class VideoPrompt extends Prompt {
	private boolean mQualityHigh = false;
	private String mVideoResolution = null;
	private boolean mDisplayOverlays = false;
	/**
	 * Default encoder when the constructor finds no match; only the exact name "H264" replaces it.
	 */
	private int mVideoEncoder = MediaRecorder.VideoEncoder.MPEG_4_SP;
	private int mMaxVideoLength;
	private boolean mFrontCamera = false;
	private String mOverlayPrefix = null;
	/**
	 * No constructor argument sets this, so getReview returns true for every instance.
	 */
	private boolean mReview = true;
	/**
	 * Kept apart from the gifTag passed to Prompt; both values exist side by side.
	 */
	private String mGifTag = null;
	private String mVideoTag = null;
	/**
	 * Overlay position and size are kept as the strings given, with no parsing or range check
	 * here.
	 */
	private String mOverlayX = null;
	private String mOverlayY = null;
	private String mOverlayWidth = null;
	private String mOverlayHeight = null;
	private boolean mInternal = true;
	private String mLocation = null;
	
	public VideoPrompt(int id, int type, String name, int version, boolean enabled, String text, String hint, boolean required,
			String instructions, String gifTag, boolean hideBack, boolean allowAlbum, int albumTimeout,
			String takePhotoTag, String vibrateTag, int vibrateTimes, int vibrateDuration, String successImage,
			int successImageTimeout, boolean allowRetry, String albumTag, String multiple, boolean autoAdvance,
			String defaultAnswer, String hiddenValue,
			
			int max_video_length, boolean quality_high, boolean display_overlays, String video_encoder,
			boolean front_camera, String overlay_prefix, String gif_tag,
			String overlay_x, String overlay_y, String overlay_width, String overlay_height,
			boolean internal, String overlay_img, String video_tag, String resolution
			){

		// call parent's constructor
		super(id, type, name, version, enabled, text, hint, required, instructions, gifTag, hideBack, allowAlbum, albumTimeout, takePhotoTag, vibrateTag, vibrateTimes, vibrateDuration, successImage, successImageTimeout, allowRetry, albumTag, multiple, autoAdvance, defaultAnswer, hiddenValue);
		
		mMaxVideoLength = max_video_length;
		mQualityHigh = quality_high;
		mDisplayOverlays = display_overlays;
		mFrontCamera = front_camera;
		mOverlayPrefix = overlay_prefix;
		mGifTag = gif_tag;
		mVideoTag = video_tag;
		mInternal = internal;
		// The overlay_img argument is stored as the location, so getLocation returns the overlay
		// image value.
		mLocation = overlay_img;
		mOverlayX = overlay_x;
		mOverlayY = overlay_y;
		mOverlayWidth = overlay_width;
		mOverlayHeight = overlay_height;
		mVideoResolution = resolution;

		// compareTo is case-sensitive and compares the whole string: "H264" selects H264, while
		// "h264", "H.264", null or any other text keeps MPEG_4_SP.
		if (video_encoder != null && video_encoder.compareTo("H264") == 0) { 
			mVideoEncoder = MediaRecorder.VideoEncoder.H264;
		}
		
	}

	/**
	 * Returned as stored; the constructor applies no limit or unit check to it.
	 */
	public int getMaxVideoLength(){return mMaxVideoLength;}
	public boolean getQualityHigh(){return mQualityHigh;}
	public boolean getDisplayOverlays(){return mDisplayOverlays;}
	public int getVideoEncoder(){return mVideoEncoder;}
	public String getVideoResolution(){return mVideoResolution;}
	public boolean getFrontCamera(){return mFrontCamera;}
	public String getOverlayPrefix(){return mOverlayPrefix;}
	public boolean getReview(){return mReview;}
	public String getGifTag(){return mGifTag;}
	public String getVideoTag(){return mVideoTag;}
	public boolean getInternal(){return mInternal;}
	public String getLocation(){return mLocation;}
	public String getOverlayX(){return mOverlayX;}
	public String getOverlayY(){return mOverlayY;}
	public String getOverlayWidth(){return mOverlayWidth;}
	public String getOverlayHeight(){return mOverlayHeight;}
}
