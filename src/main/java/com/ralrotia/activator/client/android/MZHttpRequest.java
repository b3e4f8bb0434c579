package com.ralrotia.activator.client.android;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ralrotia.activator.client.android.utils.Constants;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * This class is used for general purpose POST and GET requests or to download a file - for files, the download flag
 * and the asset to download have to be passed in.
 *
 * To use this class, do the following:
 * <pre>
 *      HashMap<String, String> args = new HashMap<>();                 // Set post args or null if none
 *      args.put("arg1", "value");                                      // Set post args or null if no args to post
 *      args.put("arg2", "value");                                      // Set post args or null if no args to post
 *      webRequest = new MZHttpRequest(initializingMessageWhat,         // Use resultant messages from the requestCode designated
 *                                     "http://192.168.1.44",           // The URL of the request
 *                                     MZHttpRequest.POST,              // Designate type of request: Either GET or POST
 *                                     null,                            // HashMap of parameters to include in the POST message
 *                                     mHandler);                       // The handler that will process messages resultant from performing this request - if there's a problem the message's object will be a string with an error
 *      webRequest.start();                                             // Launches the Thread; getResult() then returns the response string, or null if there was an error
 * </pre>
 */
public class MZHttpRequest implements Runnable {
    private static final String TAG = "MZHttpRequest";
    private static final String CONTENT_TYPE = "Content-Type";
    private static final String APPLICATION_JSON = "application/json";
    private static final String ACCEPT = "Accept";
    private static final String AUTHORIZATION = "Authorization";
    /**
     * Also used as the Message.what for download failures, so it must stay distinct from the
     * request codes that handlers switch on.
     */
    public static final int FILE_DOWNLOAD_ERROR = 404;

    public static final String GET = "GET";
    public static final String POST = "POST";

    private boolean download;
    private Asset assetToDownload;
    private Handler mHandler;
    private int requestCode;
    private String url;
    private String httpMethod;
    private HashMap<String, String> args;
    /**
     * Null until a request completes, and null again after a failed one.
     */
    private String result;

    /**
     * Returns the response from the server or download contained into a string
     *
     * @return a string with the server's response or <code>null</code> if there was a problem while receiving or while processing the request
     */
    public String getResult() {
        return this.result;
    }

    /**
     * Creates a request that can also download a file: if download is set, the file described by the asset object is
     * downloaded.
     * @param httpRequest
     *            A message object that well be used to fill what in the message that results from processing this request
     * @param url
     *            The URL to either post to or get from
     * @param method
     *            Either GET or POST
     * @param args
     *            The arguments for a post. Can be null if no arguments to the post
     * @param download
     *            A flag that indicates that this request is for downloading a file. Used for the assets downloading service
     * @param assetToDownload
     *            The asset object associated with the request - should be null if not being used for a file download
     * @param responseHandler
     *            The handler implementing what happens when a result occurs
     */
    public MZHttpRequest(int httpRequest, String url, String method, HashMap<String, String> args, boolean download, Asset assetToDownload,  Handler responseHandler) {
        this.requestCode = httpRequest;
        this.url = url;
        this.httpMethod = method;
        this.args = args;
        this.download = download;
        this.assetToDownload = assetToDownload;
        this.mHandler = responseHandler;
    }

    /**
     * @param httpRequest
    *            A message object that well be used to fill what in the message that results from processing this request
     * @param url
     *            The URL to either post to or get from
     * @param method
     *            Either GET or POST
     * @param args
     *            The arguments for a post. Can be null if no arguments to the post
     * @param responseHandler
     *            The handler implementing what happens when a result occurs
     */
    public MZHttpRequest(int httpRequest, String url, String method, HashMap<String, String> args, Handler responseHandler) {
        this(httpRequest, url, method, args, false, null, responseHandler);
    }

    /**
     * Each call runs the request on a new thread, and results come back only through the handler.
     */
    public void start() {
        Thread thread = new Thread(this);
        try {
            thread.start();
        } catch (IllegalThreadStateException e) {
            Log.e(TAG, "The Thread has been started before.", e);
        }
    }
    @Override
    public void run() {
        if (!download) {
            doRequest();
        } else {
            downloadFile();
        }
    }

