/*
 * Prompt variant carrying a survey id and an abort flag alongside the shared prompt fields; the
 * constructor passes those fields to Prompt in order and then stores the two extras.
 */
package com.ralrotia.activator.client.android;

public class SurveyPrompt extends Prompt {
	/**
	 * This defaults to 0 and is set only by the constructor.
	 */
	private int     mSurveyID = 0;
	private boolean mAbort    = false;
	
	public int getSurveyID() {
		return mSurveyID;
	}

	public SurveyPrompt(int id, int	templateID, String promptNumber, int minutesToIgnore, boolean requirePin,
			String campaignTitle, String messageBody, boolean callIsUrgent, String executeText, String ignoreText,
			boolean shouldEscapeSkipMessage, boolean suppressNumberDisplay, int textToSpeechValue, String preCallDisclaimer,
			String postCallNote, int noResponseDays, int noResponseTries, String reportLongLabel, int reminderFrequencyValue,
			boolean displaySlideToCall, String slideToCallLabel, String slideToCallHelpText, boolean suppressMuteMicroPhone, String immediateYesNoTitle,
			String immediateYesNoQuestion, int surveyID, boolean abort) {
		// The last two constructor arguments are kept here rather than passed to Prompt.
		super(id, templateID, promptNumber, minutesToIgnore, requirePin, campaignTitle, messageBody,
				callIsUrgent, executeText, ignoreText, shouldEscapeSkipMessage, suppressNumberDisplay,
				textToSpeechValue, preCallDisclaimer, postCallNote, noResponseDays, noResponseTries,
				reportLongLabel, reminderFrequencyValue, displaySlideToCall, slideToCallLabel, slideToCallHelpText,
				suppressMuteMicroPhone, immediateYesNoTitle, immediateYesNoQuestion);
		
		mSurveyID = surveyID;
		mAbort    = abort;
	}
}
