/*
 * Holds a native audio callback object, which the no-argument constructor creates and connects to
 * this Java instance, and forwards samples, pause, restart and stop to it. The ownership flag
 * decides whether delete frees the native object.
 */
package com.velrora.unifeye.ndk;

public class IUnifeyeMobileAudioCallback {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public IUnifeyeMobileAudioCallback(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(IUnifeyeMobileAudioCallback obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Synchronized, and clears the flag before the native delete, so a finalizer and an explicit
   * call cannot free the object twice; later calls find a zero address and do nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        AS_UnifeyeSDKMobileJNI.delete_IUnifeyeMobileAudioCallback(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Ownership is cleared first, so delete only zeroes the address and leaves the native object
   * alive.
   */
  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  /**
   * Keeps the Java flag and the native side's ownership in step; after release, delete no longer
   * frees the native object.
   */
  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    AS_UnifeyeSDKMobileJNI.IUnifeyeMobileAudioCallback_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    AS_UnifeyeSDKMobileJNI.IUnifeyeMobileAudioCallback_change_ownership(this, swigCPtr, true);
  }

  public void onAudioSample(ByteBuffer audioSample) {
    AS_UnifeyeSDKMobileJNI.IUnifeyeMobileAudioCallback_onAudioSample(swigCPtr, this, ByteBuffer.getCPtr(audioSample), audioSample);
  }

  public void onAudioPause() {
    AS_UnifeyeSDKMobileJNI.IUnifeyeMobileAudioCallback_onAudioPause(swigCPtr, this);
  }

  public void onAudioRestart() {
    AS_UnifeyeSDKMobileJNI.IUnifeyeMobileAudioCallback_onAudioRestart(swigCPtr, this);
  }

  public void onAudioStop() {
    AS_UnifeyeSDKMobileJNI.IUnifeyeMobileAudioCallback_onAudioStop(swigCPtr, this);
  }

  /**
   * Creates a native object owned by this instance, then connects it to this Java object using the
   * new address and the ownership flag.
   */
  public IUnifeyeMobileAudioCallback() {
    this(AS_UnifeyeSDKMobileJNI.new_IUnifeyeMobileAudioCallback(), true);
    AS_UnifeyeSDKMobileJNI.IUnifeyeMobileAudioCallback_director_connect(this, swigCPtr, swigCMemOwn, false);
  }

}
