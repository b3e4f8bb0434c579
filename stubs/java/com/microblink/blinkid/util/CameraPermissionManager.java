// Stand-in for the BlinkID SDK (com.microblink.blinkid), a licensed camera SDK that no registry serves.
// Asks the user for the camera permission and, until it is granted, offers an overlay asking for it.
package com.microblink.blinkid.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

public class CameraPermissionManager {

    private static final int REQUEST_CODE = 0x4D42;

    private final Activity mActivity;
    private TextView mOverlay = null;

    public CameraPermissionManager(Activity activity) {
        mActivity = activity;
        if (activity.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            mOverlay = new TextView(activity);
            mOverlay.setText("Camera permission is needed to scan. Tap to allow.");
            mOverlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    askForCameraPermission();
                }
            });
        }
    }

    /**
     * The overlay, or null when the camera permission is already granted.
     */
    public View getAskPermissionOverlay() {
        return mOverlay;
    }

    public void askForCameraPermission() {
        mActivity.requestPermissions(new String[] { Manifest.permission.CAMERA }, REQUEST_CODE);
    }

    /**
     * Hides the overlay once the user has granted the permission.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED && mOverlay != null) {
            mOverlay.setVisibility(View.GONE);
        }
    }
}
