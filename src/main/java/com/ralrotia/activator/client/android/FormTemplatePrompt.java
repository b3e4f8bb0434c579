/*
 * Prompt extended with template display settings: a display template, a completed value, a
 * background, an overview-mode flag and a use-tags flag. All of them are fixed at construction and
 * read back through getters.
 */
package com.ralrotia.activator.client.android;

public class FormTemplatePrompt extends Prompt {

	private String mDisplayTemplate = null;
	private String mCompleted = null;
	/**
	 * These initial values never last, because the constructor overwrites every field.
	 */
	private boolean mOverviewMode = true;
	private String mBackground = null;
	private boolean mUseTags = false;

	/**
	 * The five extra arguments follow the shared Prompt arguments. Background comes before
	 * overviewMode here, unlike the field order.
	 */
	public FormTemplatePrompt(int promptId, int formId, String saveName, int sortOrder,
			boolean visible, String title, String id, boolean displayInitialValue,
			String initialValue, String backButton, boolean displayOverlay,
			boolean displayAsRecord, int associatedPromptId, String eventRecord,
			String doNotMatch, int sFilter, int sMessage, String eFilter, int eMessage,
			boolean visit, String visitId, String renewDeviceId,
			boolean enabled, String anchorFilter, String eventNames,
			String displayTemplate, String completed, String background, boolean overviewMode, boolean useTags) {

		super(promptId, formId, saveName, sortOrder, visible, title, id, displayInitialValue, 
				initialValue, backButton, displayOverlay, displayAsRecord, associatedPromptId, 
				eventRecord, doNotMatch, sFilter, sMessage, eFilter, eMessage, visit, visitId, renewDeviceId,
				enabled, anchorFilter, eventNames);
		
		mDisplayTemplate = displayTemplate;
		mCompleted = completed;
		mBackground = background;
		mOverviewMode = overviewMode;
		mUseTags = useTags;
	}

	public String getDisplayTemplate() {
		return mDisplayTemplate;
	}

	public String getCompleted() {
		return mCompleted;
	}

	public String getBackground() {
		return mBackground;
	}

	public boolean getOverviewMode() {
		return mOverviewMode;
	}

	public boolean getUseTags() {
		return mUseTags;
	}
	
}
