/*
 * Declares the boundary between Java and a native camera, tracking, sensor and rendering engine.
 * Most native methods here perform one operation on a native object: they take its address as a
 * long, usually paired with the Java wrapper that holds it, and return plain values, arrays or
 * further addresses. The SwigDirector_ methods carry calls the other way, from native code into
 * Java overrides of the callback and component types, turning addresses into wrappers and wrappers
 * back into addresses. Native objects come from the new_ and Create methods, are read and changed
 * through the _get, _set and operation methods, and are ended by the delete_ methods, so an
 * address is usable only between its creation and its delete. The static initializer links the
 * module when the class first initializes.
 */
package com.velrora.unifeye.ndk;

/**
 * Has only static members and keeps no Java state, so all object state lives on the native side
 * behind the addresses passed in and out.
 */
public class AS_UnifeyeSDKMobileJNI {
	/**
	 * Moves ownership of the native object at cptr between its Java wrapper obj and native code,
	 * with take_or_release choosing the direction; cptr should be the address obj already holds,
	 * or the two sides disagree about who frees it.
	 */
	public final static native void IUnifeyeMobileAudioCallback_change_ownership(IUnifeyeMobileAudioCallback obj, long cptr, boolean take_or_release);
	/**
	 * Ties the Java object obj to the native director at cptr, which makes native virtual calls on
	 * that object arrive in the SwigDirector_ dispatchers below. mem_own tells whether the Java
	 * side owns the native memory. weak_global picks a JNI weak global reference over a strong
	 * one, and a weak reference does not by itself keep obj from being collected.
	 */
	public final static native void IUnifeyeMobileAudioCallback_director_connect(IUnifeyeMobileAudioCallback obj, long cptr, boolean mem_own, boolean weak_global);
	/**
	 * Calls the native implementation directly, bypassing any Java override. jarg1 is the
	 * callback's address and jarg1_ its wrapper; passing the wrapper keeps it reachable for the
	 * length of the native call, so it cannot be collected and free the address mid-call. jarg2
	 * and jarg2_ form the same pair for the sample buffer.
	 */
	public final static native void IUnifeyeMobileAudioCallback_onAudioSample(long jarg1, IUnifeyeMobileAudioCallback jarg1_, long jarg2, ByteBuffer jarg2_);
	public final static native void IUnifeyeMobileAudioCallback_onAudioPause(long jarg1, IUnifeyeMobileAudioCallback jarg1_);
	public final static native void IUnifeyeMobileAudioCallback_onAudioRestart(long jarg1, IUnifeyeMobileAudioCallback jarg1_);
	public final static native void IUnifeyeMobileAudioCallback_onAudioStop(long jarg1, IUnifeyeMobileAudioCallback jarg1_);
	/**
	 * Allocates the native base object for an audio callback and returns its address, which
	 * director_connect can then bind to a Java subclass instance.
	 */
	public final static native long new_IUnifeyeMobileAudioCallback();
	/**
	 * Frees the native callback at jarg1. Any wrapper or native registration still holding that
	 * address must not be used afterwards.
	 */
	public final static native void delete_IUnifeyeMobileAudioCallback(long jarg1);

	/**
	 * Called by native code to deliver an audio sample to a Java override. Address 0 reaches the
	 * override as null, so a handler must accept null. Any other address is wrapped in a
	 * ByteBuffer built with false as its second argument, which in the SWIG proxy convention marks
	 * the wrapper as not owning the native buffer.
	 */
	public static void SwigDirector_IUnifeyeMobileAudioCallback_onAudioSample(IUnifeyeMobileAudioCallback jself, long jarg2) {
		jself.onAudioSample((jarg2 == 0) ? null : new ByteBuffer(jarg2, false)); 
	}

	/**
	 * This and the next two dispatchers carry only the event, with no data and no result, so
	 * native code learns nothing back from the Java handler.
	 */
	public static void SwigDirector_IUnifeyeMobileAudioCallback_onAudioPause(IUnifeyeMobileAudioCallback jself) {
		jself.onAudioPause(); 
	}

	public static void SwigDirector_IUnifeyeMobileAudioCallback_onAudioRestart(IUnifeyeMobileAudioCallback jself) {
		jself.onAudioRestart(); 
	}

	public static void SwigDirector_IUnifeyeMobileAudioCallback_onAudioStop(IUnifeyeMobileAudioCallback jself) {
		jself.onAudioStop(); 
	}

	/**
	 * Each _get reads a constant from the native library when called, so Java code compares
	 * against the same numbers the native side uses rather than copies that could drift apart.
	 */
	public final static native int ISensorsComponent_SENSOR_NONE_get();
	public final static native int ISensorsComponent_SENSOR_ALL_get();
	public final static native int ISensorsComponent_SENSOR_CAMERA_get();
	public final static native int ISensorsComponent_SENSOR_LOCATION_get();
	public final static native int ISensorsComponent_SENSOR_ACCELEROMETER_get();
	public final static native int ISensorsComponent_SENSOR_ORIENTATION_get();
	/**
	 * The two stop entries are overloads of one native method: __SWIG_0 passes an explicit int,
	 * and __SWIG_1 omits it and leaves that value to the native side. Both return the native int
	 * result.
	 */
	public final static native int ISensorsComponent_stop__SWIG_0(long jarg1, ISensorsComponent jarg1_, int jarg2);
	public final static native int ISensorsComponent_stop__SWIG_1(long jarg1, ISensorsComponent jarg1_);
	public final static native int ISensorsComponent_start(long jarg1, ISensorsComponent jarg1_, int jarg2);
	/**
	 * Returns an address, not a Java object; the caller has to wrap it as an LLACoordinate to read
	 * its fields through the LLACoordinate_ accessors.
	 */
	public final static native long ISensorsComponent_getLocation(long jarg1, ISensorsComponent jarg1_);
	public final static native long ISensorsComponent_getAccelerometerReading(long jarg1, ISensorsComponent jarg1_);
	public final static native float ISensorsComponent_getCompassReading(long jarg1, ISensorsComponent jarg1_);
	public final static native void ISensorsComponent_change_ownership(ISensorsComponent obj, long cptr, boolean take_or_release);
	public final static native void ISensorsComponent_director_connect(ISensorsComponent obj, long cptr, boolean mem_own, boolean weak_global);
	/**
	 * Returns the address of a fresh native base object for a Java subclass to attach to through
	 * director_connect.
	 */
	public final static native long new_ISensorsComponent();
	/**
	 * Builds a sensors component inside the native library and returns its address. Unlike
	 * new_ISensorsComponent, it involves no Java object to connect.
	 */
	public final static native long CreateSensorsComponent();
	public final static native void delete_ISensorsComponent(long jarg1);

	/**
	 * Reached when native code starts a sensors component implemented in Java. The int is passed
	 * through unchanged, and the Java return value goes back to native code as its int result.
	 */
	public static int SwigDirector_ISensorsComponent_start(ISensorsComponent jself, int jarg2) {
		return jself.start(jarg2); 
	}

