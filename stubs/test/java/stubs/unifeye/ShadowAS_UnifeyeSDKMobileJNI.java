/*
 * Stand-in for the native Unifeye mobile engine (libas_unifeyesdkmobile and its ffmpeg
 * libraries), which is not built here. A Robolectric shadow of the JNI class
 * AS_UnifeyeSDKMobileJNI: it plays the native side of the calls the AR step (ARViewActivity,
 * ARActivity and the wrapper classes they use) makes, in plain Java, so the SWIG wrappers run
 * unchanged. Native objects are Java objects kept in a table under made-up pointers.
 *
 * What it does: creates SDK, callback, sensors-component, geometry, Vector3d and pose-vector
 * objects; keeps the tracking file, geometries with their scale, rotation and texture; reports
 * tracking values; writes screenshots as real image files. It has no image tracker and no 3D
 * renderer: whether the tracking target is in the camera view is told by the host through
 * setTargetInView, and a screenshot shows only the textures of the loaded geometries (when the
 * target is in view) on a black background. It does not look at the SDK signature.
 * Natives not implemented here return 0, false or null (Robolectric's default for shadowed
 * classes).
 *
 * Registered in src/test/resources/robolectric.properties (shadows=...), together with
 * ShadowIUnifeyeMobileAndroid. Registering it makes Robolectric instrument the JNI class.
 */
package stubs.unifeye;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.velrora.unifeye.ndk.AS_UnifeyeSDKMobileJNI;
import com.velrora.unifeye.ndk.ISensorsComponent;
import com.velrora.unifeye.ndk.IUnifeyeMobile;
import com.velrora.unifeye.ndk.IUnifeyeMobileAndroid;
import com.velrora.unifeye.ndk.IUnifeyeMobileCallback;
import com.velrora.unifeye.ndk.IUnifeyeMobileGeometry;
import com.velrora.unifeye.ndk.Pose;
import com.velrora.unifeye.ndk.PoseVector;
import com.velrora.unifeye.ndk.Vector3d;

@Implements(value = AS_UnifeyeSDKMobileJNI.class, isInAndroidSdk = false)
public class ShadowAS_UnifeyeSDKMobileJNI {

    /** saveScreenshot status codes. */
    public static final int SCREENSHOT_OK = 0;
    public static final int SCREENSHOT_FAILED = -1;

    /** Sensor flags, one bit each. */
    private static final int SENSOR_NONE = 0;
    private static final int SENSOR_LOCATION = 1;
    private static final int SENSOR_ACCELEROMETER = 2;
    private static final int SENSOR_ORIENTATION = 4;
    private static final int SENSOR_CAMERA = 8;
    private static final int SENSOR_ALL = SENSOR_LOCATION | SENSOR_ACCELEROMETER | SENSOR_ORIENTATION | SENSOR_CAMERA;

    /** Values of UnifeyeMobileGeometryType. */
    private static final int GEOMETRY_TYPE_MODEL = 1;

    /** The coordinate system of the tracking target. */
    private static final int TARGET_COS_ID = 1;

    private static final class Sdk {
        int width;
        int height;
        String trackingData;
        Object callback;
        Object sensorsComponent;
        final List<Geometry> geometries = new ArrayList<>();
        boolean reportedInView;
    }

    private static final class Geometry {
        final String file;
        final int type;
        final float[] scale = {1f, 1f, 1f};
        final float[] rotation = {0f, 0f, 0f};
        String texture;

        Geometry(String file, int type) {
            this.file = file;
            this.type = type;
        }
    }

    private static final class PoseValue {
        int cosID;
        String cosName = "";
        float quality;
    }

    /** "Native" objects by pointer. 0 is never used, it stands for null. */
    private static final Map<Long, Object> sObjects = new HashMap<>();
    private static long sNextPointer = 1;
    private static boolean sTargetInView = false;

