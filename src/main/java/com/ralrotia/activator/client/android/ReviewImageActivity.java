/*
 * Lets the user compose a picture from a chosen background, an optional foreground frame, clip-art
 * images placed in an ImageSorterView and, optionally, an Android media effect, then writes the
 * result to a JPEG or PNG file and returns its path. onCreate reads the image lists and options
 * from the launching Intent, wires the buttons and the shared toolbox grid, and picks the starting
 * indices from the Intent or from shared preferences. When filters are enabled, the background is
 * shown by a GLSurfaceView whose renderer is this activity. The GL thread uploads the background
 * as a texture, runs the chosen effect into a second texture and, when asked, reads the frame back
 * into a bitmap. Saving then layers that bitmap (or the decoded background file), the sorter's
 * images, the foreground and text overlays on one canvas on the UI thread.
 */
package com.ralrotia.activator.client.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.effect.Effect;
import android.media.effect.EffectContext;
import android.media.effect.EffectFactory;
import android.opengl.GLES20;
import android.opengl.GLException;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.ralrotia.activator.client.android.adapter.ImageTextAdapter;
import com.ralrotia.activator.client.android.adapter.ImageTextItem;
import com.ralrotia.activator.client.android.mediafx.GLToolbox;
import com.ralrotia.activator.client.android.mediafx.TextureRenderer;
import com.ralrotia.activator.client.android.utils.Paths;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.IntBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The activity is its own GLSurfaceView renderer, so onSurfaceChanged, onDrawFrame and runnables
 * queued with queueEvent run on the GL thread, while click handlers and lifecycle methods run on
 * the UI thread; mCurrentFilterEffect, mSaveSurface and mGLBitmap are shared between the two.
 */
public class ReviewImageActivity extends BaseActivity implements GLSurfaceView.Renderer
{
    private static final String TAG = "ReviewImageActivity";

    /**
     * Result extra holding the foreground path in use when saving, or null when there are no
     * foregrounds.
     */
    public static final String SELECTED_FOREGROUND = "SELECTED_FOREGROUND";

    /**
     * Values for the IMAGE_FORMAT extra; saveImage writes PNG for any value other than
     * FORMAT_JPEG.
     */
    public static final int FORMAT_JPEG = 0;
    public static final int FORMAT_PNG = 1;

    /**
     * Keys of the Intent extras read in onCreate; IMAGES is also the key under which the image
     * list is kept across activity recreation.
     */
    public static final String CLIP_ART = "CLIP_ART";
    public static final String BACKGROUNDS = "BACKGROUNDS";
    public static final String FOREGROUNDS = "FOREGROUNDS";
    public static final String APPLY_FOREGROUND = "APPLY_FOREGROUND";
    public static final String FILTERS = "FILTERS";
    public static final String CURRENT_BACKGROUND = "CURRENT_BACKGROUND";
    public static final String CURRENT_FOREGROUND = "CURRENT_FOREGROUND";
    public static final String IMAGE_FORMAT = "FORMAT";
    public static final String IMAGES = "IMAGES";
    /**
     * The first two keys name entries in the ActivatorPrefs preferences file for the last layer
     * indices; the third keys the chosen filter in the instance state bundle.
     */
    private static final String SAVED_CURRENT_FOREGROUND = "REVIEWIMAGE_SAVED_CURRENT_FOREGROUND";
    private static final String SAVED_CURRENT_BACKGROUND = "REVIEWIMAGE_SAVED_CURRENT_BACKGROUND";
    private static final String SAVED_CURRENT_FILTER = "SAVED_CURRENT_FILTER";
    /**
     * Held in mCurrentLayer to say which list next and previous step through.
     */
    private static final int LAYER_BACKGROUND = 0;
    private static final int LAYER_FOREGROUND = 1;
    /**
     * Held in mToolboxMode to say which adapter the shared grid shows; grid item clicks are routed
     * by this mode.
     */
    private static final int TOOLBOX_MODE_DECORATOR = 0;
    private static final int TOOLBOX_MODE_FILTER = 1;
    private ImageSorterView mImageSorterView;
    private ImageView mFiltersView;
    private ImageButton mDoneButton;
    private ImageButton mNextButton;
    private ImageButton mPreviousButton;
    private ImageButton mCameraBackButton;
    private ImageView mForegroundView;
    private ImageView mBackgroundView;
    private ImageButton mBackgroundLayerButton;
    private ImageButton mForegroundLayerButton;
    private ImageButton mClipArtButton;
    private ImageButton mDeleteButton;
    private GridView mToolboxGridView;
    private int mToolboxMode;
    private GLSurfaceView mEffectView;
    private ArrayList<ImageTextItem> mClipArt;
    private ArrayList<String> mForegrounds;
    private ArrayList<String> mBackgrounds;
    /**
     * Paths of the images placed in the sorter, kept in step with it on add and delete and saved
     * in the instance state.
     */
    private ArrayList<String> mImages;
    private ImageTextAdapter mClipArtAdapter;
    private ImageTextAdapter mFiltersAdapter;
    /**
     * Created with the activity on the UI thread, so runnables posted through it from the GL
     * thread run on the UI thread.
     */
    private final Handler mHandler = new Handler();
    private boolean mBack = true;
    /**
     * Texture names from glGenTextures: index 0 holds the uploaded background, index 1 receives
     * the effect output.
     */
    private int[] mTextures = new int[2];
    private TextureRenderer mTexRenderer = new TextureRenderer();
    private DataOverlays mDataOverlays = null;
    private int mCurrentLayer = LAYER_FOREGROUND;
    private int mScreenOrientation;
    private int mImageFormat = FORMAT_JPEG;
    private int mBackgroundIndex = 0;
    private int mForegroundIndex = 0;
    /**
     * Pixel size of the background bitmap last uploaded, used as the effect's input and output
     * size.
     */
    private int mImageWidth;
    private int mImageHeight;
    private boolean mDisplayFilters = false;
    private boolean mApplyForeground = true;
    /**
     * Drawable resource ID of the chosen filter; it doubles as the key of the switch in
     * initEffect, and R.drawable.no_filter means no effect. Written on the UI thread and read on
     * the GL thread.
     */
    int mCurrentFilterEffect = R.drawable.no_filter;