	/**
	 * The two stop dispatchers match the two native overloads one for one, so a Java subclass that
	 * overrides only stop(int) does not handle calls that arrive through the no-argument form.
	 */
	public static int SwigDirector_ISensorsComponent_stop__SWIG_0(ISensorsComponent jself, int jarg2) {
		return jself.stop(jarg2); 
	}

	public static int SwigDirector_ISensorsComponent_stop__SWIG_1(ISensorsComponent jself) {
		return jself.stop(); 
	}

	/**
	 * Turns the Java override's result back into an address: getCPtr takes the address held by the
	 * returned LLACoordinate wrapper. Native code then reads the object that the wrapper points
	 * at, so that object has to stay alive for as long as native code uses the address.
	 */
	public static long SwigDirector_ISensorsComponent_getLocation(ISensorsComponent jself) {
		return LLACoordinate.getCPtr(jself.getLocation()); 
	}

	public static long SwigDirector_ISensorsComponent_getAccelerometerReading(ISensorsComponent jself) {
		return Vector3d.getCPtr(jself.getAccelerometerReading()); 
	}

	/**
	 * A float crosses the boundary as a primitive, so unlike the two methods above no address
	 * conversion is needed.
	 */
	public static float SwigDirector_ISensorsComponent_getCompassReading(ISensorsComponent jself) {
		return jself.getCompassReading(); 
	}

