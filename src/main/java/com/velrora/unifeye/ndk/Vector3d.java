/*
 * Java handle to a native three-component float vector, in which each field read or write goes
 * through AS_UnifeyeSDKMobileJNI with the stored pointer and nothing is cached in Java.
 * Constructors without a pointer argument allocate the native vector and own it, so delete or the
 * finalizer frees it, while pointer-wrapping instances may borrow memory owned elsewhere.
 */
package com.velrora.unifeye.ndk;

public class Vector3d {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  /**
   * Takes an existing native pointer; when cMemoryOwn is false the native object is never freed
   * through this wrapper.
   */
  public Vector3d(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(Vector3d obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Frees only while owned and then zeroes the pointer, so a second call or the later finalize
   * call does nothing.
   */
  public synchronized void delete() {
    if(swigCPtr != 0 && swigCMemOwn) {
      swigCMemOwn = false;
      AS_UnifeyeSDKMobileJNI.delete_Vector3d(swigCPtr);
    }
    swigCPtr = 0;
  }

  public void setX(float value) {
    AS_UnifeyeSDKMobileJNI.Vector3d_x_set(swigCPtr, this, value);
  }

  public float getX() {
    return AS_UnifeyeSDKMobileJNI.Vector3d_x_get(swigCPtr, this);
  }

  public void setY(float value) {
    AS_UnifeyeSDKMobileJNI.Vector3d_y_set(swigCPtr, this, value);
  }

  public float getY() {
    return AS_UnifeyeSDKMobileJNI.Vector3d_y_get(swigCPtr, this);
  }

  public void setZ(float value) {
    AS_UnifeyeSDKMobileJNI.Vector3d_z_set(swigCPtr, this, value);
  }

  public float getZ() {
    return AS_UnifeyeSDKMobileJNI.Vector3d_z_get(swigCPtr, this);
  }

  public Vector3d() {
    this(AS_UnifeyeSDKMobileJNI.new_Vector3d__SWIG_0(), true);
  }

  public Vector3d(float x, float y, float z) {
    this(AS_UnifeyeSDKMobileJNI.new_Vector3d__SWIG_1(x, y, z), true);
  }

  /**
   * The copy is made in native code and owned by the new wrapper. A null copyFrom passes pointer 0.
   */
  public Vector3d(Vector3d copyFrom) {
    this(AS_UnifeyeSDKMobileJNI.new_Vector3d__SWIG_2(Vector3d.getCPtr(copyFrom), copyFrom), true);
  }

  public boolean isNull() {
    return AS_UnifeyeSDKMobileJNI.Vector3d_isNull(swigCPtr, this);
  }

  public String toString() {
    return AS_UnifeyeSDKMobileJNI.Vector3d_toString(swigCPtr, this);
  }

}
