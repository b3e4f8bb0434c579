/*
 * Java wrapper around a native vector of Pose objects, in which each method passes the stored
 * native pointer to a matching AS_UnifeyeSDKMobileJNI function that does the work. Constructors
 * that take no pointer create the native vector and own it, and delete or finalization frees it
 * only while owned.
 */
package com.velrora.unifeye.ndk;

public class PoseVector {
  private long swigCPtr;
  /**
   * True only while delete must free the native vector; a wrapper built with cMemoryOwn false
   * leaves it to its owner.
   */
  protected boolean swigCMemOwn;

  public PoseVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(PoseVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Ownership is cleared before the native free and the pointer is zeroed after it, so repeated
   * calls, including the one from finalize, free at most once.
   */
  public synchronized void delete() {
    if(swigCPtr != 0 && swigCMemOwn) {
      swigCMemOwn = false;
      AS_UnifeyeSDKMobileJNI.delete_PoseVector(swigCPtr);
    }
    swigCPtr = 0;
  }

  public PoseVector() {
    this(AS_UnifeyeSDKMobileJNI.new_PoseVector__SWIG_0(), true);
  }

  public PoseVector(long n) {
    this(AS_UnifeyeSDKMobileJNI.new_PoseVector__SWIG_1(n), true);
  }

  public long size() {
    return AS_UnifeyeSDKMobileJNI.PoseVector_size(swigCPtr, this);
  }

  public long capacity() {
    return AS_UnifeyeSDKMobileJNI.PoseVector_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    AS_UnifeyeSDKMobileJNI.PoseVector_reserve(swigCPtr, this, n);
  }

  public boolean isEmpty() {
    return AS_UnifeyeSDKMobileJNI.PoseVector_isEmpty(swigCPtr, this);
  }

  public void clear() {
    AS_UnifeyeSDKMobileJNI.PoseVector_clear(swigCPtr, this);
  }

  public void add(Pose x) {
    AS_UnifeyeSDKMobileJNI.PoseVector_add(swigCPtr, this, Pose.getCPtr(x), x);
  }

  /**
   * The returned Pose points into the vector and does not own it, so it is valid only while this
   * vector exists and is not resized.
   */
  public Pose get(int i) {
    return new Pose(AS_UnifeyeSDKMobileJNI.PoseVector_get(swigCPtr, this, i), false);
  }

  public void set(int i, Pose x) {
    AS_UnifeyeSDKMobileJNI.PoseVector_set(swigCPtr, this, i, Pose.getCPtr(x), x);
  }

}