	/**
	 * Reads this color format's numeric code from the native library, so Java code never
	 * hard-codes it.
	 */
	public final static native int ECF_A1R5G5B5_get();
	public final static native int IUnifeyeMobile_getNumberOfDefinedCoordinateSystems(long jarg1, IUnifeyeMobile jarg1_);
	public final static native int IUnifeyeMobile_getNumberOfValidCoordinateSystems(long jarg1, IUnifeyeMobile jarg1_);
	public final static native boolean IUnifeyeMobile_setTrackingData(long jarg1, IUnifeyeMobile jarg1_, String jarg2);
	/**
	 * The three getTrackingValues overloads differ in how results come back. __SWIG_0 returns the
	 * address of a native result object. __SWIG_1 and __SWIG_2 write into the float array that the
	 * caller allocates and passes in; __SWIG_1 adds a boolean option that __SWIG_2 leaves to the
	 * native side.
	 */
	public final static native long IUnifeyeMobile_getTrackingValues__SWIG_0(long jarg1, IUnifeyeMobile jarg1_, int jarg2);
	public final static native void IUnifeyeMobile_getTrackingValues__SWIG_1(long jarg1, IUnifeyeMobile jarg1_, int jarg2, float[] jarg3, boolean jarg4);
	public final static native void IUnifeyeMobile_getTrackingValues__SWIG_2(long jarg1, IUnifeyeMobile jarg1_, int jarg2, float[] jarg3);
	public final static native long IUnifeyeMobile_getValidTrackingValues(long jarg1, IUnifeyeMobile jarg1_);
	/**
	 * Like the array forms of getTrackingValues, this writes into the caller's float array and
	 * returns nothing, with a trailing boolean option.
	 */
	public final static native void IUnifeyeMobile_getProjectionMatrix(long jarg1, IUnifeyeMobile jarg1_, float[] jarg2, boolean jarg3);
	public final static native void IUnifeyeMobile_setLLAObjectRenderingLimits(long jarg1, IUnifeyeMobile jarg1_, int jarg2, int jarg3);
	public final static native void IUnifeyeMobile_setRendererClippingPlaneLimits(long jarg1, IUnifeyeMobile jarg1_, float jarg2, float jarg3);
	public final static native void IUnifeyeMobile_setImage(long jarg1, IUnifeyeMobile jarg1_, long jarg2, ImageStruct jarg2_);
	/**
	 * Returns the address of a loaded geometry, which unloadGeometry later takes back. The two
	 * overloads differ only in the trailing boolean, which __SWIG_1 leaves to the native side.
	 */
	public final static native long IUnifeyeMobile_loadGeometry__SWIG_0(long jarg1, IUnifeyeMobile jarg1_, String jarg2, boolean jarg3);
	public final static native long IUnifeyeMobile_loadGeometry__SWIG_1(long jarg1, IUnifeyeMobile jarg1_, String jarg2);
	public final static native void IUnifeyeMobile_unloadGeometry(long jarg1, IUnifeyeMobile jarg1_, long jarg2, IUnifeyeMobileGeometry jarg2_);
	public final static native long IUnifeyeMobile_loadImageBillboard__SWIG_0(long jarg1, IUnifeyeMobile jarg1_, String jarg2);
	/**
	 * The second billboard overload takes an ImageStruct as an address and wrapper pair in
	 * addition to the String, and the first takes only the String.
	 */
	public final static native long IUnifeyeMobile_loadImageBillboard__SWIG_1(long jarg1, IUnifeyeMobile jarg1_, String jarg2, long jarg3, ImageStruct jarg3_);
	public final static native long IUnifeyeMobile_createBillboardGroup(long jarg1, IUnifeyeMobile jarg1_, float jarg2, float jarg3);
	public final static native void IUnifeyeMobile_setSeeThrough(long jarg1, IUnifeyeMobile jarg1_, boolean jarg2);
	public final static native void IUnifeyeMobile_setCameraRotation(long jarg1, IUnifeyeMobile jarg1_, int jarg2);
	public final static native void IUnifeyeMobile_requestCameraImage__SWIG_0(long jarg1, IUnifeyeMobile jarg1_);
	public final static native void IUnifeyeMobile_requestCameraImage__SWIG_1(long jarg1, IUnifeyeMobile jarg1_, String jarg2, int jarg3, int jarg4);
	/**
	 * The three startCamera overloads shorten the argument list from an int and two longs down to
	 * the int alone. Each returns an address, which the caller wraps to read.
	 */
	public final static native long IUnifeyeMobile_startCamera__SWIG_0(long jarg1, IUnifeyeMobile jarg1_, int jarg2, long jarg3, long jarg4);
	public final static native long IUnifeyeMobile_startCamera__SWIG_1(long jarg1, IUnifeyeMobile jarg1_, int jarg2, long jarg3);
	public final static native long IUnifeyeMobile_startCamera__SWIG_2(long jarg1, IUnifeyeMobile jarg1_, int jarg2);
	public final static native void IUnifeyeMobile_stopCamera(long jarg1, IUnifeyeMobile jarg1_);
	public final static native void IUnifeyeMobile_render(long jarg1, IUnifeyeMobile jarg1_);
	public final static native long IUnifeyeMobile_getLoadedGeometries(long jarg1, IUnifeyeMobile jarg1_);
	public final static native long IUnifeyeMobile_getScreenshot(long jarg1, IUnifeyeMobile jarg1_);
	public final static native float IUnifeyeMobile_getRenderingFrameRate(long jarg1, IUnifeyeMobile jarg1_);
	public final static native float IUnifeyeMobile_getTrackingFrameRate(long jarg1, IUnifeyeMobile jarg1_);
	public final static native int IUnifeyeMobile_saveScreenshot(long jarg1, IUnifeyeMobile jarg1_, String jarg2);
	public final static native long IUnifeyeMobile_setImageSource(long jarg1, IUnifeyeMobile jarg1_, String jarg2);
	public final static native void IUnifeyeMobile_setCosOffset(long jarg1, IUnifeyeMobile jarg1_, int jarg2, long jarg3, Pose jarg3_);
	/**
	 * Hands over the Vector2d by address with its wrapper, and returns another address for the
	 * caller to wrap.
	 */
	public final static native long IUnifeyeMobile_get3DPositionFromScreenCoordinates(long jarg1, IUnifeyeMobile jarg1_, int jarg2, long jarg3, Vector2d jarg3_);
	public final static native long IUnifeyeMobile_getGeometryFromScreenCoordinates__SWIG_0(long jarg1, IUnifeyeMobile jarg1_, int jarg2, int jarg3, boolean jarg4);
	public final static native long IUnifeyeMobile_getGeometryFromScreenCoordinates__SWIG_1(long jarg1, IUnifeyeMobile jarg1_, int jarg2, int jarg3);
	public final static native long IUnifeyeMobile_getScreenCoordinatesFrom3DPosition(long jarg1, IUnifeyeMobile jarg1_, int jarg2, long jarg3, Vector3d jarg3_);
	public final static native boolean IUnifeyeMobile_loadStandardCameraCalibration(long jarg1, IUnifeyeMobile jarg1_, String jarg2);
	public final static native void IUnifeyeMobile_setFreezeTracking(long jarg1, IUnifeyeMobile jarg1_, boolean jarg2);
	public final static native boolean IUnifeyeMobile_loadEnvironmentMap(long jarg1, IUnifeyeMobile jarg1_, String jarg2);
	public final static native void IUnifeyeMobile_pauseAllMovieTextures(long jarg1, IUnifeyeMobile jarg1_);
	public final static native String IUnifeyeMobile_getSensorType(long jarg1, IUnifeyeMobile jarg1_);
	/**
	 * Gives the engine a sensors component by address. If that component is a Java subclass
	 * connected as a director, the engine's later calls on it reach Java through the
	 * SwigDirector_ISensorsComponent_ methods above.
	 */
	public final static native void IUnifeyeMobile_registerSensorsComponent(long jarg1, IUnifeyeMobile jarg1_, long jarg2, ISensorsComponent jarg2_);
	/**
	 * Gives the engine a callback by address. For a Java subclass connected as a director, engine
	 * events then arrive in the SwigDirector_IUnifeyeMobileCallback_ dispatchers below.
	 */
	public final static native void IUnifeyeMobile_registerCallback(long jarg1, IUnifeyeMobile jarg1_, long jarg2, IUnifeyeMobileCallback jarg2_);
	public final static native String IUnifeyeMobile_getSensorInformation(long jarg1, IUnifeyeMobile jarg1_, String jarg2);
	public final static native boolean IUnifeyeMobile_getCosRelation(long jarg1, IUnifeyeMobile jarg1_, int jarg2, int jarg3, long jarg4, Pose jarg4_);
	public final static native long IUnifeyeMobile_invertPose(long jarg1, IUnifeyeMobile jarg1_, long jarg2, Pose jarg2_);
	/**
	 * Frees the native engine at jarg1. Every address obtained from it should be treated as
	 * unusable after this.
	 */
	public final static native void delete_IUnifeyeMobile(long jarg1);
	/**
	 * Add and remove take the billboard as an address and wrapper pair, and report the native
	 * boolean result.
	 */
	public final static native boolean IUnifeyeBillboardGroup_addBillboard(long jarg1, IUnifeyeBillboardGroup jarg1_, long jarg2, IUnifeyeMobileGeometry jarg2_);
	public final static native boolean IUnifeyeBillboardGroup_removeBillboard(long jarg1, IUnifeyeBillboardGroup jarg1_, long jarg2, IUnifeyeMobileGeometry jarg2_);
	public final static native void IUnifeyeBillboardGroup_setViewCompressionValues(long jarg1, IUnifeyeBillboardGroup jarg1_, float jarg2, float jarg3);
	public final static native void IUnifeyeBillboardGroup_setDistanceWeightFactor(long jarg1, IUnifeyeBillboardGroup jarg1_, int jarg2);
	/**
	 * __SWIG_0 takes a float and two ints, and __SWIG_1 drops the last int, leaving it to the
	 * native side.
	 */
	public final static native void IUnifeyeBillboardGroup_setBillboardExpandFactors__SWIG_0(long jarg1, IUnifeyeBillboardGroup jarg1_, float jarg2, int jarg3, int jarg4);
	public final static native void IUnifeyeBillboardGroup_setBillboardExpandFactors__SWIG_1(long jarg1, IUnifeyeBillboardGroup jarg1_, float jarg2, int jarg3);
	public final static native void delete_IUnifeyeBillboardGroup(long jarg1);
	public final static native void IUnifeyeMobileCallback_change_ownership(IUnifeyeMobileCallback obj, long cptr, boolean take_or_release);
	public final static native void IUnifeyeMobileCallback_director_connect(IUnifeyeMobileCallback obj, long cptr, boolean mem_own, boolean weak_global);
	public final static native void IUnifeyeMobileCallback_onAnimationEnd(long jarg1, IUnifeyeMobileCallback jarg1_, long jarg2, IUnifeyeMobileGeometry jarg2_, String jarg3);
	public final static native void IUnifeyeMobileCallback_onMovieEnd(long jarg1, IUnifeyeMobileCallback jarg1_, long jarg2, IUnifeyeMobileGeometry jarg2_, String jarg3);
	public final static native void IUnifeyeMobileCallback_onNewCameraFrame(long jarg1, IUnifeyeMobileCallback jarg1_, long jarg2, ImageStruct jarg2_);
	public final static native void IUnifeyeMobileCallback_onCameraImageSaved(long jarg1, IUnifeyeMobileCallback jarg1_, String jarg2);
	public final static native void IUnifeyeMobileCallback_onTrackingEvent(long jarg1, IUnifeyeMobileCallback jarg1_, long jarg2, PoseVector jarg2_);
	public final static native long new_IUnifeyeMobileCallback();
	public final static native void delete_IUnifeyeMobileCallback(long jarg1);

