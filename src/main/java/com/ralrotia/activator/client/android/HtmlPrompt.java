/*
 * Prompt holding settings for HTML content: overview mode, a background, and flags for form fill,
 * filtered form fill, history, progress display, tags, event suffix and the two ScanDL options.
 * All are set once in the constructor and only read back afterwards.
 */
package com.ralrotia.activator.client.android;

public class HtmlPrompt extends Prompt {

	/**
	 * These defaults never last, because the constructor assigns every field.
	 */
	private boolean mOverviewMode = true;
	private String mBackground = null;
	private boolean mFormFill = false;
	private boolean mFilterFormFill = false;
	private boolean mHistory = false;
	private boolean mDisplayProgress = false;
	private boolean mUseTags = false;
	private boolean mUseEventSuffix = false;
	private boolean mScanDLMenu = false;
	private boolean mScanDLOnLoad = false;
	
	
	/**
	 * The extra arguments follow the shared Prompt arguments in the order listed.
	 * uploadToInsuranceId sits between displayProgress and useTags and is not stored in any field.
	 */
	public HtmlPrompt(int promptId, int formId, String saveName, int sortOrder,
			boolean visible, String title, String id, boolean displayInitialValue,
			String initialValue, String backButton, boolean displayOverlay,
			boolean displayAsRecord, int associatedPromptId, String eventRecord,
			String doNotMatch, int sFilter, int sMessage, String eFilter, int eMessage,
			boolean visit, String visitId, String renewDeviceId,
			boolean enabled, String anchorFilter, String eventNames,
			boolean overviewMode, String background, 
			boolean formFill, boolean filterFormFill, boolean history, boolean displayProgress,
			int uploadToInsuranceId, boolean useTags, boolean useEventSuffix, boolean scanDLMenu, boolean scanDLOnLoad) {

		super(promptId, formId, saveName, sortOrder, visible, title, id, displayInitialValue, 
				initialValue, backButton, displayOverlay, displayAsRecord, associatedPromptId, 
				eventRecord, doNotMatch, sFilter, sMessage, eFilter, eMessage, visit, visitId, renewDeviceId,
				enabled, anchorFilter, eventNames);
		
		mOverviewMode = overviewMode;
		mBackground = background;
		mFormFill = formFill;
		mFilterFormFill = filterFormFill;
		mHistory = history;
		mDisplayProgress = displayProgress;
		mUseTags = useTags;
		mUseEventSuffix = useEventSuffix;
		mScanDLMenu = scanDLMenu;
		mScanDLOnLoad = scanDLOnLoad;
	}
	
	public boolean getOverviewMode() {
		return mOverviewMode;
	}

	public String getBackground() {
		return mBackground;
	}

	public boolean getFormFill() {
		return mFormFill;
	}

	public boolean getFilterFormFill() {
		return mFilterFormFill;
	}

	public boolean getHistory() {
		return mHistory;
	}

	public boolean getDisplayProgress() {
		return mDisplayProgress;
	}

	public boolean getUseTags() {
		return mUseTags;
	}

	public boolean getUseEventSuffix() {
		return mUseEventSuffix;
	}
	
	/**
	 * getScanDLMenu and getScanDLOnLoad read two separate flags, so any combination of the two can
	 * be true.
	 */
	public boolean getScanDLMenu() {
		return mScanDLMenu;
	}

	public boolean getScanDLOnLoad() {
		return mScanDLOnLoad;
	}
}
