/*
 * Holds one answer option, an ID, display text, step number and two point strings, all fixed by
 * the constructor with no setters.
 */
package com.ralrotia.activator.client.android;

import java.io.Serializable;

public class PromptResult implements Serializable 
{
	private String mNotificationPoints			= null;
	private String mGroupPoints					= null;

	/**
	 * Prompt.addResult keys its map by this ID, so a repeated ID replaces the earlier entry there.
	 */
	private int mID;
	public int getID() 							{ return mID; };
	private String mText;
	public String getText() 					{ return mText; };
	private int mResultStepNumber;
	public int getRestulStepNumber()			{ return mResultStepNumber; };
	
	public String getNotificationPoints()		{ return mNotificationPoints; };
	public String getGroupPoints()				{ return mGroupPoints; }
	
	/**
	 * Returns the base text, not the survey-language text that Prompt.getResultCultureText can
	 * supply.
	 */
	public String toString() 					{ return getText(); }
	
	public PromptResult(final int id, final String text, final int resultStepNumber, final String notificationPoints, final String groupPoints)
	{
		mID = id;
		mText = text;
		mResultStepNumber = resultStepNumber;
		mNotificationPoints = notificationPoints;
		mGroupPoints = groupPoints;
	}
	
	
}
