/*
 * Java handle to a native four-component float vector, in which x, y, z and w are read and written
 * through AS_UnifeyeSDKMobileJNI calls that carry the stored pointer. Wrappers from the
 * constructors without a pointer own their native object and free it in delete or at finalization,
 * while wrappers around a passed-in pointer free it only when told they own it.
 */
package com.velrora.unifeye.ndk;

public class Vector4d {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  /**
   * Wraps a pointer obtained elsewhere; cMemoryOwn decides whether delete will free it.
   */
  public Vector4d(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(Vector4d obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * The ownership flag is cleared before freeing and the pointer zeroed afterwards, so the native
   * object is freed at most once.
   */
  public synchronized void delete() {
    if(swigCPtr != 0 && swigCMemOwn) {
      swigCMemOwn = false;
      AS_UnifeyeSDKMobileJNI.delete_Vector4d(swigCPtr);
    }
    swigCPtr = 0;
  }

  public void setX(float value) {
    AS_UnifeyeSDKMobileJNI.Vector4d_x_set(swigCPtr, this, value);
  }

  public float getX() {
    return AS_UnifeyeSDKMobileJNI.Vector4d_x_get(swigCPtr, this);
  }

  public void setY(float value) {
    AS_UnifeyeSDKMobileJNI.Vector4d_y_set(swigCPtr, this, value);
  }

  public float getY() {
    return AS_UnifeyeSDKMobileJNI.Vector4d_y_get(swigCPtr, this);
  }

  public void setZ(float value) {
    AS_UnifeyeSDKMobileJNI.Vector4d_z_set(swigCPtr, this, value);
  }

  public float getZ() {
    return AS_UnifeyeSDKMobileJNI.Vector4d_z_get(swigCPtr, this);
  }

  public void setW(float value) {
    AS_UnifeyeSDKMobileJNI.Vector4d_w_set(swigCPtr, this, value);
  }

  public float getW() {
    return AS_UnifeyeSDKMobileJNI.Vector4d_w_get(swigCPtr, this);
  }

  public Vector4d() {
    this(AS_UnifeyeSDKMobileJNI.new_Vector4d__SWIG_0(), true);
  }

  public Vector4d(float x, float y, float z, float w) {
    this(AS_UnifeyeSDKMobileJNI.new_Vector4d__SWIG_1(x, y, z, w), true);
  }

  /**
   * Makes an independent native copy of copyFrom that the new wrapper owns.
   */
  public Vector4d(Vector4d copyFrom) {
    this(AS_UnifeyeSDKMobileJNI.new_Vector4d__SWIG_2(Vector4d.getCPtr(copyFrom), copyFrom), true);
  }

  public boolean isNull() {
    return AS_UnifeyeSDKMobileJNI.Vector4d_isNull(swigCPtr, this);
  }

  public String toString() {
    return AS_UnifeyeSDKMobileJNI.Vector4d_toString(swigCPtr, this);
  }

}
