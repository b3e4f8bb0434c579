/*
 * Gives the app one shared SharedPreferences file for string settings. It is created lazily on the
 * first getInstance call through double-checked locking.
 */
package com.ralrotia.activator.client.android;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MZConfig {

    private final String SETTINGS = "sa-settings";

    private String licenseKey;
    private String userPin;
    private MZHttpRequest serviceJSON;

    private SharedPreferences prefs;
    /**
     * volatile lets the unsynchronized first check see a fully initialized instance.
     */
    private volatile static MZConfig sharedConfig = null;

    private MZConfig() {
        // Made this class a singleton so have to make the constructor private
    }

    public static MZConfig getInstance() {
        if (sharedConfig == null) {
            synchronized (MZConfig.class) {
                if (sharedConfig == null) {
                    MZConfig config = new MZConfig();
                    // prefs is set before the instance is published, so no caller sees it null.
                    config.internalInit();  // This is really a constructor
                    sharedConfig = config;
                }
            }
        }
        return sharedConfig;
    }

    private void internalInit() {
        prefs = ApplicationEx.getContext().getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
    }

    public void saveSetting(String setting, String value) {
        // apply writes to disk in the background, while clearSettings uses commit, which writes
        // synchronously.
        prefs.edit().putString(setting, value).apply();
    }

    public String getSetting(String setting) {
        // Returns null for a setting that was never saved or was deleted.
        return prefs.getString(setting, null);
    }
    public void clearSettings() {
        prefs.edit().clear().commit();
    }

    public void deleteSetting(String setting) {
        prefs.edit().remove(setting).apply();
    }

    public String getCurrentTime(SimpleDateFormat sdf) {
        // Formats the current time in the formatter's own pattern and time zone.
        Calendar cal = Calendar.getInstance();
        return sdf.format(cal.getTime());
    }
}
