/*
 * Robolectric tests that drive the app's screens the way a user would and check the rules each
 * screen enforces. Most tests serve the sample data, store a registration, launch Startup and then
 * use waitFor or waitUntil, which run the main looper and the app's threads until a screen or
 * condition appears. The tests then check toasts, dialog text, whether a screen is finishing and
 * which intent it started. Each test starts from a reset app because Tries runs freshApp before
 * and after it.
 */
package com.ralrotia.activator.client.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.NumberPicker;

import com.ralrotia.activator.client.android.io.Registration;
import com.ralrotia.activator.client.android.io.UploadService;
import com.ralrotia.activator.client.android.io.UserGateway;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** The rules the shell jobs rest on: PIN checks, un-register refusal, event picker, expiry and test events, menus. */
@RunWith(RobolectricTestRunner.class)
public class ShellRulesTest extends ShellScreens {

    @Test
    public void aShortPinAndAPinTheServerDoesNotKnowAreRefused() throws Exception {
        // The registration has to be stored before launch, so that Startup goes on to UserLogin
        // instead of RegisterDevice.
        registeredWithSampleData();
        launch();
        UserLogin login = waitFor(UserLogin.class);

        // Two characters is fewer than four, so the PIN is refused as soon as OK is clicked, and
        // the toast can be read without running the looper.
        enterPin(login, "12");
        assertEquals("PIN must be at least 4 characters.", ShadowToast.getTextOfLatestToast());

        // "9999" passes the length check, so the refusal has to come back from the server, and
        // waitUntil keeps the looper running until the toast shows.
        enterPin(login, "9999");
        waitUntil("the server's answer", () -> "Invalid PIN...".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        // A refused PIN must leave no cached user for that PIN and no current user on the
        // application.
        assertNull(UserGateway.getUser(login, "9999"));
        assertNull(app().getCurrentUser());
    }

    @Test
    public void unregisterFromTheMenuIsRefusedWhileFilesUpload() throws Exception {
        registeredWithSampleData();
        launch();
        UserLogin login = waitFor(UserLogin.class);
        // The flag is static, and Tries.resetApp sets it back to false before and after every
        // test.
        UploadService.filesToUpload = true;

        shadowOf(login).clickMenuItem(R.id.unregister);
        // The menu item first asks for confirmation; the refusal only comes after YES is pressed.
        clickDialog(DialogInterface.BUTTON_POSITIVE);

        assertEquals("Files still uploading. Please wait...", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertTrue(Registration.isRegistered(login));
    }

    @Test
    public void theEventSearchFiltersNamesShowsThePickedDatesAndItsPlaceholderCannotBeChosen() throws Exception {
        // toEventPicker logs in with PIN 1234 and returns the event list that follows.
        SelectChoiceActivity events = toEventPicker();
        NumberPicker picker = events.findViewById(R.id.multiple_choice);

        // The lowercase "tour" still finds "Winter Tour", so the filter matches part of a name
        // without regard to case.
        searchBox(events).setText("tour");
        assertArrayEquals(new String[] {"Winter Tour"}, picker.getDisplayedValues());
        // With one entry left, OK opens a details dialog instead of starting the event; NO closes
        // it and leaves the picker open.
        events.findViewById(R.id.button_ok).performClick();
        assertTrue(dialogText().contains("Starts: Jan 5, 2026 08:00 AM"));
        clickDialog(DialogInterface.BUTTON_NEGATIVE);

        // When nothing matches, the list holds only the no_events placeholder, and OK on it opens
        // no dialog, so dialogText returns an empty string.
        searchBox(events).setText("zzz");
        String none = events.getString(R.string.no_events);
        assertArrayEquals(new String[] {none}, picker.getDisplayedValues());
        events.findViewById(R.id.button_ok).performClick();
        assertEquals("", dialogText());

        // Clearing the search brings back all three sample events.
        searchBox(events).setText("");
        assertEquals(3, picker.getDisplayedValues().length);
    }

    @Test
    public void anExpiredEventAsksBeforeTheSurveyStarts() throws Exception {
        pick(toEventPicker(), "Winter Tour");
        waitFor(Startup.class);
        waitUntil("the expiry question", () -> dialogText().contains("Event has expired. Continue?"));
        clickDialog(DialogInterface.BUTTON_POSITIVE);

        // getIntExtra falls back to 0, so a missing PHOTO_MODE extra would fail the check just as
        // a wrong value would.
        assertEquals(3, waitForSurveyStart().getIntExtra("PHOTO_MODE", 0));
    }

    @Test
    public void answeringNoToATestEventEndsTheApp() throws Exception {
        pick(toEventPicker(), "Booth Rehearsal");
        waitFor(Startup.class);
        // The question text comes from the app's own string resource, so it is read through the
        // Startup screen that is on top.
        waitUntil("the test-event question", () -> dialogText().contains(startup().getString(R.string.test_event)));
        clickDialog(DialogInterface.BUTTON_NEGATIVE);

        assertTrue(startup().isFinishing());
        // NO finishes Startup without starting the survey.
        assertNull(shadowOf(startup()).getNextStartedActivity());
    }

    @Test
    public void homeFromTheLoginMenuOpensAnotherLauncher() throws Exception {
        registeredWithSampleData();
        launch();
        UserLogin login = waitFor(UserLogin.class);
        // Only the ResolveInfo added here answers the home intent, so the intent the menu starts
        // has to name its package.
        ResolveInfo other = new ResolveInfo();
        other.activityInfo = new ActivityInfo();
        other.activityInfo.packageName = "com.example.launcher";
        other.activityInfo.name = "com.example.launcher.Home";
        shadowOf(login.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), other);

        shadowOf(login).clickMenuItem(R.id.home);

        Intent started = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, started.getAction());
        assertEquals("com.example.launcher", started.getPackage());
    }

    @Test
    public void aScreenWithATimeOutFinishesWithOkWhenItRunsOut() throws Exception {
        // TIMEOUT is 30, and the looper's clock moves in seconds.
        Activity screen = Robolectric.buildActivity(BaseActivity.class,
                new Intent().putExtra(BaseActivity.TIMEOUT, 30)).setup().get();

        // At 29 seconds the screen is still open; the next second makes 30, and the screen
        // finishes with RESULT_OK.
        ShadowLooper.idleMainLooper(29, TimeUnit.SECONDS);
        assertFalse(screen.isFinishing());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    private SelectChoiceActivity toEventPicker() throws Exception {
        registeredWithSampleData();
        launch();
        enterPin(waitFor(UserLogin.class), "1234");
        return waitFor(SelectChoiceActivity.class);
    }
}
