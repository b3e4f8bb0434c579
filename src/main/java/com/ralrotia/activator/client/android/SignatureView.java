/*
 * Captures a finger-drawn signature: touches build a smoothed path for the current stroke, shown
 * in onDraw over an offscreen bitmap of finished strokes. On lift the stroke is measured,
 * committed to the bitmap and reset. The signature becomes valid once one stroke exceeds
 * MIN_LENGTH, and only then does save write a JPEG.
 */
package com.ralrotia.activator.client.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.FileOutputStream;

public class SignatureView extends View {
	
	private static final float MINP = 0.25f;
	private static final float MAXP = 0.75f;

	/**
	 * Moves under this distance on both axes are dropped: from (10,10), a move to (12,13) is
	 * ignored but a move to (14,10) is kept.
	 */
	private static final float TOUCH_TOLERANCE = 4f;
	
	/**
	 * Only a single stroke longer than this many pixels validates the signature; short strokes
	 * still add ink.
	 */
	private static final float MIN_LENGTH = 300f;

	private Bitmap  mBitmap = null;
	private Canvas  mCanvas;
	private Path    mPath;
	private Paint   mBitmapPaint = null;
	private Paint   mPaint;
	
	private float   mX, mY;
	
	/**
	 * Once set, this stays true until clear.
	 */
	private boolean mValid = false;
	
	public SignatureView(Context context, AttributeSet attributeset) {
		super(context, attributeset);
	}
	
	public SignatureView(Context context, AttributeSet attributeset, int defStyle) {
		super(context, attributeset, defStyle);
	}

	/**
	 * Replaces the bitmap with a new blank one, so earlier strokes are lost, and rebuilds the 6 px
	 * round black stroke paint.
	 */
	private void initialize(int w, int h) {
		if ( mBitmap != null ) {
			mBitmap.recycle();
		}
	
		mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		mCanvas = new Canvas(mBitmap);
		mPath   = new Path();
		mBitmapPaint = new Paint(Paint.DITHER_FLAG);
		
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setColor(0xFF000000);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(6);
		
		this.clear();
	}

	public void clear() {
		// No canvas exists before the first size change, so clearing then does nothing.
		if ( mCanvas == null ) {
			return;
		}
		mValid  = false;
		Paint p = new Paint();
		p.setColor(Color.WHITE);
		mCanvas.drawPaint(p);
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int ow, int oh) {
		super.onSizeChanged(w, h, ow, oh);

		// The bitmap only grows, each side taking the larger of old and new: 480x800 followed by
		// 800x480 gives 800x800.
		int sw = (mBitmap != null) ? mBitmap.getWidth() : 0;
		int sh = (mBitmap != null) ? mBitmap.getHeight() : 0;
		
		// don't reinitialize if new size is smaller
		if ( sw >= w && sh >= h ) {
			return;
		}
		
		initialize((sw >= w) ? sw : w, (sh >= h) ? sh : h);
	}
	
	public boolean save(Context c, String filename) {
	    try {
	        // An invalid pad is wiped and nothing is written.
	        if ( !mValid ) {
	            this.clear();
	            return false;
	        }
	        FileOutputStream fos = new FileOutputStream(filename);
	        mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
	        fos.close();
	    } catch ( Exception e ) {
	        return false;
	    }
	    return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xFFAAAAAA);
		canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
		canvas.drawPath(mPath, mPaint);
	}


	private void touch_start(float x, float y) {
		mPath.reset();
		mPath.moveTo(x, y);
		mX = x;
		mY = y;
	}
	
	private void touch_move(float x, float y) {
		float dx = Math.abs(x - mX);
		float dy = Math.abs(y - mY);
		if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
			// The previous point is the control and the midpoint is the end, which smooths the
			// curve; from (10,10) to (14,10) it ends at (12,10).
			mPath.quadTo(mX, mY, (x + mX)/2, (y + mY)/2);
			mX = x;
			mY = y;
		}
	}
	
	private void touch_up() {
		// Each curve stops at the last midpoint, so this line carries the stroke on to the lift
		// point.
		mPath.lineTo(mX, mY);
		
		if ( !mValid ) {
			// The length is measured before the reset below empties the path.
			PathMeasure pm = new PathMeasure();
			pm.setPath(mPath, false);
			
			if ( MIN_LENGTH < pm.getLength() ) {
				mValid = true;
			}
		}
		
		// commit the path to our offscreen
		mCanvas.drawPath(mPath, mPaint);
	
		// kill this so we don't double draw
		mPath.reset();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float  x = event.getX();
		float  y = event.getY();

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touch_start(x, y);
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				touch_move(x, y);
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				touch_up();
				invalidate();
				break;
		}
		// Consuming the down event lets the following moves and the up arrive.
		return true;
	}
}
