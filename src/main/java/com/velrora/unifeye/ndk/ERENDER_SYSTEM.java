/*
 * Maps render system choices to integer codes for the native side. No constant passes a code, so
 * they take 0, 1 and 2 in declaration order.
 */
package com.velrora.unifeye.ndk;

public enum ERENDER_SYSTEM {
  ERENDER_SYSTEM_NULL,
  ERENDER_SYSTEM_OPENGL,
  ERENDER_SYSTEM_OPENGL_ES_2_0;
  
  public final int swigValue() {
    return swigValue;
  }
  
  public static ERENDER_SYSTEM swigToEnum(int swigValue) {
    ERENDER_SYSTEM[] swigValues = ERENDER_SYSTEM.class.getEnumConstants();
    // Because codes equal positions, any code from 0 to 2 returns here by index; any other code
    // falls through the scan and throws IllegalArgumentException.
    if(swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for(ERENDER_SYSTEM swigEnum : swigValues)
      if(swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + ERENDER_SYSTEM.class + " with value " + swigValue);
  }
  
  @SuppressWarnings("unused")
  private ERENDER_SYSTEM() {
    this.swigValue = SwigNext.next++;
  }
  
  @SuppressWarnings("unused")
  private ERENDER_SYSTEM(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }
  
  @SuppressWarnings("unused")
  private ERENDER_SYSTEM(ERENDER_SYSTEM swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }
  
  private final int swigValue;
  
  private static class SwigNext {
    private static int next = 0;
  }
}
