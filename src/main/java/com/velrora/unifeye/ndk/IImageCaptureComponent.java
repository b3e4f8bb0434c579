/*
 * Wraps a native image capture component that Java subclasses can extend, because the protected
 * constructor links each new native object back to its Java object. Capture is set up through one
 * of the initialize overloads and driven by start, stop, pause and resume, each returning the
 * native side's boolean. Frames and sizes come back as owned wrappers, and focus is chosen with
 * the FOCUS_MODE constants.
 */
package com.velrora.unifeye.ndk;

public class IImageCaptureComponent {
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  public IImageCaptureComponent(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  public static long getCPtr(IImageCaptureComponent obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }
  
  public synchronized void delete() {
    if(swigCPtr != 0) {
      if(swigCMemOwn) {
        swigCMemOwn = false;
        AS_UnifeyeSDKMobileJNI.delete_IImageCaptureComponent(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  /**
   * Drops ownership first, so delete only clears the pointer and leaves the native object alive.
   */
  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }
  
  /**
   * Updates the Java flag and the native side together; swigTakeOwnership mirrors this with true,
   * after which delete frees the native object.
   */
  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    AS_UnifeyeSDKMobileJNI.IImageCaptureComponent_change_ownership(this, swigCPtr, false);
  }
  
  public void swigTakeOwnership() {
    swigCMemOwn = true;
    AS_UnifeyeSDKMobileJNI.IImageCaptureComponent_change_ownership(this, swigCPtr, true);
  }
  
  protected IImageCaptureComponent() {
    this(AS_UnifeyeSDKMobileJNI.new_IImageCaptureComponent(), true);
    // Runs after the native object exists, handing this object, its pointer and the current
    // ownership flag (true here) to the native side.
    AS_UnifeyeSDKMobileJNI.IImageCaptureComponent_director_connect(this, swigCPtr, swigCMemOwn, false);
  }
  
  /**
   * Each shorter overload calls its own native entry point, and the values for the omitted
   * arguments are chosen there.
   */
  public boolean initialize(int facing, long preview_width, long preview_height) {
    return AS_UnifeyeSDKMobileJNI.IImageCaptureComponent_initialize__SWIG_0(swigCPtr, this, facing, preview_width, preview_height);
  }
  
  public boolean initialize(int facing, long preview_width) {
    return AS_UnifeyeSDKMobileJNI.IImageCaptureComponent_initialize__SWIG_1(swigCPtr, this, facing, preview_width);
  }
  
  public boolean initialize(int facing) {
    return AS_UnifeyeSDKMobileJNI.IImageCaptureComponent_initialize__SWIG_2(swigCPtr, this, facing);
  }
  
  public boolean initialize() {
    return AS_UnifeyeSDKMobileJNI.IImageCaptureComponent_initialize__SWIG_3(swigCPtr, this);
  }
  
  public void release() {
    AS_UnifeyeSDKMobileJNI.IImageCaptureComponent_release(swigCPtr, this);
  }
  
  public boolean startCapture() {
    return AS_UnifeyeSDKMobileJNI.IImageCaptureComponent_startCapture(swigCPtr, this);
  }
  
  public boolean stopCapture() {
    return AS_UnifeyeSDKMobileJNI.IImageCaptureComponent_stopCapture(swigCPtr, this);
  }
  
  public boolean pauseCapture() {
    return AS_UnifeyeSDKMobileJNI.IImageCaptureComponent_pauseCapture(swigCPtr, this);
  }
  
  public boolean resumeCapture() {
    return AS_UnifeyeSDKMobileJNI.IImageCaptureComponent_resumeCapture(swigCPtr, this);
  }
  
  public ImageStruct getCapturedImage() {
    // Wrapped as owned, so each returned ImageStruct frees its native result on delete or
    // finalize; getFrameSize does the same for Vector2di.
    return new ImageStruct(AS_UnifeyeSDKMobileJNI.IImageCaptureComponent_getCapturedImage(swigCPtr, this), true);
  }
  
  public Vector2di getFrameSize() {
    return new Vector2di(AS_UnifeyeSDKMobileJNI.IImageCaptureComponent_getFrameSize(swigCPtr, this), true);
  }
  
  public void requestImage(IUnifeyeMobileCallback cb, String fileName, int maxWidth, int maxHeigth) {
    // A null cb sends pointer 0; cb itself also goes along, keeping it reachable during the call.
    AS_UnifeyeSDKMobileJNI.IImageCaptureComponent_requestImage(swigCPtr, this, IUnifeyeMobileCallback.getCPtr(cb), cb, fileName, maxWidth, maxHeigth);
  }
  
  public void setFocusMode(int focusMode) {
    AS_UnifeyeSDKMobileJNI.IImageCaptureComponent_setFocusMode(swigCPtr, this, focusMode);
  }
  
  /**
   * The focus codes are read through AS_UnifeyeSDKMobileJNI when the class initializes, not fixed
   * in Java; pass these to setFocusMode.
   */
  public final static int FOCUS_MODE_AUTO = AS_UnifeyeSDKMobileJNI.IImageCaptureComponent_FOCUS_MODE_AUTO_get();
  public final static int FOCUS_MODE_INFINITY = AS_UnifeyeSDKMobileJNI.IImageCaptureComponent_FOCUS_MODE_INFINITY_get();
  public final static int FOCUS_MODE_MACRO = AS_UnifeyeSDKMobileJNI.IImageCaptureComponent_FOCUS_MODE_MACRO_get();
}
