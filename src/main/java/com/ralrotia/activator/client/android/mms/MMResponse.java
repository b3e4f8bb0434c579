package com.ralrotia.activator.client.android.mms;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The MMSC's HTTP answer to a send: status line and response headers.
 */
public class MMResponse {

    private int mResponseCode;
    private String mResponseMessage;
    private Hashtable<String, String> mHeaders = new Hashtable<String, String>();

    public MMResponse(int responseCode, String responseMessage) {
        mResponseCode = responseCode;
        mResponseMessage = responseMessage;
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    public String getResponseMessage() {
        return mResponseMessage;
    }

    public void addHeader(String name, String value) {
        mHeaders.put(name, value);
    }

    /**
     * The response header names.
     */
    public Enumeration<String> getHeadersList() {
        return mHeaders.keys();
    }

    /**
     * The value of the named header, or null.
     */
    public String getHeaderValue(String name) {
        return mHeaders.get(name);
    }
}
