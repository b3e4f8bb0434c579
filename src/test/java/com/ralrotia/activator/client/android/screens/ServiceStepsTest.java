/*
 * Runs surveys through screens backed by devices or outside services: a card reader followed by an
 * AR target, a like page, an NFC tag read and then written, and a card payment that falls back to
 * cash. Each test feeds simulated input through Robolectric shadows or stub classes, then searches
 * the saved survey XML for the result of each prompt. writableTag builds a Tag whose service is a
 * dynamic proxy that records the message the app writes, so the write step can be checked without
 * hardware.
 */
package com.ralrotia.activator.client.android.screens;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.EditText;

import com.bbpos.swiper.SwiperController;
import com.ralrotia.activator.client.android.R;
import com.ralrotia.activator.client.android.ScreenStepsTest;
import com.ralrotia.activator.client.android.SurveyActivity;
import com.ralrotia.activator.client.android.facebook.FacebookActivity;
import com.ralrotia.activator.client.android.nfc.NFCActivity;
import com.ralrotia.activator.client.android.swipe.RoamSwipeActivity;

import IDTech.MSR.uniMag.uniMagReader;
import com.ralrotia.activator.client.android.ar.ARActivity;
import com.ralrotia.activator.client.android.swipe.IDTechSwipeActivity;

import org.junit.Test;
import org.ndeftools.Record;
import org.ndeftools.wellknown.TextRecord;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;

