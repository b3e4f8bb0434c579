/*
 * Drives one survey through its signature, tap-to-continue landing, coin toss, shake, HTML game
 * and video screens in Robolectric, then reads the saved survey XML. Each screen is reached with
 * waitFor and given the input it needs: touch events, clicks, looper time, or calls into the
 * page's script bridge and the video completion listener. The final assertions check the
 * signature's photo file, the empty results of the steps that take no answer, and the score sent
 * back by the game page.
 */
package com.ralrotia.activator.client.android.screens;

import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import com.ralrotia.activator.client.android.ApplicationEx;
import com.ralrotia.activator.client.android.ImageClickActivity;
import com.ralrotia.activator.client.android.R;
import com.ralrotia.activator.client.android.ScreenStepsTest;
import com.ralrotia.activator.client.android.ShakeActivity;
import com.ralrotia.activator.client.android.SignatureActivity;
import com.ralrotia.activator.client.android.SurveyActivity;
import com.ralrotia.activator.client.android.cointoss.CoinTossActivity;
import com.ralrotia.activator.client.android.flash.FlashActivity;
import com.ralrotia.activator.client.android.video.VideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import stubs.camera.ShadowDisplayVideoView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenGamesTest extends ScreenStepsTest {

    /**
     * Accept on step 1 routes to step 2 and Decline to step 9, and steps 2 to 6 then follow in
     * order until step 6 ends the survey. Because the test accepts, step 9 is never shown. The
     * game step names game.htm, which the test serves itself.
     */
    private static final String SURVEY = "<SurveyFile><Survey id=\"7\" name=\"Screens\" licenseID=\"42\" culture=\"en-US\" workFlowType=\"3\">"
            + "<Prompt id=\"1\" type=\"12\" stepNumber=\"1\" text=\"I agree to the waiver\">"
            + "<Result id=\"11\" text=\"Accept\" resultStepNumber=\"2\"/><Result id=\"12\" text=\"Decline\" resultStepNumber=\"9\"/></Prompt>"
            + "<Prompt id=\"2\" type=\"15\" stepNumber=\"2\" text=\"Welcome\" image=\"background_beach.png\"/>"
            + "<Prompt id=\"3\" type=\"20\" stepNumber=\"3\" text=\"Toss\" image=\"background_beach.png\"/>"
            + "<Prompt id=\"4\" type=\"26\" stepNumber=\"4\" text=\"Shake it\" image=\"background_beach.png\"/>"
            + "<Prompt id=\"5\" type=\"29\" stepNumber=\"5\" text=\"Play\" image=\"game.htm\"/>"
            + "<Prompt id=\"6\" type=\"30\" stepNumber=\"6\" text=\"Watch\" image=\"clip.mp4\" end=\"true\"/>"
            + "<Prompt id=\"9\" type=\"56\" stepNumber=\"9\" text=\"Declined\" end=\"true\"/>"
            + "</Survey></SurveyFile>";

    @Test
    public void signatureLandingCoinShakeFlashVideoRunAndAreSaved() throws Exception {
        SurveyActivity survey = startSurvey(SURVEY, "game.htm", "<html><body>game</body></html>");

        SignatureActivity signature = waitFor(SignatureActivity.class);
        // The waiver screen is handed the text of prompt 1 in its WAIVER extra.
        assertEquals("I agree to the waiver", signature.getIntent().getStringExtra("WAIVER"));
        View pad = signature.findViewById(R.id.signature);
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 200, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 200, 200, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_MOVE, 10, 200, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, 10, 200, 0));
        signature.findViewById(R.id.signature_accept_button).performClick();

        ImageClickActivity landing = waitFor(ImageClickActivity.class);
        // The landing step moves on only after its layout is tapped.
        landing.findViewById(R.id.image_click_layout).performClick();

        CoinTossActivity coin = waitFor(CoinTossActivity.class);
        coin.findViewById(R.id.coin_toss_layout).performClick();
        // The toss shows its outcome after a delay, so 2.5 s of looper time is run first. The
        // outcome is random, which is why the message is matched against either text.
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        assertTrue(((TextView) coin.findViewById(R.id.coin_toss_message)).getText().toString().matches("Heads!|Tails!"));
        // A further 2.5 s lets the coin screen move on by itself, since no input is given before
        // the shake screen is awaited.
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);

        ShakeActivity shake = waitFor(ShakeActivity.class);
        assertEquals("Shake it", shake.getIntent().getStringExtra("MESSAGE"));
        shake.findViewById(R.id.shake_next_button).performClick();

        FlashActivity flash = waitFor(FlashActivity.class);
        WebView web = flash.findViewById(R.id.flash_webview);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/assets/game.htm"));
        Object bridge = shadowOf(web).getJavascriptInterface("Android");
        bridge.getClass().getMethod("result", String.class).invoke(bridge, "score=7");
        bridge.getClass().getMethod("exit").invoke(bridge);

        VideoActivity video = waitFor(VideoActivity.class);
        // The video path joins the assets bucket with the prompt's image attribute, clip.mp4.
        assertEquals(ApplicationEx.ASSETS_BUCKET_NAME + "/clip.mp4", video.getIntent().getStringExtra("VIDEO_PATH"));
        // Firing the stored completion listener stands in for the end of playback. Step 6 is the
        // ending step, so this is what leads to the survey being saved.
        VideoView view = video.findViewById(R.id.surface_video_view);
        ((ShadowDisplayVideoView) Shadow.extract(view)).getOnCompletionListener().onCompletion(null);

        String xml = savedSurvey();
        String signed = between(xml, "promptID=\"1\" promptType=\"12\"", "/>");
        // The regex keeps only the .jpg name held in the signature step's result attribute, and
        // that name is looked up under the photo bucket.
        String file = signed.replaceAll(".*result=\"([^\"]+\\.jpg)\".*", "$1");
        assertTrue(signed, new File(ApplicationEx.PHOTO_BUCKET_NAME, file).length() > 0);
        // Each pair of step number and type picks out a step that takes no answer, and each of
        // these must be saved with an empty result.
        for (String step : new String[] {"2\" promptType=\"15", "3\" promptType=\"20", "4\" promptType=\"26", "6\" promptType=\"30"}) {
            assertTrue(step, between(xml, "promptID=\"" + step + "\"", "/>").contains("result=\"\""));
        }
        assertTrue(xml, between(xml, "promptID=\"5\" promptType=\"29\"", "/>").contains("result=\"score=7\""));
    }
}
