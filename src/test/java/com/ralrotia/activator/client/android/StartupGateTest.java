/*
 * Robolectric tests of the checks Startup and RegisterDevice make before any sync starts, and of
 * syncs that have nothing new to fetch. Each test sets up storage, server data and a registration
 * to reach one branch, then follows the screens through ShellScreens' helpers.
 */
package com.ralrotia.activator.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Environment;
import android.widget.EditText;

import java.io.File;

import com.ralrotia.activator.client.android.io.Registration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The checks Startup and RegisterDevice make before a sync, and the sync's end when nothing changed. */
@RunWith(RobolectricTestRunner.class)
public class StartupGateTest extends ShellScreens {

    @Test
    public void withoutExternalStorageStartupShowsNoStorageAndFinishes() throws Exception {
        // Startup is built directly instead of through launch(), because launch() would set the
        // storage state back to mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        Startup startup = Robolectric.buildActivity(Startup.class).setup().get();

        assertTrue(dialogText().contains(startup.getString(R.string.no_storage)));
        // With no storage, no service may start, so no sync begins.
        assertNull(shadowOf(startup).getNextStartedService());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(startup.isFinishing());
    }

    @Test
    public void aKeyOfTheWrongLengthIsNotSent() throws Exception {
        // No registration is stored here, so Startup opens RegisterDevice.
        serve(sampleProgram());
        launch();
        RegisterDevice register = waitFor(RegisterDevice.class);

        ((EditText) register.findViewById(R.id.registration_code)).setText("ABCDEF12345");
        // Eleven characters is one fewer than the twelve required.
        register.findViewById(R.id.button_ok).performClick();

        assertEquals("Registration key must be 12 digits.", ShadowToast.getTextOfLatestToast());
        // The field stays visible, which shows no request went out, since a request in flight dims
        // it.
        assertFalse(dimmed(register, R.id.registration_code));
    }

    /** MZConfig answers null for a setting never saved; Startup then takes key and token from the database. */
    @Test
    public void aRegistrationStoredOnlyInTheDatabaseStillSyncs() throws Exception {
        serve(sampleProgram());
        // Unlike Tries.storeRegistration, this call writes no licenseKey or licenseToken setting
        // to MZConfig.
        Registration.saveRegistration(app(), "ABCDEF123456", "token-1");
        launch();
        waitFor(UserLogin.class);

        assertEquals("ABCDEF123456", app().getRegistrationKey());
        // Once login is reached, the token from the database has been copied into MZConfig.
        assertEquals("token-1", MZConfig.getInstance().getSetting("licenseToken"));
    }

    /** Nothing to download (no asset changed, no survey file to fetch again): both syncs must still end. */
    @Test
    public void aSyncWithNothingNewStillEndsAtStartAndFromTheDrawer() throws Exception {
        JSONObject program = sampleProgram();
        JSONArray images = new JSONArray();
        // The loop starts at index 1, so the asset at index 0 is dropped. For example, with three
        // assets only the second and third are served.
        for (int i = 1; i < program.getJSONArray("assets").length(); i++) {
            images.put(program.getJSONArray("assets").get(i));
        }
        serve(program.put("assets", images));
        Tries.storeRegistration("ABCDEF123456", "token-1");
        launch();
        waitFor(UserLogin.class);

        // Only the tracked screens are forgotten. Downloaded files and stored settings remain, so
        // the second launch finds nothing new.
        screens.clear();
        intents.clear();
        codes.clear();
        launch();
        UserLogin login = waitFor(UserLogin.class);
        assertTrue(login.getIntent().getBooleanExtra(UserLogin.SYNC_RESULT, false));

        // The manifest is deleted so that it reappearing proves the drawer sync ran to its end;
        // the PIN field being visible again marks the same end.
        File manifest = new File(ApplicationEx.ASSETS_BUCKET_NAME, "assetManifest.xml");
        assertTrue(manifest.delete());
        drawerItem(login, "Sync Device >");
        waitUntil("the sync to end", () -> manifest.isFile() && !dimmed(login, R.id.pin_code));
    }
}
