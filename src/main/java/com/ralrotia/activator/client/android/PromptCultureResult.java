/*
 * Multiple-choice result that also stores a culture string, passed through with the shared result
 * fields to PromptResult.
 */
package com.ralrotia.activator.client.android;

public class PromptCultureResult extends PromptResult
{
	private String mCulture;
	
	public String getCulture() { return mCulture; };
	
	public PromptCultureResult(final int id, final String text, final int stepNumber, final String notificationPoints, final String groupPoints,
								final String culture)
	{
		super(id, text, stepNumber, notificationPoints, groupPoints);
		// Stored exactly as given, null included.
		mCulture = culture;
	}
}
