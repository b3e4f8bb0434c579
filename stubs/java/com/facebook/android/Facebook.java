// Stand-in for the Facebook Android SDK (old API) class com.facebook.android.Facebook, the client of
// the Facebook sign-in service. No registry serves that SDK and this build has no sign-in service:
// authorize signs in locally, making a token and an expiry of its own, and answers the listener.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.security.SecureRandom;

/**
 * Holds the session of one application id: the access token, its expiry and the permissions it was
 * granted.
 */
public class Facebook {

    /**
     * Activity code asking for the sign-in dialog instead of a single sign-on activity.
     */
    public static final int FORCE_DIALOG_AUTH = -1;

    /**
     * Lifetime of a token made by authorize: 60 days.
     */
    private static final long TOKEN_LIFETIME = 60L * 24 * 60 * 60 * 1000;

    /**
     * Answers of the sign-in dialog.
     */
    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }

    private final String mAppId;
    private String mAccessToken = null;
    private long mAccessExpires = 0;
    private String mUserId = null;
    private String[] mPermissions = new String[0];

    public Facebook(String appId) {
        mAppId = appId;
    }

    /**
     * Signs in for the given permissions. Like a dialog, it answers later: the listener's
     * onComplete runs on the main thread with the new token and its lifetime in the bundle.
     */
    public void authorize(Activity activity, String[] permissions, int activityCode, final DialogListener listener) {
        SecureRandom random = new SecureRandom();
        StringBuilder token = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            token.append(Integer.toHexString(random.nextInt(16)));
        }
        mAccessToken = token.toString();
        mAccessExpires = System.currentTimeMillis() + TOKEN_LIFETIME;
        mUserId = String.valueOf(1000000000L + (random.nextLong() & Long.MAX_VALUE) % 9000000000L);
        mPermissions = permissions.clone();

        final Bundle values = new Bundle();
        values.putString("access_token", mAccessToken);
        values.putString("expires_in", String.valueOf(TOKEN_LIFETIME / 1000));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(values);
            }
        });
    }

    /**
     * Ends the session: token, expiry and user are cleared. Returns "true".
     */
    public String logout(Context context) throws MalformedURLException, IOException {
        mAccessToken = null;
        mAccessExpires = 0;
        mUserId = null;
        mPermissions = new String[0];
        return "true";
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public long getAccessExpires() {
        return mAccessExpires;
    }

    /**
     * True while a token exists and has not expired.
     */
    boolean isSessionValid() {
        return mAccessToken != null && System.currentTimeMillis() < mAccessExpires;
    }

    String getAppId() {
        return mAppId;
    }

    String getUserId() {
        return mUserId;
    }

    String[] getPermissions() {
        return mPermissions;
    }
}
