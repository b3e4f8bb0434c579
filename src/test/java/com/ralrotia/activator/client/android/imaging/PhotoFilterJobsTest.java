package com.ralrotia.activator.client.android.imaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.AdapterView;

import com.ralrotia.activator.client.android.R;
import com.ralrotia.activator.client.android.ReviewImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

/** A photo step (type 6) with filters: the toolbox saves the filtered GL frame, from Startup. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoFilterJobsTest extends ImagingTrip {

    @Test
    public void filterChosenInTheToolboxIsSavedWithThePhoto() throws Exception {
        survey("  <Prompt id=\"6001\" type=\"6\" stepNumber=\"1\" text=\"Smile\" filters=\"true\" displayOverlays=\"false\"/>\n", 2);
        start();
        assertTrue(shoot() instanceof ReviewImageActivity);

        tap(R.id.filters);
        // The grid offers the filters in order; "Grey Scale" is the 13th.
        ((AdapterView<?>) top().findViewById(R.id.lv_toolbox)).performItemClick(null, 12, 12);
        settle();
        tap(R.id.done);

        ArrayList<String> photos = queued(false);
        assertEquals(1, photos.size());
        Bitmap photo = BitmapFactory.decodeFile(photos.get(0));
        int middle = photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2);
        // The red subject in the middle of the picture, in grey.
        assertTrue(String.format("%08x", middle), Math.abs(Color.red(middle) - 60) < 20
                && Math.abs(Color.green(middle) - 60) < 20 && Math.abs(Color.blue(middle) - 60) < 20);
        // The green backdrop at the bottom right, in grey: the filtered frame fills the photo.
        int corner = photo.getPixel(photo.getWidth() - 2, photo.getHeight() - 2);
        assertTrue(String.format("%08x", corner), Math.abs(Color.red(corner) - 117) < 20
                && Math.abs(Color.green(corner) - 117) < 20 && Math.abs(Color.blue(corner) - 117) < 20);
    }
}
