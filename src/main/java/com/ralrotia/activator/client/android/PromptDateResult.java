/*
 * Result that carries a year count, an operand string and a validity flag alongside the shared
 * PromptResult fields; all values are fixed at construction.
 */
package com.ralrotia.activator.client.android;

public class PromptDateResult extends PromptResult
{
	private int mYears = 0;
	private String mOperand = null;
	/**
	 * The constructor always overwrites this default with its valid argument.
	 */
	private boolean mValid = true;			// If a date has been chosen and is valid, default to true.
	
	public PromptDateResult(final int id, final String text, final int resultStepNumber, final String notificationPoints, final String groupPoints, 
							final int years, final String operand, final boolean valid)
	{
		super(id, text, resultStepNumber, notificationPoints, groupPoints);
		mYears = years;
		mOperand = operand;
		mValid = valid;
	}
	
	public int getYears() { return mYears; };
	public String getOperand() { return mOperand; };
	public boolean getValid() { return mValid; };
}
