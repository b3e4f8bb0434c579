package com.ralrotia.activator.client.android;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;

import com.ralrotia.activator.client.android.db.ActivatorDBAdapter;
import com.ralrotia.activator.client.android.events.EventManager;
import com.ralrotia.activator.client.android.filteredscan.FilterScanFactory;
import com.ralrotia.activator.client.android.io.Registration;
import com.ralrotia.activator.client.android.io.UploadService;
import com.ralrotia.activator.client.android.stats.MZStatsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import host.StartApp;
import server.ActivatorServer;

/**
 * What a try needs: it begins behind the licence check, with a key and token stored where
 * RegisterDevice stores them after a good answer (no key is made for the real check).
 * As a base class: the backend stand-in, Startup launched as the host does, and each screen the app starts
 * run as the device would, its result handed back to the screen that started it.
 */
public class Tries {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    protected ActivatorServer server;
    /** Started screens, top first; each with the intent that started it and its request code (-1: no result). */
    protected final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    protected final Deque<Intent> intents = new ArrayDeque<>();
    protected final Deque<Integer> codes = new ArrayDeque<>();
    /** Screens of this class are not built: their intent stays on the screen that started them. */
    protected Class<? extends Activity> notBuilt;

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

    /**
     * App singletons, statics and bucket files outlive a test in Robolectric's sandbox; each test starts as a
     * fresh device, its buckets on this test's external storage.
     */
    public static void resetApp() throws Exception {
        ActivatorDBAdapter.close();
        ReflectionHelpers.setStaticField(MZConfig.class, "sharedConfig", null);
        ReflectionHelpers.setStaticField(MZAssetManager.class, "sharedConfig", null);
        ReflectionHelpers.setStaticField(EventManager.class, "instance", null);
        ReflectionHelpers.setStaticField(MZStatsManager.class, "sharedStatsManager", null);
        ReflectionHelpers.setStaticField(FilterScanFactory.class, "mInstance", null);
        ReflectionHelpers.setStaticField(CameraHolder.class, "sHolder", null);
        UploadService.filesToUpload = false;
        deleteFiles(new File(ApplicationEx.ROOT_BUCKET_NAME));
        String root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                + new File(ApplicationEx.ROOT_BUCKET_NAME).getName();
        ApplicationEx.ROOT_BUCKET_NAME = root;
        ApplicationEx.ASSETS_BUCKET_NAME = root + "/assets";
        ApplicationEx.PHOTO_BUCKET_NAME = root + "/photos";
        ApplicationEx.VIDEO_BUCKET_NAME = root + "/videos";
        ApplicationEx.TEMP_BUCKET_NAME = root + "/temp";
        ApplicationEx.SURVEY_BUCKET_NAME = root + "/surveys";
        ApplicationEx.PROGRAM_BUCKET_NAME = root + "/programs";
        ApplicationEx.STATS_BUCKET_NAME = root + "/stats";
        for (String bucket : new String[] {"assets", "photos", "videos", "temp", "surveys", "programs", "stats"}) {
            new File(root, bucket).mkdirs();
        }
    }

