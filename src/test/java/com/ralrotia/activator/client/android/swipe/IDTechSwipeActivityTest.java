package com.ralrotia.activator.client.android.swipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.ralrotia.activator.client.android.filteredscan.FilterPrompt;
import com.ralrotia.activator.client.android.filteredscan.FilterScanFactory;
import com.ralrotia.activator.client.android.filteredscan.FilterScanner;
import com.zallatia.unimag.autoconfig.ConfigParameter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import IDTech.MSR.uniMag.uniMagReader;

/**
 * The IDTech swipe screen as SurveyActivity starts it for a type 53 step (IMAGE, LANDSCAPE_IMAGE,
 * configFileName), with a reader config written in AutoConfig's XML form and a swipe handed to the
 * reader stand-in in place of the audio jack.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IDTechSwipeActivityTest {

    private static final String CARD = "%B4111111111111111^DOE/JOHN^25121010000?";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aSwipeComesBackAsTheResultAndIsCutByTheStepsFilter() throws Exception {
        ActivityController<IDTechSwipeActivity> controller = start(readerConfig());
        IDTechSwipeActivity swiper = controller.get();
        try {
            assertTrue("the reader waits for a card", uniMagReader.simulateSwipe(CARD.getBytes(StandardCharsets.US_ASCII)));
            idleUntilFinished(swiper);

            ShadowActivity shadow = shadowOf(swiper);
            assertEquals(Activity.RESULT_OK, shadow.getResultCode());
            String result = shadow.getResultIntent().getStringExtra("RESULT");
            // The reader's closing CR is gone: SurveyActivity saves this string as the answer.
            assertEquals(CARD, result);
            assertFalse("a swipe after the answer is not taken", uniMagReader.simulateSwipe(CARD.getBytes()));

            // What SurveyActivity does with RESULT_OK for type 53 when the step has a filter.
            File filter = folder.newFile("card_filter.xml");
            Files.write(filter.toPath(), ("<Prompts>"
                    + "<Prompt type=\"7\" tag=\"{PAN}\" format=\"fixed\" start=\"2\" length=\"16\"/>"
                    + "<Prompt type=\"8\" tag=\"{NAME}\" format=\"delimited\" delimiter=\"^\" delimiterIndex=\"1\"/>"
                    + "<Prompt type=\"9\" tag=\"{REST}\" format=\"delimited\" delimiter=\"^\" delimiterIndex=\"2\"/>"
                    + "</Prompts>").getBytes(StandardCharsets.UTF_8));
            FilterScanner scanner = FilterScanFactory.getInstance().getFilterScanner(filter.getPath());
            scanner.process(result);
            List<FilterPrompt> prompts = scanner.getPrompts();
            assertEquals("4111111111111111", prompts.get(0).getValue());
            assertEquals("DOE/JOHN", prompts.get(1).getValue());
            assertEquals("25121010000?", prompts.get(2).getValue());
        } finally {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void noCardBackAndAnUnreadableConfigAllCancel() throws Exception {
        // No card: the reader's wait runs out. The screen waits 20 s; here the wait is re-armed
        // on the screen's own reader with 1 s, and the reader's timer reports the timeout.
        ActivityController<IDTechSwipeActivity> controller = start(readerConfig());
        IDTechSwipeActivity swiper = controller.get();
        Field readerField = IDTechSwipeActivity.class.getDeclaredField("mReader");
        readerField.setAccessible(true);
        ((uniMagReader) readerField.get(swiper)).startSwipeCard(1);
        idleUntilFinished(swiper);
        assertCancelled(swiper);
        assertFalse("the reader no longer waits", uniMagReader.simulateSwipe(CARD.getBytes()));
        controller.pause().stop().destroy();

        // Back while the reader waits
        controller = start(readerConfig());
        swiper = controller.get();
        swiper.onBackPressed();
        assertCancelled(swiper);
        assertFalse(uniMagReader.simulateSwipe(CARD.getBytes()));
        controller.pause().stop().destroy();

        // A config file that is not there
        controller = start(new File(folder.getRoot(), "missing.xml"));
        swiper = controller.get();
        assertCancelled(swiper);
        controller.pause().stop().destroy();
    }

    /**
     * A reader config as AutoConfig saves it (ConfigParameter.toXMLString).
     */
    private File readerConfig() throws Exception {
        ConfigParameter found = new ConfigParameter("Samsung", "GT-I9000");
        found.setInputFrequency(48000);
        found.setOutputFrequency(48000);
        found.setBaudRate(9600);
        found.setAudioRecordBufferSize(16384);
        found.setReadBufferSize(4096);
        File config = folder.newFile();
        Files.write(config.toPath(), found.toXMLString().getBytes(StandardCharsets.UTF_8));
        return config;
    }

    /**
     * The extras SurveyActivity's LAYOUT_IDTECH_SWIPE gives the screen.
     */
    private ActivityController<IDTechSwipeActivity> start(File config) throws Exception {
        File image = new File(folder.getRoot(), "swipe.png");
        if (!image.exists()) {
            try (FileOutputStream out = new FileOutputStream(image)) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        Intent intent = new Intent(Intent.ACTION_MAIN)
                .putExtra("IMAGE", image.getPath())
                .putExtra("LANDSCAPE_IMAGE", image.getPath())
                .putExtra("configFileName", config.getPath());
        return Robolectric.buildActivity(IDTechSwipeActivity.class, intent).setup();
    }

    /**
     * The reader answers on its own threads; the screen takes the answer on the main looper.
     */
    private static void idleUntilFinished(Activity activity) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("the screen finished", activity.isFinishing());
    }

    private static void assertCancelled(Activity activity) {
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadow.getResultCode());
        // SurveyActivity reads the result intent; it must be there, without a card.
        assertNotNull(shadow.getResultIntent());
        assertFalse(shadow.getResultIntent().hasExtra("RESULT"));
    }
}
