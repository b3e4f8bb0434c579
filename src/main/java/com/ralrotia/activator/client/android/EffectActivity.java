/*
 * Activity with a few screen helpers. The options menu offers an exit confirmation and a jump to
 * another home launcher. setImage loads the image matching the screen orientation into an
 * ImageView and sizes the view to suit it. A Yes in the confirmation dialog finishes with result
 * code 1123, and mTimeoutNext finishes with RESULT_OK. The lifecycle overrides only forward to
 * Activity.
 */
package com.ralrotia.activator.client.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.media.effect.EffectContext;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.Iterator;
import java.util.List;

public class EffectActivity extends Activity {
	private static final String TAG = "EffectActivity";

    private static String[] mExpectedEffects;

    private EffectContext mEffectContext;
    
    
    /**
     * Only the positive button acts; No just closes the dialog. 1123 is a different value from
     * both RESULT_OK and RESULT_CANCELED.
     */
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
		    Intent intent = new Intent();
		    setResult(1123, intent);
		    finish();
		}
        }
    };

    private final Handler mHandler = new MainHandler();

    // Returns to the caller with a successful result.
    final Runnable mTimeoutNext = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    private class MainHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
	         
    @Override
    protected void onPause() {
    	super.onPause();
    }

    /**
     * After handling exit or home, it still returns whatever Activity's own handler returns, just
     * as the default branch does.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
	        case R.id.exit:
	            // Only shows the dialog; the answer arrives later in dialogClickListener.
	            new AlertDialog.Builder(this).setMessage("Exit?").setPositiveButton("Yes", dialogClickListener)
	                .setNegativeButton("No", dialogClickListener).show();
	            break;
            case R.id.home:
            	homeScreen();
            	break;
	        default:
	            return super.onOptionsItemSelected(item);
        }
        return super.onOptionsItemSelected(item);
    }

    private void verifyUnregisterDevice() {
            new AlertDialog.Builder(this).setMessage("Unregister Device?").setPositiveButton("Yes", dialogClickListener)
                    .setNegativeButton("No", dialogClickListener).show();
	}
	        
    /**
     * Tries the image for the current orientation first and falls back to the other path. If
     * neither path decodes, it returns with the view unchanged. A wide bitmap fills the whole
     * screen in landscape but fills only the width in portrait. For example, an 800x600 bitmap on
     * a portrait screen gets width MATCH_PARENT and height WRAP_CONTENT.
     */
    protected void setImage(String imagePathPortrait, String imagePathLandscape, ImageView imageView) {
    	ViewGroup.LayoutParams lp = imageView.getLayoutParams();
    	
    	int h = getWindowManager().getDefaultDisplay().getHeight();
    	int w = getWindowManager().getDefaultDisplay().getWidth();
    	BitmapDrawable bm;
    	boolean landscape;
    	// A square screen (w == h) is treated as portrait.
    	if (w > h) {
    		bm = (BitmapDrawable)BitmapDrawable.createFromPath(imagePathLandscape);
    		if (null == bm) {
    			bm = (BitmapDrawable)BitmapDrawable.createFromPath(imagePathPortrait);
    		}
    		landscape = true;	// landscape
    	}
    	else {
    		bm = (BitmapDrawable)BitmapDrawable.createFromPath(imagePathPortrait);
    		if (null == bm) {
    			bm = (BitmapDrawable)BitmapDrawable.createFromPath(imagePathLandscape);
    		}
    		landscape = false;	// portrait
    	}
    	if (null == bm) {
    		return;
    	}
    	
    	// A square bitmap is treated as tall and takes the else branch.
    	if (bm.getBitmap().getWidth() > bm.getBitmap().getHeight()) {
        	if (landscape == true) {
        		// full screen...
        		lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        	}
        	else {
        		// fill width
        		lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        	}
    	}
    	else {
        	if (landscape == false) {
        		// full screen...
        		lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        	}
        	else {
        		// full height.
        		lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        		lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        	}
        }
        
        imageView.setLayoutParams(lp);
        // The image is set as the background, which stretches to the view's bounds set just above.
        imageView.setBackgroundDrawable(bm);
	}
    
    /**
     * Finds every activity that handles MAIN with the HOME category and starts the first one
     * belonging to another package. If this app is the only home activity found, nothing is
     * started.
     */
    public void homeScreen() {
   		PackageManager pm = getPackageManager();
   		Intent startMain = new Intent(Intent.ACTION_MAIN);
   		startMain.addCategory(Intent.CATEGORY_HOME);
   		List<ResolveInfo> launchables = pm.queryIntentActivities(startMain, 0);

   		if (launchables != null) {
	   		for (Iterator<ResolveInfo> iter = launchables.iterator();iter.hasNext(); )
		   			{
		   			final ResolveInfo ri = iter.next();
		   			if( ri.activityInfo.packageName.compareTo(getPackageName())!=0) {
		   				Intent intentMain1 = new Intent(Intent.ACTION_MAIN);
		   				// Only the package is given, so the system chooses which of that package's
		   				// MAIN activities to open.
		   				intentMain1.setPackage(ri.activityInfo.packageName);
		   				startActivity(intentMain1);
		   				break;
		   			}
	   		}
   		}	
   	}
}
