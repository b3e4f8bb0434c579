package com.ralrotia.activator.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import com.ralrotia.activator.client.android.utils.Security;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.Deque;

import server.ActivatorServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the screen-step tests: a survey file served by the backend stand-in, Startup launched, PIN login, the
 * event picked, and then each screen the survey starts run as the device would, its result handed back to the
 * screen that started it.
 */
public abstract class ScreenStepsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Started screens, top first; each with the intent that started it and its request code (-1: no result). */
    protected final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    protected final Deque<Intent> intents = new ArrayDeque<>();
    private final Deque<Integer> codes = new ArrayDeque<>();
    private ActivatorServer server;

    /**
     * The app keeps singletons in static fields; Robolectric reuses its class loader between tests, so each test
     * starts them afresh as a new process would.
     */
    @org.junit.Before
    public void freshProcess() throws Exception {
        String[][] singletons = {
            {"com.ralrotia.activator.client.android.MZAssetManager", "sharedConfig"},
            {"com.ralrotia.activator.client.android.MZConfig", "sharedConfig"},
            {"com.ralrotia.activator.client.android.stats.MZStatsManager", "sharedStatsManager"},
            {"com.ralrotia.activator.client.android.events.EventManager", "instance"},
            {"com.ralrotia.activator.client.android.filteredscan.FilterScanFactory", "mInstance"},
            {"com.ralrotia.activator.client.android.db.ActivatorDBAdapter", "INSTANCE"},
        };
        // Files of an earlier test's device.
        if (ApplicationEx.SURVEY_BUCKET_NAME != null && new File(ApplicationEx.SURVEY_BUCKET_NAME).exists()) {
            for (File f : new File(ApplicationEx.SURVEY_BUCKET_NAME).listFiles()) {
                f.delete();
            }
        }
        for (String[] singleton : singletons) {
            java.lang.reflect.Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /** Serves the sample data with the given survey as the only survey asset, launches, logs in, picks an event. */
    protected SurveyActivity startSurvey(String surveyXml, String... assets) throws Exception {
        File data = tmp.newFolder("data");
        File sample = new File("stubs/server/data");
        new File(data, "assets").mkdirs();
        for (File f : new File(sample, "assets").listFiles()) {
            Files.copy(f.toPath(), new File(data, "assets/" + f.getName()).toPath());
        }
        Files.write(new File(data, "assets/screens.xml").toPath(), surveyXml.getBytes(StandardCharsets.UTF_8));
        String program = new String(Files.readAllBytes(new File(sample, "program.json").toPath()), StandardCharsets.UTF_8)
                .replace("\"brand_day.xml\"", "\"screens.xml\"");
        StringBuilder extra = new StringBuilder();
        for (int i = 0; i < assets.length; i += 2) {
            Files.write(new File(data, "assets/" + assets[i]).toPath(), assets[i + 1].getBytes(StandardCharsets.UTF_8));
            extra.append(",\n    {\"id\": ").append(90 + i).append(", \"type\": \"Html\", \"events\": \"\", \"file\": \"")
                    .append(assets[i]).append("\"}");
        }
        program = program.replaceFirst("(\"file\": \"background_beach.png\"\\})", "$1" + extra.toString().replace("$", "\\$"));
        Files.write(new File(data, "program.json").toPath(), program.getBytes(StandardCharsets.UTF_8));

        Tries.storeRegistration("ABCDEFGHIJKL", "token-1");
        server = Tries.server(data, tmp.newFolder("store"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityController<Startup> startup = Robolectric.buildActivity(Startup.class).setup();
        screens.push(startup);
        intents.push(startup.getIntent());
        codes.push(-1);

        UserLogin login = waitFor(UserLogin.class);
        ((android.widget.EditText) login.findViewById(R.id.pin_code)).setText("1234");
        login.findViewById(R.id.button_ok).performClick();
        SelectChoiceActivity events = waitFor(SelectChoiceActivity.class);
        events.findViewById(R.id.button_ok).performClick();
        clickDialog(android.content.DialogInterface.BUTTON_POSITIVE);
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
    protected void await(java.util.function.BooleanSupplier done, String what) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // The device clock runs along, so posted delays come due.
            ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
            if (!follow() && done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("no " + what + "; top is " + top().getClass().getSimpleName());
    }

    /** One move: a screen started by the top is built, or a finished top hands its result down. */
    private boolean follow() {
        Activity top = top();
        if (top.isFinishing()) {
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
        if (intent == null || intent.getComponent() == null) {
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
            // Another app's screen: the test plays it with outsideIntent and returnFromOutside.
            return false;
        }
    }

    /** The intent an outside app would have been started with (no component), taken off the top screen. */
    protected Intent outsideIntent() {
        Intent intent = shadowOf(top()).getNextStartedActivity();
        shadowOf(top()).getNextStartedActivityForResult();
        assertTrue("nothing started", intent != null);
        return intent;
    }

    /** The user comes back from another app; result is null for an app not started for a result. */
    protected void returnFromOutside(Intent started, int resultCode, Intent result) {
        ActivityController<? extends Activity> c = screens.peek();
        c.pause();
        if (result != null) {
            shadowOf(c.get()).receiveResult(started, resultCode, result);
        }
        if (!c.get().isFinishing()) {
            c.resume();
        }
        ShadowLooper.idleMainLooper();
    }

    protected void clickDialog(int which) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.app.AlertDialog) dialog).getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    protected void next(SurveyActivity survey) {
        survey.findViewById(R.id.survey_next_button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The text from the first start to the next end after it. */
    protected static String between(String text, String start, String end) {
        int from = text.indexOf(start);
        assertTrue("no " + start + " in " + text, from >= 0);
        return text.substring(from, text.indexOf(end, from));
    }

    /** The captured survey XML the app saved (decrypted). */
    protected String savedSurvey() throws Exception {
        File folder = new File(ApplicationEx.SURVEY_BUCKET_NAME);
        await(() -> folder.list() != null && folder.list().length > 0, "saved survey");
        File[] files = folder.listFiles();
        assertEquals(1, files.length);
        return Security.decrypt(new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8));
    }
}
