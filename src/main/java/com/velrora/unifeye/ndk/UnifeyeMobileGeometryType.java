/*
 * Java side of a native enum, converting each way between a constant and its native int value.
 */
package com.velrora.unifeye.ndk;

public enum UnifeyeMobileGeometryType {
  /**
   * What IUnifeyeMobileGeometry.getType() reports: a geometry from loadGeometry (a mesh) or from
   * loadImageBillboard. No explicit values are given, so the constants number 0, 1, 2 in
   * declaration order.
   */
  UNIFEYE_GEOMETRY_TYPE_UNKNOWN,
  UNIFEYE_GEOMETRY_TYPE_MODEL,
  UNIFEYE_GEOMETRY_TYPE_IMAGE_BILLBOARD;

  public final int swigValue() {
    return swigValue;
  }

  /**
   * Looks first at the constant whose index equals swigValue, which matches while the values run
   * 0, 1, 2 in order, then scans all constants, then throws; swigToEnum(1) returns
   * UNIFEYE_GEOMETRY_TYPE_MODEL directly, and swigToEnum(5) throws IllegalArgumentException.
   */
  public static UnifeyeMobileGeometryType swigToEnum(int swigValue) {
    UnifeyeMobileGeometryType[] swigValues = UnifeyeMobileGeometryType.class.getEnumConstants();
    if(swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for(UnifeyeMobileGeometryType swigEnum : swigValues)
      if(swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + UnifeyeMobileGeometryType.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private UnifeyeMobileGeometryType() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private UnifeyeMobileGeometryType(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private UnifeyeMobileGeometryType(UnifeyeMobileGeometryType swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  /**
   * The counter sits in a nested class because enum constructors may not read or write the enum's
   * own non-constant static fields.
   */
  private static class SwigNext {
    private static int next = 0;
  }
}
