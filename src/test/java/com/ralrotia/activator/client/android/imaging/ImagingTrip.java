package com.ralrotia.activator.client.android.imaging;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.ralrotia.activator.client.android.ApplicationEx;
import com.ralrotia.activator.client.android.R;
import com.ralrotia.activator.client.android.Startup;
import com.ralrotia.activator.client.android.Tries;
import com.ralrotia.activator.client.android.db.ActivatorDBAdapter;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import host.StartApp;
import server.ActivatorServer;

/**
 * A survey trip from Startup through the real screens, on a device with one back camera, for the
 * photo and video jobs. Results of finished screens go back to the screen that started them.
 */
public abstract class ImagingTrip {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    protected final ArrayList<Activity> screens = new ArrayList<Activity>();

    private ActivatorServer server;

    private File data;

    private JSONArray assets;

    @Before
    public void device() throws Exception {
        // The app's singletons and folders outlive a test in Robolectric's shared sandbox; each
        // trip starts on a fresh device.
        Tries.resetApp();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_LOW,
                ShadowCamcorderProfile.createProfile(30, CamcorderProfile.QUALITY_LOW, 2, 2, 256000, 15, 176, 144,
                        3, 12200, 8000, 1));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        data = folder.newFolder("data");
        Tries.copy(new File("stubs/server/data"), data);
        assets = new JSONArray();
    }

    @After
    public void stopServer() throws Exception {
        if (server != null) {
            server.stop();
        }
        Tries.resetApp();
    }

    /** A synced image asset of the type ("Overlay", "Background", "ClipArt"): a PNG in one colour. */
    protected void asset(int id, String type, String file, int width, int height, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(color);
        try (FileOutputStream out = new FileOutputStream(new File(data, "assets/" + file))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assets.put(new JSONObject().put("id", id).put("type", type).put("events", "").put("file", file));
    }

    /** The only survey: the given prompts (steps 1..n-1), then a closing step n. */
    protected void survey(String prompts, int closingStep) throws Exception {
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<SurveyFile>\n"
                + " <Survey id=\"7\" name=\"Snap\" licenseID=\"42\" culture=\"en-US\" workFlowType=\"3\">\n"
                + prompts
                + "  <Prompt id=\"9009\" type=\"24\" stepNumber=\"" + closingStep + "\" text=\"Thanks\" end=\"true\"/>\n"
                + " </Survey>\n</SurveyFile>\n";
        Files.write(new File(data, "assets/snap.xml").toPath(), xml.getBytes(StandardCharsets.UTF_8));
        assets.put(new JSONObject().put("id", 7).put("type", "Survey").put("events", "1").put("file", "snap.xml"));
    }

    /** Startup, sync, PIN login, event choice: up to the first screen the survey starts. */
    protected Activity start() throws Exception {
        File programFile = new File(data, "program.json");
        JSONObject program = new JSONObject(new String(Files.readAllBytes(programFile.toPath()), StandardCharsets.UTF_8));
        program.put("assets", assets);
        Files.write(programFile.toPath(), program.toString().getBytes(StandardCharsets.UTF_8));
        server = Tries.server(data, folder.newFolder("store"));
        Tries.storeRegistration("ABCDEF123456", "token-1");

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        screens.add(Robolectric.buildActivity(Startup.class).setup().get());
        settle();
        Activity login = top();
        ((EditText) login.findViewById(R.id.pin_code)).setText("1234");
        login.findViewById(R.id.button_ok).performClick();
        settle();
        Activity events = top();
        NumberPicker picker = (NumberPicker) events.findViewById(R.id.multiple_choice);
        picker.setValue(java.util.Arrays.asList(picker.getDisplayedValues()).indexOf("Spring Launch"));
        events.findViewById(R.id.button_ok).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        return top();
    }

    protected Activity top() {
        return screens.get(screens.size() - 1);
    }

    /** Taps a view of the top screen and lets the app run. */
    protected Activity tap(int id) throws Exception {
        View view = top().findViewById(id);
        assertTrue("tappable " + top().getResources().getResourceEntryName(id), view != null && view.isShown());
        view.performClick();
        return settle();
    }

    /** Presses and releases the camera's shutter button, as a finger does, and lets the app run. */
    protected Activity shoot() throws Exception {
        View shutter = top().findViewById(R.id.shutter_button);
        shutter.setPressed(true);
        ShadowLooper.idleMainLooper();
        shutter.performClick();
        shutter.setPressed(false);
        return settle();
    }

    /** Presses a button of the dialog on top and lets the app run. */
    protected Activity answer(int which) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(which).performClick();
        return settle();
    }

    /**
     * Runs the main looper and the app's threads, shows started screens and returns finished
     * screens' results, until nothing changes for a while.
     */
    protected Activity settle() throws Exception {
        long quiet = 1000;
        long end = System.currentTimeMillis() + quiet;
        long limit = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end && System.currentTimeMillis() < limit) {
            ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
            Activity top = top();
            Activity next = StartApp.startedBy(top);
            if (next != null) {
                // The screen underneath is paused, and resumed when the new one returns its result.
                InstrumentationRegistry.getInstrumentation().callActivityOnPause(top);
                screens.add(next);
                end = System.currentTimeMillis() + quiet;
            } else if (top.isFinishing() && screens.size() > 1) {
                screens.remove(top);
                shadowOf(top()).receiveResult(top.getIntent(), shadowOf(top).getResultCode(),
                        shadowOf(top).getResultIntent());
                if (!top().isFinishing()) {
                    InstrumentationRegistry.getInstrumentation().callActivityOnResume(top());
                }
                end = System.currentTimeMillis() + quiet;
            }
            Dialog busy = ShadowDialog.getLatestDialog();
            if (busy instanceof android.app.ProgressDialog && busy.isShowing()) {
                end = System.currentTimeMillis() + quiet;
            }
            Thread.sleep(20);
        }
        return top();
    }

    /** The overlay ids of the queued image rows. */
    protected static ArrayList<Integer> queuedOverlays() {
        Cursor rows = ActivatorDBAdapter.getInstance(ApplicationEx.getContext()).getImages(null);
        ArrayList<Integer> ids = new ArrayList<Integer>();
        while (rows.moveToNext()) {
            ids.add(rows.getInt(ActivatorDBAdapter.IMAGES_OVERLAY_COLUMN));
        }
        rows.close();
        return ids;
    }

    /** The file names of the DB rows queued for upload: images or videos. */
    protected static ArrayList<String> queued(boolean videos) {
        ActivatorDBAdapter db = ActivatorDBAdapter.getInstance(ApplicationEx.getContext());
        Cursor rows = videos ? db.getVideos(null) : db.getImages(null);
        ArrayList<String> names = new ArrayList<String>();
        while (rows.moveToNext()) {
            names.add(rows.getString(videos ? ActivatorDBAdapter.VIDEOS_FILENAME_COLUMN
                    : ActivatorDBAdapter.IMAGES_FILENAME_COLUMN));
        }
        rows.close();
        return names;
    }

    protected static final int GREEN = Color.rgb(0, 200, 0);
}
