/*
 * Stand-in for the device's picture decoding behind MediaStore.Images.Media.getBitmap: the picture
 * the Uri names is read through the content resolver's stream and decoded, as on a device
 * (Robolectric's own shadow answers every call with the same blank bitmap).
 *
 * Registered in src/test/resources/robolectric.properties (shadows=...).
 */
package stubs.media;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;

@Implements(MediaStore.Images.Media.class)
public class ShadowDeviceImagesMedia {

    @Implementation
    protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
        try (InputStream in = resolver.openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        }
    }
}