    private void doRequest() {
        URL serviceJSON = null;
        HttpURLConnection conn = null;
        Message message = null;
        try {
            serviceJSON = new URL(url);
            conn = (HttpURLConnection) serviceJSON.openConnection();
            conn.setRequestProperty(CONTENT_TYPE, APPLICATION_JSON);
            conn.setRequestProperty(ACCEPT, APPLICATION_JSON);
            conn.setRequestMethod(httpMethod);
            if (httpMethod.equals(POST)) {
                conn.setDoInput(true);
                conn.setDoOutput(true);
            }
            // The bearer token comes from the "licenseToken" setting. If it is missing or empty,
            // no Authorization header is sent.
            String encodedKey = MZConfig.getInstance().getSetting("licenseToken");
            if (encodedKey != null && !encodedKey.equals("")) {
                conn.setRequestProperty(AUTHORIZATION, "Bearer " + encodedKey);
            }

            // Write the args to the connection as a JSON object
            if (httpMethod.equals(POST)) {
                JSONObject jsonObject = args != null ? new JSONObject(args) : new JSONObject();
                OutputStream os = conn.getOutputStream();
                os.write(jsonObject.toString().getBytes(StandardCharsets.UTF_8));
                os.close();
            }

            BufferedReader reader = null;
            // Read the body on success, otherwise the error body
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8));
            } else {
                reader = new BufferedReader(new InputStreamReader(conn.getErrorStream(), StandardCharsets.UTF_8));
            }

            StringBuilder response = new StringBuilder();
            String responseLine;
            while ((responseLine = reader.readLine()) != null) {
                response.append(responseLine);
            }
            result = response.toString();
            message = Message.obtain(mHandler, requestCode, result);
            mHandler.sendMessage(message);
        } catch (Exception e) {
            // Failures are sent as what 1001 with the exception text. Request code 1000 is the
            // exception and gets 1000 back.
            result = null;
            message = Message.obtain(mHandler, Constants.REQUEST_FAILED, e.toString());
            if (requestCode == 1000) {
                // This request code gets its own code back on failure
                message = Message.obtain(mHandler, 1000, e.toString());
            }

            mHandler.sendMessage(message);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Writes to the asset's file path, or for type "Survey" to a private app file with the same
     * file name, truncating any existing file. On any exception the handler gets
     * FILE_DOWNLOAD_ERROR with the exception text, and a partly written file can remain.
     */
    private void downloadFile() {
        try {
            URL url = new URL(this.url);
            File downloadedAsset = new File(assetToDownload.getFilePath());
            long startTime = System.currentTimeMillis();
            URLConnection connection = url.openConnection();
            // These 20 s limits apply to connecting and to each single read, not to the whole
            // transfer.
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            InputStream input = connection.getInputStream();
            BufferedInputStream urlStream = new BufferedInputStream(input, 8192);
            FileOutputStream localAsset = null;
            try {
                if (! assetToDownload.getType().equals("Survey")) {
                    // If this is not a survey file, write it to the asset's file path
                    localAsset = new FileOutputStream(downloadedAsset);
                } else {
                    // A survey file is written to the app's private internal storage
                    localAsset = ApplicationEx.getContext().openFileOutput(assetToDownload.getFileName(), Context.MODE_PRIVATE);
                }
                byte[] buffer = new byte[8192];
                int bytesRead = 0;
                while ((bytesRead = urlStream.read(buffer)) != -1) {
                    localAsset.write(buffer, 0, bytesRead);
                }
            } finally {
                try {
                    if (localAsset != null) {
                        localAsset.close();
                    }
                } finally {
                    urlStream.close();
                }
            }
            // Uses the request code given to the constructor. MZAssetManager counts these messages
            // once per file.
            Message message = Message.obtain(mHandler, requestCode, assetToDownload.getType() + " file successfully downloaded");
            mHandler.sendMessage(message);
        } catch (Exception e) {
            Message message = Message.obtain(mHandler, MZHttpRequest.FILE_DOWNLOAD_ERROR, e.toString());
            mHandler.sendMessage(message);
            Log.d(TAG, "downloadFile: Error= " + e);
        }
    }
}
