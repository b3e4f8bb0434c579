/*
 * Prompt that carries one extra visibility flag, passed as modelVisible and stored apart from the
 * visible flag handed to Prompt.
 */
package com.ralrotia.activator.client.android;

public class DeviceModelPrompt extends Prompt {

	public static final boolean DEFAULT_VISIBLE = false;
	
	private boolean mVisible = DEFAULT_VISIBLE;
	
	public DeviceModelPrompt(int promptId, int formId, String saveName, int sortOrder, boolean visible, String title, String id, boolean displayInitialValue, String initialValue, String backButton, boolean displayOverlay, boolean displayAsRecord, int associatedPromptId, String eventRecord, String doNotMatch, int sFilter, int sMessage, String eFilter, int eMessage, boolean visit, String visitId, String renewDeviceId, boolean enabled, String anchorFilter, String eventNames, boolean modelVisible) {
		super(promptId, formId, saveName, sortOrder, visible, title, id, displayInitialValue, initialValue, backButton, displayOverlay, displayAsRecord, associatedPromptId, eventRecord, doNotMatch, sFilter, sMessage, eFilter, eMessage, visit, visitId, renewDeviceId, enabled, anchorFilter, eventNames);
		mVisible = modelVisible;
	}
	
	/**
	 * Returns the flag set from modelVisible, not the visible argument given to super. It is false
	 * (DEFAULT_VISIBLE) only if the constructor passes false.
	 */
	public boolean getVisible() {
		return mVisible;
	}
}
