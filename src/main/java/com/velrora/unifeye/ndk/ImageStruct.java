/*
 * Java handle for a native image description holding width, height, colour format, origin flag and
 * pixel buffer. Each accessor forwards to a JNI field getter or setter with the stored address,
 * and delete or finalize frees the native struct only when this handle owns it.
 */
package com.velrora.unifeye.ndk;

public class ImageStruct {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public ImageStruct(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(ImageStruct obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Ownership is cleared before freeing and the address is zeroed, so a repeated call or a later
   * finalizer does nothing.
   */
  public synchronized void delete() {
    if(swigCPtr != 0 && swigCMemOwn) {
      swigCMemOwn = false;
      AS_UnifeyeSDKMobileJNI.delete_ImageStruct(swigCPtr);
    }
    swigCPtr = 0;
  }

  public void setWidth(int value) {
    AS_UnifeyeSDKMobileJNI.ImageStruct_width_set(swigCPtr, this, value);
  }

  public int getWidth() {
    return AS_UnifeyeSDKMobileJNI.ImageStruct_width_get(swigCPtr, this);
  }

  public void setHeight(int value) {
    AS_UnifeyeSDKMobileJNI.ImageStruct_height_set(swigCPtr, this, value);
  }

  public int getHeight() {
    return AS_UnifeyeSDKMobileJNI.ImageStruct_height_get(swigCPtr, this);
  }

  /**
   * Sends the enum's integer code; a null value throws NullPointerException in Java before any
   * native call is made.
   */
  public void setColorFormat(ECOLOR_FORMAT value) {
    AS_UnifeyeSDKMobileJNI.ImageStruct_colorFormat_set(swigCPtr, this, value.swigValue());
  }

  public ECOLOR_FORMAT getColorFormat() {
    return ECOLOR_FORMAT.swigToEnum(AS_UnifeyeSDKMobileJNI.ImageStruct_colorFormat_get(swigCPtr, this));
  }

  public void setOriginIsUpperLeft(boolean value) {
    AS_UnifeyeSDKMobileJNI.ImageStruct_originIsUpperLeft_set(swigCPtr, this, value);
  }

  public boolean getOriginIsUpperLeft() {
    return AS_UnifeyeSDKMobileJNI.ImageStruct_originIsUpperLeft_get(swigCPtr, this);
  }

  /**
   * Both public constructors create the native struct themselves and therefore mark this handle as
   * its owner.
   */
  public ImageStruct() {
    this(AS_UnifeyeSDKMobileJNI.new_ImageStruct__SWIG_0(), true);
  }

  /**
   * format.swigValue() is evaluated first, so a null format fails in Java before any native struct
   * is created.
   */
  public ImageStruct(byte[] buf, int width, int height, ECOLOR_FORMAT format, boolean originIsUpperLeft) {
    this(AS_UnifeyeSDKMobileJNI.new_ImageStruct__SWIG_1(buf, width, height, format.swigValue(), originIsUpperLeft), true);
  }

  public byte[] getBuffer() {
    return AS_UnifeyeSDKMobileJNI.ImageStruct_getBuffer(swigCPtr, this);
  }

  public String toString() {
    return AS_UnifeyeSDKMobileJNI.ImageStruct_toString(swigCPtr, this);
  }

}
