package com.ralrotia.activator.client.android.swipe;

import com.ralrotia.activator.client.android.filteredscan.FilterScanPrompt;

/**
 * Type 53 IDTECH_SWIPE: a card swipe on an IDTech reader. Besides the optional filter file that
 * cuts the swipe into HTML tags (FilterScanPrompt), it holds the reader's config file path.
 */
public class IDTechSwipePrompt extends FilterScanPrompt {

    private String mConfigFileName;

    public IDTechSwipePrompt(int id, int type, String text, int stepNumber, boolean required,
            String image, String landscapeImage, boolean consumerId, String consumerAttribute,
            String instantWinKey, boolean end, boolean back, int resultStepNumber, String hint,
            String requiredMsg, int maxLength, int minLength, String hintUrl, int timeout,
            boolean eventRegId, String circuitAttribute, String override, boolean scoreDisplay,
            String htmlTag, String groupPoints, String filterFileName, String configFileName) {
        super(id, type, text, stepNumber, required, image, landscapeImage, consumerId,
                consumerAttribute, instantWinKey, end, back, resultStepNumber, hint, requiredMsg,
                maxLength, minLength, hintUrl, timeout, eventRegId, circuitAttribute, override,
                scoreDisplay, htmlTag, groupPoints, filterFileName);

        mConfigFileName = configFileName;
    }

    public String getConfigFileName() {
        return mConfigFileName;
    }
}
