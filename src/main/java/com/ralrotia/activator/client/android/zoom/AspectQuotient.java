package com.ralrotia.activator.client.android.zoom;

import java.util.Observable;

/**
 * The aspect ratio of the content divided by the aspect ratio of the view showing it. Above 1 the
 * content is wider than the view, below 1 it is taller.
 */
public class AspectQuotient extends Observable {

    private float mAspectQuotient = 1f;

    public float get() {
        return mAspectQuotient;
    }

    /**
     * Works the quotient out from the view and content sizes and tells the observers when it
     * changed.
     */
    public void updateAspectQuotient(float viewWidth, float viewHeight, float contentWidth,
            float contentHeight) {
        final float aspectQuotient = (contentWidth / contentHeight) / (viewWidth / viewHeight);
        if (aspectQuotient != mAspectQuotient) {
            mAspectQuotient = aspectQuotient;
            setChanged();
        }
        notifyObservers();
    }
}
