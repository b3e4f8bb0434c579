/*
 * Loads a two-step survey from an XML string, answers it in Spanish, and checks that the text
 * shown, the answers accepted and the saved file all follow the culture that was picked. The save
 * step writes into the surveys bucket, and the file it writes is decrypted with Security before it
 * is checked.
 */
package com.ralrotia.activator.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.ralrotia.activator.client.android.utils.Security;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

/** A language step switches the rest of a survey to the picked culture, and the saved survey records it. */
@RunWith(RobolectricTestRunner.class)
public class SurveyTest {

    /**
     * Step 1 offers two cultures, and either one leads to step 2, which ends the survey. The es-MX
     * language block translates prompt 1002 and result 21 only, so "Blue" keeps its base text.
     */
    private static final String SURVEY = "<SurveyFile>"
            + "<Survey id=\"5\" name=\"Tasting\" licenseID=\"42\" culture=\"en-US\" workFlowType=\"3\">"
            + " <Prompt id=\"1001\" type=\"33\" stepNumber=\"1\" text=\"Language?\">"
            + "  <CultureResult id=\"11\" text=\"English\" culture=\"en-US\" resultStepNumber=\"2\"/>"
            + "  <CultureResult id=\"12\" text=\"Espa\u00f1ol\" culture=\"es-MX\" resultStepNumber=\"2\"/>"
            + " </Prompt>"
            + " <Prompt id=\"1002\" type=\"1\" stepNumber=\"2\" text=\"Colour?\" end=\"true\">"
            + "  <Result id=\"21\" text=\"Red\"/><Result id=\"22\" text=\"Blue\"/>"
            + " </Prompt>"
            + "</Survey>"
            + "<Languages><Language culture=\"es-MX\">"
            + " <PromptText id=\"1002\" text=\"\u00bfColor?\"/><ResultText id=\"21\" text=\"Rojo\"/>"
            + "</Language></Languages>"
            + "</SurveyFile>";

    @Test
    public void pickedLanguageLocalisesLaterStepsAndIsSavedAsTheCulture() throws Exception {
        // save writes to external storage, so storage must be mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(SURVEY)));
        Survey survey = Survey.load(doc);

        Prompt language = survey.start();
        // The culture is chosen by the option's displayed text.
        assertTrue(language.saveAnswer("Espa\u00f1ol"));
        Prompt colour = survey.nextPrompt(language);
        assertEquals("\u00bfColor?", colour.getText());
        // Answers match the text as shown: the translated one, or the base text when none is given.
        assertFalse(colour.saveAnswer("Red"));
        assertTrue(colour.saveAnswer("Rojo"));
        assertTrue(colour.saveAnswer("Blue"));
        // Step 2 is marked as the end, so there is no next prompt.
        assertNull(survey.nextPrompt(colour));

        // The bucket directory has to exist before save writes into it.
        new File(ApplicationEx.SURVEY_BUCKET_NAME).mkdirs();
        String file = survey.save("user-1", "A7");
        // The saved file holds ASCII text, which Security.decrypt turns back into the XML.
        String xml = Security.decrypt(new String(Files.readAllBytes(new File(file).toPath()), StandardCharsets.US_ASCII));
        // (?s) makes "." match newlines, so the attribute can be found anywhere in the opening tag
        // wherever the tag sits in the file.
        assertTrue(xml, xml.matches("(?s).*<CapturedSurvey[^>]* culture=\"es-MX\".*"));
        assertTrue(xml, xml.matches("(?s).*<Step[^>]* culture=\"es-MX\".*"));
    }
}
