/*
 * Full-screen image viewer that another screen starts for a result. The IMAGE and LANDSCAPE_IMAGE
 * extras name the two image files, and the view is set from them at start and again on each
 * configuration change. A tap anywhere returns RESULT_OK, and Back returns RESULT_CANCELED only
 * while the BACK extra allows it.
 */
package com.ralrotia.activator.client.android;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Shows the portrait or landscape image full screen. A tap returns RESULT_OK; Back, when BACK
 * allows it, returns RESULT_CANCELED.
 */
public class ImageClickActivity extends BaseActivity {

    /**
     * When false, the Back key does not close the activity.
     */
    private boolean mBack = true;

    private String mImageFileName = null;

    private String mLandscapeImageFileName = null;

    private ImageView mImageView = null;

    private FrameLayout mLayout = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Must come before setContentView, or requesting the window feature throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.image_click);

        Intent intent = getIntent();

        mImageFileName = intent.getStringExtra("IMAGE");
        mLandscapeImageFileName = intent.getStringExtra("LANDSCAPE_IMAGE");
        // A missing extra counts as true, so Back closes the screen by default.
        mBack = intent.getBooleanExtra("BACK", true);

        mImageView = (ImageView) findViewById(R.id.image_view);
        mLayout = (FrameLayout) findViewById(R.id.image_click_layout);

        // The listener is on the whole layout, so a tap anywhere, not only on the image, returns
        // RESULT_OK.
        mLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent());
                finish();
            }
        });

        // BaseActivity.setImage gets both file names and the view to put the image into.
        super.setImage(mImageFileName, mLandscapeImageFileName, mImageView);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        // Runs only when the activity handles the change itself instead of being recreated, so the
        // image is set again for the new configuration.
        setImage(mImageFileName, mLandscapeImageFileName, mImageView);
    }

    @Override
    public void onBackPressed() {

        // When mBack is false, super.onBackPressed is never called, so Back does nothing.
        if (mBack) {

            setResult(RESULT_CANCELED);

            finish();
        }
    }
}
