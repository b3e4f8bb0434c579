package com.ralrotia.activator.client.android.zoom;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Touch listener for an ImageZoomView: dragging pans the image; pressing still for the long-press
 * time and then dragging up or down zooms in or out about the pressed point.
 */
public class LongPressZoomListener implements View.OnTouchListener {

    private enum Mode {
        UNDEFINED, PAN, ZOOM
    }

    /**
     * Zoom factor for a drag over the whole view height.
     */
    private static final float ZOOM_SENSITIVITY = 16f;

    private BasicZoomControl mZoomControl;

    private Mode mMode = Mode.UNDEFINED;

    private float mDownX;

    private float mDownY;

    private float mX;

    private float mY;

    private final int mScaledTouchSlop;

    private final int mLongPressTimeout;

    private final Runnable mLongPressRunnable = new Runnable() {
        public void run() {
            mMode = Mode.ZOOM;
        }
    };

    public LongPressZoomListener(Context context) {
        mLongPressTimeout = ViewConfiguration.getLongPressTimeout();
        mScaledTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setZoomControl(BasicZoomControl control) {
        mZoomControl = control;
    }

    public boolean onTouch(View v, MotionEvent event) {
        final float x = event.getX();
        final float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.postDelayed(mLongPressRunnable, mLongPressTimeout);
                mDownX = x;
                mDownY = y;
                mX = x;
                mY = y;
                break;

            case MotionEvent.ACTION_MOVE: {
                final float dx = (x - mX) / v.getWidth();
                final float dy = (y - mY) / v.getHeight();

                if (mMode == Mode.ZOOM) {
                    // Dragging up zooms in.
                    mZoomControl.zoom((float) Math.pow(ZOOM_SENSITIVITY, -dy),
                            mDownX / v.getWidth(), mDownY / v.getHeight());
                } else if (mMode == Mode.PAN) {
                    // The image follows the finger, so the pan point moves the other way.
                    mZoomControl.pan(-dx, -dy);
                } else {
                    final float scrollX = mDownX - x;
                    final float scrollY = mDownY - y;
                    final float dist = (float) Math.sqrt(scrollX * scrollX + scrollY * scrollY);
                    if (dist >= mScaledTouchSlop) {
                        v.removeCallbacks(mLongPressRunnable);
                        mMode = Mode.PAN;
                    }
                }

                mX = x;
                mY = y;
                break;
            }

            default:
                v.removeCallbacks(mLongPressRunnable);
                mMode = Mode.UNDEFINED;
                break;
        }

        return true;
    }
}
