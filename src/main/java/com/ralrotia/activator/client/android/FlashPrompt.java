/*
 * Prompt that also stores a device ID string, read back through getFlashID.
 */
package com.ralrotia.activator.client.android;

public class FlashPrompt extends Prompt {
	private String mID;

	public String getFlashID() {
		return mID;
	}
	
	/**
	 * Every argument except deviceID goes unchanged to Prompt; deviceID is kept only in this
	 * subclass.
	 */
	public FlashPrompt(int promptId, int formId, String saveName, int sortOrder, boolean visible, String title, String id, boolean displayInitialValue, String initialValue, String backButton, boolean displayOverlay, boolean displayAsRecord, int associatedPromptId, String eventRecord, String doNotMatch, int sFilter, int sMessage, String eFilter, int eMessage, boolean visit, String visitId, String renewDeviceId, boolean enabled, String anchorFilter, String eventNames, String deviceID) {
		super(promptId, formId, saveName, sortOrder, visible, title, id, displayInitialValue, initialValue, backButton, displayOverlay, displayAsRecord, associatedPromptId, eventRecord, doNotMatch, sFilter, sMessage, eFilter, eMessage, visit, visitId, renewDeviceId, enabled, anchorFilter, eventNames);
		
		mID = deviceID;
    }
}
