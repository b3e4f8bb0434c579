/*
 * Checks that a triangle traced on the photo view comes back, after accept and done, as a clip
 * cropped to the triangle's box at image resolution. A 100x100 red PNG is passed to the activity,
 * the photo view is measured, laid out and drawn at 400x400, and three touches trace the shape.
 * Because of the 4:1 scale, the view points (100,100), (300,100) and (100,300) map to image points
 * (25,25), (75,25) and (25,75), a 50x50 box. Pixel (5,5) lies inside the triangle near its
 * right-angle corner and stays red. Pixel (45,45) has x + y = 90, past the hypotenuse at 50, and
 * comes out transparent.
 */
package com.ralrotia.activator.client.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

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
import java.time.Duration;
import java.util.ArrayList;

/** A shape traced over a photo in ClipImageActivity comes back, once accepted, as a clip file. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClipImageActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void tracedTriangleIsCutAtImageResolutionAndReturned() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // ARGB_8888 keeps an alpha channel; the compressed PNG is lossless, so the clip's red can
        // be compared exactly.
        Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        File photoFile = tmp.newFile("photo.png");
        try (FileOutputStream out = new FileOutputStream(photoFile)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<String> images = new ArrayList<>();
        images.add(photoFile.getAbsolutePath());
        // setup() takes the activity through create, start and resume with the image list in its
        // intent.
        ClipImageActivity clip = Robolectric.buildActivity(ClipImageActivity.class,
                new Intent().putStringArrayListExtra(ClipImageActivity.IMAGES, images)).setup().get();

        // The photo is fitted to a 400x400 view (4 view pixels per image pixel) when first drawn.
        View sorter = clip.findViewById(R.id.photoView);
        sorter.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        sorter.layout(0, 0, 400, 400);
        // The draw has to happen before the touches, since the fit to the view happens when the
        // view is first drawn.
        sorter.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));

        // All three events share down time t, so they form one gesture.
        long t = SystemClock.uptimeMillis();
        sorter.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        sorter.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 300, 100, 0));
        // The third point ends the gesture, which closes the shape back to the first point.
        sorter.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 300, 0));
        clip.findViewById(R.id.accept).performClick();
        clip.findViewById(R.id.done).performClick();
        // Advances the main looper by 150 ms so work posted by the two clicks runs before the
        // result is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));

        ShadowActivity shadow = shadowOf(clip);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        ArrayList<String> clips = shadow.getResultIntent().getStringArrayListExtra("RESULT");
        // One traced shape yields exactly one clip path under the "RESULT" key.
        assertEquals(1, clips.size());
        Bitmap cut = BitmapFactory.decodeFile(clips.get(0));
        assertEquals(50, cut.getWidth());
        assertEquals(50, cut.getHeight());
        assertEquals(Color.RED, cut.getPixel(5, 5));
        assertEquals(0, Color.alpha(cut.getPixel(45, 45)));
    }
}
