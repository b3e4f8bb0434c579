/*
 * Stand-in for loading the native Unifeye engine libraries (avutil, swscale, avdevice, avcodec,
 * avfilter, avformat, as_unifeyesdkmobile), which are not built here. A Robolectric shadow of
 * IUnifeyeMobileAndroid: only the static loadNativeLibs is replaced, all other methods run
 * unchanged. The engine itself is played by ShadowAS_UnifeyeSDKMobileJNI, so there is nothing to
 * load; without this shadow System.loadLibrary throws UnsatisfiedLinkError on the JVM.
 *
 * Registered in src/test/resources/robolectric.properties (shadows=...), together with
 * ShadowAS_UnifeyeSDKMobileJNI.
 */
package stubs.unifeye;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import com.velrora.unifeye.ndk.IUnifeyeMobileAndroid;

@Implements(value = IUnifeyeMobileAndroid.class, isInAndroidSdk = false)
public class ShadowIUnifeyeMobileAndroid {

    @Implementation
    protected static void loadNativeLibs() {
    }
}
