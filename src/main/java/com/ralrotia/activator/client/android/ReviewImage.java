/*
 * Shows a captured photo for review and lets the user either keep it or delete it, returning the
 * outcome to the calling activity. onCreate reads the photo path, effect, initial overlay and mode
 * from the intent, keeps only overlays (and, in green-screen mode, backgrounds) whose orientation
 * matches the photo, and then calls init to wire up controls and load the photo. In green-screen
 * mode a transparent version of the photo is built on a worker thread, with the tolerance set by
 * the control bar. Worker threads hand their results back through mHandler so that views change
 * only on the UI thread. Horizontal flings step through overlays or backgrounds, depending on
 * which view currently receives touches. Done stores the composed image on a worker thread and
 * returns the chosen overlay ID.
 */
package com.ralrotia.activator.client.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrotia.activator.client.android.utils.BitmapUtils;
import com.ralrotia.activator.client.android.zoom.BasicZoomControl;
import com.ralrotia.activator.client.android.zoom.ImageZoomView;
import com.ralrotia.activator.client.android.zoom.LongPressZoomListener;

import java.io.File;
import java.util.ArrayList;

/**
 * Implements OnClickListener so that the done and delete buttons in the control bar report to
 * onClick below.
 */
public class ReviewImage extends Activity implements OnClickListener {

	@SuppressWarnings("unused")
	private static final String	 TAG      = "ReviewImage";

	/**
	 * Gives 800/600 = 1.333, a 4:3 frame for the preview layout, which matches the 1024x768 output
	 * size used by the zoom-factor helpers.
	 */
	private static final double ASPECT_RATIO = (double) 800 / (double) 600;

	/**
	 * result extra holding the ID of the selected overlay
	 */
	public static final String IMAGE_OVERLAY_ID = "OVERLAY_ID";
	
	/**
	 * initial overlay file path
	 */
	public static final String IMAGE_OVERLAY = "OVERLAY";

	/**
	 * input image filename (initial photo)
	 */
	public static final String IMAGE_SOURCE  = "PHOTO";
	
	public static final String BACKGROUND  = "BACKGROUND";
	
	/**
	 * A fling counts as a swipe only when it travels more than 120 px horizontally, drifts no more
	 * than 250 px vertically, and moves faster than 200 px/s horizontally.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    
    /**
     * Tolerance moves from the middle value 27 in steps of 6, two steps each way, giving the five
     * levels 15, 21, 27, 33 and 39 that setToleranceIndicator maps to buttons.
     */
    private static final float MIN_TOLERANCE = 15.F;
    private static final float TOLERANCE = 27.F;
    private static final float MAX_TOLERANCE = 39.F;
    private static final float TOLERANCE_STEP = 6.F;
    private static final int NUM_STEPS = 2;
	  
    /**
     * True while the activity is stopped
     */
    boolean mPaused = true;
    
	private GestureDetector mGestureDetector;

	private View.OnTouchListener mGestureListener;
	
	private OrientationEventListener mOrientationListener;

	/**
	 * ID of the view that currently receives touch events
	 */
	private int mCurrentTouchViewId;
	
	private View mRootView;
	
	private View mControlBar;

	private ImageZoomView mZoomPhotoView;

	private ImageView mBackgroundView;

	private ImageView mOverlayView;
	
	private BasicZoomControl mZoomPhotoControl;

    private LongPressZoomListener mZoomPhotoListener;

	/**
	 * Used both to build the on-screen transparent bitmap and, when saving, in storeImage, so the
	 * saved result matches the preview.
	 */
	private float mTolerance = TOLERANCE;
	
	private String mPhotoFileName = null;
	
	private String mOverlayFileName = null;

	/**
	 * Written by the createTransparent worker thread and shown by mUpdateTransparent; it is
	 * recycled before being replaced and in cleanup.
	 */
	private Bitmap mTransparentBitmap = null;

	/**
	 * Photo mode: 1 = plain photo, 2 = transparent photo over a background
	 */
	private int  mMode;

	private ProgressDialog mDialog = null;