	/**
	 * Native code passes a geometry address and a String. Address 0 becomes null, so handlers of
	 * onAnimationEnd and onMovieEnd must accept a null geometry. Otherwise the geometry is wrapped
	 * with false as its second argument, the non-owning form in the SWIG proxy convention.
	 */
	public static void SwigDirector_IUnifeyeMobileCallback_onAnimationEnd(IUnifeyeMobileCallback jself, long jarg2, String jarg3) {
		jself.onAnimationEnd((jarg2 == 0) ? null : new IUnifeyeMobileGeometry(jarg2, false), jarg3); 
	}

	public static void SwigDirector_IUnifeyeMobileCallback_onMovieEnd(IUnifeyeMobileCallback jself, long jarg2, String jarg3) {
		jself.onMovieEnd((jarg2 == 0) ? null : new IUnifeyeMobileGeometry(jarg2, false), jarg3); 
	}

	/**
	 * The camera frame arrives as an address and reaches Java as an ImageStruct wrapper, or as
	 * null for address 0.
	 */
	public static void SwigDirector_IUnifeyeMobileCallback_onNewCameraFrame(IUnifeyeMobileCallback jself, long jarg2) {
		jself.onNewCameraFrame((jarg2 == 0) ? null : new ImageStruct(jarg2, false)); 
	}

	/**
	 * The String is passed straight through, because JNI already converts it for Java.
	 */
	public static void SwigDirector_IUnifeyeMobileCallback_onCameraImageSaved(IUnifeyeMobileCallback jself, String jarg2) {
		jself.onCameraImageSaved(jarg2); 
	}

	/**
	 * Wraps the pose vector address as given, using false as its second argument like the other
	 * dispatchers, and hands the PoseVector to the Java handler.
	 */
	public static void SwigDirector_IUnifeyeMobileCallback_onTrackingEvent(IUnifeyeMobileCallback jself, long jarg2) {
		jself.onTrackingEvent(new PoseVector(jarg2, false)); 
	}

