/*
 * Serializable bundle of FTP server and wireless network settings. The constructor keeps the given
 * address and directory as they are, but replaces each null SSID, key, user or password, and any
 * timeout of zero or below, with the class defaults.
 */
package com.ralrotia.activator.client.ftp;

import java.io.Serializable;

public class FtpInfo implements Serializable {

    private static final String DEFAULT_FTP_SSID = "ralrotia_wireless";
    private static final String DEFAULT_FTP_KEY = "YOUR_WIFI_KEY";
    private static final String DEFAULT_FTP_USER = "ftpuser";
    private static final String DEFAULT_FTP_PASSWORD = "ftppassword";
    private static final int DEFAULT_FTP_WAIT = 300;

    private String mAddress = null;
    private String mSSID = DEFAULT_FTP_SSID;
    private String mKey = DEFAULT_FTP_KEY;
    private String mUser = DEFAULT_FTP_USER;
    private String mPassword = DEFAULT_FTP_PASSWORD;
    /**
     * Keeps its default unless the constructor receives a positive timeout; for example, 0 or -5
     * leave it at DEFAULT_FTP_WAIT.
     */
    private long mWaitTimeout = DEFAULT_FTP_WAIT;
    private String mDirectory = null;
    /**
     * Stays -1 until setLastTime is called; the class only stores and returns it.
     */
    private long mLastTime = -1L;

    public FtpInfo(String address, String ssid, String key, String user,
                   String password, String directory, long timeout) {
        // Address and directory have no defaults, so a null passed here stays null.
        mAddress = address;
        mDirectory = directory;
        if (ssid != null) {
            mSSID = ssid;
        }
        if (key != null) {
            mKey = key;
        }
        if (user != null) {
            mUser = user;
        }
        if (password != null) {
            mPassword = password;
        }
        if (timeout > 0) {
            mWaitTimeout = timeout;
        }
    }

    public String getAddress() {
        return mAddress;
    }

    public String getSSID() {
        return mSSID;
    }

    public String getKey() {
        return mKey;
    }

    public String getUser() {
        return mUser;
    }

    public String getPassword() {
        return mPassword;
    }

    public String getDirectory() {
        return mDirectory;
    }

    public long getWaitTimeout() {
        return mWaitTimeout;
    }

    public long getLastTime() {
        return mLastTime;
    }

    public void setLastTime(long t) {
        mLastTime = t;
    }

}
