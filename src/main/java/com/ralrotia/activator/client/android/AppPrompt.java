/*
 * Extends the base prompt with one extra string, a component, which the constructor stores after
 * passing every other argument unchanged to the Prompt constructor.
 */
package com.ralrotia.activator.client.android;

public class AppPrompt extends Prompt {

	// == Behavior' values ==

	public final static int OVERLAY = 0x01;
	/**
	 * Like OVERLAY, this is a single-bit value for the behavior argument. This class only passes
	 * behavior on to Prompt and never tests it against either constant.
	 */
	public final static int GREEN_SCREEN = 0x02;

	private String mComponent = null;

	public AppPrompt(int id, int type, String promptName, int delaySeconds, boolean tracking, String title,
			String message, boolean cancelable, String positiveButtonLabel, String negativeButtonLabel,
			boolean repeat, boolean repeatOnAppStartup, int timeOut, String learnMoreUrl, String fallbackPage,
			int startX, int startY, String buttonId, int behavior, boolean savePreferences, String clickEvents,
			String viewEvents, boolean noTimeOut, String promptIconUrl, String promptFooter, String component) {
		super(id, type, promptName, delaySeconds, tracking, title, message, cancelable, positiveButtonLabel,
				negativeButtonLabel, repeat, repeatOnAppStartup, timeOut, learnMoreUrl, fallbackPage, startX, startY,
				buttonId, behavior, savePreferences, clickEvents, viewEvents, noTimeOut, promptIconUrl, promptFooter);
		mComponent = component;
	}

	public String getComponent() {
		return mComponent;
	}

}
