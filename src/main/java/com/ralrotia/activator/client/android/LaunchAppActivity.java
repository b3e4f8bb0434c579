/*
 * Relays text from its starting intent, either as a broadcast or to another app, without building
 * a screen of its own. The intent is read, then one of two branches runs. Only the broadcast
 * branch, and the case where the other package has no launch intent, finish this activity.
 */
package com.ralrotia.activator.client.android;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class LaunchAppActivity extends BaseActivity {

    private String mImageFileName = null;

    private String mLandscapeImageFileName = null;

    private ImageView mImageView = null;

    private LinearLayout mLayout = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        final Intent callingIntent = getIntent();
        final String action = callingIntent.getAction();

        super.onCreate(savedInstanceState);

        // The notification action only rebroadcasts the same action with its text and shows no UI.
        // Any other start forwards the incoming text extra to the launch intent of another package.
        if (action != null && action.equals("HANDLE_MARKETJS_NOTIFICATION")) {
            Intent callbackIntent;

            Log.i("TEST", callingIntent.getStringExtra(Intent.EXTRA_TEXT));

            // A new intent carrying only the same action and EXTRA_TEXT, so receivers registered
            // for that action get the text.
            callbackIntent = new Intent();
            callbackIntent.setAction("HANDLE_MARKETJS_NOTIFICATION");
            callbackIntent.putExtra(Intent.EXTRA_TEXT, callingIntent.getStringExtra(Intent.EXTRA_TEXT));
            sendBroadcast(callbackIntent);
            finish();
        } else {
            final String action1;
            final String type;
            final String text;
            Intent otherAppIntent;

            setDefaultKeyMode(DEFAULT_KEYS_SHORTCUT);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            action1 = callingIntent.getStringExtra("action");
            type = callingIntent.getStringExtra("type");
            text = callingIntent.getStringExtra("android.intent.extra.TEXT");

            // getLaunchIntentForPackage returns null when the package is not installed or has no
            // launcher activity. In that case nothing is started.
            otherAppIntent = getPackageManager().getLaunchIntentForPackage("com.marketjs.toyotanhraccast");
            if (otherAppIntent == null) {
                // The app is not installed
                finish();
                return;
            }
            // Only the text extra is passed on; the action and type extras read above are not
            // forwarded.
            otherAppIntent.putExtra("android.intent.extra.TEXT", text);

            callingIntent.setFlags(1677721600);

            // finish is not called after starting the other app, so this activity remains open.
            startActivity(otherAppIntent);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        int rotation = newConfig.orientation;

        mLayout.setOrientation(newConfig.orientation);

        setImage(mImageFileName, mLandscapeImageFileName, mImageView);
    }
}
