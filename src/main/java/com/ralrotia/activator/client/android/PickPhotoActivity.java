/*
 * Lets the user pick a photo either from a local folder shown as a horizontal Gallery strip or,
 * when the location ends in "gallery", from the system image chooser, and returns it to the caller
 * as a Photo. A folder pick is copied to a new name in the photo bucket and opened in ReviewImage.
 * A chooser pick is resized, or in green-screen mode copied, resized and made transparent on a
 * worker thread, and opened in ReviewImageActivity. Both reviews come back through
 * onActivityResult under REVIEW_IMAGE_REQUEST_CODE, which deletes the source, builds the Photo and
 * finishes. MainHandler runs on the main thread and sequences the green-screen work:
 * CREATE_TRANSPARENT shows a progress dialog and starts the worker, and the worker posts
 * REVIEW_IMAGE when it is done.
 */
package com.ralrotia.activator.client.android;

import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.RecoverableSecurityException;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.ralrotia.activator.client.android.adapter.ImageTextItem;
import com.ralrotia.activator.client.android.utils.BitmapUtils;
import com.ralrotia.activator.client.android.utils.FileDateComparator;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class PickPhotoActivity extends BaseActivity implements ViewSwitcher.ViewFactory
{
	
	private Gallery mGallery;
	private ImageSwitcher mImageSwitcher;
	/**
	 * Screen size in pixels; thumbnails in the strip are sized to half the width and three
	 * quarters of the height.
	 */
	private int mScreenWidth;
	private int mScreenHeight;
	/**
	 * Non-directory files of the photo folder, sorted by FileDateComparator, or null when the
	 * folder cannot be listed; gallery positions index straight into this array.
	 */
	private File[] mFiles = null;
	/**
	 * Position of the last tapped thumbnail; after a successful review, the file at this index is
	 * deleted.
	 */
	private int mFileIndex = 0;
	/**
	 * Pick time in milliseconds, used both in the new file name and in the returned Photo.
	 */
	private long mPhotoTime;
	private ProgressDialog mDialog = null;
	private final Handler mHandler = new MainHandler();
	/**
	 * Set when the location ends with "gallery"; it switches the source to the system chooser and
	 * makes refreshGallery return at once.
	 */
	private boolean mUseGallery = false;
	/**
	 * Filesystem path of the chooser pick; delete(Uri) finds the MediaStore entry to remove from
	 * this path.
	 */
	private String mGalleryFileName;
	private String mPhotoFileName;
	private String mPhotoLocation;
	/**
	 * When false, Back is ignored and a cancelled chooser is reopened instead of leaving.
	 */
	private boolean mBack = true;
	private int mPhotoMode;
	private Uri mGalleryUri;
	private String mOverlayPrefix = null;
	private String mBackgroundPrefix = null;
	private DataOverlays mDataOverlays = null;
	
	private static final String TAG = "Survey";
	private static final String GALLERY = "gallery";

	public static final String PHOTO_LOCATION = "PHOTO_LOCATION";

	/**
	 * Request codes and handler message codes are separate number spaces, so GALLERY_REQUEST_CODE
	 * and REVIEW_IMAGE can both be 2; MediaStore delete-consent screens are also started under
	 * GALLERY_REQUEST_CODE, so their results arrive in that branch.
	 */
	private static final int GALLERY_REQUEST_CODE = 2;
	private static final int REFRESH_GALLERY = 1;
	private static final int REVIEW_IMAGE = 2;

	private static final int REVIEW_IMAGE_REQUEST_CODE = 1;
	private static final int CREATE_TRANSPARENT = 3;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setDefaultKeyMode(DEFAULT_KEYS_SHORTCUT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		 
		Display display = getWindowManager().getDefaultDisplay(); 
		mScreenWidth = display.getWidth();
		mScreenHeight = display.getHeight();

		// PHOTO_LOCATION is required: it is dereferenced below without a null check.
		mPhotoMode = getIntent().getIntExtra("PHOTO_MODE", Survey.PHOTO_MODE_OVERLAY);
        mPhotoLocation = getIntent().getStringExtra("PHOTO_LOCATION");
        mBack = getIntent().getBooleanExtra("BACK", true);
 		mOverlayPrefix = getIntent().getStringExtra("OVERLAY_PREFIX");
 		mBackgroundPrefix = getIntent().getStringExtra("BACKGROUND_PREFIX");
		mDataOverlays = (DataOverlays) getIntent().getSerializableExtra("DATA_OVERLAYS");

		// In chooser mode no layout is set, so the activity shows only the chooser.
		if(mPhotoLocation.endsWith(GALLERY)) {
			mUseGallery = true;
			displayDefaultGallery();
		} else {
			setContentView(R.layout.pick_photo);
			mGallery = (Gallery) findViewById(R.id.Gallery01);
			mGallery.setAdapter(new ImageAdapter(this));
			registerForContextMenu(mGallery);
	        mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() 
	        {
	            public void onItemClick(AdapterView<?> parent, View view, int index, long id) 
	            {
	            	mFileIndex = index;
	            	// A tap copies the tapped file and opens the review screen.
	            	PickPhotoActivity.this.viewImage(mFiles[mFileIndex].getAbsolutePath());
	            }
	        }); 

	        ImageView refresh = (ImageView) findViewById(R.id.refresh);
	        refresh.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					refreshGallery();
				}
			});

	        ImageView wireles = (ImageView) findViewById(R.id.wireless);
	        wireles.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					launchEyeFi();
				}
			});

		}
	}
	
	@Override
	public void onResume() {
        super.onResume();
        // The folder is reloaded each time the activity comes to the front, so photos added while
        // away appear.
        refreshGallery();
	}
	
	@Override
	protected void onPause() {
		// Drops queued refresh messages so the handler does not update the strip while the
		// activity is paused.
		mHandler.removeMessages(REFRESH_GALLERY);
        super.onPause();
	}
	
	@Override
	public void onBackPressed() {
		if(mBack)
			super.onBackPressed();
	}
	
	/**
	 * ImageSwitcher factory callback: each view fills its parent, fits the image to the centre,
	 * and has a black background.
	 */
	public View makeView() {
        ImageView i = new ImageView(this);
        i.setScaleType(ImageView.ScaleType.FIT_CENTER);
        i.setLayoutParams(new ImageSwitcher.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
        i.setBackgroundColor(0xFF000000);
        return i;
    }
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
	{
		super.onCreateContextMenu(menu, v, menuInfo);  
		menu.setHeaderTitle("Actions");
		// The item id is the strip's view id; selection is matched on the title instead.
		menu.add(0, v.getId(), 0, "Delete Image");
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) 
	{
		if (item.getTitle() == "Delete Image")
		{
			// The position of the long-pressed thumbnail, which is also its index in mFiles.
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			delete(info.position, true);
			return true;
		}
		return false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REVIEW_IMAGE_REQUEST_CODE:
			if (RESULT_OK == resultCode) 
			{
				// On success the source photo is removed: in gallery mode its MediaStore entry, in
				// folder mode the tapped file, with no refresh because the activity finishes.
				if(mUseGallery)
				{
					delete(mGalleryUri);
				}
				else
				{
					delete(mFileIndex, false);
					mGallery = null;
				}
				
				Intent returnIntent = new Intent();
				
				// The chosen foreground path is matched against the app's overlays to get an asset
				// id; id stays -1 when the extra is absent or nothing matches.
				String foreground = data.getStringExtra("SELECTED_FOREGROUND");
				int id = -1;
				if(foreground != null)
				{
					for(Asset a : ((ApplicationEx) getApplication()).getOverlays())
					{
						if(0 == a.getFilePath().compareTo(foreground))
						{
							id = a.getID();
							break;
						}
					}
				}
				
				// In gallery mode the returned RESULT value becomes the Photo's file name.
				String result = data.getStringExtra("RESULT");
				if (!mUseGallery) {
					// ReviewImage saved over the copy and returns only the overlay id.
					result = mPhotoFileName;
					id = data.getIntExtra(ReviewImage.IMAGE_OVERLAY_ID, -1);
				}
				returnIntent.putExtra("PHOTO_DATA", new Photo(result, id, mPhotoTime));
				setResult(RESULT_OK, returnIntent);
				finish();
			}
			else
			{
				// A cancelled review in gallery mode reopens the chooser; in folder mode the strip
				// simply stays visible.
				if(mUseGallery)
				{
					displayDefaultGallery();
				}
			}
			break;
		case GALLERY_REQUEST_CODE:
			// A result without a data URI means the chooser was cancelled.
			if(data != null && data.getData() != null) {
				mGalleryUri = data.getData();
				if(mGalleryUri != null) {
					// The content URI is turned into a file path because copying and resizing work
					// on paths.
					String path = getRealPathFromURI_API19(PickPhotoActivity.this, mGalleryUri);

					reviewImage(path);
				}
			}
			else if (mBack) {
				super.onBackPressed();
			} else {
				displayDefaultGallery();
			}
			break;
		}
	}

	public static String getRealPathFromURI_API19(final Context context, final Uri uri) {
		// Only media-documents URIs whose id has the "type:id" form take the lookup by _ID below.
		if (!"com.android.providers.media.documents".equals(uri.getAuthority())
				|| !DocumentsContract.getDocumentId(uri).contains(":")) {
			// Other URIs are asked for their data column directly.
			String dataPath = "";
			try {
				final Cursor dataCursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
				if (dataCursor != null) {
					int dataIndex = dataCursor.getColumnIndex(MediaStore.Images.Media.DATA);
					if (dataIndex >= 0 && dataCursor.moveToFirst() && dataCursor.getString(dataIndex) != null)
						dataPath = dataCursor.getString(dataIndex);
					dataCursor.close();
				}
			} catch (RuntimeException e) {
				Log.e(TAG, "path lookup fail", e);
			}
			return dataPath;
		}

		final String wholeID = DocumentsContract.getDocumentId(uri);

		// document id has the form "type:id"
		final String id = wholeID.split(":")[1];
		final String[] column = { MediaStore.Images.Media.DATA };
		final String sel = MediaStore.Images.Media._ID + "=?";
		ContentResolver contentResolver = context.getContentResolver();
		final Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column, sel, new String[] { id }, null);

		int columnIndex = cursor.getColumnIndex(column[0]);

		String filePath = "";
		// With no matching row, the result stays "".
		if(cursor.moveToFirst()) {
			filePath = cursor.getString(columnIndex);
		}
		cursor.close();
		return filePath;
	}

	public Uri getUriFromPath(String filePath) {
		// Reverse lookup from a path to a content URI; returns null when no row has exactly that
		// DATA value.
		Uri mediaUri = MediaStore.Images.Media.getContentUri("external");
		final String[] column = { MediaStore.Images.Media._ID };
		ContentResolver contentResolver = getContentResolver();
		// The path is compared exactly.
		Cursor cursor = contentResolver.query(mediaUri, column, MediaStore.Images.Media.DATA + " = ?", new String[] { filePath }, null);
		if (!cursor.moveToFirst()) {
			cursor.close();
			return null;
		}

		long fileId = cursor.getLong(cursor.getColumnIndex(column[0]));

		cursor.close();
		// For example, _ID 42 gives the external images content URI with /42 appended.
		return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, fileId);
	}

	private void launchEyeFi() {
		// Starts an external upload activity by explicit package and class name; if it is not
		// installed, the failure is only logged.
		Intent gridViewIntent = new Intent(Intent.ACTION_VIEW, null);
		gridViewIntent.setComponent(new ComponentName("fi.eye.android", "fi.eye.android.activities.UploadActivity"));
		try {
			startActivity(gridViewIntent);
		} catch (ActivityNotFoundException e) {
			Log.e(TAG, "wireless upload launch fail", e);
		}
	}

	private void delete(Uri uri) {

		ContentResolver deleteResolver = getContentResolver();

		try {
			// The entry is resolved from mGalleryFileName, and nothing happens when that path has
			// no MediaStore row.
			final Uri baseUri = getUriFromPath(mGalleryFileName);
			if (baseUri == null)
				return;

			// From R on, the system shows a consent screen; on Q, a RecoverableSecurityException
			// carries the consent intent; older versions delete directly. Any exception is logged
			// and swallowed.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
				ArrayList<Uri> uriList = new ArrayList<Uri>();
				uriList.add(baseUri);

				PendingIntent pendingIntent = MediaStore.createDeleteRequest(deleteResolver, uriList);
				startIntentSenderForResult(pendingIntent.getIntentSender(), GALLERY_REQUEST_CODE,
						null, 0, 0, 0, null);

			} else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
				try {
					deleteResolver.delete(baseUri, null, null);
				} catch (RecoverableSecurityException e) {
					IntentSender intentSender = e.getUserAction().getActionIntent().getIntentSender();
					startIntentSenderForResult(intentSender, GALLERY_REQUEST_CODE,
							null, 0, 0, 0, null);
				}
			} else {
				deleteResolver.delete(baseUri, null, null);
			}

		} catch (Exception e) {
			Log.e(TAG, "Exception thrown in deletion from gallery: " + e.toString());
		}
	}

	private boolean delete(int index, boolean refresh)
	{
		// Returns false when there is no listing or the index is past the end; otherwise returns
		// true after trying the delete, whatever File.delete reports.
		if(null == mFiles)
				return false;
		
		if(index >= mFiles.length)
				return false;

		File file = new File(mFiles[index].getAbsolutePath());
		file.delete();

		if(refresh)
			refreshGallery();
		
		return true;
	}
	
	private void displayDefaultGallery()
	{
		Intent intent = new Intent();
		// Asks for any image type through a chooser titled "Select Picture"; the answer arrives
		// under GALLERY_REQUEST_CODE.
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		this.startActivityForResult(Intent.createChooser(intent, "Select Picture"), GALLERY_REQUEST_CODE);
	}
	
	private void refreshGallery()
	{
		if(mUseGallery)
			return;
		
		// Reloads synchronously on the main thread, resets the selection and redraws the strip;
		// the toast appears only for an empty listing, not when listing failed.
		getPhotos(mPhotoLocation);
		mFileIndex = 0;
		((BaseAdapter) mGallery.getAdapter()).notifyDataSetChanged();

		if(null != mFiles && 0 == mFiles.length)
		{
			Toast.makeText(getBaseContext(), "No photos found.", Toast.LENGTH_LONG).show();
		}
		
		new Thread()
		{
			public void run()
			{
				getPhotos(mPhotoLocation);
				mFileIndex = 0;
				mHandler.sendEmptyMessage(REFRESH_GALLERY);
			}
		};
	}
	
	private void getPhotos(String path)
	{
		// listFiles gives null when the path is not a readable directory; mFiles then stays null
		// and the adapter reports zero items.
		File[] files = new File(path).listFiles();
		
		mFiles = null;
		if(null != files)
		{
			ArrayList<File> tmp = new ArrayList<File>();
			for(File f : files)
			{ 
				if(f.isDirectory())
					continue;
				
				tmp.add(f);
			}
	        
			mFiles = tmp.toArray(new File[tmp.size()]);
			Arrays.sort(mFiles, new FileDateComparator());
		}
	}	
	
	/**
	 * Reads the outer mFiles directly, so every reload must be followed by notifyDataSetChanged.
	 */
	public class ImageAdapter extends BaseAdapter 
    {
		private Context ctx;
	    int imageBackground;
	    
	    public ImageAdapter(Context c) 
	    {
	    	ctx = c;
	    	TypedArray ta = obtainStyledAttributes(R.styleable.Gallery1);
	   	 	// Background comes from index 0 of the Gallery1 styleable, with 1 as the default when
	   	 	// it is unset.
	   	 	imageBackground = ta.getResourceId(0, 1);
	   	 	ta.recycle();
        }
	
        public int getCount() 
        {
        	if(null == mFiles)
        		return(0);

            return mFiles.length;
        }

        public Object getItem(int position) 
        {
            return position;
        }

        public long getItemId(int position) 
        {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) 
        {
        	if(null == mFiles)
            		return(null);
        	
        	ImageView i = null;
        	
        	// Recycled views are reused as they are; new ones get the half-width by
        	// three-quarter-height size.
        	if(null == convertView)
        	{
	            i = new ImageView(ctx); 
	            i.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
	            i.setLayoutParams(new Gallery.LayoutParams(mScreenWidth/2, (int) (mScreenHeight * 0.75)));
				i.setBackgroundResource(imageBackground);
        	}
        	else
        	{
        		i = (ImageView) convertView;
        	}
        	
        	String path = mFiles[position].getAbsolutePath();
        	
        	BitmapFactory.Options options = new BitmapFactory.Options();
    		// A sample size of 4 decodes at a quarter of each side; for example, 4000x3000 becomes
    		// 1000x750, one sixteenth of the pixels.
    		options.inSampleSize = 4;
        	i.setImageBitmap(BitmapFactory.decodeFile(path, options));
        	return i;
        }
    }
	
	private void setImage(int position)
	{
		if(null == mFiles || 0 == mFiles.length)
					return;
		
    	String path = mFiles[position].getAbsolutePath();
    	BitmapFactory.Options options = new BitmapFactory.Options();
		// A sample size of 2 halves each side; for example, 4000x3000 becomes 2000x1500.
		options.inSampleSize = 2;
    	Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		BitmapDrawable bD = new BitmapDrawable(bitmap); 
		mImageSwitcher.setImageDrawable(bD);
	}
	
	private void viewImage(String path)
	{
		mPhotoTime = System.currentTimeMillis();
		ApplicationEx mApp = ((ApplicationEx) this.getApplication());
		String prefix = Survey.PHOTO_MODE_GREEN_SCREEN == mPhotoMode ? "GS-" : "";
		// Green-screen picks get the "GS-" prefix; for example, "GS-" + device id + "-" + time +
		// ".jpg" inside the photo bucket.
		mPhotoFileName = ApplicationEx.PHOTO_BUCKET_NAME + "/" + prefix + mApp.getDeviceID() + "-" + mPhotoTime + ".jpg";
		// Review works on the copy; the original is deleted only after the review succeeds.
		BitmapUtils.copyFile(path, mPhotoFileName);
		
		Intent i = new Intent(this, ReviewImage.class);
		// Mode and effect are passed through from the incoming intent, defaulting to overlay mode
		// and no effect.
		i.putExtra("PHOTO_MODE", getIntent().getIntExtra("PHOTO_MODE", Survey.PHOTO_MODE_OVERLAY));
		i.putExtra("PHOTO", mPhotoFileName);
		i.putExtra("EFFECT", getIntent().getIntExtra("EFFECT", BitmapUtils.EFFECT_NONE));
		
		try {
			startActivityForResult(i, REVIEW_IMAGE_REQUEST_CODE);
		} catch (ActivityNotFoundException e) {
			Log.e(TAG, "review image fail", e);
		}
	}
	
	private void reviewImage(String path)
	{
		ApplicationEx mApp = ApplicationEx.instance;
		mPhotoTime = System.currentTimeMillis();
		String prefix = Survey.PHOTO_MODE_GREEN_SCREEN == mPhotoMode ? "GS-" : "";
		mGalleryFileName = path;
		mPhotoFileName = ApplicationEx.PHOTO_BUCKET_NAME + "/" + prefix + mApp.getDeviceID() + "-" + mPhotoTime + ".jpg";
		
		// Green-screen work is too slow for this path, so it goes through the handler and worker
		// thread; otherwise a failed resize reopens the chooser.
		if(Survey.PHOTO_MODE_GREEN_SCREEN == mPhotoMode)
		{
			mHandler.sendEmptyMessage(CREATE_TRANSPARENT);
		}
		else 
		{
			if(BitmapUtils.resizeImage(path, mPhotoFileName))
				startReviewActivity(mPhotoFileName);
			else
				displayDefaultGallery();
		}
	}
	
	private void startReviewActivity(String path)
	{
		Intent i = new Intent(this, ReviewImageActivity.class);
		ArrayList<String> images = new ArrayList<String>();
		ArrayList<String> backgrounds = new ArrayList<String>();
		
		// In green-screen mode the photo goes into IMAGES and the background list comes from the
		// prefixed background assets; otherwise the photo is the only background and is selected
		// at index 0.
		if(0 != (mPhotoMode & Survey.PHOTO_MODE_GREEN_SCREEN))
		{
			for(Asset asset : ApplicationEx.instance.getBackgroundFiles(mBackgroundPrefix))
				backgrounds.add(asset.getFilePath());
			
			images.add(path);
		}
		else
		{
			i.putExtra("CURRENT_BACKGROUND", 0);
			backgrounds.add(path);
		}
			
		ArrayList<String> overlays = new ArrayList<String>();
		for(Asset asset : ApplicationEx.instance.getOverlayFiles(mOverlayPrefix))
			overlays.add(asset.getFilePath());
		
		ArrayList<ImageTextItem> clipArts = new ArrayList<ImageTextItem>();
		for(Asset asset : ((ApplicationEx) getApplication()).getClipArt())
			clipArts.add(new ImageTextItem(asset.getFilePath(), -1, null, 0));
		
		i.putExtra("DATA_OVERLAYS", mDataOverlays);
		i.putParcelableArrayListExtra("CLIP_ART", clipArts);
		i.putStringArrayListExtra("BACKGROUNDS", backgrounds);
		i.putStringArrayListExtra("FOREGROUNDS", overlays);
		i.putStringArrayListExtra("IMAGES", images);
		
		try {
			startActivityForResult(i, REVIEW_IMAGE_REQUEST_CODE);
		} catch (ActivityNotFoundException e) {
			Log.e(TAG, "review image fail", e);
		}
	}

	/**
	 * Created as a field while the activity is built on the main thread, so its messages are
	 * handled on the main looper.
	 */
	private class MainHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg) 
		{
			switch(msg.what)
			{
				case REVIEW_IMAGE:
				{
					// REVIEW_IMAGE is only sent by the CREATE_TRANSPARENT worker, after that case
					// has shown mDialog.
					mDialog.dismiss();
					startReviewActivity(mPhotoFileName);
					break;
				}
			
				case REFRESH_GALLERY:
				{
					((BaseAdapter) mGallery.getAdapter()).notifyDataSetChanged();

					// Assumes mFiles is non-null when this message arrives.
					if(mFiles.length == 0)
					{
						Toast.makeText(getBaseContext(), "No photos found.", Toast.LENGTH_LONG).show();
					}

					if(mDialog != null && mDialog.isShowing())
						mDialog.dismiss();
					
					break;
				}
				
				case CREATE_TRANSPARENT:
				{
					Thread workerThread = new Thread()
					{
						public void run()
						{
							// The worker copies the pick, fits it to 1024x768 in landscape or
							// 768x1024 otherwise, writes transparency, then posts back to the main
							// thread; it touches no views.
							BitmapUtils.copyFile(mGalleryFileName, mPhotoFileName);
							if(BitmapUtils.LANDSCAPE == BitmapUtils.getImageOrientation(mPhotoFileName))
								BitmapUtils.resizeImage(mPhotoFileName, 1024, 768);
							else
								BitmapUtils.resizeImage(mPhotoFileName, 768, 1024);
							
							BitmapUtils.saveTransparent(mPhotoFileName, 1);
							mHandler.sendEmptyMessage(REVIEW_IMAGE);
						}
					};
					
					// The dialog is shown before the worker starts so it exists when REVIEW_IMAGE
					// dismisses it.
					mDialog = ProgressDialog.show(PickPhotoActivity.this, "", getString(R.string.please_wait), true);
					workerThread.start();
					break;
				}
			}
		}
	}

}