    /**
     * Host side (a test): tells the stand-in whether the tracking target is in the camera view.
     * SDKs with loaded tracking data then report it as tracked.
     */
    public static synchronized void setTargetInView(boolean inView) {
        sTargetInView = inView;
    }

    @Resetter
    public static synchronized void reset() {
        sObjects.clear();
        sNextPointer = 1;
        sTargetInView = false;
    }

    private static long put(Object object) {
        long pointer = sNextPointer++;
        sObjects.put(pointer, object);
        return pointer;
    }

    @SuppressWarnings("unchecked")
    private static <T> T get(long pointer) {
        Object object = sObjects.get(pointer);
        if (object == null) {
            throw new IllegalStateException("No native object at pointer " + pointer);
        }
        return (T) object;
    }

    /**
     * The real static initializer calls only swig_module_init, which prepares the native side of
     * the director callbacks. This stand-in calls the Java director methods directly, so there is
     * nothing to prepare.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    // ---- SDK ----

    @Implementation
    protected static synchronized long CreateUnifeyeMobileAndroid(Object jarg1, String jarg2) {
        return put(new Sdk());
    }

    /**
     * The stand-in SDK is one object, so the base pointer is the same pointer.
     */
    @Implementation
    protected static long IUnifeyeMobileAndroid_SWIGUpcast(long jarg1) {
        return jarg1;
    }

    @Implementation
    protected static synchronized void IUnifeyeMobileAndroid_initializeRenderer__SWIG_0(long jarg1, IUnifeyeMobileAndroid jarg1_, int jarg2, int jarg3, int jarg4, boolean jarg5) {
        setScreenSize(jarg1, jarg2, jarg3);
    }

    @Implementation
    protected static synchronized void IUnifeyeMobileAndroid_initializeRenderer__SWIG_1(long jarg1, IUnifeyeMobileAndroid jarg1_, int jarg2, int jarg3, int jarg4) {
        setScreenSize(jarg1, jarg2, jarg3);
    }

    @Implementation
    protected static synchronized void IUnifeyeMobileAndroid_initializeRenderer__SWIG_2(long jarg1, IUnifeyeMobileAndroid jarg1_, int jarg2, int jarg3) {
        setScreenSize(jarg1, jarg2, jarg3);
    }

    @Implementation
    protected static synchronized void IUnifeyeMobileAndroid_setScreenSize(long jarg1, IUnifeyeMobileAndroid jarg1_, int jarg2, int jarg3) {
        setScreenSize(jarg1, jarg2, jarg3);
    }

    private static void setScreenSize(long sdkPointer, int width, int height) {
        Sdk sdk = get(sdkPointer);
        sdk.width = width;
        sdk.height = height;
    }

    @Implementation
    protected static synchronized void delete_IUnifeyeMobileAndroid(long jarg1) {
        deleteSdk(jarg1);
    }

    @Implementation
    protected static synchronized void delete_IUnifeyeMobile(long jarg1) {
        deleteSdk(jarg1);
    }

    private static void deleteSdk(long sdkPointer) {
        Sdk sdk = get(sdkPointer);
        sObjects.values().removeAll(sdk.geometries);
        sObjects.remove(sdkPointer);
    }

    /**
     * Loads the tracking configuration: succeeds when the file exists.
     */
    @Implementation
    protected static synchronized boolean IUnifeyeMobile_setTrackingData(long jarg1, IUnifeyeMobile jarg1_, String jarg2) {
        Sdk sdk = get(jarg1);
        if (jarg2 == null || !new File(jarg2).isFile()) {
            return false;
        }
        sdk.trackingData = jarg2;
        return true;
    }

    /**
     * Only the pointer is kept by a native SDK; the Java object registered under it by
     * director_connect receives the events.
     */
    @Implementation
    protected static synchronized void IUnifeyeMobile_registerCallback(long jarg1, IUnifeyeMobile jarg1_, long jarg2, IUnifeyeMobileCallback jarg2_) {
        Sdk sdk = get(jarg1);
        sdk.callback = (jarg2 == 0) ? null : get(jarg2);
    }

