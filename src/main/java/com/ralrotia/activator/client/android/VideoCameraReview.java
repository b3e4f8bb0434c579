/*
 * Full-screen review screen that plays a recorded video from a URI and lets the user page through
 * photo overlays with horizontal swipes before returning a result. onCreate reads the video path,
 * starts playback and calls setupOverlays. setupOverlays reads the overlay list and starting index
 * from the intent and shows the current image. Flings on the overlay view pass through
 * MyGestureDetector to changeOverlay, which moves mOverlayIndex and redraws via setOverlay. Done
 * returns RESULT_OK with the selected overlay's ID or -1, delete returns RESULT_CANCELED, and the
 * back key is ignored.
 */
package com.ralrotia.activator.client.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.ArrayList;

public class VideoCameraReview extends Activity implements View.OnClickListener {

	private final static String TAG = "VideoCameraReview";

	private static final double ASPECT_RATIO = 1.2222222222222223;
	/**
	 * A fling counts as a swipe only when it travels more than 120 px horizontally, moves faster
	 * than 200 px/s horizontally and drifts at most 250 px vertically.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private enum SWIPE_DIRECTION {
		SWIPE_LEFT,
		SWIPE_RIGHT
	}

	/**
	 * Intent extra keys: the first three are read from the launching intent, and PHOTO_OVERLAY_ID
	 * is the key of the value put in the result intent.
	 */
	public static final String VIDEO_PATH = "VIDEO_PATH";
	public static final String PHOTO_OVERLAYS = "PHOTO_OVERLAYS";
	public static final String PHOTO_OVERLAY_INDEX = "PHOTO_OVERLAY_INDEX";
	public static final String PHOTO_OVERLAY_ID = "PHOTO_OVERLAY_ID";
	
	private ImageView mOverlayView;
	private VideoView mVideoView;
	private View mControlBar;
	
	/**
	 * Position in mOverlays of the shown overlay; -1, the default when the caller passes no index,
	 * means nothing is shown or selected.
	 */
	private int mOverlayIndex = -1;
	private ArrayList<Asset> mOverlays = null;
	private GestureDetector mGestureDetector;
	private MediaController mMediaController = null;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        this.setDefaultKeyMode(DEFAULT_KEYS_SHORTCUT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        setContentView(R.layout.review_video);
        
        mVideoView = (VideoView)findViewById(R.id.surface_video_view);
        mMediaController = new MediaController(this);
        mVideoView.setMediaController(mMediaController);
        // The caller must supply VIDEO_PATH as a string that Uri.parse can turn into a playable
        // URI.
        String videoPath = this.getIntent().getStringExtra(VIDEO_PATH);
        Uri video = Uri.parse(videoPath);
        mVideoView.setVideoURI(video);
        
        mControlBar = findViewById(R.id.control_bar);
        // Must run after setContentView, because it looks up the overlay views in the inflated
        // layout.
        setupOverlays();

        ImageView done = (ImageView)findViewById(R.id.btn_done);
        done.setOnClickListener(this);
        
        ImageView delete = (ImageView)findViewById(R.id.btn_delete);
        delete.setOnClickListener(this);
        
        mVideoView.start();
    }
    
    
    private void createControlBar()
    {
    	View button = null;
    	
    	int ids[] = { R.id.btn_delete, R.id.btn_done };
    	for( int i = 0; i < ids.length; i++ )
    	{
    		int id = ids[i];
        	button = mControlBar.findViewById(id);
        	button.setOnClickListener(this);
        	
        	View view = (View)button.getParent();
        	view.setVisibility(View.VISIBLE);
    	}
    }
    
    public void onClick(View view) 
    {
    	Intent intent = new Intent();
    	switch(view.getId())
    	{
    		case R.id.btn_done:
    		{
    			// Returns the chosen overlay's asset ID, or -1 when no overlays were passed in or none is selected.
    			intent.putExtra(VideoCameraReview.PHOTO_OVERLAY_ID, mOverlays != null && this.mOverlayIndex >= 0 && this.mOverlayIndex < mOverlays.size() ? mOverlays.get(this.mOverlayIndex).getID() : -1);
    			setResult(Activity.RESULT_OK, intent);
    			finish();
    			break;
    		}
    		case R.id.btn_delete:
    		{
    			// Delete sends back an empty intent, so the caller sees a cancellation and no
    			// overlay ID.
    			setResult(Activity.RESULT_CANCELED, intent);
    			finish();
    			break;
    		}
    	}
    }
    
