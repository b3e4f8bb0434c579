/*
 * Receives SDK events: animation and movie ends, new camera frames, saved camera images and
 * tracking updates; instances are passed to IUnifeyeMobile.registerCallback. The no-argument
 * constructor creates and connects the native counterpart, and the ownership flag decides whether
 * delete frees it.
 */
package com.velrora.unifeye.ndk;

public class IUnifeyeMobileCallback {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public IUnifeyeMobileCallback(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(IUnifeyeMobileCallback obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Synchronized, and clears the flag before freeing, so repeated or concurrent calls free the
   * native object at most once.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        AS_UnifeyeSDKMobileJNI.delete_IUnifeyeMobileCallback(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * With ownership cleared, delete only zeroes the address; the native object is left alive.
   */
  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    AS_UnifeyeSDKMobileJNI.IUnifeyeMobileCallback_change_ownership(this, swigCPtr, false);
  }

  /**
   * Setting the flag makes a later delete or finalizer free the native object.
   */
  public void swigTakeOwnership() {
    swigCMemOwn = true;
    AS_UnifeyeSDKMobileJNI.IUnifeyeMobileCallback_change_ownership(this, swigCPtr, true);
  }

  /**
   * A null geometry is passed as address 0 together with the null reference.
   */
  public void onAnimationEnd(IUnifeyeMobileGeometry geometry, String animationName) {
    AS_UnifeyeSDKMobileJNI.IUnifeyeMobileCallback_onAnimationEnd(swigCPtr, this, IUnifeyeMobileGeometry.getCPtr(geometry), geometry, animationName);
  }

  public void onMovieEnd(IUnifeyeMobileGeometry geometry, String path) {
    AS_UnifeyeSDKMobileJNI.IUnifeyeMobileCallback_onMovieEnd(swigCPtr, this, IUnifeyeMobileGeometry.getCPtr(geometry), geometry, path);
  }

  /**
   * Called with a new camera frame.
   *
   * @param cameraImage The current camera frame
   */
  public void onNewCameraFrame(ImageStruct cameraImage) {
    AS_UnifeyeSDKMobileJNI.IUnifeyeMobileCallback_onNewCameraFrame(swigCPtr, this, ImageStruct.getCPtr(cameraImage), cameraImage);
  }

  /**
   * Called when the camera image has been saved.
   *
   * @param filepath Path of the saved image.
   */
  public void onCameraImageSaved(String filepath) {
    AS_UnifeyeSDKMobileJNI.IUnifeyeMobileCallback_onCameraImageSaved(swigCPtr, this, filepath);
  }

  public void onTrackingEvent(PoseVector poses) {
    AS_UnifeyeSDKMobileJNI.IUnifeyeMobileCallback_onTrackingEvent(swigCPtr, this, PoseVector.getCPtr(poses), poses);
  }

  /**
   * Owns the new native object from the start, then connects it to this instance using that
   * address and flag.
   */
  public IUnifeyeMobileCallback() {
    this(AS_UnifeyeSDKMobileJNI.new_IUnifeyeMobileCallback(), true);
    AS_UnifeyeSDKMobileJNI.IUnifeyeMobileCallback_director_connect(this, swigCPtr, swigCMemOwn, false);
  }

}
