/*
 * Java handle to a native two-component int vector, in which every getter, setter and toString
 * call passes the stored pointer to an AS_UnifeyeSDKMobileJNI function. The constructors that
 * create a native object own it, and delete or finalization frees it once while that ownership
 * holds.
 */
package com.velrora.unifeye.ndk;

public class Vector2di {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public Vector2di(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(Vector2di obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Clearing the ownership flag and zeroing the pointer makes any later call, such as the one from
   * finalize, a no-op.
   */
  public synchronized void delete() {
    if(swigCPtr != 0 && swigCMemOwn) {
      swigCMemOwn = false;
      AS_UnifeyeSDKMobileJNI.delete_Vector2di(swigCPtr);
    }
    swigCPtr = 0;
  }

  public void setX(int value) {
    AS_UnifeyeSDKMobileJNI.Vector2di_x_set(swigCPtr, this, value);
  }

  public int getX() {
    return AS_UnifeyeSDKMobileJNI.Vector2di_x_get(swigCPtr, this);
  }

  public void setY(int value) {
    AS_UnifeyeSDKMobileJNI.Vector2di_y_set(swigCPtr, this, value);
  }

  public int getY() {
    return AS_UnifeyeSDKMobileJNI.Vector2di_y_get(swigCPtr, this);
  }

  public Vector2di(int x, int y) {
    this(AS_UnifeyeSDKMobileJNI.new_Vector2di__SWIG_0(x, y), true);
  }

  public Vector2di(int value) {
    this(AS_UnifeyeSDKMobileJNI.new_Vector2di__SWIG_1(value), true);
  }

  public Vector2di() {
    this(AS_UnifeyeSDKMobileJNI.new_Vector2di__SWIG_2(), true);
  }

  /**
   * The copy is a new native object that this wrapper owns and frees on its own, apart from
   * copyFrom.
   */
  public Vector2di(Vector2di copyFrom) {
    this(AS_UnifeyeSDKMobileJNI.new_Vector2di__SWIG_3(Vector2di.getCPtr(copyFrom), copyFrom), true);
  }

  public boolean isNull() {
    return AS_UnifeyeSDKMobileJNI.Vector2di_isNull(swigCPtr, this);
  }

  public String toString() {
    return AS_UnifeyeSDKMobileJNI.Vector2di_toString(swigCPtr, this);
  }

}
