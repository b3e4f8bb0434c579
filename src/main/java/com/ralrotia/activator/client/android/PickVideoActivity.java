/*
 * Lets the user pick a video, either from the files in the directory named by the VIDEO_LOCATION
 * extra or, when that value ends with "gallery", from a system content chooser. The pick goes to
 * VideoCameraReview, and the saved result goes back to the caller. Both paths meet in reviewVideo,
 * which starts the review screen with the overlays gathered by getOverlayFiles. A list pick sets
 * mCurrentVideoFilename from mFileList, while a gallery pick sets mGalleryUri and resolves a file
 * path from it. When the review returns OK, doReturnToCaller copies the video to an app path,
 * removes the source and returns an SAVideo in VIDEO_DATA; mUseGallery decides which URI is
 * reviewed and how the source is removed.
 */
package com.ralrotia.activator.client.android;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrotia.activator.client.android.utils.BitmapUtils;
import com.ralrotia.activator.client.android.utils.Paths;
import com.ralrotia.activator.client.android.video.SAVideo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint({ "InflateParams", "NewApi" })
public class PickVideoActivity extends ListActivity {
            
    // Intent extra holding either a directory whose entries are listed, or a value ending in
    // "gallery" that switches to the system chooser.
    public static final String VIDEO_LOCATION = "VIDEO_LOCATION";
    private static final String GALLERY   = "gallery";
	private static final int REVIEW_VIDEO_REQUEST_CODE = 1;
    private static final int GALLERY_REQUEST_CODE = 2;
    private String mLocation = null;
    private boolean mBack = true;
    private boolean mDisplayOverlays = false;   
    private String mOverlayPrefix = null;
    // Set once in onCreate from the location. It then selects the gallery URI in reviewVideo,
    // reopens the chooser after a cancelled review and picks MediaStore deletion in
    // doReturnToCaller.
    private boolean mUseGallery = false;

