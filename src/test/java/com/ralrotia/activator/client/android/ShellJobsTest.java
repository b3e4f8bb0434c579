/*
 * Runs the app shell's jobs from the Startup screen against a local server: registration, syncing
 * at launch and from the login drawer, PIN login with an offline cache, unregistering, daily
 * stats, the event and survey pickers, exit, and the survey alarm. Each test sets up data and
 * registration first, launches, then waits for the expected screen with waitFor or for a condition
 * with waitUntil before acting. It checks files, settings, toasts, dialogs and activity results.
 * The helpers used come from ShellScreens and Tries.
 */
package com.ralrotia.activator.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrotia.activator.client.android.events.EventManager;
import com.ralrotia.activator.client.android.io.Registration;
import com.ralrotia.activator.client.android.io.UserGateway;
import com.ralrotia.activator.client.android.stats.LocalStatsActivity;
import com.ralrotia.activator.client.android.stats.MZStats;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

import host.StartApp;

/** The app-shell jobs, each run from Startup against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest extends ShellScreens {

    @Test
    public void freshInstallRegistersAKeyThatTheLicenceServerRefuses() throws Exception {
        serve(sampleProgram());
        launch();
        // With no stored registration, launching leads to the registration screen.
        RegisterDevice register = waitFor(RegisterDevice.class);

        ((EditText) register.findViewById(R.id.registration_code)).setText("ABCDEF123456");
        register.findViewById(R.id.button_ok).performClick();
        // The refusal shows up only as this toast, so the test waits for it rather than checking
        // at once.
        waitUntil("the licence server's answer", () -> "Invalid Registration...".equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(Registration.isRegistered(register));
        assertNull(Registration.getToken(register));
        assertNull(MZConfig.getInstance().getSetting("licenseToken"));
        // After a refusal nothing is stored: no registration, no token, no licenseToken setting,
        // and the screen stays open.
        assertFalse(register.isFinishing());
    }

    @Test
    public void syncAtStartDownloadsAssetsLoadsEventsAndShowsLogin() throws Exception {
        registeredWithSampleData();
        launch();
        UserLogin login = waitFor(UserLogin.class);

        assertTrue(login.getIntent().getBooleanExtra(UserLogin.SYNC_RESULT, false));
        // Survey XML lands in the app's private files folder and not in the assets bucket, while
        // other assets and the manifest go to the bucket.
        assertTrue(new File(login.getFilesDir(), "brand_day.xml").isFile());
        assertFalse(new File(ApplicationEx.ASSETS_BUCKET_NAME, "brand_day.xml").exists());
        assertTrue(new File(ApplicationEx.ASSETS_BUCKET_NAME, "overlay_frame.png").isFile());
        assertTrue(new File(ApplicationEx.ASSETS_BUCKET_NAME, "assetManifest.xml").isFile());
        // The three events in the sample data are loaded by the sync.
        assertEquals(3, EventManager.getInstance().getEvents().size());
        assertEquals("Brand Day", app().getSurveys().get(0).getName());
    }

    @Test
    public void syncFromTheLoginDrawerEndsWithTheLoginFieldsBack() throws Exception {
        registeredWithSampleData();
        launch();
        UserLogin login = waitFor(UserLogin.class);

        File survey = new File(login.getFilesDir(), "brand_day.xml");
        // The survey file is deleted first, so its return proves that the drawer sync downloaded
        // it again.
        assertTrue(survey.delete());
        drawerItem(login, "Sync Device >");
        // The sync is over once the file is back and the PIN field is no longer dimmed.
        waitUntil("the sync to end", () -> survey.isFile() && !dimmed(login, R.id.pin_code));
        assertFalse(dimmed(login, R.id.button_ok));
    }

    @Test
    public void aSyncFromTheLoginDrawerThatFailsLeavesTheLoginFieldsBack() throws Exception {
        registeredWithSampleData();
        launch();
        UserLogin login = waitFor(UserLogin.class);

        // Removing the survey from the server's data makes the next sync fail.
        assertTrue(new File(data, "assets/brand_day.xml").delete());
        drawerItem(login, "Sync Device >");
        waitUntil("the sync to fail", () -> dialogText().contains("Sync Failed"));
        // The neutral button closes the failure dialog, after which both login fields must be
        // usable again.
        clickDialog(DialogInterface.BUTTON_NEUTRAL);
        assertFalse(dimmed(login, R.id.pin_code));
        assertFalse(dimmed(login, R.id.button_ok));
    }

    @Test
    public void pinLoginByTheServerIsCachedAndThenWorksWithoutIt() throws Exception {
        registeredWithSampleData();
        launch();
        enterPin(waitFor(UserLogin.class), "1234");
        waitFor(SelectChoiceActivity.class);
        assertEquals("user-0001", app().getCurrentUser().getGuid());
        assertEquals("user-0001", UserGateway.getUser(app(), "1234").getGuid());

        // With the server stopped and no current user, the second login can succeed only from the
        // cached PIN.
        server.stop();
        server = null;
        app().setCurrentUser(null);
        // Built directly with SYNC_RESULT true, so the login screen opens without going through
        // Startup.
        UserLogin again = Robolectric.buildActivity(UserLogin.class,
                new Intent(app(), UserLogin.class).putExtra(UserLogin.SYNC_RESULT, true)).setup().get();
        enterPin(again, "1234");
        assertTrue(again.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        assertEquals("user-0001", app().getCurrentUser().getGuid());
    }

    /** Startup would System.exit(1) on the RESULT_CANCELED, so the result is checked and not handed to it. */
    @Test
    public void unregisterFromTheDrawerClearsTheRegistrationAndEndsLogin() throws Exception {
        registeredWithSampleData();
        launch();
        UserLogin login = waitFor(UserLogin.class);

        drawerItem(login, "Un-Register Device >");
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        waitUntil("the login screen to end", login::isFinishing);

        // The code ends on RESULT_CANCELED, the result that Startup would exit on.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
        assertEquals("Successfully unregistered device!", ShadowToast.getTextOfLatestToast());
        assertFalse(Registration.isRegistered(login));
        // Unregistering clears the licenseKey setting and the app's registration key.
        assertNull(MZConfig.getInstance().getSetting("licenseKey"));
        assertNull(app().getRegistrationKey());
    }

    @Test
    public void statsFromTheLoginDrawerListEachDayNewestFirst() throws Exception {
        HashMap<String, Integer> byName = new HashMap<>();
        byName.put("Brand Day", 3);
        // Each day is a serialized MZStats in a file named by the date.
        writeStats("2026-01-14", new MZStats(1, null, 0, 0, 0));
        writeStats("2026-01-15", new MZStats(3, byName, 2, 1, 0));
        registeredWithSampleData();
        launch();
        UserLogin login = waitFor(UserLogin.class);

        drawerItem(login, "Stats >");
        LocalStatsActivity stats = waitFor(LocalStatsActivity.class);

        ListView list = stats.findViewById(R.id.local_stats_list);
        assertEquals(2, list.getAdapter().getCount());
        // Newest day first. The Jan 14 line shows only "Surveys: 1", so a null name map and zero
        // photo, signature and last counts are left out of a line.
        assertEquals("Jan 15, 2026\r\n\tSurveys: 3\r\n\t\tBrand Day: 3\r\n\tPhotos: 2\r\n\tSignatures: 1",
                list.getAdapter().getItem(0));
        assertEquals("Jan 14, 2026\r\n\tSurveys: 1", list.getAdapter().getItem(1));
        stats.findViewById(R.id.button_done).performClick();
        // Done returns to the same login instance, not a new one.
        assertTrue(waitFor(UserLogin.class) == login);
    }

    @Test
    public void pickingAnEventAndOneOfTwoSurveysStartsTheSurveyInMode3() throws Exception {
        JSONObject program = sampleProgram();
        // A second survey for event "1" means the event now has two surveys, which brings up a
        // survey picker.
        addSurvey(program, 8, "Second Look", "1");
        serve(program);
        Tries.storeRegistration("ABCDEF123456", "token-1");
        launch();
        enterPin(waitFor(UserLogin.class), "1234");

        SelectChoiceActivity events = waitFor(SelectChoiceActivity.class);
        assertEquals("Select Event", ((TextView) events.findViewById(R.id.select_label)).getText().toString());
        // The event list has a search box and the survey list has none.
        assertTrue(hasSearchBox(events));
        pick(events, "Spring Launch");
        SelectChoiceActivity surveys = waitFor(SelectChoiceActivity.class);
        assertTrue(surveys != events);
        assertFalse(hasSearchBox(surveys));
        pick(surveys, "Second Look");

        Intent survey = waitForSurveyStart();
        // PHOTO_MODE is 3 for this survey start.
        assertEquals(3, survey.getIntExtra("PHOTO_MODE", 0));
        assertEquals("Second Look", app().getSurvey().getName());
        assertEquals("Spring Launch", app().getSurvey().getEvent().getName());
    }

    @Test
    public void theSurveyPickerOpensOnTheSurveyChosenLastTime() throws Exception {
        JSONObject program = sampleProgram();
        addSurvey(program, 8, "Second Look", "1");
        serve(program);
        Tries.storeRegistration("ABCDEF123456", "token-1");
        // The preference is saved before launch, so the picker opens with "Second Look" already
        // selected.
        MZConfig.getInstance().saveSetting(ApplicationEx.SURVEY_PREFERENCE_SETTING, "Second Look");
        launch();
        enterPin(waitFor(UserLogin.class), "1234");
        pick(waitFor(SelectChoiceActivity.class), "Spring Launch");

        // OK is pressed without picking, and the dialog's positive button starts the preselected
        // survey.
        waitFor(SelectChoiceActivity.class).findViewById(R.id.button_ok).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        waitForSurveyStart();
        assertEquals("Second Look", app().getSurvey().getName());
    }

    @Test
    public void exitFromAScreenMenuEndsStartup() throws Exception {
        Intent survey = toSurveyStart();
        // A BaseActivity built on its own stands for any survey screen with the exit menu.
        BaseActivity screen = Robolectric.buildActivity(BaseActivity.class).setup().get();

        shadowOf(screen).clickMenuItem(R.id.exit);
        assertTrue(dialogText().contains("Exit?"));
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
        // Exit ends the screen with result code 1123.
        assertEquals(1123, shadowOf(screen).getResultCode());

        // SurveyActivity passes the 1123 on to Startup
        shadowOf(startup()).receiveResult(survey, 1123, new Intent());
        assertTrue(startup().isFinishing());
    }

    @Test
    public void surveyAlarmOpensTheCurrentSurvey() throws Exception {
        toSurveyStart();
        Context context = app();

        // setPackage limits the broadcast to the app's own package.
        context.sendBroadcast(new Intent(SurveyAlarmReceiver.ACTION_SURVEY_ALARM).setPackage(context.getPackageName()));
        ShadowLooper.idleMainLooper();

        Intent opened = shadowOf(app()).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(SurveyActivity.class.getName(), opened.getComponent().getClassName());
        // The survey is started from a non-activity context, which needs FLAG_ACTIVITY_NEW_TASK.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        Activity survey = Robolectric.buildActivity(SurveyActivity.class, opened).setup().get();
        // The reopened survey shows the first question of the current survey.
        assertTrue(StartApp.visibleText(survey.getWindow().getDecorView()).contains("Which flavour do you like best?"));
    }

    /** Sample data, PIN login, event "Spring Launch"; its only survey is chosen without a picker. */
    private Intent toSurveyStart() throws Exception {
        // The event "Spring Launch" has one survey, so no survey picker appears.
        registeredWithSampleData();
        launch();
        enterPin(waitFor(UserLogin.class), "1234");
        pick(waitFor(SelectChoiceActivity.class), "Spring Launch");
        Intent survey = waitForSurveyStart();
        assertEquals("Brand Day", app().getSurvey().getName());
        return survey;
    }

    private static void writeStats(String day, MZStats stats) throws Exception {
        // Files go in the stats bucket under the day string, written with Java serialization.
        try (ObjectOutputStream out = new ObjectOutputStream(
                new FileOutputStream(new File(ApplicationEx.STATS_BUCKET_NAME, day)))) {
            out.writeObject(stats);
        }
    }
}