	/**
	 * The three initializeRenderer overloads drop trailing arguments from three ints and a boolean
	 * down to two ints; whatever is omitted is left to the native side.
	 */
	public final static native void IUnifeyeMobileAndroid_initializeRenderer__SWIG_0(long jarg1, IUnifeyeMobileAndroid jarg1_, int jarg2, int jarg3, int jarg4, boolean jarg5);
	public final static native void IUnifeyeMobileAndroid_initializeRenderer__SWIG_1(long jarg1, IUnifeyeMobileAndroid jarg1_, int jarg2, int jarg3, int jarg4);
	public final static native void IUnifeyeMobileAndroid_initializeRenderer__SWIG_2(long jarg1, IUnifeyeMobileAndroid jarg1_, int jarg2, int jarg3);
	public final static native void IUnifeyeMobileAndroid_setScreenSize(long jarg1, IUnifeyeMobileAndroid jarg1_, int jarg2, int jarg3);
	public final static native String IUnifeyeMobileAndroid_getCPUType(long jarg1, IUnifeyeMobileAndroid jarg1_);
	public final static native void IUnifeyeMobileAndroid_reloadTextures(long jarg1, IUnifeyeMobileAndroid jarg1_);
	public final static native void IUnifeyeMobileAndroid_registerAudioCallback(long jarg1, IUnifeyeMobileAndroid jarg1_, long jarg2, IUnifeyeMobileAudioCallback jarg2_);
	public final static native void delete_IUnifeyeMobileAndroid(long jarg1);
	/**
	 * Converts an IUnifeyeMobileAndroid address to the address of its IUnifeyeMobile base, so the
	 * Android object can be passed to the IUnifeyeMobile_ methods. In C++ the base part can sit at
	 * an offset inside the derived object, so a plain reuse of the long would not do.
	 */
	public final static native long IUnifeyeMobileAndroid_SWIGUpcast(long jarg1);
	/**
	 * Builds the Android engine from an untyped Java Object and a String and returns its address.
	 * The parameter type does not restrict the Object, so the native side decides what it accepts.
	 */
	public final static native long CreateUnifeyeMobileAndroid(Object jarg1, String jarg2);
	/**
	 * min_get and max_get return addresses of the corner vectors. In the usual SWIG member
	 * accessor convention these point into the box itself, so a wrapper built on them is valid
	 * only while the box lives.
	 */
	public final static native long BoundingBox_min_get(long jarg1, BoundingBox jarg1_);
	public final static native void BoundingBox_min_set(long jarg1, BoundingBox jarg1_, long jarg2, Vector3d jarg2_);
	public final static native long BoundingBox_max_get(long jarg1, BoundingBox jarg1_);
	public final static native void BoundingBox_max_set(long jarg1, BoundingBox jarg1_, long jarg2, Vector3d jarg2_);
	public final static native long new_BoundingBox__SWIG_0();
	/**
	 * Each new_X form that takes an X address and wrapper builds a new native object from an
	 * existing one; the same pattern appears for every value type below.
	 */
	public final static native long new_BoundingBox__SWIG_1(long jarg1, BoundingBox jarg1_);
	public final static native void delete_BoundingBox(long jarg1);
	/**
	 * Returns the pixel data as a Java byte array rather than as an address, so the caller reads
	 * it with ordinary array access.
	 */
	public final static native byte[] ImageStruct_getBuffer(long jarg1, ImageStruct jarg1_);
	public final static native int ImageStruct_width_get(long jarg1, ImageStruct jarg1_);
	public final static native void ImageStruct_width_set(long jarg1, ImageStruct jarg1_, int jarg2);
	public final static native int ImageStruct_height_get(long jarg1, ImageStruct jarg1_);
	public final static native void ImageStruct_height_set(long jarg1, ImageStruct jarg1_, int jarg2);
	public final static native int ImageStruct_colorFormat_get(long jarg1, ImageStruct jarg1_);
	public final static native void ImageStruct_colorFormat_set(long jarg1, ImageStruct jarg1_, int jarg2);
	public final static native boolean ImageStruct_originIsUpperLeft_get(long jarg1, ImageStruct jarg1_);
	public final static native void ImageStruct_originIsUpperLeft_set(long jarg1, ImageStruct jarg1_, boolean jarg2);
	public final static native long new_ImageStruct__SWIG_0();
	/**
	 * Builds an image from a Java byte array, three ints and a boolean, the same count as the
	 * width, height, colorFormat and originIsUpperLeft fields that the accessors above expose.
	 */
	public final static native long new_ImageStruct__SWIG_1(byte[] jarg1, int jarg2, int jarg3, int jarg4, boolean jarg5);
	public final static native String ImageStruct_toString(long jarg1, ImageStruct jarg1_);
	public final static native void delete_ImageStruct(long jarg1);
	/**
	 * The IGeometryVector, IntVector and PoseVector groups share one shape: get and set take an
	 * int index, while size, capacity and reserve use long, the width that carries a native size.
	 * get returns an element address, to be wrapped as an IUnifeyeMobileGeometry.
	 */
	public final static native long IGeometryVector_get(long jarg1, IGeometryVector jarg1_, int jarg2);
	public final static native void IGeometryVector_set(long jarg1, IGeometryVector jarg1_, int jarg2, long jarg3, IUnifeyeMobileGeometry jarg3_);
	public final static native void IGeometryVector_add(long jarg1, IGeometryVector jarg1_, long jarg2, IUnifeyeMobileGeometry jarg2_);
	public final static native boolean IGeometryVector_isEmpty(long jarg1, IGeometryVector jarg1_);
	public final static native long IGeometryVector_size(long jarg1, IGeometryVector jarg1_);
	public final static native long IGeometryVector_capacity(long jarg1, IGeometryVector jarg1_);
	public final static native void IGeometryVector_reserve(long jarg1, IGeometryVector jarg1_, long jarg2);
	public final static native void IGeometryVector_clear(long jarg1, IGeometryVector jarg1_);
	public final static native long new_IGeometryVector__SWIG_0();
	/**
	 * The second constructor takes a long, the same type that size and reserve use, and returns
	 * the address of the new vector.
	 */
	public final static native long new_IGeometryVector__SWIG_1(long jarg1);
	public final static native void delete_IGeometryVector(long jarg1);
	/**
	 * IntVector holds ints, so get, set and add move plain values and need no address and wrapper
	 * pair for the element.
	 */
	public final static native int IntVector_get(long jarg1, IntVector jarg1_, int jarg2);
	public final static native void IntVector_set(long jarg1, IntVector jarg1_, int jarg2, int jarg3);
	public final static native void IntVector_add(long jarg1, IntVector jarg1_, int jarg2);
	public final static native boolean IntVector_isEmpty(long jarg1, IntVector jarg1_);
	public final static native long IntVector_size(long jarg1, IntVector jarg1_);
	public final static native long IntVector_capacity(long jarg1, IntVector jarg1_);
	public final static native void IntVector_reserve(long jarg1, IntVector jarg1_, long jarg2);
	public final static native void IntVector_clear(long jarg1, IntVector jarg1_);
	public final static native long new_IntVector__SWIG_0();
	public final static native long new_IntVector__SWIG_1(long jarg1);
	public final static native void delete_IntVector(long jarg1);
	/**
	 * PoseVector elements come back from get as addresses and go into set and add as address and
	 * wrapper pairs.
	 */
	public final static native long PoseVector_get(long jarg1, PoseVector jarg1_, int jarg2);
	public final static native void PoseVector_set(long jarg1, PoseVector jarg1_, int jarg2, long jarg3, Pose jarg3_);
	public final static native void PoseVector_add(long jarg1, PoseVector jarg1_, long jarg2, Pose jarg2_);
	public final static native boolean PoseVector_isEmpty(long jarg1, PoseVector jarg1_);
	public final static native long PoseVector_size(long jarg1, PoseVector jarg1_);
	public final static native long PoseVector_capacity(long jarg1, PoseVector jarg1_);
	public final static native void PoseVector_reserve(long jarg1, PoseVector jarg1_, long jarg2);
	public final static native void PoseVector_clear(long jarg1, PoseVector jarg1_);
	public final static native long new_PoseVector__SWIG_0();
	public final static native long new_PoseVector__SWIG_1(long jarg1);
	public final static native void delete_PoseVector(long jarg1);
	/**
	 * The four LLACoordinate fields are doubles, read and written one at a time through these
	 * accessor pairs on the native object.
	 */
	public final static native double LLACoordinate_latitude_get(long jarg1, LLACoordinate jarg1_);
	public final static native void LLACoordinate_latitude_set(long jarg1, LLACoordinate jarg1_, double jarg2);
	public final static native double LLACoordinate_longitude_get(long jarg1, LLACoordinate jarg1_);
	public final static native void LLACoordinate_longitude_set(long jarg1, LLACoordinate jarg1_, double jarg2);
	public final static native double LLACoordinate_altitude_get(long jarg1, LLACoordinate jarg1_);
	public final static native void LLACoordinate_altitude_set(long jarg1, LLACoordinate jarg1_, double jarg2);
	public final static native double LLACoordinate_accuracy_get(long jarg1, LLACoordinate jarg1_);
	public final static native void LLACoordinate_accuracy_set(long jarg1, LLACoordinate jarg1_, double jarg2);
	public final static native long new_LLACoordinate__SWIG_0();
	/**
	 * Takes the four field values in one call, while __SWIG_0 takes none and __SWIG_2 copies an
	 * existing coordinate.
	 */
	public final static native long new_LLACoordinate__SWIG_1(double jarg1, double jarg2, double jarg3, double jarg4);
	public final static native long new_LLACoordinate__SWIG_2(long jarg1, LLACoordinate jarg1_);
	/**
	 * isNull is answered by the native object, so its test is defined natively rather than by
	 * comparing fields in Java.
	 */
	public final static native boolean LLACoordinate_isNull(long jarg1, LLACoordinate jarg1_);
	public final static native String LLACoordinate_toString(long jarg1, LLACoordinate jarg1_);
	public final static native void delete_LLACoordinate(long jarg1);
	/**
	 * Object-typed fields of Pose (translation, rotation, llaCoordinate) come back from _get as
	 * addresses and go into _set as address and wrapper pairs. Primitive and String fields cross
	 * the boundary directly.
	 */
	public final static native long Pose_translation_get(long jarg1, Pose jarg1_);
	public final static native void Pose_translation_set(long jarg1, Pose jarg1_, long jarg2, Vector3d jarg2_);
	public final static native long Pose_rotation_get(long jarg1, Pose jarg1_);
	public final static native void Pose_rotation_set(long jarg1, Pose jarg1_, long jarg2, Vector4d jarg2_);
	public final static native long Pose_llaCoordinate_get(long jarg1, Pose jarg1_);
	public final static native void Pose_llaCoordinate_set(long jarg1, Pose jarg1_, long jarg2, LLACoordinate jarg2_);
	public final static native float Pose_quality_get(long jarg1, Pose jarg1_);
	public final static native void Pose_quality_set(long jarg1, Pose jarg1_, float jarg2);
	public final static native int Pose_cosID_get(long jarg1, Pose jarg1_);
	public final static native void Pose_cosID_set(long jarg1, Pose jarg1_, int jarg2);
	public final static native double Pose_timeElapsed_get(long jarg1, Pose jarg1_);
	public final static native void Pose_timeElapsed_set(long jarg1, Pose jarg1_, double jarg2);
	public final static native String Pose_cosName_get(long jarg1, Pose jarg1_);
	public final static native void Pose_cosName_set(long jarg1, Pose jarg1_, String jarg2);
	public final static native String Pose_additionalValues_get(long jarg1, Pose jarg1_);
	public final static native void Pose_additionalValues_set(long jarg1, Pose jarg1_, String jarg2);
	/**
	 * isDetected and isLost are native queries on the pose, not stored fields, so they have no
	 * _set counterparts.
	 */
	public final static native boolean Pose_isDetected(long jarg1, Pose jarg1_);
	public final static native boolean Pose_isLost(long jarg1, Pose jarg1_);
	public final static native long new_Pose__SWIG_0();
	/**
	 * Takes ten arguments, eight floats followed by an int and a String. Their order is fixed by
	 * the native constructor, so callers must pass them exactly in that order.
	 */
	public final static native long new_Pose__SWIG_1(float jarg1, float jarg2, float jarg3, float jarg4, float jarg5, float jarg6, float jarg7, float jarg8, int jarg9, String jarg10);
	public final static native long new_Pose__SWIG_2(long jarg1, Pose jarg1_);
	public final static native void delete_Pose(long jarg1);
	/**
	 * release takes the buffer wrapper and works on a live buffer; delete_ByteBuffer takes only
	 * the address and ends the object. The two are separate calls.
	 */
	public final static native void ByteBuffer_release(long jarg1, ByteBuffer jarg1_);
	public final static native byte[] ByteBuffer_getBuffer(long jarg1, ByteBuffer jarg1_);
	/**
	 * length is exposed as its own int field, alongside getBuffer, which returns the bytes as a
	 * Java array.
	 */
	public final static native void ByteBuffer_length_set(long jarg1, ByteBuffer jarg1_, int jarg2);
	public final static native int ByteBuffer_length_get(long jarg1, ByteBuffer jarg1_);
	public final static native long new_ByteBuffer__SWIG_0();
	/**
	 * Builds a buffer from a Java byte array and an int, and returns the new native buffer's
	 * address.
	 */
	public final static native long new_ByteBuffer__SWIG_1(byte[] jarg1, int jarg2);
	public final static native long new_ByteBuffer__SWIG_2(long jarg1, ByteBuffer jarg1_);
	public final static native void delete_ByteBuffer(long jarg1);
	public final static native float Vector2d_x_get(long jarg1, Vector2d jarg1_);
	public final static native void Vector2d_x_set(long jarg1, Vector2d jarg1_, float jarg2);
	public final static native float Vector2d_y_get(long jarg1, Vector2d jarg1_);
	public final static native void Vector2d_y_set(long jarg1, Vector2d jarg1_, float jarg2);
	public final static native long new_Vector2d__SWIG_0();
	public final static native long new_Vector2d__SWIG_1(float jarg1, float jarg2);
	public final static native long new_Vector2d__SWIG_2(long jarg1, Vector2d jarg1_);
	public final static native boolean Vector2d_isNull(long jarg1, Vector2d jarg1_);
	public final static native String Vector2d_toString(long jarg1, Vector2d jarg1_);
	public final static native void delete_Vector2d(long jarg1);
	/**
	 * Focus mode codes are read from the native library, for passing to setFocusMode as its int
	 * argument.
	 */
	public final static native int IImageCaptureComponent_FOCUS_MODE_AUTO_get();
	public final static native int IImageCaptureComponent_FOCUS_MODE_INFINITY_get();
	public final static native int IImageCaptureComponent_FOCUS_MODE_MACRO_get();
	/**
	 * The four initialize overloads shorten from an int and two longs down to no arguments, each
	 * returning the native boolean result.
	 */
	public final static native boolean IImageCaptureComponent_initialize__SWIG_0(long jarg1, IImageCaptureComponent jarg1_, int jarg2, long jarg3, long jarg4);
	public final static native boolean IImageCaptureComponent_initialize__SWIG_1(long jarg1, IImageCaptureComponent jarg1_, int jarg2, long jarg3);
	public final static native boolean IImageCaptureComponent_initialize__SWIG_2(long jarg1, IImageCaptureComponent jarg1_, int jarg2);
	public final static native boolean IImageCaptureComponent_initialize__SWIG_3(long jarg1, IImageCaptureComponent jarg1_);
	public final static native void IImageCaptureComponent_release(long jarg1, IImageCaptureComponent jarg1_);
	public final static native boolean IImageCaptureComponent_startCapture(long jarg1, IImageCaptureComponent jarg1_);
	public final static native boolean IImageCaptureComponent_stopCapture(long jarg1, IImageCaptureComponent jarg1_);
	public final static native boolean IImageCaptureComponent_pauseCapture(long jarg1, IImageCaptureComponent jarg1_);
	public final static native boolean IImageCaptureComponent_resumeCapture(long jarg1, IImageCaptureComponent jarg1_);
	public final static native long IImageCaptureComponent_getCapturedImage(long jarg1, IImageCaptureComponent jarg1_);
	public final static native long IImageCaptureComponent_getFrameSize(long jarg1, IImageCaptureComponent jarg1_);
	public final static native void IImageCaptureComponent_requestImage(long jarg1, IImageCaptureComponent jarg1_, long jarg2, IUnifeyeMobileCallback jarg2_, String jarg3, int jarg4, int jarg5);
	public final static native void IImageCaptureComponent_setFocusMode(long jarg1, IImageCaptureComponent jarg1_, int jarg2);
	public final static native void IImageCaptureComponent_change_ownership(IImageCaptureComponent obj, long cptr, boolean take_or_release);
	public final static native void IImageCaptureComponent_director_connect(IImageCaptureComponent obj, long cptr, boolean mem_own, boolean weak_global);
	public final static native long new_IImageCaptureComponent();
	public final static native void delete_IImageCaptureComponent(long jarg1);

