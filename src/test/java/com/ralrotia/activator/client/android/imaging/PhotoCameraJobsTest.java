/*
 * Drives photo steps of type 6 through the app's own camera screen and checks what ends up queued.
 * Each test sets up any assets it needs, writes a one-prompt survey, starts the app, and then
 * shoots or taps through the camera, overlay picker, clip and review screens. At the end it reads
 * back the queued photo paths and overlay ids and decodes the stored picture. The prompt's
 * attributes decide which screen `start()` returns, so assets and survey must exist before
 * `start()` is called. Colour checks go through `assertColor` because decoded pixels need not
 * equal the drawn colour exactly.
 */
package com.ralrotia.activator.client.android.imaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.GridView;

import com.ralrotia.activator.client.android.Camera;
import com.ralrotia.activator.client.android.ClipImageActivity;
import com.ralrotia.activator.client.android.PickOverlayActivity;
import com.ralrotia.activator.client.android.R;
import com.ralrotia.activator.client.android.ReviewImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** Photo steps (type 6) taken with the internal camera, from Startup. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoCameraJobsTest extends ImagingTrip {

    @Test
    public void overlayPhotoIsRefusedInTheWrongOrientationThenTakenWithTheNextOverlay() throws Exception {
        // Overlay 21 is wider than tall (40×30) and overlay 22 is taller than wide (30×40). The
        // test depends on the first being refused and the second accepted for an upright shot.
        asset(21, "Overlay", "frame_a.png", 40, 30, 0x4000ff00);
        asset(22, "Overlay", "frame_b.png", 30, 40, 0x400000ff);
        survey("  <Prompt id=\"6001\" type=\"6\" stepNumber=\"1\" text=\"Smile\" imageType=\"1\" filters=\"false\"/>\n", 2);
        assertTrue(start() instanceof Camera);

        // The landscape overlay on the upright device: the shot is refused.
        assertTrue(shoot() instanceof Camera);
        // An empty queue proves the refused shot saved nothing, not just that the screen stayed on
        // the camera.
        assertEquals(new ArrayList<String>(), queued(false));

        // Next moves to overlay 22, the portrait one, so the same shot now passes and leads to
        // review.
        tap(R.id.next);
        assertTrue(shoot() instanceof ReviewImageActivity);
        tap(R.id.done);

        ArrayList<String> photos = queued(false);
        assertEquals(1, photos.size());
        // Only overlay 22 is recorded against the photo, so the refused overlay left no row
        // behind.
        assertEquals(Arrays.asList(22), queuedOverlays());
        Bitmap photo = BitmapFactory.decodeFile(photos.get(0));
        // The stored photo is portrait, which matches the upright device and the 30×40 overlay.
        assertTrue(photo.getHeight() > photo.getWidth());
    }

    @Test
    public void overlayChosenInTheGalleryIsTheOneShotWith() throws Exception {
        asset(21, "Overlay", "frame_a.png", 30, 40, 0x4000ff00);
        asset(22, "Overlay", "frame_b.png", 30, 40, 0x400000ff);
        survey("  <Prompt id=\"6001\" type=\"6\" stepNumber=\"1\" text=\"Smile\" imageType=\"1\" filters=\"false\"/>\n", 2);
        start();
        assertTrue(tap(R.id.overlay_gallery) instanceof PickOverlayActivity);
        GridView grid = (GridView) top().findViewById(R.id.Gallery01);
        // Grid position 1 is the second asset, overlay 22. The expected id at the end depends on
        // that ordering.
        grid.performItemClick(null, 1, 1);
        // Picking an overlay hands control back to the camera instead of saving anything.
        assertTrue(settle() instanceof Camera);
        shoot();
        tap(R.id.done);
        assertEquals(Arrays.asList(22), queuedOverlays());
    }

    @Test
    public void greenScreenPhotoIsKeyedAndComposedOverTheBackground() throws Exception {
        asset(31, "Background", "beach.png", 30, 40, Color.BLUE);
        // `imageType` 2 is the green-screen kind. Background 31 is solid blue, so any keyed-out
        // pixel should read blue.
        survey("  <Prompt id=\"6001\" type=\"6\" stepNumber=\"1\" text=\"Smile\" imageType=\"2\" displayOverlays=\"false\"/>\n", 2);
        start();
        assertTrue(shoot() instanceof ReviewImageActivity);
        tap(R.id.done);

        ArrayList<String> photos = queued(false);
        assertEquals(1, photos.size());
        Bitmap photo = BitmapFactory.decodeFile(photos.get(0));
        // The green backdrop is keyed out, so the background shows at the edge; the subject stays.
        assertColor(Color.BLUE, photo.getPixel(2, 2));
        // The middle must stay near rgb(200, 0, 0), within `assertColor`'s tolerance of 40 per
        // channel.
        assertColor(Color.rgb(200, 0, 0), photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2));
    }

    @Test
    public void logoPhotoGoesThroughTheClipScreenToTheToolbox() throws Exception {
        // `imageType` 8 with overlays and filters off leaves the clip screen as the only step
        // between camera and review.
        survey("  <Prompt id=\"6001\" type=\"6\" stepNumber=\"1\" text=\"Logo\" imageType=\"8\" displayOverlays=\"false\" filters=\"false\"/>\n", 2);
        start();
        assertTrue(shoot() instanceof ClipImageActivity);
        // Done on the clip screen leads to review; the second done there queues the photo.
        assertTrue(tap(R.id.done) instanceof ReviewImageActivity);
        tap(R.id.done);

        ArrayList<String> photos = queued(false);
        assertEquals(1, photos.size());
        // Only a non-empty file is required here, not its pixels.
        assertTrue(new File(photos.get(0)).length() > 0);
    }

    @Test
    public void overlayOnlyPhotoIsTheChosenOverlayStored() throws Exception {
        asset(21, "Overlay", "frame_a.png", 30, 40, Color.MAGENTA);
        // With `overlayOnly` the step opens the overlay picker instead of the camera, and no shot
        // is taken.
        survey("  <Prompt id=\"6001\" type=\"6\" stepNumber=\"1\" text=\"Pick\" overlayOnly=\"true\"/>\n", 2);
        assertTrue(start() instanceof PickOverlayActivity);
        ((GridView) top().findViewById(R.id.Gallery01)).performItemClick(null, 0, 0);
        // Picking is the whole step: settling lets it finish and queue the chosen overlay as the
        // photo.
        settle();

        ArrayList<String> photos = queued(false);
        assertEquals(1, photos.size());
        assertEquals(Arrays.asList(21), queuedOverlays());
        Bitmap photo = BitmapFactory.decodeFile(photos.get(0));
        // The centre of the stored photo is the magenta overlay itself, which shows the overlay's
        // picture was stored rather than a camera frame.
        assertColor(Color.MAGENTA, photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2));
    }

    /**
     * Passes when red, green and blue each differ by less than 40; alpha is ignored. For example,
     * expected BLUE (0,0,255) against (10,20,230) passes, since 10, 20 and 25 are all under 40.
     * The message shows both colours as eight hex digits.
     */
    private static void assertColor(int expected, int actual) {
        assertTrue(String.format("%08x ~ %08x", expected, actual),
                Math.abs(Color.red(expected) - Color.red(actual)) < 40
                        && Math.abs(Color.green(expected) - Color.green(actual)) < 40
                        && Math.abs(Color.blue(expected) - Color.blue(actual)) < 40);
    }
}
