/*
 * Stand-in for the GL driver behind android.opengl.GLES20 (there is no GPU under Robolectric),
 * for the photo toolbox's filters (ReviewImageActivity with mediafx TextureRenderer/GLToolbox). A
 * Robolectric shadow extending Robolectric's ShadowGLES20, which names textures, shaders and
 * programs. The GL state the filter path reads back is kept in plain Java: each texture's pixels
 * as a Bitmap (uploaded by GLUtils.texImage2D, see ShadowTextureGLUtils), the bound texture, the
 * viewport and the frame of the window surface. Clearing fills the frame with the clear colour;
 * drawing puts the bound texture over the viewport (no shaders run); glReadPixels, through the
 * GL10 that gl() gives the renderer, returns the frame's pixels as GL does: RGBA bytes, bottom row
 * first. A GL context is current only while the GLSurfaceView stand-in (ShadowDisplayGLSurfaceView)
 * runs its renderer.
 *
 * Registered in src/test/resources/robolectric.properties (shadows=...).
 */
package stubs.gl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowGLES20;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

@Implements(GLES20.class)
public class ShadowFrameGLES20 extends ShadowGLES20 {

    private static boolean current;

    private static final HashMap<Integer, Bitmap> textures = new HashMap<Integer, Bitmap>();

    private static int bound;

    private static Rect viewport = new Rect();

    private static int clearColor = Color.BLACK;

    private static Bitmap frame;

    /** The window surface of the GL view has this size and a context is current on it. */
    public static void makeCurrent(int width, int height) {
        if (frame == null || frame.getWidth() != width || frame.getHeight() != height) {
            frame = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        }
        current = true;
    }

    public static void release() {
        current = false;
    }

    public static boolean isCurrent() {
        return current;
    }

    static Bitmap texture(int id) {
        return textures.get(id);
    }

    static void texture(int id, Bitmap pixels) {
        textures.put(id, pixels);
    }

    static void upload(Bitmap bitmap) {
        textures.put(bound, bitmap.copy(Bitmap.Config.ARGB_8888, false));
    }

    @Implementation
    protected static void glBindTexture(int target, int texture) {
        bound = texture;
    }

    @Implementation
    protected static void glViewport(int x, int y, int width, int height) {
        // GL counts rows from the bottom of the surface.
        viewport = new Rect(x, frame.getHeight() - y - height, x + width, frame.getHeight() - y);
    }

    @Implementation
    protected static void glClearColor(float red, float green, float blue, float alpha) {
        clearColor = Color.argb(Math.round(alpha * 255), Math.round(red * 255), Math.round(green * 255),
                Math.round(blue * 255));
    }

    @Implementation
    protected static void glClear(int mask) {
        frame.eraseColor(clearColor);
    }

    @Implementation
    protected static void glDrawArrays(int mode, int first, int count) {
        Bitmap texture = textures.get(bound);
        if (texture != null) {
            new Canvas(frame).drawBitmap(texture, null, viewport, null);
        }
    }

    /** The GL10 passed to the renderer; it reads pixels back from the frame. */
    public static GL10 gl() {
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        if (!method.getName().equals("glReadPixels")) {
                            throw new UnsupportedOperationException(method.getName());
                        }
                        readPixels((Integer) args[0], (Integer) args[1], (Integer) args[2], (Integer) args[3],
                                (java.nio.Buffer) args[6]);
                        return null;
                    }
                });
    }

    private static void readPixels(int x, int y, int width, int height, java.nio.Buffer pixels) {
        int[] frameRows = new int[width * height];
        frame.getPixels(frameRows, 0, width, x, frame.getHeight() - y - height, width, height);
        for (int row = height - 1; row >= 0; row--) {
            for (int column = 0; column < width; column++) {
                int pixel = frameRows[row * width + column];
                if (pixels instanceof IntBuffer) {
                    // The RGBA bytes as one little-endian int.
                    ((IntBuffer) pixels).put(Color.alpha(pixel) << 24 | Color.blue(pixel) << 16
                            | Color.green(pixel) << 8 | Color.red(pixel));
                } else {
                    ((ByteBuffer) pixels).put((byte) Color.red(pixel)).put((byte) Color.green(pixel))
                            .put((byte) Color.blue(pixel)).put((byte) Color.alpha(pixel));
                }
            }
        }
    }

    @Resetter
    public static void reset() {
        current = false;
        textures.clear();
        bound = 0;
        clearColor = Color.BLACK;
        frame = null;
    }
}
