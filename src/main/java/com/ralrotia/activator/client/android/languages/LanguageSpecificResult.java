package com.ralrotia.activator.client.android.languages;

import java.io.Serializable;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * The translated text of one result. A null text makes Prompt show the base text.
 */
public class LanguageSpecificResult implements Serializable {

    private String mText;

    public LanguageSpecificResult(String text) {
        mText = text;
    }

    public String getText() {
        return mText;
    }

    public static LanguageSpecificResult load(NamedNodeMap attributes) {
        Node text = attributes.getNamedItem("text");
        if (null == text) {
            return new LanguageSpecificResult(null);
        }
        return new LanguageSpecificResult(text.getNodeValue());
    }
}