	/**
	 * Native code picks one of these four dispatchers by how many arguments it supplies, and each
	 * forwards to the matching Java overload. A Java subclass that overrides only initialize(int)
	 * therefore handles only calls that arrive with exactly one argument.
	 */
	public static boolean SwigDirector_IImageCaptureComponent_initialize__SWIG_0(IImageCaptureComponent jself, int jarg2, long jarg3, long jarg4) {
		return jself.initialize(jarg2, jarg3, jarg4); 
	}

	public static boolean SwigDirector_IImageCaptureComponent_initialize__SWIG_1(IImageCaptureComponent jself, int jarg2, long jarg3) {
		return jself.initialize(jarg2, jarg3); 
	}

	public static boolean SwigDirector_IImageCaptureComponent_initialize__SWIG_2(IImageCaptureComponent jself, int jarg2) {
		return jself.initialize(jarg2); 
	}

	public static boolean SwigDirector_IImageCaptureComponent_initialize__SWIG_3(IImageCaptureComponent jself) {
		return jself.initialize(); 
	}

	/**
	 * release returns nothing, so native code cannot learn from this dispatch whether the Java
	 * side released anything.
	 */
	public static void SwigDirector_IImageCaptureComponent_release(IImageCaptureComponent jself) {
		jself.release(); 
	}

	public static boolean SwigDirector_IImageCaptureComponent_startCapture(IImageCaptureComponent jself) {
		return jself.startCapture(); 
	}

