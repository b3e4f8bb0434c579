/*
 * Lets an activity finish itself after a delay given in the launching intent's "TimeOut" extra, in
 * seconds, returning RESULT_OK. Its options menu offers an exit confirmation, whose Yes ends the
 * activity with result code 1123, and a jump to a home launcher other than this app. setImage
 * loads a portrait or landscape image file to suit the display orientation and sizes an ImageView
 * to fill the screen along the matching axis. The timeout runnable is posted in onCreate and
 * removed in onDestroy.
 */
package com.ralrotia.activator.client.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.Iterator;
import java.util.List;

public class BaseActivity extends Activity {
	
    private static final String TAG = "TimeOutActivity";
    
    public static final String TIMEOUT = "TimeOut";
	
    /**
     * Shared by the confirmation dialogs: Yes sets result code 1123 with an empty intent, which
     * differs from the RESULT_OK sent on timeout, and finishes; No only lets the dialog close.
     */
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which){
            case DialogInterface.BUTTON_POSITIVE:
            	
                Intent data = new Intent();
        		setResult(1123, data);
        		finish();
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                break;
            }
        }
    };
    
	/**
	 * Created while the activity is constructed, so it posts to that thread's looper; it is used
	 * here only to schedule and cancel the timeout runnable.
	 */
	private final Handler mHandler = new MainHandler();

	private class MainHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
		}
	}
	
	
	final Runnable mTimeoutNext = new Runnable() {
		public void run() {
			Intent data = new Intent();
			setResult(Activity.RESULT_OK, data);
			finish();			
		}
	};
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // -1 is the default and means no timeout; otherwise the value is in seconds, so TimeOut=30
        // posts the finish 30000 ms later and TimeOut=0 finishes almost at once.
        int timeout = getIntent().getIntExtra(TIMEOUT, -1);
        if (-1 != timeout){
        	mHandler.postDelayed(mTimeoutNext, 1000 * timeout);
        }
 }

	@Override
	protected void onDestroy() {
		// Cancels a still-pending timeout so it cannot call setResult and finish after the
		// activity is destroyed.
		mHandler.removeCallbacks(mTimeoutNext);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override 
	protected void onPause() {
	    super.onPause();

	}
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.timeout, menu);
        return true;
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Whether or not the item matched exit or home, it still goes to the superclass, and that
		// return value is what this method returns.
		int itemID = item.getItemId();
		switch (itemID) {
		case R.id.exit:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Exit?").setPositiveButton("Yes", dialogClickListener)
			        .setNegativeButton("No", dialogClickListener).show();
			break;
		case R.id.home:
			homeScreen();
			break;
		}
	
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Uses the same listener as the exit dialog, so Yes here also finishes with result code 1123.
	 */
	private void verifyUnregisterDevice(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Unregister Device?").setPositiveButton("Yes", dialogClickListener)
		        .setNegativeButton("No", dialogClickListener).show();
	}

	/**
	 * The file matching the display orientation is tried first and the other one is the fallback;
	 * if neither decodes, the view is left untouched. Width and height are compared strictly, so a
	 * square display or bitmap counts as portrait.
	 */
	protected void setImage(String portraitName, String landscapeName, ImageView image){
    	ViewGroup.LayoutParams imageLayout = image.getLayoutParams();
   	   	int displayHeight = this.getWindowManager().getDefaultDisplay().getHeight();
   	   	int displayWidth = this.getWindowManager().getDefaultDisplay().getWidth();
    	//Screen orientation (true if portrait)
    	boolean screenSide = true;
    	//Image orientation (true if portrait)
    	boolean imageSide;

    	BitmapDrawable bkg;
    	if (displayWidth > displayHeight){
        	bkg = (BitmapDrawable)BitmapDrawable.createFromPath(landscapeName);
    		screenSide = false;
        	if (null == bkg)
        		bkg = (BitmapDrawable)BitmapDrawable.createFromPath(portraitName);
    	}
    	else{
    		bkg = (BitmapDrawable)BitmapDrawable.createFromPath(portraitName);
    		screenSide = true;
        	if (null == bkg)
        		bkg = (BitmapDrawable)BitmapDrawable.createFromPath(landscapeName);
    	}
    	if (null == bkg)
    		return;
    	int bkgHeight = bkg.getBitmap().getHeight();
    	int bkgWidth = bkg.getBitmap().getWidth();
    	
    	if (bkgWidth > bkgHeight)
    		imageSide = false;
    	else
    		imageSide = true;	
            
      	// Example: on a 1280x800 display with only a 600x900 image, screenSide is false and
      	// imageSide true, so height fills the parent and width wraps; a landscape image on a
      	// portrait screen fills the width and wraps the height; matching orientations fill both.
      	if (screenSide == imageSide){
   			imageLayout.height=ViewGroup.LayoutParams.FILL_PARENT;
       		imageLayout.width=ViewGroup.LayoutParams.FILL_PARENT;
       	}
      	else if (screenSide == false && imageSide == true){
        	imageLayout.height=ViewGroup.LayoutParams.FILL_PARENT;
        	imageLayout.width=ViewGroup.LayoutParams.WRAP_CONTENT;
      	}
      	else{
        	imageLayout.height=ViewGroup.LayoutParams.WRAP_CONTENT;
        	imageLayout.width=ViewGroup.LayoutParams.FILL_PARENT;
      	}

		image.setLayoutParams(imageLayout);
		// Set as the background, the bitmap is stretched to the view bounds chosen above rather
		// than scaled by the ImageView's scale type.
		image.setBackgroundDrawable(bkg);
		
	}
	
	/**
	 * Queries every activity that answers MAIN with the HOME category, takes the first whose
	 * package is not this app's, and starts MAIN restricted to that package; if no other package
	 * is listed, nothing is launched.
	 */
	public void homeScreen(){
    	PackageManager pm = getPackageManager();
    	Intent intent = new Intent(Intent.ACTION_MAIN);
    	intent.addCategory(Intent.CATEGORY_HOME);
    	List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
    	if (list != null) {
    		boolean found = false;
    		String homePackage = "";
    		for (ResolveInfo resolveInfo : list) {
    			homePackage = resolveInfo.activityInfo.packageName;
    			// compareTo of zero means the names are equal, so a home entry belonging to this
    			// app is skipped instead of relaunched.
    			if (homePackage.compareTo(this.getPackageName()) == 0)
    				continue;
    			found = true;
    			break;
    		}
    		if (found == true) {
    			Intent toHome = new Intent(Intent.ACTION_MAIN);
    			toHome.setPackage(homePackage);
    			startActivity(toHome);    	
    	   }
     	}
	}

}
