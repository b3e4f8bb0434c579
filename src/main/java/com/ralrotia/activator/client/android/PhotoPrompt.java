/*
 * Holds the configuration of a photo-taking prompt step. The constructor passes the shared prompt
 * fields to Prompt and copies the photo options into fields. It derives two values: a null file
 * type falls back to "jpg", and the effect text becomes a numeric code. Every other field is
 * assigned unconditionally, so its initializer value never survives construction. The getters
 * return the stored values unchanged.
 */
package com.ralrotia.activator.client.android;

public class PhotoPrompt extends Prompt {
	
	private int mType;
	// effect codes: 1 normal, 2 grayscale, 4 grayscale photo
	private int mEffect = 1;
	private boolean mInternal = true;
	private String mLocation = null; 
	private String mOverlayPrefix = null; 
	private boolean mDisplayOverlays = true; 
	private boolean mValidateOrientation = true;	
	private boolean mOverlayOnly = false;
	private boolean mConsumerPhoto = false;
	private String mHtmlComposite = null;
	private boolean mFrontCamera = false;
	private int mTimer = 0;
	private String mBackgroundPrefix = null;
	private boolean mUpload = true;
	private boolean mFTP = true;
	private boolean mDisplayFilters = false;
	private String mFilterList = null;
	/**
	 * Both filter defaults start at -1 but are always replaced by the constructor's arguments.
	 */
	private int mDefaultFilter = -1;
	private int mDefaultFilterLevel = -1;
	private String mGifTag = null;
	private String mVideoTag = null;
	private boolean mApplyOverlay = true;
	private boolean mStagingFGS;
	private String mFileType = "jpg";
	
	public PhotoPrompt(int sequenceID, int promptStepType, String name, int order, boolean responseRequired, String task, String hint, 
			boolean hidden, String description, String prologue, boolean userPrompt, boolean multiple, int dependencySequenceID, String session, 
			String screenVariable, int clearingVariables, int setVariables, String setVariableList, int ftpSession, boolean internalDisplay, 
			String internalLocation, String internalFile, boolean internalDate, String imageFileLocation, String dialog,
			int type, String effect, boolean internal, String location,
            String overlayPrefix, boolean validateOrientation, boolean overlayOnly, boolean consumerPhoto, String htmlComposite,
            boolean frontCamera, int timer, String backgroundPrefix, boolean upload, boolean displayFilters, String filterList, 
            int defaultFilter, int defaultFilterLevel, boolean ftp, String gifTag, boolean displayOverlays, boolean applyOverlay, 
			String videoTag, String fileType, boolean stagingFGS) {  
		super(sequenceID, promptStepType, name, order, responseRequired, task, hint, hidden, description, prologue, userPrompt, multiple, dependencySequenceID, 
			session, screenVariable, clearingVariables, setVariables, setVariableList, ftpSession, internalDisplay, internalLocation, internalFile, 
			internalDate, imageFileLocation, dialog);
		
		// None of these assignments reads another field, so their order does not matter.
		mInternal = internal;
		mLocation = location;
		mType = type;
		mValidateOrientation = validateOrientation; 
		mOverlayOnly = overlayOnly;
		mOverlayPrefix = overlayPrefix;
		mConsumerPhoto = consumerPhoto;
		mHtmlComposite = htmlComposite;
		mFrontCamera = frontCamera;
		mTimer = timer;
		mBackgroundPrefix = backgroundPrefix;
		mUpload = upload;
		mDisplayFilters = displayFilters;
		mFilterList = filterList;
		mDefaultFilter = defaultFilter;
		mDefaultFilterLevel = defaultFilterLevel;  
		mFTP = ftp;
		mGifTag = gifTag;
		mVideoTag = videoTag;
		mDisplayOverlays = displayOverlays;
		mApplyOverlay = applyOverlay;
		mStagingFGS = stagingFGS;
		// Only a non-null file type replaces the "jpg" default, so an empty string is still stored
		// as is.
		if (fileType != null) {
			mFileType = fileType; 
		}
		
		// "grayscale" gives 2 and "grayscale_photo" gives 4. Null or any other text leaves the
		// default 1, and so does "Grayscale", because compareTo is case-sensitive.
		if (effect != null) {
        	if (effect.compareTo("grayscale") == 0) {
				mEffect = 2;
			} else if (effect.compareTo("grayscale_photo") == 0) {
				mEffect = 4;
			} 
		}
		
    }
	
	/**
	 * Returns the constructor's type argument, which is separate from the Prompt step type passed
	 * to the superclass.
	 */
	public int getPhotoType() {
		return mType;    	
	}
	
	/**
	 * Always 1, 2 or 4, since the constructor only ever assigns those codes.
	 */
	public int getEffect() {
		return mEffect;    	
	}
	
	public boolean getInternal() {
		return mInternal;    	
	}
	
	public String getLocation() {
		return mLocation;    	
	}
	
	public String getOverlayPrefix() {
		return mOverlayPrefix;    	
	}

	public boolean getDisplayOverlays() {
		return mDisplayOverlays;    	
	}
	
	public boolean getValidateOrientation() {
		return mValidateOrientation;    	
	}
	
	public boolean getOverlayOnly() {
		return mOverlayOnly;    	
	}
	
	public boolean getConsumerPhoto() {
		return mConsumerPhoto;    	
	}
	
	public String getHtmlComposite() {
		return mHtmlComposite;    	
	}
	
	public boolean getFrontCamera() {
		return mFrontCamera;    	
	}
	
	public int getTimer() {
		return mTimer;    	
	}
	
	public String getBackgroundPrefix() {
		return mBackgroundPrefix;    	
	}
	
	public boolean getUpload() {
		return mUpload;    	
	}
	
	public boolean getFTP() {
		return mFTP;    	
	}
	
	public boolean getDisplayFilters() {
		return mDisplayFilters;    	
	}
	
	public String getFilterList() {
		return mFilterList;    	
	}
	
	public int getDefaultFilter() {
		return mDefaultFilter;    	
	}
	
	public int getDefaultFilterLevel() {
		return mDefaultFilterLevel;    	
	}
	
	public String getGifTag() {
		return mGifTag;    	
	}
	
	public boolean getApplyOverlay() {
		return mApplyOverlay;    	
	}
	
	public String getVideoTag() {
		return mVideoTag;    	
	}
	
	/**
	 * Never null: the value is either a non-null constructor argument or "jpg".
	 */
	public String getFileType() {
		return mFileType;    	
	}
	
	/**
	 * Carries the same staging flag that Photo exposes and can set.
	 */
	public boolean stagingFGS() {
		return mStagingFGS; 	
	}
	
}
