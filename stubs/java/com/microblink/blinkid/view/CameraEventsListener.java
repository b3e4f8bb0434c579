// Stand-in for the BlinkID SDK (com.microblink.blinkid), a licensed camera SDK that no registry serves.
// Told by RecognizerRunnerView what its camera does.
package com.microblink.blinkid.view;

import android.graphics.Rect;

public interface CameraEventsListener {
    void onCameraPreviewStarted();

    void onCameraPreviewStopped();

    void onError(Throwable exc);

    void onCameraPermissionDenied();

    void onAutofocusFailed();

    void onAutofocusStarted(Rect[] areas);

    void onAutofocusStopped(Rect[] areas);
}
