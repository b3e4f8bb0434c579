/*
 * Holds the settings of a notification prompt step: a delay, a title, toast text and a display
 * code. The constructor hands every shared prompt field to Prompt and keeps only its last four
 * arguments, which the getters return unchanged. Nothing here checks the display code against the
 * DISPLAY_ constants.
 */
package com.ralrotia.activator.client.android;

public class NotificationPrompt extends Prompt {

    public static final String STEP_NUMBER = "STEP_NUMBER";
    public static final int MESSAGE_NOTIFICATION = 4137;
    public static final int OVERLAY = 1;
    public static final int GREEN_SCREEN = 2;
    /**
     * The three display codes are powers of two, and DISPLAY_BOTH is its own value 4 rather than
     * the bitwise OR of the other two, which would be 3.
     */
    public static final int DISPLAY_NOTIFICATION = 1;
    public static final int DISPLAY_TOAST = 2;
    public static final int DISPLAY_BOTH = 4;

    private int mDelay = 0;
    private String mTitle = "";
    private String mToast = null;
    private int mDisplay = 0;

	public NotificationPrompt(int sequenceID, int promptStepType, String name, int order, boolean responseRequired, String task, String hint, 
			boolean hidden, String description, String prologue, boolean userPrompt, boolean multiple, int dependencySequenceID, String session, 
			String screenVariable, int clearingVariables, int setVariables, String setVariableList, int ftpSession, boolean internalDisplay, 
			String internalLocation, String internalFile, boolean internalDate, String imageFileLocation, String dialog,
			int dialogTimePeriod, String title, String toast, int display)	{  
		super(sequenceID, promptStepType, name, order, responseRequired, task, hint, hidden, description, prologue, userPrompt, multiple, dependencySequenceID, 
			session, screenVariable, clearingVariables, setVariables, setVariableList, ftpSession, internalDisplay, internalLocation, internalFile, 
			internalDate, imageFileLocation, dialog);
        // The dialog time period becomes the delay, and title and toast are stored as given, so
        // either may be null.
        mDelay = dialogTimePeriod;
        mTitle = title;
        mToast = toast;
        mDisplay = display;
    }
	
	public int getDelay() {
        return mDelay;
    }
    
    public String getTitle() {
        return mTitle;    	
    }
	
    public String getToast() {
        return mToast;    	
    }
	
    public int getDisplay() {
        return mDisplay;    	
    }
	
}