import stubs.unifeye.ShadowAS_UnifeyeSDKMobileJNI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServiceStepsTest extends ScreenStepsTest {

    /**
     * This single technology id appears both in the tag's tech list and in the proxy's getTechList
     * answer, so the tag and its service agree on what the tag supports.
     */
    private static final int NDEF_TECH = 6;

    private static final String SOCIAL = "<SurveyFile><Survey id=\"11\" name=\"Social\" licenseID=\"42\" culture=\"en-US\" workFlowType=\"3\">"
            + "<Prompt id=\"1\" type=\"59\" stepNumber=\"1\" text=\"Like us\" image=\"like.htm\" likeUrl=\"https://www.facebook.com/brand\" end=\"true\"/>"
            + "</Survey></SurveyFile>";

    /**
     * Step 1 reads a tag into the consumer attribute "badge", and step 2's writeAttribute names
     * that same attribute. Step 2 therefore writes what step 1 read, and the test expects VIP-7 in
     * both results.
     */
    private static final String TAGS = "<SurveyFile><Survey id=\"14\" name=\"Tags\" licenseID=\"42\" culture=\"en-US\" workFlowType=\"3\">"
            + "<Prompt id=\"1\" type=\"60\" stepNumber=\"1\" text=\"Tap the tag\" mode=\"read\" image=\"background_beach.png\" consumerAttribute=\"badge\"/>"
            + "<Prompt id=\"2\" type=\"60\" stepNumber=\"2\" text=\"Tap a new tag\" mode=\"write\" writeAttribute=\"badge\" end=\"true\"/>"
            + "</Survey></SurveyFile>";

    /**
     * The steps are routed as follows: the amount at step 3 jumps to 6 (card); a declined card
     * (false) goes to 7 (cash); cash accepted (true) goes to 8 and ends. Prompt ids differ from
     * step numbers (id 6 sits at step 3 and id 3 at step 6), so the assertions look prompts up by
     * promptID.
     */
    private static final String PAYMENT = "<SurveyFile><Survey id=\"12\" name=\"Payment\" licenseID=\"42\" culture=\"en-US\" workFlowType=\"3\">"
            + "<Prompt id=\"1\" type=\"9\" stepNumber=\"1\" text=\"Address\"/>"
            + "<Prompt id=\"2\" type=\"5\" stepNumber=\"2\" text=\"Zip\"/>"
            + "<Prompt id=\"6\" type=\"54\" stepNumber=\"3\" text=\"Amount\" resultStepNumber=\"6\"/>"
            + "<Prompt id=\"3\" type=\"49\" stepNumber=\"6\" text=\"Pay by card\" activationKey=\"KEY1\" userName=\"booth\" password=\"pw\" image=\"background_beach.png\">"
            + "<RoamResult text=\"true\" resultStepNumber=\"10\"/><RoamResult text=\"false\" resultStepNumber=\"7\"/></Prompt>"
            + "<Prompt id=\"4\" type=\"49\" stepNumber=\"7\" text=\"Pay cash\" activationKey=\"KEY1\" userName=\"booth\" password=\"pw\" cash=\"true\">"
            + "<RoamResult text=\"true\" resultStepNumber=\"8\"/><RoamResult text=\"false\" resultStepNumber=\"10\"/></Prompt>"
            + "<Prompt id=\"5\" type=\"56\" stepNumber=\"8\" text=\"Paid cash\" end=\"true\"/>"
            + "<Prompt id=\"10\" type=\"56\" stepNumber=\"10\" text=\"Other\" end=\"true\"/>"
            + "</Survey></SurveyFile>";

    /**
     * Step 1 names a reader config and step 2 names tracking and geometry files, all of which the
     * test serves as assets.
     */
    private static final String READERS = "<SurveyFile><Survey id=\"13\" name=\"Readers\" licenseID=\"42\" culture=\"en-US\" workFlowType=\"3\">"
            + "<Prompt id=\"1\" type=\"53\" stepNumber=\"1\" text=\"Swipe your card\" config=\"unimag.xml\" required=\"true\"/>"
            + "<Prompt id=\"2\" type=\"48\" stepNumber=\"2\" text=\"Find the poster\" trackingDataFileName=\"tracking.xml\""
            + " geometryFileName=\"plane.obj\" geometryType=\"2\" image=\"background_beach.png\" end=\"true\"/>"
            + "</Survey></SurveyFile>";

    @Test
    public void idtechSwipeAndArTargetAreRecorded() throws Exception {
        // After the XML come name and content pairs: a reader config with input and output
        // frequencies, an empty tracking document, and a one-line geometry file.
        startSurvey(READERS, "unimag.xml", "<ConfigParameters><InputFreq>48000</InputFreq><OutputFreq>24000</OutputFreq></ConfigParameters>",
                "tracking.xml", "<TrackingData/>", "plane.obj", "o plane");

        waitFor(IDTechSwipeActivity.class);
        assertTrue(uniMagReader.simulateSwipe("%B4111111111111111^LEE/DANA^28121010000?".getBytes(StandardCharsets.US_ASCII)));

        ARActivity ar = waitFor(ARActivity.class);
        // The GL callbacks are called directly, with null arguments. The first frame is drawn
        // while the target is out of view; after setTargetInView the second frame sees it. The
        // back press then ends the step, which is saved with result "true".
        ar.onSurfaceCreated(null, null);
        ar.onSurfaceChanged(null, 480, 800);
        ar.onDrawFrame(null);
        ShadowAS_UnifeyeSDKMobileJNI.setTargetInView(true);
        ar.onDrawFrame(null);
        ar.onBackPressed();

        String xml = savedSurvey();
        assertTrue(xml, between(xml, "promptID=\"1\"", "/>").contains("result=\"%B4111111111111111^LEE/DANA^28121010000?\""));
        assertTrue(xml, between(xml, "promptID=\"2\"", "/>").contains("result=\"true\""));
    }

    @Test
    public void facebookLoginAndLikeAreRecorded() throws Exception {
        startSurvey(SOCIAL, "like.htm", "<html><body><div data-href=\"{LIKE_URL}\"></div></body></html>");

        FacebookActivity facebook = waitFor(FacebookActivity.class);
        WebView web = facebook.findViewById(R.id.webview);
        // The client is queried only after the like page has loaded, because the WebViewClient may
        // not be attached before then.
        await(() -> shadowOf(web).getLastLoadedUrl() != null, "like page");
        // Facebook's pages load in the like page; its login page does not.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.facebook.com/brand"));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.facebook.com/login.php"));
        // The user presses Like: the page loads Facebook's like event.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.facebook.com/plugins/like/event?edge.create");

        String liked = between(savedSurvey(), "promptID=\"1\"", "/>");
        // Besides result "true", the like step must carry a token of 32 lower-case hex digits.
        assertTrue(liked, liked.contains("result=\"true\"") && liked.matches(".*token=\"[0-9a-f]{32}\".*"));
        // The result intent set by the like screen carries the user info, which is expected to be
        // JSON text with an "id" field.
        String user = shadowOf(facebook).getResultIntent().getStringExtra(FacebookActivity.FACEBOOK_USER_INFO);
        assertTrue(user, user != null && user.contains("\"id\""));
    }

    @Test
    public void nfcTagIsReadThenWritten() throws Exception {
        // NFC is declared as a system feature before the survey starts, so that it is already in
        // place when the NFC screen is created.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        startSurvey(TAGS);

        waitFor(NFCActivity.class);
        // The badge is a single external-type record whose payload is "VIP-7". It reaches the top
        // screen as an NDEF_DISCOVERED intent through newIntent on that screen's controller.
        NdefMessage badge = new NdefMessage(new NdefRecord(NdefRecord.TNF_EXTERNAL_TYPE, NdefRecord.RTD_TEXT, new byte[0],
                "VIP-7".getBytes(StandardCharsets.UTF_8)));
        screens.peek().newIntent(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] {badge}));

        // The second step writes the badge read in the first onto a writable tag.
        NdefMessage[] written = new NdefMessage[1];
        // The tag is built first, and then the second NFC screen (step 2) is awaited before the
        // tag is delivered to it as a TAG_DISCOVERED intent.
        Tag blank = writableTag(written);
        waitFor(NFCActivity.class);
        screens.peek().newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, blank));

        String xml = savedSurvey();
        assertTrue(xml, between(xml, "promptID=\"1\"", "/>").contains("result=\"VIP-7\""));
        assertTrue(xml, between(xml, "promptID=\"2\"", "/>").contains("result=\"VIP-7\""));
        // written[0] is filled in by the proxy's ndefWrite. The first record is parsed back as a
        // text record to confirm the badge text that was written.
        assertEquals("VIP-7", ((TextRecord) Record.parse(written[0].getRecords()[0])).getText());
    }

    /** A writable NDEF tag whose service keeps what is written; marked connected, as Robolectric's connect() doesn't. */
    public static Tag writableTag(NdefMessage[] written) {
        // The handler dispatches on method name only. ndefWrite stores its second argument in
        // written[0] and returns 0, connect and reconnect return 0, getTechList reports the one
        // technology, asBinder gives null, and every other call answers TRUE.
        INfcTag service = (INfcTag) Proxy.newProxyInstance(INfcTag.class.getClassLoader(), new Class<?>[] {INfcTag.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "ndefWrite":
                            written[0] = (NdefMessage) args[1];
                            return 0;
                        case "connect":
                        case "reconnect":
                            return 0;
                        case "getTechList":
                            return new int[] {NDEF_TECH};
                        case "asBinder":
                            return null;
                        default:
                            return Boolean.TRUE; // isTagUpToDate, isPresent, isNdef, ndefIsWritable
                    }
                });
        // This extras bundle is matched to NDEF_TECH by position. The tech list and the extras
        // array each hold one entry.
        Bundle ndef = new Bundle();
        ndef.putInt("ndefmaxlength", 137);
        ndef.putInt("ndefcardstate", 2); // read-write
        ndef.putInt("ndeftype", 2);
        Tag tag = new Tag(new byte[] {4, (byte) 0xA1}, new int[] {NDEF_TECH}, new Bundle[] {ndef}, 1, 1L, service);
        tag.setConnectedTechnology(NDEF_TECH);
        return tag;
    }

    @Test
    public void declinedCardFallsBackToCash() throws Exception {
        SurveyActivity survey = startSurvey(PAYMENT);
        ((EditText) survey.findViewById(R.id.survey_question)).setText("1 Main St");
        // Steps 1 to 3 are plain text steps, each filled in through survey_question and then
        // confirmed with next.
        next(survey);
        ((EditText) survey.findViewById(R.id.survey_question)).setText("33101");
        next(survey);
        ((EditText) survey.findViewById(R.id.survey_question)).setText("12.50");
        next(survey);

        waitFor(RoamSwipeActivity.class);
        // The swiper controller exists only once the swipe screen has created it, so the test
        // waits for it before plugging in.
        await(() -> SwiperController.getCurrent() != null, "swiper");
        SwiperController.getCurrent().simulatePlugIn();
        // The test retries simulateSwipe until it reports success, since the swiper may not be
        // armed straight after plug-in. The card swiped here is the one that gets declined.
        await(() -> SwiperController.getCurrent().simulateSwipe(
                "%B4111111111111111^LEE/DANA^2812101000000000000000?;4111111111111111=28121010000000000000?"), "swipe armed");

        String xml = savedSurvey();
        String card = between(xml, "promptID=\"3\" promptType=\"49\"", "/>");
        // The declined card routes to the cash step. That step saves authCode "cash" with success
        // "true" and routes to step 8, which is prompt 5.
        assertTrue(card, card.contains("success=\"false\"") && card.contains("clerkDisplay=\"DECLINED\""));
        String cash = between(xml, "promptID=\"4\" promptType=\"49\"", "/>");
        assertTrue(cash, cash.contains("authCode=\"cash\"") && cash.contains("success=\"true\""));
        assertTrue(xml, xml.contains("promptID=\"5\" promptType=\"56\""));
    }
}