    private static void deleteFiles(File dir) {
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].isDirectory()) {
                deleteFiles(files[i]);
            } else {
                files[i].delete();
            }
        }
    }

    /** Copies a folder's files and sub-folders, such as stubs/server/data, into another. */
    public static void copy(File from, File to) throws Exception {
        for (File f : from.listFiles()) {
            File t = new File(to, f.getName());
            if (f.isDirectory()) {
                t.mkdirs();
                copy(f, t);
            } else {
                Files.copy(f.toPath(), t.toPath());
            }
        }
    }

    @Before
    @After
    public void freshApp() throws Exception {
        if (server != null) {
            server.stop();
            server = null;
        }
        resetApp();
    }

    /** Starts Startup as the bottom screen. */
    protected Activity launch() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityController<Startup> startup = Robolectric.buildActivity(Startup.class).setup();
        screens.push(startup);
        intents.push(startup.getIntent());
        codes.push(-1);
        return startup.get();
    }

    /** A copy of the sample data in data, the survey file given in place of brand_day.xml; returns program.json's text. */
    protected static String sampleData(File data, String file, String surveyXml) throws Exception {
        copy(new File("stubs/server/data"), data);
        Files.write(new File(data, "assets/" + file).toPath(), surveyXml.getBytes(StandardCharsets.UTF_8));
        return new String(Files.readAllBytes(new File(data, "program.json").toPath()), StandardCharsets.UTF_8)
                .replace("\"brand_day.xml\"", "\"" + file + "\"");
    }

    /** Serves data with this program and a stored registration, then walks from Startup to SurveyActivity. */
    protected SurveyActivity surveyFrom(File data, String program) throws Exception {
        Files.write(new File(data, "program.json").toPath(), program.getBytes(StandardCharsets.UTF_8));
        storeRegistration("ABCDEFGHIJKL", "token-1");
        server = server(data, tmp.newFolder("store"));
        launch();
        return loginToSurvey();
    }

    /** From the login screen: the PIN typed, the event on show picked, then the SurveyActivity the app starts. */
    protected SurveyActivity loginToSurvey() throws Exception {
        UserLogin login = waitFor(UserLogin.class);
        ((EditText) login.findViewById(R.id.pin_code)).setText("1234");
        login.findViewById(R.id.button_ok).performClick();
        SelectChoiceActivity events = waitFor(SelectChoiceActivity.class);
        events.findViewById(R.id.button_ok).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        await(() -> survey() != null, "SurveyActivity");
        return survey();
    }

    /** The SurveyActivity among the started screens, or null. */
    protected SurveyActivity survey() {
        for (ActivityController<? extends Activity> c : screens) {
            if (c.get() instanceof SurveyActivity) {
                return (SurveyActivity) c.get();
            }
        }
        return null;
    }

    protected Activity top() {
        return screens.peek().get();
    }

    /** Runs the looper and the app's threads, following started and finished screens, until a T is on top. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T waitFor(Class<T> type) throws Exception {
        await(() -> type.isInstance(top()), type.getSimpleName() + " on top");
        return (T) top();
    }

    /** Runs the looper and the app's threads, following started and finished screens, until the condition holds. */
    protected void await(BooleanSupplier done, String what) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // The device clock runs along, so posted delays come due.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            if (!follow() && done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("no " + what + "; top is " + top().getClass().getSimpleName() + ": "
                + StartApp.visibleText(top().getWindow().getDecorView()));
    }

    /** One move: a screen started by the top is built, or a finished top hands its result down. */
    protected boolean follow() {
        Activity top = top();
        if (top.isFinishing() && screens.size() > 1) {
            ShadowActivity shadow = shadowOf(top);
            screens.pop().pause().stop().destroy();
            Intent started = intents.pop();
            ActivityController<? extends Activity> parent = screens.peek();
            if (codes.pop() >= 0) {
                shadowOf(parent.get()).receiveResult(started, shadow.getResultCode(), shadow.getResultIntent());
            }
            if (!parent.get().isFinishing()) {
                // As on a device: a screen that finished while taking the result is not resumed.
                parent.resume();
            }
            return true;
        }
        Intent intent = shadowOf(top).peekNextStartedActivity();
        if (intent == null || intent.getComponent() == null
                || (notBuilt != null && intent.getComponent().getClassName().equals(notBuilt.getName()))) {
            return false;
        }
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            shadowOf(top).getNextStartedActivity();
            ShadowActivity.IntentForResult forResult = shadowOf(top).getNextStartedActivityForResult();
            screens.peek().pause();
            screens.push(Robolectric.buildActivity(type, intent).setup());
            intents.push(intent);
            codes.push(forResult == null ? -1 : forResult.requestCode);
            return true;
        } catch (ClassNotFoundException e) {
            // Another app's screen: the test plays it.
            return false;
        }
    }

    protected void clickDialog(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("a dialog", dialog);
        ((AlertDialog) dialog).getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }
}
