package com.ralrotia.activator.client.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Sizes the child with id "frame" to the largest box of the given aspect ratio (width / height)
 * that fits inside this view, and centres it. Frame padding is kept outside the ratio. Unlike
 * PreviewFrameLayoutRotate, the ratio set here is kept whatever the shape of the view.
 */
public class PreviewFrameLayout extends ViewGroup
{
    private double mAspectRatio = 4.0 / 3.0;
    private FrameLayout mFrame;

    public PreviewFrameLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        mFrame = (FrameLayout) findViewById(R.id.frame);
        if (mFrame == null)
        {
            throw new IllegalStateException(
                    "must provide child with id as \"frame\"");
        }
    }

    /**
     * The ratio must be positive.
     */
    public void setAspectRatio(double ratio)
    {
        if (ratio <= 0.0) throw new IllegalArgumentException();

        if (mAspectRatio != ratio)
        {
            mAspectRatio = ratio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec)
    {
        super.onMeasure(widthSpec, heightSpec);

        FrameLayout frame = mFrame;
        int previewWidth = getMeasuredWidth() - frame.getPaddingLeft()
                - frame.getPaddingRight();
        int previewHeight = getMeasuredHeight() - frame.getPaddingBottom()
                - frame.getPaddingTop();

        // The box shrinks along whichever side is too long; 0.5 rounds to the nearest pixel.
        if (previewWidth > previewHeight * mAspectRatio)
        {
            previewWidth = (int) (previewHeight * mAspectRatio + 0.5);
        }
        else
        {
            previewHeight = (int) (previewWidth / mAspectRatio + 0.5);
        }

        previewWidth += frame.getPaddingLeft() + frame.getPaddingRight();
        previewHeight += frame.getPaddingBottom() + frame.getPaddingTop();

        measureChild(mFrame,
                MeasureSpec.makeMeasureSpec(previewWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(previewHeight, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom)
    {
        int frameWidth = mFrame.getMeasuredWidth();
        int frameHeight = mFrame.getMeasuredHeight();
        int hMargin = (right - left - frameWidth) / 2;
        int vMargin = (bottom - top - frameHeight) / 2;
        // Child positions are relative to this view.
        mFrame.layout(hMargin, vMargin, hMargin + frameWidth, vMargin + frameHeight);
    }
}
