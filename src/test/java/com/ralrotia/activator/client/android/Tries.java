package com.ralrotia.activator.client.android;

import android.app.Activity;
import android.os.Environment;

import com.ralrotia.activator.client.android.io.Registration;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import host.StartApp;
import server.ActivatorServer;

/**
 * What a try needs: it begins behind the licence check, with a key and token stored where
 * RegisterDevice stores them after a good answer (no key is made for the real check).
 */
public class Tries {

    public static void storeRegistration(String key, String token) {
        Registration.saveRegistration(ApplicationEx.getContext(), key, token);
        MZConfig.getInstance().saveSetting("licenseKey", key);
        MZConfig.getInstance().saveSetting("licenseToken", token);
    }

    /** The backend stand-in over a data folder, with the app's settings pointed at it. */
    public static ActivatorServer server(File data, File store) throws Exception {
        return StartApp.startServer(data, store, 0, -1);
    }

    /** Launches Startup as the host does and follows the screens it starts until they settle. */
    public static Activity launch(long settleMillis) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity top = Robolectric.buildActivity(Startup.class).setup().get();
        return StartApp.runUntilSettled(top, settleMillis);
    }
}
