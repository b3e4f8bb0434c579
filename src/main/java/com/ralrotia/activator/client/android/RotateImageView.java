package com.ralrotia.activator.client.android;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

/**
 * An ImageView whose image is turned against the device rotation, so that the icon stays upright
 * while the screen itself keeps a fixed orientation. A change of angle is animated.
 */
public class RotateImageView extends ImageView {

    // Turning speed in degrees per second.
    private static final int ANIMATION_SPEED = 270;

    private int mCurrentDegree = 0;

    private int mStartDegree = 0;

    private int mTargetDegree = 0;

    private boolean mClockwise = false;

    private long mAnimationStartTime = 0;

    private long mAnimationEndTime = 0;

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the device rotation in degrees (0, 90, 180 or 270); the image is drawn turned back by
     * that angle, along the shorter way from the current angle.
     */
    public void setDegree(int degree) {
        degree = degree >= 0 ? degree % 360 : degree % 360 + 360;
        if (degree == mTargetDegree) {
            return;
        }
        mTargetDegree = degree;
        mStartDegree = mCurrentDegree;
        mAnimationStartTime = AnimationUtils.currentAnimationTimeMillis();

        int diff = mTargetDegree - mCurrentDegree;
        diff = diff >= 0 ? diff : 360 + diff; // 0..359
        // A difference over 180 is turned the other way.
        diff = diff > 180 ? diff - 360 : diff;
        mClockwise = diff >= 0;
        mAnimationEndTime = mAnimationStartTime + Math.abs(diff) * 1000 / ANIMATION_SPEED;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getDrawable() == null) {
            return;
        }

        if (mCurrentDegree != mTargetDegree) {
            long time = AnimationUtils.currentAnimationTimeMillis();
            if (time < mAnimationEndTime) {
                int deltaTime = (int) (time - mAnimationStartTime);
                int degree = mStartDegree + ANIMATION_SPEED
                        * (mClockwise ? deltaTime : -deltaTime) / 1000;
                degree = degree >= 0 ? degree % 360 : degree % 360 + 360;
                mCurrentDegree = degree;
                invalidate();
            } else {
                mCurrentDegree = mTargetDegree;
            }
        }

        int w = getWidth();
        int h = getHeight();
        int saveCount = canvas.save();
        canvas.rotate(-mCurrentDegree, w / 2f, h / 2f);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
