/*
 * Stand-in for the device camera (android.hardware.Camera) where Robolectric's ShadowCamera models
 * it only in part. A Robolectric shadow extending ShadowCamera: the four-argument takePicture,
 * which ShadowCamera does not handle, hands the JPEG callback a real JPEG of the picture size, and
 * autoFocus reports focus reached, as a camera does once the lens has settled. Both answers come
 * later on the main looper, as a device's callbacks do. Everything else is ShadowCamera's.
 *
 * What the camera sees: a uniform green backdrop (SCENE_BACKDROP) with a red square subject
 * (SCENE_SUBJECT) filling the middle half of the frame.
 *
 * Registered in src/test/resources/robolectric.properties (shadows=...).
 */
package stubs.camera;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;

@Implements(Camera.class)
public class ShadowDeviceCamera extends ShadowCamera {

    public static final int SCENE_BACKDROP = Color.rgb(0, 200, 0);

    public static final int SCENE_SUBJECT = Color.rgb(200, 0, 0);

    @RealObject
    private Camera camera;

    private final Handler main = new Handler(Looper.getMainLooper());

    @Implementation
    protected void autoFocus(final Camera.AutoFocusCallback callback) {
        super.autoFocus(callback);
        main.post(new Runnable() {
            public void run() {
                // A cancelled focus reports nothing.
                if (hasRequestedAutoFocus()) {
                    invokeAutoFocusCallback(true, camera);
                }
            }
        });
    }

    @Implementation
    protected void takePicture(final Camera.ShutterCallback shutter, final Camera.PictureCallback raw,
            final Camera.PictureCallback postview, final Camera.PictureCallback jpeg) {
        Camera.Size size = getParameters().getPictureSize();
        final byte[] data = picture(size.width, size.height);
        stopPreview();
        main.post(new Runnable() {
            public void run() {
                if (shutter != null) {
                    shutter.onShutter();
                }
                // No raw or postview buffer is given, so those callbacks get null data.
                if (raw != null) {
                    raw.onPictureTaken(null, camera);
                }
                if (postview != null) {
                    postview.onPictureTaken(null, camera);
                }
                if (jpeg != null) {
                    jpeg.onPictureTaken(data, camera);
                }
            }
        });
    }

    private static byte[] picture(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(SCENE_BACKDROP);
        Paint paint = new Paint();
        paint.setColor(SCENE_SUBJECT);
        canvas.drawRect(width / 4f, height / 4f, width * 3 / 4f, height * 3 / 4f, paint);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }
}
