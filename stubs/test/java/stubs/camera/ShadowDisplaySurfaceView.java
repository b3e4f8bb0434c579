/*
 * Stand-in for the display system's part of a SurfaceView (android.view.SurfaceView), which
 * Robolectric's ShadowSurfaceView leaves out: its holder has no Surface and never reports one. A
 * Robolectric shadow extending ShadowSurfaceView: the holder carries a real Surface, and once the
 * view is attached to a window the display reports the surface created and sized to the view, as a
 * device does, so camera previews and recorders (Camera, VideoCamera) get a surface to draw on.
 *
 * A GLSurfaceView gets no surface (there is no GL driver here); ShadowDisplayGLSurfaceView keeps
 * its GL thread idle, as Robolectric's ShadowGLSurfaceView does.
 *
 * Registered in src/test/resources/robolectric.properties (shadows=...).
 */
package stubs.camera;

import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;

@Implements(SurfaceView.class)
public class ShadowDisplaySurfaceView extends ShadowSurfaceView {

    @RealObject
    private SurfaceView view;

    private final DisplaySurfaceHolder holder = new DisplaySurfaceHolder();

    @Implementation
    protected SurfaceHolder getHolder() {
        return holder;
    }

    @Implementation
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (view instanceof GLSurfaceView) {
            return;
        }
        view.post(new Runnable() {
            public void run() {
                holder.created = true;
                for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
                    callback.surfaceCreated(holder);
                }
                int width = Math.max(1, view.getWidth());
                int height = Math.max(1, view.getHeight());
                for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
                    callback.surfaceChanged(holder, PixelFormat.RGBA_8888, width, height);
                }
            }
        });
    }

    static class DisplaySurfaceHolder extends FakeSurfaceHolder {

        private Surface surface;

        private boolean created;

        @Override
        public Surface getSurface() {
            if (!created) {
                return null;
            }
            if (surface == null) {
                surface = new Surface(new SurfaceTexture(0));
            }
            return surface;
        }
    }
}