	/**
	 * Shallow copies of the application's asset lists, filtered to the photo's orientation;
	 * mBackgroundIndex and mOverlayIndex index into these lists.
	 */
	private ArrayList<Asset> mBackgrounds = null;

	private ArrayList<Asset> mOverlays = null;

	/**
	 * Restored from preferences in onCreate and saved in onPause; setBackground ignores a restored
	 * value that is out of range after filtering.
	 */
	private int mBackgroundIndex = 0;

	private int mOverlayIndex = 0;
	  
	private ImageButton mCurrentImageTolerance = null;
	  
	private int mPhotoEffect = 1;
	
	private int mPhotoOrientation;
	
	/**
	 * A sample size of 2 decodes at half width and half height, a quarter of the pixels, for the
	 * photo, background and overlay shown on screen.
	 */
	private int mBitmapSampleSize = 2;
	
	/**
	 * Set when the display is wider than it is tall; the orientation listener then shifts its
	 * readings by 90 degrees.
	 */
	private boolean mNativeLandscape = false;
	
	/**
	 * Created on the UI thread along with the activity; worker threads post runnables here so that
	 * view updates run on that thread.
	 */
	final Handler mHandler = new Handler();
	
	/**
	 * Holds the button rotation last applied; in native landscape this is the remapped value, not
	 * the rounded sensor value.
	 */
	private int mLastOrientation = 0;

	private enum SWIPE_DIRECTION {
		SWIPE_LEFT,
		SWIPE_RIGHT
	};
	
	/**
	 * Turns a horizontal fling into a swipe call; the swipe is applied to whichever view
	 * mCurrentTouchViewId names.
	 */
	private class MyGestureDetector extends SimpleOnGestureListener {
	        
		@Override
	    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
	        try {
	        	Log.i(TAG, "****************************FLING EVENT *****************************");
				// Rejects mostly diagonal or vertical drags, for example a fling that drops 300 px
				// while moving sideways.
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
					return false;
				}

