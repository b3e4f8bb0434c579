package com.ralrotia.activator.client.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Shows a stack of images (stickers) from files, the last one on top. It keeps its own list of
 * the image paths. In zoom mode a touched image is selected, brought to the top and dragged; two
 * fingers scale it. In crop mode a line drawn with the finger over an image is closed into a
 * shape, and the part of the image inside it is handed to the OnImageCutListener as a new
 * bitmap, transparent outside the shape.
 */
public class ImageSorterView extends View {

    private static final String TAG = "ImageSorterView";

    public interface OnImageCutListener {
        void onImageCut(Bitmap bitmap);
    }

    private static final int MODE_NONE = 0;
    private static final int MODE_CROP = 1;
    private static final int MODE_ZOOM = 2;

    /**
     * Scale type 1: an image larger than the view is shrunk to fit it, a smaller one keeps its
     * pixel size. Scale type 2: every image is fitted to the view.
     */
    private static final int SCALE_SHRINK = 1;
    private static final int SCALE_FIT = 2;

    /**
     * Decoded images are kept within this size on their longer side.
     */
    private static final int MAX_IMAGE_SIZE = 2048;

    /**
     * An image is not scaled down below this width or height, in view pixels.
     */
    private static final float MIN_IMAGE_SIZE = 32f;

    private static class Item {
        String mPath;
        Bitmap mBitmap;
        // Maps bitmap pixels to view pixels.
        final Matrix mMatrix = new Matrix();
        boolean mPlaced = false;

        Item(String path) {
            mPath = path;
        }
    }

    private final ArrayList<Item> mItems = new ArrayList<Item>();

    private Item mCurrent = null;

    // ClipImageActivity starts in crop mode without calling setMode.
    private int mMode = MODE_CROP;

    private int mScaleType = SCALE_SHRINK;

    private OnImageCutListener mImageCutListener = null;

    private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    private final Paint mCutPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint mFramePaint = new Paint();

    private final Path mCutPath = new Path();

    private boolean mCutting = false;

    // Touch state of zoom mode
    private Item mDragItem = null;
    private float mLastX;
    private float mLastY;
    private float mLastDistance;

