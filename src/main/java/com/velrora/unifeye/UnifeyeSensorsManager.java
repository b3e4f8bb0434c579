package com.velrora.unifeye;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.velrora.unifeye.ndk.ISensorsComponent;
import com.velrora.unifeye.ndk.LLACoordinate;
import com.velrora.unifeye.ndk.Vector3d;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Facility to access implemented sensors (accelerometer, orientation and location) and their readings
 */
public final class UnifeyeSensorsManager extends ISensorsComponent implements SensorEventListener,
        LocationListener
{
    // synchronization variables
    private Lock mLockSensors;

    // context for accessing location services
    private Context mContext;

    // accelerometer and orientation

    private Vector3d mAccelerometerReading;

    // location
    private LLACoordinate mLocationReading;

    /**
     * Fine provider chosen in startLocationProvider. It is null when location is stopped or no
     * enabled provider matched, and then onLocationChanged never switches providers.
     */
    private String mLocationProvider;

    // min update distance and time
    public static float LM_MINDISTANCE = 500.0f;

    /**
     * 1000 * 60 = 60000 ms, one minute. Together with LM_MINDISTANCE (metres) this is passed to
     * requestLocationUpdates only when onLocationChanged switches to the fine provider.
     */
    public static long LM_MINTIME = 1000 * 60;

    // do not allow real updates when location is set manually
    private boolean mManualLocation;


    /**
     * Guarded by mLockSensors together with mAccelerometerReading, so getters never see x, y and z
     * from different events.
     */
    private Vector3d mOrientationReading;

    /**
     * Sensor data callback interface
     */
    public interface Callback
    {
        /**
         * Called whenever accelerometer sensor data is available
         */
        public void onAccelerometerSensorChanged(Vector3d vector);

        /**
         * Called whenever orientation sensor data is available
         */
        public void onOrientationSensorChanged(Vector3d vector);

        /**
         * Called whenever location sensor data is available
         */
        public void onLocationSensorChanged(LLACoordinate coordinate);
    }

    /**
     * Receives the live internal reading objects, not copies, and is invoked while mLockSensors or
     * this object's monitor is held.
     */
    private Callback mCallback;

    /**
     * Constructor
     */
    public UnifeyeSensorsManager(Context context)
    {
        mContext = context;
        // getAccelerometerReading returns this default until the first accelerometer or gravity
        // event arrives.
        mAccelerometerReading = new Vector3d(0f, -1f, 0f);
        // An all-zero reading means "no location". startLocationProvider only treats it as a
        // cached value if latitude, longitude or altitude is nonzero.
        mLocationReading = new LLACoordinate(0.0, 0.0, 0.0, 0.0);
        mOrientationReading = new Vector3d(0f, 0f, 0f);
        mManualLocation = false;
        mLocationProvider = null;
        mCallback = null;

        mRegisteredSensors = new ArrayList<Sensor>();
        mSensorsRefCount = new HashMap<Integer, Integer>();

        // Separate from the object monitor: it guards only the two vector readings written on the
        // sensor callback thread. Registration and ref counts use synchronized instead.
        mLockSensors = new ReentrantLock();
    }

    /*
     * Register sensor callback object
     */
    public void registerCallback(Callback callback)
    {
        mCallback = callback;
    }

    /**
     * API 9 and later use the gravity sensor, older ones the raw accelerometer. stop() must look
     * up the same type, and onSensorChanged handles both alike.
     */
    private static final int getAccelerometerSensorType()
    {
        if (Build.VERSION.SDK_INT < 9)
        {
            return Sensor.TYPE_ACCELEROMETER;
        }
        else
        {
            return Sensor.TYPE_GRAVITY;
        }
    }

    // list of all registered sensors
    private ArrayList<Sensor> mRegisteredSensors;

    // maps sensor types to ref count so we know which sensors to unregister, if any
    private HashMap<Integer, Integer> mSensorsRefCount;

    /**
     * Returns a bitmask of the sensors that are running after this call. A ref count is raised
     * only on success, so every successful start needs a matching stop. An already running sensor
     * still counts as started and gets another reference.
     */
    @Override
    public int start(int sensorFlags)
    {
        UnifeyeDebug.log("Starting sensors: " + sensorFlags);

        int startedSensors = 0;
        if ((sensorFlags & SENSOR_ACCELEROMETER) == SENSOR_ACCELEROMETER)
        {
            if (startSensor(getAccelerometerSensorType()))
            {
                startedSensors |= SENSOR_ACCELEROMETER;
                updateSensorRefCount(SENSOR_ACCELEROMETER, true);
            }
            else
            {
                UnifeyeDebug.log(Log.ERROR, "Failed to start accelerometer sensor");
            }
        }

        if ((sensorFlags & SENSOR_ORIENTATION) == SENSOR_ORIENTATION)
        {
            if (startSensor(Sensor.TYPE_ORIENTATION))
            {
                startedSensors |= SENSOR_ORIENTATION;
                updateSensorRefCount(SENSOR_ORIENTATION, true);
            }
            else
            {
                UnifeyeDebug.log(Log.ERROR, "Failed to start orientation sensor");
            }
        }

        if ((sensorFlags & SENSOR_LOCATION) == SENSOR_LOCATION)
        {
            if (startLocationProvider())
            {
                startedSensors |= SENSOR_LOCATION;
                updateSensorRefCount(SENSOR_LOCATION, true);
            }
        }

        return startedSensors;
    }

    /**
     * Unboxing the null returned for a type never counted throws NullPointerException, which is
     * caught here to yield 0.
     */
    private synchronized int getSensorRefCount(int sensor)
    {
        int ref = 0;
        try
        {
            ref = mSensorsRefCount.get(sensor);
        }
        catch (NullPointerException ignored)
        {
        }

        return ref;
    }

    /**
     * The count never drops below 0. stop() releases the sensor only when the returned count is 0.
     */
    private synchronized int updateSensorRefCount(int sensor, boolean increase)
    {
        int count = getSensorRefCount(sensor);

        if (increase)
        {
            ++count;
        }
        else
        {
            if (count > 0)
            {
                --count;
            }
        }

        mSensorsRefCount.put(sensor, count);

        UnifeyeDebug.log(Log.DEBUG, "UnifeyeSensorsManager.updateSensorRefCount: " + count);

        return count;
    }

    /**
     * Starts listening to sensor value changes
     */
    private synchronized boolean startSensor(int sensorType)
    {
        // check if the sensor is already running
        if (findRegisteredSensor(sensorType) != null)
        {
            // Reports success without registering twice. The caller still adds a reference for
            // this extra user.
            UnifeyeDebug.log(Log.WARN, "Sensor already running: " + sensorType);
            return true;
        }

        SensorManager sensorManager = (SensorManager) mContext
                .getSystemService(Context.SENSOR_SERVICE);

        // search for suitable sensors using sensor type as filter
        UnifeyeDebug.log("Searching for sensors with type: " + sensorType);
        List<Sensor> sensors = sensorManager.getSensorList(sensorType);
        UnifeyeDebug.log("Sensors found: " + sensors.size());

        // actually we use only first one
        // TODO: choose it based on the available description of sensor by
        // Sensor class
        if (sensors.size() > 0)
        {
            // Only the first listed sensor of the type is used.
            Sensor sensor = sensors.get(0);
            UnifeyeDebug.log("Using sensor: " + sensor.getName() + " by " + sensor.getVendor());

            // If registration fails, the sensor is not tracked and start() leaves its bit clear.
            boolean ret =
                    sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);

            // add the sensor to list of registered sensors
            if (ret)
            {
                // keep track of registered sensors
                mRegisteredSensors.add(sensor);
            }

            return ret;
        }


        return false;
    }

    /**
     * At most one match per type exists, since startSensor refuses duplicates.
     */
    private synchronized Sensor findRegisteredSensor(int type)
    {
        for (Sensor sensor : mRegisteredSensors)
        {
            if (sensor.getType() == type)
            {
                return sensor;
            }
        }

        return null;
    }


    /**
     * Initializes and starts location provider, returns true if provider was started.
     * <p>
     * Note: when starting location listener, we have to specify interval and time after
     * which we will be notified about the location changes.
     */
    private synchronized boolean startLocationProvider()
    {
        try
        {
            // Already running: return true so start() adds one more reference.
            if (getSensorRefCount(SENSOR_LOCATION) > 0)
            {
                UnifeyeDebug.log(Log.WARN, "Location provider already running! ");
                return true;
            }

            UnifeyeDebug.log("Setting up location provider...");

            LocationManager locationManager =
                    (LocationManager) this.mContext
                            .getSystemService(Context.LOCATION_SERVICE);

            // finds list of all providers, enabled or not
            List<String> providers = locationManager.getProviders(false);

            UnifeyeDebug.log("Location providers found: " + providers.size());

            // Disabled providers are included too. The smallest accuracy radius wins, e.g. 20 m
            // beats 150 m.
            Location bestLocation = null;
            for (String p : providers)
            {
                UnifeyeDebug.log("Checking last known location from the provider: " + p);

                Location l = locationManager.getLastKnownLocation(p);

                // try to use first non-null location as first estimate for location
                if (l != null)
                {
                    // better estimate found
                    if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy())
                    {
                        bestLocation = l;
                    }
                }
            }

            // we did not get first estimate from the providers, try cached value
            if (bestLocation == null)
            {
                // A real fix at exactly 0,0,0 would be taken as no cached value.
                if (mLocationReading.getLatitude() != 0.0
                        || mLocationReading.getLongitude() != 0.0
                        || mLocationReading.getAltitude() != 0.0)
                {
                    UnifeyeDebug.log(Log.INFO, "cached location found: " + mLocationReading);

                    // The "cached" and "lastknown" provider names never equal a real provider
                    // name. That forces onLocationChanged to switch to the fine provider after
                    // this estimate.
                    bestLocation = new Location("cached");
                    bestLocation.setLatitude(mLocationReading.getLatitude());
                    bestLocation.setLongitude(mLocationReading.getLongitude());
                    bestLocation.setAltitude(mLocationReading.getAltitude());
                    bestLocation.setAccuracy((float) mLocationReading.getAccuracy());
                }
            }
            else
            {
                UnifeyeDebug.log(Log.INFO, "Last known location found: " + bestLocation);
                bestLocation.setProvider("lastknown");
            }

            // fine criteria for the location provider used for real updates
            final Criteria crit1 = new Criteria();
            crit1.setAccuracy(Criteria.ACCURACY_FINE);

            // use fineCriteria to update user's position or let the gps work
            mLocationProvider = locationManager.getBestProvider(crit1, true);

            UnifeyeDebug.log("Fine Location provider: " + mLocationProvider);

            if (bestLocation != null)
            {
                // we use only coarse location update as first estimate,
                // after that we set our provider for real location updates

                // wait for 500 ms before providing first estimate
                onLastKnownLocation(bestLocation, 500);
            }
            else
            {
                // use default criteria for obtaining the name of provider
                final Criteria crit2 = new Criteria();
                // With no estimate, every update from this provider is taken (0 ms, 0 m) until the
                // first fix switches to the fine provider. An exception from the request lands in
                // the catch below.
                final String strLocationProvider =
                        locationManager.getBestProvider(crit2, true);

                UnifeyeDebug.log("Default Location provider: " + strLocationProvider);

                // setup the location listener to receive notifications on location change

                // TODO: why min update time is 0? shouldn't it need to be at least some X miliseconds?
                locationManager.requestLocationUpdates(strLocationProvider, 0, 0, this);
            }

            // True even though the estimate is still pending on the timer.
            return true;
        }
        catch (Exception ex)
        {
            // Any exception, such as a missing location permission, makes start() leave
            // SENSOR_LOCATION clear.
            UnifeyeDebug.log(Log.ERROR,
                    "Error while initializing location manager: " + ex.getMessage());
            UnifeyeDebug.printStackTrace(Log.DEBUG, ex);
        }

        // something went wrong
        return false;
    }

    /**
     * Looper.prepare gives the Timer thread a Looper of its own. onLocationChanged requests the
     * fine provider updates on the main Looper, since this thread's Looper is never looped.
     */
    private void onLastKnownLocation(final Location location, int timerDelayMs)
    {
        // deliver the estimate after a delay on a timer thread
        final Timer timer = new Timer();
        timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                Looper.prepare();
                try
                {
                    onLocationChanged(location);
                }
                finally
                {
                    timer.cancel();
                }
            }
        }, timerDelayMs);
    }

    /**
     * Each flag drops one reference and returns the bit only for sensors actually released.
     * Location has no registration check: at count 0 the clamp keeps it at 0, and removeUpdates
     * runs again with the bit reported.
     */
    @Override
    public synchronized int stop(int stopFlags)
    {
        UnifeyeDebug.log("Stopping sensors: " + stopFlags);

        SensorManager sensorManager = (SensorManager) mContext
                .getSystemService(Context.SENSOR_SERVICE);


        int stoppedSensors = 0;
        if ((stopFlags & SENSOR_ACCELEROMETER) == SENSOR_ACCELEROMETER)
        {
            // Same type lookup as start() so the registered sensor is found.
            Sensor accSensor = findRegisteredSensor(getAccelerometerSensorType());
            if (accSensor != null)
            {
                if (updateSensorRefCount(SENSOR_ACCELEROMETER, false) == 0)
                {
                    sensorManager.unregisterListener(this, accSensor);
                    mRegisteredSensors.remove(accSensor);

                    stoppedSensors |= SENSOR_ACCELEROMETER;
                }
            }
        }

        if ((stopFlags & SENSOR_ORIENTATION) == SENSOR_ORIENTATION)
        {
            Sensor orientSensor = findRegisteredSensor(Sensor.TYPE_ORIENTATION);
            if (orientSensor != null)
            {
                if (updateSensorRefCount(SENSOR_ORIENTATION, false) == 0)
                {
                    sensorManager.unregisterListener(this, orientSensor);
                    mRegisteredSensors.remove(orientSensor);


                    stoppedSensors |= SENSOR_ORIENTATION;
                }
            }
        }

        if ((stopFlags & SENSOR_LOCATION) == SENSOR_LOCATION)
        {
            if (updateSensorRefCount(SENSOR_LOCATION, false) == 0)
            {
                // Clearing mLocationProvider below also keeps a still pending timer estimate from
                // requesting new updates.
                LocationManager locationManager =
                        (LocationManager) this.mContext
                                .getSystemService(Context.LOCATION_SERVICE);


                // stop receiving location updates
                locationManager.removeUpdates(this); // UnifeyeSensorsManager implements
                                                     // LocationListener interface

                mLocationProvider = null;

                stoppedSensors |= SENSOR_LOCATION;
            }
        }

        return stoppedSensors;
    }

    /*
     * Stops all sensors
     */
    @Override
    public int stop()
    {
        // Releases one reference per sensor; sensors started more often keep running.
        return stop(SENSOR_ALL);
    }



    /**
     * Returns current LLA coordinate instance. This method may return no coordinate until sensors
     * are started and respective update notification arrives.
     */
    @Override
    public synchronized LLACoordinate getLocation()
    {
        // A copy, so callers cannot change the stored reading.
        return new LLACoordinate(mLocationReading);
    }


    /**
     * Returns current orientation vector instance (the data is from the orientation sensor)
     * 
     *
     * @return Orientation vector
     */
    public Vector3d getOrientationReading()
    {
        // Copied under the lock so x, y and z come from one event.
        mLockSensors.lock();
        Vector3d ret = new Vector3d(mOrientationReading);
        mLockSensors.unlock();

        return ret;
    }

    /**
     * Returns current accelerometer vector instance (the data is from the accelerometer sensor).
     */
    @Override
    public Vector3d getAccelerometerReading()
    {
        mLockSensors.lock();
        Vector3d ret = new Vector3d(mAccelerometerReading);
        mLockSensors.unlock();

        return ret;
    }


    @Override
    public float getCompassReading()
    {
        mLockSensors.lock();

        float compass;
        int sdk = Build.VERSION.SDK_INT;
        // On API 11–13 the raw azimuth is used, elsewhere it is offset by 90. The sum is not
        // wrapped, e.g. an azimuth of 300 gives 390.
        if (sdk >= 11 && sdk <= 13)
        {
            compass = mOrientationReading.getX();
        }
        else
        {
            // TODO: where is this constant "90" from? seems to be hack?
            compass = mOrientationReading.getX() + 90f;
        }


        mLockSensors.unlock();
        return compass;
    }

    /*
     * -------------------- SENSOREVENTLISTENER interface methods Required:
     * onAccuracyChanged(Sensor sensor, int accuracy)
     * onSensorChanged(SensorEvent sensorEvent)
     */

    /* Called when sensor accuracy has changed */
    @Override
    public void onAccuracyChanged(Sensor sensor, int i)
    {
        // Accuracy changes are ignored for every sensor type.
        switch (sensor.getType())
        {
            case Sensor.TYPE_ACCELEROMETER:
                break;
            default:
                break;
        }
    }

    /* Called when sensor event has occured */
    @Override
    public void onSensorChanged(SensorEvent sensorEvent)
    {
        // The lock stays held through the callback. Being reentrant, it lets the callback call the
        // getters on this thread.
        mLockSensors.lock();
        if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER
                || sensorEvent.sensor.getType() == Sensor.TYPE_GRAVITY)
        {

            int sdk = Build.VERSION.SDK_INT;
            // API 11–13 and the two listed models negate all axes. Others swap x and y. Example:
            // values (1, 2, 9) give (-1, -2, -9) here and (2, -1, -9) otherwise.
            if ((sdk >= 11 && sdk <= 13) || Build.MODEL.compareTo("iglass") == 0
                    || Build.MODEL.compareTo("Blaze_Tablet") == 0)
            {
                // we do not have rotated screens for API 11,12,13 and thus
                // do not handle portrait/landscape mode
                mAccelerometerReading.setX(-sensorEvent.values[0]);
                mAccelerometerReading.setY(-sensorEvent.values[1]);
                mAccelerometerReading.setZ(-sensorEvent.values[2]);
            }
            else
            {
                mAccelerometerReading.setX(sensorEvent.values[1]);
                mAccelerometerReading.setY(-sensorEvent.values[0]);
                mAccelerometerReading.setZ(-sensorEvent.values[2]);
            }

            if (mCallback != null)
            {
                mCallback.onAccelerometerSensorChanged(mAccelerometerReading);
            }
        }
        else if (sensorEvent.sensor.getType() == Sensor.TYPE_ORIENTATION)
        {
            // Copied unchanged; values[0] is the azimuth used by getCompassReading.
            mOrientationReading.setX(sensorEvent.values[0]);
            mOrientationReading.setY(sensorEvent.values[1]);
            mOrientationReading.setZ(sensorEvent.values[2]);

            if (mCallback != null)
            {
                mCallback.onOrientationSensorChanged(mOrientationReading);
            }
        }

        mLockSensors.unlock();
    }


    /*
     * -------------------- LOCATIONLISTENER interface methods Required:
     * onLocationChanged(Location location) onProviderDisabled(String provider)
     * onProviderEnabled(String provider) onStatusChanged(String provider, int status, ...)
     */

    /* Called when the location has changed */
    @Override
    public synchronized void onLocationChanged(Location location)
    {
        // Called by LocationManager and by the estimate timer thread, so it is synchronized with
        // start and stop.
        UnifeyeDebug.log(Log.DEBUG, "onLocationChanged: " + mManualLocation + ", "
                + this.mLocationReading + ", " + location);

        // While manual location is set, provider updates keep arriving but are dropped.
        if (mManualLocation || location == null || this.mLocationReading == null)
        {
            UnifeyeDebug.log(Log.WARN,
                    "Location is NULL or manual location is set");
            return;
        }

        this.mLocationReading.setLatitude(location.getLatitude());
        this.mLocationReading.setLongitude(location.getLongitude());
        this.mLocationReading.setAltitude(location.getAltitude());
        this.mLocationReading.setAccuracy(location.getAccuracy());

        if (mCallback != null)
        {
            mCallback.onLocationSensorChanged(mLocationReading);
        }

        // after the first coarse estimate, switch to the fine provider for real updates
        if (mLocationProvider != null)
        {
            try
            {
                // Switches only when the fix came from another provider. Once fixes come from the
                // fine provider, nothing changes. A null provider name throws and is caught below.
                if (mLocationProvider.compareTo(location.getProvider()) != 0)
                {
                    LocationManager locationManager =
                            (LocationManager) this.mContext
                                    .getSystemService(Context.LOCATION_SERVICE);
                    // Removed first, so the zero-interval default request stops before the fine
                    // one starts.
                    locationManager.removeUpdates(this);

                    UnifeyeDebug.log("First coarse location is read, now setting provider: "
                            + mLocationProvider);

                    locationManager.requestLocationUpdates(mLocationProvider, LM_MINTIME,
                            LM_MINDISTANCE, this, Looper.getMainLooper());
                }
            }
            catch (Exception e)
            {
                // If the request fails after removeUpdates, no further updates arrive until
                // location is restarted.
                UnifeyeDebug.log(Log.WARN, "Not using any location provider");
            }
        }
    }

    /* Called when provider is disabled */
    @Override
    public void onProviderDisabled(String provider)
    {
        UnifeyeDebug.log(Log.WARN, provider + " disabled");

    }

    /* Called when provider is enabled */
    @Override
    public void onProviderEnabled(String provider)
    {
        UnifeyeDebug.log(Log.INFO, provider + " enabled");
    }

    /* Called when provider status has been changed */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras)
    {
    }

    /**
     * Enables manual setting of the location. If that mode is active, other methods of updating
     * the location are ignored. getLocation() then returns the overriden location value.
     * 
     * @param manualLocation New location which will be used (its values are copied).
     */
    public synchronized void setManualLocation(LLACoordinate manualLocation)
    {
        // Stays in effect until resetManualLocation. Values are copied into the existing reading.
        mManualLocation = true;

        this.mLocationReading.setLatitude(manualLocation.getLatitude());
        this.mLocationReading.setLongitude(manualLocation.getLongitude());
        this.mLocationReading.setAltitude(manualLocation.getAltitude());
        this.mLocationReading.setAccuracy(manualLocation.getAccuracy());

        if (mCallback != null)
        {
            mCallback.onLocationSensorChanged(mLocationReading);
        }
    }

    /**
     * Disables the manual location override mode.
     */
    public synchronized void resetManualLocation()
    {
        // Only leaves manual mode; it does not request new updates. The zeroed reading also means
        // the next startLocationProvider finds no cached value.
        if (mManualLocation)
        {
            mManualLocation = false;

            // after this manual location reset, there is no information about current location
            // until GPS is started and provides first location

            this.mLocationReading.setLatitude(0.0);
            this.mLocationReading.setLongitude(0.0);
            this.mLocationReading.setAltitude(0.0);
            this.mLocationReading.setAccuracy(0.0);
        }
    }

}