				// right to left swipe
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					swipe(SWIPE_DIRECTION.SWIPE_LEFT);
				} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					swipe(SWIPE_DIRECTION.SWIPE_RIGHT);
				}
			} 
	        catch (Exception e) { }

	        // The fling is never reported as consumed; mGestureListener returns true for the touch
	        // whatever this returns.
	        return false;
	    }
	}
	 
	/**
	 * Runs on the UI thread after the createTransparent worker finishes; it displays the new
	 * bitmap and closes the dialog that createTransparent opened.
	 */
	final Runnable mUpdateTransparent = new Runnable() {
		public void run() {
			loadPhoto(mTransparentBitmap);
			mDialog.dismiss();
		}
	};
	
	/**
	 * Runs on the UI thread after storeImage completes; it returns RESULT_OK and adds the current
	 * overlay's ID only when at least one overlay exists.
	 */
	final Runnable mUpdateSave = new Runnable() {
		public void run() {

			mDialog.dismiss();

			Intent intent = new Intent();
			if (mOverlays != null && mOverlays.size() > 0) 
				intent.putExtra(IMAGE_OVERLAY_ID, mOverlays.get(mOverlayIndex).getID());
			
			setResult(RESULT_OK, intent);

			finish();

		}
	};

	/**
	 * Shows a modal progress dialog and then rebuilds the transparent photo from the file on a
	 * worker thread with the current tolerance; the dialog stays up until mUpdateTransparent runs.
	 */
	protected void createTransparent() {
		mDialog = ProgressDialog.show(ReviewImage.this, "", getString(R.string.please_wait), true);
		// Detaches the old bitmap from the view before the worker recycles it, so the view never
		// draws a recycled bitmap.
		mZoomPhotoView.setImage(null);
		System.gc();
		Thread thread = new Thread() {
			public void run() {
				Log.i(TAG, "createTransparent: tolerance = " + mTolerance);
				if (mTransparentBitmap != null) {
					mTransparentBitmap.recycle();
					mTransparentBitmap = null;
				}
				mTransparentBitmap = BitmapUtils.createTransparent(mPhotoFileName, mTolerance);
				mHandler.post(mUpdateTransparent);
				System.gc();
			}
		};
		thread.start();
	}

	/**
	 * Frees every displayed bitmap first so that storeImage has memory to work with; the views
	 * stay empty because mUpdateSave finishes the activity.
	 */
	protected void saveImage() {

		mDialog = ProgressDialog.show(ReviewImage.this, "", getString(R.string.please_wait), true);
		cleanup();
		
        Thread thread = new Thread() {
			public void run() {
				//
				// Get the overlay
				//
				String overlayFileName = null;
				int overlayId = -1;
				if (mOverlays != null && mOverlays.size() > 0) {
					overlayFileName = mOverlays.get(mOverlayIndex).getFilePath();
					overlayId = mOverlays.get(mOverlayIndex).getID();
				}
				//
				// Get the overlay data
				//
				DataOverlays dataOverlays = getDataOverlays();
 
				// In green-screen mode the zoom view's source and destination rectangles and scale
				// factors go along, so the saved crop matches what the user framed; otherwise no
				// crop, a factor of 1 and tolerance 0 are used.
				if (Survey.PHOTO_MODE_GREEN_SCREEN == mMode) {
					float widthFactor = calculateZoomFactorX(mZoomPhotoView);
					float heightFactor = calculateZoomFactorY(mZoomPhotoView);
					String backgroundFileName = null;
					if (mBackgrounds !=null && mBackgrounds.size() > 0)
						backgroundFileName = mBackgrounds.get(mBackgroundIndex).getFilePath();

					BitmapUtils.storeImage(mPhotoFileName, backgroundFileName, overlayFileName, mZoomPhotoView.getRectSrc(),
							mZoomPhotoView.getRectDst(), widthFactor, heightFactor, mPhotoEffect, mTolerance, overlayId, dataOverlays);
				}
				else {
					BitmapUtils.storeImage(mPhotoFileName, null, overlayFileName, null,
							null, 1, 1, mPhotoEffect, 0.F, overlayId, dataOverlays);
				}

				mHandler.post(mUpdateSave);
			}
		};

		thread.start();
	}

	/**
	 * Scales view pixels to the 1024-wide output; for example, a view 512 px wide gives a factor
	 * of 2.0.
	 */
	private float calculateZoomFactorX(ImageZoomView view) {
		float width = view.getWidth();
		Log.i(TAG, "calculateZoomFactor: view width=" + width);
		return 1024 / width;
    }

	/**
	 * Scales view pixels to the 768-high output; for example, a view 384 px high gives a factor of
	 * 2.0.
	 */
	private float calculateZoomFactorY(ImageZoomView view) {
		float height = view.getHeight();
		Log.i(TAG, "calculateZoomFactor: view width=" + height);
		return 768 / height;
    }

	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// check if this is a landscape device
		WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();

		// A display that is wider than it is tall is treated as a native-landscape device for the
		// orientation remapping.
		if (display.getWidth() > display.getHeight()) {
			mNativeLandscape = true;
		}
		
		setDefaultKeyMode(DEFAULT_KEYS_SHORTCUT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.review_image);
        mRootView = findViewById(R.id.root);
	    mControlBar = findViewById(R.id.control_bar);
        mZoomPhotoView = (ImageZoomView) findViewById(R.id.review_image);
        mBackgroundView = (ImageView) findViewById(R.id.review_background);  
        mOverlayView = (ImageView) findViewById(R.id.review_overlay);  
 
        SharedPreferences preferences = getSharedPreferences("ActivatorPrefs", MODE_PRIVATE);
        mBackgroundIndex = preferences.getInt("photoBackgroundIndex", 0);

		mPhotoFileName = getIntent().getStringExtra(IMAGE_SOURCE);
        // The photo orientation decides which assets survive removeInvalidAssets and whether
        // loadPhoto rotates the bitmap.
        mPhotoOrientation = BitmapUtils.getImageOrientation(mPhotoFileName);
 		mPhotoEffect = getIntent().getIntExtra("EFFECT", BitmapUtils.EFFECT_NONE);
		mOverlayFileName = getIntent().getStringExtra(IMAGE_OVERLAY);
		
		// getOverlayFiles must fill mOverlays before setOverlayIndex searches it for the initial
		// path and setOverlay decodes the chosen file.
		getOverlayFiles();
		setOverlayIndex();
		setOverlay();

		mMode = getIntent().getIntExtra("PHOTO_MODE", Survey.PHOTO_MODE_OVERLAY);
		
        PreviewFrameLayout previewFrameLayout = (PreviewFrameLayout) findViewById(R.id.frame_layout);
		
		previewFrameLayout.setAspectRatio(ASPECT_RATIO);

        // Any exception while loading the photo cancels the activity.
        if (!init()) {
            setResult(RESULT_CANCELED, new Intent());
            finish();
            return;
        }

		// Backgrounds are loaded only in green-screen mode; otherwise mBackgrounds stays null and
		// swipeBackground returns at once.
		if (Survey.PHOTO_MODE_GREEN_SCREEN == mMode) {
			getBackgroundFiles();
			setBackground();
    	}
        else {
        	// Without a menu in overlay mode, touches stay on the overlay view, so swipes always
        	// change the overlay.
        	mCurrentTouchViewId = R.id.review_overlay;
            mOverlayView.setOnTouchListener(mGestureListener);
        }
    }
	
    @Override
    public void onStart() {
		super.onStart();
        mPaused = false;  
    }
    
    @Override
    protected void onPause() {
    	// Stops sensor callbacks while the activity is in the background and saves the background
    	// index.
    	mOrientationListener.disable();
    	savePreferences();
    	super.onPause();
    }
    
    @Override
    public void onResume() {
		super.onResume();
    	mOrientationListener.enable();
    }
    
    @Override
    public void onStop() {
		super.onStop();
        mPaused = true;
    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
    	if (Survey.PHOTO_MODE_OVERLAY == mMode)
    		return super.onCreateOptionsMenu(menu);

    	MenuInflater inflater = getMenuInflater();
    	inflater.inflate(R.menu.review_gs, menu);
    	return true;
    }
    
    @Override
	public boolean onOptionsItemSelected (MenuItem item) {
    	int itemId = item.getItemId();
    	switch (itemId) {
    	case R.id.background:
    		item.setChecked(true);
    		setTouchView(R.id.review_background);
    		setSwipeIndicator(mBackgroundIndex + 1, mBackgrounds.size());
    		break;
    	case R.id.overlay:
    		item.setChecked(true);
    		setTouchView(R.id.review_overlay);
    		setSwipeIndicator(mOverlayIndex + 1, mOverlays.size());
    		break;
    	case R.id.photo:
    		item.setChecked(true);
    		setTouchView(R.id.review_image);
      		break;
      	case R.id.reset_zoom:
      		resetZoomState();
      		break;
    	}
    	return super.onOptionsItemSelected(item);
    }
    
	@Override
	public void onClick(View view) {
		Intent intent = new Intent();
		int index = view.getId();
		switch (index) {
		case R.id.btn_done:
			saveImage();
			break;
		case R.id.btn_delete:
            // Cancel and delete the photo
            File cameraFile = new File(mPhotoFileName);
            cameraFile.delete();
            cleanup();
            setResult(RESULT_CANCELED, intent);
            finish();
            break;
		}		
	}
  	
	/**
	 * Rotates the two control buttons so their icons stay upright as the device turns.
	 */
	private void setOrientation(int degree) {
		RotateImageView view = (RotateImageView)findViewById(R.id.btn_delete);
		view.setDegree(degree);
		view = (RotateImageView)findViewById(R.id.btn_done);
		view.setDegree(degree);
	}

	/**
	 * Treats -1 as 0 and snaps to the nearest multiple of 90; for example, 100 becomes 90, 200
	 * becomes 180, and 320 wraps to 0 because it is at least 315.
	 */
	private int roundOrientation(int orientation) {
		if (orientation == -1) orientation = 0;

		orientation %= 360;
		int retVal = 0;

		if (orientation < (0 * 90) + 45)
			retVal = 0;
		else if (orientation < (1 * 90) + 45)
			retVal = 90;
		else if (orientation < (2 * 90) + 45)
			retVal = 180;
		else if (orientation < (3 * 90) + 45)
			retVal = 270;
		else {
			retVal = 0;
		}

		return retVal;
	}

	private void setTouchView(int viewId) {
		mCurrentTouchViewId = viewId;
		switch (viewId) {
		case R.id.review_image:
			mBackgroundView.setOnTouchListener(null);
			mOverlayView.setOnTouchListener(null);
            mZoomPhotoView.setOnTouchListener(mZoomPhotoListener);
			break;
		case R.id.review_background:
            mZoomPhotoView.setOnTouchListener(null);
            mOverlayView.setOnTouchListener(null);
            mBackgroundView.setOnTouchListener(mGestureListener);
			break;
		case R.id.review_overlay:
            mZoomPhotoView.setOnTouchListener(null);
            mBackgroundView.setOnTouchListener(null);
            mOverlayView.setOnTouchListener(mGestureListener);
			break;
		}
	}
	/**
     * Create the orientation listener object
     */
    private void createOrientationListener() {
    	mOrientationListener = new OrientationEventListener(this) {
			@Override
			public void onOrientationChanged(int orientation) {

				if (orientation != ORIENTATION_UNKNOWN) {
					// Known readings get 90 added before rounding, so a sensor reading of 0
					// becomes 90; unknown (-1) becomes 0 in roundOrientation.
					orientation += 90;
				}
				
				orientation = roundOrientation(orientation);

				// In native landscape the stored value is the rounded reading minus 90, so adding
				// 90 back recovers it; for example, rounded 180 is stored as 90 and (90+90)%360 =
				// 180, so a repeat reading changes nothing.
				if( orientation != (mNativeLandscape ? (mLastOrientation + 90) % 360 : mLastOrientation) ) {

					mLastOrientation = orientation;
					Log.i(TAG, "Degree=" + mLastOrientation);
					if (mNativeLandscape) {
						// Subtracts 90 degrees modulo 360, so 0 maps to 270 and 90 maps to 0.
						switch (mLastOrientation) {
						case 0:
							mLastOrientation = 270;
							break;
						case 90:
							mLastOrientation = 0;
							break;
						case 180:
							mLastOrientation = 90;
							break;
						case 270:
							mLastOrientation = 180;
							break;
						}
					}
					Log.i(TAG, "Degree=" + mLastOrientation);

					setOrientation(mLastOrientation);
				}
			}
		};
        mOrientationListener.enable();
    }
	/**
	 * create gesture listeners
	 */
	private void createGestureDetector() {
		 // Forwards every touch to the fling detector and always returns true, so the view keeps
		 // getting the move and up events that finish the fling.
		 mGestureDetector = new GestureDetector( new MyGestureDetector());
		 mGestureListener = new OnTouchListener() {
			 @Override
			 public boolean onTouch(View v, MotionEvent event) {
				 if (mGestureDetector.onTouchEvent(event))
					 return true;
				 return true;
		     }
		 };  
	}
	
    /**
     * The long-press listener drives BasicZoomControl, which changes the zoom state that the view
     * observes; this must run before setTouchView attaches mZoomPhotoListener.
     */
    private void initPhotoView() {
    	mZoomPhotoControl = new BasicZoomControl();
        mZoomPhotoListener = new LongPressZoomListener(getApplicationContext());
        mZoomPhotoListener.setZoomControl(mZoomPhotoControl);
        mZoomPhotoView.setZoomState(mZoomPhotoControl.getZoomState());
        resetZoomState();
    }
	
	/**
	 * Setup the control bar and establish listeners
	 */
	private void createControlBar() {
    	if (Survey.PHOTO_MODE_GREEN_SCREEN == mMode) {
    		// The middle level button starts as current, matching the initial tolerance of 27.
    		mCurrentImageTolerance = (ImageButton) findViewById(R.id.review_greenscreen_level3);
    		ImageButton button = (ImageButton) findViewById(R.id.review_greenscreen_increase);
    		button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Rejects steps that would leave the range; for example, 33+6 = 39 is allowed
					// but 39+6 is not.
					if (mTolerance + TOLERANCE_STEP <= MAX_TOLERANCE) {
						mTolerance += TOLERANCE_STEP;
						setToleranceIndicator();
						createTransparent();
					}
				}
    		});
    		button = (ImageButton) findViewById(R.id.review_greenscreen_decrease);
    		button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mTolerance - TOLERANCE_STEP >= MIN_TOLERANCE) {
						mTolerance -= TOLERANCE_STEP;
						setToleranceIndicator();
						createTransparent();
					}
				}
    		});
    	}
    	else {
    		LinearLayout linLayout = (LinearLayout) findViewById(R.id.review_greenscreen_controls);
    		linLayout.setVisibility(View.GONE);
    	}
    	
		// Done and delete route to this activity's onClick, and their parent containers are made
		// visible.
		int[] imageButtonIds = {
				R.id.btn_delete,
				R.id.btn_done };
		
		for (int i = 0; i < imageButtonIds.length; i++) {
			int id = imageButtonIds[i];
			View view = mControlBar.findViewById(id);
			view.setOnClickListener(this);
			((View) view.getParent()).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Builds the controls, listeners and zoom view before loading the photo and returns false on
	 * failure; in green-screen mode the load runs on a worker thread, so failures there are not
	 * caught here.
	 */
	private boolean init() {
		createControlBar();
		createOrientationListener();
		createGestureDetector();
		initPhotoView();

		setTouchView(R.id.review_image);
		
		try {
			if (Survey.PHOTO_MODE_GREEN_SCREEN == mMode)
				createTransparent();
			else {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = mBitmapSampleSize;
				Bitmap bitmap = BitmapFactory.decodeFile(mPhotoFileName, options);
                loadPhoto(bitmap);
			}
			return true;
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			return false;
		}
	}

    private void loadPhoto(Bitmap bitmap) {

    	// Portrait photos are rotated 270 degrees so they display in the landscape frame.
    	if (BitmapUtils.PORTRAIT == mPhotoOrientation) {
    		Matrix matrix = new Matrix();
    		matrix.postRotate(270);
    		bitmap = Bitmap.createBitmap(bitmap , 0, 0, bitmap.getWidth(),bitmap.getHeight(),matrix,true);
    	}

    	mZoomPhotoView.setImage(bitmap);
        // The aspect quotient is updated after the image changes so that pan and zoom limits fit
        // the new bitmap's shape.
        mZoomPhotoControl.setAspectQuotient(mZoomPhotoView.getAspectQuotient());
    } 

	/**
	 * Empties the zoom view before the transparent bitmap is recycled, so nothing displays a
	 * recycled bitmap.
	 */
	private void cleanup() {
    	mZoomPhotoView.setImage(null);
    	releaseImageView(R.id.review_overlay);
    	releaseImageView(R.id.review_background);
    	if (mTransparentBitmap != null) {
    		mTransparentBitmap.recycle();
    		mTransparentBitmap = null;
    	}
    	System.gc();
	}
	
	/**
	 * Casts the current drawable to BitmapDrawable, recycles its bitmap and clears the view; a
	 * view with no drawable is left alone.
	 */
	private void releaseImageView(int id) {
  		ImageView imageView = (ImageView) findViewById(id);
		Drawable oldDrawable = imageView.getDrawable();
		if (oldDrawable != null) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) oldDrawable;
			Bitmap bitmap = bitmapDrawable.getBitmap();
			bitmap.recycle();
			imageView.setImageBitmap(null);
		}
	}
	
	/**
	 * Pare the list of assets down to only those that work with the photo orientation
	 * @param assets
	 */
	private void removeInvalidAssets(ArrayList<Asset> assets) {
		// Walks backward so that removing an element does not shift an unvisited one into the
		// current index.
		for (int i = assets.size() - 1; i >= 0; i--)
			if (assets.get(i).getOrientation() != mPhotoOrientation)
				assets.remove(i);
	}
	
	/**
	 * Leaves the index at 0 when there is no initial path or no match; if several paths match, the
	 * last one wins.
	 */
	private void setOverlayIndex() {
		if (mOverlayFileName == null)
			return;
		for (int i = 0; i < mOverlays.size(); i++)
			if (mOverlays.get(i).getFilePath().compareTo(mOverlayFileName) == 0)
				mOverlayIndex = i;
	}
	
    @SuppressWarnings("unchecked")
	private void getBackgroundFiles() {
		// Cloning keeps the filtering from altering the application's own list, though the Asset
		// objects are shared.
		mBackgrounds = (ArrayList<Asset>) ((ApplicationEx) getApplication()).getBackgrounds().clone();
		removeInvalidAssets(mBackgrounds);
    }
	
    @SuppressWarnings("unchecked")
	private void getOverlayFiles() {
		mOverlays = (ArrayList<Asset>) ((ApplicationEx) getApplication()).getOverlays().clone();
		removeInvalidAssets(mOverlays);
    }

	/**
	 * Decodes the selected background at half size and rotates it if it is taller than wide; for
	 * example, a 600x800 file decodes to 300x400 and becomes 400x300.
	 */
	private void setBackground() {
		if (mBackgrounds == null)
			return;
		if (mBackgroundIndex < 0 || mBackgroundIndex >= mBackgrounds.size())
			return;
		  
		releaseImageView(R.id.review_background);
		// The index text is shared with overlays, so the last call to setBackground or setOverlay
		// decides what it shows.
		setSwipeIndicator(mBackgroundIndex + 1, mBackgrounds.size());
    
		String backgroundFileName = mBackgrounds.get(mBackgroundIndex).getFilePath();
		
	  	BitmapFactory.Options options = new BitmapFactory.Options();
	  	options.inSampleSize = mBitmapSampleSize;
	  	Bitmap bitmap = BitmapFactory.decodeFile(backgroundFileName, options);
	  	int imageW = bitmap.getWidth();
	  	int imageH = bitmap.getHeight();
	  	
	  	if (imageH > imageW) {
	  		Matrix matrix = new Matrix();
	  		matrix.postRotate(270);
	  		bitmap = Bitmap.createBitmap(bitmap , 0, 0, imageW, imageH, matrix, true);
	  	}

	  	mBackgroundView.setImageBitmap(bitmap);
 	}
 	 
	/**
	 * Works like setBackground for the selected overlay, releasing the previous overlay bitmap
	 * first.
	 */
	private void setOverlay() {
		if (mOverlays == null)
			return;
		if (mOverlayIndex < 0 || mOverlayIndex >= mOverlays.size())
			return;
		  
		releaseImageView(R.id.review_overlay);
		setSwipeIndicator(mOverlayIndex + 1, mOverlays.size());
    
		String overlayFileName = mOverlays.get(mOverlayIndex).getFilePath();
		
	  	BitmapFactory.Options options = new BitmapFactory.Options();
	  	options.inSampleSize = mBitmapSampleSize;
	  	Bitmap bitmap = BitmapFactory.decodeFile(overlayFileName, options);
	  	int imageW = bitmap.getWidth();
	  	int imageH = bitmap.getHeight();
	  	
	  	if (imageH > imageW) {
	  		Matrix matrix = new Matrix();
	  		matrix.postRotate(270);
	  		bitmap = Bitmap.createBitmap(bitmap , 0, 0, imageW, imageH, matrix, true);
	  	}

	  	mOverlayView.setImageBitmap(bitmap);
 	} 
	
	/**
	 * Shows a 1-based position such as "2 of 5" in the single TextView that backgrounds and
	 * overlays share.
	 */
	private void setSwipeIndicator(int index, int size) {
		TextView textView = (TextView) findViewById(R.id.review_background_index);
		String indicator = index + " of " + size;
		textView.setText(indicator);
	}

	private void setToleranceIndicator() {
	    ImageButton newImageButton = null;	
		// Maps tolerance to a level offset: 15 gives -2 (level5), 27 gives 0 (level3) and 39 gives
		// 2 (level1), so higher tolerance selects a lower-numbered button.
		int level = (int)((mTolerance - TOLERANCE) / TOLERANCE_STEP);
		switch (level) {
		case -1 * NUM_STEPS:
			newImageButton = (ImageButton) findViewById(R.id.review_greenscreen_level5);
			break;
		case -1 * (NUM_STEPS - 1):
			newImageButton = (ImageButton) findViewById(R.id.review_greenscreen_level4);
			break;
		case 0:
			newImageButton = (ImageButton) findViewById(R.id.review_greenscreen_level3);
			break;
		case 1:
			newImageButton = (ImageButton) findViewById(R.id.review_greenscreen_level2);
			break;
		case NUM_STEPS:
			newImageButton = (ImageButton) findViewById(R.id.review_greenscreen_level1);
			break;
		}
		// The previous current button is reset to the normal drawable only when the new level
		// matched a case.
		if (newImageButton != null) {
			mCurrentImageTolerance.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_gstolerance_level));
			newImageButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_gstolerance_level_current));
			mCurrentImageTolerance = newImageButton;
		}

	}

	private void savePreferences() {
        SharedPreferences.Editor editor= getSharedPreferences("ActivatorPrefs", MODE_PRIVATE).edit();
		editor.putInt("photoBackgroundIndex", mBackgroundIndex);
		// commit writes synchronously, so the index is saved before onPause returns.
		editor.commit();
	}
	
	/**
	 * Centers the pan at 0.5 and sets zoom 1 to show the whole photo, then notifies observers so
	 * the view redraws.
	 */
	private void resetZoomState() {
		mZoomPhotoControl.getZoomState().setPanX(0.5f);
		mZoomPhotoControl.getZoomState().setPanY(0.5f);
		mZoomPhotoControl.getZoomState().setZoom(1f);
        mZoomPhotoControl.getZoomState().notifyObservers();
	}
 	
	/**
	 * Returns null when there is no overlay list; otherwise it returns the data overlays of the
	 * application's current survey.
	 */
	private DataOverlays getDataOverlays() {
		if (mOverlays == null)
			return null;
		
		return ((ApplicationEx)getApplication()).getSurvey().getDataOverlays();
	}

	
	/**
	 * A left swipe moves to the next background and a right swipe to the previous one, with no
	 * wrapping; for example, a right swipe at index 0 does nothing.
	 */
	private void swipeBackground(SWIPE_DIRECTION direction) {
		
		Log.i(TAG, "********************* swipeBackground*********************");

		if (mBackgrounds == null)
			return;

		if (mBackgrounds.size() == 0)
			return;
				
		if (SWIPE_DIRECTION.SWIPE_RIGHT == direction) {
			if (0 == mBackgroundIndex)
				return;
			--mBackgroundIndex;
		}
		else if (SWIPE_DIRECTION.SWIPE_LEFT == direction) {
			if (mBackgrounds.size() == ( mBackgroundIndex + 1))
				return;
			++mBackgroundIndex;
		}
	
		setBackground();
	}
	

	/**
	 * Follows the same stepping rules as swipeBackground, applied to overlays.
	 */
	private void swipeOverlay(SWIPE_DIRECTION direction) {
		
		Log.i(TAG, "********************* swipeOverlay *********************");

		if (mOverlays == null)
			return;

		if (mOverlays.size() == 0)
			return;
		
		if (SWIPE_DIRECTION.SWIPE_RIGHT == direction) {
			if (0 == mOverlayIndex)
				return;
			--mOverlayIndex;
		}
		else if (SWIPE_DIRECTION.SWIPE_LEFT == direction) {
			if (mOverlays.size() == ( mOverlayIndex + 1))
				return;
			++mOverlayIndex;
		}
	
		setOverlay();
	}
	/**
	 * Swipes go to backgrounds or overlays only; the photo view uses the zoom listener, so it
	 * never reaches here.
	 */
	private void swipe(SWIPE_DIRECTION direction) {
		
		int viewId = mCurrentTouchViewId;
		
		if (R.id.review_background == viewId)
			swipeBackground(direction);
		else if (R.id.review_overlay == viewId)
			swipeOverlay(direction);
	}
}
