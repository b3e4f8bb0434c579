/*
 * Lets the user pick one overlay image from a grid, either to compose and save a new photo or just
 * to return the choice. The overlay list comes from the OVERLAYS extra, or from the application
 * when that extra is absent. The adapter, the click handler and saveImage all share that list. In
 * save mode, which is the default of the SAVE extra, a tap writes a composite through
 * BitmapUtils.storeImage and returns a Photo under PHOTO_DATA. Otherwise the tapped Asset is
 * returned under SELECTED_OVERLAY.
 */
package com.ralrotia.activator.client.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.ralrotia.activator.client.android.utils.BitmapUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class PickOverlayActivity extends Activity implements ViewSwitcher.ViewFactory {
	
    public static final String SAVE = "SAVE";
    public static final String SELECTED_OVERLAY = "SELECTED_OVERLAY";
    public static final String OVERLAYS = "OVERLAYS";
    
	private static final String TAG = "PickOverlayActivity";
	
    private GridView mGallery;
    private int mScreenWidth;
    private int mScreenHeight;
    private int mImageWidth;
    private ArrayList<Asset> mFiles = null;
    private boolean mSaveFile = true;
    private ImageSwitcher mImageSwitcher;
    private String mPhotoFileName;    
    private long mPhotoTime;
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDefaultKeyMode(DEFAULT_KEYS_SHORTCUT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.pick_overlay);
        Display display = getWindowManager().getDefaultDisplay(); 
        mScreenWidth = display.getWidth();
        mScreenHeight = display.getHeight();
        // Cells are square and a third of the screen width less 30 pixels: a 1080-pixel-wide
        // display gives 360 - 30 = 330 pixels.
        mImageWidth = mScreenWidth/3 - 30;      

        mGallery = (GridView) findViewById(R.id.Gallery01);
        // The adapter is attached before mFiles is loaded. getCount reports 0 while the list is
        // null, and refreshGallery notifies the grid once the list is set.
        mGallery.setAdapter(new ImageAdapter(this));

        if (mSaveFile) {
        	registerForContextMenu(mGallery);
        }
        
        mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            	// mSaveFile is read at tap time, so it reflects the SAVE extra loaded further
            	// down.
            	if (mSaveFile) { 
            		saveImage(position);
            	} else {
                	Intent i = new Intent();   
                	// The cast needs Asset to implement Serializable, and the tapped element
                	// itself goes back to the caller.
                	i.putExtra(SELECTED_OVERLAY, (Serializable) mFiles.get(position)); 
            		setResult(RESULT_OK, i);            			
            		finish();
                }
            }
		});

    	mGallery.setBackgroundColor(Color.BLACK);
    	
    	Intent intent = getIntent();    	
    	mSaveFile = intent.getBooleanExtra(SAVE, true);
    	// An unchecked cast of the OVERLAYS extra. When the extra is absent, the application's own
    	// overlay list is used instead.
    	mFiles = (ArrayList<Asset>)intent.getSerializableExtra(OVERLAYS);
    	if (mFiles == null) {
			ApplicationEx applicationEx = (ApplicationEx) getApplication();
			mFiles = applicationEx.getOverlays();     	
    	}
    	
    	refreshGallery();
    	
    }	

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Makes children for an ImageSwitcher: each one is a black, full-size ImageView that scales
     * its image to fit while keeping the aspect ratio.
     */
    public View makeView() {
        ImageView i = new ImageView(this);
        i.setScaleType(ImageView.ScaleType.FIT_CENTER);
        i.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        i.setBackgroundColor(0xFF000000);
        return i;
    }
    
    public class ImageAdapter extends BaseAdapter {
        int imageBackground;

        private Context ctx;

        public ImageAdapter(Context localContext) {
            ctx = localContext;
        }

        /**
         * Returning 0 for a null list lets saveImage empty the grid by clearing mFiles and
         * notifying.
         */
        public int getCount() {
        	if (mFiles == null) {
        		return 0;
        	} else {
        		return mFiles.size();
        	}
        }
        
        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        // create a new ImageView for each item referenced by the Adapter
        public View getView(int position, View convertView, ViewGroup parent) {
        	if (mFiles == null) {
        		return null;
        	}
                
        	ImageView imageView;
            // A recycled view keeps its size, scale type and padding, so only the bitmap is
            // replaced below.
            if (convertView == null) {  // if it's not recycled, initialize some attributes
                imageView = new ImageView(ctx);
                imageView.setLayoutParams(new AbsListView.LayoutParams(mImageWidth, mImageWidth));
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                imageView.setPadding(8, 8, 8, 8);
            } else {
                imageView = (ImageView) convertView;
            }

            String fileName = mFiles.get(position).getFilePath();
           
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 4 decodes a quarter of the width and height, one sixteenth of the
            // pixels: a 2000 by 1600 file becomes 500 by 400. The file is decoded again on every
            // call.
            options.inSampleSize = 4;
            imageView.setImageBitmap(BitmapFactory.decodeFile(fileName, options));
            
            return imageView;
        }
        
        
    }
    
    private void refreshGallery() {
        ((BaseAdapter)mGallery.getAdapter()).notifyDataSetChanged();
        
        if (mFiles != null && mFiles.size() == 0) {
            Toast.makeText(getBaseContext(), "No images found.", Toast.LENGTH_LONG).show();
        }
    }

    private void setImage(int index) {
    	// Returns early when there are no overlays, so index is only used against a non-empty
    	// list.
    	if ((mFiles == null) || (mFiles.size() == 0)) {
    		return;
    	}
    	
        String fileName = mFiles.get(index).getFileName();
        
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 2 halves each dimension, so 2000 by 1600 becomes 1000 by 800.
        options.inSampleSize = 2;
        Bitmap b = BitmapFactory.decodeFile(fileName, options);        
                
        BitmapDrawable drawable = new BitmapDrawable(b);
        
        mImageSwitcher.setImageDrawable(drawable);
    }

    private void saveImage(int position) {
    	// One timestamp serves both the file name and the returned Photo, so the two always match.
    	mPhotoTime = System.currentTimeMillis();
    	ApplicationEx applicationEx = (ApplicationEx) getApplication();
		// For device ID "abc" and time 12345, this gives PHOTO_BUCKET_NAME/abc-12345.jpg.
		mPhotoFileName = ApplicationEx.PHOTO_BUCKET_NAME + "/" + applicationEx.getDeviceID() + "-" + mPhotoTime + ".jpg";
		int overlayID = mFiles.get(position).getID();
		// The overlay ID, data overlays and file path are all read before mFiles is cleared below.
		// getDataOverlays returns null once mFiles is null, so calling it after the clear would
		// pass null to storeImage.
		DataOverlays dataOverlays = getDataOverlays();
		String fileName = mFiles.get(position).getFilePath();
				
        // release existing images for re-use        
        mFiles = null;       
        ((BaseAdapter)mGallery.getAdapter()).notifyDataSetChanged();
        
		BitmapUtils.storeImage(mPhotoFileName, fileName, overlayID, dataOverlays);
				
		Intent i = new Intent();		
		// The returned Photo keeps its defaults: upload and FTP are true and the event ID is 0.
		i.putExtra(Photo.PHOTO_DATA, new Photo(mPhotoFileName, overlayID, mPhotoTime));
		setResult(RESULT_OK, i);
		finish();
    }
    
    /**
     * Returns null once the overlay list has been cleared, and otherwise the current survey's data
     * overlays from the application.
     */
    private DataOverlays getDataOverlays() {
    	if (mFiles == null) {
    		return null;
    	} else {
			ApplicationEx applicationEx = (ApplicationEx) getApplication();
			return applicationEx.getSurvey().getDataOverlays();
		}    	
    }
    
    
}
