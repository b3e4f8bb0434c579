/*
 * Java handle for a native record of latitude, longitude, altitude and accuracy, each read and
 * written through its own JNI getter and setter on the stored address. Instances built by the
 * constructors here own their record. The public address constructor lets callers wrap one without
 * ownership, as Pose does.
 */
package com.velrora.unifeye.ndk;

public class LLACoordinate {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public LLACoordinate(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(LLACoordinate obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Clears ownership before freeing and zeroes the address, so a second call or a later finalizer
   * does nothing.
   */
  public synchronized void delete() {
    if(swigCPtr != 0 && swigCMemOwn) {
      swigCMemOwn = false;
      AS_UnifeyeSDKMobileJNI.delete_LLACoordinate(swigCPtr);
    }
    swigCPtr = 0;
  }

  public void setLatitude(double value) {
    AS_UnifeyeSDKMobileJNI.LLACoordinate_latitude_set(swigCPtr, this, value);
  }

  public double getLatitude() {
    return AS_UnifeyeSDKMobileJNI.LLACoordinate_latitude_get(swigCPtr, this);
  }

  public void setLongitude(double value) {
    AS_UnifeyeSDKMobileJNI.LLACoordinate_longitude_set(swigCPtr, this, value);
  }

  public double getLongitude() {
    return AS_UnifeyeSDKMobileJNI.LLACoordinate_longitude_get(swigCPtr, this);
  }

  public void setAltitude(double value) {
    AS_UnifeyeSDKMobileJNI.LLACoordinate_altitude_set(swigCPtr, this, value);
  }

  public double getAltitude() {
    return AS_UnifeyeSDKMobileJNI.LLACoordinate_altitude_get(swigCPtr, this);
  }

  public void setAccuracy(double value) {
    AS_UnifeyeSDKMobileJNI.LLACoordinate_accuracy_set(swigCPtr, this, value);
  }

  public double getAccuracy() {
    return AS_UnifeyeSDKMobileJNI.LLACoordinate_accuracy_get(swigCPtr, this);
  }

  public LLACoordinate() {
    this(AS_UnifeyeSDKMobileJNI.new_LLACoordinate__SWIG_0(), true);
  }

  public LLACoordinate(double lat, double lon, double alt, double acc) {
    this(AS_UnifeyeSDKMobileJNI.new_LLACoordinate__SWIG_1(lat, lon, alt, acc), true);
  }

  /**
   * The test is made on the native side, not by checking this handle's address for 0.
   */
  public boolean isNull() {
    return AS_UnifeyeSDKMobileJNI.LLACoordinate_isNull(swigCPtr, this);
  }

  public String toString() {
    return AS_UnifeyeSDKMobileJNI.LLACoordinate_toString(swigCPtr, this);
  }

  /**
   * Builds a new owned native record from copyFrom's address; a null copyFrom is sent as address
   * 0.
   */
  public LLACoordinate(LLACoordinate copyFrom) {
    this(AS_UnifeyeSDKMobileJNI.new_LLACoordinate__SWIG_2(LLACoordinate.getCPtr(copyFrom), copyFrom), true);
  }

}
