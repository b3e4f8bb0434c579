/*
 * Result adding an integer value plus valid and computeMatch flags to the shared fields; all three
 * are fixed at construction.
 */
package com.ralrotia.activator.client.android;

public class PromptVerificationResult extends PromptResult
{
	/**
	 * These zero and false defaults never survive, since the constructor assigns every field.
	 */
	private int mValue = 0;
	private boolean mValid = false;
	private boolean mComputeMatch = false;
	
	public PromptVerificationResult(final int id, final String text, final int resultStepNumber, final String notificationPoints, final String groupPoints, 
			final int value, final boolean valid, final boolean computeMatch)
	{
		super(id, text, resultStepNumber, notificationPoints, groupPoints);

		mValue = value;
		mValid = valid;
		mComputeMatch = computeMatch;
	}
	
	public int getValue() { return mValue; };
	public boolean getValid() { return mValid; };
	public boolean getComputeMatch() { return mComputeMatch; };
}
