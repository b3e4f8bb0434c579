/*
 * Runs survey steps that hand work to other apps and checks the intents sent out and the results
 * saved. Each test waits until the survey has started an activity and takes that outgoing intent.
 * It asserts on the intent's action, component, type or data, then answers it with a result code
 * and optional data. The marketjs case builds LaunchAppActivity by hand, as the relay between the
 * game and the survey. The saved survey XML is checked last.
 */
package com.ralrotia.activator.client.android.screens;

import android.app.Activity;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;

import com.google.zxing.integration.android.IntentIntegrator;
import com.ralrotia.activator.client.android.ApplicationEx;
import com.ralrotia.activator.client.android.LaunchAppActivity;
import com.ralrotia.activator.client.android.ScreenStepsTest;
import com.ralrotia.activator.client.android.SurveyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OutsideAppsTest extends ScreenStepsTest {

    /**
     * Step 2's text is an activity class name, and step 3 pairs a PDF asset with its content type.
     */
    private static final String SURVEY = "<SurveyFile><Survey id=\"9\" name=\"Apps\" licenseID=\"42\" culture=\"en-US\" workFlowType=\"3\">"
            + "<Prompt id=\"1\" type=\"11\" stepNumber=\"1\" text=\"Scan the code\" allowMultiple=\"false\"/>"
            + "<Prompt id=\"2\" type=\"21\" stepNumber=\"2\" text=\"com.example.game.MainActivity\"/>"
            + "<Prompt id=\"3\" type=\"55\" stepNumber=\"3\" text=\"Brochure\" image=\"brochure.pdf\" contentType=\"application/pdf\" end=\"true\"/>"
            + "</Survey></SurveyFile>";

    @Test
    public void barcodeLaunchAndSelectAppRunInOtherApps() throws Exception {
        // The zxing Barcode Scanner app is installed.
        ComponentName capture = new ComponentName("com.google.zxing.client.android", "com.google.zxing.client.android.CaptureActivity");
        // An implicit startActivity only resolves to filters that carry CATEGORY_DEFAULT, so
        // without this category the SCAN intent would find no scanner.
        IntentFilter scanFilter = new IntentFilter("com.google.zxing.client.android.SCAN");
        scanFilter.addCategory(Intent.CATEGORY_DEFAULT);
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(capture);
        packages.addIntentFilterForActivity(capture, scanFilter);

        SurveyActivity survey = startSurvey(SURVEY);
        await(() -> shadowOf(survey).peekNextStartedActivity() != null, "scan started");
        // The scan must be started for a result with zxing's IntentIntegrator request code, so the
        // answer can be matched to it.
        assertEquals(IntentIntegrator.REQUEST_CODE, shadowOf(survey).peekNextStartedActivityForResult().requestCode);
        Intent scan = outsideIntent();
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        // RESULT_OK with SCAN_RESULT and SCAN_RESULT_FORMAT is the shape of a zxing scan answer.
        // SCAN_RESULT is expected later as step 1's saved result.
        returnFromOutside(scan, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "0123456789012").putExtra("SCAN_RESULT_FORMAT", "EAN_13"));

        await(() -> shadowOf(survey).peekNextStartedActivity() != null, "game launched");
        Intent game = outsideIntent();
        // "com.example.game.MainActivity" is split at its last dot: the package "com.example.game"
        // and the full class name become the explicit component.
        assertEquals("com.example.game", game.getComponent().getPackageName());
        assertEquals("com.example.game.MainActivity", game.getComponent().getClassName());
        // Returning code 0 with no data still moves the survey on to the next step.
        returnFromOutside(game, 0, null);

        await(() -> shadowOf(survey).peekNextStartedActivity() != null, "viewer chosen");
        Intent view = outsideIntent();
        assertEquals("application/pdf", view.getType());
        assertEquals("file://" + ApplicationEx.ASSETS_BUCKET_NAME + "/brochure.pdf", view.getDataString());
        returnFromOutside(view, 0, null);

        String xml = savedSurvey();
        assertTrue(xml, between(xml, "promptID=\"1\"", "/>").contains("result=\"0123456789012\""));
        assertTrue(xml, xml.contains("promptID=\"2\" promptType=\"21\""));
        assertTrue(xml, xml.contains("promptID=\"3\" promptType=\"55\""));
    }

    /** The marketjs game runs through LaunchAppActivity: without the game the step moves on; the game's answer is saved. */
    @Test
    public void marketjsGameAnswerComesBackThroughLaunchAppActivity() throws Exception {
        // Both steps name the same marketjs component. The first is run with the game absent and
        // the second with an answer coming back.
        SurveyActivity survey = startSurvey("<SurveyFile><Survey id=\"9\" name=\"Apps\" licenseID=\"42\" culture=\"en-US\" workFlowType=\"3\">"
                + "<Prompt id=\"1\" type=\"21\" stepNumber=\"1\" text=\"com.marketjs.toyotanhraccast\" component=\"com.marketjs.toyotanhraccast\"/>"
                + "<Prompt id=\"2\" type=\"21\" stepNumber=\"2\" text=\"com.marketjs.toyotanhraccast\" component=\"com.marketjs.toyotanhraccast\" end=\"true\"/>"
                + "</Survey></SurveyFile>");
        await(() -> shadowOf(survey).peekNextStartedActivity() != null, "game asked for");
        Intent relay = outsideIntent();
        assertEquals("HANDLE_RALROTIA_NOTIFICATION", relay.getAction());
        // The game is not installed: LaunchAppActivity closes, and the user comes back to the survey.
        assertTrue(Robolectric.buildActivity(LaunchAppActivity.class, relay).setup().get().isFinishing());
        returnFromOutside(relay, 0, null);

        await(() -> shadowOf(survey).peekNextStartedActivity() != null, "game asked for again");
        relay = outsideIntent();
        // The game answers through LaunchAppActivity, which passes the answer to the survey and closes.
        Intent answer = new Intent("HANDLE_MARKETJS_NOTIFICATION").putExtra(Intent.EXTRA_TEXT, "1200 points");
        assertTrue(Robolectric.buildActivity(LaunchAppActivity.class, answer).setup().get().isFinishing());
        // The answer from LaunchAppActivity reaches the survey through work queued on the main
        // looper. Idling the looper here lets it arrive before the relay's own result returns.
        ShadowLooper.idleMainLooper();
        returnFromOutside(relay, 0, null);

        String xml = savedSurvey();
        // The game's EXTRA_TEXT becomes the saved result of step 2, the step that was waiting when
        // the answer arrived.
        assertTrue(xml, between(xml, "promptID=\"2\"", "/>").contains("result=\"1200 points\""));
    }
}