    /**
     * Left empty, so the back key does not leave the screen and the done or delete buttons must be
     * used.
     */
    @Override
    public void onBackPressed()
    {
    }
    

    
    private void setupOverlays()
    {
    	// Unchecked cast: the caller must store an ArrayList of Asset under PHOTO_OVERLAYS.
    	mOverlays = (ArrayList<Asset>)getIntent().getSerializableExtra(PHOTO_OVERLAYS);
    	mOverlayIndex = getIntent().getIntExtra(PHOTO_OVERLAY_INDEX, -1);
    	
    	mOverlayView = (ImageView)findViewById(R.id.review_overlay);
    	LinearLayout overlayLayout = (LinearLayout)findViewById(R.id.review_overlay_layout);
    	
    	// With no overlays the overlay views are hidden and no touch listener is attached, so
    	// swipes have no effect.
    	if( mOverlays == null || mOverlays.size() == 0 )
    	{
    		overlayLayout.setVisibility(View.GONE);
    		mOverlayView.setVisibility(View.GONE);
    		return;
    	}
    	// Tapping the overlay image brings up the playback controls.
    	mOverlayView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mMediaController.show();
			}
		});     	
    	
    	overlayLayout.setVisibility(View.VISIBLE);
    	mOverlayView.setVisibility(View.VISIBLE);
    	
    	mGestureDetector = new GestureDetector(new MyGestureDetector());
        View.OnTouchListener gestureListener = new View.OnTouchListener() {
        	public boolean onTouch(View v, MotionEvent event) {
        		Log.i(TAG, "onTouch");
        		return mGestureDetector.onTouchEvent(event);
        	}
        };
    
    	mOverlayView.setOnTouchListener(gestureListener);
    	// Shows the starting overlay; an index out of range leaves the image empty.
    	setOverlay();
    }
    
    private void setOverlay()
    {
    	if( mOverlays == null )
    	{
    		return;
    	}
    	
    	// Out-of-range indexes, such as the default -1, return before the image and counter are
    	// touched.
    	if( mOverlayIndex < 0 || mOverlayIndex >= mOverlays.size() )
    	{
    		return;
    	}

    	mOverlayView.setBackgroundDrawable(null);
    	TextView textView = (TextView)findViewById(R.id.review_overlay_index);
    	// Counter is one-based: index 0 of a 3-item list shows "1 of 3".
    	textView.setText((mOverlayIndex + 1) + " of " + mOverlays.size());
    	
    	String filepath = mOverlays.get(mOverlayIndex).getFilePath();
    	BitmapFactory.Options options = new BitmapFactory.Options();
    	// Decodes at half width and half height, a quarter of the pixels, to save memory.
    	options.inSampleSize = 2;
        Bitmap bitmap = BitmapFactory.decodeFile(filepath,options);
        
        try 
        {
            // Recycles the previous bitmap before showing the new one so its pixel memory is
            // freed; a failed cast or recycle error is only logged.
            Drawable dr = mOverlayView.getDrawable();
            if(dr!=null)
            {
            	Bitmap bmp = ((BitmapDrawable)dr).getBitmap();
  	        	bmp.recycle();                	 
  	        	mOverlayView.setImageBitmap(null);
            }                
            
            mOverlayView.setImageBitmap(bitmap);
            System.gc();
        } 
        catch (Exception e) 
        {
        	Log.e(TAG, e.toString());
        }
    }    
   
    private void changeOverlay(SWIPE_DIRECTION direction)
    {
    	if( mOverlays == null )
    	{
    		return;
    	}
    	
    	if( mOverlays.size() == 0 )
    	{
    		return;
    	}
    	
    	// A right swipe goes back one overlay and stops at index 0.
    	if( SWIPE_DIRECTION.SWIPE_RIGHT == direction )
    	{
    		if( mOverlayIndex == 0 )
    		{
    			return;
    		}
    		
    		mOverlayIndex--;
    	}
    	else if( SWIPE_DIRECTION.SWIPE_LEFT == direction )
    	{
    		// A left swipe moves forward and stops at the last item: with 3 overlays at index 2
    		// nothing changes. From -1 it moves to 0 and shows the first overlay.
    		if( mOverlays.size() == mOverlayIndex + 1 )
    		{
    			return;
    		}
    		
    		mOverlayIndex++;
    	}
    	setOverlay();
    }
    
    private class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {
            try {
                // Rejects flings whose vertical drift exceeds the limit, so a mostly vertical
                // motion is not taken as a swipe.
                if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
	                return false;
                    
                // right to left swipe
                if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) 
                {
	                changeOverlay(SWIPE_DIRECTION.SWIPE_LEFT);
                }
                else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) 
                {
	            	changeOverlay(SWIPE_DIRECTION.SWIPE_RIGHT);
                }
            } catch (Exception e) {
            }
            // Always reports the fling as not consumed, including after an overlay change or an
            // ignored exception.
            return false;
        }
    }

}
