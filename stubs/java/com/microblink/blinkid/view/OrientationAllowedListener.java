// Stand-in for the BlinkID SDK (com.microblink.blinkid), a licensed camera SDK that no registry serves.
// Asked by RecognizerRunnerView whether it may follow the screen into an orientation.
package com.microblink.blinkid.view;

import com.microblink.blinkid.hardware.orientation.Orientation;

public interface OrientationAllowedListener {
    boolean isOrientationAllowed(Orientation orientation);
}
