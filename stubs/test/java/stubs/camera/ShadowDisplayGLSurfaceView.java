/*
 * Stand-in for a GLSurfaceView's GL thread (android.opengl.GLSurfaceView), which needs a GL driver.
 * It extends ShadowDisplaySurfaceView so that GLSurfaceViews share the SurfaceView stand-in's holder.
 * No thread is started: once the view is attached and shown, its window surface is created on the
 * main looper with the GL stand-in (stubs.gl.ShadowFrameGLES20) current, and the renderer gets
 * onSurfaceCreated, onSurfaceChanged and a first frame, as on a device; each requestRender then
 * posts one onDrawFrame, and each queueEvent its runnable. Pausing and resuming leave it idle, as Robolectric's ShadowGLSurfaceView
 * does.
 *
 * Registered in src/test/resources/robolectric.properties (shadows=...).
 */
package stubs.camera;

import android.opengl.GLSurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import javax.microedition.khronos.opengles.GL10;

import stubs.gl.ShadowFrameGLES20;

@Implements(GLSurfaceView.class)
public class ShadowDisplayGLSurfaceView extends ShadowDisplaySurfaceView {

    private GLSurfaceView.Renderer renderer;

    private boolean surface;

    private final GL10 gl = ShadowFrameGLES20.gl();

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
        // Runs once the view is attached to its window and laid out.
        realView.post(new Runnable() {
            public void run() {
                if (!realView.isShown()) {
                    return;
                }
                ShadowFrameGLES20.makeCurrent(realView.getWidth(), realView.getHeight());
                ShadowDisplayGLSurfaceView.this.renderer.onSurfaceCreated(gl, null);
                ShadowDisplayGLSurfaceView.this.renderer.onSurfaceChanged(gl, realView.getWidth(), realView.getHeight());
                surface = true;
                ShadowDisplayGLSurfaceView.this.renderer.onDrawFrame(gl);
                ShadowFrameGLES20.release();
            }
        });
    }

    @Implementation
    protected void queueEvent(final Runnable r) {
        realView.post(new Runnable() {
            public void run() {
                ShadowFrameGLES20.makeCurrent(realView.getWidth(), realView.getHeight());
                r.run();
                ShadowFrameGLES20.release();
            }
        });
    }

    @Implementation
    protected void setRenderMode(int renderMode) {
    }

    @Implementation
    protected void requestRender() {
        realView.post(new Runnable() {
            public void run() {
                if (surface) {
                    ShadowFrameGLES20.makeCurrent(realView.getWidth(), realView.getHeight());
                    renderer.onDrawFrame(gl);
                    ShadowFrameGLES20.release();
                }
            }
        });
    }

    @Implementation
    protected void onPause() {
    }

    @Implementation
    protected void onResume() {
    }
}
