/*
 * Prompt tied to a game ID that can prefix each saved answer with a value type.
 */
package com.ralrotia.activator.client.android;

public class GameEntryPrompt extends Prompt {
	private String mGameID;
	private String mValueType;

	public String getGameID() {
		return mGameID;
	}
	
	public String getValueType() {
		return mValueType;
	}
	
	/**
	 * With valueType "score" and answer "12", this saves "score=12". A null or empty type saves
	 * the answer unchanged. It returns true whatever super.saveAnswer returns.
	 */
	@Override
	public boolean saveAnswer(String answer) {
		if (mValueType != null && mValueType.length() > 0) {
			super.saveAnswer(mValueType + "=" + answer);
		} else {
			super.saveAnswer(answer);
		}
		return true;
	}
	
	public GameEntryPrompt(int promptId, int formId, String saveName, int sortOrder, boolean visible, String title, String id, boolean displayInitialValue, String initialValue, String backButton, boolean displayOverlay, boolean displayAsRecord, int associatedPromptId, String eventRecord, String doNotMatch, int sFilter, int sMessage, String eFilter, int eMessage, boolean visit, String visitId, String renewDeviceId, boolean enabled, String anchorFilter, String eventNames, String gameID, String valueType) {
		super(promptId, formId, saveName, sortOrder, visible, title, id, displayInitialValue, initialValue, backButton, displayOverlay, displayAsRecord, associatedPromptId, eventRecord, doNotMatch, sFilter, sMessage, eFilter, eMessage, visit, visitId, renewDeviceId, enabled, anchorFilter, eventNames);
		mGameID = gameID;
		mValueType = valueType;
	}
}
