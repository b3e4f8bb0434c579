/*
 * Talks to the activation server and keeps the device's license key and token in the local
 * registrations table. The call methods send POST requests to address plus /device/activate or
 * /device/deactivate through MZHttpRequest, passing the caller's token and Handler along.
 * isRegistered, getRegistration and getToken read the stored row by position, column 1 as the key
 * and column 2 as the token, and saveRegistration replaces it. validateResponse interprets a JSON
 * reply.
 */
package com.ralrotia.activator.client.android.io;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.ralrotia.activator.client.android.MZHttpRequest;
import com.ralrotia.activator.client.android.db.ActivatorDBAdapter;

import java.util.HashMap;

import org.json.JSONObject;

public class Registration {

    private static final String TAG = "Registration";

    private static final String APP_ID = "appID";
    private static final String DEVICE_CODE = "deviceCode";
    private static final String KEY = "licenseKey";
    private static final String SW_VERSION = "swVersion";
    private static final String OS_VERSION = "osVersion";
    private static final String NAME = "name";
    private static final String PLATFORM = "platform";

    /**
     * Besides the caller's values, the request carries the Android release string and the device
     * model from Build.
     */
    public static void callRegisterDevice(int token, String address, String appID, String deviceCode, String key, String softwareVersion, String platform, Handler h) {
        String endpoint = address + "/device/activate";
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put(APP_ID, appID);
        parameters.put(DEVICE_CODE, deviceCode);
        parameters.put(KEY, key);
        parameters.put(SW_VERSION, softwareVersion);
        parameters.put(OS_VERSION, Build.VERSION.RELEASE);
        parameters.put(NAME, Build.MODEL);
        parameters.put(PLATFORM, platform);
        MZHttpRequest r = new MZHttpRequest(token, endpoint, "POST", parameters, h);
        r.start();
    }

    public static void callUnregisterDevice(int token, String address, String appID, Handler h) {
        String endpoint = address + "/device/deactivate";
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put(APP_ID, appID);
        MZHttpRequest r = new MZHttpRequest(token, endpoint, "POST", parameters, h);
        r.start();
    }

    /**
     * A device counts as registered only when the first row has three or more columns and both the
     * key and the token are non-empty.
     */
    public static boolean isRegistered(Context context) {
        boolean b = false;
        ActivatorDBAdapter db = ActivatorDBAdapter.getInstance(context);
        Cursor c = db.getRegistrations();
        int count = c.getCount();
        if (count == 0) {
            c.close();
            return false;
        }
        if (c.getColumnCount() < 3) {
            //fewer columns than expected: clear the stored registration
            unregister(context);
            c.close();
            return false;
        }
        c.moveToFirst();
        String key = c.getString(1);
        String token = c.getString(2);
        c.close();

        if (!key.isEmpty() && !token.isEmpty())
            b = true;

        return b;
    }

    public static void unregister(Context context){
        ActivatorDBAdapter db = ActivatorDBAdapter.getInstance(context);
        db.deleteRegistrations();
    }

    /**
     * The old row is removed only when isRegistered returns true, so a stored row with an empty
     * key or token stays in place before the insert.
     */
    public static boolean saveRegistration(Context context, String key, String token){
        if (isRegistered(context)){
            unregister(context);
        }
        ActivatorDBAdapter db = ActivatorDBAdapter.getInstance(context);
        return db.insertRegistration(key, token);
    }

    /**
     * Returns column 1 of the first row, the value SignatureGateway sends as licenseKey, or null
     * when there is no row.
     */
    public static String getRegistration(Context context){
        ActivatorDBAdapter db = ActivatorDBAdapter.getInstance(context);
        Cursor c = db.getRegistrations();
        if (c.getCount() == 0){
            c.close();
            return null;
        }
        else{
            c.moveToFirst();
            String registration = c.getString(1);
            c.close();
            return registration;
        }
    }

    /**
     * Returns column 2 of the first row, or null when the table is empty.
     */
    public static String getToken(Context context){
        ActivatorDBAdapter db = ActivatorDBAdapter.getInstance(context);
        Cursor c = db.getRegistrations();
        if (c.getCount() == 0){
            c.close();
            return null;
        }
        else{
            c.moveToFirst();
            String token = c.getString(2);
            c.close();
            return token;
        }
    }

    /**
     * For example, {"status":0} gives true and {"status":3} gives false. A missing status, or text
     * that is not JSON, throws inside and also gives false.
     */
    public static boolean validateResponse(String response){
        //a status of 0 means success
        try {
            JSONObject json = new JSONObject(response);
            int status = json.getInt("status");
            return 0 == status;
        }
        catch (Exception e){
            Log.e(TAG, "Exception thrown in validateResponse", e);
            return false;
        }
    }
}
