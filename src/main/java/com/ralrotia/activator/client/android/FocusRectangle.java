package com.ralrotia.activator.client.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Focus indicator of the camera screen. Its background shows the focus state: focusing, focused,
 * failed, or nothing.
 */
public class FocusRectangle extends View {

    public FocusRectangle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showStart() {
        setBackgroundResource(R.drawable.focus_rectangle_focusing);
    }

    public void showSuccess() {
        setBackgroundResource(R.drawable.focus_rectangle_focused);
    }

    public void showFail() {
        setBackgroundResource(R.drawable.focus_rectangle_failed);
    }

    public void clear() {
        setBackgroundResource(0);
    }
}
