package com.ralrotia.activator.client.android.zoom;

import java.util.Observable;
import java.util.Observer;

/**
 * Changes a ZoomState by zooming about a point and panning, keeping the zoom between 1 (whole
 * image) and MAX_ZOOM and the pan such that no empty space shows beside a zoomed-in image.
 */
public class BasicZoomControl implements Observer {

    private static final float MIN_ZOOM = 1f;

    private static final float MAX_ZOOM = 16f;

    private final ZoomState mState = new ZoomState();

    private AspectQuotient mAspectQuotient = new AspectQuotient();

    public ZoomState getZoomState() {
        return mState;
    }

    /**
     * Sets the aspect quotient of the view the state is shown in; limits are applied again
     * whenever it changes.
     */
    public void setAspectQuotient(AspectQuotient aspectQuotient) {
        mAspectQuotient.deleteObserver(this);
        mAspectQuotient = aspectQuotient;
        mAspectQuotient.addObserver(this);
    }

    /**
     * Multiplies the zoom by f keeping the image point under (x, y) in place; x and y are
     * fractions of the view size.
     */
    public void zoom(float f, float x, float y) {
        final float aspectQuotient = mAspectQuotient.get();
        final float prevZoomX = mState.getZoomX(aspectQuotient);
        final float prevZoomY = mState.getZoomY(aspectQuotient);

        mState.setZoom(mState.getZoom() * f);
        limitZoom();

        final float newZoomX = mState.getZoomX(aspectQuotient);
        final float newZoomY = mState.getZoomY(aspectQuotient);

        mState.setPanX(mState.getPanX() + (x - .5f) * (1f / prevZoomX - 1f / newZoomX));
        mState.setPanY(mState.getPanY() + (y - .5f) * (1f / prevZoomY - 1f / newZoomY));
        limitPan();

        mState.notifyObservers();
    }

    /**
     * Moves the pan point by dx, dy given as fractions of the view size.
     */
    public void pan(float dx, float dy) {
        final float aspectQuotient = mAspectQuotient.get();
        mState.setPanX(mState.getPanX() + dx / mState.getZoomX(aspectQuotient));
        mState.setPanY(mState.getPanY() + dy / mState.getZoomY(aspectQuotient));
        limitPan();

        mState.notifyObservers();
    }

    private void limitZoom() {
        if (mState.getZoom() < MIN_ZOOM) {
            mState.setZoom(MIN_ZOOM);
        } else if (mState.getZoom() > MAX_ZOOM) {
            mState.setZoom(MAX_ZOOM);
        }
    }

    /**
     * Half the visible part of the image is 0.5 / zoom; an image smaller than the view stays
     * centred.
     */
    private static float limit(float pan, float zoom) {
        if (zoom <= 1f) {
            return .5f;
        }
        final float half = .5f / zoom;
        return Math.max(half, Math.min(1f - half, pan));
    }

    private void limitPan() {
        final float aspectQuotient = mAspectQuotient.get();
        mState.setPanX(limit(mState.getPanX(), mState.getZoomX(aspectQuotient)));
        mState.setPanY(limit(mState.getPanY(), mState.getZoomY(aspectQuotient)));
    }

    public void update(Observable observable, Object data) {
        limitZoom();
        limitPan();
        mState.notifyObservers();
    }
}
