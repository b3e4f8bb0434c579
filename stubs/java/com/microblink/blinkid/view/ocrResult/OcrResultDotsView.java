// Stand-in for the BlinkID SDK (com.microblink.blinkid), a licensed camera SDK that no registry serves.
// Shows dots where text was found in the camera frame. Without camera frames there are no dots; the
// view keeps the orientations it is told.
package com.microblink.blinkid.view.ocrResult;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.microblink.blinkid.hardware.orientation.Orientation;

public class OcrResultDotsView {

    private final FrameLayout mView;
    private Orientation mHostActivityOrientation;
    private Orientation mOrientation;

    public OcrResultDotsView(Context context, Orientation hostActivityOrientation, Orientation initialOrientation) {
        mView = new FrameLayout(context);
        mHostActivityOrientation = hostActivityOrientation;
        mOrientation = initialOrientation;
    }

    public View getView() {
        return mView;
    }

    /**
     * Removes the dots now on screen.
     */
    public void clearDisplayedContent() {
        mView.removeAllViews();
    }

    public void setHostActivityOrientation(Orientation orientation) {
        mHostActivityOrientation = orientation;
    }

    /**
     * Called by RecognizerRunnerView when it turns to a new orientation.
     */
    public void onOrientationChange(Orientation orientation) {
        mOrientation = orientation;
    }
}
