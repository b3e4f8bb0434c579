package com.ralrotia.activator.client.android.languages;

import android.util.Log;

import java.io.Serializable;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * The translations of one survey file, keyed by culture. They are read from every Language element
 * of the document, which must sit outside the Survey element (Survey.load(Node) takes every Prompt
 * and the first MMS under Survey), for example:
 *
 * <pre>
 * &lt;Languages&gt;
 *   &lt;Language culture="es-MX"&gt;
 *     &lt;MMS subject="..." body="..."/&gt;
 *     &lt;PromptText id="1001" text="..." image="..." landscapeImage="..." hint="..." hintUrl="..."
 *                 requiredMsg="..." longText="..."/&gt;
 *     &lt;ResultText id="101" text="..."/&gt;
 *   &lt;/Language&gt;
 * &lt;/Languages&gt;
 * </pre>
 */
public class Languages implements Serializable {
    private static final String TAG = "Languages";

    private static final String LANGUAGE = "Language";

    private HashMap<String, Language> mLanguages = new HashMap<String, Language>();

    public Languages() {

    }

    public void addLanguage(Language language) {
        mLanguages.put(language.getCulture(), language);
    }

    /**
     * The language of the given culture, or null when the file has none.
     */
    public Language getLanguage(String culture) {
        return mLanguages.get(culture);
    }

    /**
     * Returns null if any Language element cannot be read; the survey then runs in its base
     * culture only.
     */
    public static Languages load(Document doc) {

        Languages languages = new Languages();

        try {
            NodeList languageNodeList = doc.getElementsByTagName(LANGUAGE);
            for (int j = 0; j < languageNodeList.getLength(); j++) {
                languages.addLanguage(Language.load(languageNodeList.item(j)));
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
            return null;
        }
        return languages;
    }
}
