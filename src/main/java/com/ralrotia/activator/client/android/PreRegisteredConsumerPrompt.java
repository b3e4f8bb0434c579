/*
 * A Prompt variant that adds a pre-registration prompt id and an ignore-fail flag to all the
 * Prompt constructor fields; both are fixed at construction and exposed only through getters.
 */
package com.ralrotia.activator.client.android;

public class PreRegisteredConsumerPrompt extends Prompt 
{   
    /**
     * Assigned only in the constructor and has no setter, so it keeps the value given at creation.
     */
    private int mPreRegPromptId;
    /**
     * The false initializer is always replaced by the constructor's ignoreFail argument.
     */
    private boolean mIgnoreFail = false;
                
    public PreRegisteredConsumerPrompt(int id, int templateId, String templateName, int displayRepeatTime,
            boolean required, String text, String description,
            boolean cancelable, String yesLabel, String noLabel,
            boolean hasImage, boolean imageAlignBottom, int promptType,
            String imageLinkUrl, String promptImageName,
            int promptImageHeight, int promptImageWidth,
            String imageData, int imageType, boolean externalInterface,
            String optionalText1, String optionalText2,
            boolean requiresGPSLock, String customRegEx1,
            String customRegEx2, int preRegId, boolean ignoreFail) 
    {
        // Every argument except the last two goes to Prompt in the same order.
        super(id, templateId, templateName, displayRepeatTime, required,
                text, description, cancelable, yesLabel, noLabel, hasImage,
                imageAlignBottom, promptType, imageLinkUrl, promptImageName,
                promptImageHeight, promptImageWidth, imageData, imageType,
                externalInterface, optionalText1, optionalText2,
                requiresGPSLock, customRegEx1, customRegEx2);
        
        mPreRegPromptId = preRegId;
        mIgnoreFail = ignoreFail;
        
    }    
    
    public int getPreRegPromptId()
    {
        return mPreRegPromptId;
    } 
    
    public boolean getIgnoreFail()
    {
        return mIgnoreFail;
    } 
        
}
