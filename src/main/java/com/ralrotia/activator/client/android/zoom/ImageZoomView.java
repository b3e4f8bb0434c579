package com.ralrotia.activator.client.android.zoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.Observable;
import java.util.Observer;

/**
 * Shows a bitmap panned and zoomed as its ZoomState says, and redraws when the state changes.
 * The rectangles of the last draw are kept: the source in bitmap pixels and the destination in
 * view pixels.
 */
public class ImageZoomView extends View implements Observer {

    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    private final Rect mRectSrc = new Rect();

    private final Rect mRectDst = new Rect();

    private final AspectQuotient mAspectQuotient = new AspectQuotient();

    private Bitmap mBitmap;

    private ZoomState mState;

    public ImageZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the bitmap to show; null shows nothing.
     */
    public void setImage(Bitmap bitmap) {
        mBitmap = bitmap;
        updateAspectQuotient();
        invalidate();
    }

    public void setZoomState(ZoomState state) {
        if (mState != null) {
            mState.deleteObserver(this);
        }
        mState = state;
        mState.addObserver(this);
        invalidate();
    }

    public AspectQuotient getAspectQuotient() {
        return mAspectQuotient;
    }

    /**
     * Source rectangle of the last draw, in bitmap pixels.
     */
    public Rect getRectSrc() {
        return mRectSrc;
    }

    /**
     * Destination rectangle of the last draw, in view pixels.
     */
    public Rect getRectDst() {
        return mRectDst;
    }

    private void updateAspectQuotient() {
        if (mBitmap != null && getWidth() > 0 && getHeight() > 0) {
            mAspectQuotient.updateAspectQuotient(getWidth(), getHeight(), mBitmap.getWidth(),
                    mBitmap.getHeight());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateAspectQuotient();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap == null || mState == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        final float aspectQuotient = mAspectQuotient.get();
        final int viewWidth = getWidth();
        final int viewHeight = getHeight();
        final int bitmapWidth = mBitmap.getWidth();
        final int bitmapHeight = mBitmap.getHeight();
        final float panX = mState.getPanX();
        final float panY = mState.getPanY();
        // View pixels per bitmap pixel along each axis.
        final float scaleX = mState.getZoomX(aspectQuotient) * viewWidth / bitmapWidth;
        final float scaleY = mState.getZoomY(aspectQuotient) * viewHeight / bitmapHeight;

        // The part of the bitmap that would cover the whole view with the pan point in the middle.
        float srcLeft = panX * bitmapWidth - viewWidth / (scaleX * 2);
        float srcTop = panY * bitmapHeight - viewHeight / (scaleY * 2);
        float srcRight = srcLeft + viewWidth / scaleX;
        float srcBottom = srcTop + viewHeight / scaleY;
        float dstLeft = 0;
        float dstTop = 0;
        float dstRight = viewWidth;
        float dstBottom = viewHeight;

        // Parts outside the bitmap are cut from both rectangles.
        if (srcLeft < 0) {
            dstLeft -= srcLeft * scaleX;
            srcLeft = 0;
        }
        if (srcRight > bitmapWidth) {
            dstRight -= (srcRight - bitmapWidth) * scaleX;
            srcRight = bitmapWidth;
        }
        if (srcTop < 0) {
            dstTop -= srcTop * scaleY;
            srcTop = 0;
        }
        if (srcBottom > bitmapHeight) {
            dstBottom -= (srcBottom - bitmapHeight) * scaleY;
            srcBottom = bitmapHeight;
        }

        mRectSrc.set(Math.round(srcLeft), Math.round(srcTop), Math.round(srcRight),
                Math.round(srcBottom));
        mRectDst.set(Math.round(dstLeft), Math.round(dstTop), Math.round(dstRight),
                Math.round(dstBottom));

        canvas.drawBitmap(mBitmap, mRectSrc, mRectDst, mPaint);
    }

    public void update(Observable observable, Object data) {
        invalidate();
    }
}
