package com.ralrotia.activator.client.android.languages;

import java.io.Serializable;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * One translation of a survey: its MMS text, and prompt and result texts keyed by the IDs of the
 * base prompts and results.
 */
public class Language implements Serializable {

    private static final String CULTURE = "culture";
    private static final String MMS = "MMS";
    private static final String SUBJECT = "subject";
    private static final String BODY = "body";
    private static final String PROMPT_TEXT = "PromptText";
    private static final String RESULT_TEXT = "ResultText";
    private static final String ID = "id";

    private String mCulture;
    private boolean mMMSEnabled = false;
    private String mMMSSubject = null;
    private String mMMSBody = null;
    private HashMap<Integer, LanguageSpecificPrompt> mPrompts = new HashMap<Integer, LanguageSpecificPrompt>();
    private HashMap<Integer, LanguageSpecificResult> mResults = new HashMap<Integer, LanguageSpecificResult>();

    public Language(String culture) {
        mCulture = culture;
    }

    public String getCulture() {
        return mCulture;
    }

    /**
     * True when the language has an MMS element, as for the survey itself.
     */
    public boolean isMMSEnabled() {
        return mMMSEnabled;
    }

    public String getMMSSubject() {
        return mMMSSubject;
    }

    public String getMMSBody() {
        return mMMSBody;
    }

    /**
     * The translation of the prompt with this prompt ID, or null.
     */
    public LanguageSpecificPrompt getPrompt(int promptId) {
        return mPrompts.get(promptId);
    }

    /**
     * The translation of the result with this result ID, or null.
     */
    public LanguageSpecificResult getResult(int resultId) {
        return mResults.get(resultId);
    }

    /**
     * culture is required; so are subject and body of the first MMS element and the id of every
     * PromptText and ResultText. A later entry with the same id replaces an earlier one.
     */
    public static Language load(Node node) {
        Element elem = (Element) node;

        Language language = new Language(elem.getAttributes().getNamedItem(CULTURE).getNodeValue());

        NodeList mms = elem.getElementsByTagName(MMS);
        if (0 < mms.getLength()) {
            NamedNodeMap attributes = mms.item(0).getAttributes();
            language.mMMSEnabled = true;
            language.mMMSSubject = attributes.getNamedItem(SUBJECT).getNodeValue();
            language.mMMSBody = attributes.getNamedItem(BODY).getNodeValue();
        }

        NodeList prompts = elem.getElementsByTagName(PROMPT_TEXT);
        for (int i = 0; i < prompts.getLength(); i++) {
            NamedNodeMap attributes = prompts.item(i).getAttributes();
            int id = Integer.parseInt(attributes.getNamedItem(ID).getNodeValue());
            language.mPrompts.put(id, LanguageSpecificPrompt.load(attributes));
        }

        NodeList results = elem.getElementsByTagName(RESULT_TEXT);
        for (int i = 0; i < results.getLength(); i++) {
            NamedNodeMap attributes = results.item(i).getAttributes();
            int id = Integer.parseInt(attributes.getNamedItem(ID).getNodeValue());
            language.mResults.put(id, LanguageSpecificResult.load(attributes));
        }

        return language;
    }
}
