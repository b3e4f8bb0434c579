/*
 * Extends the base prompt with eight string settings for a GIF: a tag, a width and height, an
 * overlay position and size, and a rate. The constructor passes its first twenty-five arguments
 * unchanged to the Prompt constructor and keeps the last eight in fields. The getters return those
 * fields exactly as they were given.
 */
package com.ralrotia.activator.client.android;

public class AnimatedGifPrompt extends Prompt {
	
	/**
	 * Each field is null until the constructor assigns it, and this class never changes it
	 * afterwards. Numeric-looking values such as width, overlay position or rate are kept as the
	 * raw strings passed in, with no parsing or range check. A caller must parse them itself and
	 * handle null or malformed text.
	 */
	private String mGifTag = null;
	private String mWidth = null;
	private String mHeight = null;
	private String mOverlayX = null;
	private String mOverlayY = null;
	private String mRate = null;
	private String mOverlayWidth = null;
	private String mOverlayHeight = null;

	public AnimatedGifPrompt(int id, int type, String promptName, int delaySeconds, boolean tracking, String title,
			String message, boolean cancelable, String positiveButtonLabel, String negativeButtonLabel,
			boolean repeat, boolean repeatOnAppStartup, int timeOut, String learnMoreUrl, String fallbackPage,
			int startX, int startY, String buttonId, int behavior, boolean savePreferences, String clickEvents,
			String viewEvents, boolean noTimeOut, String promptIconUrl, String promptFooter, String gifTag,
			String width, String height, String overlayX, String overlayY, String rate, String overlayWidth,
			String overlayHeight) {
		super(id, type, promptName, delaySeconds, tracking, title, message, cancelable, positiveButtonLabel,
				negativeButtonLabel, repeat, repeatOnAppStartup, timeOut, learnMoreUrl, fallbackPage, startX, startY,
				buttonId, behavior, savePreferences, clickEvents, viewEvents, noTimeOut, promptIconUrl, promptFooter);
		
		mGifTag = gifTag;
		mWidth = width;
		mHeight = height;
		mOverlayX = overlayX;
		mOverlayY = overlayY;
		mRate = rate;
		mOverlayWidth = overlayWidth;
		mOverlayHeight = overlayHeight;
		
	}

	public String getGifTag() {
		return mGifTag;
	}

	public String getWidth() {
		return mWidth;
	}

	public String getHeight() {
		return mHeight;
	}

	public String getOverlayX() {
		return mOverlayX;
	}

	public String getOverlayY() {
		return mOverlayY;
	}

	public String getRate() {
		return mRate;
	}

	public String getOverlayWidth() {
		return mOverlayWidth;
	}

	public String getOverlayHeight() {
		return mOverlayHeight;
	}

}
