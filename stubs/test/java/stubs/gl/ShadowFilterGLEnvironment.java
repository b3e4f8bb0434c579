/*
 * Stand-in for the native part of the filter framework's GL environment
 * (android.filterfw.core.GLEnvironment), which android.media.effect.EffectContext needs: the GL
 * context is the one the GL stand-in (ShadowFrameGLES20) has current while a renderer runs.
 *
 * Registered in src/test/resources/robolectric.properties (shadows=...).
 */
package stubs.gl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "android.filterfw.core.GLEnvironment", isInAndroidSdk = false)
public class ShadowFilterGLEnvironment {

    @Implementation
    protected static boolean nativeIsAnyContextActive() {
        return ShadowFrameGLES20.isCurrent();
    }

    @Implementation
    protected boolean nativeInitWithCurrentContext() {
        return ShadowFrameGLES20.isCurrent();
    }

    @Implementation
    protected boolean nativeIsContextActive() {
        return ShadowFrameGLES20.isCurrent();
    }
}
