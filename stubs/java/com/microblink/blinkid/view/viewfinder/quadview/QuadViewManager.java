// Stand-in for the BlinkID SDK (com.microblink.blinkid), a licensed camera SDK that no registry serves.
// Owns the view that frames a detected document inside RecognizerRunnerView. Without camera frames
// nothing is detected, so the frame view stays empty.
package com.microblink.blinkid.view.viewfinder.quadview;

import android.view.View;

public class QuadViewManager {

    private final View mQuadView;
    private final QuadViewPreset mPreset;

    QuadViewManager(View quadView, QuadViewPreset preset) {
        mQuadView = quadView;
        mPreset = preset;
    }
}
