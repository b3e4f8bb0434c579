/*
 * Java handle for a native growable vector of ints whose contents live only on the native side.
 * Every query or change is a JNI call with the stored address, and the handle frees the vector on
 * delete or finalize when it owns it.
 */
package com.velrora.unifeye.ndk;

public class IntVector {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public IntVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(IntVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if(swigCPtr != 0 && swigCMemOwn) {
      swigCMemOwn = false;
      AS_UnifeyeSDKMobileJNI.delete_IntVector(swigCPtr);
    }
    swigCPtr = 0;
  }

  public IntVector() {
    this(AS_UnifeyeSDKMobileJNI.new_IntVector__SWIG_0(), true);
  }

  /**
   * Sizes are long on the Java side while get and set take int indexes, so elements past index
   * 2147483647 cannot be reached from Java.
   */
  public IntVector(long n) {
    this(AS_UnifeyeSDKMobileJNI.new_IntVector__SWIG_1(n), true);
  }

  public long size() {
    return AS_UnifeyeSDKMobileJNI.IntVector_size(swigCPtr, this);
  }

  public long capacity() {
    return AS_UnifeyeSDKMobileJNI.IntVector_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    AS_UnifeyeSDKMobileJNI.IntVector_reserve(swigCPtr, this, n);
  }

  public boolean isEmpty() {
    return AS_UnifeyeSDKMobileJNI.IntVector_isEmpty(swigCPtr, this);
  }

  public void clear() {
    AS_UnifeyeSDKMobileJNI.IntVector_clear(swigCPtr, this);
  }

  public void add(int value) {
    AS_UnifeyeSDKMobileJNI.IntVector_add(swigCPtr, this, value);
  }

  /**
   * No index check happens in Java; the index goes straight to the native call.
   */
  public int get(int index) {
    return AS_UnifeyeSDKMobileJNI.IntVector_get(swigCPtr, this, index);
  }

  public void set(int index, int value) {
    AS_UnifeyeSDKMobileJNI.IntVector_set(swigCPtr, this, index, value);
  }

}
