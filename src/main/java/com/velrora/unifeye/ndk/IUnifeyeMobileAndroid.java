/*
 * Wraps the Android-specific native SDK object and adds renderer setup, texture reload, screen
 * size, CPU type and audio callback registration to the base interface. loadNativeLibs must run
 * before any method here reaches native code. Each instance holds two native addresses: its own,
 * used by the methods declared here, and an upcast one kept by the base class for the inherited
 * methods.
 */
package com.velrora.unifeye.ndk;

/**
 * Android-specific interface for communication with the SDK.
 */
public class IUnifeyeMobileAndroid extends IUnifeyeMobile {
  private long swigCPtr;

  /**
   * The base class receives the upcast address while this class keeps the original, so each group
   * of methods passes the address its native functions expect.
   */
  public IUnifeyeMobileAndroid(long cPtr, boolean cMemoryOwn) {
    super(AS_UnifeyeSDKMobileJNI.IUnifeyeMobileAndroid_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(IUnifeyeMobileAndroid obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Frees the derived native object when owned, then lets the base clear its own address; the
   * ownership flag is already false by then, so the base never deletes the same object a second
   * time.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        AS_UnifeyeSDKMobileJNI.delete_IUnifeyeMobileAndroid(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  /**
   * Loads the libraries in this fixed order, with the SDK library last; a missing library throws
   * UnsatisfiedLinkError and the remaining ones are not loaded.
   */
  public static void loadNativeLibs() {
    System.loadLibrary("avutil");
    System.loadLibrary("swscale");
    System.loadLibrary("avdevice");
    System.loadLibrary("avcodec");
    System.loadLibrary("avfilter");
    System.loadLibrary("avformat");
    System.loadLibrary("as_unifeyesdkmobile");
  }

  /**
   * Initializes the renderer with the given size.
   *
   * @param width Width of the rendering surface
   * @param height Height of the rendering surface
   * @param renderer Render system to use
   */
  public void initializeRenderer(int width, int height, ERENDER_SYSTEM renderer, boolean hasTransparency) {
    // A null renderer fails with NullPointerException at swigValue before any native call is made.
    AS_UnifeyeSDKMobileJNI.IUnifeyeMobileAndroid_initializeRenderer__SWIG_0(swigCPtr, this, width, height, renderer.swigValue(), hasTransparency);
  }

  public void initializeRenderer(int width, int height, ERENDER_SYSTEM renderer) {
    AS_UnifeyeSDKMobileJNI.IUnifeyeMobileAndroid_initializeRenderer__SWIG_1(swigCPtr, this, width, height, renderer.swigValue());
  }

  public void initializeRenderer(int width, int height) {
    AS_UnifeyeSDKMobileJNI.IUnifeyeMobileAndroid_initializeRenderer__SWIG_2(swigCPtr, this, width, height);
  }

  public void reloadTextures() {
    AS_UnifeyeSDKMobileJNI.IUnifeyeMobileAndroid_reloadTextures(swigCPtr, this);
  }

  public String getCPUType() {
    return AS_UnifeyeSDKMobileJNI.IUnifeyeMobileAndroid_getCPUType(swigCPtr, this);
  }

  public void setScreenSize(int width, int height) {
    AS_UnifeyeSDKMobileJNI.IUnifeyeMobileAndroid_setScreenSize(swigCPtr, this, width, height);
  }

  /**
   * Register the object that receives audio callbacks.
   * 
   * @param callback Callback to register
   */
  public void registerAudioCallback(IUnifeyeMobileAudioCallback callback) {
    AS_UnifeyeSDKMobileJNI.IUnifeyeMobileAndroid_registerAudioCallback(swigCPtr, this, IUnifeyeMobileAudioCallback.getCPtr(callback), callback);
  }

}
