package com.ralrotia.activator.client.android.languages;

import com.ralrotia.activator.client.android.Prompt;
import com.ralrotia.activator.client.android.PromptCultureResult;

/**
 * Type 33: the consumer picks a language from the CultureResult results. The picked result's
 * culture becomes the survey's current culture.
 */
public class LanguagePrompt extends Prompt
{

    public LanguagePrompt(final int id, final int type, final String text, final int stepNumber, final boolean required, 
            final String image, final String landscapeImage, final boolean consumerId, final String consumerAttribute, final String instantWinKey, 
            final boolean end, final boolean back, final int resultStepNumber, 
            final String hint, final String requiredMsg, final int maxLength, final int minLength, final String hintUrl, final int timeout, final boolean eventRegId,
            final String circuitAttribute, final String override, final boolean scoreDisplay, final String htmlTag, final String groupPoints) 
    {
        super(id, type, text, stepNumber, required, image, landscapeImage, consumerId, consumerAttribute, instantWinKey,
                end, back, resultStepNumber, hint, requiredMsg, maxLength, minLength, hintUrl, timeout, eventRegId, circuitAttribute, override, scoreDisplay, htmlTag, groupPoints);
    }

    /**
     * Saves as Prompt does; when a culture result was matched, switches the survey to its culture.
     */
    @Override
    public boolean saveAnswer(String answer)
    {
        boolean ret = super.saveAnswer(answer);
        if( ret && isMultipleChoice() )
        {
            getSurvey().setCulture(((PromptCultureResult) getResultAnswer()).getCulture());
        }
        return ret;
    }
}
