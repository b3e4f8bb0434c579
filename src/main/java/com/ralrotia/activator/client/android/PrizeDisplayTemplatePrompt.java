/*
 * A Prompt variant that also carries a prize instance number and a background string, both taken
 * from the last two constructor arguments and only readable afterwards.
 */
package com.ralrotia.activator.client.android;

public class PrizeDisplayTemplatePrompt extends Prompt
{
    /**
     * Holds whatever the caller passed, null included; no setter exists, so it changes only at
     * construction.
     */
    private String mBackground = null;
    private int    mPrizeInstance;    

    
    public PrizeDisplayTemplatePrompt(int id, int templateId, String templateName, int displayRepeatTime,
            boolean required, String text, String description,
            boolean cancelable, String yesLabel, String noLabel,
            boolean hasImage, boolean imageAlignBottom, int promptType,
            String imageLinkUrl, String promptImageName,
            int promptImageHeight, int promptImageWidth,
            String imageData, int imageType, boolean externalInterface,
            String optionalText1, String optionalText2,
            boolean requiresGPSLock, String customRegEx1,
            String customRegEx2, int prizeInstance, String background)
    {

        super(id, templateId, templateName, displayRepeatTime, required, text, description, cancelable,
                yesLabel, noLabel, hasImage, imageAlignBottom, promptType, imageLinkUrl,
                promptImageName, promptImageHeight, promptImageWidth, imageData, imageType,
                externalInterface, optionalText1, optionalText2, requiresGPSLock, customRegEx1, customRegEx2);

        // Note the argument order: prizeInstance comes before background in the signature.
        mPrizeInstance = prizeInstance;
        mBackground = background;
        
    }    
    
    public String getBackground()
    {
        return mBackground;
    }

    public int    getPrizeInstance()
    {
        return mPrizeInstance;
    }
    
}
