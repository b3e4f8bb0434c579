package com.ralrotia.activator.client.android;

/**
 * Type 15 LANDING_PAGE: shows the prompt's image (or landscape image) full screen until the
 * consumer taps on. It adds nothing to Prompt; the answer is always "".
 */
public class ImagePrompt extends Prompt
{

    public ImagePrompt(final int id, final int type, final String text, final int stepNumber, final boolean required,
            final String image, final String landscapeImage, final boolean consumerId, final String consumerAttribute, final String instantWinKey,
            final boolean end, final boolean back, final int resultStepNumber,
            final String hint, final String requiredMsg, final int maxLength, final int minLength, final String hintUrl, final int timeout, final boolean eventRegId,
            final String circuitAttribute, final String override, final boolean scoreDisplay, final String htmlTag, final String groupPoints)
    {
        super(id, type, text, stepNumber, required, image, landscapeImage, consumerId, consumerAttribute, instantWinKey,
                end, back, resultStepNumber, hint, requiredMsg, maxLength, minLength, hintUrl, timeout, eventRegId, circuitAttribute, override, scoreDisplay, htmlTag, groupPoints);
    }
}
