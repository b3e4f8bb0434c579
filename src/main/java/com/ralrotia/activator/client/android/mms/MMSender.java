package com.ralrotia.activator.client.android.mms;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Posts an encoded MMS message to the MMSC over HTTP, directly or through the APN's MMS proxy.
 */
public class MMSender {
    private static final String TAG = "MMSender";

    private static final String MMS_CONTENT_TYPE = "application/vnd.wap.mms-message";

    private String mMMSCURL = null;
    private Map<String, String> mHeaders = new LinkedHashMap<String, String>();

    public MMSender() {

    }

    public void setMMSCURL(String mmscURL) {
        mMMSCURL = mmscURL;
    }

    public String getMMSCURL() {
        return mMMSCURL;
    }

    /**
     * An extra request header sent with every message.
     */
    public void addHeader(String name, String value) {
        mHeaders.put(name, value);
    }

    /**
     * POSTs the message to the MMSC URL. logMessage writes the message bytes to the log in hex.
     * With a proxy host the connection goes through it on proxyPort; with null it goes direct.
     */
    public MMResponse send(byte[] message, boolean logMessage, String proxyHost, int proxyPort) throws IOException {
        if (logMessage) {
            StringBuilder hex = new StringBuilder();
            for (byte b : message) {
                hex.append(String.format("%02X ", b & 0xFF));
            }
            Log.d(TAG, hex.toString());
        }

        URL url = new URL(mMMSCURL);
        HttpURLConnection connection;
        if (null != proxyHost) {
            Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort));
            connection = (HttpURLConnection) url.openConnection(proxy);
        } else {
            connection = (HttpURLConnection) url.openConnection();
        }

        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(message.length);
            connection.setRequestProperty("Content-Type", MMS_CONTENT_TYPE);
            connection.setRequestProperty("Accept", "*/*, " + MMS_CONTENT_TYPE);
            for (Map.Entry<String, String> header : mHeaders.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }

            OutputStream out = connection.getOutputStream();
            out.write(message);
            out.close();

            MMResponse response = new MMResponse(connection.getResponseCode(),
                    connection.getResponseMessage());

            // The status line comes back under a null name; only named headers are kept.
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                if (null != header.getKey() && !header.getValue().isEmpty()) {
                    response.addHeader(header.getKey(), header.getValue().get(0));
                }
            }

            return response;
        } finally {
            connection.disconnect();
        }
    }
}
