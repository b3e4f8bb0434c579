/*
 * Result adding an integer value and a display type string to the shared result fields.
 */
package com.ralrotia.activator.client.android;

public class PromptWinResult extends PromptResult
{
	public static final String DISPLAY_DIALOG = "dialog";
	
	/**
	 * The -1 and empty-string defaults are always overwritten by the constructor.
	 */
	private int mValue = -1; 
	private String mDisplayType = "";
	
	public PromptWinResult(int id, String text, int stepNumber, String notificationPoints, String groupPoints, int value, String displayType)
	{
		super(id, text, stepNumber, notificationPoints, groupPoints);
		
		mValue = value;
		mDisplayType = displayType;
	}
	
	public int getValue() { return mValue; };
	public String getDisplayType() { return mDisplayType; };
}
