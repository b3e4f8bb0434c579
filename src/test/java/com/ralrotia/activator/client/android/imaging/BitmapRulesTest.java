/*
 * Checks the bitmap rules in BitmapUtils on real pixels, with Robolectric's native graphics mode,
 * so pixels are actually drawn and encoded. One test keys out colours close to the green backdrop
 * by hue; one composes a keyed, scaled photo over a background and under an overlay and reads back
 * the file that replaced it; one turns a photo upright from its EXIF orientation. The private
 * helpers draw a red square on the backdrop or fill a solid colour and write it as JPEG or PNG.
 * Because JPEG is lossy, colours in decoded JPEGs are compared within a tolerance, not exactly.
 */
package com.ralrotia.activator.client.android.imaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ExifInterface;

import com.ralrotia.activator.client.android.utils.BitmapUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The keying, composing and orientation rules the photo jobs rest on (BitmapUtils). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapRulesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Pure green at 200: hue 120, the hue the keying tolerance is measured from.
     */
    private static final int BACKDROP = Color.rgb(0, 200, 0);

    @Test
    public void keyingClearsOnlyHuesNearTheBackdropCorners() {
        Bitmap photo = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        photo.eraseColor(BACKDROP);
        // Hue 120 is the backdrop; 140 is within the 27 degrees, 150 and red are not.
        photo.setPixel(60, 60, Color.HSVToColor(new float[] {140, 1, 0.8f}));
        photo.setPixel(61, 60, Color.HSVToColor(new float[] {150, 1, 0.8f}));
        photo.setPixel(62, 60, Color.RED);

        // The 27 is the hue tolerance in degrees: the corner pixels show the backdrop, and pixels
        // within 27 degrees of its hue are cleared.
        BitmapUtils.createTransparent2(photo, 27);

        // A corner pixel and the hue-140 pixel become fully transparent; the hue-150 and red
        // pixels must keep their exact colours.
        assertEquals(0, Color.alpha(photo.getPixel(5, 5)));
        assertEquals(0, Color.alpha(photo.getPixel(60, 60)));
        assertEquals(Color.HSVToColor(new float[] {150, 1, 0.8f}), photo.getPixel(61, 60));
        assertEquals(Color.RED, photo.getPixel(62, 60));
    }

    @Test
    public void zoomedPhotoIsKeyedOverTheBackgroundUnderTheOverlay() throws Exception {
        // What ReviewImage saves in green-screen mode: the photo file is replaced by the composite.
        File photo = picture("photo.jpg", 400, 300);
        File background = solid("background.png", 400, 300, Color.BLUE);
        // A fully transparent overlay hides nothing, so the keyed photo and the background stay
        // visible.
        File overlay = solid("overlay.png", 400, 300, Color.TRANSPARENT);
        // The photo fills a 200x150 view, drawn at twice the size in the output.
        BitmapUtils.storeImage(photo.getPath(), background.getPath(), overlay.getPath(), new Rect(0, 0, 400, 300),
                new Rect(0, 0, 200, 150), 2f, 2f, BitmapUtils.EFFECT_NONE, 27f, -1, null);

        // The composite has replaced the photo file; a width of 400 is the 200-pixel view at scale
        // 2.
        Bitmap composite = BitmapFactory.decodeFile(photo.getPath());
        assertEquals(400, composite.getWidth());
        // Point (10,10) lies on the keyed backdrop, so the blue background shows; (200,150) is
        // inside the red square (100 to 300 by 75 to 225) and stays red.
        assertColor(Color.BLUE, composite.getPixel(10, 10));
        assertColor(Color.RED, composite.getPixel(200, 150));
    }

    @Test
    public void pickedPhotoIsTurnedUprightByItsExifOrientation() throws Exception {
        File shot = picture("shot.jpg", 400, 300);
        ExifInterface exif = new ExifInterface(shot.getPath());
        // A rotation of 90 degrees on a 400x300 landscape picture.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        File upright = new File(folder.getRoot(), "upright.jpg");

        assertTrue(BitmapUtils.resizeImage(shot.getPath(), upright.getPath()));

        // The resized copy comes out portrait, while the source file must still read as landscape.
        assertEquals(BitmapUtils.PORTRAIT, BitmapUtils.getImageOrientation(upright.getPath()));
        assertEquals(BitmapUtils.LANDSCAPE, BitmapUtils.getImageOrientation(shot.getPath()));
    }

    /** A red subject on the green backdrop, as the camera stand-in sees it. */
    private File picture(String name, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(BACKDROP);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        // The square covers the middle half of each side: for 400x300 that is x 100 to 300, y 75
        // to 225.
        canvas.drawRect(width / 4f, height / 4f, width * 3 / 4f, height * 3 / 4f, paint);
        return write(name, bitmap, Bitmap.CompressFormat.JPEG);
    }

    private File solid(String name, int width, int height, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return write(name, bitmap, Bitmap.CompressFormat.PNG);
    }

    private File write(String name, Bitmap bitmap, Bitmap.CompressFormat format) throws Exception {
        File file = new File(folder.getRoot(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 95 applies only to JPEG; PNG ignores it and stays lossless.
            bitmap.compress(format, 95, out);
        }
        return file;
    }

    private static void assertColor(int expected, int actual) {
        // Alpha is ignored; each of red, green and blue may differ by up to 39, and the message
        // shows both colours in hex.
        assertTrue(String.format("%08x ~ %08x", expected, actual),
                Math.abs(Color.red(expected) - Color.red(actual)) < 40
                        && Math.abs(Color.green(expected) - Color.green(actual)) < 40
                        && Math.abs(Color.blue(expected) - Color.blue(actual)) < 40);
    }
}
