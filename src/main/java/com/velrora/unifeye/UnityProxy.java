package com.velrora.unifeye;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.velrora.unifeye.ndk.ISensorsComponent;

/**
 * Proxy class for exposing Unifeye Java functions and interfaces to Unity
 */
public final class UnityProxy
{
    /**
     * Shared by all calls, created on the first StartSensors and kept after StopSensors.
     */
    private static UnifeyeSensorsManager sensorsManager;


    static
    {
        // Loaded when the class initialises, before any native method below can be called.
        System.loadLibrary("as_unifeyesdkmobile");
    }



    /**
     * Start camera
     */
    public static void StartCamera(final Activity activity, final int cameraIndex,
            final int width, final int height)
    {
        UnifeyeDebug.log(Log.DEBUG, "UnifeyeProxy.StartCamera: " + cameraIndex + ", "
                + width + ", " + height);

        // Returns before the camera starts; the native call runs on the UI thread.
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                startCamera(cameraIndex, width, height);
            }
        });
    }

    /**
     * Stop camera on the UI thread
     */
    public static void StopCamera(final Activity activity)
    {
        UnifeyeDebug.log(Log.DEBUG, "UnifeyeProxy.StopCamera");

        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                stopCamera();
            }
        });
    }

    /**
     * Create new instance of unifeye sensor manager if none exists and start sensors
     */
    public static void StartSensors(final Context context, final int flags)
    {
        UnifeyeDebug.log(Log.DEBUG, "UnifeyeProxy.StartSensors: " + flags);
        // The context is used only on first creation; later calls ignore it.
        if (sensorsManager == null)
        {
            UnifeyeDebug.log("UnifeyeProxy.StartSensors: creating new SensorManager");
            sensorsManager = new UnifeyeSensorsManager(context);
            // Registered with the native side once, for this single instance.
            registerSensorsComponent(ISensorsComponent.getCPtr(sensorsManager), sensorsManager);
        }

        // Each call adds references, so sensors keep running until as many StopSensors calls.
        sensorsManager.start(flags);
    }

    public static void StopSensors()
    {
        UnifeyeDebug.log(Log.DEBUG, "UnifeyeProxy.StopSensors");
        if (sensorsManager != null)
        {
            // Drops one reference per sensor.
            sensorsManager.stop(ISensorsComponent.SENSOR_ALL);
        }
    }


    /**
     *
     * @param componentPtr Native pointer of the sensor component
     * @param sensorsComponent Java sensor component which will proxy Java sensor calls
     *        to the C++ sensor component
     */
    public static final native void registerSensorsComponent(long componentPtr,
            ISensorsComponent sensorsComponent);

    public static final native void setSensorLLA(double latitude, double longtitude, double altitude,
            double accuracy);

    public static final native void setSensorCompassAngle(float angle);

    public static final native void setSensorAccelerometer(float x, float y, float z);

    public static final native void startCamera(int cameraIndex, int width, int height);

    public static final native void stopCamera();
}