    @Implementation
    protected static synchronized void IUnifeyeMobile_registerSensorsComponent(long jarg1, IUnifeyeMobile jarg1_, long jarg2, ISensorsComponent jarg2_) {
        Sdk sdk = get(jarg1);
        sdk.sensorsComponent = (jarg2 == 0) ? null : get(jarg2);
    }

    /**
     * Renders one frame. With no renderer, this only sends a tracking event to the registered
     * callback when the target has come into view or left it since the last frame.
     */
    @Implementation
    protected static synchronized void IUnifeyeMobile_render(long jarg1, IUnifeyeMobile jarg1_) {
        Sdk sdk = get(jarg1);
        boolean inView = isTracked(sdk);
        if (inView != sdk.reportedInView) {
            sdk.reportedInView = inView;
            if (sdk.callback instanceof IUnifeyeMobileCallback) {
                long poses = validTrackingValues(sdk);
                AS_UnifeyeSDKMobileJNI.SwigDirector_IUnifeyeMobileCallback_onTrackingEvent((IUnifeyeMobileCallback) sdk.callback, poses);
                delete_PoseVector(poses);
            }
        }
    }

    private static boolean isTracked(Sdk sdk) {
        return sTargetInView && sdk.trackingData != null;
    }

    /**
     * Returns a new pose vector, owned by the caller: one pose for the target while it is tracked,
     * empty otherwise.
     */
    @Implementation
    protected static synchronized long IUnifeyeMobile_getValidTrackingValues(long jarg1, IUnifeyeMobile jarg1_) {
        return validTrackingValues(get(jarg1));
    }

    private static long validTrackingValues(Sdk sdk) {
        List<Long> poses = new ArrayList<>();
        if (isTracked(sdk)) {
            PoseValue pose = new PoseValue();
            pose.cosID = TARGET_COS_ID;
            pose.quality = 1f;
            poses.add(put(pose));
        }
        return put(poses);
    }

    /**
     * Writes the current frame to the file, as PNG when the name ends with ".png", else as JPEG.
     * Fails before the renderer has been initialized (no frame size yet) or when the file cannot
     * be written.
     */
    @Implementation
    protected static synchronized int IUnifeyeMobile_saveScreenshot(long jarg1, IUnifeyeMobile jarg1_, String jarg2) {
        Sdk sdk = get(jarg1);
        if (sdk.width <= 0 || sdk.height <= 0) {
            return SCREENSHOT_FAILED;
        }

        Bitmap frame = renderFrame(sdk);
        File file = new File(jarg2);
        File folder = file.getParentFile();
        if (folder != null) {
            folder.mkdirs();
        }
        Bitmap.CompressFormat format = jarg2.toLowerCase(Locale.US).endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;

        boolean written;
        try (FileOutputStream out = new FileOutputStream(file)) {
            written = frame.compress(format, 90, out);
        } catch (IOException e) {
            written = false;
        }
        frame.recycle();
        return written ? SCREENSHOT_OK : SCREENSHOT_FAILED;
    }

