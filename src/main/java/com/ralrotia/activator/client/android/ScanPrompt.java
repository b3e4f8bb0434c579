/*
 * Holds the settings of a barcode-scan prompt on top of the shared Prompt attributes. These are
 * whether several codes may be scanned, whether manual entry is allowed, whether the front camera
 * is used, and which barcode types are accepted. The constructor forwards the common fields to
 * Prompt and stores the four scan options, which the getters read back unchanged.
 */
package com.ralrotia.activator.client.android;

import java.util.ArrayList;

public class ScanPrompt extends Prompt
{
    private boolean mMultiple = false;
    private boolean mManualEntry = false;
    /**
     * The empty default list is replaced by whatever list the constructor receives, including
     * null.
     */
    private ArrayList<String> mBarcodeTypes = new ArrayList<String>();
    private boolean mFrontCamera = false;

    public ScanPrompt(int promptID, int promptType, String promptName, int promptOrder, boolean isHidden, String dependentPromptValue, String promptMessage, boolean isCanceledOnTouchOutside,
                      String allowedValues, String buttonText, boolean showCamera,
                      boolean autoPopulate, int maxPhotos, String clientKey,  String serverKey, int minLength, int maxLength, String promptTheme, int timeout, boolean isGPS,
                      String styleName, String styleURL, boolean autopopulateLocation, String mapAPIKey, String mapStyleName,
                      boolean mMultiple, boolean mManualEntry, boolean mFrontCamera, ArrayList<String> mBarcodeTypes)
    {
        // The common attributes go to Prompt in its parameter order; the four scan options after
        // mapStyleName are handled here.
        super(promptID, promptType, promptName, promptOrder, isHidden, dependentPromptValue, promptMessage, isCanceledOnTouchOutside,
                allowedValues, buttonText, showCamera, autoPopulate, maxPhotos, clientKey, serverKey, minLength, maxLength, promptTheme, timeout, isGPS, styleName,
                styleURL, autopopulateLocation, mapAPIKey, mapStyleName);

        this.mMultiple = mMultiple;
        this.mManualEntry = mManualEntry;
        this.mFrontCamera = mFrontCamera;
        // The list is kept by reference, not copied, so later changes by the caller show up in
        // this prompt.
        this.mBarcodeTypes = mBarcodeTypes;
    }

    public boolean getMultiple()
    {
        return this.mMultiple;
    }

    public boolean getManualEntry()
    {
        return this.mManualEntry;
    }


    /**
     * Returns the stored list itself, so callers that modify it change this prompt's accepted
     * types.
     */
    public ArrayList<String> getBarcodeTypes(){ return this.mBarcodeTypes; }

    public boolean isFrontCamera(){ return this.mFrontCamera;}
}
