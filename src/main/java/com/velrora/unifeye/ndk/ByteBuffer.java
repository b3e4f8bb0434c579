/*
 * Wraps a native byte buffer with a length field and byte-array access. Objects from the public
 * constructors without a pointer own their native buffer; the pointer constructor owns it only
 * when cMemoryOwn is true.
 */
package com.velrora.unifeye.ndk;

public class ByteBuffer {
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  public ByteBuffer(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  public static long getCPtr(ByteBuffer obj) {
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
        AS_UnifeyeSDKMobileJNI.delete_ByteBuffer(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  public void setLength(int value) {
    AS_UnifeyeSDKMobileJNI.ByteBuffer_length_set(swigCPtr, this, value);
  }
  
  public int getLength() {
    return AS_UnifeyeSDKMobileJNI.ByteBuffer_length_get(swigCPtr, this);
  }
  
  public ByteBuffer() {
    this(AS_UnifeyeSDKMobileJNI.new_ByteBuffer__SWIG_0(), true);
  }
  
  /**
   * The array and the length reach the native constructor separately; bufferLength is passed as
   * given, not taken from buf.length.
   */
  public ByteBuffer(byte[] buf, int bufferLength) {
    this(AS_UnifeyeSDKMobileJNI.new_ByteBuffer__SWIG_1(buf, bufferLength), true);
  }
  
  public byte[] getBuffer() {
    return AS_UnifeyeSDKMobileJNI.ByteBuffer_getBuffer(swigCPtr, this);
  }
  
  public void release() {
    AS_UnifeyeSDKMobileJNI.ByteBuffer_release(swigCPtr, this);
  }
  
  public ByteBuffer(ByteBuffer other) {
    // Builds a new owned native copy of other; a null other sends pointer 0.
    this(AS_UnifeyeSDKMobileJNI.new_ByteBuffer__SWIG_2(ByteBuffer.getCPtr(other), other), true);
  }
  
}
