/*
 * Exercises video steps of type 43, either recorded on the app's video camera or picked from a
 * folder, through the review screen to the queued video rows. Each test sets up overlay assets and
 * a survey, starts the app, and checks the review screen's played Uri and its "n of m" overlay
 * counter. It then finishes the step and reads the queued file and its overlay ids back. `shown`
 * reads the Uri from the video view's shadow, `swipeLeft` changes the overlay with a fling, and
 * `videoOverlays` lists the overlay column of every video row.
 */
package com.ralrotia.activator.client.android.imaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrotia.activator.client.android.ApplicationEx;
import com.ralrotia.activator.client.android.PickVideoActivity;
import com.ralrotia.activator.client.android.R;
import com.ralrotia.activator.client.android.VideoCamera;
import com.ralrotia.activator.client.android.VideoCameraReview;
import com.ralrotia.activator.client.android.db.ActivatorDBAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import stubs.camera.ShadowDisplayVideoView;

/** Video steps (type 43): recorded with the camera or picked from a folder, from Startup. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoJobsTest extends ImagingTrip {

    @Test
    public void videoIsRecordedAndKeptWithTheOverlaySwipedTo() throws Exception {
        // Two wide overlays and one tall one. The review counter shows 2, so only the wide ones
        // are offered for this video.
        asset(21, "Overlay", "wide_a.png", 40, 30, 0x4000ff00);
        asset(22, "Overlay", "wide_b.png", 40, 30, 0x400000ff);
        asset(23, "Overlay", "tall.png", 30, 40, 0x40ff0000);
        survey("  <Prompt id=\"4301\" type=\"43\" stepNumber=\"1\" text=\"Film\" displayOverlays=\"true\" maxVideoLength=\"10\"/>\n", 2);
        assertTrue(start() instanceof VideoCamera);
        // The first tap starts recording and shows the elapsed time; the second stops and opens
        // review.
        tap(R.id.video_record);
        assertTrue(top().findViewById(R.id.video_time).isShown());
        assertTrue(tap(R.id.video_record) instanceof VideoCameraReview);
        // The recording exists on disk before it is reviewed.
        assertTrue(new File(shown().getPath()).exists());
        // Review opens on the first of the two wide overlays.
        assertEquals("1 of 2", overlayIndex());
        // A leftward fling moves to the next overlay.
        swipeLeft(top().findViewById(R.id.review_overlay));
        assertEquals("2 of 2", overlayIndex());
        tap(R.id.btn_done);
        tap(R.id.survey_next_button);

        ArrayList<String> videos = queued(true);
        assertEquals(1, videos.size());
        // The queued video keeps overlay 22, the one swiped to, not the first one shown.
        assertEquals(Arrays.asList(22), videoOverlays());
        byte[] mp4 = Files.readAllBytes(new File(videos.get(0)).toPath());
        // Bytes 4 to 7 of an MP4 file are the type of its first box, "ftyp".
        assertEquals("ftyp", new String(mp4, 4, 4, StandardCharsets.US_ASCII));
    }

    @Test
    public void videoPickedFromAFolderIsReviewedWithAnOverlayAndMovedToTheApp() throws Exception {
        asset(21, "Overlay", "wide_a.png", 40, 30, 0x4000ff00);
        File original = new File(Environment.getExternalStorageDirectory(), "clips/take1.mp4");
        original.getParentFile().mkdirs();
        // Content that places "ftyp" at offset 4, so the file passes as an MP4 although the rest
        // is plain text.
        Files.write(original.toPath(), "....ftypmp42 a take".getBytes(StandardCharsets.US_ASCII));
        survey("  <Prompt id=\"4301\" type=\"43\" stepNumber=\"1\" text=\"Pick\" internal=\"false\" location=\"clips\"/>\n", 2);
        assertTrue(start() instanceof PickVideoActivity);
        ListView list = ((PickVideoActivity) top()).getListView();
        list.performItemClick(null, 0, 0);
        assertTrue(settle() instanceof VideoCameraReview);
        // Review plays the picked file in place, before it is moved.
        assertEquals(original.getAbsolutePath(), shown().getPath());
        assertEquals("1 of 1", overlayIndex());
        tap(R.id.btn_done);
        tap(R.id.survey_next_button);

        ArrayList<String> videos = queued(true);
        assertEquals(1, videos.size());
        assertEquals(Arrays.asList(21), videoOverlays());
        // After the step ends, the original is gone from the folder, and its exact bytes are in
        // the queued file.
        assertFalse(original.exists());
        assertEquals("....ftypmp42 a take", new String(Files.readAllBytes(new File(videos.get(0)).toPath()),
                StandardCharsets.US_ASCII));
    }

    /** The video the review screen plays. */
    private Uri shown() {
        View player = top().findViewById(R.id.surface_video_view);
        return ((ShadowDisplayVideoView) Shadow.extract(player)).getVideoUri();
    }

    /**
     * Text of the overlay counter, such as "1 of 2".
     */
    private String overlayIndex() {
        return ((TextView) top().findViewById(R.id.review_overlay_index)).getText().toString();
    }

    /** A quick right-to-left fling of a finger across the view. */
    private void swipeLeft(View view) throws Exception {
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        // Five points, 60 pixels apart and 10 ms apart, cover 240 pixels in 40 ms, which is fast
        // enough to count as a fling.
        float[] xs = {280, 220, 160, 100, 40};
        for (int i = 0; i < xs.length; i++) {
            // The first point is the down event, the last is the up event, and the rest are moves.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Every event shares down time `t`, so the five form one gesture.
            MotionEvent event = MotionEvent.obtain(t, t + i * 10, action, xs[i], y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        // Lets the screen react to the fling before the counter is read.
        settle();
    }

    /** The overlay ids of the queued video rows. */
    private static ArrayList<Integer> videoOverlays() {
        // A null filter returns every video row, in the order the database gives.
        Cursor rows = ActivatorDBAdapter.getInstance(ApplicationEx.getContext()).getVideos(null);
        ArrayList<Integer> ids = new ArrayList<Integer>();
        while (rows.moveToNext()) {
            ids.add(rows.getInt(ActivatorDBAdapter.VIDEOS_OVERLAY_COLUMN));
        }
        rows.close();
        return ids;
    }
}
