/*
 * Holds a native bounding box pointer and exposes its min and max corners as Vector3d wrappers.
 * swigCMemOwn decides whether delete, called directly or from finalize, frees the native object,
 * while the corner getters return views that own nothing.
 */
package com.velrora.unifeye.ndk;

public class BoundingBox {
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  public BoundingBox(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  public static long getCPtr(BoundingBox obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }
  
  /**
   * Clears the flag before freeing and zeroes the pointer after, so a second call, or finalize
   * after an explicit delete, never frees twice.
   */
  public synchronized void delete() {
    if(swigCPtr != 0) {
      if(swigCMemOwn) {
        swigCMemOwn = false;
        AS_UnifeyeSDKMobileJNI.delete_BoundingBox(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  public void setMin(Vector3d value) {
    AS_UnifeyeSDKMobileJNI.BoundingBox_min_set(swigCPtr, this, Vector3d.getCPtr(value), value);
  }
  
  public Vector3d getMin() {
    long cPtr = AS_UnifeyeSDKMobileJNI.BoundingBox_min_get(swigCPtr, this);
    // Unowned: the vector's memory belongs to this box's native object.
    return (cPtr == 0) ? null : new Vector3d(cPtr, false);
  }
  
  public void setMax(Vector3d value) {
    AS_UnifeyeSDKMobileJNI.BoundingBox_max_set(swigCPtr, this, Vector3d.getCPtr(value), value);
  }
  
  public Vector3d getMax() {
    long cPtr = AS_UnifeyeSDKMobileJNI.BoundingBox_max_get(swigCPtr, this);
    return (cPtr == 0) ? null : new Vector3d(cPtr, false);
  }
  
  public BoundingBox() {
    this(AS_UnifeyeSDKMobileJNI.new_BoundingBox__SWIG_0(), true);
  }
  
  public BoundingBox(BoundingBox other) {
    this(AS_UnifeyeSDKMobileJNI.new_BoundingBox__SWIG_1(BoundingBox.getCPtr(other), other), true);
  }
  
}
