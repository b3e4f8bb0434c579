/*
 * Maps color format constants to native integer codes and back. The first constant takes its code
 * from the native side, each later one takes the previous code plus one, and swigToEnum turns a
 * code back into a constant.
 */
package com.velrora.unifeye.ndk;

public enum ECOLOR_FORMAT {
  /**
   * Sets SwigNext.next to this code plus one, so if it returns k, ECF_R5G6B5 gets k+1 and
   * ECF_R8G8B8 gets k+2.
   */
  ECF_A1R5G5B5(AS_UnifeyeSDKMobileJNI.ECF_A1R5G5B5_get()),
  ECF_R5G6B5,
  ECF_R8G8B8,
  ECF_B8G8R8,
  ECF_A8R8G8B8,
  ECF_A8B8G8R8,
  ECF_V8Y8U8Y8,
  ECF_V8A8U8Y8,
  ECF_GRAY,
  ECF_UNKNOWN,
  ECF_HSV,
  ECF_YUV420SP;
  
  public final int swigValue() {
    return swigValue;
  }
  
  public static ECOLOR_FORMAT swigToEnum(int swigValue) {
    ECOLOR_FORMAT[] swigValues = ECOLOR_FORMAT.class.getEnumConstants();
    // The index lookup hits only when a code equals its position; otherwise a linear scan runs,
    // and an unmatched code throws.
    if(swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for(ECOLOR_FORMAT swigEnum : swigValues)
      if(swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + ECOLOR_FORMAT.class + " with value " + swigValue);
  }
  
  @SuppressWarnings("unused")
  private ECOLOR_FORMAT() {
    this.swigValue = SwigNext.next++;
  }
  
  @SuppressWarnings("unused")
  private ECOLOR_FORMAT(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }
  
  @SuppressWarnings("unused")
  private ECOLOR_FORMAT(ECOLOR_FORMAT swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }
  
  private final int swigValue;
  
  /**
   * Holder class, because an enum constructor may not read the enum's own static fields.
   */
  private static class SwigNext {
    private static int next = 0;
  }
}
