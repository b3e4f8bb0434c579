/*
 * A Prompt variant for a prize group. The group and instance are fixed by the constructor, while
 * the name, template id, win result and prize id are filled in later through setters. Until those
 * setters run, the getters return null for the name and template id, 0 for the win result and ""
 * for the prize id.
 */
package com.ralrotia.activator.client.android;

public class PrizeInventoryPrompt extends Prompt
{
    
    private String mPrizeGroup = null;
    private String mName       = null;
    /**
     * A String kept apart from the int templateId passed to Prompt; it is set only through
     * setTemplateID.
     */
    private String mTemplateID;
    private int mPrizeInstance;
    /**
     * Stays 0 until setWinResult is called.
     */
    private int mWinResult = 0;
    /**
     * Starts as the empty string rather than null, so callers can read it before setPrizeID
     * without a null check.
     */
    private String mPrizeID = "";
    
    public PrizeInventoryPrompt(int id, int templateId, String templateName, int displayRepeatTime,
    boolean required, String text, String description,
    boolean cancelable, String yesLabel, String noLabel,
    boolean hasImage, boolean imageAlignBottom, int promptType,
    String imageLinkUrl, String promptImageName,
    int promptImageHeight, int promptImageWidth,
    String imageData, int imageType, boolean externalInterface,
    String optionalText1, String optionalText2,
    boolean requiresGPSLock, String customRegEx1,
    String customRegEx2, String prizeGroup, int prizeInstance)
    {

        super(id, templateId, templateName, displayRepeatTime, required, text, description, cancelable,
                yesLabel, noLabel, hasImage, imageAlignBottom, promptType, imageLinkUrl,
                promptImageName, promptImageHeight, promptImageWidth, imageData, imageType,
                externalInterface, optionalText1, optionalText2, requiresGPSLock, customRegEx1, customRegEx2);

        // Only the group and instance are set here; the four setter-backed fields keep their
        // defaults.
        mPrizeGroup = prizeGroup;
        mPrizeInstance = prizeInstance;

    }
    
    public int    getPrizeInstance()
    {
        return mPrizeInstance;
    }
    
    public String getPrizeGroup()
    {
        return mPrizeGroup;
    }    
    
    public String getName()
    {
        return mName;
    }
    
    public String getTemplateID()
    {
        return mTemplateID;        
    }
    
    public int getWinResult()
    {
        return mWinResult;
    }
    
    public String getPrizeID()
    {
        return mPrizeID;
    }
    
    public void setName(String name)
    {
        mName = name;        
    }
    
    public void setTemplateID(String id)
    {
        mTemplateID = id;
    }
        
    public void setWinResult(int winResult)
    {
        mWinResult = winResult;
    }
    
    public void setPrizeID(String id)
    {
        mPrizeID = id;
    }
}
