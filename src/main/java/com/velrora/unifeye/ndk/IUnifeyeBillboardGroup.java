package com.velrora.unifeye.ndk;

public class IUnifeyeBillboardGroup {
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  public IUnifeyeBillboardGroup(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  public static long getCPtr(IUnifeyeBillboardGroup obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }
  
  /**
   * Repeated calls do nothing. Native memory is freed only when owned, and ownership is cleared
   * first so finalize cannot free it twice.
   */
  public synchronized void delete() {
    if(swigCPtr != 0) {
      if(swigCMemOwn) {
        swigCMemOwn = false;
        AS_UnifeyeSDKMobileJNI.delete_IUnifeyeBillboardGroup(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  /**
   * adds billboard to billboard group
   *
   * @return true if successful, false not
   */
  public boolean addBillboard(IUnifeyeMobileGeometry bub) {
    // bub is passed as a pointer plus the object. A null bub is sent as pointer zero.
    return AS_UnifeyeSDKMobileJNI.IUnifeyeBillboardGroup_addBillboard(swigCPtr, this, IUnifeyeMobileGeometry.getCPtr(bub), bub);
  }
  
  /**
   * removes billboard from billboard group
   *
   * @return true if successful, false not
   */
  public boolean removeBillboard(IUnifeyeMobileGeometry bub) {
    return AS_UnifeyeSDKMobileJNI.IUnifeyeBillboardGroup_removeBillboard(swigCPtr, this, IUnifeyeMobileGeometry.getCPtr(bub), bub);
  }
  
  /**
   * Compresses/extends billboard geometry within the view
   */
  public void setViewCompressionValues(float distanceFactor, float distanceFactorPoint) {
    AS_UnifeyeSDKMobileJNI.IUnifeyeBillboardGroup_setViewCompressionValues(swigCPtr, this, distanceFactor, distanceFactorPoint);
  }
  
  /**
   * Sets distance weight to all billboards
   */
  public void setDistanceWeightFactor(int factor) {
    AS_UnifeyeSDKMobileJNI.IUnifeyeBillboardGroup_setDistanceWeightFactor(swigCPtr, this, factor);
  }
  
  /**
   * Modifies maximum buffer count and tolerance values for grow
   *
   * @param quality = billboard quality
   * @param maxBufferCount = maximum allowed buffer count
   * @param tolerance = buffer size tolerance value for grow
   */
  public void setBillboardExpandFactors(float quality, int maxBufferCount, int tolerance) {
    AS_UnifeyeSDKMobileJNI.IUnifeyeBillboardGroup_setBillboardExpandFactors__SWIG_0(swigCPtr, this, quality, maxBufferCount, tolerance);
  }
  
  /**
   * This form calls its own native entry point and sends no tolerance value.
   */
  public void setBillboardExpandFactors(float quality, int maxBufferCount) {
    AS_UnifeyeSDKMobileJNI.IUnifeyeBillboardGroup_setBillboardExpandFactors__SWIG_1(swigCPtr, this, quality, maxBufferCount);
  }
  
}
