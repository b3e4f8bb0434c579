/*
 * Result adding an integer score and an operand string to the shared fields, both stored as given
 * by the constructor and exposed through getters.
 */
package com.ralrotia.activator.client.android;

public class PromptScoreResult extends PromptResult
{
	private int mScore = 0;
	private String mOperand = null;
	
	public PromptScoreResult(final int id, final String text, final int resultStepNumber, final String notificationPoints, final String groupPoints,
							int score, String operand)
	{
		super(id, text, resultStepNumber, notificationPoints, groupPoints);
		mScore = score;
		mOperand = operand;
	}
	
	public int getScore() { return mScore; };
	public String getOperand() { return mOperand; };
}
