/*
 * Wraps a native sensors component that reports location, accelerometer and compass readings.
 * start and stop take an int that selects sensors, using SENSOR_ constants whose values come from
 * the native side. Location and accelerometer readings return owned wrappers, while the compass
 * reading is a plain float. swigReleaseOwnership and swigTakeOwnership move ownership, and
 * swigDirectorDisconnect detaches without freeing.
 */
package com.velrora.unifeye.ndk;

public class ISensorsComponent {
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  public ISensorsComponent(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  public static long getCPtr(ISensorsComponent obj) {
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
        AS_UnifeyeSDKMobileJNI.delete_ISensorsComponent(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }
  
  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    AS_UnifeyeSDKMobileJNI.ISensorsComponent_change_ownership(this, swigCPtr, false);
  }
  
  public void swigTakeOwnership() {
    swigCMemOwn = true;
    AS_UnifeyeSDKMobileJNI.ISensorsComponent_change_ownership(this, swigCPtr, true);
  }
  
  public ISensorsComponent() {
    // Unlike the unowned instance from CreateSensorsComponent, this constructor owns its native
    // object and links this Java object to it.
    this(AS_UnifeyeSDKMobileJNI.new_ISensorsComponent(), true);
    AS_UnifeyeSDKMobileJNI.ISensorsComponent_director_connect(this, swigCPtr, swigCMemOwn, false);
  }
  
  public int start(int sensors) {
    return AS_UnifeyeSDKMobileJNI.ISensorsComponent_start(swigCPtr, this, sensors);
  }
  
  public int stop(int sensors) {
    return AS_UnifeyeSDKMobileJNI.ISensorsComponent_stop__SWIG_0(swigCPtr, this, sensors);
  }
  
  public int stop() {
    // The no-argument stop uses its own native entry point rather than passing a SENSOR_ value
    // from Java.
    return AS_UnifeyeSDKMobileJNI.ISensorsComponent_stop__SWIG_1(swigCPtr, this);
  }
  
  public LLACoordinate getLocation() {
    // Wrapped as owned: the returned LLACoordinate frees its native result on delete or finalize,
    // apart from this component's lifetime.
    return new LLACoordinate(AS_UnifeyeSDKMobileJNI.ISensorsComponent_getLocation(swigCPtr, this), true);
  }
  
  public Vector3d getAccelerometerReading() {
    return new Vector3d(AS_UnifeyeSDKMobileJNI.ISensorsComponent_getAccelerometerReading(swigCPtr, this), true);
  }
  
  public float getCompassReading() {
    return AS_UnifeyeSDKMobileJNI.ISensorsComponent_getCompassReading(swigCPtr, this);
  }
  
  /**
   * Read through AS_UnifeyeSDKMobileJNI when the class initializes, so Java does not fix their
   * values.
   */
  public final static int SENSOR_NONE = AS_UnifeyeSDKMobileJNI.ISensorsComponent_SENSOR_NONE_get();
  public final static int SENSOR_LOCATION = AS_UnifeyeSDKMobileJNI.ISensorsComponent_SENSOR_LOCATION_get();
  public final static int SENSOR_ACCELEROMETER = AS_UnifeyeSDKMobileJNI.ISensorsComponent_SENSOR_ACCELEROMETER_get();
  public final static int SENSOR_ORIENTATION = AS_UnifeyeSDKMobileJNI.ISensorsComponent_SENSOR_ORIENTATION_get();
  public final static int SENSOR_CAMERA = AS_UnifeyeSDKMobileJNI.ISensorsComponent_SENSOR_CAMERA_get();
  public final static int SENSOR_ALL = AS_UnifeyeSDKMobileJNI.ISensorsComponent_SENSOR_ALL_get();
}
