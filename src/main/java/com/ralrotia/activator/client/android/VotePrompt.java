/*
 * Adds one ballot identifier to the shared Prompt data: the constructor passes the common prompt
 * arguments through to Prompt and keeps the extra ballotID, which getBalletID returns unchanged.
 */
package com.ralrotia.activator.client.android;

public class VotePrompt extends Prompt {
	/**
	 * Set once in the constructor and never changed afterwards; it is null if the caller passes
	 * null.
	 */
	private String mBalletID;
	
	public String getBalletID(){
		return mBalletID;
	}
	
	public VotePrompt(int id, int type, String name, int version, boolean enabled, String text, String hint, boolean required,
			String instructions, String gifTag, boolean hideBack, boolean allowAlbum, int albumTimeout,
			String takePhotoTag, String vibrateTag, int vibrateTimes, int vibrateDuration, String successImage,
			int successImageTimeout, boolean allowRetry, String albumTag, String multiple, boolean autoAdvance,
			String defaultAnswer, String hiddenValue, String ballotID) {
		// call parent's constructor
		super(id, type, name, version, enabled, text, hint, required, instructions, gifTag, hideBack, allowAlbum, albumTimeout, takePhotoTag, vibrateTag, vibrateTimes, vibrateDuration, successImage, successImageTimeout, allowRetry, albumTag, multiple, autoAdvance, defaultAnswer, hiddenValue);
		
		mBalletID = ballotID;
	}

}
