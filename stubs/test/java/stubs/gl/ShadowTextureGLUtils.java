/*
 * Stand-in for the texture upload of android.opengl.GLUtils (no GPU under Robolectric): the bitmap
 * becomes the pixels of the texture bound now in the GL stand-in (ShadowFrameGLES20).
 *
 * Registered in src/test/resources/robolectric.properties (shadows=...).
 */
package stubs.gl;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GLUtils.class)
public class ShadowTextureGLUtils {

    @Implementation
    protected static void texImage2D(int target, int level, Bitmap bitmap, int border) {
        ShadowFrameGLES20.upload(bitmap);
    }
}
