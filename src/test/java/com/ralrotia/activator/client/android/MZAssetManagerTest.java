/*
 * Runs MZAssetManager.sync against a server that serves a copy of the stub data, and checks what
 * the app keeps. Each test copies the stub folder into a temporary one, edits the program or the
 * local manifest, and starts the server from Tries before syncing. sync() clears reports, installs
 * a main-looper Handler that records the final codes, and pumps the looper until a report arrives
 * or 10 s pass. The last report decides the outcome, and a successful run is then checked through
 * ApplicationEx's survey list.
 */
package com.ralrotia.activator.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A synced asset list becomes the app's surveys, in file-name order, each with the event list Startup
 * filters on; a survey file that does not load is left out.
 */
@RunWith(RobolectricTestRunner.class)
public class MZAssetManagerTest extends Tries {

    /**
     * Written by the Handler on the main looper, which this test idles itself, and read after the
     * loop ends.
     */
    private final List<Integer> reports = new ArrayList<>();

    @Test
    public void syncedSurveysCarryTheirEventListsAndUnreadableOnesAreLeftOut() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File data = tmp.newFolder("data");
        FileUtils.copyDirectory(new File("stubs/server/data"), data);
        // A minimal survey with a single ending prompt, offered only for event 3.
        FileUtils.writeStringToFile(new File(data, "assets/winter_only.xml"), "<SurveyFile><Survey id=\"2\" "
                + "name=\"Winter Sampling\" licenseID=\"42\" culture=\"en-US\" workFlowType=\"3\">"
                + "<Prompt id=\"2001\" type=\"24\" stepNumber=\"1\" text=\"Thanks\" end=\"true\"/>"
                + "</Survey></SurveyFile>", StandardCharsets.UTF_8);
        // Not XML at all, so this survey file cannot load.
        FileUtils.writeStringToFile(new File(data, "assets/broken.xml"), "not a survey", StandardCharsets.UTF_8);
        JSONObject program = new JSONObject(FileUtils.readFileToString(new File(data, "program.json"), StandardCharsets.UTF_8));
        JSONArray assets = program.getJSONArray("assets");
        // Asset 12 serves the winter survey for events "3", and asset 13 serves the broken file
        // for event "1".
        assets.put(new JSONObject().put("id", 12).put("type", "Survey").put("events", "3").put("file", "winter_only.xml"));
        assets.put(new JSONObject().put("id", 13).put("type", "Survey").put("events", "1").put("file", "broken.xml"));
        // The edited program is written before the server starts, so the server serves the new
        // asset list.
        writeProgram(data, program);
        server = server(data, tmp.newFolder("store"));

        ApplicationEx app = ApplicationEx.instance;
        sync();
        // The last report is 200, which is recorded only with progress 100, so the sync completed
        // despite the broken asset.
        assertEquals(Integer.valueOf(200), reports.get(reports.size() - 1));
        assertSurveys(app);
    }

    @Test
    public void corruptLocalManifestDoesNotStopTheSync() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File data = tmp.newFolder("data");
        FileUtils.copyDirectory(new File("stubs/server/data"), data);
        server = server(data, tmp.newFolder("store"));
        // A truncated JSON fragment is saved as the local manifest before the sync starts.
        FileUtils.writeStringToFile(new File(ApplicationEx.ASSETS_BUCKET_NAME, "assetManifest.xml"),
                "{\"assets\":[{\"id\":1,", StandardCharsets.UTF_8);

        sync();
        assertEquals(Integer.valueOf(200), reports.get(reports.size() - 1));
    }

    private static void writeProgram(File data, JSONObject program) throws Exception {
        FileUtils.writeStringToFile(new File(data, "program.json"), program.toString(), StandardCharsets.UTF_8);
    }

    private static void assertSurveys(ApplicationEx app) {
        ArrayList<Survey> surveys = app.getSurveys();
        // Brand Day from the stub data, then Winter Sampling: "brand_day" sorts before
        // "winter_only", and broken.xml is left out.
        assertEquals(2, surveys.size());
        assertEquals("Brand Day", surveys.get(0).getName());
        // Each survey keeps the exact event string of its asset, such as "1,2,3" for Brand Day.
        assertEquals("1,2,3", surveys.get(0).getEventList());
        assertEquals("Winter Sampling", surveys.get(1).getName());
        assertEquals("3", surveys.get(1).getEventList());
    }

    private void sync() throws Exception {
        // Cleared so reports from an earlier sync cannot end the wait loop early.
        reports.clear();
        MZAssetManager manager = MZAssetManager.getInstance();
        manager.init(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                // 200 carries download progress (100 when done); 400 and 1001 are failures.
                if (msg.what != 200 || (Integer) msg.obj == 100) {
                    reports.add(msg.what);
                }
            }
        });
        manager.sync();
        long end = System.currentTimeMillis() + 10000;
        // Ends at the first report kept, or after 10 s; idling the main looper is what delivers
        // the Handler's messages.
        while (reports.isEmpty() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // A timeout leaves reports empty, and this assertion then fails.
        assertTrue("no sync report", !reports.isEmpty());
    }
}
