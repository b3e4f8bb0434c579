package com.ralrotia.activator.client.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Camera shutter button. A change of the pressed state is reported as focus (pressed starts
 * focusing, released stops it) and a click is reported as a snap. The release is reported only
 * after the click has been handled, so a snap requested on release still finds focus running.
 */
public class ShutterButton extends ImageView {

    public interface OnShutterButtonListener {
        void onShutterButtonFocus(ShutterButton b, boolean pressed);

        void onShutterButtonClick(ShutterButton b);
    }

    private OnShutterButtonListener mListener;

    private boolean mOldPressed = false;

    public ShutterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setOnShutterButtonListener(OnShutterButtonListener listener) {
        mListener = listener;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        final boolean pressed = isPressed();
        if (pressed != mOldPressed) {
            mOldPressed = pressed;
            if (pressed) {
                callShutterButtonFocus(true);
            } else {
                // The view is unpressed around the time the click is delivered. Posting the
                // release puts it behind the click in the message queue.
                post(new Runnable() {
                    public void run() {
                        callShutterButtonFocus(false);
                    }
                });
            }
        }
    }

    private void callShutterButtonFocus(boolean pressed) {
        if (mListener != null) {
            mListener.onShutterButtonFocus(this, pressed);
        }
    }

    @Override
    public boolean performClick() {
        boolean result = super.performClick();
        if (mListener != null) {
            mListener.onShutterButtonClick(this);
        }
        return result;
    }
}
