/*
 * Defines a Prompt subtype for saving a marker that adds no state or behaviour of its own; its
 * constructor forwards the shared prompt attributes to Prompt. Its last two parameters,
 * mapStyleVersion and userGroupID, are not passed on to Prompt and are not stored.
 */
package com.ralrotia.activator.client.android;

public class SaveMarkerPrompt extends Prompt
{
    /**
     * Arguments reach Prompt in the same order as Prompt's parameters, so any change to Prompt's
     * constructor must be mirrored here.
     */
    public SaveMarkerPrompt(int promptID, int promptType, String promptName, int promptOrder, boolean isHidden, String dependentPromptValue, String promptMessage, boolean isCanceledOnTouchOutside, String allowedValues, String buttonText, boolean showCamera, boolean autoPopulate,
                            int maxPhotos, String clientKey, String serverKey, int minLength, int maxLength, String promptTheme, int timeout, boolean isGPS, String styleName, String styleURL,
                            boolean autopopulateLocation, String mapAPIKey, String mapStyleName, double mapStyleVersion, int userGroupID)
    {
        //Pass the common attributes down into the main prompt class.
        super(promptID, promptType, promptName, promptOrder, isHidden, dependentPromptValue, promptMessage, isCanceledOnTouchOutside, allowedValues, buttonText, showCamera, autoPopulate, maxPhotos, clientKey, serverKey,
              minLength, maxLength, promptTheme, timeout, isGPS, styleName, styleURL, autopopulateLocation, mapAPIKey, mapStyleName);
    }
}
