/*
 * Covers photo steps of type 6 whose picture comes from somewhere other than a plain shot: a
 * folder, the gallery app, a download, a timer, a finger-drawn cut, or layers chosen in the
 * toolbox. Each test builds assets and a survey, starts the app, steers it through the picker,
 * clip and review screens, and then checks the queued photo, its overlay ids and whether the
 * source file was removed. `MediaImages` answers the media store queries that the gallery path
 * makes, and reads the file named in its static `path`. `picture` writes the device photos the
 * pickers find, with a red centre on a green backdrop. `drawn`, `touch` and `waitFor` feed the
 * screens events and time the way a device would.
 */
package com.ralrotia.activator.client.android.imaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.ralrotia.activator.client.android.Camera;
import com.ralrotia.activator.client.android.ClipImageActivity;
import com.ralrotia.activator.client.android.PickPhotoActivity;
import com.ralrotia.activator.client.android.R;
import com.ralrotia.activator.client.android.ReviewImage;
import com.ralrotia.activator.client.android.ReviewImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/** Photo steps (type 6) that pick, download, time, cut or compose a photo, from Startup. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoReviewJobsTest extends ImagingTrip {

    @Test
    public void photoPickedFromAFolderIsReviewedWithTheOverlayAndTheOriginalRemoved() throws Exception {
        // One semi-transparent overlay, so the review screen has exactly one to apply.
        asset(21, "Overlay", "frame_a.png", 30, 40, 0x40ff00ff);
        // A 300×400 portrait picture in the `eyefi` folder, which is the `location` the prompt
        // below names.
        File original = picture(new File(Environment.getExternalStorageDirectory(), "eyefi/shot.jpg"), 300, 400);
        // `internal="false"` with a folder location makes the step start on the photo picker
        // instead of the camera.
        survey("  <Prompt id=\"6001\" type=\"6\" stepNumber=\"1\" text=\"Pick\" internal=\"false\" location=\"eyefi\"/>\n", 2);
        assertTrue(start() instanceof PickPhotoActivity);
        AdapterView<?> gallery = (AdapterView<?>) top().findViewById(R.id.Gallery01);
        // Position 0 is the only picture in the folder.
        gallery.performItemClick(null, 0, 0);
        // The folder path ends on `ReviewImage`, a different screen from the toolbox
        // `ReviewImageActivity` used elsewhere, and it is finished with `btn_done`.
        assertTrue(settle() instanceof ReviewImage);
        tap(R.id.btn_done);

        ArrayList<String> photos = queued(false);
        assertEquals(1, photos.size());
        assertEquals(Arrays.asList(21), queuedOverlays());
        // The picked original is deleted once the photo is queued.
        assertFalse(original.exists());
        Bitmap photo = BitmapFactory.decodeFile(photos.get(0));
        // The portrait shape of the 300×400 original survives review.
        assertTrue(photo.getHeight() > photo.getWidth());
    }

    @Test
    public void photoPickedInTheGalleryAppIsReviewedInTheToolbox() throws Exception {
        // The gallery app answers the chooser with the picked image's document.
        pickedInTheGalleryApp(DocumentsContract.buildDocumentUri("com.android.providers.media.documents", "image:42"));
    }

    @Test
    public void photoPickedInTheGalleryAppByItsMediaStoreAddressIsReviewedToo() throws Exception {
        // Other gallery apps answer with the image's media store address.
        pickedInTheGalleryApp(Uri.parse("content://media/external/images/media/42"));
    }

    /**
     * Shared body of both gallery-app tests. A 400×300 landscape picture is exposed through
     * `MediaImages`, the picker's chooser request is answered with the given Uri, and the stored
     * result must still be landscape with a red centre.
     */
    private void pickedInTheGalleryApp(Uri picked) throws Exception {
        File original = picture(new File(Environment.getExternalStorageDirectory(), "DCIM/shot.jpg"), 400, 300);
        // Static because the provider instance is created by Robolectric, not by the test; `query`
        // and `delete` read the file from here.
        MediaImages.path = original.getAbsolutePath();
        // Registers `MediaImages` under the media store authority, so the app's lookups of both
        // Uri forms reach it.
        Robolectric.setupContentProvider(MediaImages.class, MediaStore.AUTHORITY);
        survey("  <Prompt id=\"6001\" type=\"6\" stepNumber=\"1\" text=\"Pick\" internal=\"false\" location=\"gallery\"/>\n", 2);
        Activity pick = start();
        assertTrue(pick instanceof PickPhotoActivity);

        // `receiveResult` finds the pending request by this intent, so it must match the chooser
        // the picker started.
        Intent chooser = Intent.createChooser(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), "Select Picture");
        // The result carries only the picked Uri; the app has to resolve it to a file through the
        // provider.
        shadowOf(pick).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        assertTrue(settle() instanceof ReviewImageActivity);
        tap(R.id.done);

        ArrayList<String> photos = queued(false);
        assertEquals(1, photos.size());
        Bitmap photo = BitmapFactory.decodeFile(photos.get(0));
        // Width over height, as in the 400×300 original.
        assertTrue(photo.getWidth() > photo.getHeight());
        assertColor(Color.RED, photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2));
    }

    @Test
    public void consumersDownloadedPhotoIsReviewedAndStored() throws Exception {
        // A consumer-ID question, a type 65 step and a download-location photo step. The total of
        // 4 is passed to `survey` along with the prompts.
        survey("  <Prompt id=\"6001\" type=\"1\" stepNumber=\"1\" text=\"Registration ID\" consumerID=\"true\"/>\n"
                + "  <Prompt id=\"6002\" type=\"65\" stepNumber=\"2\" text=\"Photos\"/>\n"
                + "  <Prompt id=\"6003\" type=\"6\" stepNumber=\"3\" text=\"Yours\" internal=\"false\" location=\"download\"/>\n", 4);
        Activity survey = start();
        ((EditText) survey.findViewById(R.id.survey_question)).setText("C100");
        // After the ID is entered, next leads straight to review with the downloaded photo; the
        // type 65 step shows no screen of its own here.
        assertTrue(tap(R.id.survey_next_button) instanceof ReviewImageActivity);
        tap(R.id.done);

        ArrayList<String> photos = queued(false);
        assertEquals(1, photos.size());
        Bitmap photo = BitmapFactory.decodeFile(photos.get(0));
        // The downloaded photo is expected to be the server's `background_beach.png`, read
        // straight from the server data folder.
        Bitmap served = BitmapFactory.decodeFile("stubs/server/data/assets/background_beach.png");
        // Only the width and the centre colour are compared, with the usual tolerance.
        assertEquals(served.getWidth(), photo.getWidth());
        assertColor(served.getPixel(served.getWidth() / 2, served.getHeight() / 2),
                photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2));
    }

    @Test
    public void timerPhotoIsTakenWhenTheCountdownEnds() throws Exception {
        survey("  <Prompt id=\"6001\" type=\"6\" stepNumber=\"1\" text=\"Smile\" timer=\"1\" displayOverlays=\"false\"/>\n", 2);
        assertTrue(start() instanceof Camera);
        // With a timer set, the shutter button is hidden and only the timer button can take the
        // shot.
        assertFalse(top().findViewById(R.id.shutter_button).isShown());
        tap(R.id.timer_button);
        // The countdown runs in real time, so the test polls for up to 10 seconds instead of
        // settling once.
        assertTrue(waitFor(ReviewImageActivity.class));
        tap(R.id.done);
        assertEquals(1, queued(false).size());
    }

    @Test
    public void logoIsCutOutOfThePhotoAndComposedWithClipArt() throws Exception {
        // A 64×64 blue clip art asset. It is grid position 1, after the cut logo itself.
        asset(41, "ClipArt", "star.png", 64, 64, Color.BLUE);
        survey("  <Prompt id=\"6001\" type=\"6\" stepNumber=\"1\" text=\"Logo\" imageType=\"8\" displayOverlays=\"false\"/>\n", 2);
        start();
        assertTrue(shoot() instanceof ClipImageActivity);

        // A finger draws a loop inside the red subject, in the middle of the photo.
        View photoView = top().findViewById(R.id.photoView);
        // The view is drawn once before any touch, as on a screen.
        drawn(photoView);
        float cx = photoView.getWidth() / 2f;
        float cy = photoView.getHeight() / 2f;
        // `r` is a tenth of the view width, so the path is a square of side 2r around the centre.
        // For a 500-pixel-wide view, r is 50 and the square runs from cx−50 to cx+50, well inside
        // the red subject.
        float r = photoView.getWidth() / 10f;
        // Down at the top-left, moves to the top-right and bottom-right, then up at the
        // bottom-left, which closes the loop.
        touch(photoView, MotionEvent.ACTION_DOWN, cx - r, cy - r);
        touch(photoView, MotionEvent.ACTION_MOVE, cx + r, cy - r);
        touch(photoView, MotionEvent.ACTION_MOVE, cx + r, cy + r);
        touch(photoView, MotionEvent.ACTION_UP, cx - r, cy + r);
        settle();
        // Lifting the finger shows the result layout, which must be accepted before done.
        assertTrue(top().findViewById(R.id.clip_result_layout).isShown());
        tap(R.id.accept);
        assertTrue(tap(R.id.done) instanceof ReviewImageActivity);

        // The review screen receives the cut logo's path in its `IMAGES` extra; exactly one is
        // expected.
        ArrayList<String> clips = top().getIntent().getStringArrayListExtra("IMAGES");
        assertEquals(1, clips.size());
        Bitmap clip = BitmapFactory.decodeFile(clips.get(0));
        assertColor(Color.rgb(200, 0, 0), clip.getPixel(clip.getWidth() / 2, clip.getHeight() / 2));

        // The clip art goes on top of the cut logo.
        tap(R.id.clip_art);
        ((AdapterView<?>) top().findViewById(R.id.lv_toolbox)).performItemClick(null, 1, 1);
        tap(R.id.done);
        ArrayList<String> photos = queued(false);
        assertEquals(1, photos.size());
        // The stored file is a PNG rather than a JPEG.
        assertTrue(photos.get(0).endsWith(".png"));
        Bitmap photo = BitmapFactory.decodeFile(photos.get(0));
        assertColor(Color.BLUE, photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2));
        // The centre shows the blue clip art on top of the logo, while the corner at (2,2) must
        // match `GREEN`.
        assertColor(GREEN, photo.getPixel(2, 2));
    }

    @Test
    public void toolboxLayersChooseForegroundAndBackgroundAndStickersAreAdded() throws Exception {
        // Transparent overlays, so choosing one does not tint the result; only its id is checked.
        asset(21, "Overlay", "frame_a.png", 30, 40, Color.TRANSPARENT);
        asset(22, "Overlay", "frame_b.png", 30, 40, Color.TRANSPARENT);
        // Backgrounds the full 300×400 size: 31 is blue and 32 is yellow, so the corner colour
        // shows which one was used.
        asset(31, "Background", "beach.png", 300, 400, Color.BLUE);
        asset(32, "Background", "city.png", 300, 400, Color.YELLOW);
        asset(41, "ClipArt", "star.png", 40, 40, Color.MAGENTA);
        survey("  <Prompt id=\"6001\" type=\"6\" stepNumber=\"1\" text=\"Smile\" imageType=\"2\" displayOverlays=\"false\"/>\n", 2);
        start();
        assertTrue(shoot() instanceof ReviewImageActivity);

        // This next moves the foreground to overlay 22. After the background layer is selected,
        // the second next moves the background to 32.
        tap(R.id.next);
        tap(R.id.layer_background);
        tap(R.id.next);
        tap(R.id.clip_art);
        // The grid offers the keyed photo first, then the clip art.
        ((AdapterView<?>) top().findViewById(R.id.lv_toolbox)).performItemClick(null, 1, 1);
        tap(R.id.done);

        // Overlay 22 is the one recorded, so next advanced the foreground once.
        assertEquals(Arrays.asList(22), queuedOverlays());
        Bitmap photo = BitmapFactory.decodeFile(queued(false).get(0));
        // The corner is yellow, so background 32 replaced the first background behind the keyed
        // photo.
        assertColor(Color.YELLOW, photo.getPixel(2, 2));
        assertColor(Color.MAGENTA, photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2));
    }

    /** The device's media store, holding one picked image as id 42. */
    public static class MediaImages extends ContentProvider {

        /**
         * Path of the one picked image. The query results and `delete` both refer to it.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The cursor has the caller's projection as its columns; an empty cursor means not
            // found.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Matches image 42 in either form: by the Uri's last segment, by a first selection
            // argument of "42", or by the file path itself.
            if ("42".equals(uri.getLastPathSegment()) || args != null && (args[0].equals("42") || args[0].equals(path))) {
                // Returns the file path when the first requested column is DATA and the id 42
                // otherwise, filling only that first column.
                cursor.addRow(projection[0].equals(MediaStore.Images.Media.DATA) ? new Object[] {path} : new Object[] {42L});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Deleting any Uri removes the picture file and reports 1 row only if the file was
            // really deleted, so the test can check the original is gone.
            return new File(path).delete() ? 1 : 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A camera picture on the device: red subject on a green backdrop, as ShadowDeviceCamera sees. */
    private static File picture(File file, int width, int height) throws Exception {
        // Creates the folder (such as `eyefi` or `DCIM`) so the pickers find it.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(GREEN);
        android.graphics.Paint paint = new android.graphics.Paint();
        paint.setColor(Color.RED);
        // The red rectangle covers the middle half each way. For 300×400, it runs from (75,100) to
        // (225,300), so the centre is red and the pixel at (2,2) is the green backdrop.
        canvas.drawRect(width / 4f, height / 4f, width * 3 / 4f, height * 3 / 4f, paint);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Written as JPEG at quality 95, like a camera file. The colour checks allow for the
            // loss this introduces.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /** The display draws the view once, as a screen does before a finger touches it. */
    private static void drawn(View view) {
        // Draws onto a throwaway bitmap the size of the view; this needs a laid-out view with
        // non-zero width and height.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same instant, and meta state is 0. Each event stands
        // alone; there is no gesture timing.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Lets the app run until a screen of the type is on top, for at most 10 seconds. */
    private boolean waitFor(Class<? extends Activity> type) throws Exception {
        // Polls every 100 ms and settles the app each time, for 10 seconds at most.
        long limit = System.currentTimeMillis() + 10000;
        while (!type.isInstance(settle()) && System.currentTimeMillis() < limit) {
            Thread.sleep(100);
        }
        // Checks the top screen once more, so a timeout returns false instead of throwing.
        return type.isInstance(top());
    }

    /**
     * Same tolerance as in the camera tests: each colour channel must be within 39, and alpha is
     * ignored.
     */
    private static void assertColor(int expected, int actual) {
        assertTrue(String.format("%08x ~ %08x", expected, actual),
                Math.abs(Color.red(expected) - Color.red(actual)) < 40
                        && Math.abs(Color.green(expected) - Color.green(actual)) < 40
                        && Math.abs(Color.blue(expected) - Color.blue(actual)) < 40);
    }
}
