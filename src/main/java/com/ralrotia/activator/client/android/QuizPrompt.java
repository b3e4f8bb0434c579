/*
 * Prompt subtype that adds a double score and an integer correct-answer number, both fixed at
 * construction and read back through getters; every other argument goes unchanged to Prompt's full
 * constructor.
 */
package com.ralrotia.activator.client.android;

public class QuizPrompt extends Prompt 
{
	// Prompt score value
	private double mScore;
	public double getScore()
	{
		return mScore;
	}
	
	// Correct answer
	private int mCorrectAnswer;
	public int getCorrectAnswer() { return mCorrectAnswer; }
	
	public QuizPrompt( final int id, final int type, final String text, final int stepNumber, final boolean required, 
			final String image, final String landscapeImage, final boolean consumerId, final String consumerAttribute, final String instantWinKey, 
				final boolean end, final boolean back, final int resultStepNumber, 
				final String hint, final String requiredMsg, final int maxLength, final int minLength, final String hintUrl, final int timeout, final boolean eventRegId,
				final String circuitAttribute, final String override, final boolean scoreDisplay, final String htmlTag,
				final String groupPoints, final double score, final int correctAnswer)
	{
		// Arguments are passed by position and many neighbours share a type, so reordering any of
		// them would still compile but fill the wrong Prompt fields.
		super(id, type, text, stepNumber, required, image, landscapeImage, consumerId, consumerAttribute, instantWinKey,
				end, back, resultStepNumber, hint, requiredMsg, maxLength, minLength, hintUrl, timeout, eventRegId, circuitAttribute, override, scoreDisplay, htmlTag, groupPoints);
		mScore = score;
		mCorrectAnswer = correctAnswer;
	}
}
