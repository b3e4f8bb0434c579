/*
 * Sizes and centers a required child with id frame as the largest 4:3 box that fits inside this
 * view's measured size minus the frame's padding, or 3:4 when the view is taller than wide.
 * onFinishInflate finds the frame, onMeasure picks the ratio and measures the frame exactly, and
 * onLayout centers it and then notifies an optional OnSizeChangedListener. When a gripper view is
 * set, it is measured first, its width is taken from the available width and it is placed to the
 * frame's left.
 */
package com.ralrotia.activator.client.android;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class PreviewFrameLayoutRotate extends ViewGroup
{

    /**
     * It is zero, so the density-scaled margin is zero and only a gripper width reduces the
     * available width.
     */
    private static final int MIN_HORIZONTAL_MARGIN = 0;

    private OnSizeChangedListener mSizeListener;
    private double mAspectRatio = 4.0 / 3.0;
    private ImageView mGripper = null;
    private FrameLayout mFrame;

    private DisplayMetrics mMetrics = new DisplayMetrics();



    /**
     * The context must be an Activity, since its display metrics are read once here for margin
     * scaling.
     */
    public PreviewFrameLayoutRotate(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
    }

    public void setOnSizeChangedListener(OnSizeChangedListener listener)
    {
        mSizeListener = listener;
    }

    @Override
    protected void onFinishInflate()
    {
        mGripper = null;
        // Throws when no child has the frame id, so a bad layout fails at inflation rather than
        // during measuring.
        mFrame = (FrameLayout) findViewById(R.id.frame);
        if (mFrame == null)
        {
            throw new IllegalStateException(
                    "must provide child with id as \"frame\"");
        }
    }

    /**
     * Rejects zero or negative ratios and requests layout only on a change; note that onMeasure
     * recomputes the ratio from the view's shape on every pass.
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

        int gripperWidth = 0;
        if (mGripper != null)
        {
            measureChild(mGripper, widthSpec, heightSpec);
            gripperWidth = mGripper.getMeasuredWidth();
            int gripperHeight = mGripper.getMeasuredHeight();
        }

        int maxWidth = getMeasuredWidth()
                - (int) Math.max(gripperWidth, MIN_HORIZONTAL_MARGIN * mMetrics.density);
        int maxHeight = getMeasuredHeight();

        // The view's shape decides the ratio: 1080x1920 gives 3:4, 1920x1080 gives 4:3, and a
        // square view gets 4:3.
        if(maxHeight > maxWidth)
        	mAspectRatio = 3.0 / 4.0;
        else
        	mAspectRatio = 4.0 / 3.0;
        
        FrameLayout frame = mFrame;
        int previewWidth = maxWidth - frame.getPaddingLeft()
                - frame.getPaddingRight();
        int previewHeight = maxHeight - frame.getPaddingBottom()
                - frame.getPaddingTop();

        // Shrinks whichever side overflows, rounding to the nearest pixel. For 1080x1920 at 3:4
        // with no padding, 1080 is not above 1440, so the height becomes 1080/0.75+0.5, which is
        // 1440.
        if (previewWidth > previewHeight * mAspectRatio)
        {
            previewWidth = (int) (previewHeight * mAspectRatio + 0.5);
        }
        else
        {
            previewHeight = (int) (previewWidth / mAspectRatio + 0.5);
        }

        // Padding is added back so the frame's exact measured size includes it.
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
        // Each margin is half the space left over; a 1920 height minus a 1440 frame gives a
        // vertical margin of 240.
        int hMargin = (right - left - frameWidth) / 2;
        int vMargin = (bottom - top - frameHeight) / 2;
        int gh = 0;
        int gw = 0;
        if (mGripper != null)
        {
            gw = mGripper.getMeasuredWidth();
            gh = mGripper.getMeasuredHeight();
            int so = (bottom - top - gh) / 2;
            int s = Math.max(left, hMargin - gw + left);
            myLayoutChild(mGripper, s, top + so, gw, gh);
        }

        // The frame never starts left of the gripper's right edge.
        myLayoutChild(mFrame, Math.max(hMargin + left, left + gw), top
                + vMargin, frameWidth, frameHeight);

        // The listener fires on every layout pass, not only when a size changes.
        if (mSizeListener != null) mSizeListener.onSizeChanged();
    }

    private static void myLayoutChild(View child, int left, int top, int width,
            int height)
    {
        child.layout(left, top, left + width, top + height);
    }

    public interface OnSizeChangedListener
    {
        public void onSizeChanged();
    }
}
