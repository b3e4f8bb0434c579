/*
 * Wraps a native list of geometry pointers with size, capacity, reserve, clear and indexed access.
 * Elements go in as IUnifeyeMobileGeometry pointers and come out as new wrappers that do not own
 * the geometry, so deleting a wrapper returned by get leaves the element in place.
 */
package com.velrora.unifeye.ndk;

public class IGeometryVector {
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  public IGeometryVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  public static long getCPtr(IGeometryVector obj) {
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
        AS_UnifeyeSDKMobileJNI.delete_IGeometryVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  public IGeometryVector() {
    this(AS_UnifeyeSDKMobileJNI.new_IGeometryVector__SWIG_0(), true);
  }
  
  public IGeometryVector(long value) {
    this(AS_UnifeyeSDKMobileJNI.new_IGeometryVector__SWIG_1(value), true);
  }
  
  /**
   * Sizes and counts are long, while get and set take an int index.
   */
  public long size() {
    return AS_UnifeyeSDKMobileJNI.IGeometryVector_size(swigCPtr, this);
  }
  
  public long capacity() {
    return AS_UnifeyeSDKMobileJNI.IGeometryVector_capacity(swigCPtr, this);
  }
  
  public void reserve(long n) {
    AS_UnifeyeSDKMobileJNI.IGeometryVector_reserve(swigCPtr, this, n);
  }
  
  public boolean isEmpty() {
    return AS_UnifeyeSDKMobileJNI.IGeometryVector_isEmpty(swigCPtr, this);
  }
  
  public void clear() {
    AS_UnifeyeSDKMobileJNI.IGeometryVector_clear(swigCPtr, this);
  }
  
  public void add(IUnifeyeMobileGeometry x) {
    // x goes along with its pointer, which keeps the Java wrapper reachable during the call so its
    // finalizer cannot free the geometry partway through; a null x sends pointer 0.
    AS_UnifeyeSDKMobileJNI.IGeometryVector_add(swigCPtr, this, IUnifeyeMobileGeometry.getCPtr(x), x);
  }
  
  public IUnifeyeMobileGeometry get(int i) {
    long cPtr = AS_UnifeyeSDKMobileJNI.IGeometryVector_get(swigCPtr, this, i);
    return (cPtr == 0) ? null : new IUnifeyeMobileGeometry(cPtr, false);
  }
  
  public void set(int i, IUnifeyeMobileGeometry x) {
    AS_UnifeyeSDKMobileJNI.IGeometryVector_set(swigCPtr, this, i, IUnifeyeMobileGeometry.getCPtr(x), x);
  }
  
}
