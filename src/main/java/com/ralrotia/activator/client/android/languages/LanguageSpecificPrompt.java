/*
 * Language.load passes the attributes of each PromptText element to load, which builds one of
 * these objects, and Language keys it by the element's id. The getters then return the stored
 * fields unchanged, and nothing here changes them after construction.
 */
package com.ralrotia.activator.client.android.languages;

import java.io.Serializable;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * The translated fields of one prompt. A field left out is null, and Prompt then shows its base
 * value.
 */
public class LanguageSpecificPrompt implements Serializable {

    private String mText;
    private String mImage;
    private String mLandscapeImage;
    private String mHint;
    private String mHintUrl;
    private String mRequiredMsg;
    private String mLongText;

    public LanguageSpecificPrompt(String text, String image, String landscapeImage, String hint,
                                  String hintUrl, String requiredMsg, String longText) {
        mText = text;
        mImage = image;
        mLandscapeImage = landscapeImage;
        mHint = hint;
        mHintUrl = hintUrl;
        mRequiredMsg = requiredMsg;
        mLongText = longText;
    }

    public String getText() {
        return mText;
    }

    public String getImage() {
        return mImage;
    }

    public String getLandscapeImage() {
        return mLandscapeImage;
    }

    public String getHint() {
        return mHint;
    }

    public String getHintUrl() {
        return mHintUrl;
    }

    public String getRequiredMsg() {
        return mRequiredMsg;
    }

    public String getLongText() {
        return mLongText;
    }

    /**
     * Each of the seven fields is looked up by its exact, case-sensitive attribute name. Any other
     * attribute, including id, is ignored here.
     */
    public static LanguageSpecificPrompt load(NamedNodeMap attributes) {
        return new LanguageSpecificPrompt(getValue(attributes, "text"), getValue(attributes, "image"),
                getValue(attributes, "landscapeImage"), getValue(attributes, "hint"),
                getValue(attributes, "hintUrl"), getValue(attributes, "requiredMsg"),
                getValue(attributes, "longText"));
    }

    /**
     * An absent attribute gives null, but one that is present and empty is kept: text="" gives "",
     * not null.
     */
    private static String getValue(NamedNodeMap attributes, String name) {
        Node node = attributes.getNamedItem(name);
        if (null == node) {
            return null;
        }
        return node.getNodeValue();
    }
}
