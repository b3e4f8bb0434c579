package com.velrora.unifeye.ndk;

/**
 * Main interface for communication with the SDK.
 */
public class IUnifeyeMobile {
  /**
   * Address of the native object. It is 0 once released, and every later call then passes 0 to
   * native code.
   */
  private long swigCPtr;
  /**
   * When true, delete() frees the native object. When false, this wrapper only refers to an object
   * owned elsewhere.
   */
  protected boolean swigCMemOwn;

  /**
   * Wraps an existing native address, and cMemoryOwn decides whether this wrapper will later free
   * it.
   */
  public IUnifeyeMobile(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * A null wrapper maps to address 0, which native code receives as a null pointer.
   */
  public static long getCPtr(IUnifeyeMobile obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Runs on garbage collection and frees the native object only if this wrapper still owns it.
   */
  protected void finalize() {
    delete();
  }

  /**
   * Synchronized so that an explicit call and the finalizer cannot both free the object. Repeated
   * calls do nothing, because the address is already 0.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // Ownership is cleared before the native delete, so a later call never frees the same
        // address twice.
        swigCMemOwn = false;
        AS_UnifeyeSDKMobileJNI.delete_IUnifeyeMobile(swigCPtr);
      }
      // The address is zeroed even when not owned, so the wrapper stops referring to an object it
      // does not control.
      swigCPtr = 0;
    }
  }

  /**
   * Set the tracking data from a tracking configuration file.
   *
   * @param filename Path to the tracking configuration XML file
   * @return {@code true} if the file was loaded successfully, {@code false} otherwise
   */
  public boolean setTrackingData(String filename) {
    // Each call passes the wrapper itself along with its address. This keeps the wrapper
    // reachable, and its finalizer from running, until the native call returns. After delete(),
    // the address passed is 0.
    return AS_UnifeyeSDKMobileJNI.IUnifeyeMobile_setTrackingData(swigCPtr, this, filename);
  }

  public boolean loadStandardCameraCalibration(String libraryFile) {
    boolean returnValue = AS_UnifeyeSDKMobileJNI.IUnifeyeMobile_loadStandardCameraCalibration(swigCPtr, this, libraryFile);
    
    return returnValue;
  }

  /**
   * Render one frame. This function should be called at regular intervals, e.g. in OnDrawFrame().
   */
  public void render() {
    AS_UnifeyeSDKMobileJNI.IUnifeyeMobile_render(swigCPtr, this);
  }

  /**
   * Set the image source that is used for tracking.
   *
   * @param imageSource Name of the image source
   * @return The resolution of the image source
   */
  public Vector2di setImageSource(String imageSource) {
    // The returned wrapper owns its native value (true), so that value is freed when the wrapper
    // is deleted or collected. The other value-returning methods follow the same rule.
    return new Vector2di(AS_UnifeyeSDKMobileJNI.IUnifeyeMobile_setImageSource(swigCPtr, this, imageSource), true);
  }

  /**
   * Set the image that should be used as tracking input.
   *
   * @param imageStruct An ImageStruct with the image to be analyzed
   */
  public void setImage(ImageStruct imageStruct) {
    AS_UnifeyeSDKMobileJNI.IUnifeyeMobile_setImage(swigCPtr, this, ImageStruct.getCPtr(imageStruct), imageStruct);
  }

  /**
   * Start the camera with the given index and the requested resolution.
   *
   * @param cameraID Index of the camera
   * @param width Requested width of the image
   * @param height Requested height of the image
   * @return The capturing resolution
   */
  public Vector2di startCamera(int cameraID, long width, long height) {
    return new Vector2di(AS_UnifeyeSDKMobileJNI.IUnifeyeMobile_startCamera__SWIG_0(swigCPtr, this, cameraID, width, height), true);
  }

  /**
   * Start the camera with the given index.
   *
   * @param cameraID Index of the camera
   * @return The capturing resolution
   * @see #startCamera(int, long, long)
   */
  public Vector2di startCamera(int cameraID, long device) {
    return new Vector2di(AS_UnifeyeSDKMobileJNI.IUnifeyeMobile_startCamera__SWIG_1(swigCPtr, this, cameraID, device), true);
  }

  public Vector2di startCamera(int cameraID) {
    return new Vector2di(AS_UnifeyeSDKMobileJNI.IUnifeyeMobile_startCamera__SWIG_2(swigCPtr, this, cameraID), true);
  }

  /**
   * Stop the currently used camera.
   */
  public void stopCamera() {
    AS_UnifeyeSDKMobileJNI.IUnifeyeMobile_stopCamera(swigCPtr, this);
  }

  /**
   * Set the camera rotation.
   * @param angle Rotation in degrees
   */
  public void setCameraRotation(int angle) {
    AS_UnifeyeSDKMobileJNI.IUnifeyeMobile_setCameraRotation(swigCPtr, this, angle);
  }

  /**
   * Request a camera image.
   */
  public void requestCameraImage() {
    AS_UnifeyeSDKMobileJNI.IUnifeyeMobile_requestCameraImage__SWIG_0(swigCPtr, this);
  }

  /**
   * Request a camera image and save it to the given file.
   *
   * @param filename The filename where the image will be saved to.
   * @param jpegQuality JPEG quality of the saved image.
   * @param cameraIndex Index of the camera that should return an image.
   */
  public void requestCameraImage(String filename, int jpegQuality, int cameraIndex) {
    AS_UnifeyeSDKMobileJNI.IUnifeyeMobile_requestCameraImage__SWIG_1(swigCPtr, this, filename, jpegQuality, cameraIndex);
  }

  /**
   * @return The current frame rate of the renderer.
   */
  public float getRenderingFrameRate() {
    return AS_UnifeyeSDKMobileJNI.IUnifeyeMobile_getRenderingFrameRate(swigCPtr, this);
  }

  /**
   * @return The current frame rate of the tracker.
   */
  public float getTrackingFrameRate() {
    return AS_UnifeyeSDKMobileJNI.IUnifeyeMobile_getTrackingFrameRate(swigCPtr, this);
  }

  /**
   * Returns the tracking values for the given coordinate system.
   *
   * @param cosIndex Index of the coordinate system
   * @return The tracking values for the given coordinate system.
   */
  public Pose getTrackingValues(int cosIndex) {
    return new Pose(AS_UnifeyeSDKMobileJNI.IUnifeyeMobile_getTrackingValues__SWIG_0(swigCPtr, this, cosIndex), true);
  }

  /**
   * Writes the tracking values for the given coordinate system as a matrix.
   *
   * @param cosIndex Index of the coordinate system
   * @param result Array receiving the matrix
   * @param rowMajor If {@code true}, the matrix will be given in row major form, otherwise it will
   *                 be given in column major form
   * @see Pose
   */
  public void getTrackingValues(int cosIndex, float[] result, boolean rowMajor) {
    // Native code writes into result in place, so the caller allocates the array.
    AS_UnifeyeSDKMobileJNI.IUnifeyeMobile_getTrackingValues__SWIG_1(swigCPtr, this, cosIndex, result, rowMajor);
  }

  public void getTrackingValues(int cosIndex, float[] result) {
    // This overload has no rowMajor argument, so the layout is the native default.
    AS_UnifeyeSDKMobileJNI.IUnifeyeMobile_getTrackingValues__SWIG_2(swigCPtr, this, cosIndex, result);
  }

  /**
   * Returns the tracking values of the currently valid coordinate systems.
   */
  public PoseVector getValidTrackingValues() {
    return new PoseVector(AS_UnifeyeSDKMobileJNI.IUnifeyeMobile_getValidTrackingValues(swigCPtr, this), true);
  }

  /**
   * Get the relation between two coordinate systems.
   *
   * @param indexA 1st coordinate system
   * @param indexB 2nd coordinate system
   * @param result Receives the transformation from the 1st to the 2nd coordinate system
   * @return {@code true} if successful, {@code false} otherwise
   */
  public boolean getCosRelation(int indexA, int indexB, Pose result) {
    // result is a Pose created by the caller and written through its native address. A null result
    // passes address 0.
    return AS_UnifeyeSDKMobileJNI.IUnifeyeMobile_getCosRelation(swigCPtr, this, indexA, indexB, Pose.getCPtr(result), result);
  }

  /**
   * Sets an offset for the given coordinate system.
   */
  public void setCosOffset(int cosIndex, Pose offset) {
    // A null offset passes address 0 to native code.
    AS_UnifeyeSDKMobileJNI.IUnifeyeMobile_setCosOffset(swigCPtr, this, cosIndex, Pose.getCPtr(offset), offset);
  }

  public Pose invertPose(Pose pose) {
    return new Pose(AS_UnifeyeSDKMobileJNI.IUnifeyeMobile_invertPose(swigCPtr, this, Pose.getCPtr(pose), pose), true);
  }

  /**
   * Returns the projection matrix of the renderer.
   *
   * @param result Array receiving the matrix
   * @param rowMajor If true, the matrix will be given in row major form, otherwise it will be given
   *                 in column major form.
   */
  public void getProjectionMatrix(float[] result, boolean rowMajor) {
    AS_UnifeyeSDKMobileJNI.IUnifeyeMobile_getProjectionMatrix(swigCPtr, this, result, rowMajor);
  }

  /**
   * Returns the number of valid coordinates systems.
   */
  public int getNumberOfValidCoordinateSystems() {
    return AS_UnifeyeSDKMobileJNI.IUnifeyeMobile_getNumberOfValidCoordinateSystems(swigCPtr, this);
  }

  /**
   * Returns the number of defined coordinates systems.
   */
  public int getNumberOfDefinedCoordinateSystems() {
    return AS_UnifeyeSDKMobileJNI.IUnifeyeMobile_getNumberOfDefinedCoordinateSystems(swigCPtr, this);
  }

  /**
   * Switch see-through mode on or off.
   *
   * @param enable {@code true} to switch it on, {@code false} to switch it off
   */
  public void setSeeThrough(boolean enable) {
    AS_UnifeyeSDKMobileJNI.IUnifeyeMobile_setSeeThrough(swigCPtr, this, enable);
  }

  /**
   * Freeze tracking on current coordinates systems poses, until unlocked.
   *
   * @param enable {@code true} to freeze tracking, {@code false} to unlock
   */
  public void setFreezeTracking(boolean enable) {
    AS_UnifeyeSDKMobileJNI.IUnifeyeMobile_setFreezeTracking(swigCPtr, this, enable);
  }

  /**
   * Generate a screenshot of the current scene.
   *
   * @return The screenshot image
   */
  public ImageStruct getScreenshot() {
    return new ImageStruct(AS_UnifeyeSDKMobileJNI.IUnifeyeMobile_getScreenshot(swigCPtr, this), true);
  }

  /**
   * Generate a screenshot of the current scene and save it to the given file.
   *
   * @param filename The filename where the image should be saved to.
   * @return Status code of the operation
   */
  public int saveScreenshot(String filename) {
    return AS_UnifeyeSDKMobileJNI.IUnifeyeMobile_saveScreenshot(swigCPtr, this, filename);
  }

  /**
   * Returns the type of the sensor.
   */
  public String getSensorType() {
    return AS_UnifeyeSDKMobileJNI.IUnifeyeMobile_getSensorType(swigCPtr, this);
  }

  /**
   * Overwrite the clipping plane limits of the renderer.
   *
   * @param near Near clipping plane limit
   * @param far Far clipping plane limit
   */
  public void setRendererClippingPlaneLimits(float near, float far) {
    AS_UnifeyeSDKMobileJNI.IUnifeyeMobile_setRendererClippingPlaneLimits(swigCPtr, this, near, far);
  }

  /**
   * Load a geometry from a file.
   *
   * @param mesh Path to the mesh (e.g. 3D model) file to load
   * @param withGeomDesc Indicates if geometry description file must be used to load this geometry
   * @return The geometry, {@code null} on error
   */
  public IUnifeyeMobileGeometry loadGeometry(String mesh, boolean withGeomDesc) {
    long cPtr = AS_UnifeyeSDKMobileJNI.IUnifeyeMobile_loadGeometry__SWIG_0(swigCPtr, this, mesh, withGeomDesc);
    // The wrapper is not owned (false), so deleting or collecting it leaves the geometry loaded;
    // unloadGeometry removes it. A 0 address becomes null.
    return (cPtr == 0) ? null : new IUnifeyeMobileGeometry(cPtr, false);
  }

  public IUnifeyeMobileGeometry loadGeometry(String mesh) {
    long cPtr = AS_UnifeyeSDKMobileJNI.IUnifeyeMobile_loadGeometry__SWIG_1(swigCPtr, this, mesh);
    // Same rule: 0 becomes null, and the wrapper does not own the geometry.
    return (cPtr == 0) ? null : new IUnifeyeMobileGeometry(cPtr, false);
  }

  /**
   * Unloads a geometry from the system.
   */
  public void unloadGeometry(IUnifeyeMobileGeometry geometry) {
    // Only the native address is used. The geometry wrapper keeps that address afterwards, because
    // nothing here zeroes it.
    AS_UnifeyeSDKMobileJNI.IUnifeyeMobile_unloadGeometry(swigCPtr, this, IUnifeyeMobileGeometry.getCPtr(geometry), geometry);
  }

  /**
   * Return all currently loaded geometries.
   */
  public IGeometryVector getLoadedGeometries() {
    return new IGeometryVector(AS_UnifeyeSDKMobileJNI.IUnifeyeMobile_getLoadedGeometries(swigCPtr, this), true);
  }

  /**
   * Return the geometry located at the specified screen coordinates.
   *
   * @param respectZOrder Indicates if the z order should be respected or not
   * @return The geometry, {@code null} if there is none
   */
  public IUnifeyeMobileGeometry getGeometryFromScreenCoordinates(int x, int y, boolean respectZOrder) {
    long cPtr = AS_UnifeyeSDKMobileJNI.IUnifeyeMobile_getGeometryFromScreenCoordinates__SWIG_0(swigCPtr, this, x, y, respectZOrder);
    // The wrapper is not owned. A 0 address, meaning no geometry at that point, becomes null.
    return (cPtr == 0) ? null : new IUnifeyeMobileGeometry(cPtr, false);
  }

  public IUnifeyeMobileGeometry getGeometryFromScreenCoordinates(int x, int y) {
    long cPtr = AS_UnifeyeSDKMobileJNI.IUnifeyeMobile_getGeometryFromScreenCoordinates__SWIG_1(swigCPtr, this, x, y);
    return (cPtr == 0) ? null : new IUnifeyeMobileGeometry(cPtr, false);
  }

  /**
   * Calculate the screen coordinates of a position in the given coordinate system. The inverse of
   * this function is given by get3DPositionFromScreenCoordinates().
   *
   * @param cosIndex Index of the coordinate system of the given position
   * @param position Position in the given coordinate system
   * @return The resulting screen coordinates
   */
  public Vector2d getScreenCoordinatesFrom3DPosition(int cosIndex, Vector3d position) {
    return new Vector2d(AS_UnifeyeSDKMobileJNI.IUnifeyeMobile_getScreenCoordinatesFrom3DPosition(swigCPtr, this, cosIndex, Vector3d.getCPtr(position), position), true);
  }

  /**
   * Calculate the 3D position in the given coordinate system from screen coordinates. The inverse
   * of this function is given by getScreenCoordinatesFrom3DPosition().
   *
   * @param cosIndex Index of the coordinate system for the returned position
   * @param screenCoordinates The screen coordinates
   * @return The resulting 3D position in the given coordinate system
   */
  public Vector3d get3DPositionFromScreenCoordinates(int cosIndex, Vector2d screenCoordinates) {
    return new Vector3d(AS_UnifeyeSDKMobileJNI.IUnifeyeMobile_get3DPositionFromScreenCoordinates(swigCPtr, this, cosIndex, Vector2d.getCPtr(screenCoordinates), screenCoordinates), true);
  }

  /**
   * Set the LLA object rendering limits.
   *
   * @param minLimit Lower rendering limit
   * @param maxLimit Upper rendering limit
   */
  public void setLLAObjectRenderingLimits(int minLimit, int maxLimit) {
    AS_UnifeyeSDKMobileJNI.IUnifeyeMobile_setLLAObjectRenderingLimits(swigCPtr, this, minLimit, maxLimit);
  }

  /**
   * Create a new billboard group.
   *
   * @return The billboard group, {@code null} on error
   */
  public IUnifeyeBillboardGroup createBillboardGroup(float width, float height) {
    long cPtr = AS_UnifeyeSDKMobileJNI.IUnifeyeMobile_createBillboardGroup(swigCPtr, this, width, height);
    // The group wrapper is not owned, so deleting it does not free the native group. A 0 address
    // becomes null.
    return (cPtr == 0) ? null : new IUnifeyeBillboardGroup(cPtr, false);
  }

  /**
   * Create a billboard geometry from an image file.
   *
   * @param texturePath Path to the image to use as texture
   * @return The billboard geometry, {@code null} on error
   */
  public IUnifeyeMobileGeometry loadImageBillboard(String texturePath) {
    long cPtr = AS_UnifeyeSDKMobileJNI.IUnifeyeMobile_loadImageBillboard__SWIG_0(swigCPtr, this, texturePath);
    // The wrapper is not owned, and a 0 address becomes null.
    return (cPtr == 0) ? null : new IUnifeyeMobileGeometry(cPtr, false);
  }

  /**
   * Create a billboard geometry from an image.
   *
   * @param label Label for the geometry
   * @param image Image to use
   * @return The billboard geometry, {@code null} on error
   */
  public IUnifeyeMobileGeometry loadImageBillboard(String label, ImageStruct image) {
    long cPtr = AS_UnifeyeSDKMobileJNI.IUnifeyeMobile_loadImageBillboard__SWIG_1(swigCPtr, this, label, ImageStruct.getCPtr(image), image);
    // The wrapper is not owned, and a 0 address becomes null. A null image passes address 0.
    return (cPtr == 0) ? null : new IUnifeyeMobileGeometry(cPtr, false);
  }

  /**
   * Register the callback that receives SDK events.
   *
   * @param callback Callback to register
   */
  public void registerCallback(IUnifeyeMobileCallback callback) {
    // Only the native address of callback reaches native code, and nothing here keeps a Java
    // reference to it. A callback built with its no-argument constructor owns its native object
    // and frees it when collected, even while registered.
    AS_UnifeyeSDKMobileJNI.IUnifeyeMobile_registerCallback(swigCPtr, this, IUnifeyeMobileCallback.getCPtr(callback), callback);
  }

  /**
   * Load an environment map from the given file.
   *
   * @param stlFilePath The path to load the environment map from.
   * @return Returns {@code true} if the environment map was loaded successfully, otherwise
   *         {@code false}
   */
  public boolean loadEnvironmentMap(String stlFilePath) {
    return AS_UnifeyeSDKMobileJNI.IUnifeyeMobile_loadEnvironmentMap(swigCPtr, this, stlFilePath);
  }

  /**
   * Pauses the playback of all movie textures in the scene.
   */
  public void pauseAllMovieTextures() {
    AS_UnifeyeSDKMobileJNI.IUnifeyeMobile_pauseAllMovieTextures(swigCPtr, this);
  }

  public void registerSensorsComponent(ISensorsComponent component) {
    // As with registerCallback, only the address is handed over, and no Java reference to
    // component is kept here.
    AS_UnifeyeSDKMobileJNI.IUnifeyeMobile_registerSensorsComponent(swigCPtr, this, ISensorsComponent.getCPtr(component), component);
  }

  public String getSensorInformation(String sensor) {
    return AS_UnifeyeSDKMobileJNI.IUnifeyeMobile_getSensorInformation(swigCPtr, this, sensor);
  }

}
