/*
 * Runs the app's upload jobs end to end: a Startup session logs in with a PIN, picks event 1 and
 * opens its only survey, while a local server (with optional FTP) receives what is sent.
 * `serveWithFtp` copies the server data into a temporary folder, rewrites `program.json` to hold
 * just survey asset 71, and starts the server. `startSurvey` and `backTo` walk the screens by
 * handing each finished child's result to Startup. The tests queue surveys, images, videos,
 * signatures and MMS records, run `UploadService` until the database shows nothing pending, and
 * then check the files under `store`, the server's `/stats` page and the deleted local files.
 * Gateway tests at the end call the uploaders directly to pin down their true and false answers.
 */
package com.ralrotia.activator.client.android.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.ralrotia.activator.client.android.ApplicationEx;
import com.ralrotia.activator.client.android.Photo;
import com.ralrotia.activator.client.android.R;
import com.ralrotia.activator.client.android.SelectChoiceActivity;
import com.ralrotia.activator.client.android.Startup;
import com.ralrotia.activator.client.android.SurveyActivity;
import com.ralrotia.activator.client.android.Tries;
import com.ralrotia.activator.client.android.db.ActivatorDBAdapter;
import com.ralrotia.activator.client.android.db.MMSRecord;
import com.ralrotia.activator.client.android.utils.Security;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import host.StartApp;

/** Upload jobs run from Startup against the backend stand-in (and Azurite on 127.0.0.1:10000). */
@RunWith(RobolectricTestRunner.class)
public class UploadJobsTest extends Tries {

    /**
     * Copy of the server data folder, which `writeSurvey` and `serveWithFtp` edit before the
     * server starts.
     */
    private File data;
    /**
     * Folder where the server leaves what it receives, one subfolder per kind, such as `surveys`,
     * `images`, `ftp` or `mms`.
     */
    private File store;

