/*
 * Result that adds one success flag to the shared result fields; the constructor always replaces
 * the true default.
 */
package com.ralrotia.activator.client.android;

public class PromptRoamResult extends PromptResult
{
	private boolean mSuccess = true;
	
	public PromptRoamResult(final int id, final String text, final int stepNumber, final String notificationPoints, final String groupPoints, boolean success)
	{
		super(id, text, stepNumber, notificationPoints, groupPoints);
		
		mSuccess = success;
	}
	
	public boolean getSuccess() { return mSuccess; };
}