    private EffectContext mEffectContext;
    /**
     * Current media effect, released and recreated in initEffect on each frame that has a filter.
     */
    private Effect mEffect;

    // Drawable for effects.
    static final int[] effect_images = {R.drawable.no_filter, R.drawable.brightness, R.drawable.contrast,
            R.drawable.cross_process, R.drawable.documentary, R.drawable.fill_light,
            R.drawable.vignette, R.drawable.sepia,
            R.drawable.lomoish, R.drawable.min_max_color_intensity,
            R.drawable.tint, R.drawable.saturate, R.drawable.grayscale, R.drawable.temperature,
            R.drawable.posterize, R.drawable.grain, R.drawable.fish_eye};
    
    // Text for effects
    static final String[] effect_names = new String[]{"Original", "Brightness", "Contrast",
            "Cross Process", "Documentary", "Fill Light",  
            "Vignette", "Sepia",
            "Lomoish", "Min Max Color",
            "Tint", "Saturate", "Grey Scale",
            "Temperature", "Posterize", "Grain", "Fish Eye"};

    /**
     * Set by the first onDrawFrame once the effect context, renderer and textures exist; the
     * background reload queued by displayBackground does nothing until then.
     */
    private boolean mGLInitialized = false;
    /**
     * Set on the UI thread by the done button and cleared by onDrawFrame after it has captured the
     * frame into mGLBitmap.
     */
    private boolean mSaveSurface = false;
    /**
     * Frame read back from the GL surface; saveImage draws and recycles it, or saveAndExit
     * recycles it when the orientation check fails.
     */
    private Bitmap mGLBitmap = null;
    private ProgressDialog mDialog = null;
    private boolean mNativeLandscape = false;
    private int mLastOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;
    /**
     * onDrawFrame posts this to mHandler so that saving, which touches views and finishes the
     * activity, runs on the UI thread after the capture.
     */
    private Runnable saveGLComplete = new Runnable() {
        @Override
        public void run() {
            saveAndExit();
        }
    };

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setDefaultKeyMode(DEFAULT_KEYS_SHORTCUT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.toolbox_image);