    @Test
    public void surveyThatRequiresUploadIsSavedQueuedAndUploaded() throws Exception {
        // `requiresUpload` makes the survey upload as soon as it ends, without the upload service.
        serve("requiresUpload=\"true\"");
        Activity survey = startSurvey();
        answer(survey, "Dana");
        // what=30234 arrives from AsyncProgramUpload's thread
        StartApp.runUntilSettled(survey, 1500);
        // The survey screen closes once the upload reply arrives.
        assertTrue(survey.isFinishing());
        assertTrue(stored("surveys").contains("Dana"));
        // The row is already marked uploaded, and exactly one row matches.
        File saved = new File(queued("surveys", "uploaded=1"));
        // The saved copy lives in the survey bucket folder, not the photo folder.
        assertEquals(new File(ApplicationEx.SURVEY_BUCKET_NAME), saved.getParentFile());
        String encrypted = new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8);
        // The file on disk is encrypted: the answer only appears after `Security.decrypt`.
        assertFalse(encrypted.contains("Dana"));
        assertTrue(Security.decrypt(encrypted).contains("Dana"));
    }

    @Test
    public void uploadServiceSendsQueuedSurveyImageVideoAndSignature() throws Exception {
        serve("");
        Activity survey = startSurvey();
        answer(survey, "Robin");
        // Ending the survey queues it with `uploaded=0`.
        backTo(survey);
        File image = media("photo.png");
        File video = media("clip.mp4");
        File signature = media("sign.png");
        long now = System.currentTimeMillis();
        // Image with overlay 21, plus a video and a signature for the same user. The server stores
        // them with media types 1, 4 and 3.
        ImageGateway.insertImage(app(), "user-0001", image.getPath(), now, 0, 21, 1, 1, false);
        VideoGateway.insertVideo(app(), "user-0001", video.getPath(), now, 0, 0, 1, 1);
        SignatureGateway.insertSignature(app(), "user-0001", signature.getPath(), now, 0, 1);
        // Exactly one survey is pending, and its file is on disk before the service runs.
        File surveyFile = new File(queued("surveys", "uploaded=0"));
        assertTrue(surveyFile.isFile());

        // Done only when all four tables have no `uploaded=0` rows left.
        runUploadService(() -> pending("surveys") + pending("images") + pending("videos") + pending("signatures") == 0);

        assertTrue(stored("surveys").contains("Robin"));
        assertTrue(stored("images").contains("\"mediaType\":\"1\"") && stored("images").contains("\"overlayID\":\"21\""));
        assertTrue(stored("videos").contains("\"mediaType\":\"4\""));
        assertTrue(stored("signatures").contains("\"mediaType\":\"3\""));
        // Each uploaded file is deleted locally after sending.
        for (File f : new File[] {surveyFile, image, video, signature}) {
            assertFalse(f.getName() + " deleted", f.exists());
        }
        // The server's stats page counts one image and one survey for event 1.
        assertTrue(stats().contains("<td>images</td><td>1</td>") && stats().contains("<td>surveys</td><td>1</td>"));
    }

    @Test
    public void surveyWithFtpAddressIsSentByFtpAfterJoiningItsWifi() throws Exception {
        // A port nobody is listening on yet, for the server's FTP side.
        int ftpPort = freePort();
        serveWithFtp("ftp=\"true\" ftpAddress=\"127.0.0.1:" + ftpPort + "\" ftpSSID=\"booth\" ftpKey=\"k3y-booth\" "
                + "ftpUser=\"ftpuser\" ftpPassword=\"ftppassword\" ftpDirectory=\"drop\"", ftpPort);
        // The target directory must exist, since an FTP upload into a missing directory fails.
        new File(store, "ftp/drop").mkdirs();
        Activity survey = startSurvey();
        answer(survey, "Kim");
        backTo(survey);
        // FTP surveys are tracked by the `ftp_uploaded` column, not by `uploaded`.
        File surveyFile = new File(queued("surveys", "ftp_uploaded=0"));
        // a photo of the same survey, queued as its photo step queues it (ftp="true" by default): goes to blob storage
        File image = media("ftp-photo.png");
        // Overlay −1 and a 0 flag; this image still goes to blob storage, not over FTP.
        ImageGateway.insertImage(app(), "user-0001", image.getPath(), System.currentTimeMillis(), 0, -1, 0, 1, false);

        // Waits on the FTP column for both tables.
        runUploadService(() -> pending("surveys", "ftp_uploaded=0") + pending("images", "ftp_uploaded=0") == 0);

        // Only the survey went over FTP; the image is not in the FTP folder.
        File[] sent = new File(store, "ftp/drop").listFiles();
        assertEquals(1, sent.length);
        assertEquals(surveyFile.getName(), sent[0].getName());
        assertTrue(Security.decrypt(new String(Files.readAllBytes(sent[0].toPath()), StandardCharsets.UTF_8)).contains("Kim"));
        assertFalse(surveyFile.exists());
        WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        // Before the FTP send, the service configured the `booth` Wi-Fi network, with its SSID
        // quoted as Android stores it.
        assertEquals("\"booth\"", wifi.getConfiguredNetworks().get(0).SSID);
        // The image was still sent and deleted, as the `images` count on the stats page confirms.
        assertFalse(image.exists());
        assertTrue(stats().contains("<td>ftp</td><td>1</td>") && stats().contains("<td>images</td><td>1</td>"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void internalMmsIsQueuedBySurveyEndAndSentToTheMmsc() throws Exception {
        serve("");
        // The MMSC address is a path on the same local server, so sent messages land in
        // `store/mms`.
        String mmsc = server.baseUrl() + "/mmsc";
        // The survey asks for a first name and a mobile number, then ends on a photo step with
        // upload off, followed by an internal MMS element.
        writeSurvey("", " <Prompt id=\"702\" type=\"3\" stepNumber=\"2\" text=\"Mobile number\"/>\n"
                + " <Prompt id=\"703\" type=\"6\" stepNumber=\"3\" text=\"Smile\" upload=\"false\" end=\"true\"/>\n"
                + " <MMS subject=\"Your photo\" body=\"Thanks for visiting\" from=\"15550001111\" internal=\"true\" mmsc=\"" + mmsc + "\"/>\n",
                "id=\"701\" type=\"7\" stepNumber=\"1\" text=\"First name\"");
        Activity survey = startSurvey();
        answer(survey, "Lee");
        answer(survey, "5551234567");
        // The camera's answer: a picture taken at the photo step
        Intent camera = shadowOf(survey).getNextStartedActivity();
        File photo = media("mms.jpg");
        Bitmap picture = Bitmap.createBitmap(200, 260, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(200, 0, 0));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The camera's answer, with the picture path, −1 and a time.
        Photo taken = new Photo(photo.getPath(), -1, System.currentTimeMillis());
        // The result goes back under the `PHOTO_DATA` extra of the started intent.
        shadowOf(survey).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("PHOTO_DATA", taken));
        // Resuming the survey lets it act on the result and end, since the photo step is the last.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(survey);
        backTo(survey);
        // Ending the survey queued one MMS record.
        assertEquals(1, pending("mms"));

        runUploadService(() -> pending("mms") + pending("surveys") == 0);

        File[] sent = new File(store, "mms").listFiles();
        assertEquals(1, sent.length);
        byte[] message = Files.readAllBytes(sent[0].toPath());
        // The message starts with the same two bytes `MMSGatewayTest` expects at the head of an
        // M-Send.req.
        assertEquals((byte) 0x8C, message[0]);
        assertEquals((byte) 0x80, message[1]);
        String text = new String(message, StandardCharsets.ISO_8859_1);
        assertTrue(text.contains("+5551234567/TYPE=PLMN") && text.contains("Your photo"));
        // FF D8 FF marks the start of the JPEG data inside the message.
        int jpeg = text.indexOf("\u00FF\u00D8\u00FF");
        assertTrue("JPEG part", jpeg > 0);
        // The picture part is the survey photo.
        Bitmap sentPicture = BitmapFactory.decodeByteArray(message, jpeg, message.length - jpeg);
        assertEquals(200, sentPicture.getWidth());
        assertEquals(260, sentPicture.getHeight());
        int pixel = sentPicture.getPixel(100, 130);
        // The centre pixel is still strong red with almost no green.
        assertTrue(String.format("%08x", pixel), Math.abs(Color.red(pixel) - 200) < 20 && Color.green(pixel) < 20);
    }

    @Test
    public void imageIsSentOnceWhileItsAdminReplyWaits() throws Exception {
        serve("");
        startSurvey();
        ImageGateway.insertImage(app(), "user-0001", media("photo.png").getPath(), System.currentTimeMillis(), 0, 21, 1, 1, false);
        // The service is started directly, as in `runUploadService`, but the main looper is held
        // idle for the sleep.
        UploadService service = Robolectric.buildService(UploadService.class).create().startCommand(0, 1).get();
        // The main thread is busy for 2.5 s, so the reply to the image's admin record is handled late.
        Thread.sleep(2500);
        long end = System.currentTimeMillis() + 30000;
        // Keeps the main looper turning until the service stops itself, for 30 seconds at most.
        while (!shadowOf(service).isStoppedBySelf() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals(0, pending("images"));
        // One stored file means the delayed reply did not cause a second send.
        assertEquals(1, new File(store, "images").list().length);
    }

    @Test
    public void surveyUploadCountsOnlyStatusZeroAndDropsUndecryptableFiles() throws Exception {
        serve("");
        // `media` writes plain text, so this file cannot be decrypted.
        File plain = media("plain.xml");
        File encrypted = media("survey.xml");
        Files.write(encrypted.toPath(), "<CapturedSurvey surveyID=\"7\"/>".getBytes(StandardCharsets.UTF_8));
        Security.encrypt(encrypted.getPath());

        // An undecryptable file still counts as done, so it leaves the queue, but nothing reaches
        // the server.
        assertTrue(SurveyGateway.upload(server.baseUrl(), "user-0001", "dev", plain.getPath()));
        assertEquals("", stored("surveys"));
        // A wrong server path gives false.
        assertFalse(HttpUploader.uploadSurveyFile(server.baseUrl() + "/survey/missing", encrypted.getPath(), true));
        // The encrypted file is decrypted and the server stores its plain XML.
        assertTrue(SurveyGateway.upload(server.baseUrl(), "user-0001", "dev", encrypted.getPath()));
        assertEquals("<CapturedSurvey surveyID=\"7\"/>", stored("surveys"));
    }

    @Test
    public void ftpUploaderNeedsAnOpenPortALoginAndAnExistingDirectory() throws Exception {
        int ftpPort = freePort();
        serveWithFtp("", ftpPort);
        String address = "127.0.0.1:" + ftpPort;
        File file = media("sent.xml");

        // `ping` is true for the running FTP port.
        assertTrue(FtpUploader.ping(address));
        // `ping` is false for a fresh port with no listener.
        assertFalse(FtpUploader.ping("127.0.0.1:" + freePort()));
        // A wrong password and a missing directory both fail, and neither leaves a file behind.
        assertFalse(FtpUploader.upload(address, "ftpuser", "wrong", file.getPath(), null));
        assertFalse(FtpUploader.upload(address, "ftpuser", "ftppassword", file.getPath(), "missing"));
        assertEquals(0, count(new File(store, "ftp")));
        // A null directory uploads into the FTP root.
        assertTrue(FtpUploader.upload(address, "ftpuser", "ftppassword", file.getPath(), null));
        assertTrue(new File(store, "ftp/" + file.getName()).isFile());
    }

    @Test
    public void mmsWithoutUsableRecipientOrPhotoIsDoneUnsentAndAnUnreachableMmscKeepsIt() throws Exception {
        serve("");
        String mmsc = server.baseUrl() + "/mmsc";
        File photo = media("mms.png");
        long now = System.currentTimeMillis();

        // The recipient "555123" is not usable, so the record counts as done and nothing is sent.
        assertTrue(MMSGateway.upload(app(), mmsc, new MMSRecord(1, photo.getPath(), now, 0, "15550001111", "555123", "s", "b")));
        // A missing photo also counts as done unsent.
        assertTrue(MMSGateway.upload(app(), mmsc, new MMSRecord(2, photo.getPath() + ".gone", now, 0, "15550001111", "5551234567", "s", "b")));
        assertEquals(0, count(new File(store, "mms")));
        MMSRecord two = new MMSRecord(3, photo.getPath(), now, 0, "15550001111", "5551234567,5557654321", "s", "b");
        // An unreachable MMSC gives false, so the record stays queued.
        assertFalse(MMSGateway.upload(app(), "http://127.0.0.1:" + freePort() + "/mmsc", two));
        // The same record succeeds against the live MMSC, sending to both comma-separated numbers.
        assertTrue(MMSGateway.upload(app(), mmsc, two));
        String sent = new String(Files.readAllBytes(new File(store, "mms").listFiles()[0].toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(sent.contains("+5551234567/TYPE=PLMN") && sent.contains("+5557654321/TYPE=PLMN"));
    }

    // ---- helpers ----

    private static int count(File dir) {
        // Counts the files under `dir`, descending into subfolders. A missing folder counts 0.
        File[] files = dir.listFiles();
        int n = 0;
        for (int i = 0; files != null && i < files.length; i++) {
            n += files[i].isDirectory() ? count(files[i]) : 1;
        }
        return n;
    }

    private static ApplicationEx app() {
        return (ApplicationEx) ApplicationEx.getContext();
    }

    private File media(String name) throws Exception {
        // The nanosecond prefix keeps names unique, so repeated calls do not collide in the photo
        // bucket.
        File f = new File(ApplicationEx.PHOTO_BUCKET_NAME, System.nanoTime() + "-" + name);
        Files.write(f.toPath(), ("bytes of " + name).getBytes(StandardCharsets.UTF_8));
        return f;
    }

    private static int pending(String table) {
        // Pending means `uploaded=0` unless the caller passes another filter.
        return pending(table, "uploaded=0");
    }

    private static int pending(String table, String where) {
        try (Cursor c = rows(table, where)) {
            return c.getCount();
        }
    }

    private static String queued(String table, String where) {
        try (Cursor c = rows(table, where)) {
            // Fails unless exactly one row matches.
            assertEquals(1, c.getCount());
            c.moveToFirst();
            // The survey file-name column index is used for every table.
            return c.getString(ActivatorDBAdapter.SURVEYS_FILENAME_COLUMN);
        }
    }

    private static Cursor rows(String table, String where) {
        ActivatorDBAdapter db = ActivatorDBAdapter.getInstance(app());
        // Any other table name, "mms" included, reads the MMS table.
        switch (table) {
            case "surveys":
                return db.getSurveys(where);
            case "images":
                return db.getImages(where);
            case "videos":
                return db.getVideos(where);
            case "signatures":
                return db.getSignatures(where);
            default:
                return db.getMMS(where);
        }
    }

    /** Starts UploadService as Startup's startForegroundService would and runs its thread until done. */
    private static void runUploadService(BooleanSupplier done) throws Exception {
        // A fresh service is created for each call; it uploads on its own thread.
        Robolectric.buildService(UploadService.class).create().startCommand(0, 1);
        long end = System.currentTimeMillis() + 30000;
        // Turns the main looper every 20 ms so replies to that thread get handled, for up to 30
        // seconds.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // Fails if the uploads were not finished before the time limit.
        assertTrue("uploads done", done.getAsBoolean());
    }

    private String stats() throws Exception {
        // Stats for event 1, read with the token stored by `storeRegistration`.
        try (InputStream in = new URL(server.baseUrl() + "/stats?eventID=1&token=token-1").openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static int freePort() throws Exception {
        // Binding to port 0 gets a free port, which is released again when the socket closes.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /**
     * Startup activity of the current session; `backTo` hands every child's result to it.
     */
    private Activity startup;

    private void serve(String surveyAttributes) throws Exception {
        // −1 is the FTP port passed when a test needs no FTP.
        serveWithFtp(surveyAttributes, -1);
    }

    private void serveWithFtp(String surveyAttributes, int ftpPort) throws Exception {
        data = tmp.newFolder("data");
        store = tmp.newFolder("store");
        // Starts from the full server data set and edits the copy, never the source folder.
        copy(new File("stubs/server/data"), data);
        writeSurvey(surveyAttributes, "", "id=\"701\" type=\"7\" stepNumber=\"1\" text=\"First name\" end=\"true\"");
        File programFile = new File(data, "program.json");
        JSONObject program = new JSONObject(new String(Files.readAllBytes(programFile.toPath()), StandardCharsets.UTF_8));
        // Replaces the program's assets with the single survey asset 71 for event 1, so the event
        // has one survey to pick.
        program.put("assets", new JSONArray().put(new JSONObject().put("id", 71).put("type", "Survey").put("events", "1")
                .put("file", "upload_day.xml")));
        Files.write(programFile.toPath(), program.toString().getBytes(StandardCharsets.UTF_8));
        // Port 0 lets the server pick a free HTTP port; tests read it back through `baseUrl`.
        server = StartApp.startServer(data, store, 0, ftpPort);
        // Stores the device registration and token the server expects.
        Tries.storeRegistration("ABCDEF123456", "token-1");
    }

    /** The one survey of event 1: a first-name question, then the extra steps. */
    private void writeSurvey(String surveyAttributes, String extra, String firstPrompt) throws Exception {
        // `surveyAttributes` go on the Survey element, then the first prompt, then `extra`.
        Files.write(new File(data, "assets/upload_day.xml").toPath(), ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<SurveyFile><Survey id=\"7\" name=\"Upload Day\" licenseID=\"42\" culture=\"en-US\" workFlowType=\"3\" "
                + surveyAttributes + ">\n <Prompt " + firstPrompt + "/>\n" + extra + "</Survey></SurveyFile>\n")
                .getBytes(StandardCharsets.UTF_8));
    }

    /** Startup → PIN login → event pick → the only survey → SurveyActivity. */
    private Activity startSurvey() throws Exception {
        // External storage must read as mounted, or the app cannot use its folders.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        startup = Robolectric.buildActivity(Startup.class).setup().get();
        // Startup settles on the PIN login screen.
        Activity login = StartApp.runUntilSettled(startup, 1000);
        ((EditText) login.findViewById(R.id.pin_code)).setText("1234");
        login.findViewById(R.id.button_ok).performClick();
        // After login, Startup shows the event picker.
        Activity picker = backTo(login);
        assertTrue(String.valueOf(picker), picker instanceof SelectChoiceActivity);
        ((NumberPicker) picker.findViewById(R.id.multiple_choice)).setValue(0);
        // Picks event 1 at index 0 and confirms the dialog that follows.
        picker.findViewById(R.id.button_ok).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // With one survey in the event, Startup opens it directly.
        Activity survey = backTo(picker);
        assertTrue(String.valueOf(survey), survey instanceof SurveyActivity);
        return survey;
    }

    private void answer(Activity survey, String text) {
        ((EditText) survey.findViewById(R.id.survey_question)).setText(text);
        survey.findViewById(R.id.survey_next_button).performClick();
    }

    /** Waits for child to finish, hands its result to Startup as the device would, returns the next screen. */
    private Activity backTo(Activity child) throws Exception {
        // Waits up to 10 seconds for the child to finish, turning the main looper every 20 ms.
        long end = System.currentTimeMillis() + 10000;
        while (!child.isFinishing() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(child.getClass().getSimpleName() + " finished", child.isFinishing());
        // Robolectric does not deliver a finished child's result itself, so it is passed to
        // Startup here with the child's code and intent.
        shadowOf(startup).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        // Returns whatever screen Startup settles on next.
        return StartApp.runUntilSettled(startup, 800);
    }

    private String stored(String kind) throws Exception {
        StringBuilder all = new StringBuilder();
        // Joins every received file of one kind. The result is an empty string when nothing
        // arrived or the folder is missing.
        File[] files = new File(store, kind).listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            all.append(new String(Files.readAllBytes(files[i].toPath()), StandardCharsets.UTF_8));
        }
        return all.toString();
    }
}
