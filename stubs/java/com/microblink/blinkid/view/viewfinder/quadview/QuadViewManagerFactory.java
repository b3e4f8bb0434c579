// Stand-in for the BlinkID SDK (com.microblink.blinkid), a licensed camera SDK that no registry serves.
// Makes a QuadViewManager and puts its view into a RecognizerRunnerView.
package com.microblink.blinkid.view.viewfinder.quadview;

import android.view.View;

import com.microblink.blinkid.view.recognition.RecognizerRunnerView;

public class QuadViewManagerFactory {

    public static QuadViewManager createQuadViewFromPreset(RecognizerRunnerView recognizerRunnerView, QuadViewPreset preset) {
        View quadView = new View(recognizerRunnerView.getContext());
        recognizerRunnerView.addChildView(quadView, true);
        return new QuadViewManager(quadView, preset);
    }
}
