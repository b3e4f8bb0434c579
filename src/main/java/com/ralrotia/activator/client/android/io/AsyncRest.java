package com.ralrotia.activator.client.android.io;

import android.os.Handler;
import android.util.Log;

/**
 * Runs a GET request on its own thread and sends what=1000 to the handler when done. The response
 * text is then read with getResult().
 */
public class AsyncRest implements Runnable {

    private static final String TAG = "AsyncRest";

    private Handler mHandler;
    private String mUrl;
    private String mResult = null;

    public AsyncRest(Handler handler, String url) {
        mHandler = handler;
        mUrl = url;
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
        mResult = HttpUploader.getUrl(mUrl);
        mHandler.sendEmptyMessage(1000);
    }

    public String getResult() {
        return mResult;
    }
}