    public ImageSorterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCutPaint.setStyle(Paint.Style.STROKE);
        mCutPaint.setColor(Color.WHITE);
        mCutPaint.setStrokeWidth(3f);
        mCutPaint.setPathEffect(new DashPathEffect(new float[] { 10f, 6f }, 0f));
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setColor(Color.WHITE);
        mFramePaint.setStrokeWidth(2f);
    }

    /**
     * Replaces the images with a copy of the given list of paths (null gives none). The files are
     * decoded by loadImages.
     */
    public void setImages(ArrayList<String> images) {
        for (Item item : mItems) {
            if (item.mBitmap != null)
                item.mBitmap.recycle();
        }
        mItems.clear();
        mCurrent = null;
        if (images != null) {
            for (String path : images) {
                mItems.add(new Item(path));
            }
        }
        if (mItems.size() > 0)
            mCurrent = mItems.get(mItems.size() - 1);
        invalidate();
    }

    /**
     * 0 = none (touches are ignored), 1 = crop, 2 = zoom and move.
     */
    public void setMode(int mode) {
        mMode = mode;
        mCutting = false;
        mCutPath.reset();
        mDragItem = null;
        invalidate();
    }

    public void setScaleType(int scaleType) {
        mScaleType = scaleType;
    }

    public void setImageCutListener(OnImageCutListener listener) {
        mImageCutListener = listener;
    }

    /**
     * Decodes every image not decoded yet. Images already shown keep their place.
     */
    public void loadImages(Context context) {
        for (Item item : mItems) {
            if (item.mBitmap == null)
                item.mBitmap = decode(item.mPath);
        }
        invalidate();
    }

    /**
     * Adds an image on top and selects it.
     */
    public void addImage(String path) {
        Item item = new Item(path);
        item.mBitmap = decode(path);
        mItems.add(item);
        mCurrent = item;
        invalidate();
    }

    /**
     * Removes the selected image and selects the one now on top. Returns the removed path, or
     * null when there is no image.
     */
    public String deleteCurrentImage() {
        if (mCurrent == null)
            return null;
        Item item = mCurrent;
        mItems.remove(item);
        if (item.mBitmap != null)
            item.mBitmap.recycle();
        mCurrent = mItems.size() > 0 ? mItems.get(mItems.size() - 1) : null;
        invalidate();
        return item.mPath;
    }

    /**
     * Puts the selected image back at its first size and place.
     */
    public void resetSelectedImage() {
        if (mCurrent != null && mCurrent.mBitmap != null && getWidth() > 0) {
            place(mCurrent);
            invalidate();
        }
    }

    /**
     * Draws the images onto an output canvas, multiplying view positions and sizes by scale.
     */
    public void internalDraw(Canvas canvas, float scale) {
        placeItems();
        canvas.save();
        canvas.scale(scale, scale);
        drawItems(canvas);
        canvas.restore();
    }

    private Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_IMAGE_SIZE)
            sampleSize *= 2;
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null)
            Log.e(TAG, "cannot decode " + path);
        return bitmap;
    }

    /**
     * Scales the image as the scale type says and centres it in the view.
     */
    private void place(Item item) {
        float width = item.mBitmap.getWidth();
        float height = item.mBitmap.getHeight();
        float scale = Math.min(getWidth() / width, getHeight() / height);
        if (mScaleType != SCALE_FIT)
            scale = Math.min(1f, scale);
        item.mMatrix.setScale(scale, scale);
        item.mMatrix.postTranslate((getWidth() - width * scale) / 2,
                (getHeight() - height * scale) / 2);
        item.mPlaced = true;
    }

    private void placeItems() {
        if (getWidth() == 0 || getHeight() == 0)
            return;
        for (Item item : mItems) {
            if (!item.mPlaced && item.mBitmap != null)
                place(item);
        }
    }

    private void drawItems(Canvas canvas) {
        for (Item item : mItems) {
            if (item.mBitmap != null && item.mPlaced)
                canvas.drawBitmap(item.mBitmap, item.mMatrix, mBitmapPaint);
        }
    }

    private RectF getBounds(Item item) {
        RectF bounds = new RectF(0, 0, item.mBitmap.getWidth(), item.mBitmap.getHeight());
        item.mMatrix.mapRect(bounds);
        return bounds;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        placeItems();
        drawItems(canvas);
        if (mMode == MODE_ZOOM && mItems.size() > 1 && mCurrent != null
                && mCurrent.mBitmap != null && mCurrent.mPlaced) {
            // The frame shows which image delete and reset act on.
            canvas.drawRect(getBounds(mCurrent), mFramePaint);
        }
        if (mCutting)
            canvas.drawPath(mCutPath, mCutPaint);
    }

    /**
     * The topmost image under the point, or the selected one when none is.
     */
    private Item findItem(float x, float y) {
        for (int i = mItems.size() - 1; i >= 0; i--) {
            Item item = mItems.get(i);
            if (item.mBitmap != null && item.mPlaced && getBounds(item).contains(x, y))
                return item;
        }
        if (mCurrent != null && mCurrent.mBitmap != null && mCurrent.mPlaced)
            return mCurrent;
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (mMode) {
            case MODE_CROP:
                return onCropTouch(event);
            case MODE_ZOOM:
                return onZoomTouch(event);
        }
        return false;
    }

    private boolean onCropTouch(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                Item item = findItem(x, y);
                if (item == null)
                    return false;
                mCurrent = item;
                mCutPath.reset();
                mCutPath.moveTo(x, y);
                mCutting = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mCutting)
                    return false;
                for (int i = 0; i < event.getHistorySize(); i++)
                    mCutPath.lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
                mCutPath.lineTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
                if (!mCutting)
                    return false;
                mCutPath.lineTo(x, y);
                mCutPath.close();
                mCutting = false;
                Bitmap cut = cut(mCurrent, mCutPath);
                mCutPath.reset();
                invalidate();
                if (cut != null && mImageCutListener != null)
                    mImageCutListener.onImageCut(cut);
                return true;
            case MotionEvent.ACTION_CANCEL:
                mCutting = false;
                mCutPath.reset();
                break;
        }
        invalidate();
        return true;
    }

    /**
     * Cuts the part of the image inside the path (view coordinates) at the image's own
     * resolution. Returns null when the shape holds no image pixels.
     */
    private Bitmap cut(Item item, Path viewPath) {
        Matrix inverse = new Matrix();
        if (!item.mMatrix.invert(inverse))
            return null;
        Path path = new Path();
        viewPath.transform(inverse, path);
        RectF pathBounds = new RectF();
        path.computeBounds(pathBounds, true);
        Rect bounds = new Rect();
        pathBounds.roundOut(bounds);
        if (!bounds.intersect(0, 0, item.mBitmap.getWidth(), item.mBitmap.getHeight())
                || bounds.width() < 2 || bounds.height() < 2)
            return null;

        Bitmap result = Bitmap.createBitmap(bounds.width(), bounds.height(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.translate(-bounds.left, -bounds.top);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawPath(path, paint);
        // Only the pixels covered by the shape take the image.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(item.mBitmap, 0, 0, paint);
        return result;
    }

    private static float distance(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    private boolean onZoomTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                mDragItem = findItem(event.getX(), event.getY());
                if (mDragItem == null)
                    return false;
                // The touched image is selected and brought to the top.
                mCurrent = mDragItem;
                mItems.remove(mDragItem);
                mItems.add(mDragItem);
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP: {
                // The gesture goes on from the pointers still down, so the image does not jump.
                int up = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP
                        ? event.getActionIndex() : -1;
                int first = up == 0 ? 1 : 0;
                mLastX = event.getX(first);
                mLastY = event.getY(first);
                if (event.getPointerCount() - (up >= 0 ? 1 : 0) >= 2) {
                    int second = (up == 0 || up == 1) ? 2 : 1;
                    float dx = event.getX(first) - event.getX(second);
                    float dy = event.getY(first) - event.getY(second);
                    mLastDistance = (float) Math.sqrt(dx * dx + dy * dy);
                    mLastX = (event.getX(first) + event.getX(second)) / 2;
                    mLastY = (event.getY(first) + event.getY(second)) / 2;
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (mDragItem == null)
                    return false;
                float x = event.getX(0);
                float y = event.getY(0);
                if (event.getPointerCount() >= 2) {
                    x = (event.getX(0) + event.getX(1)) / 2;
                    y = (event.getY(0) + event.getY(1)) / 2;
                    float distance = distance(event);
                    if (mLastDistance > 0) {
                        float f = distance / mLastDistance;
                        RectF bounds = getBounds(mDragItem);
                        if (f >= 1f || Math.min(bounds.width(), bounds.height()) * f >= MIN_IMAGE_SIZE)
                            mDragItem.mMatrix.postScale(f, f, x, y);
                    }
                    mLastDistance = distance;
                }
                mDragItem.mMatrix.postTranslate(x - mLastX, y - mLastY);
                mLastX = x;
                mLastY = y;
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragItem = null;
                mLastDistance = 0;
                break;
        }
        invalidate();
        return true;
    }
}
