/*
 * Collects typed key characters into a text buffer and returns that text to the caller as the
 * RESULT extra when Enter arrives. onCreate reads the image names and the back-allowed flag from
 * the starting intent and shows the image through the base class; onConfigurationChanged shows it
 * again after rotation. onKeyDown drives everything else: it shows the wait text on the first key,
 * clears a buffer that contains "scan again", and calls exit to set the result and finish.
 */
package com.ralrotia.activator.client.android;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class KeyboardActivity extends BaseActivity {

    private static final String TAG = "KeyboardActivity";

    public static final String RESULT = "RESULT";

    private static final String SCAN_AGAIN = "scan again";

    /**
     * When false, both the Back key in onKeyDown and onBackPressed do nothing, so the user cannot
     * leave without a result.
     */
    private boolean mBack = true;

    private String mImageFileName = null;

    private String mLandscapeImageFileName = null;

    private ImageView mImageView = null;

    private TextView mWaitView = null;

    private FrameLayout mLayout = null;

    private String mResult = "";

    /**
     * True until a key shows the wait text. It is set true again after a rejected buffer so that
     * the next key shows the wait text again.
     */
    private boolean mDisplayWait = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setDefaultKeyMode(DEFAULT_KEYS_SHORTCUT);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.keyboard);

        Intent intent = getIntent();

        mImageFileName = intent.getStringExtra("IMAGE");
        mLandscapeImageFileName = intent.getStringExtra("LANDSCAPE_IMAGE");
        mBack = intent.getBooleanExtra("BACK", true);

        mImageView = (ImageView) findViewById(R.id.image_view);
        mWaitView = (TextView) findViewById(R.id.wait_view);
        mLayout = (FrameLayout) findViewById(R.id.keyboard_layout);

        super.setImage(mImageFileName, mLandscapeImageFileName, mImageView);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        setImage(mImageFileName, mLandscapeImageFileName, mImageView);
    }

    @Override
    public void onBackPressed() {

        if (mBack) {

            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {

        if (mDisplayWait) {

            showStatusDialog(R.string.please_wait);

            mDisplayWait = false;
        }

        switch (keyCode) {

            case KeyEvent.KEYCODE_BACK:

                if (mBack) {

                    super.onBackPressed();
                }
                break;

            case KeyEvent.KEYCODE_SHIFT_LEFT:
            case KeyEvent.KEYCODE_F12:
                return true;

            default:

                // The check runs on the key after the text already holds "scan again", so that key
                // is not appended. For example, typing "scan again" and then any key shows the
                // toast and empties the buffer.
                if (mResult.contains(SCAN_AGAIN)) {

                    mDisplayWait = true;

                    dismissStatusDialog();

                    Toast.makeText(this, "Invalid Scan...", Toast.LENGTH_LONG).show();

                    mResult = "";

                } else {

                    if (keyCode == KeyEvent.KEYCODE_ENTER) {

                        Log.i(TAG, "Result: " + mResult);

                        // exit stores the buffer in the result intent before the Enter character
                        // is appended below, so the returned text does not contain it.
                        exit(RESULT_OK);
                    }

                    char c = (char) event.getUnicodeChar();

                    mResult += String.valueOf(c);
                }
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void exit(final int resultCode) {

        dismissStatusDialog();

        Intent intent = new Intent();

        intent.putExtra(RESULT, mResult);

        setResult(resultCode, intent);

        finish();
    }

    private void showStatusDialog(final int id) {

        mWaitView.setVisibility(View.VISIBLE);
    }

    private void dismissStatusDialog() {

        mWaitView.setVisibility(View.INVISIBLE);
    }
}
