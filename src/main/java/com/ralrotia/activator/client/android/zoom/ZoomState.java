package com.ralrotia.activator.client.android.zoom;

import java.util.Observable;

/**
 * Pan and zoom of an image in a view. Pan is the point of the image shown at the centre of the
 * view, as a fraction of the image size (0.5, 0.5 is the middle). Zoom 1 shows the whole image
 * fitted into the view. Setters only mark the state changed; notifyObservers makes the views
 * redraw.
 */
public class ZoomState extends Observable {

    private float mPanX = 0.5f;

    private float mPanY = 0.5f;

    private float mZoom = 1f;

    public float getPanX() {
        return mPanX;
    }

    public float getPanY() {
        return mPanY;
    }

    public float getZoom() {
        return mZoom;
    }

    public void setPanX(float panX) {
        if (panX != mPanX) {
            mPanX = panX;
            setChanged();
        }
    }

    public void setPanY(float panY) {
        if (panY != mPanY) {
            mPanY = panY;
            setChanged();
        }
    }

    public void setZoom(float zoom) {
        if (zoom != mZoom) {
            mZoom = zoom;
            setChanged();
        }
    }

    /**
     * Zoom along x relative to the view width: a content wider than the view (quotient above 1)
     * fills the width at zoom 1.
     */
    public float getZoomX(float aspectQuotient) {
        return Math.min(mZoom, mZoom * aspectQuotient);
    }

    /**
     * Zoom along y relative to the view height: a content taller than the view (quotient below 1)
     * fills the height at zoom 1.
     */
    public float getZoomY(float aspectQuotient) {
        return Math.min(mZoom, mZoom / aspectQuotient);
    }

    /**
     * Centres the image, shows it whole and redraws.
     */
    public void reset() {
        setPanX(0.5f);
        setPanY(0.5f);
        setZoom(1f);
        notifyObservers();
    }
}
