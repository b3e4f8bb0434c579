/*
 * Wraps one native geometry object behind a Java handle and forwards its operations to static JNI
 * entry points on AS_UnifeyeSDKMobileJNI, passing the stored native address together with this
 * wrapper. Setters hand over the native addresses of their Vector3d, Vector4d, LLACoordinate and
 * ImageStruct arguments, and getters wrap returned addresses in new objects that own that native
 * memory. The address and the ownership flag are the only Java state. Once delete has run the
 * address is 0, so any later forwarding call hands 0 to the native side.
 */
package com.velrora.unifeye.ndk;

public class IUnifeyeMobileGeometry {
  /**
   * Native address of the wrapped geometry; 0 means there is no object, either because 0 was
   * passed in or because delete has run.
   */
  private long swigCPtr;
  /**
   * True when this wrapper must free the native object; the public constructor takes it from the
   * caller, so a wrapper built with false never frees anything.
   */
  protected boolean swigCMemOwn;

  public IUnifeyeMobileGeometry(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Yields the raw address for JNI calls and maps a null wrapper to 0 instead of throwing a
   * NullPointerException.
   */
  public static long getCPtr(IUnifeyeMobileGeometry obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Lets garbage collection release an owned native object that was never deleted explicitly; a
   * non-owning wrapper is only detached.
   */
  protected void finalize() {
    delete();
  }

  /**
   * Synchronized so an explicit call and the finalizer cannot both free the same object. Ownership
   * is cleared before the native free and the address is zeroed afterwards, so a second call finds
   * 0 and does nothing. The address is zeroed even for a non-owning wrapper, which detaches it
   * without freeing.
   */
  public synchronized void delete() {
    if(swigCPtr != 0 && swigCMemOwn) {
      swigCMemOwn = false;
      AS_UnifeyeSDKMobileJNI.delete_IUnifeyeMobileGeometry(swigCPtr);
    }
    swigCPtr = 0;
  }

  /**
   * Identity is the native address, so two separate wrappers around the same native object are
   * equal; because delete zeroes the address, any two deleted wrappers also compare equal.
   */
  public boolean equals(Object obj) {
    if(obj instanceof IUnifeyeMobileGeometry) {
      IUnifeyeMobileGeometry other = (IUnifeyeMobileGeometry)obj;
      return other.swigCPtr == swigCPtr;
    }
    else {
      return false;
    }
  }

  /**
   * Keeps only the low 32 bits of the address, for example 0x100000010 gives 16; equal addresses
   * always give equal hashes, which keeps this consistent with equals.
   */
  public int hashCode() {
    return (int)swigCPtr;
  }

  /**
   * Passes the argument's Java object alongside its address so the argument stays reachable, and
   * cannot be finalized and freed, while the native call runs; a null translation is sent as
   * address 0.
   */
  public void setMoveTranslation(Vector3d translation, boolean cartesian) {
    AS_UnifeyeSDKMobileJNI.IUnifeyeMobileGeometry_setMoveTranslation__SWIG_0(swigCPtr, this, Vector3d.getCPtr(translation), translation, cartesian);
  }

  /**
   * Omits the flag and calls a separate native overload, so the value used in that case is decided
   * on the native side; the other shorter overloads below follow the same pattern.
   */
  public void setMoveTranslation(Vector3d translation) {
    AS_UnifeyeSDKMobileJNI.IUnifeyeMobileGeometry_setMoveTranslation__SWIG_1(swigCPtr, this, Vector3d.getCPtr(translation), translation);
  }

  /**
   * Wraps the returned address with ownership set, so the returned Vector3d frees that native
   * memory through its own delete or finalizer; the other vector and coordinate getters below
   * follow the same rule.
   */
  public Vector3d getMoveTranslation() {
    return new Vector3d(AS_UnifeyeSDKMobileJNI.IUnifeyeMobileGeometry_getMoveTranslation(swigCPtr, this), true);
  }

  public void setMoveTranslationLLA(LLACoordinate t) {
    AS_UnifeyeSDKMobileJNI.IUnifeyeMobileGeometry_setMoveTranslationLLA(swigCPtr, this, LLACoordinate.getCPtr(t), t);
  }

  public LLACoordinate getMoveTranslationLLA() {
    return new LLACoordinate(AS_UnifeyeSDKMobileJNI.IUnifeyeMobileGeometry_getMoveTranslationLLA(swigCPtr, this), true);
  }

  public Vector3d getMoveTranslationLLACartesian() {
    return new Vector3d(AS_UnifeyeSDKMobileJNI.IUnifeyeMobileGeometry_getMoveTranslationLLACartesian(swigCPtr, this), true);
  }

  public void setMoveScale(Vector3d scale, boolean uniform) {
    AS_UnifeyeSDKMobileJNI.IUnifeyeMobileGeometry_setMoveScale__SWIG_0(swigCPtr, this, Vector3d.getCPtr(scale), scale, uniform);
  }

  public void setMoveScale(Vector3d scale) {
    AS_UnifeyeSDKMobileJNI.IUnifeyeMobileGeometry_setMoveScale__SWIG_1(swigCPtr, this, Vector3d.getCPtr(scale), scale);
  }

  public Vector3d getMoveScale() {
    return new Vector3d(AS_UnifeyeSDKMobileJNI.IUnifeyeMobileGeometry_getMoveScale(swigCPtr, this), true);
  }

  public void setMoveRotation(Vector4d rotation, boolean unused) {
    AS_UnifeyeSDKMobileJNI.IUnifeyeMobileGeometry_setMoveRotation__SWIG_0(swigCPtr, this, Vector4d.getCPtr(rotation), rotation, unused);
  }

  public void setMoveRotation(Vector4d rotation) {
    AS_UnifeyeSDKMobileJNI.IUnifeyeMobileGeometry_setMoveRotation__SWIG_1(swigCPtr, this, Vector4d.getCPtr(rotation), rotation);
  }

  public Vector4d getMoveRotation() {
    return new Vector4d(AS_UnifeyeSDKMobileJNI.IUnifeyeMobileGeometry_getMoveRotation(swigCPtr, this), true);
  }

  public void setMoveRotation(Vector3d rotation, boolean unused) {
    AS_UnifeyeSDKMobileJNI.IUnifeyeMobileGeometry_setMoveRotation__SWIG_2(swigCPtr, this, Vector3d.getCPtr(rotation), rotation, unused);
  }

  public void setMoveRotation(Vector3d rotation) {
    AS_UnifeyeSDKMobileJNI.IUnifeyeMobileGeometry_setMoveRotation__SWIG_3(swigCPtr, this, Vector3d.getCPtr(rotation), rotation);
  }

  public boolean getIsRendered() {
    return AS_UnifeyeSDKMobileJNI.IUnifeyeMobileGeometry_getIsRendered(swigCPtr, this);
  }

  public boolean getIsVisible() {
    return AS_UnifeyeSDKMobileJNI.IUnifeyeMobileGeometry_getIsVisible(swigCPtr, this);
  }

  public void setVisible(boolean visible) {
    AS_UnifeyeSDKMobileJNI.IUnifeyeMobileGeometry_setVisible(swigCPtr, this, visible);
  }

  public void setRenderAsXray(boolean xray) {
    AS_UnifeyeSDKMobileJNI.IUnifeyeMobileGeometry_setRenderAsXray(swigCPtr, this, xray);
  }

  public void setOcclusionMode(boolean isOccluder) {
    AS_UnifeyeSDKMobileJNI.IUnifeyeMobileGeometry_setOcclusionMode(swigCPtr, this, isOccluder);
  }

  public void setTransparency(short transparency) {
    AS_UnifeyeSDKMobileJNI.IUnifeyeMobileGeometry_setTransparency(swigCPtr, this, transparency);
  }

  public void startAnimation(String name, boolean repeating) {
    AS_UnifeyeSDKMobileJNI.IUnifeyeMobileGeometry_startAnimation(swigCPtr, this, name, repeating);
  }

  public void setAnimationSpeed(float speed) {
    AS_UnifeyeSDKMobileJNI.IUnifeyeMobileGeometry_setAnimationSpeed(swigCPtr, this, speed);
  }

  public void pauseAnimation(boolean pause) {
    AS_UnifeyeSDKMobileJNI.IUnifeyeMobileGeometry_pauseAnimation(swigCPtr, this, pause);
  }

  /**
   * The names come back as an opaque owning handle with no element accessors in this class; its
   * native memory is freed when that handle is deleted or collected.
   */
  public SWIGTYPE_p_std__vectorT_std__string_t getAnimationNames() {
    return new SWIGTYPE_p_std__vectorT_std__string_t(AS_UnifeyeSDKMobileJNI.IUnifeyeMobileGeometry_getAnimationNames(swigCPtr, this), true);
  }

  public BoundingBox getBoundingBox() {
    return new BoundingBox(AS_UnifeyeSDKMobileJNI.IUnifeyeMobileGeometry_getBoundingBox(swigCPtr, this), true);
  }

  public void setCos(int cosID) {
    AS_UnifeyeSDKMobileJNI.IUnifeyeMobileGeometry_setCos(swigCPtr, this, cosID);
  }

  public int getCos() {
    return AS_UnifeyeSDKMobileJNI.IUnifeyeMobileGeometry_getCos(swigCPtr, this);
  }

  public void setName(String name) {
    AS_UnifeyeSDKMobileJNI.IUnifeyeMobileGeometry_setName(swigCPtr, this, name);
  }

  public String getName() {
    return AS_UnifeyeSDKMobileJNI.IUnifeyeMobileGeometry_getName(swigCPtr, this);
  }

  /**
   * Converts the native integer code to the Java enum through swigToEnum, so what happens for a
   * code with no matching constant is decided by that method.
   */
  public UnifeyeMobileGeometryType getType() {
    return UnifeyeMobileGeometryType.swigToEnum(AS_UnifeyeSDKMobileJNI.IUnifeyeMobileGeometry_getType(swigCPtr, this));
  }

  public void setLLALimitsEnabled(boolean enforceLimits) {
    AS_UnifeyeSDKMobileJNI.IUnifeyeMobileGeometry_setLLALimitsEnabled(swigCPtr, this, enforceLimits);
  }

  public void setPickingEnabled(boolean enabled) {
    AS_UnifeyeSDKMobileJNI.IUnifeyeMobileGeometry_setPickingEnabled(swigCPtr, this, enabled);
  }

  public void setTexture(String texturePath) {
    AS_UnifeyeSDKMobileJNI.IUnifeyeMobileGeometry_setTexture__SWIG_0(swigCPtr, this, texturePath);
  }

  /**
   * Sends the image's native address together with its Java object, as the vector setters do; a
   * null image is sent as address 0, and keepCopy is forwarded unchanged.
   */
  public void setTexture(String texturePath, ImageStruct image, boolean keepCopy) {
    AS_UnifeyeSDKMobileJNI.IUnifeyeMobileGeometry_setTexture__SWIG_1(swigCPtr, this, texturePath, ImageStruct.getCPtr(image), image, keepCopy);
  }

  public void setTexture(String texturePath, ImageStruct image) {
    AS_UnifeyeSDKMobileJNI.IUnifeyeMobileGeometry_setTexture__SWIG_2(swigCPtr, this, texturePath, ImageStruct.getCPtr(image), image);
  }

  public void setMovieTexture(String texturePath, boolean loop, boolean repeating) {
    AS_UnifeyeSDKMobileJNI.IUnifeyeMobileGeometry_setMovieTexture__SWIG_0(swigCPtr, this, texturePath, loop, repeating);
  }

  public void setMovieTexture(String texturePath, boolean loop) {
    AS_UnifeyeSDKMobileJNI.IUnifeyeMobileGeometry_setMovieTexture__SWIG_1(swigCPtr, this, texturePath, loop);
  }

  public void removeMovieTexture() {
    AS_UnifeyeSDKMobileJNI.IUnifeyeMobileGeometry_removeMovieTexture(swigCPtr, this);
  }

  public void stopMovieTexture() {
    AS_UnifeyeSDKMobileJNI.IUnifeyeMobileGeometry_stopMovieTexture(swigCPtr, this);
  }

  public void playMovieTexture() {
    AS_UnifeyeSDKMobileJNI.IUnifeyeMobileGeometry_playMovieTexture(swigCPtr, this);
  }

  public void pauseMovieTexture() {
    AS_UnifeyeSDKMobileJNI.IUnifeyeMobileGeometry_pauseMovieTexture(swigCPtr, this);
  }

}
