/*
 * Reviews a just-captured photo before it is kept or thrown away. The photo is shown with an
 * overlay image on top and, in green-screen mode, a background image behind a copy of the photo
 * made partly transparent. onCreate reads the photo path, mode and asset choices from the
 * launching Intent and restores the last background index from preferences. It drops assets whose
 * orientation or name prefix does not fit, and init wires controls and loads the photo before the
 * overlay and background are drawn. setTouchView routes touches to one layer at a time, either
 * zoom/pan or swipe through the asset lists, and slow bitmap work runs on a worker thread that
 * posts back through mHandler.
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
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralrotia.activator.client.android.utils.BitmapUtils;
import com.ralrotia.activator.client.android.utils.ITItemDetails;
import com.ralrotia.activator.client.android.zoom.BasicZoomControl;
import com.ralrotia.activator.client.android.zoom.ImageZoomView;
import com.ralrotia.activator.client.android.zoom.LongPressZoomListener;

import java.io.File;
import java.util.ArrayList;

public class ReviewImage2 extends Activity implements View.OnClickListener {

  private final static String TAG = "ReviewImage";
  public static final String BACKGROUND = "BACKGROUND";
  public static final String BACKGROUND_PREFIX = "BACKGROUND_PREFIX";
  public static final String IMAGE_OVERLAY = "OVERLAY";
  public static final String IMAGE_OVERLAY_ID = "OVERLAY_ID";
  public static final String IMAGE_SOURCE = "PHOTO";
  
  /**
   * The cast makes the division floating point, giving about 1.333 rather than the integer 1;
   * PreviewFrameLayout receives it in onCreate.
   */
  private static final double ASPECT_RATIO = (double)4 / 3;
  
  /**
   * Tolerance moves in steps of 6 between 15 and 39, giving the five values 15, 21, 27, 33 and 39,
   * one for each green-screen level button.
   */
  private static final float MIN_TOLERANCE = 15f;
  private static final float MAX_TOLERANCE = 39f;
  private static final float TOLERANCE = 27f;
  private static final float TOLERANCE_STEP = 6f;

  /**
   * Used as BitmapFactory inSampleSize, so every decoded photo, background and overlay is half the
   * file's width and height, a quarter of its pixels.
   */
  private static final int NUM_STEPS = 2;
  
  private static final int FILTER_CARTOONIZE = 1;
  private static final int FILTER_CLASSIC = 2;
  private static final int FILTER_COLORIZE = 3;
  private static final int FILTER_FUSAIN = 4;
  private static final int FILTER_GRAY = 5;
  private static final int FILTER_MOSAIC = 6;
  private static final int FILTER_NOSTALGIA = 7;
  private static final int FILTER_OLDPHOTO = 8;
  private static final int FILTER_PENCILCOLORSKETCH = 9;
  private static final int FILTER_POPART = 10;
  private static final int FILTER_RETRO = 11;
  private static final int FILTER_SEPIA = 12;
  private static final int FILTER_VINTAGE = 13;
  
  private int mFilterOperation;  
  private int mFilterLevel;

  private ImageZoomView mZoomPhotoView;
  private ImageView mBackgroundView;
  private ImageZoomView mOverlayView;

  private GestureDetector mGestureDetector;
  private View.OnTouchListener mGestureListener;
  
  private BasicZoomControl mZoomPhotoControl;
  private LongPressZoomListener mZoomPhotoListener;

  private BasicZoomControl mZoomOverlayControl;
  private LongPressZoomListener mZoomOverlayListener;
  
  /**
   * Set to false in onStart and back to true in onStop.
   */
  boolean mPaused = true;

  private View mControlBar;

  private OrientationEventListener mOrientationListener;

  private int mPhotoOrientation;

  private View mRootView;

  /**
   * Read from the PHOTO_MODE extra with overlay mode as the default; green-screen mode selects the
   * transparent-photo path, the tolerance controls and the background list.
   */
  private int mMode;

  private float mTolerance = TOLERANCE;

  private String mPhotoFileName = null;
  private String mOverlayFileName = null;
  private String mBackgroundPrefix = null;

  private DataOverlays mDataOverlays = null;
 
  /**
   * Written by the worker thread in createTransparent and shown on the UI thread by
   * mUpdateTransparent. The old bitmap is recycled before a new one is made and again in cleanup.
   */
  private Bitmap mTransparentBitmap = null;

  /**
   * Shared by createTransparent and saveImage; the runnable each one posts dismisses it.
   */
  private ProgressDialog mDialog = null;

  private ArrayList<Asset> mBackgrounds = null;
  private ArrayList<Asset> mOverlays = null;
  
  /**
   * Indices into the filtered lists, not the application-wide ones. The background index is saved
   * in onPause and restored in onCreate.
   */
  private int mBackgroundIndex = 0;
  private int mOverlayIndex = 0;
  
  /**
   * The layer that currently receives touch; swipe and resetZoomState branch on it too.
   */
  private int mCurrentTouchViewId;

  /**
   * The level button currently drawn as selected, so setToleranceIndicator can restore its normal
   * background before highlighting the new one.
   */
  private ImageButton mCurrentImageTolerance = null;
  
  private int mPhotoEffect = 1;
  
  private int mBitmapSampleSize = NUM_STEPS;
  
  private boolean mDisplayFilters = false;
  
  private String mFilterList = null;
  private int mDefaultFilter = -1;
  private int mDefaultFilterLevel = -1;

  private SeekBar mFilterLevelView;
  private ListView mFiltersListView;
  private ImageView mFilterButtonView = null;
  private ImageView mFilterLevelButtonView = null;

  /*
   * flag indicating that the device's natural screen orientation is landscape
   */
  private boolean mNativeLandscape = false;

  /**
   * mLastRoundedOrientation holds the rounded sensor angle and is used to detect changes;
   * mLastOrientation is the same angle remapped for native-landscape devices and is what the
   * buttons get.
   */
  private int mLastOrientation = 0;

  private int mLastRoundedOrientation = 0;
  
  /**
   * Snaps an angle to the nearest quarter turn, treating -1 (unknown) as 0. The modulo is needed
   * because the caller adds 90 first: 300+90=390 becomes 30, which rounds to 0, and 100 rounds to
   * 90.
   */
  private int roundOrientation(int oRaw) {

    int displayOrientation = oRaw;
    
    // round orientation
    if (-1 == oRaw) {
      displayOrientation = 0;
    }

    int normalizedOrientation = displayOrientation % 360;
    
    int oRounded;
    
    if (normalizedOrientation < 45) {
      oRounded = 0;
    } else if (normalizedOrientation < 135) {
      oRounded = 90;
    } else if (normalizedOrientation < 225) {
      oRounded = 180;
    } else if (normalizedOrientation < 315) {
      oRounded = 270;
    } else {
      oRounded = 0;
    }
    
    return oRounded;
  }

  /**
   * Passes the angle to the delete and done buttons so their icons follow the device rotation
   * while the layout itself stays fixed.
   */
  private void setOrientation(int orientation) {

    RotateImageView v = (RotateImageView)findViewById(R.id.btn_delete);
    v.setDegree(orientation);
    v = (RotateImageView)findViewById(R.id.btn_done);
    v.setDegree(orientation);
  }
  
  /**
   * Clears the listeners on the other two layers, so at most one layer reacts to touch. The photo
   * and overlay get zoom/pan listeners and the background gets the swipe gesture listener. With no
   * overlays, mZoomOverlayListener is null and the overlay gets no listener; an unknown id is
   * stored but no listener changes.
   */
  private void setTouchView(int id) {

    mCurrentTouchViewId = id;
    
    switch (mCurrentTouchViewId) {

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
      mOverlayView.setOnTouchListener(mZoomOverlayListener);
      break;
      
    default:
      
      break;
      
    }
  }
  
  /**
   * Adds 90 to each known angle before rounding, and acts only when the rounded value changes, so
   * small sensor jitter does not rotate the buttons. On native-landscape devices the value is
   * remapped: for example sensor 10 becomes 100, rounds to 90, and maps to 0. The listener is
   * enabled at once, disabled in onPause and enabled again in onResume.
   */
  private void createOrientationListener() {

    mOrientationListener = new OrientationEventListener(this) {

      @Override
      public void onOrientationChanged(int orientation) {

        int displayOrientation = orientation;

        // round orientation
        if (-1 != orientation) {
          displayOrientation = orientation + 90;
        }

        int oRounded = roundOrientation(displayOrientation);
        
        if (oRounded != mLastRoundedOrientation) {

          mLastRoundedOrientation = oRounded;
          mLastOrientation = oRounded;

          if (mNativeLandscape) {
            switch (mLastOrientation) {
            case 90:
              mLastOrientation = 0;
              break;
            case 270:
              mLastOrientation = 180;
              break;
            case 180:
              mLastOrientation = 90;
              break;
            case 0:
            default:
              mLastOrientation = 270;
              break;
            }
          }

          setOrientation(mLastOrientation);
        }
      }
    };
    
    mOrientationListener.enable();
  }
 
  /**
   * Links the zoom control, the long-press listener and the view through one shared zoom state, so
   * gestures picked up by the listener change what the view draws. It must run before loadPhoto,
   * which uses mZoomPhotoControl.
   */
  private void initPhotoView() {
    
    mZoomPhotoControl = new BasicZoomControl();
    mZoomPhotoListener = new LongPressZoomListener(getApplicationContext());
    mZoomPhotoListener.setZoomControl(mZoomPhotoControl);
    mZoomPhotoView.setZoomState(mZoomPhotoControl.getZoomState());
    resetZoomState(mZoomPhotoControl);
  }
  
  /**
   * With no overlays this returns early, so mZoomOverlayControl stays null; resetZoomState checks
   * for that. setOverlay reaches the control only when the list is non-empty.
   */
  private void initOverlayView() {

    if ((null == mOverlays) || (0 == mOverlays.size())) {
      return;
    }
    
    mZoomOverlayControl = new BasicZoomControl();
    mZoomOverlayListener = new LongPressZoomListener(getApplicationContext());
    mZoomOverlayListener.setZoomControl(mZoomOverlayControl);
    mOverlayView.setZoomState(mZoomOverlayControl.getZoomState());
    resetZoomState(mZoomOverlayControl);
  }

  /**
   * In green-screen mode the increase and decrease buttons step the tolerance and rebuild the
   * transparent photo. In other modes the tolerance panel is hidden. The delete and done buttons
   * always report to onClick, and their parent containers are made visible.
   */
  private void createControlBar() {
    
    if (Survey.PHOTO_MODE_GREEN_SCREEN == mMode) {

      mCurrentImageTolerance = (ImageButton)findViewById(R.id.review_greenscreen_level3);  // middle
      ImageButton b = (ImageButton)findViewById(R.id.review_greenscreen_increase);
      b.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
         
        // The bound check stops at the ends: at 39, 39+6=45 exceeds the maximum, so nothing
        // changes and no new processing starts.
        if ((mTolerance + TOLERANCE_STEP) <= MAX_TOLERANCE) {
          mTolerance += TOLERANCE_STEP;
          setToleranceIndicator();
          createTransparent();
        }
        }

      });
      
      b = (ImageButton)findViewById(R.id.review_greenscreen_decrease);
      b.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        
        if ((mTolerance - TOLERANCE_STEP) >= MIN_TOLERANCE) {
          mTolerance -= TOLERANCE_STEP;
          setToleranceIndicator();
          createTransparent();
        }
      }
    });
    } else {
      LinearLayout l = (LinearLayout)findViewById(R.id.review_greenscreen_controls);
      l.setVisibility(LinearLayout.GONE);
    }

    int[] panelButtons = {
        R.id.btn_delete, R.id.btn_done
    };

    for (int buttonId : panelButtons) {

    View button = mControlBar.findViewById(buttonId);

    button.setOnClickListener(this);
    View p = (View)button.getParent();
    p.setVisibility(ImageButton.VISIBLE);
    }
  }
  
  /**
   * Builds the controls and listeners first, then loads the photo. Any exception thrown on this
   * thread makes it return false, and onCreate then cancels the activity. In green-screen mode the
   * photo is built on a separate thread, outside this try.
   */
  private boolean init() {

    createControlBar();
    createOrientationListener();
    createGestureDetector();
    initPhotoView();
    initOverlayView();
    initFilters();

    boolean success = true;
    
    try {
      
      if (Survey.PHOTO_MODE_GREEN_SCREEN == mMode) {
        createTransparent();
      } else {
        
        // Decodes at reduced size. With no default filter the bitmap is shown directly; otherwise
        // applyFilter is called with the stored operation and default level.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = mBitmapSampleSize;
        Bitmap image = BitmapFactory.decodeFile(mPhotoFileName, options);
        if (-1 == mDefaultFilter) {
          loadPhoto(image);
        } else {
          applyFilter(mFilterOperation, mDefaultFilterLevel);
        }
      }
    } catch (Exception e) {
      success = false;
      Log.e(TAG, e.toString());
    }

    return success; 
  }

  /**
   * Portrait photos are turned 270 degrees so they fill the landscape frame. The aspect quotient
   * is then refreshed so zoom limits match the new bitmap. Called on the UI thread from init and
   * from mUpdateTransparent.
   */
  private void loadPhoto(Bitmap image) {

    if (BitmapUtils.PORTRAIT == mPhotoOrientation) {
      Matrix matrix = new Matrix();
      matrix.postRotate(270);
      image = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true); 
    }
    
    mZoomPhotoView.setImage(image);
    mZoomPhotoControl.setAspectQuotient(mZoomPhotoView.getAspectQuotient());
  }

  /**
   * Created while the activity is constructed on the main thread, so runnables posted from the
   * worker thread run on the UI thread.
   */
  final Handler mHandler = new Handler();
  
  @Override
  public void onCreate(Bundle bundle) {

    super.onCreate(bundle);
    
    Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
  
    // Compares the display size at creation; width greater than height marks the device as native
    // landscape for the orientation remapping.
    if (display.getWidth() > display.getHeight()) {
      
      // note: native landscape
      mNativeLandscape = true;
    }
    
    setDefaultKeyMode(DEFAULT_KEYS_SHORTCUT);

    requestWindowFeature(Window.FEATURE_NO_TITLE);
    Window window = getWindow();
    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

    setContentView(R.layout.review_image2);
    
    mRootView = findViewById(R.id.root);
    mControlBar = findViewById(R.id.control_bar);

    mZoomPhotoView = (ImageZoomView)findViewById(R.id.review_image);
    mBackgroundView = (ImageView)findViewById(R.id.review_background);
    mOverlayView = (ImageZoomView)findViewById(R.id.review_overlay);

    // The restored index may be beyond the filtered background list; setBackground then leaves the
    // view empty rather than failing.
    SharedPreferences prefs = getSharedPreferences("ActivatorPrefs", Activity.MODE_PRIVATE);
    mBackgroundIndex = prefs.getInt("photoBackgroundIndex", 0);
    
    mPhotoFileName = getIntent().getStringExtra(IMAGE_SOURCE);
    // This orientation decides which assets removeInvalidAssets keeps and whether loadPhoto
    // rotates the photo.
    mPhotoOrientation = BitmapUtils.getImageOrientation(mPhotoFileName);
    mPhotoEffect = getIntent().getIntExtra("EFFECT", BitmapUtils.EFFECT_NONE); 

    mOverlayFileName = getIntent().getStringExtra(IMAGE_OVERLAY);
    // Overlays must be loaded before setOverlayIndex searches them. mBackgroundPrefix is still
    // null at this point, so the prefix filter is not applied to overlays.
    getOverlayFiles();
    setOverlayIndex();

    mBackgroundPrefix = getIntent().getStringExtra(BACKGROUND_PREFIX);

    mMode = getIntent().getIntExtra("PHOTO_MODE", Survey.PHOTO_MODE_OVERLAY);

    mDataOverlays = (DataOverlays)getIntent().getSerializableExtra("DATA_OVERLAYS");
    
    PreviewFrameLayout frame = (PreviewFrameLayout)findViewById(R.id.frame_layout);
    frame.setAspectRatio(ASPECT_RATIO);

    // init relies on mMode, mPhotoFileName and mOverlays already being set above.
    boolean success = init();

    if (!success) {
      
      Intent resultIntent = new Intent();
      setResult(RESULT_CANCELED, resultIntent);
      finish();
      
      // note: finish() does not immediately terminate execution
      return;
    }

    // Runs after init because setOverlay needs the overlay zoom control that initOverlayView
    // creates.
    setOverlay();

    // Green-screen mode loads the background list and starts with touch on the photo; overlay mode
    // starts with touch on the overlay.
    if (Survey.PHOTO_MODE_GREEN_SCREEN == mMode) {

      getBackgroundFiles();
      setBackground();
      setTouchView(R.id.review_image);
      
    } else {
      
      mCurrentTouchViewId = R.id.review_overlay; 
      setTouchView(R.id.review_overlay);
    }
  }

  @Override
  public void onStart() {

    super.onStart();

    mPaused = false;
  }

  @Override
  protected void onPause() {

    // Disabling the listener stops sensor callbacks while the activity is in the background; the
    // chosen background index is saved at the same time.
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

    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.review_gs, menu);

    // The layer submenu item is removed in overlay mode.
    if (Survey.PHOTO_MODE_OVERLAY == mMode) {
      menu.removeItem(R.id.layer);
    }

    return true;
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    
    switch (item.getItemId()) {

    // Choosing a layer moves touch to it and shows its 1-based position, for example index 0 of 5
    // shows "1 of 5".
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

  /**
   * Done starts the save path. Delete removes the photo file, frees the bitmaps and returns
   * RESULT_CANCELED.
   */
  @Override
  public void onClick(View view) {
    
    Intent resultIntent = new Intent();

    switch (view.getId()) {

    case R.id.btn_done:

      saveImage();
      break;

    case R.id.btn_delete:

      File f = new File(mPhotoFileName);
      f.delete();

      cleanup();
      setResult(RESULT_CANCELED, resultIntent);
      finish();
      break;
    }
  }
  
  /**
   * Runs on the UI thread once the worker has built the transparent bitmap; it shows the bitmap
   * and closes the progress dialog.
   */
  final Runnable mUpdateTransparent = new Runnable() {
    
    public void run() {
      
      loadPhoto(mTransparentBitmap);
      mDialog.dismiss();
    }
  };

  /**
   * Closes the dialog and returns RESULT_OK. When overlays exist, the ID of the overlay at
   * mOverlayIndex is added as IMAGE_OVERLAY_ID.
   */
  final Runnable mUpdateSave = new Runnable() {

    public void run() {

      mDialog.dismiss();
      Intent resultIntent = new Intent();

      // only the currently selected overlay id is returned
      if ((null != mOverlays) && (mOverlays.size() > 0)) {
        resultIntent.putExtra(IMAGE_OVERLAY_ID, mOverlays.get(mOverlayIndex).getID());
      }

      setResult(RESULT_OK, resultIntent);
      finish();
    }
  };

  /**
   * Shows a modal dialog and detaches the current photo from the view before the worker recycles
   * mTransparentBitmap, so the view is not holding a recycled bitmap. The worker builds a new
   * bitmap from the file at the current tolerance and posts mUpdateTransparent.
   */
  protected void createTransparent() {

    mDialog = ProgressDialog.show(this, "", getString(R.string.please_wait), true);

    mZoomPhotoView.setImage(null);
    System.gc();
    
    new Thread() {

      public void run() {
        
        if (null != mTransparentBitmap) {
          mTransparentBitmap.recycle();
          mTransparentBitmap = null;
        }
      
        mTransparentBitmap = BitmapUtils.createTransparent(mPhotoFileName, mTolerance);
        mHandler.post(mUpdateTransparent);
      
        System.gc();
      }
      
    }.start();
  }

  /**
   * Frees the bitmaps, then posts mUpdateSave so the result is set in a later main-thread message
   * after this click handler has returned.
   */
  protected void saveImage() {

    mDialog = ProgressDialog.show(this, "", getString(R.string.please_wait), true);
    
    cleanup();

    mHandler.post(mUpdateSave);
  }
  
  /**
   * Ratio of a fixed 1024 width to the view width; a 512-pixel-wide view gives 2.0.
   */
  private float calculateZoomFactorX(ImageZoomView imageView) {

    float width = imageView.getWidth();
    
    return 1024 / width;
  }

  /**
   * Same as calculateZoomFactorX for height against 768; a 384-pixel-tall view gives 2.0.
   */
  private float calculateZoomFactorY(ImageZoomView imageView) {

    float height = imageView.getHeight();
    
    return 768 / height;
  }

  /**
   * Detaches both zoom views' images, recycles the background bitmap and the transparent bitmap,
   * and clears the field so it is not recycled twice.
   */
  private void cleanup() {

    mZoomPhotoView.setImage(null);
    mOverlayView.setImage(null);
    releaseImageView(R.id.review_background);
    
    if (null != mTransparentBitmap) {
      mTransparentBitmap.recycle();
      mTransparentBitmap = null;
    }
    
    System.gc();
  }

  /**
   * Expects a BitmapDrawable, because the cast would fail for any other drawable type. The bitmap
   * is recycled before the view is cleared, and an empty view is left alone.
   */
  private void releaseImageView(int id) {

    ImageView iv = (ImageView)findViewById(id);

    Drawable d = iv.getDrawable();
    if (d != null) {
      ((BitmapDrawable)d).getBitmap().recycle();
      iv.setImageBitmap(null);
    }    
  }

  /**
   * Both loops run from the end, so removing an item does not shift the items not yet visited. The
   * prefix test uses the name after the last '/': "bg/beach_01.png" is checked as "beach_01.png",
   * and a name without '/' is checked whole.
   */
  private void removeInvalidAssets(ArrayList<Asset> assets) {

    /*
     * remove assets with wrong orientation
     */
    for (int i = assets.size()-1; i >= 0; i--) {
      
      Asset a = assets.get(i);
      
      if (a.getOrientation() != mPhotoOrientation) {
         assets.remove(i);
      }
    }

    /*
     * remove assets with wrong background prefix
     */
    if (null != mBackgroundPrefix) {
      
      for (int i = assets.size()-1; i >= 0; i--) {
        
        Asset a = assets.get(i);
        String fileName = a.getFileName();
        String leaf = fileName.substring(fileName.lastIndexOf('/') + 1, fileName.length());
        
        if (!leaf.startsWith(mBackgroundPrefix)) {
          
          assets.remove(i);
        }
      }
    }
  }

  /**
   * Looks for an exact name match in the filtered list. If several match, the last one wins; with
   * no match the index stays at 0.
   */
  private void setOverlayIndex() {

    if (null == mOverlayFileName) {
      return;
    }

    for (int i = 0; i < mOverlays.size(); i++) {
      
      Asset a = mOverlays.get(i);

      if (a.getFileName().compareTo(mOverlayFileName) == 0) {
        mOverlayIndex = i;
      }
    }
  }

  /**
   * Clones the application's list so that filtering it does not remove entries from the shared
   * list; the clone is shallow, so the Asset objects are shared.
   */
  private void getBackgroundFiles() {

    ApplicationEx context = (ApplicationEx)getApplication();
    ArrayList<Asset> backgrounds = context.getBackgrounds();
    mBackgrounds = (ArrayList<Asset>)backgrounds.clone();
    removeInvalidAssets(mBackgrounds);
  }

  private void getOverlayFiles() {

    ApplicationEx context = (ApplicationEx)getApplication();
    ArrayList<Asset> overlays = context.getOverlays();
    mOverlays = (ArrayList<Asset>)overlays.clone();
    removeInvalidAssets(mOverlays);
  }

  /**
   * Frees the previous background bitmap before decoding the new one. A bitmap taller than wide is
   * turned 270 degrees, so a 600x800 result becomes 800x600. An index outside the list leaves the
   * view as it was.
   */
  private void setBackground() {

    if (null == mBackgrounds) {
      return;
    }
    
    if ((mBackgroundIndex >= 0) && (mBackgroundIndex < mBackgrounds.size())) {

      releaseImageView(R.id.review_background);

      setSwipeIndicator(mBackgroundIndex + 1, mBackgrounds.size());
      
      String fileName = mBackgrounds.get(mBackgroundIndex).getFilePath();
      
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inSampleSize = mBitmapSampleSize;
      Bitmap b = BitmapFactory.decodeFile(fileName, options);

      int width = b.getWidth();
      int height = b.getHeight();

      if (height > width) {
        Matrix matrix = new Matrix();
        matrix.postRotate(270);
        b = Bitmap.createBitmap(b, 0, 0, width, height, matrix, true);
      }

      mBackgroundView.setImageBitmap(b);
    }
    
  }

  /**
   * Same flow as setBackground, but for the overlay zoom view. The aspect quotient is refreshed so
   * the overlay's zoom state matches the new image.
   */
  private void setOverlay() {

    if (null == mOverlays) {
      return;
    }
    
    if ((mOverlayIndex >= 0) && (mOverlayIndex < mOverlays.size())) {

      mOverlayView.setImage(null);

      setSwipeIndicator(mOverlayIndex + 1, mOverlays.size());
      
      String fileName = mOverlays.get(mOverlayIndex).getFilePath();
      
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inSampleSize = mBitmapSampleSize;
      Bitmap b = BitmapFactory.decodeFile(fileName, options);

      int width = b.getWidth();
      int height = b.getHeight();

      if (height > width) {
        Matrix matrix = new Matrix();
        matrix.postRotate(270);
        b = Bitmap.createBitmap(b, 0, 0, width, height, matrix, true);
      }

      mOverlayView.setImage(b);
      mZoomOverlayControl.setAspectQuotient(mOverlayView.getAspectQuotient());
    }
    
  }

  /**
   * One label is shared by the background and overlay lists; for example (3, 7) shows "3 of 7".
   */
  private void setSwipeIndicator(int count, int size) {

    TextView t = (TextView)findViewById(R.id.review_background_index);
    t.setText(count + " of " + size);
  }

  /**
   * Maps tolerance to a button offset: 39 gives (39-27)/6 = 2, the "most" button, and 15 gives -2,
   * the "least" button. A value that matches no case changes no highlight.
   */
  private void setToleranceIndicator() {

    int index = (int)(mTolerance - TOLERANCE) / (int)TOLERANCE_STEP;

    ImageButton levelButton = null;
    
    switch (index) {
    
    case -2:
      levelButton = (ImageButton)findViewById(R.id.review_greenscreen_level5);  // least
      break;
    case -1:
      levelButton = (ImageButton)findViewById(R.id.review_greenscreen_level4);
      break;
    case 0:
      levelButton = (ImageButton)findViewById(R.id.review_greenscreen_level3);  // middle
      break;
    case 1:
      levelButton = (ImageButton)findViewById(R.id.review_greenscreen_level2);
      break;
    case 2:
      levelButton = (ImageButton)findViewById(R.id.review_greenscreen_level1);  // most
      break;
    default:
      break;
    }
    
    if (null != levelButton) {

      mCurrentImageTolerance.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_gstolerance_level));
    
      levelButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_gstolerance_level_current));

      mCurrentImageTolerance = levelButton;
    }
  }

  /**
   * commit writes synchronously, so the index is saved before onPause returns.
   */
  private void savePreferences() {

    SharedPreferences prefsPrivate = getSharedPreferences("ActivatorPrefs", Activity.MODE_PRIVATE);
    SharedPreferences.Editor prefsPrivateEditor = prefsPrivate.edit();
    prefsPrivateEditor.putInt("photoBackgroundIndex", mBackgroundIndex);
    prefsPrivateEditor.commit();
  }

  /**
   * Resets only the layer that has touch. The background has no zoom state, so choosing it does
   * nothing here.
   */
  private void resetZoomState() {

    switch (mCurrentTouchViewId) {

    case R.id.review_image:

      resetZoomState(mZoomPhotoControl);
      break;
      
    case R.id.review_overlay:
      
      if (null != mZoomOverlayControl) {
        resetZoomState(mZoomOverlayControl);
      }
      break;
    }
  }

  private void resetZoomState(BasicZoomControl zoomControl) {

    zoomControl.getZoomState().reset();
  }
 
  private static enum SWIPE_DIRECTION {
    SWIPE_LEFT, SWIPE_RIGHT
  }

  /**
   * Pixel distances and pixels-per-second speed that a fling must pass before it counts as a
   * horizontal swipe.
   */
  private static final int SWIPE_MIN_DISTANCE = 120;
  private static final int SWIPE_MAX_OFF_PATH = 250;
  private static final int SWIPE_THRESHOLD_VELOCITY = 200;

  /**
   * Returns null when no overlay list was loaded; otherwise it asks the application's current
   * survey for its data overlays.
   */
  private DataOverlays getDataOverlays() {

    if (null == mOverlays) {
      return null;
    }

    ApplicationEx context = (ApplicationEx)getApplication();
    return context.getSurvey().getDataOverlays();
  }

  /**
   * Left moves to the next background and right to the previous one, stopping at either end with
   * no wrap-around. With 3 items at index 2, a left swipe returns without reloading.
   */
  private void swipeBackground(SWIPE_DIRECTION direction) {

    if (null == mBackgrounds) {
      return;
    }
    
    if (0 == mBackgrounds.size()) {
      return;
    }
        
    if (SWIPE_DIRECTION.SWIPE_RIGHT == direction) {
      
      if (mBackgroundIndex == 0) {
        return;
      }
      
      mBackgroundIndex--;
      
    } else if (SWIPE_DIRECTION.SWIPE_LEFT == direction) {
      
      if (mBackgrounds.size() == mBackgroundIndex + 1) {
        return;
      }
      
      mBackgroundIndex++;
    }
    
    setBackground();
  }

  /**
   * Same stepping and end limits as swipeBackground, applied to the overlay list; it reloads
   * through setOverlay.
   */
  private void swipeOverlay(SWIPE_DIRECTION direction) {

    if (null == mOverlays) {
      return;
    }
    
    if (0 == mOverlays.size()) {
      return;
    }
        
    if (SWIPE_DIRECTION.SWIPE_RIGHT == direction) {
      
      if (mOverlayIndex == 0) {
        return;
      }
      
      mOverlayIndex--;
      
    } else if (SWIPE_DIRECTION.SWIPE_LEFT == direction) {
      
      if (mOverlays.size() == mOverlayIndex + 1) {
        return;
      }
      
      mOverlayIndex++;
    }
    
    setOverlay();
  }
  
  /**
   * Only the background and overlay layers respond to swipes; while the photo has touch, flings
   * are ignored.
   */
  private void swipe(SWIPE_DIRECTION direction) {

    int target = mCurrentTouchViewId;
    
    if (R.id.review_background == target) {
      
      swipeBackground(direction); 
      
    } else if (R.id.review_overlay == target) {
      
      swipeOverlay(direction); 
    }
  }

  /**
   * A fling that drifts more than 250 pixels vertically is rejected. Otherwise, moving from x=400
   * to x=200 covers 200 > 120, and with enough speed it counts as a left swipe, which advances the
   * list.
   */
  private class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
    
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
      try {
        if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
          return false;
        // right to left swipe
        if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
          swipe(SWIPE_DIRECTION.SWIPE_LEFT);

        } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
          swipe(SWIPE_DIRECTION.SWIPE_RIGHT);
        }
      } catch (Exception e) {
        // ignore malformed fling events
      }
      return false;
    }
  }

  /**
   * The touch listener passes every event to the detector and returns true. Consuming the down
   * event keeps the rest of the gesture coming to this view, so the detector can see the whole
   * fling.
   */
  private void createGestureDetector() {

    mGestureDetector = new GestureDetector(new MyGestureDetector());
    mGestureListener = new View.OnTouchListener() {

      @Override
      public boolean onTouch(View v, MotionEvent event) {
          mGestureDetector.onTouchEvent(event);
            return true;
      }
    };
  }

  /**
   * Returns a new empty list whatever string it is given.
   */
  private ArrayList<ITItemDetails> getFilters(String filterList) {

    ArrayList<ITItemDetails> filters = new ArrayList<ITItemDetails>();
    return filters;
  }

  private void initFilters() {
    
  }

  /**
   * Returns -1 for every index.
   */
  private int filterOperationFromIndex(int index) {

    int operation = -1;

    return operation;
  }

  /**
   * Returns true without changing the displayed image.
   */
  private boolean applyFilter(int filterOperation, int filterLevel) {

    boolean success = true;

    return success;
  }
}