        // Add to get orientation
        mScreenOrientation = Configuration.ORIENTATION_PORTRAIT;
        // The screen orientation is fixed once here from the display size, and a square display
        // counts as portrait; correctOrientation later compares the foreground's shape against
        // this value.
        final Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).
                getDefaultDisplay();
        if (display.getWidth() > display.getHeight()) {
            mScreenOrientation = Configuration.ORIENTATION_LANDSCAPE;
        }

        Intent intent = getIntent();
        mBack = intent.getBooleanExtra("BACK", true);

        // Use data from savedInstanceState (e.g. images selected with the 
        // image sorter saved when the activity is destroyed).
        if (savedInstanceState != null) {
            // Restoring the list here means images added or deleted before recreation take
            // precedence over the Intent's original list.
            mImages = savedInstanceState.getStringArrayList(IMAGES);
            mCurrentFilterEffect = savedInstanceState.getInt(SAVED_CURRENT_FILTER);
        }
        
        // Populate mImages from the intent if nothing was restored
        if (mImages == null)
            mImages = intent.getStringArrayListExtra(IMAGES);
        mImageFormat = intent.getIntExtra(IMAGE_FORMAT, FORMAT_JPEG);
        
        // Null when the caller sent no overlays, in which case saveImage draws no text.
        mDataOverlays = (DataOverlays)intent.getSerializableExtra("DATA_OVERLAYS");
        
        mBackgrounds = intent.getStringArrayListExtra(BACKGROUNDS);
        mForegrounds = intent.getStringArrayListExtra(FOREGROUNDS);
        mApplyForeground = intent.getBooleanExtra(APPLY_FOREGROUND, true);
        mDisplayFilters = intent.getBooleanExtra(FILTERS, false);
        mClipArt = intent.getParcelableArrayListExtra(CLIP_ART);

        // The adapter is built from the same list that the grid click handler indexes, so adapter
        // positions match mClipArt indices.
        if (mClipArt != null)
            mClipArtAdapter = loadDecoratorAdapter(mClipArt);
        mImageSorterView = (ImageSorterView) findViewById(R.id.image_sorter_view);
        
        // Before calling the method loadImages() set the image list
        if (mImages != null)
            mImageSorterView.setImages(mImages);
        mImageSorterView.setMode(2);
        mImageSorterView.setScaleType(1);
        mForegroundView = (ImageView)findViewById(R.id.foreground);
        mBackgroundView = (ImageView)findViewById(R.id.background);
        // Requests an OpenGL ES 2.0 context before setRenderer, as the effect framework and the
        // texture renderer draw with GLES20.
        mEffectView = (GLSurfaceView) findViewById(R.id.effectsview);
        mEffectView.setEGLContextClientVersion(2);
        mEffectView.setRenderer(this);
        mFiltersView = (ImageView)findViewById(R.id.filters);

        // With filters on, the background ImageView is hidden and the background appears through
        // the GL view instead; RENDERMODE_WHEN_DIRTY draws a frame only when requestRender is
        // called.
        if (mDisplayFilters) {
            mFiltersAdapter = loadEffectsAdapter();
            mFiltersView.setVisibility(View.VISIBLE);
            mFiltersView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The same grid serves filters and clip art: a second tap on the button that
                    // opened it hides it, while a tap on the other button swaps the adapter and
                    // keeps it shown. mToolboxGridView is assigned further down in onCreate, which
                    // finishes before any click can arrive.
                    if ((mToolboxGridView.getVisibility() == View.VISIBLE) && 
                            (TOOLBOX_MODE_FILTER == mToolboxMode))
                    {
                        mToolboxGridView.setVisibility(View.INVISIBLE);
                    }
                    else
                    {
                        mToolboxMode = TOOLBOX_MODE_FILTER;

                        // Refresh the filter list
                        mToolboxGridView.setAdapter(mFiltersAdapter);
                        mToolboxGridView.setVisibility(View.VISIBLE);
                    }
                }
            });

            mBackgroundView.setVisibility(View.INVISIBLE);
            mEffectView.setVisibility(View.VISIBLE);
            mEffectView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        } else {
            mFiltersView.setVisibility(View.GONE);
            mEffectView.setVisibility(View.GONE);
        }

        mForegroundLayerButton = (ImageButton) findViewById(R.id.layer_foreground);
        mForegroundLayerButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectForegroundLayer();
            }
        });

        mBackgroundLayerButton = (ImageButton) findViewById(R.id.layer_background);
        mBackgroundLayerButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectBackgroundLayer();
            }
        });

        mDeleteButton = (ImageButton) findViewById(R.id.delete);
        mDeleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sorter returns the path it removed; ArrayList.remove drops only the first
                // equal entry, matching the single removal from the sorter.
                String image = mImageSorterView.deleteCurrentImage();
                mImages.remove(image);
                setDeleteButtonVisibility();
            }
        });

        mCameraBackButton = (ImageButton) findViewById(R.id.camera_back);
        mCameraBackButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving through this button returns RESULT_CANCELED with no file.
                Intent intent = new Intent();
                setResult(RESULT_CANCELED, intent);
                cleanup();
                finish();
            }
        });

        mDoneButton = (ImageButton) findViewById(R.id.done);
        mDoneButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Display the 'Please wait...' message
                mDialog = ProgressDialog.show(ReviewImageActivity.this, "",
                        getString(R.string.please_wait), true);

                // With a filter, the saved background has to come from the GL frame, so the
                // capture happens in onDrawFrame and saveAndExit runs later through
                // saveGLComplete; without one, the background file is decoded directly.
                if (filterApplied())
                {
                    mSaveSurface = true;
                    mEffectView.requestRender();
                }
                else
                {
                    saveAndExit();                    
                }
            }
        });

        mNextButton = (ImageButton) findViewById(R.id.next);
        mNextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });

        mPreviousButton = (ImageButton) findViewById(R.id.previous);
        mPreviousButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                previous();
            }
        });
        
        mClipArtButton = (ImageButton) findViewById(R.id.clip_art);
        // The button is hidden when the Intent sent no clip art or an empty list, so decorator
        // mode can only be entered with a non-empty mClipArt.
        if (mClipArt != null && mClipArt.size() != 0)
        {
            mClipArtButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if ((mToolboxGridView.getVisibility() == View.VISIBLE) && 
                            (TOOLBOX_MODE_DECORATOR == mToolboxMode))
                    {
                        mToolboxGridView.setVisibility(View.INVISIBLE);
                    }
                    else
                    {
                        mToolboxMode = TOOLBOX_MODE_DECORATOR;

                        // Refresh the list
                        mToolboxGridView.setAdapter(mClipArtAdapter);
                        mToolboxGridView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
        else
        {
            mClipArtButton.setVisibility(View.GONE);
        }
        
        mToolboxGridView = (GridView) findViewById(R.id.lv_toolbox);
        mToolboxGridView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                // In decorator mode the chosen clip art is appended to both the image list and the
                // sorter; in filter mode the item's resource ID becomes the new filter, and a
                // frame is requested to show it.
                if (TOOLBOX_MODE_DECORATOR == mToolboxMode)
                {
                    ImageTextItem imageTextItem = mClipArt.get(index);
                    String image = imageTextItem.getImage();

                    if (mImages == null)
                        mImages = new ArrayList<String>();
                    mImages.add(image);
                    mImageSorterView.addImage(image);
                    setDeleteButtonVisibility();
                }
                else if (TOOLBOX_MODE_FILTER == mToolboxMode)
                {
                    ImageTextItem imageTextItem = (ImageTextItem)mFiltersAdapter.getItem(index);
                    setCurrentFilterEffect(imageTextItem.getResourceID()) ;

                    mEffectView.requestRender();
                }
            }
        });

        // Indices are settled before anything is shown, foreground first, then background; both
        // setters call size() on their list, so they expect the Intent to supply both lists.
        setForegroundIndex(intent);
        displayForeground(mForegroundIndex);
        setBackgroundIndex(intent);
        displayBackground(mBackgroundIndex);
        setLayerVisibility();
        // The foreground layer is preferred for next and previous when any foregrounds exist,
        // otherwise the background layer if it has entries; with neither, mCurrentLayer keeps its
        // foreground default.
        if (mForegrounds != null && mForegrounds.size() != 0)
            selectForegroundLayer();
        else if (mBackgrounds != null && mBackgrounds.size() != 0)
            selectBackgroundLayer();

        setNexPreviousVisible();
        setDeleteButtonVisibility();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Runs on every resume, so the sorter reloads its images whenever the activity returns to
        // the front.
        mImageSorterView.loadImages(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
    
    /**
     * Drops the clip-art adapter reference before finishing; the filters adapter is left as is.
     */
    private void cleanup()
    {
        if (mClipArtAdapter != null)
            mClipArtAdapter = null;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Layer indices are stored on every pause, so a later launch without CURRENT_FOREGROUND or
        // CURRENT_BACKGROUND extras reopens at the same entries.
        savePreferences();
    }

    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        // Only the image list and filter go through the bundle; the layer indices come back
        // through preferences instead.
        savedInstanceState.putStringArrayList(IMAGES, mImages);
        savedInstanceState.putInt(SAVED_CURRENT_FILTER, mCurrentFilterEffect);
    }

    @Override
    public void onBackPressed()
    {
        // Back does not leave the activity from here: it only hides the toolbox grid when it is
        // shown and otherwise does nothing, so leaving goes through the camera-back or done
        // button.
        if (mToolboxGridView.getVisibility() == View.VISIBLE)
        {
            mToolboxGridView.setVisibility(View.INVISIBLE);
        }
    }

    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    /**
     * Passes the surface size to the renderer so it knows the area the texture is drawn into.
     */
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        if (mTexRenderer != null) {
            mTexRenderer.updateViewSize(width, height);
        }
    }

    public void onDrawFrame(GL10 gl) {
        // The effect context needs a current GL context, which exists only on the GL thread inside
        // a renderer callback, so setup waits for the first frame instead of running in onCreate.
        if (!mGLInitialized) {
            mEffectContext = EffectContext.createWithCurrentGlContext();
            mTexRenderer.init();
            loadTextures();
            mGLInitialized = true;
        }
        // The effect is rebuilt on every filtered frame, so a new mCurrentFilterEffect set from
        // the UI thread shows on the next requestRender.
        if (mCurrentFilterEffect != R.drawable.no_filter) {
            initEffect();
            applyEffect();
        }
        renderResult();
        if (mSaveSurface) {
            // The read-back is taken after renderResult has drawn the frame, so it holds what the
            // user sees, at the view's size rather than the image's.
            mGLBitmap = createBitmapFromGLSurface(0, 0, mEffectView.getWidth(), mEffectView.getHeight(), gl);
            mSaveSurface = false;
            // The flag is cleared so later frames do not capture again; posting moves saving onto
            // the UI thread.
            mHandler.postDelayed(saveGLComplete, 10);
        }
    }

    /** Save the image and finish the activity */
    private void saveAndExit()
    {
        // A foreground whose shape does not match the screen orientation blocks saving: the
        // captured frame is freed, the dialog closed and a toast shown, and the activity stays
        // open.
        if (!correctOrientation()) {
            if (mGLBitmap != null) {
                mGLBitmap.recycle();
                mGLBitmap = null;
            }
            mDialog.dismiss();
            Toast.makeText(getBaseContext(), getString(R.string.save_wrong_camera_orientation),
                    Toast.LENGTH_LONG).show();
            return;
        }

        // saveImage returns null when writing fails, and that null still goes back as the RESULT
        // extra with RESULT_OK.
        String imageFile = saveImage();
        Intent intent = new Intent();
        intent.putExtra("RESULT", imageFile);
        String foreground = null;
        // The foreground reported back is the one at mForegroundIndex, the entry currently
        // displayed.
        if (mForegrounds != null && mForegrounds.size() != 0) {
            foreground = mForegrounds.get(mForegroundIndex);
        }
        intent.putExtra(SELECTED_FOREGROUND, foreground);
        setResult(RESULT_OK, intent);
        cleanup();
        mDialog.dismiss();
        finish();        
    }

    /** Check current orientation */
    private boolean correctOrientation() {
        // Compares the foreground drawable's intrinsic shape with mScreenOrientation; for example,
        // a 1280x720 foreground is landscape and fails against a portrait screen, and a square one
        // counts as portrait. No foreground, or any exception while checking, counts as a match.
        boolean rc = true;
        try {
            Drawable drw = mForegroundView.getDrawable();
            if (drw == null)
                return true;
            int cameraOrientation;
            if (drw.getIntrinsicWidth() > drw.getIntrinsicHeight())
                cameraOrientation = Configuration.ORIENTATION_LANDSCAPE;
            else
                cameraOrientation = Configuration.ORIENTATION_PORTRAIT;

            if (cameraOrientation != mScreenOrientation)
                rc = false;
        } catch (Exception e) {
            rc = true;
        }
        return rc;
    }

    private int roundOrientation(int orientation)
    {
        final int ref_orientation = (orientation != OrientationEventListener.ORIENTATION_UNKNOWN) ?
                orientation : 0;
        final int angle = (ref_orientation % 360);
        if (angle >= 45 && angle < 135)
            return 90;
        else if (angle >= 135 && angle < 225)
            return 180;
        else if (angle >= 225 && angle < 315)
            return 270;
        else
            return 0;
    }

    /**
     * The source texture is decoded from the background at mBackgroundIndex. mBackgrounds must
     * be non-null and non-empty when filters are shown. mTextures[1] is left
     * empty here and is filled by applyEffect.
     */
    private void loadTextures() {
        // Generate textures
        GLES20.glGenTextures(2, mTextures, 0);

        // Load input bitmap
        Bitmap bitmap = BitmapFactory.decodeFile(mBackgrounds.get(mBackgroundIndex));
        mImageWidth = bitmap.getWidth();
        mImageHeight = bitmap.getHeight();
        mTexRenderer.updateTextureSize(mImageWidth, mImageHeight);

        // Upload to texture
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextures[0]);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);

        // Set texture parameters
        GLToolbox.initTexParams();
    }

    private void savePreferences(){
        // This is the same private preferences file that setForegroundIndex and setBackgroundIndex
        // read; commit writes it synchronously.
        SharedPreferences settings = getSharedPreferences("ActivatorPrefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(SAVED_CURRENT_FOREGROUND, mForegroundIndex);
        editor.putInt(SAVED_CURRENT_BACKGROUND, mBackgroundIndex);
        editor.commit();
    }
    
    /**
     * Moves the current layer's index by one and shows that entry. The index is not bounded here:
     * next is reached only while setNexPreviousVisible shows the next button, which it hides at
     * the last entry.
     */
    private void next()
    {
        switch (mCurrentLayer) {
            case LAYER_FOREGROUND:
                displayForeground(++mForegroundIndex);
                break;
            case LAYER_BACKGROUND:
                displayBackground(++mBackgroundIndex);
                break;
        }
        setNexPreviousVisible();
    }

    /**
     * Mirror of next; the previous button is hidden at index 0, which keeps the index from going
     * below zero.
     */
    private void previous()
    {
        switch (mCurrentLayer) {
            case LAYER_FOREGROUND:
                displayForeground(--mForegroundIndex);
                break;
            case LAYER_BACKGROUND:
                displayBackground(--mBackgroundIndex);
                break;
        }
        setNexPreviousVisible();
    }

    /**
     * Switching layers swaps the pressed images of the two layer buttons and recomputes next and
     * previous for the new list's index.
     */
    private void selectBackgroundLayer()
    {
        mCurrentLayer = LAYER_BACKGROUND;
        mForegroundLayerButton.setImageResource(R.drawable.foreground_layer);
        mBackgroundLayerButton.setImageResource(R.drawable.background_layer_pressed);
        setNexPreviousVisible();
    }

    private void selectForegroundLayer()
    {
        mCurrentLayer = LAYER_FOREGROUND;
        mBackgroundLayerButton.setImageResource(R.drawable.background_layer);
        mForegroundLayerButton.setImageResource(R.drawable.foreground_layer_pressed);
        setNexPreviousVisible();
    }

    /**
     * Delete is offered only while at least one image is in the list.
     */
    private void setDeleteButtonVisibility()
    {
        if (mImages != null && mImages.size() != 0)
            mDeleteButton.setVisibility(View.VISIBLE);
        else
            mDeleteButton.setVisibility(View.GONE);
    }

    private void setForegroundIndex(Intent intent)
    {
        // -1 marks the extra as absent, in which case the index saved by savePreferences is used,
        // defaulting to 0. An index at or past the end falls back to 0; for example, a saved 5
        // with three foregrounds gives 0.
        int defaultKey = -1;
        SharedPreferences settings = getSharedPreferences("ActivatorPrefs", MODE_PRIVATE);
        int key = intent.getIntExtra(CURRENT_FOREGROUND, defaultKey);
        if (defaultKey != key)
            mForegroundIndex = key;
        else
            mForegroundIndex = settings.getInt(SAVED_CURRENT_FOREGROUND, 0);
        if (mForegroundIndex >= mForegrounds.size())
            mForegroundIndex = 0;
    }

    private void setBackgroundIndex(Intent intent)
    {
        // Same rules as setForegroundIndex, applied to the background list and its saved key.
        int defaultKey = -1;
        SharedPreferences settings = getSharedPreferences("ActivatorPrefs", MODE_PRIVATE);
        int key = intent.getIntExtra(CURRENT_BACKGROUND, defaultKey);
        if (defaultKey != key)
            mBackgroundIndex = key;
        else
            mBackgroundIndex = settings.getInt(SAVED_CURRENT_BACKGROUND, 0);
        if (mBackgroundIndex >= mBackgrounds.size())
            mBackgroundIndex = 0;
    }

    private void setNexPreviousVisible()
    {
        // Previous is hidden at the first entry and next at the last, so a single entry hides
        // both; with three entries, index 1 shows both buttons and index 2 shows only previous.
        int index = 0;
        ArrayList<String> images = null;
        int count = 0;
        switch (mCurrentLayer)
        {
            case LAYER_FOREGROUND:
                index = mForegroundIndex;
                images = mForegrounds;
                count = mForegrounds.size();
                break;
            case LAYER_BACKGROUND:
                index = mBackgroundIndex;
                images = mBackgrounds;
                count = mBackgrounds.size();
                break;
        }

        if (images == null || count == 0)
        {
            mNextButton.setVisibility(View.INVISIBLE);
            mPreviousButton.setVisibility(View.INVISIBLE);
        }
        else
        {
            if (index == 0)
                mPreviousButton.setVisibility(View.INVISIBLE);
            else
                mPreviousButton.setVisibility(View.VISIBLE);
            if (index == (count - 1))
                mNextButton.setVisibility(View .INVISIBLE);
            else
                mNextButton.setVisibility(View.VISIBLE);
        }
    }

    private void setLayerVisibility()
    {
        // The layer buttons appear only when both lists exist and at least one has two or more
        // entries, since with at most one entry each there is nothing to step through; one
        // foreground and three backgrounds still show them.
        if (mForegrounds == null || mBackgrounds == null || 1 >= mForegrounds.size() && 1 >= mBackgrounds.size())
        {
            mForegroundLayerButton.setVisibility(View.GONE);
            mBackgroundLayerButton.setVisibility(View.GONE);
        }
        else
        {
            mForegroundLayerButton.setVisibility(View.VISIBLE);
            mBackgroundLayerButton.setVisibility(View.VISIBLE);
        }
    }

    private int indexFromArray(String[] array, String key)
    {
        int rc = -1;
        
        if (array == null)
            return -1;
        for (int i = 0; i < array.length; ++i)
        {
            if (array[i].compareTo(key) == 0)
            {
                rc = i;
                break;
            }
        }
        
        return rc;
    }
    
    private boolean displayForeground(int index)
    {
        try
        {
            // With no list, or an index past the end, the current image stays and true is
            // returned; only an exception while decoding returns false.
            if ((mForegrounds == null) || (mForegrounds.size() - 1 < index))
                return true;

            // The old bitmap is cleared first so the view drops its reference before the new file
            // is decoded.
            mForegroundView.setImageBitmap(null);

            BitmapFactory.Options bitOpt; 
            Bitmap resourceBitmap;

            bitOpt = new BitmapFactory.Options();
            // inSampleSize 1 decodes the file at full resolution.
            bitOpt.inSampleSize = 1;

            resourceBitmap = BitmapFactory.decodeFile(mForegrounds.get(index), bitOpt); 
            mForegroundView.setImageBitmap(resourceBitmap);
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    private void displayBackground(int index)
    {
        // With filters on, the background view is invisible and the background is shown through
        // the GL view instead, so the GL thread reloads its texture.
        if (mBackgroundView.getVisibility() == View.VISIBLE)
        {
            // This ImageView path uses the same index check and decode as displayForeground.
            if ((mBackgrounds == null) || (mBackgrounds.size() - 1 < index))
                return;

            mBackgroundView.setImageBitmap(null);

            BitmapFactory.Options bitOpt; 
            Bitmap resourceBitmap;

            bitOpt = new BitmapFactory.Options();
            bitOpt.inSampleSize = 1;

            resourceBitmap = BitmapFactory.decodeFile(mBackgrounds.get(index), bitOpt); 
            mBackgroundView.setImageBitmap(resourceBitmap);
        }
        else if (mDisplayFilters)
        {
            // The reload runs on the GL thread, where texture calls are valid: it deletes both
            // textures, and loadTextures generates fresh ones from the new mBackgroundIndex.
            // Before the first frame it does nothing, as the first onDrawFrame loads the current
            // background anyway.
            mEffectView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    if (mGLInitialized) {
                        GLES20.glDeleteTextures(2, mTextures, 0);
                        loadTextures();
                    }
                }
            });
            mEffectView.requestRender();
        }
    }

    /**
     * Returns null for a null list; onCreate calls this only with a non-null one.
     */
    private ImageTextAdapter loadDecoratorAdapter(ArrayList<ImageTextItem> imageTextItems)
    {
        ImageTextAdapter imageTextAdapter = null;
        if (imageTextItems != null)
            imageTextAdapter = new ImageTextAdapter(getBaseContext(), imageTextItems);

        return imageTextAdapter;
    }

    /**
     * Create the filters adapter
     */
    private ImageTextAdapter loadEffectsAdapter() {
        // effect_images and effect_names are parallel arrays paired by index, so both must keep
        // the same length and order. Each item's resource ID is what the grid click passes to
        // setCurrentFilterEffect and what initEffect switches on.
        ArrayList<ImageTextItem> filters = new ArrayList<ImageTextItem>();
        
        for (int i = 0; i < effect_images.length; i++) 
        {
            ImageTextItem filter = new ImageTextItem(null, effect_images[i], effect_names[i], 0);
            filters.add(filter);
        }
        
        // create adapter
        return new ImageTextAdapter(getBaseContext(), filters);
    }

    private void setCurrentFilterEffect(int resource)
    {
        mCurrentFilterEffect = resource;
    }

    private void renderResult() {
        // Texture 1 is shown only while a filter is chosen, the same condition under which
        // onDrawFrame fills it.
        if (mCurrentFilterEffect != R.drawable.no_filter) {
            // render the result of applyEffect()
            mTexRenderer.renderTexture(mTextures[1]);
        } else {
            // if no effect is chosen, just render the original bitmap
            mTexRenderer.renderTexture(mTextures[0]);
        }
    }

    private boolean filterApplied()
    {
        if (R.drawable.no_filter != mCurrentFilterEffect)
            return true;
        else
            return false;
    }

    private void initEffect() {
        // The previous effect is released before a new one is created, since this runs on every
        // filtered frame. Parameters are fixed per effect, for example brightness 2.0 and contrast
        // 1.4.
        EffectFactory effectFactory = mEffectContext.getFactory();
        if (mEffect != null) {
            mEffect.release();
        }
        
        // Initialize the correct effect based on the incoming resource
        switch (mCurrentFilterEffect) {
            case R.drawable.auto_fix:
                mEffect = effectFactory.createEffect(EffectFactory.EFFECT_AUTOFIX);
                mEffect.setParameter("scale", 0.5f);
                break;
            case R.drawable.brightness:
                mEffect = effectFactory.createEffect(EffectFactory.EFFECT_BRIGHTNESS);
                mEffect.setParameter("brightness", 2.0f);
                break;
            case R.drawable.contrast:
                mEffect = effectFactory.createEffect(EffectFactory.EFFECT_CONTRAST);
                mEffect.setParameter("contrast", 1.4f);
                break;
            case R.drawable.cross_process:
                mEffect = effectFactory.createEffect(EffectFactory.EFFECT_CROSSPROCESS);
                break;
            case R.drawable.documentary:
                mEffect = effectFactory.createEffect(EffectFactory.EFFECT_DOCUMENTARY);
                break;
            case R.drawable.duo_tone:
                mEffect = effectFactory.createEffect(EffectFactory.EFFECT_DUOTONE);
                mEffect.setParameter("first_color", Color.YELLOW);
                mEffect.setParameter("second_color", Color.DKGRAY);
                break;
            case R.drawable.fill_light:
                mEffect = effectFactory.createEffect(EffectFactory.EFFECT_FILLLIGHT);
                mEffect.setParameter("strength", .8f);
                break;
            case R.drawable.fish_eye:
                mEffect = effectFactory.createEffect(EffectFactory.EFFECT_FISHEYE);
                mEffect.setParameter("scale", .5f);
                break;
            case R.drawable.grain:
                mEffect = effectFactory.createEffect(EffectFactory.EFFECT_GRAIN);
                mEffect.setParameter("strength", 1.0f);
                break;
            case R.drawable.grayscale:
                mEffect = effectFactory.createEffect(EffectFactory.EFFECT_GRAYSCALE);
                break;
            case R.drawable.lomoish:
                mEffect = effectFactory.createEffect(EffectFactory.EFFECT_LOMOISH);
                break;
            case R.drawable.min_max_color_intensity:
                mEffect = effectFactory.createEffect(EffectFactory.EFFECT_BLACKWHITE);
                mEffect.setParameter("black", .1f);
                mEffect.setParameter("white", .7f);
                break;
           case R.drawable.negative:
                mEffect = effectFactory.createEffect(EffectFactory.EFFECT_NEGATIVE);
                break;
            case R.drawable.posterize:
                mEffect = effectFactory.createEffect(EffectFactory.EFFECT_POSTERIZE);
                break;
           case R.drawable.saturate:
                mEffect = effectFactory.createEffect(EffectFactory.EFFECT_SATURATE);
                mEffect.setParameter("scale", .5f);
                break;
            case R.drawable.sepia:
                mEffect = effectFactory.createEffect(EffectFactory.EFFECT_SEPIA);
                break;
            case R.drawable.sharpen:
                mEffect = effectFactory.createEffect(EffectFactory.EFFECT_SHARPEN);
                break;
            case R.drawable.temperature:
                mEffect = effectFactory.createEffect(EffectFactory.EFFECT_TEMPERATURE);
                mEffect.setParameter("scale", .9f);
                break;
            case R.drawable.tint:
                mEffect = effectFactory.createEffect(EffectFactory.EFFECT_TINT);
                mEffect.setParameter("tint", Color.MAGENTA);
                break;
            case R.drawable.vignette:
                mEffect = effectFactory.createEffect(EffectFactory.EFFECT_VIGNETTE);
                mEffect.setParameter("scale", .5f);
                break;
        }
    }

    private void applyEffect() {
        // Reads texture 0 and writes texture 1 at the background size recorded by loadTextures.
        mEffect.apply(mTextures[0], mImageWidth, mImageHeight, mTextures[1]);
    }

    private String saveImage()
    {            
        String imageFile = null;
        // The file name comes from Paths, with an extension chosen by mImageFormat; every format
        // other than JPEG gets .png.
        if (mImageFormat == FORMAT_JPEG)
            imageFile = Paths.getPhotoFileName((ApplicationEx)getApplication(), ".jpg");
        else
            imageFile = Paths.getPhotoFileName((ApplicationEx)getApplication(), ".png");

        BitmapFactory.Options dimensions = new BitmapFactory.Options();
        // inJustDecodeBounds fills outWidth and outHeight without decoding pixels, so the output
        // canvas takes the background file's full pixel size.
        dimensions.inJustDecodeBounds = true;
        Bitmap mBitmap = BitmapFactory.decodeFile(mBackgrounds.get(mBackgroundIndex), dimensions);
        int dstWidth = dimensions.outWidth;
        int dstHeight = dimensions.outHeight;

        float scale = 1.0f;
        // scale maps sorter view pixels to output pixels, measured along the sorter's shorter
        // side. For example, a 1920x1080 background under a 960x540 sorter gives 1080 / 540 = 2.0,
        // which internalDraw uses to enlarge the placed images.
        int imageSorterHeight = mImageSorterView.getHeight();
        int imageSorterWidth = mImageSorterView.getWidth();
        Rect dst = null;
        Bitmap cpy = null;
        // Both branches build the same rectangle and bitmap; only the axis used for scale differs.
        if (imageSorterWidth > imageSorterHeight) {
            scale = (float)dstHeight / imageSorterHeight;
            dst = new Rect(0, 0, dstWidth, dstHeight);
            cpy = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);
        } else {
            scale = (float)dstWidth / imageSorterWidth;
            dst = new Rect(0, 0, dstWidth, dstHeight);
            cpy = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);        
        }
        
        Canvas canvas = new Canvas(cpy);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inScaled false keeps each decoded file at its pixel size so the layers line up with the
        // canvas.
        options.inScaled = false;
        // The GL capture, which is at the view's size, is stretched over the whole output
        // rectangle; without one, the background file is drawn at its own size from the origin.
        if (mGLBitmap != null) {
            canvas.drawBitmap(mGLBitmap, null, dst, null);
            mGLBitmap.recycle();
            mGLBitmap = null;
        } else {
            mBitmap = BitmapFactory.decodeFile(mBackgrounds.get(mBackgroundIndex), options);
            canvas.drawBitmap(mBitmap, 0f, 0f, null);
            mBitmap.recycle();
        }

        // Layers go down in order: background, then the sorter's images, then the foreground, then
        // the text overlays, each drawn over the last.
        mImageSorterView.internalDraw(canvas, scale);
        
        // The foreground is drawn only when APPLY_FOREGROUND allows it and one is shown. A
        // foreground smaller than the canvas in either dimension is resized to exactly the canvas
        // size, so its aspect ratio follows the canvas.
        if (mApplyForeground && mForegroundView.getDrawable() != null)
        {
            mBitmap = BitmapFactory.decodeFile(mForegrounds.get(mForegroundIndex), options);
            if ((mBitmap.getHeight() < canvas.getHeight()) || (mBitmap.getWidth() < canvas.getWidth()))
                mBitmap = Bitmap.createScaledBitmap(mBitmap, canvas.getWidth(), canvas.getHeight(), true);
            canvas.drawBitmap(
                mBitmap, 
                0f, 
                0f,
                null);
            mBitmap.recycle();
        }
        
        // Overlays are looked up by the current foreground path; any exception here is swallowed,
        // and the image is saved with whatever overlays were already drawn.
        if (mDataOverlays != null && mForegrounds != null)
        {
            try
            {
                ArrayList<DataOverlay> dataOverlays = mDataOverlays.getDataOverlays(mForegrounds.get(mForegroundIndex), -1);
                    if (dataOverlays != null)
                        addDataOverlays(canvas, dataOverlays);
            }
            catch( Exception e ) {}
        }

        OutputStream os = null;
        try
        {
            // JPEG is written at quality 100; PNG is lossless and ignores the quality value.
            os = new FileOutputStream(imageFile);
            if (mImageFormat == FORMAT_JPEG)
                cpy.compress(Bitmap.CompressFormat.JPEG, 100, os);
            else
                cpy.compress(Bitmap.CompressFormat.PNG, 100, os);
            os.flush();
            os.close();
            cpy.recycle();
        }
        catch (Exception e)
        {
            Log.e(TAG, e.toString());
            // On any write error the path is reported as null; the finally block closes the stream
            // whether or not the earlier close ran.
            imageFile = null;
        }
        finally
        {
            if (os != null)
                try { os.close(); } catch (Exception e) { }
        }

        return imageFile;
    }

    private Bitmap createBitmapFromGLSurface(int x, int y, int w, int h, GL10 gl)
            throws OutOfMemoryError {
        // Two buffers of w*h ints are needed because rows are written in flipped order; for a
        // 1080x1920 view each buffer is about 8.3 MB.
        int bitmapBuffer[] = new int[w * h];
        int bitmapSource[] = new int[w * h];
        IntBuffer intBuffer = IntBuffer.wrap(bitmapBuffer);
        intBuffer.position(0);
        try {
            // glReadPixels fills rows from the bottom of the surface upward, since GL's origin is
            // the lower-left corner.
            gl.glReadPixels(x, y, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, intBuffer);
            int offset1, offset2;
            // Swap red and blue channels and flip the image vertically
            for (int i = 0; i < h; i++) {
                offset1 = i * w;
                // Row i of the read goes to row h-i-1 of the bitmap; with h = 480, row 0 becomes
                // row 479.
                offset2 = (h - i - 1) * w;
                for (int j = 0; j < w; j++) {
                    int texturePixel = bitmapBuffer[offset1 + j];
                    // The masks exchange the bytes at bits 0-7 and 16-23 while keeping alpha and
                    // green in place, so 0xFF3366CC becomes 0xFFCC6633.
                    int blue = (texturePixel >> 16) & 0xFF;
                    int green = texturePixel & 0xFF00FF00;
                    int red = (texturePixel << 16) & 0x00FF0000;
                    int pixel = red | green | blue;
                    bitmapSource[offset2 + j] = pixel;
                }
            }
        } catch (GLException e) {
            // A GL error during the read yields null, and saveImage then decodes the background
            // file instead.
            return null;
        }
        return Bitmap.createBitmap(bitmapSource, w, h, Bitmap.Config.ARGB_8888);
    }
 
    private void addDataOverlays(Canvas canvas, ArrayList<DataOverlay> dataOverlays)
    {        
        for (int i = 0; i < dataOverlays.size(); ++i)
        {
            // Each overlay is drawn between save and restore, so its rotation does not carry over
            // to the next one.
            canvas.save();

            DataOverlay dataOverlay = dataOverlays.get(i);
            String filePath = dataOverlay.getFontFileName();
            Typeface typeFace = null;
            Paint mTextPaint = null;

            // A missing font path falls back to the serif typeface.
            if (filePath != null)
                typeFace = Typeface.createFromFile(filePath);
            if (typeFace == null)
                typeFace = Typeface.SERIF;
            
            mTextPaint = new Paint();
            mTextPaint.setColor(dataOverlay.getColor());
            mTextPaint.setTextSize(dataOverlay.getFontSize());
            mTextPaint.setTypeface(typeFace);
            float width = mTextPaint.measureText(dataOverlay.getText());
            float x;
            // Justification 2 ends the text at x, 1 centres it on x, and anything else starts it
            // at x; text 100 px wide with x = 300 starts at 200, 250 or 300 respectively.
            switch (dataOverlay.getJustification())
            {
                // right aligned
                case 2:
                    x = dataOverlay.getX() - width;
                    break;
                // centered
                case 1:
                    x = dataOverlay.getX() - width / 2;
                    break;
                default:
                    x = dataOverlay.getX();
                    break;
            }
            // The rotation pivots on the overlay's anchor point, so the text turns around its own
            // x, y rather than the canvas origin.
            canvas.rotate(dataOverlay.getRotation(), dataOverlay.getX(), dataOverlay.getY());
            canvas.drawText(dataOverlay.getText(), x, dataOverlay.getY(), mTextPaint);
            canvas.restore();
        }
    }
}
