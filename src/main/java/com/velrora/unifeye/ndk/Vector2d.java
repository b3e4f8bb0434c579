/*
 * Java handle to a native two-component float vector, in which every accessor forwards the stored
 * pointer to an AS_UnifeyeSDKMobileJNI function, so the values live only in native memory. Objects
 * built by the public constructors that take no pointer own their native vector and free it in
 * delete or on finalization.
 */
package com.velrora.unifeye.ndk;

public class Vector2d {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  /**
   * Wraps an existing pointer; with cMemoryOwn false, delete only zeroes the pointer and leaves
   * the native object alone.
   */
  public Vector2d(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(Vector2d obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if(swigCPtr != 0 && swigCMemOwn) {
      swigCMemOwn = false;
      AS_UnifeyeSDKMobileJNI.delete_Vector2d(swigCPtr);
    }
    swigCPtr = 0;
  }

  public void setX(float value) {
    AS_UnifeyeSDKMobileJNI.Vector2d_x_set(swigCPtr, this, value);
  }

  public float getX() {
    return AS_UnifeyeSDKMobileJNI.Vector2d_x_get(swigCPtr, this);
  }

  public void setY(float value) {
    AS_UnifeyeSDKMobileJNI.Vector2d_y_set(swigCPtr, this, value);
  }

  public float getY() {
    return AS_UnifeyeSDKMobileJNI.Vector2d_y_get(swigCPtr, this);
  }

  public Vector2d() {
    this(AS_UnifeyeSDKMobileJNI.new_Vector2d__SWIG_0(), true);
  }

  public Vector2d(float x, float y) {
    this(AS_UnifeyeSDKMobileJNI.new_Vector2d__SWIG_1(x, y), true);
  }

  public Vector2d(Vector2d copyFrom) {
    this(AS_UnifeyeSDKMobileJNI.new_Vector2d__SWIG_2(Vector2d.getCPtr(copyFrom), copyFrom), true);
  }

  public boolean isNull() {
    return AS_UnifeyeSDKMobileJNI.Vector2d_isNull(swigCPtr, this);
  }

  public String toString() {
    return AS_UnifeyeSDKMobileJNI.Vector2d_toString(swigCPtr, this);
  }

}
