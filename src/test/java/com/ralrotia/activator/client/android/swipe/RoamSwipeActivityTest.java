/*
 * Drives RoamSwipeActivity on Robolectric with the extras of a charge, then plugs in and swipes a
 * card on the simulated reader that SwiperController.getCurrent returns. Once the swipe is taken
 * the screen is expected to finish with RESULT_OK, yet with SUCCESS false and the payment
 * service's decline text in ERROR.
 */
package com.ralrotia.activator.client.android.swipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.bbpos.swiper.SwiperController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

/** A card swiped into RoamSwipeActivity is charged, and the unpaid payment service's decline comes back. */
@RunWith(RobolectricTestRunner.class)
public class RoamSwipeActivityTest {

    @Test
    public void swipedCardIsDeclinedWithTheServiceError() {
        // IMAGE is a relative path made absolute against the process's working directory; the
        // other extras give the card holder, the transaction label and the amount to charge.
        Intent intent = new Intent()
                .putExtra("IMAGE", new File("stubs/server/data/assets/background_beach.png").getAbsolutePath())
                .putExtra("KEY", "ACT-1").putExtra("USER_NAME", "booth").putExtra("PASSWORD", "pw")
                .putExtra("TRANSACTION_LABEL", "Tasting").putExtra("QA", false)
                .putExtra("NAME", "Jo Doe").putExtra("ADDRESS", "1 Main St").putExtra("POSTAL_CODE", "02134")
                .putExtra("EMAIL", "jo@example.invalid").putExtra("STATE", "MA").putExtra("CITY", "Boston")
                .putExtra("CHARGE_AMOUNT", "12.50");
        ActivityController<RoamSwipeActivity> swipe = Robolectric.buildActivity(RoamSwipeActivity.class, intent).setup();
        // Runs any work that setup posted to the main looper before the test reaches for the
        // current reader.
        shadowOf(Looper.getMainLooper()).idle();

        SwiperController reader = SwiperController.getCurrent();
        reader.simulatePlugIn();
        // The swipe string holds a track 1 section between % and ? followed by a track 2 section
        // between ; and ?.
        assertTrue(reader.simulateSwipe("%B4111111111111111^DOE/JO^2512101000000000000000?;4111111111111111=25121010000000000000?"));
        // A second idle lets the part of the swipe's handling that reaches the main looper finish
        // the activity before its result is read.
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity shadow = shadowOf(swipe.get());
        assertTrue(swipe.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The default of true means that a missing SUCCESS extra also fails here, so the extra
        // must be present and false.
        assertFalse(shadow.getResultIntent().getBooleanExtra(RoamSwipeActivity.SUCCESS, true));
        assertEquals("Declined: no payment service in this build",
                shadow.getResultIntent().getStringExtra(RoamSwipeActivity.ERROR));
    }
}
