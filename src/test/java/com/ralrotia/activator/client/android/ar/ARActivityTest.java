/*
 * Runs ARActivity under Robolectric on a temporary folder that holds a tracking file, a geometry
 * file and a green PNG texture, with the stubbed Unifeye SDK reporting the target in view. The
 * test makes the renderer calls itself: surface size first, then a frame, the shutter click, and
 * one more frame. The activity must then have started ReviewImage2 for a result with the saved
 * shot, whose pixels show the scaled texture. ReviewImage2 is run and accepted, its result is
 * handed back by hand, and ARActivity must finish with RESULT true and a Photo for the same file.
 */
package com.ralrotia.activator.client.android.ar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;

import com.ralrotia.activator.client.android.Photo;
import com.ralrotia.activator.client.android.R;
import com.ralrotia.activator.client.android.ReviewImage2;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import stubs.unifeye.ShadowAS_UnifeyeSDKMobileJNI;

/**
 * An AR photo step as SurveyActivity starts it: the tracked image geometry is scaled as the intent
 * says, the shutter takes a shot, ReviewImage2 accepts it and PHOTO_DATA comes back with RESULT.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ARActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void shutterShotOfScaledGeometryIsReviewedAndReturned() throws Exception {
        // Set before the activity is built, so external storage reads as mounted from the start.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File path = tmp.newFolder("ar");
        // The intent names these files relative to the PATH folder; the test relies only on their
        // names and minimal content.
        Files.write(new File(path, "tracking.xml").toPath(), "<TrackingData/>".getBytes());
        Files.write(new File(path, "plane.obj").toPath(), "v 0 0 0\n".getBytes());
        // A 16x16 all-green texture: the pixel check later tells the texture apart from the black
        // background by this colour.
        Bitmap texture = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        texture.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(new File(path, "logo.png"))) {
            texture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A static flag on the SDK shadow, set before the activity exists, so the first drawn
        // frame already finds the target in view.
        ShadowAS_UnifeyeSDKMobileJNI.setTargetInView(true);

        Intent intent = new Intent()
                .putExtra(ARActivity.PATH, path.getAbsolutePath())
                .putExtra(ARActivity.TRACKING_FILE_NAME, "tracking.xml")
                .putExtra(ARActivity.GEOMETRY, "plane.obj")
                .putExtra(ARActivity.IMAGE, "logo.png")
                .putExtra(ARActivity.GEOMETRY_TYPE, ARActivity.GEOMETRY_TYPE_IMAGE)
                .putExtra(ARActivity.ROTATION_X, 1.57f)
                .putExtra(ARActivity.SCALE, 2)
                .putExtra(ARActivity.PHOTO, true);
        // setup() takes the activity through create, start and resume before any renderer call is
        // made.
        ARActivity ar = Robolectric.buildActivity(ARActivity.class, intent).setup().get();
        // The render thread's calls, made here: the surface gets its size, then frames are drawn.
        ar.onSurfaceChanged(null, 400, 600);
        ar.onDrawFrame(null);
        ar.findViewById(R.id.shutter_button).performClick();
        // One more frame is drawn after the shutter click, and the main looper is then run so
        // posted work finishes before the started activity is inspected.
        ar.onDrawFrame(null);
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity arShadow = shadowOf(ar);
        // The request intent recorded here is reused later as the request that the returned result
        // is matched against.
        ShadowActivity.IntentForResult review = arShadow.getNextStartedActivityForResult();
        assertEquals(ReviewImage2.class.getName(), review.intent.getComponent().getClassName());
        // IMAGE_SOURCE carries the file path of the saved shot, which is decoded below and later
        // compared with the Photo's file name.
        String shot = review.intent.getStringExtra(ReviewImage2.IMAGE_SOURCE);
        // At scale 2 the texture spans the whole 400-pixel width (scale 1 would leave x = 20 black).
        int edge = BitmapFactory.decodeFile(shot).getPixel(20, 300);
        // The pixel must be strongly green (green above 200, red below 60); its hex value becomes
        // the failure message.
        assertTrue(Integer.toHexString(edge), Color.green(edge) > 200 && Color.red(edge) < 60);

        // ReviewImage2 is built from the same intent ARActivity sent, so it reviews that exact
        // shot.
        ReviewImage2 reviewed = Robolectric.buildActivity(ReviewImage2.class, review.intent).setup().get();
        reviewed.findViewById(R.id.btn_done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(reviewed).getResultCode());
        // Robolectric does not pass a finished activity's result to its caller, so ReviewImage2's
        // code and data are delivered here under the original request intent.
        arShadow.receiveResult(review.intent, Activity.RESULT_OK, shadowOf(reviewed).getResultIntent());

        assertEquals(Activity.RESULT_OK, arShadow.getResultCode());
        Intent result = arShadow.getResultIntent();
        assertTrue(result.getBooleanExtra(ARActivity.RESULT, false));
        Photo photo = (Photo) result.getSerializableExtra(Photo.PHOTO_DATA);
        assertEquals(shot, photo.getFileName());
        // The intent asked for no overlay, so the returned Photo must carry -1 as its overlay.
        assertEquals(-1, photo.getOverlay());
    }
}
