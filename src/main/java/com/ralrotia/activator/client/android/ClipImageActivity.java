/*
 * Full-screen activity that lets the user cut clips out of the image file paths passed in the
 * "IMAGES" extra and returns the saved clip paths in the "RESULT" extra. ImageSorterView shows the
 * images and reports each cut bitmap through its listener. The activity then shows that bitmap in
 * a review panel, where accept writes it as a PNG temp file and appends it to the clips list, and
 * decline drops it. That list backs both the long-press deletable grid and the final result, and
 * it survives recreation through the saved-instance bundle.
 */
package com.ralrotia.activator.client.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;

import com.ralrotia.activator.client.android.adapter.ImageTextAdapter;
import com.ralrotia.activator.client.android.adapter.ImageTextItem;
import com.ralrotia.activator.client.android.utils.Paths;

import java.io.FileOutputStream;
import java.util.ArrayList;

public class ClipImageActivity extends Activity {

	private static final String CLIPS = "CLIPS";
	public static final String IMAGES = "IMAGES";
	private static final String TAG = "ClipImageActivity";

	private ImageSorterView mImageSorterView;

	private final Handler mHandler = new Handler();

	private boolean mBack = true;
	private String mImageFileName = null;
	private String mLandscapeImageFileName = null;
	private ImageView mResultImage = null;
	private Bitmap mResultBitmap = null;
	private static final int EXIT_WITH_RESULT = 1;
	
	private FrameLayout mParentLayout = null;
	/**
	 * Grid position of the most recently long-pressed clip; the delete popup removes the entry at
	 * this index from mClips.
	 */
	private int mDeletePosition = -1;
	
	private RelativeLayout mClipResultLayout = null;
	/**
	 * The same list object is handed to the grid adapter and read for the result, so adds and
	 * removes followed by notifyDataSetChanged keep the grid in step. onCreate may replace it with
	 * the restored list before the adapter is built.
	 */
	private ArrayList<ImageTextItem> mClips = new ArrayList<ImageTextItem>();
	private ImageTextAdapter mClipsAdapter = null;
	private ImageButton mClipsButton = null;
	private GridView mToolboxGridView = null;
	private ImageButton mDelete = null;
	
	private ImageButton mCropButton = null;
	private ImageButton mZoomButton = null;
	private ImageButton mResetButton = null;
	private ImageButton mDoneButton = null;
	private ImageButton mCameraBackButton = null;

	private ImageButton mAcceptButton;
	private ImageButton mDeclineButton;
	private ArrayList<String> mImages = null;