	public static boolean SwigDirector_IImageCaptureComponent_stopCapture(IImageCaptureComponent jself) {
		return jself.stopCapture(); 
	}

	public static boolean SwigDirector_IImageCaptureComponent_pauseCapture(IImageCaptureComponent jself) {
		return jself.pauseCapture(); 
	}

	public static boolean SwigDirector_IImageCaptureComponent_resumeCapture(IImageCaptureComponent jself) {
		return jself.resumeCapture(); 
	}

	/**
	 * Returns the address held by the ImageStruct that the Java override produced, so native code
	 * reads that wrapper's native image directly.
	 */
	public static long SwigDirector_IImageCaptureComponent_getCapturedImage(IImageCaptureComponent jself) {
		return ImageStruct.getCPtr(jself.getCapturedImage()); 
	}

	/**
	 * Same conversion as getCapturedImage, but for a Vector2di frame size.
	 */
	public static long SwigDirector_IImageCaptureComponent_getFrameSize(IImageCaptureComponent jself) {
		return Vector2di.getCPtr(jself.getFrameSize()); 
	}

	/**
	 * The callback address becomes null at 0, otherwise a non-owning wrapper, so the Java
	 * implementation can call the callback's methods on that native object. The String and two
	 * ints pass through unchanged.
	 */
	public static void SwigDirector_IImageCaptureComponent_requestImage(IImageCaptureComponent jself, long jarg2, String jarg3, int jarg4, int jarg5) {
		jself.requestImage((jarg2 == 0) ? null : new IUnifeyeMobileCallback(jarg2, false), jarg3, jarg4, jarg5); 
	}

	public static void SwigDirector_IImageCaptureComponent_setFocusMode(IImageCaptureComponent jself, int jarg2) {
		jself.setFocusMode(jarg2); 
	}

