/*
 * Stand-in for a GLSurfaceView's GL thread (android.opengl.GLSurfaceView), which needs a GL driver:
 * pausing and resuming leave the thread idle, as Robolectric's ShadowGLSurfaceView does. It extends
 * ShadowDisplaySurfaceView so that GLSurfaceViews share the SurfaceView stand-in's holder.
 *
 * Registered in src/test/resources/robolectric.properties (shadows=...).
 */
package stubs.camera;

import android.opengl.GLSurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GLSurfaceView.class)
public class ShadowDisplayGLSurfaceView extends ShadowDisplaySurfaceView {

    @Implementation
    protected void onPause() {
    }

    @Implementation
    protected void onResume() {
    }
}
