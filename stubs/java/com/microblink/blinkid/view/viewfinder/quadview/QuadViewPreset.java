// Stand-in for the BlinkID SDK (com.microblink.blinkid), a licensed camera SDK that no registry serves.
// Look of the quadrilateral that frames a detected document.
package com.microblink.blinkid.view.viewfinder.quadview;

public enum QuadViewPreset {
    DEFAULT_CORNERS_FROM_BARCODE_SCAN_ACTIVITY
}
