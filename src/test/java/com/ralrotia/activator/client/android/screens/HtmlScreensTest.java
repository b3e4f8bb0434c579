/*
 * Runs surveys whose steps are HTML pages and checks how they fill pages, scan licences and route
 * answers. startSurvey loads the survey XML together with asset name/content pairs. waitFor then
 * returns each screen as it comes up. The page's JavaScript object named "Android" is reached by
 * reflection and called to post answers and to exit. Menu items are chosen from the left drawer by
 * their text. At the end the saved survey XML is checked for each prompt's result, and a second
 * run is cancelled.
 */
package com.ralrotia.activator.client.android.screens;

import android.Manifest;
import android.widget.EditText;
import android.widget.ListView;
import android.webkit.WebView;

import com.ralrotia.activator.client.android.ApplicationEx;
import com.ralrotia.activator.client.android.R;
import com.ralrotia.activator.client.android.ScreenStepsTest;
import com.ralrotia.activator.client.android.SurveyActivity;
import com.ralrotia.activator.client.android.driverslicense.DLScanActivity;
import com.ralrotia.activator.client.android.html.HtmlActivity;
import com.ralrotia.activator.client.android.stats.LocalStatsActivity;
import com.microblink.blinkid.view.recognition.RecognizerRunnerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HtmlScreensTest extends ScreenStepsTest {

    /**
     * Prompts 101 and 102 carry htmlTag names fname and lname, which are the keys the page later
     * posts. Their results are expected on the saved prompts 101 and 102.
     */
    private static final String SURVEY = "<SurveyFile><Survey id=\"8\" name=\"Pages\" licenseID=\"42\" culture=\"en-US\" workFlowType=\"3\">"
            + "<Prompt id=\"1\" type=\"37\" stepNumber=\"1\" text=\"Form\" image=\"form.htm\" useTags=\"true\" scanDLMenu=\"true\"/>"
            + "<Prompt id=\"2\" type=\"31\" stepNumber=\"2\" text=\"Info\" image=\"info.htm\" end=\"true\"/>"
            + "<Prompt id=\"101\" type=\"7\" stepNumber=\"101\" text=\"First\" htmlTag=\"fname\" resultStepNumber=\"2\"/>"
            + "<Prompt id=\"102\" type=\"8\" stepNumber=\"102\" text=\"Last\" htmlTag=\"lname\" resultStepNumber=\"2\"/>"
            + "</Survey></SurveyFile>";

    /** A licence barcode: AAMVA header, one DL subfile. */
    private static final String LICENCE = "@\n\u001e\rANSI 636000080001DL00310100DLDAQD1234567\nDCSLEE\nDACDANA\nDBB01151990\r";

    /**
     * The bridge's class is not referenced here, so its methods are called by name through
     * reflection.
     */
    private static Object bridge(HtmlActivity page) {
        return shadowOf((WebView) page.findViewById(R.id.webview)).getJavascriptInterface("Android");
    }

    /**
     * Matches the drawer's adapter items by equality with the menu label and clicks at that
     * position, using the position as the id. A label that is absent throws an AssertionError and
     * fails the test at once.
     */
    private static void menu(HtmlActivity page, String item) {
        ListView list = page.findViewById(R.id.left_drawer);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (item.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no menu item " + item);
    }

    @Test
    public void formFieldsScanAndMenuThenCancel() throws Exception {
        // Camera permission is granted before the survey starts, ahead of the licence scan chosen
        // from the menu.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        startSurvey(SURVEY, "form.htm", "<html><body>Form for {EVENTNAME}</body></html>",
                "info.htm", "<html><body>Info</body></html>");

        HtmlActivity form = waitFor(HtmlActivity.class);
        // The form is shown from result.htm in the assets bucket, not from form.htm. The file
        // holds the page with {EVENTNAME} already replaced by the event name, "Spring Launch".
        assertEquals("file://" + ApplicationEx.ASSETS_BUCKET_NAME + "/result.htm", form.getIntent().getStringExtra("URL"));
        assertTrue(new String(Files.readAllBytes(new File(ApplicationEx.ASSETS_BUCKET_NAME, "result.htm").toPath()))
                .contains("Form for Spring Launch"));

        menu(form, HtmlActivity.SCAN_DL);
        DLScanActivity scan = waitFor(DLScanActivity.class);
        assertTrue(((RecognizerRunnerView) scan.findViewById(R.id.recognizerRunnerView)).scan(LICENCE));
        waitFor(HtmlActivity.class);
        // The licence's AAMVA DAC element (first name) and DAQ element (ID number) must be pushed
        // into the page as JavaScript that sets the FName and IdNumber fields.
        String js = shadowOf((WebView) form.findViewById(R.id.webview)).getLastEvaluatedJavascript();
        assertTrue(js, js.contains("\"FName\").value = \"DANA\"") && js.contains("\"IdNumber\").value = \"D1234567\""));

        Object bridge = bridge(form);
        // The answer string is semicolon-separated key=value pairs keyed by htmlTag. Here
        // fname=Dana goes to prompt 101 and lname=Lee goes to prompt 102.
        bridge.getClass().getMethod("result", String.class).invoke(bridge, "fname=Dana;lname=Lee");
        bridge.getClass().getMethod("exit").invoke(bridge);

        HtmlActivity info = waitFor(HtmlActivity.class);
        // Local stats opens its own activity. Finishing it returns to the info page, and only then
        // does the next menu action work.
        menu(info, HtmlActivity.LOCAL_STATS);
        waitFor(LocalStatsActivity.class).finish();
        waitFor(HtmlActivity.class);
        menu(info, HtmlActivity.ONLINE_STATS);
        // Online stats loads into the same WebView, a URL built with eventID 1 and token token-1.
        assertTrue(shadowOf((WebView) info.findViewById(R.id.webview)).getLastLoadedUrl().endsWith("/stats?eventID=1&token=token-1"));
        bridge = bridge(info);
        bridge.getClass().getMethod("exit").invoke(bridge);

        String xml = savedSurvey();
        assertTrue(xml, between(xml, "promptID=\"101\"", "/>").contains("result=\"Dana\""));
        assertTrue(xml, between(xml, "promptID=\"102\"", "/>").contains("result=\"Lee\""));
        assertTrue(xml, xml.contains("promptID=\"2\" promptType=\"31\""));

        // The survey starts again; Cancel Survey from the menu ends it without saving.
        SurveyActivity again = survey();
        HtmlActivity next = waitFor(HtmlActivity.class);
        menu(next, HtmlActivity.CANCEL_SURVEY);
        await(() -> again.isFinishing(), "cancelled survey");
        // Only the first, completed run left a file in the survey bucket, so the cancelled run
        // saved nothing.
        assertEquals(1, new File(ApplicationEx.SURVEY_BUCKET_NAME).list().length);
    }

    /** A photo made from an HTML page: the page shows the consumer's answers in place of their tags. */
    @Test
    public void htmlPhotoPageShowsConsumerAnswers() throws Exception {
        // Prompt 1's consumerAttribute {FIRSTNAME} names the tag that the card page uses. The
        // answer typed at step 1 must replace it in the composed page.
        SurveyActivity survey = startSurvey("<SurveyFile><Survey id=\"8\" name=\"Pages\" licenseID=\"42\" culture=\"en-US\" workFlowType=\"3\">"
                + "<Prompt id=\"1\" type=\"7\" stepNumber=\"1\" text=\"First\" consumerAttribute=\"{FIRSTNAME}\"/>"
                + "<Prompt id=\"2\" type=\"6\" stepNumber=\"2\" text=\"Card\" htmlComposite=\"card.htm\" end=\"true\"/>"
                + "</Survey></SurveyFile>", "card.htm", "<html><body>Hello {FIRSTNAME}</body></html>");
        ((EditText) survey.findViewById(R.id.survey_question)).setText("Dana");
        next(survey);

        String url = waitFor(HtmlActivity.class).getIntent().getStringExtra("URL");
        assertTrue(url, new String(Files.readAllBytes(new File(url.substring("file://".length())).toPath())).contains("Hello Dana"));
    }
}