    // Built once in onCreate by getOverlayFiles, before any review can start, and passed whole to
    // the review screen.
    private ArrayList<Asset> mOverlays;
    // For list picks this is a path from mFileList. For gallery picks it is resolved from
    // mGalleryUri and is "" when no MediaStore row matched.
    private String   mCurrentVideoFilename;
    // The overlay chosen on the review screen, or -1 when the result carried no PHOTO_OVERLAY_ID;
    // it is stored in the returned SAVideo.
    private int      mOverlayId;
    private Uri      mGalleryUri;
    // Full paths of the directory entries, filled by getFiles. The adapter and onListItemClick
    // both read it by position, so its order must match the rows shown.
    private List<String> mFileList = new ArrayList<String>();         
            
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode) 
        { 
            case GALLERY_REQUEST_CODE:
            	// File not chosen or there was a problem
                if (data == null || data.getData() == null) 
                {
                	// A chooser that returns no data ends the activity with result 0 and an empty
                	// intent, because doReturnToCaller(false) skips the copy.
                	doReturnToCaller(false);
                }
                else // well we have a video URI
                {
                    mGalleryUri = data.getData();
                    if (mGalleryUri != null) 
                    {          
                        mCurrentVideoFilename = getRealPathFromURI_API19(this, mGalleryUri);
                        reviewVideo();
                    }
                }
               break;
                
            case REVIEW_VIDEO_REQUEST_CODE:
            	// Only an OK review saves. A cancelled review reopens the chooser in gallery mode;
            	// otherwise the file list stays up for another pick.
            	if(RESULT_OK == resultCode)
            	{
            		mOverlayId = data.getIntExtra("PHOTO_OVERLAY_ID", -1);
            		doReturnToCaller(true);
            	}
            	else
            	{
            		if (mUseGallery) 
            		{
                        displayDefaultGallery();
            		}
            	}
            	break;
        } 
    }
    
	// For a media documents provider URI with a document id such as "video:42", the second
	// colon-separated part ("42") is looked up as the MediaStore video _ID. Any other content URI
	// is asked for its DATA column directly. Returns "" when no video row matches.
	public static String getRealPathFromURI_API19(Context context, Uri uri) 
	{
		String[] column = { MediaColumns.DATA };
		Cursor cursor;
		// Both tests are needed, since a media documents id without a colon has no second part to
		// look up; such URIs fall back to the direct query.
		if (!"com.android.providers.media.documents".equals(uri.getAuthority()) || !DocumentsContract.getDocumentId(uri).contains(":"))
		{
			cursor = context.getContentResolver().query(uri, column, null, null, null);
		}
		else
		{
		final String DOC_ID = DocumentsContract.getDocumentId(uri);
		final String[] split = DOC_ID.split(":");
        String path_id = split[1];
		      
		String sel = MediaStore.Video.Media._ID +"=?";
		cursor = context.getContentResolver().
		                        query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 
		                        column, sel, new String[]{ path_id }, null);
		}
		String filePath = "";
		// A provider that returns no cursor yields "", the same result as a missing row.
		if (cursor == null)
		{
		    return filePath;
		}
		int columnIndex = cursor.getColumnIndex(column[0]);

		// The DATA column must be in the result and there must be at least one row; only the first
		// row is read.
		if (columnIndex >= 0 && cursor.moveToFirst()) 
		{
		    filePath = cursor.getString(columnIndex);
		}

		cursor.close();
		return filePath;
	}    

    // Finds the MediaStore _ID of the video whose DATA column matches path and builds its content
    // URI. The path is compared exactly. At least one row must match, and
    // the first match is used.
    private Uri getUriFromPath(String path)
    {
        String selection = MediaStore.Video.Media.DATA +" = ?";
        String[] selectionArgs = new String[] {path};
        
        Uri uri = MediaStore.Video.Media.getContentUri("external");
        String[] projection = new String[] {MediaStore.Video.VideoColumns._ID };         
        Cursor cursor =  getContentResolver().query(uri, projection, selection, selectionArgs, null);
        cursor.moveToFirst();         
        int columnIndex = cursor.getColumnIndex(projection[0]);
        long fileId = cursor.getLong(columnIndex);         
        cursor.close();  
        
        // Appends the row id to the external video URI, so an _ID of 42 becomes that URI followed
        // by /42.
        return ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, fileId);         
   }    
        
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		setDefaultKeyMode(DEFAULT_KEYS_SHORTCUT);
		// Window features must be requested before the list content view is created, which happens
		// when the adapter is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mLocation  = getIntent().getStringExtra(VIDEO_LOCATION);
        mBack      = getIntent().getBooleanExtra("BACK", true);
        mDisplayOverlays = getIntent().getBooleanExtra("DISPLAY_OVERLAYS", false);
        mOverlayPrefix = getIntent().getStringExtra("OVERLAY_PREFIX");
        // Overlays are gathered before either branch so they are ready for the first review.
        getOverlayFiles();

        // The VIDEO_LOCATION extra has no default, so the caller must supply it.
        if (mLocation.endsWith(GALLERY))
        {
        	mUseGallery = true;
            displayDefaultGallery();
		}
        else
        {
            File path     = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES); 
            
            File temp     = new File(mLocation);
            
            // Fills mFileList before the adapter is built from an array copy of it.
            getFiles(temp);
                				
    		setListAdapter(new MyThumbnaildapter(this, R.layout.pick_video, mFileList.toArray(new String[mFileList.size()]))); 
        }
	}             
	    
    @Override
    protected void onListItemClick(ListView parent, View view, int position, long id) {
    	// The position indexes mFileList directly, matching the adapter's row order.
    	mCurrentVideoFilename = mFileList.get(position);
    	reviewVideo();
    }  
            
    private void reviewVideo()
	{
    	Intent i = new Intent(PickVideoActivity.this, VideoCameraReview.class);
        i.putExtra("PHOTO_OVERLAYS",      mOverlays);
        i.putExtra("PHOTO_OVERLAY_INDEX", 0);
        i.putExtra("VIDEO_PATH",          mUseGallery ? mGalleryUri.toString() : Uri.fromFile(new File(mCurrentVideoFilename)).toString());
        
        startActivityForResult(i, REVIEW_VIDEO_REQUEST_CODE);
	}
    
    // Copies the reviewed video to a new app path. The source is removed only after the copy
    // succeeds: through MediaStore for gallery picks, as a plain file otherwise. A failed copy
    // leaves result 0 and no VIDEO_DATA extra.
    private void doReturnToCaller(boolean saveVideoToGallery)
    {
	    int result = 0;
	    
	    Intent returnIntent = new Intent();
	    
	    if (saveVideoToGallery)
	    {
		    File source      = new File(mCurrentVideoFilename);
		    // The path from Paths.getVideoFileName is both the copy target and the path stored in
		    // the returned SAVideo.
		    String path      = Paths.getVideoFileName((ApplicationEx)getApplication());
		    File destination = new File(path);
		    
		    try
            {
    			Paths.copy(source, destination);
    			
                // The save time is recorded in wall-clock milliseconds.
                SAVideo saVideo = new SAVideo(path, mOverlayId, System.currentTimeMillis());
                returnIntent.putExtra("VIDEO_DATA", saVideo);
    			result = RESULT_OK;
    			if (mUseGallery)
    			{
    			    delete(mGalleryUri);
    			}
    			else
    			{
                    source.delete();
    			}
            }
            catch (Exception e1)
            {                    
                Log.e("PickVideoActivity", "Saving video failed", e1);
                // result is still 0 when the copy itself threw, so the partial destination is
                // removed. A failure after result is set keeps the copy.
                if (result != RESULT_OK)
                {
                    destination.delete();
                }
            }            
	    }
	    // Result 0 equals RESULT_CANCELED, which the caller receives on an empty pick or a failed
	    // save.
	    setResult(result, returnIntent); 
	    finish();
    } 
    
	void getFiles(File f) 
	{ 
		// f must be an existing, listable directory, because listFiles returns null for anything
		// else.
		File[] files = f.listFiles(); 
		 // Cleared first, so a repeat call replaces the list instead of appending to it.
		 mFileList.clear(); 
		 for (File file : files) 
		 { 
			 mFileList.add(file.getPath()); 				 				 
		 } 
	}    
	
	// The array given to super only sets the row count; each row's text and thumbnail are read
	// from mFileList by position.
	public class MyThumbnaildapter extends ArrayAdapter<String> 
	{ 
		 public MyThumbnaildapter(Context context, int textViewResourceId, 
		 String[] fileList) { 
		 super(context, textViewResourceId, fileList); 
		 } 

		 @Override 
		 public View getView(int position, View convertView, ViewGroup parent) 
		 { 
			 View row = convertView; 
			 // Recycled rows are reused, and only a missing row is inflated.
			 if (row == null) { 
			 LayoutInflater inflater = getLayoutInflater(); 
			 row = inflater.inflate(R.layout.pick_video, parent, false); 
			 } 
			 TextView filename = (TextView) row.findViewById(R.id.FilePath); 
			 filename.setText(mFileList.get(position)); 										
			
			 ImageView imageView = (ImageView) row.findViewById(R.id.Thumbnail); 																			
											
			 Bitmap originBitmap;
			 // The thumbnail is decoded from the file on each getView call on the UI thread; a
			 // null result leaves the image empty.
			 originBitmap = ThumbnailUtils.createVideoThumbnail(mFileList.get(position), MediaStore.Images.Thumbnails.MICRO_KIND);
									   						
			 imageView.setImageBitmap(originBitmap); 
															
			 return row; 
		 } 
	}
	
	private void displayDefaultGallery()
	{
        Intent i = new Intent(); 
        i.setType("video/*"); 
        i.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(i,"Select Video"), GALLERY_REQUEST_CODE);
 	}
	
    private void delete(Uri fileUri)
    {
        // The row is found through mCurrentVideoFilename, the path resolved from the gallery pick,
        // so that path must still match a MediaStore DATA value exactly.
        Uri uri = getUriFromPath(mCurrentVideoFilename);
        getContentResolver().delete( uri, null, null);          		
    }
	
    private void getOverlayFiles()
    {
        ArrayList <Asset> files = ((ApplicationEx)getApplication()).getOverlays();
        mOverlays = new ArrayList<Asset>();
        
        // Keep the overlays with orientation 2 whose file name starts with the prefix, if one is given
        for (Asset asset : files)
        {
            if (BitmapUtils.LANDSCAPE == asset.getOrientation())
            {
                // With no OVERLAY_PREFIX extra, every asset that passed the orientation test is
                // kept.
                if (null == mOverlayPrefix)
                {
                    mOverlays.add(asset);
                }
                else
                {        
                    String path = asset.getFilePath();
                    // Takes the text after the last '/', so /sdcard/ov/frameA.png gives
                    // frameA.png; a path with no '/' is used whole, since lastIndexOf returns -1.
                    String name = path.substring(path.lastIndexOf('/') +1, path.length());
                    if (true ==  name.startsWith(mOverlayPrefix))
                    {
                        mOverlays.add(asset);
                    }            
                }        
            }
        }                
    }                
 }
