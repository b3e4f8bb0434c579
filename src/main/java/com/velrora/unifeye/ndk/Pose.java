/*
 * Java handle for a native tracking pose: rotation and translation vectors, a geographic
 * coordinate, quality, elapsed time, a coordinate-system id and name, and a free-form string.
 * Scalar and string fields pass across JNI by value on each get and set. The vector and coordinate
 * getters instead return non-owning wrappers around addresses the native pose hands out.
 * Constructors create an owned native pose, and delete or finalize frees it only when this handle
 * owns it.
 */
package com.velrora.unifeye.ndk;

public class Pose {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public Pose(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(Pose obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if(swigCPtr != 0 && swigCMemOwn) {
      swigCMemOwn = false;
      AS_UnifeyeSDKMobileJNI.delete_Pose(swigCPtr);
    }
    swigCPtr = 0;
  }

  public Pose() {
    this(AS_UnifeyeSDKMobileJNI.new_Pose__SWIG_0(), true);
  }

  /**
   * Takes the rotation as x, y, z, w and the translation as x, y, z, followed by quality and the
   * coordinate-system id and name.
   */
  public Pose(float rx, float ry, float rz, float rw, float tx, float ty, float tz, float quality, int cosId, String cosName) {
    this(AS_UnifeyeSDKMobileJNI.new_Pose__SWIG_1(rx, ry, rz, rw, tx, ty, tz, quality, cosId, cosName), true);
  }

  public boolean isLost() {
    return AS_UnifeyeSDKMobileJNI.Pose_isLost(swigCPtr, this);
  }

  public boolean isDetected() {
    return AS_UnifeyeSDKMobileJNI.Pose_isDetected(swigCPtr, this);
  }

  public void setTranslation(Vector3d value) {
    AS_UnifeyeSDKMobileJNI.Pose_translation_set(swigCPtr, this, Vector3d.getCPtr(value), value);
  }

  /**
   * Returns null when the native getter yields 0. Otherwise it returns a wrapper with ownership
   * off, so that wrapper's delete only detaches it and never frees the native vector. The wrapper
   * holds no reference to this Pose, so it does not keep the Pose from being finalized. The
   * rotation and coordinate getters below work the same way.
   */
  public Vector3d getTranslation() {
    long cPtr = AS_UnifeyeSDKMobileJNI.Pose_translation_get(swigCPtr, this);
    return (cPtr == 0) ? null : new Vector3d(cPtr, false);
  }

  public void setRotation(Vector4d value) {
    AS_UnifeyeSDKMobileJNI.Pose_rotation_set(swigCPtr, this, Vector4d.getCPtr(value), value);
  }

  public Vector4d getRotation() {
    long cPtr = AS_UnifeyeSDKMobileJNI.Pose_rotation_get(swigCPtr, this);
    return (cPtr == 0) ? null : new Vector4d(cPtr, false);
  }

  public void setLlaCoordinate(LLACoordinate value) {
    AS_UnifeyeSDKMobileJNI.Pose_llaCoordinate_set(swigCPtr, this, LLACoordinate.getCPtr(value), value);
  }

  public LLACoordinate getLlaCoordinate() {
    long cPtr = AS_UnifeyeSDKMobileJNI.Pose_llaCoordinate_get(swigCPtr, this);
    return (cPtr == 0) ? null : new LLACoordinate(cPtr, false);
  }

  public void setQuality(float value) {
    AS_UnifeyeSDKMobileJNI.Pose_quality_set(swigCPtr, this, value);
  }

  public float getQuality() {
    return AS_UnifeyeSDKMobileJNI.Pose_quality_get(swigCPtr, this);
  }

  public void setTimeElapsed(double value) {
    AS_UnifeyeSDKMobileJNI.Pose_timeElapsed_set(swigCPtr, this, value);
  }

  public double getTimeElapsed() {
    return AS_UnifeyeSDKMobileJNI.Pose_timeElapsed_get(swigCPtr, this);
  }

  public void setCosID(int value) {
    AS_UnifeyeSDKMobileJNI.Pose_cosID_set(swigCPtr, this, value);
  }

  public int getCosID() {
    return AS_UnifeyeSDKMobileJNI.Pose_cosID_get(swigCPtr, this);
  }

  public void setCosName(String value) {
    AS_UnifeyeSDKMobileJNI.Pose_cosName_set(swigCPtr, this, value);
  }

  public String getCosName() {
    return AS_UnifeyeSDKMobileJNI.Pose_cosName_get(swigCPtr, this);
  }

  public void setAdditionalValues(String value) {
    AS_UnifeyeSDKMobileJNI.Pose_additionalValues_set(swigCPtr, this, value);
  }

  public String getAdditionalValues() {
    return AS_UnifeyeSDKMobileJNI.Pose_additionalValues_get(swigCPtr, this);
  }

  /**
   * Creates a new owned native pose from copyFrom's address; a null copyFrom is sent as address 0.
   */
  public Pose(Pose copyFrom) {
    this(AS_UnifeyeSDKMobileJNI.new_Pose__SWIG_2(Pose.getCPtr(copyFrom), copyFrom), true);
  }

}