    /**
     * Black frame; while the target is tracked each textured geometry is drawn centred, half the
     * shorter frame side wide at scale 1.
     */
    private static Bitmap renderFrame(Sdk sdk) {
        Bitmap frame = Bitmap.createBitmap(sdk.width, sdk.height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        canvas.drawColor(Color.BLACK);

        if (isTracked(sdk)) {
            for (Geometry geometry : sdk.geometries) {
                Bitmap texture = (geometry.texture == null) ? null : BitmapFactory.decodeFile(geometry.texture);
                if (texture == null) {
                    continue;
                }
                int half = (int) (Math.min(sdk.width, sdk.height) / 4 * geometry.scale[0]);
                int centerX = sdk.width / 2;
                int centerY = sdk.height / 2;
                canvas.drawBitmap(texture, null, new Rect(centerX - half, centerY - half, centerX + half, centerY + half), null);
                texture.recycle();
            }
        }
        return frame;
    }

    // ---- Geometries ----

    @Implementation
    protected static synchronized long IUnifeyeMobile_loadGeometry__SWIG_0(long jarg1, IUnifeyeMobile jarg1_, String jarg2, boolean jarg3) {
        return loadGeometry(jarg1, jarg2);
    }

    @Implementation
    protected static synchronized long IUnifeyeMobile_loadGeometry__SWIG_1(long jarg1, IUnifeyeMobile jarg1_, String jarg2) {
        return loadGeometry(jarg1, jarg2);
    }

    /**
     * Returns 0 (no geometry) when the file does not exist. The SDK keeps the geometry.
     */
    private static long loadGeometry(long sdkPointer, String file) {
        Sdk sdk = get(sdkPointer);
        if (file == null || !new File(file).isFile()) {
            return 0;
        }
        Geometry geometry = new Geometry(file, GEOMETRY_TYPE_MODEL);
        sdk.geometries.add(geometry);
        return put(geometry);
    }

    @Implementation
    protected static synchronized int IUnifeyeMobileGeometry_getType(long jarg1, IUnifeyeMobileGeometry jarg1_) {
        Geometry geometry = get(jarg1);
        return geometry.type;
    }

    @Implementation
    protected static synchronized void IUnifeyeMobileGeometry_setMoveScale__SWIG_0(long jarg1, IUnifeyeMobileGeometry jarg1_, long jarg2, Vector3d jarg2_, boolean jarg3) {
        Geometry geometry = get(jarg1);
        copy(jarg2, geometry.scale);
    }

    @Implementation
    protected static synchronized void IUnifeyeMobileGeometry_setMoveScale__SWIG_1(long jarg1, IUnifeyeMobileGeometry jarg1_, long jarg2, Vector3d jarg2_) {
        Geometry geometry = get(jarg1);
        copy(jarg2, geometry.scale);
    }

    /**
     * Returns a new vector owned by the caller.
     */
    @Implementation
    protected static synchronized long IUnifeyeMobileGeometry_getMoveScale(long jarg1, IUnifeyeMobileGeometry jarg1_) {
        Geometry geometry = get(jarg1);
        return put(geometry.scale.clone());
    }

    @Implementation
    protected static synchronized void IUnifeyeMobileGeometry_setMoveRotation__SWIG_2(long jarg1, IUnifeyeMobileGeometry jarg1_, long jarg2, Vector3d jarg2_, boolean jarg3) {
        Geometry geometry = get(jarg1);
        copy(jarg2, geometry.rotation);
    }

    @Implementation
    protected static synchronized void IUnifeyeMobileGeometry_setMoveRotation__SWIG_3(long jarg1, IUnifeyeMobileGeometry jarg1_, long jarg2, Vector3d jarg2_) {
        Geometry geometry = get(jarg1);
        copy(jarg2, geometry.rotation);
    }

    @Implementation
    protected static synchronized void IUnifeyeMobileGeometry_setTexture__SWIG_0(long jarg1, IUnifeyeMobileGeometry jarg1_, String jarg2) {
        Geometry geometry = get(jarg1);
        geometry.texture = jarg2;
    }

    /**
     * A null Vector3d reference is refused the way SWIG refuses it.
     */
    private static void copy(long vectorPointer, float[] target) {
        if (vectorPointer == 0) {
            throw new NullPointerException("Vector3d const & reference is null");
        }
        float[] vector = get(vectorPointer);
        System.arraycopy(vector, 0, target, 0, 3);
    }

    // ---- Callbacks (director objects) ----

    @Implementation
    protected static synchronized long new_IUnifeyeMobileCallback() {
        return put(new Object());
    }

    /**
     * Puts the Java object under its pointer, so the SDK reaches it by pointer.
     */
    @Implementation
    protected static synchronized void IUnifeyeMobileCallback_director_connect(IUnifeyeMobileCallback obj, long cptr, boolean mem_own, boolean weak_global) {
        sObjects.put(cptr, obj);
    }

    /**
     * A deleted callback is also unregistered from every SDK that holds it.
     */
    @Implementation
    protected static synchronized void delete_IUnifeyeMobileCallback(long jarg1) {
        Object callback = sObjects.remove(jarg1);
        for (Object object : sObjects.values()) {
            if (object instanceof Sdk && ((Sdk) object).callback == callback) {
                ((Sdk) object).callback = null;
            }
        }
    }

    // ---- Sensors component ----

    @Implementation
    protected static int ISensorsComponent_SENSOR_NONE_get() {
        return SENSOR_NONE;
    }

    @Implementation
    protected static int ISensorsComponent_SENSOR_ALL_get() {
        return SENSOR_ALL;
    }

    @Implementation
    protected static int ISensorsComponent_SENSOR_CAMERA_get() {
        return SENSOR_CAMERA;
    }

    @Implementation
    protected static int ISensorsComponent_SENSOR_LOCATION_get() {
        return SENSOR_LOCATION;
    }

    @Implementation
    protected static int ISensorsComponent_SENSOR_ACCELEROMETER_get() {
        return SENSOR_ACCELEROMETER;
    }

    @Implementation
    protected static int ISensorsComponent_SENSOR_ORIENTATION_get() {
        return SENSOR_ORIENTATION;
    }

    @Implementation
    protected static synchronized long new_ISensorsComponent() {
        return put(new Object());
    }

    @Implementation
    protected static synchronized void ISensorsComponent_director_connect(ISensorsComponent obj, long cptr, boolean mem_own, boolean weak_global) {
        sObjects.put(cptr, obj);
    }

    @Implementation
    protected static synchronized void delete_ISensorsComponent(long jarg1) {
        Object component = sObjects.remove(jarg1);
        for (Object object : sObjects.values()) {
            if (object instanceof Sdk && ((Sdk) object).sensorsComponent == component) {
                ((Sdk) object).sensorsComponent = null;
            }
        }
    }

    // ---- Vector3d ----

    @Implementation
    protected static synchronized long new_Vector3d__SWIG_0() {
        return put(new float[3]);
    }

    @Implementation
    protected static synchronized long new_Vector3d__SWIG_1(float jarg1, float jarg2, float jarg3) {
        return put(new float[] {jarg1, jarg2, jarg3});
    }

    @Implementation
    protected static synchronized long new_Vector3d__SWIG_2(long jarg1, Vector3d jarg1_) {
        float[] copy = new float[3];
        copy(jarg1, copy);
        return put(copy);
    }

    @Implementation
    protected static synchronized float Vector3d_x_get(long jarg1, Vector3d jarg1_) {
        return vector(jarg1)[0];
    }

    @Implementation
    protected static synchronized void Vector3d_x_set(long jarg1, Vector3d jarg1_, float jarg2) {
        vector(jarg1)[0] = jarg2;
    }

    @Implementation
    protected static synchronized float Vector3d_y_get(long jarg1, Vector3d jarg1_) {
        return vector(jarg1)[1];
    }

    @Implementation
    protected static synchronized void Vector3d_y_set(long jarg1, Vector3d jarg1_, float jarg2) {
        vector(jarg1)[1] = jarg2;
    }

    @Implementation
    protected static synchronized float Vector3d_z_get(long jarg1, Vector3d jarg1_) {
        return vector(jarg1)[2];
    }

    @Implementation
    protected static synchronized void Vector3d_z_set(long jarg1, Vector3d jarg1_, float jarg2) {
        vector(jarg1)[2] = jarg2;
    }

    /**
     * True for the zero vector.
     */
    @Implementation
    protected static synchronized boolean Vector3d_isNull(long jarg1, Vector3d jarg1_) {
        float[] vector = vector(jarg1);
        return vector[0] == 0f && vector[1] == 0f && vector[2] == 0f;
    }

    @Implementation
    protected static synchronized String Vector3d_toString(long jarg1, Vector3d jarg1_) {
        float[] vector = vector(jarg1);
        return "(" + vector[0] + ", " + vector[1] + ", " + vector[2] + ")";
    }

    @Implementation
    protected static synchronized void delete_Vector3d(long jarg1) {
        sObjects.remove(jarg1);
    }

    private static float[] vector(long pointer) {
        return get(pointer);
    }

    // ---- PoseVector and Pose ----

    @Implementation
    protected static synchronized long new_PoseVector__SWIG_0() {
        return put(new ArrayList<Long>());
    }

    /**
     * A vector of n default poses.
     */
    @Implementation
    protected static synchronized long new_PoseVector__SWIG_1(long jarg1) {
        List<Long> poses = new ArrayList<>();
        for (long i = 0; i < jarg1; i++) {
            poses.add(put(new PoseValue()));
        }
        return put(poses);
    }

    @Implementation
    protected static synchronized long PoseVector_size(long jarg1, PoseVector jarg1_) {
        List<Long> poses = get(jarg1);
        return poses.size();
    }

    @Implementation
    protected static synchronized boolean PoseVector_isEmpty(long jarg1, PoseVector jarg1_) {
        List<Long> poses = get(jarg1);
        return poses.isEmpty();
    }

    /**
     * Returns the pointer of the pose stored in the vector. A wrong index throws, as the SWIG
     * vector wrapper does.
     */
    @Implementation
    protected static synchronized long PoseVector_get(long jarg1, PoseVector jarg1_, int jarg2) {
        List<Long> poses = get(jarg1);
        if (jarg2 < 0 || jarg2 >= poses.size()) {
            throw new IndexOutOfBoundsException("vector index out of range");
        }
        return poses.get(jarg2);
    }

    /**
     * Stores a copy of the pose.
     */
    @Implementation
    protected static synchronized void PoseVector_add(long jarg1, PoseVector jarg1_, long jarg2, Pose jarg2_) {
        List<Long> poses = get(jarg1);
        poses.add(put(copyPose(jarg2)));
    }

    private static PoseValue copyPose(long posePointer) {
        if (posePointer == 0) {
            throw new NullPointerException("Pose const & reference is null");
        }
        PoseValue source = get(posePointer);
        PoseValue copy = new PoseValue();
        copy.cosID = source.cosID;
        copy.cosName = source.cosName;
        copy.quality = source.quality;
        return copy;
    }

    @Implementation
    protected static synchronized void PoseVector_clear(long jarg1, PoseVector jarg1_) {
        List<Long> poses = get(jarg1);
        for (Long pose : poses) {
            sObjects.remove(pose);
        }
        poses.clear();
    }

    @Implementation
    protected static synchronized void delete_PoseVector(long jarg1) {
        PoseVector_clear(jarg1, null);
        sObjects.remove(jarg1);
    }

    @Implementation
    protected static synchronized int Pose_cosID_get(long jarg1, Pose jarg1_) {
        PoseValue pose = get(jarg1);
        return pose.cosID;
    }

    @Implementation
    protected static synchronized String Pose_cosName_get(long jarg1, Pose jarg1_) {
        PoseValue pose = get(jarg1);
        return pose.cosName;
    }

    @Implementation
    protected static synchronized float Pose_quality_get(long jarg1, Pose jarg1_) {
        PoseValue pose = get(jarg1);
        return pose.quality;
    }

    /**
     * A pose with quality above 0 is a detected target; quality 0 means lost.
     */
    @Implementation
    protected static synchronized boolean Pose_isDetected(long jarg1, Pose jarg1_) {
        PoseValue pose = get(jarg1);
        return pose.quality > 0f;
    }

    @Implementation
    protected static synchronized boolean Pose_isLost(long jarg1, Pose jarg1_) {
        PoseValue pose = get(jarg1);
        return pose.quality <= 0f;
    }
}
