package com.ralrotia.activator.client.android.io;

import android.os.Handler;
import android.util.Log;

import org.json.JSONObject;

/**
 * Posts a JSON body (or none) on its own thread with "Bearer <auth>" and sends what=1000 to the
 * handler when done, also on failure. getResult() then holds the JSON reply, or null.
 */
public class AsyncRestPostJson implements Runnable {

    private static final String TAG = "AsyncRestPostJson";

    private Handler mHandler;
    private String mUrl;
    private String mAuth;
    private JSONObject mBody;
    private JSONObject mResult = null;

    public AsyncRestPostJson(Handler handler, String url, String auth, JSONObject body) {
        mHandler = handler;
        mUrl = url;
        mAuth = auth;
        mBody = body;
    }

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
        mResult = HttpUploader.sendHttpPost(mUrl, mAuth, mBody);
        mHandler.sendEmptyMessage(1000);
    }

    public JSONObject getResult() {
        return mResult;
    }
}
