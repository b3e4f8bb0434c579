// Stand-in for the Facebook Android SDK (old API) class com.facebook.android.AsyncFacebookRunner,
// which sends Graph requests to the Facebook service. No registry serves that SDK and this build has
// no such service: the only path answered is "me", with a small user record built from the session
// the Facebook stand-in holds.
package com.facebook.android;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Runs requests for a session and answers a RequestListener later, on the main thread.
 */
public class AsyncFacebookRunner {

    /**
     * Answers of a request. state is the object given with the request (null here).
     */
    public interface RequestListener {
        void onComplete(String response, Object state);

        void onIOException(IOException e, Object state);

        void onFileNotFoundException(FileNotFoundException e, Object state);

        void onMalformedURLException(MalformedURLException e, Object state);

        void onFacebookError(FacebookError e, Object state);
    }

    private final Facebook mFacebook;

    public AsyncFacebookRunner(Facebook facebook) {
        mFacebook = facebook;
    }

    /**
     * Requests a Graph path. "me" gives the signed-in user as JSON (id, app_id, permissions);
     * without a valid session it is a FacebookError; any other path is not found.
     */
    public void request(final String graphPath, final RequestListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!graphPath.equals("me")) {
                    listener.onFileNotFoundException(new FileNotFoundException(graphPath), null);
                } else if (!mFacebook.isSessionValid()) {
                    listener.onFacebookError(new FacebookError("An active access token must be used"), null);
                } else {
                    try {
                        JSONObject user = new JSONObject();
                        user.put("id", mFacebook.getUserId());
                        user.put("app_id", mFacebook.getAppId());
                        JSONArray permissions = new JSONArray();
                        for (String permission : mFacebook.getPermissions()) {
                            permissions.put(permission);
                        }
                        user.put("permissions", permissions);
                        listener.onComplete(user.toString(), null);
                    } catch (JSONException e) {
                        listener.onFacebookError(new FacebookError(e.getMessage()), null);
                    }
                }
            }
        });
    }
}
