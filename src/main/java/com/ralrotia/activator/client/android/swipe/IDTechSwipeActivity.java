package com.ralrotia.activator.client.android.swipe;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.ralrotia.activator.client.android.BaseActivity;
import com.ralrotia.activator.client.android.R;

import IDTech.MSR.uniMag.uniMagReader;
import IDTech.MSR.uniMag.uniMagReaderMsg;

/**
 * Waits for a card swipe on the IDTech uniMag audio-jack reader, set up from the config XML at
 * configFileName, and returns the card data under RESULT with RESULT_OK. A swipe timeout, a config
 * that cannot be loaded or Back returns RESULT_CANCELED.
 */
public class IDTechSwipeActivity extends BaseActivity implements uniMagReaderMsg
{
    private static final String TAG          = "IDTechSwiper";
    public static final String  RESULT       = "RESULT";
    public static final String  CONFIG_FILE  = "configFileName";

    /**
     * Seconds the reader waits for a card.
     */
    final int SWIPE_TIMEOUT = 20;

    private String mImageFileName = null;
    private String mLandscapeImageFileName = null;
    private ImageView mImageView = null;

    private uniMagReader mReader = null;
    private boolean mFinished = false;

    @Override
    public void onCreate(Bundle savedState)
    {
        super.onCreate(savedState);
        setContentView(R.layout.idtech_swiper);

        Intent intent = getIntent();
        mImageFileName = intent.getStringExtra("IMAGE");
        mLandscapeImageFileName = intent.getStringExtra("LANDSCAPE_IMAGE");
        String configFileName = intent.getStringExtra(CONFIG_FILE);
        mImageView = (ImageView) findViewById(R.id.image_view);
        super.setImage(mImageFileName, mLandscapeImageFileName, mImageView);

        mReader = new uniMagReader(this, this);
        if (!mReader.loadConfigFile(configFileName) || !mReader.startSwipeCard(SWIPE_TIMEOUT)) {
            Log.e(TAG, "Cannot load reader config " + configFileName);
            Toast.makeText(this, R.string.swiper_error, Toast.LENGTH_LONG).show();
            exit(Activity.RESULT_CANCELED, null);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        setImage(mImageFileName, mLandscapeImageFileName, mImageView);
    }

    @Override
    public void onBackPressed()
    {
        exit(Activity.RESULT_CANCELED, null);
    }

    @Override
    protected void onDestroy()
    {
        mReader.release();
        super.onDestroy();
    }

    /**
     * Always returns an Intent; RESULT is only set with RESULT_OK.
     */
    private void exit(int resultCode, String cardData)
    {
        // The reader's callbacks and Back can race; only the first one answers.
        if (mFinished) {
            return;
        }
        mFinished = true;
        mReader.stopSwipeCard();
        Intent intent = new Intent();
        if (cardData != null) {
            intent.putExtra(RESULT, cardData);
        }
        setResult(resultCode, intent);
        finish();
    }

//================================================================================================
// Reader callbacks (on the reader's threads)
//================================================================================================

    @Override
    public void onReceiveMsgCardData(byte trackErrorFlag, byte[] cardData)
    {
        // trim drops the reader's closing CR (and STX/ETX around framed data).
        final String result = new String(cardData).trim();
        Log.i(TAG, "Card swiped, flag " + trackErrorFlag);
        runOnUiThread(new Runnable() {
            public void run() {
                exit(Activity.RESULT_OK, result);
            }
        });
    }

    @Override
    public void onReceiveMsgTimeout(String message)
    {
        Log.i(TAG, "Timeout: " + message);
        runOnUiThread(new Runnable() {
            public void run() {
                if (!mFinished) {
                    Toast.makeText(IDTechSwipeActivity.this, R.string.swiper_timeout, Toast.LENGTH_LONG).show();
                }
                exit(Activity.RESULT_CANCELED, null);
            }
        });
    }

    @Override
    public void onReceiveMsgCommandResult(int code, byte[] data)
    {
        Log.i(TAG, "Command result " + code);
    }
}
