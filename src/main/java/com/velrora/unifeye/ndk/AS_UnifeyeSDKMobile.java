/*
 * Factory methods that wrap native pointers from AS_UnifeyeSDKMobileJNI; a zero pointer becomes
 * null, so callers must check the result.
 */
package com.velrora.unifeye.ndk;

public class AS_UnifeyeSDKMobile {
  
  public static IUnifeyeMobileAndroid CreateUnifeyeMobileAndroid(Object renderSurface, String signature) {
    long cPtr = AS_UnifeyeSDKMobileJNI.CreateUnifeyeMobileAndroid(renderSurface, signature);
    return (cPtr == 0) ? null : new IUnifeyeMobileAndroid(cPtr, true);
  }

  public static ISensorsComponent CreateSensorsComponent() {
    long cPtr = AS_UnifeyeSDKMobileJNI.CreateSensorsComponent();
    // The sensors component is wrapped as unowned, so its delete never frees the native object,
    // unlike the owned Android instance above.
    return (cPtr == 0) ? null : new ISensorsComponent(cPtr, false);
  }

}
