/*
 * Result that adds an entry ID string, stored as given, to the shared result fields set by
 * PromptResult.
 */
package com.ralrotia.activator.client.android;

public class PromptVoteResult extends PromptResult
{
	private String mEntryID = null;
	
	public PromptVoteResult(final int id, final String text, final int stepNumber, final String notificationPoints, final String groupPoints,
						final String entryId)
	{
		super(id, text, stepNumber, notificationPoints, groupPoints);
		mEntryID = entryId;
	}
	
	public String getEntryID() { return mEntryID; };

}
