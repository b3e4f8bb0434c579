/*
 * Extends Prompt with a single content-type string for a prompt that selects an app. The
 * constructor forwards every shared attribute to Prompt and keeps the final argument, which
 * getContentType returns unchanged.
 */
package com.ralrotia.activator.client.android;

public class SelectAppPrompt extends Prompt{

    /**
     * Stays null unless the constructor receives a value, and the constructor always overwrites it
     * with its final argument.
     */
    private String mContentType = null;

    public SelectAppPrompt(int promptID, int promptType, String promptName, int promptOrder, boolean isHidden, String dependentPromptValue, String promptMessage, boolean isCanceledOnTouchOutside, String allowedValues, String buttonText, boolean showCamera, boolean autoPopulate, int maxPhotos, String clientKey, String serverKey, int minLength, int maxLength, String promptTheme, int timeout, boolean isGPS, String styleName, String styleURL, boolean autopopulateLocation, String mapAPIKey, String mapStyleName, String mContentType) {
        super(promptID, promptType, promptName, promptOrder, isHidden, dependentPromptValue, promptMessage, isCanceledOnTouchOutside, allowedValues, buttonText, showCamera, autoPopulate, maxPhotos, clientKey, serverKey, minLength, maxLength, promptTheme, timeout, isGPS, styleName, styleURL, autopopulateLocation, mapAPIKey, mapStyleName);
        // Stored as given, so a null argument leaves getContentType returning null.
        this.mContentType = mContentType;
    }

    public String getContentType(){
        return this.mContentType;
    }
}
