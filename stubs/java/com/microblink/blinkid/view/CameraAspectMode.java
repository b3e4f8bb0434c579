// Stand-in for the BlinkID SDK (com.microblink.blinkid), a licensed camera SDK that no registry serves.
// How the camera preview fills RecognizerRunnerView.
package com.microblink.blinkid.view;

public enum CameraAspectMode {
    /** The whole preview is shown, with bars where the aspect ratios differ. */
    ASPECT_FIT,
    /** The preview fills the view, cropped where the aspect ratios differ. */
    ASPECT_FILL
}