	/**
	 * Vector2di stores ints, unlike the float fields of Vector2d, Vector3d and Vector4d.
	 */
	public final static native int Vector2di_x_get(long jarg1, Vector2di jarg1_);
	public final static native void Vector2di_x_set(long jarg1, Vector2di jarg1_, int jarg2);
	public final static native int Vector2di_y_get(long jarg1, Vector2di jarg1_);
	public final static native void Vector2di_y_set(long jarg1, Vector2di jarg1_, int jarg2);
	/**
	 * Four constructors: two ints, one int, none, or a copy of an existing Vector2di.
	 */
	public final static native long new_Vector2di__SWIG_0(int jarg1, int jarg2);
	public final static native long new_Vector2di__SWIG_1(int jarg1);
	public final static native long new_Vector2di__SWIG_2();
	public final static native long new_Vector2di__SWIG_3(long jarg1, Vector2di jarg1_);
	public final static native boolean Vector2di_isNull(long jarg1, Vector2di jarg1_);
	public final static native String Vector2di_toString(long jarg1, Vector2di jarg1_);
	public final static native void delete_Vector2di(long jarg1);
	public final static native void IUnifeyeMobileGeometry_setName(long jarg1, IUnifeyeMobileGeometry jarg1_, String jarg2);
	public final static native String IUnifeyeMobileGeometry_getName(long jarg1, IUnifeyeMobileGeometry jarg1_);
	public final static native int IUnifeyeMobileGeometry_getType(long jarg1, IUnifeyeMobileGeometry jarg1_);
	public final static native void IUnifeyeMobileGeometry_setCos(long jarg1, IUnifeyeMobileGeometry jarg1_, int jarg2);
	public final static native int IUnifeyeMobileGeometry_getCos(long jarg1, IUnifeyeMobileGeometry jarg1_);
	/**
	 * Takes a Java short, a signed 16-bit value, so the caller must narrow anything outside
	 * -32768..32767 first; for example, (short) 40000 arrives as 40000 - 65536 = -25536.
	 */
	public final static native void IUnifeyeMobileGeometry_setTransparency(long jarg1, IUnifeyeMobileGeometry jarg1_, short jarg2);
	public final static native void IUnifeyeMobileGeometry_setVisible(long jarg1, IUnifeyeMobileGeometry jarg1_, boolean jarg2);
	public final static native boolean IUnifeyeMobileGeometry_getIsVisible(long jarg1, IUnifeyeMobileGeometry jarg1_);
	public final static native boolean IUnifeyeMobileGeometry_getIsRendered(long jarg1, IUnifeyeMobileGeometry jarg1_);
	public final static native void IUnifeyeMobileGeometry_setLLALimitsEnabled(long jarg1, IUnifeyeMobileGeometry jarg1_, boolean jarg2);
	public final static native void IUnifeyeMobileGeometry_setPickingEnabled(long jarg1, IUnifeyeMobileGeometry jarg1_, boolean jarg2);
	public final static native void IUnifeyeMobileGeometry_setOcclusionMode(long jarg1, IUnifeyeMobileGeometry jarg1_, boolean jarg2);
	public final static native void IUnifeyeMobileGeometry_setRenderAsXray(long jarg1, IUnifeyeMobileGeometry jarg1_, boolean jarg2);
	/**
	 * Each setMove pair differs only in a trailing boolean that the shorter form leaves to the
	 * native side.
	 */
	public final static native void IUnifeyeMobileGeometry_setMoveTranslation__SWIG_0(long jarg1, IUnifeyeMobileGeometry jarg1_, long jarg2, Vector3d jarg2_, boolean jarg3);
	public final static native void IUnifeyeMobileGeometry_setMoveTranslation__SWIG_1(long jarg1, IUnifeyeMobileGeometry jarg1_, long jarg2, Vector3d jarg2_);
	public final static native long IUnifeyeMobileGeometry_getMoveTranslation(long jarg1, IUnifeyeMobileGeometry jarg1_);
	public final static native void IUnifeyeMobileGeometry_setMoveScale__SWIG_0(long jarg1, IUnifeyeMobileGeometry jarg1_, long jarg2, Vector3d jarg2_, boolean jarg3);
	public final static native void IUnifeyeMobileGeometry_setMoveScale__SWIG_1(long jarg1, IUnifeyeMobileGeometry jarg1_, long jarg2, Vector3d jarg2_);
	public final static native long IUnifeyeMobileGeometry_getMoveScale(long jarg1, IUnifeyeMobileGeometry jarg1_);
	/**
	 * setMoveRotation also accepts a Vector3d as well as a Vector4d, so the same rotation setter
	 * has four overloads in total.
	 */
	public final static native void IUnifeyeMobileGeometry_setMoveRotation__SWIG_0(long jarg1, IUnifeyeMobileGeometry jarg1_, long jarg2, Vector4d jarg2_, boolean jarg3);
	public final static native void IUnifeyeMobileGeometry_setMoveRotation__SWIG_1(long jarg1, IUnifeyeMobileGeometry jarg1_, long jarg2, Vector4d jarg2_);
	public final static native void IUnifeyeMobileGeometry_setMoveRotation__SWIG_2(long jarg1, IUnifeyeMobileGeometry jarg1_, long jarg2, Vector3d jarg2_, boolean jarg3);
	public final static native void IUnifeyeMobileGeometry_setMoveRotation__SWIG_3(long jarg1, IUnifeyeMobileGeometry jarg1_, long jarg2, Vector3d jarg2_);
	public final static native long IUnifeyeMobileGeometry_getMoveRotation(long jarg1, IUnifeyeMobileGeometry jarg1_);
	/**
	 * setTexture takes just a String, or a String plus an ImageStruct with or without a trailing
	 * boolean.
	 */
	public final static native void IUnifeyeMobileGeometry_setTexture__SWIG_0(long jarg1, IUnifeyeMobileGeometry jarg1_, String jarg2);
	public final static native void IUnifeyeMobileGeometry_setTexture__SWIG_1(long jarg1, IUnifeyeMobileGeometry jarg1_, String jarg2, long jarg3, ImageStruct jarg3_, boolean jarg4);
	public final static native void IUnifeyeMobileGeometry_setTexture__SWIG_2(long jarg1, IUnifeyeMobileGeometry jarg1_, String jarg2, long jarg3, ImageStruct jarg3_);
	public final static native void IUnifeyeMobileGeometry_setMoveTranslationLLA(long jarg1, IUnifeyeMobileGeometry jarg1_, long jarg2, LLACoordinate jarg2_);
	/**
	 * getMoveTranslationLLA and getMoveTranslationLLACartesian return addresses for the caller to
	 * wrap.
	 */
	public final static native long IUnifeyeMobileGeometry_getMoveTranslationLLA(long jarg1, IUnifeyeMobileGeometry jarg1_);
	public final static native long IUnifeyeMobileGeometry_getMoveTranslationLLACartesian(long jarg1, IUnifeyeMobileGeometry jarg1_);
	/**
	 * The setMovieTexture overloads differ in the second boolean, which __SWIG_1 leaves to the
	 * native side. The play, stop, pause and remove calls below work on the texture set here.
	 */
	public final static native void IUnifeyeMobileGeometry_setMovieTexture__SWIG_0(long jarg1, IUnifeyeMobileGeometry jarg1_, String jarg2, boolean jarg3, boolean jarg4);
	public final static native void IUnifeyeMobileGeometry_setMovieTexture__SWIG_1(long jarg1, IUnifeyeMobileGeometry jarg1_, String jarg2, boolean jarg3);
	public final static native void IUnifeyeMobileGeometry_playMovieTexture(long jarg1, IUnifeyeMobileGeometry jarg1_);
	public final static native void IUnifeyeMobileGeometry_stopMovieTexture(long jarg1, IUnifeyeMobileGeometry jarg1_);
	public final static native void IUnifeyeMobileGeometry_pauseMovieTexture(long jarg1, IUnifeyeMobileGeometry jarg1_);
	public final static native void IUnifeyeMobileGeometry_removeMovieTexture(long jarg1, IUnifeyeMobileGeometry jarg1_);
	public final static native void IUnifeyeMobileGeometry_startAnimation(long jarg1, IUnifeyeMobileGeometry jarg1_, String jarg2, boolean jarg3);
	public final static native void IUnifeyeMobileGeometry_setAnimationSpeed(long jarg1, IUnifeyeMobileGeometry jarg1_, float jarg2);
	public final static native void IUnifeyeMobileGeometry_pauseAnimation(long jarg1, IUnifeyeMobileGeometry jarg1_, boolean jarg2);
	/**
	 * Returns an address rather than a Java collection; the caller wraps it to read the names.
	 */
	public final static native long IUnifeyeMobileGeometry_getAnimationNames(long jarg1, IUnifeyeMobileGeometry jarg1_);
	/**
	 * Returns the box's address for the caller to wrap.
	 */
	public final static native long IUnifeyeMobileGeometry_getBoundingBox(long jarg1, IUnifeyeMobileGeometry jarg1_);
	public final static native void delete_IUnifeyeMobileGeometry(long jarg1);
	/**
	 * Vector3d's float fields, constructors and isNull follow the same pattern as Vector2d,
	 * extended to three components.
	 */
	public final static native float Vector3d_x_get(long jarg1, Vector3d jarg1_);
	public final static native void Vector3d_x_set(long jarg1, Vector3d jarg1_, float jarg2);
	public final static native float Vector3d_y_get(long jarg1, Vector3d jarg1_);
	public final static native void Vector3d_y_set(long jarg1, Vector3d jarg1_, float jarg2);
	public final static native float Vector3d_z_get(long jarg1, Vector3d jarg1_);
	public final static native void Vector3d_z_set(long jarg1, Vector3d jarg1_, float jarg2);
	public final static native long new_Vector3d__SWIG_0();
	public final static native long new_Vector3d__SWIG_1(float jarg1, float jarg2, float jarg3);
	public final static native long new_Vector3d__SWIG_2(long jarg1, Vector3d jarg1_);
	public final static native boolean Vector3d_isNull(long jarg1, Vector3d jarg1_);
	public final static native String Vector3d_toString(long jarg1, Vector3d jarg1_);
	public final static native void delete_Vector3d(long jarg1);
	/**
	 * Vector4d adds a fourth float component, w, to the same layout.
	 */
	public final static native float Vector4d_x_get(long jarg1, Vector4d jarg1_);
	public final static native void Vector4d_x_set(long jarg1, Vector4d jarg1_, float jarg2);
	public final static native float Vector4d_y_get(long jarg1, Vector4d jarg1_);
	public final static native void Vector4d_y_set(long jarg1, Vector4d jarg1_, float jarg2);
	public final static native float Vector4d_z_get(long jarg1, Vector4d jarg1_);
	public final static native void Vector4d_z_set(long jarg1, Vector4d jarg1_, float jarg2);
	public final static native float Vector4d_w_get(long jarg1, Vector4d jarg1_);
	public final static native void Vector4d_w_set(long jarg1, Vector4d jarg1_, float jarg2);
	public final static native long new_Vector4d__SWIG_0();
	public final static native long new_Vector4d__SWIG_1(float jarg1, float jarg2, float jarg3, float jarg4);
	public final static native long new_Vector4d__SWIG_2(long jarg1, Vector4d jarg1_);
	public final static native boolean Vector4d_isNull(long jarg1, Vector4d jarg1_);
	public final static native String Vector4d_toString(long jarg1, Vector4d jarg1_);
	public final static native void delete_Vector4d(long jarg1);

	/**
	 * Private, so only the static initializer below calls it.
	 */
	private final static native void swig_module_init();
	
	static {
		// Runs once, during class initialization and before any other method of this class can
		// run. If the native library is not loaded by then, the call throws UnsatisfiedLinkError,
		// the class is marked as failed, and later uses of it throw NoClassDefFoundError.
		swig_module_init();
	}
}
