package com.ralrotia.activator.client.android;

import java.util.Iterator;
import java.util.Map;
import java.util.Random;

public class RandomSelectionPrompt extends Prompt
{

	public RandomSelectionPrompt(final int id, final int type, final String text, final int stepNumber, final boolean required, 
			final String image, final String landscapeImage, final boolean consumerId, final String consumerAttribute, final String instantWinKey, 
			final boolean end, final boolean back, final int resultStepNumber, 
			final String hint, final String requiredMsg, final int maxLength, final int minLength, final String hintUrl, final int timeout, final boolean eventRegId,
			final String circuitAttribute, final String override, final boolean scoreDisplay, final String htmlTag, final String groupPoints) 
{
		super(id, type, text, stepNumber, required, image, landscapeImage, consumerId, consumerAttribute, instantWinKey,
				end, back, resultStepNumber, hint, requiredMsg, maxLength, minLength, hintUrl, timeout, eventRegId, circuitAttribute, override, scoreDisplay, htmlTag, groupPoints);
	}

	/**
	 * Picks one result uniformly at random and saves it as the answer. With no results, nextInt(0)
	 * throws IllegalArgumentException.
	 */
	public boolean saveRandomAnswer()
	{
		int size = mPromptResults.size();
		
		// Pick a random index
		int index = new Random().nextInt(size);
		
		PromptResult result = null;
		Iterator<Map.Entry<Integer, PromptResult>> it = mPromptResults.entrySet().iterator();
		int i = 0;
		// Walks the map in HashMap order. Because index is below size, a result is always found.
		// For example, with 3 results index is 0, 1 or 2.
		while( it.hasNext() )
		{
			Map.Entry<Integer, PromptResult> pairs = it.next();

			// Pick out the result at the random index provided
			if( i == index )
			{
				result = pairs.getValue();
				break;
			}
			
			i++;
		}
		
		// Saves by the text in the survey's language, which saveAnswer() matches. Results sharing
		// one text resolve to the first in map order.
		return super.saveAnswer(getResultCultureText(result));
	}
}