	//Cropping mode of the sorter view: 0 = none, 1 = crop, 2 = zoom
	private int mMode = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setDefaultKeyMode(DEFAULT_KEYS_SHORTCUT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		setContentView(R.layout.clip_bitmap);
		
		Intent data = getIntent();
		mBack = data.getBooleanExtra("BACK", true);
		mImages = data.getStringArrayListExtra(IMAGES);
		
		//Restore the clips list:
		if (null != savedInstanceState)
			mClips = savedInstanceState.getParcelableArrayList(CLIPS);
		// getParcelableArrayList gives null when nothing was saved under the key, so an empty list
		// is used; this must happen before the adapter wraps the list.
		if (null == mClips)
			mClips = new ArrayList<ImageTextItem>();

		mClipsAdapter = new ImageTextAdapter(getBaseContext(), mClips);

		mImageSorterView = (ImageSorterView)findViewById(R.id.photoView);
		mImageSorterView.setImages(mImages);
		mImageSorterView.setScaleType(2);

		// This callback uses mClipResultLayout and mResultImage, which are looked up below, so it
		// depends on no cut being reported until onCreate has returned.
		mImageSorterView.setImageCutListener(new ImageSorterView.OnImageCutListener() {
			
			@Override
			public void onImageCut(Bitmap bitmap) {
				mResultBitmap = bitmap;
				mResultImage.setImageBitmap(mResultBitmap);
				mResultImage.setVisibility(View.VISIBLE);
				// toggle the visibilities
				mClipResultLayout.setVisibility(View.VISIBLE);
				// Mode 0 stops cutting while the result is under review; accept and decline
				// restore mMode.
				mImageSorterView.setMode(0);
			}
		});

		//Clip Result Layout
		mClipResultLayout = (RelativeLayout) findViewById(R.id.clip_result_layout);
		//The cut results:
		mResultImage = (ImageView)findViewById(R.id.imageresult);
				
		//Set the clip onclick listener.
		mCropButton = (ImageButton)findViewById(R.id.crop);
		mCropButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Acts only on an actual mode change: the icons are swapped first, then the sorter
				// view is switched.
				if (1 != mMode){
					selectCrop();
					mMode = 1;
					mImageSorterView.setMode(mMode);
				}
							
			}
		});
				
		mZoomButton = (ImageButton)findViewById(R.id.zoom);
		mZoomButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (2 != mMode){
						selectZoom();
						mMode = 2;
						mImageSorterView.setMode(mMode);
					}
			}
		});
								
		//Reset the selected image
		mResetButton = (ImageButton)findViewById(R.id.reset);
		mResetButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
						mImageSorterView.resetSelectedImage();			
			}
		});
				
		//Done - return the clips
		mDoneButton = (ImageButton)findViewById(R.id.done);
		mDoneButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// exitWithResults reads mClips when it runs, 100 ms later on the main-thread
				// handler.
				mHandler.postDelayed(exitWithResults, 100);						
			}
		});
		
		mCameraBackButton = (ImageButton)findViewById(R.id.camera_back);
		mCameraBackButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				setResult(Activity.RESULT_CANCELED, data);
				finish();	
			}
		});
		
		mAcceptButton = (ImageButton)findViewById(R.id.accept);
		mAcceptButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// saveImage adds the clip only if the write succeeds, but the bitmap is recycled
				// either way, so after a failed save the cut is gone and only a log entry remains.
				saveImage(mResultBitmap);
				mResultBitmap.recycle();
				mResultBitmap = null;
				clearReview();
				mImageSorterView.setMode(mMode);
				}
		});
		
		mDeclineButton = (ImageButton)findViewById(R.id.decline);
		mDeclineButton.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				clearReview();
				mImageSorterView.setMode(mMode);
			}
		});
				
		//Show/hide the toolbox grid view
		mClipsButton = (ImageButton)findViewById(R.id.clips);
		mClipsButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The grid opens only when at least one clip exists; with none, this button does
				// nothing.
				if (mToolboxGridView.getVisibility() == View.VISIBLE){
					mToolboxGridView.setVisibility(View.INVISIBLE);
				}
				else if (mClips.size() > 0)
					mToolboxGridView.setVisibility(View.VISIBLE);
			}
		});
			
	    //Long click offers to delete a clip
	    mToolboxGridView = (GridView)findViewById(R.id.gridview);

	    mToolboxGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position is kept for the popup's remove call, and returning true consumes
				// the long press.
				mDeletePosition = position;
				showDeletePopupMenu(view);
				return true;
			}
	    	
	    });
	    mToolboxGridView.setAdapter(mClipsAdapter);
	}

	private void showDeletePopupMenu(View v) {
	    PopupMenu popup = new PopupMenu(ClipImageActivity.this, v);
	    MenuInflater inflater = popup.getMenuInflater();
	    inflater.inflate(R.menu.clip_delete_popup, popup.getMenu());
	    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {  
	        public boolean onMenuItemClick(MenuItem item) {  
	        	mClips.remove(mDeletePosition);
	        	mClipsAdapter.notifyDataSetChanged();
	            return true;  
	        }  
	    });       
	    popup.show();		
	}

	private ImageTextAdapter getClipsAdapter(ArrayList<ImageTextItem> images) {
		if (null != images)
			return new ImageTextAdapter(getBaseContext(), images);
		else
			return null;
	}
	private Runnable exitWithResults = new Runnable() {
		public void run() {
			// Collects each clip's file path in list order; with no clips the list is empty and
			// the result is still RESULT_OK.
			ArrayList<String> results = new ArrayList<String>();
			for (int index =0; index < mClips.size(); ++index){
				results.add(mClips.get(index).getImage());
			}
			
			Intent data = new Intent();
			data.putStringArrayListExtra("RESULT", results);
			setResult(RESULT_OK, data);
			finish();			
		}
	};
	private void clearReview() {
		mResultImage.setImageBitmap(null);
		mClipResultLayout.setVisibility(View.INVISIBLE);
	}
	
	private void selectZoom(){
		mCropButton.setImageResource(R.drawable.scissors);
		mZoomButton.setImageResource(R.drawable.zoom_pressed);
	}
	
	private void selectCrop(){
		mZoomButton.setImageResource(R.drawable.zoom);
		mCropButton.setImageResource(R.drawable.scissors_pressed);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Images are loaded again on every resume, including the first one after onCreate.
		mImageSorterView.loadImages(this);
	}

	@Override 
	protected void onPause() {
	    super.onPause();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The clips list is written under CLIPS so that onCreate can restore accepted clips after
		// the activity is recreated.
		outState.putParcelableArrayList(CLIPS, mClips);
	}
	/**
	 * super is not called, so Back never finishes the activity and only hides an open grid;
	 * leaving goes through Done or the camera-back button.
	 */
	@Override
	public void onBackPressed() {
		//Undisplay the grid:
		if (mToolboxGridView.getVisibility() == View.VISIBLE)
			mToolboxGridView.setVisibility(View.INVISIBLE);
	}
	private String saveImage(Bitmap image){
		String path =  Paths.getTempImageFileName((ApplicationEx)getApplication());

		try {

			FileOutputStream out = new FileOutputStream(path);

			// PNG is lossless, so the quality argument of 100 does not change the output.
			image.compress(Bitmap.CompressFormat.PNG, 100, out);

			out.close();
			
			// The clip is recorded only after the file is written and closed; on any exception
			// nothing is added, the error is logged and null is returned.
			mClips.add(new ImageTextItem(path, -1, null, 0));
			mClipsAdapter.notifyDataSetChanged();
				
			return path;

		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}

		return null;

	}

}
