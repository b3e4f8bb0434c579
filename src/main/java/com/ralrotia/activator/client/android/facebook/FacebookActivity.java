/*
 * Full-screen activity that signs the user in to Facebook, fetches their profile, can show a local
 * HTML like page, and returns the token, expiry and profile JSON to the caller. onCreate
 * configures the WebView and starts authorization. onComplete(Bundle) stores the token and
 * requests "me", and onComplete(String, Object) keeps the profile and either loads the like page
 * or ends. Bridge calls, like detection, cancel and the listener errors all end by calling
 * exitActivity. exitActivity posts to MainHandler, which starts logout on a worker thread,
 * dismisses the progress dialog and finishes with the collected extras.
 */
package com.ralrotia.activator.client.android.facebook;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.ralrotia.activator.client.android.ApplicationEx;
import com.ralrotia.activator.client.android.BaseActivity;
import com.ralrotia.activator.client.android.R;
import com.ralrotia.activator.client.android.html.JavaScriptInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;

import org.json.JSONObject;

public class FacebookActivity extends BaseActivity implements Facebook.DialogListener, AsyncFacebookRunner.RequestListener {

  /**
   * Reached from page JavaScript under the name "Android". exit ends with RESULT_OK, cancel ends
   * with RESULT_CANCELED, and result and playAudio do nothing.
   */
  public class MyJavaScriptInterface implements JavaScriptInterface {
    
    Context mContext;
    
    MyJavaScriptInterface(Context c) {
      mContext = c;
    }
    
    @Override
    @JavascriptInterface
    public void exit() {
      exitActivity(RESULT_OK); 
    }
    
    @Override
    @JavascriptInterface
    public void cancel() {
      exitActivity(RESULT_CANCELED);
    }
    
    @Override
    @JavascriptInterface
    public void result(String text) {
      // We don't care about the text value
    }
    
    @Override
    @JavascriptInterface
    public void playAudio(String audio, final int repeat) {
      // Not implemented
    }
    
  }
	
  private static final String TAG = "FacebookActivity";
  
  /**
   * Extra holding the path of a local HTML template file that replaceTags reads.
   */
  public static final String FACEBOOK_URL = "facebookUrl";
  /**
   * Substituted into the template. If it is absent or empty, the activity finishes right after the
   * profile is fetched.
   */
  public static final String FACEBOOK_LIKE_URL = "facebookLikeUrl";
  /**
   * Extra holding a path to an image file used as the page background when the file exists.
   */
  public static final String BACKGROUND = "BACKGROUND";
  public static final String BACK = "BACK";
  
  /**
   * Keys of the result extras set by MainHandler before finish.
   */
  public static final String FACEBOOK_TOKEN = "facebookAccessToken";
  public static final String FACEBOOK_TOKEN_EXPIRATION = "facebookAccessTokenExpiration";
  public static final String FACEBOOK_USER_INFO = "facebookUserInfo";
  
  /**
   * Every occurrence of this text in the template is replaced with mLikeUrl.
   */
  private static final String REPLACE_LIKE_URL = "{LIKE_URL}";
  
  private static final String RESULT_CODE = "resultCode";
  
  private LinearLayout mLayout;
  private WebView mWebView;
  
  private final Handler mHandler = new MainHandler();
  private final static int LOGOUT = 4522;
  
  private ProgressDialog mDialog = null;
  
  /**
   * Overwritten in onCreate by the BACK extra, which defaults to false, so back is disabled unless
   * the caller enables it.
   */
  private boolean mBack = true;
  /**
   * Never changed within this class, so the progress bar is set up and shown during page loads.
   */
  private boolean mDisplayProgress = true;
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    setDefaultKeyMode(DEFAULT_KEYS_SHORTCUT);
    
    // requestWindowFeature must run before setContentView, otherwise Android throws.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    setContentView(R.layout.facebook_view);
    mLayout = (LinearLayout)findViewById(R.id.html_layout);
    
    Intent intent = getIntent();
    
    mFacebookUrl = intent.getStringExtra(FACEBOOK_URL);
    mLikeUrl = intent.getStringExtra(FACEBOOK_LIKE_URL);
    String backgroundfile = intent.getStringExtra(BACKGROUND);
    mBack = intent.getBooleanExtra(BACK, false);
    
    final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_bar);
    
    if (!mDisplayProgress) {
      progressBar.setVisibility(View.GONE);
    }
    
    mWebView = (WebView)findViewById(R.id.webview);
    mWebView.getSettings().setSaveFormData(true);
    mWebView.getSettings().setJavaScriptEnabled(true); 
    mWebView.getSettings().setLoadWithOverviewMode(false);
    mWebView.getSettings().setBuiltInZoomControls(false);
    mWebView.getSettings().setSupportZoom(false);
    mWebView.getSettings().setUseWideViewPort(true);
    mWebView.setVerticalScrollBarEnabled(false);
    mWebView.setHorizontalScrollBarEnabled(false);
    
    // Check to see if there is a background file
    if (backgroundfile != null && new File(backgroundfile).exists()) {
      Options options = new Options();
      // A sample size of 2 decodes at half the width and height, a quarter of the pixels, to save
      // memory.
      options.inSampleSize = 2;
      Bitmap bitmap = BitmapFactory.decodeFile(backgroundfile, options);
      BitmapDrawable drawable = new BitmapDrawable(bitmap);
      mLayout.setBackgroundDrawable(drawable);
      // A transparent WebView lets the layout's background image show through the page.
      mWebView.setBackgroundColor(Color.TRANSPARENT);
    }
    
    // Page scripts call into MyJavaScriptInterface through this name, for example Android.exit().
    mWebView.addJavascriptInterface(new MyJavaScriptInterface(this), "Android");
    mWebView.setPadding(0, 0, 0, 0);
    
    if (mDisplayProgress) {
      mWebView.setWebChromeClient(new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int progress) {
          // Shown while progress is below 100 and hidden once it reaches 100, so each new page
          // load brings the bar back.
          if (progress < 100 && progressBar.getVisibility() != View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
          }
          
          progressBar.setProgress(progress);
          
          if (progress == 100) {
            progressBar.setVisibility(View.GONE);
          }
          
        }
      });
    }

    mWebView.setWebViewClient(new WebViewClient() {

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return overrideUrl(view, url);
      }
    });

    mFacebook = new Facebook(APP_ID);
    // FORCE_DIALOG_AUTH makes the login run in a dialog. The result comes back to this activity's
    // DialogListener methods: onComplete, onFacebookError, onError or onCancel.
    mFacebook.authorize(this, new String[] { "publish_actions"}, Facebook.FORCE_DIALOG_AUTH, this);

  }
  
  @Override
  public void onResume() {
    super.onResume();
  }
  
  private boolean didObserveFacebookLikeEvent(String paramString)
  {
     // Substring match, so any URL text containing "edge.create" counts as a like.
     if (paramString.contains("edge.create"))  {
      return true;  
     }
     
     return false;
  }
   
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
  	super.onConfigurationChanged(newConfig);
  }
  
  /**
   * Returning false lets the WebView load the URL, and true blocks it. The checks run in order and
   * match substrings anywhere in the URL. Text containing "about" always loads. Text containing
   * "event" loads, ending with RESULT_OK if it is a like. Otherwise a URL is blocked unless it
   * mentions facebook.com or fbcdn.net, and any URL mentioning login.php is blocked even on those
   * hosts.
   */
  private boolean overrideUrl(WebView view, String url) {

	// Used to open up a link
	if (url.contains("about")) {
	  return false;
	}
	
	// We are taking advantage of the click event to discover when the like button was pressed
	if (url.contains("event")) {
	  
	  // Facebook uses an event to tell us that we are going to be creating an edge
	  if (didObserveFacebookLikeEvent(url)) {
		exitActivity(RESULT_OK);
	  }
      
	  // Let the WebView load it
	  return false;
	}
	
	
    // Block non-Facebook pages and the Facebook login page
	return !(url.contains("facebook.com") || url.contains("fbcdn.net")) || url.contains("login.php");
      
  }
  /**
   * Posts instead of finishing directly, because callers include the script bridge and the async
   * request runner, which run off the main thread. The handler's thread then starts the logout on a
   * thread of its own and finishes.
   */
  private void exitActivity(int resultCode) {
    
    Message msg = mHandler.obtainMessage(LOGOUT);
    Bundle bundle = new Bundle();
    // The result code travels in the message's bundle so the handler can hand it to setResult.
    bundle.putInt(RESULT_CODE, resultCode);
    msg.setData(bundle);
    mHandler.sendMessage(msg);
    
  }
  
  private class MainHandler extends Handler {
    
    @Override  
    public void handleMessage(Message msg) { 
     switch (msg.what) {
      case LOGOUT: {
        int status = msg.getData().getInt(RESULT_CODE);
        // Logout sends a request, which the main thread may not do.
        new Thread(new Runnable() {
          public void run() {
            try {
              // Logout runs on its own thread while the handler goes straight on to finish, so
              // finishing does not wait for it.
              mFacebook.logout(FacebookActivity.this);
            } catch (MalformedURLException e) {
              e.printStackTrace();
            } catch (IOException e) {
              e.printStackTrace();
            }
          }
        }).start();

        if (mDialog != null) {
          mDialog.dismiss();
        }

        Intent intent = new Intent();
        // If onComplete(Bundle) never ran, these hold their defaults: an empty token, the time the
        // activity was created, and null user info.
        intent.putExtra(FACEBOOK_TOKEN, mAccessToken);
        intent.putExtra(FACEBOOK_TOKEN_EXPIRATION, mExpiration);
        intent.putExtra(FACEBOOK_USER_INFO, mUserInfo);
        setResult(status, intent);
        finish(); 
        
      }
      break;
      
    default:
      super.handleMessage(msg);
    }
    
    }
    
  }
  
  @Override
  public void onBackPressed() {
    
    // Only allow back if permitted
    if (mBack) {
      // When mBack is false, the back key is swallowed and the page must call exit or cancel to
      // leave.
      super.onBackPressed();
    }
  }
  
  // FaceBook
  private static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
  private Facebook mFacebook = null;
  private AsyncFacebookRunner mAsyncRunner = null;
  private String mFacebookUrl = null;
  private String mLikeUrl = null;
  /**
   * The empty string and current time are placeholders until onComplete(Bundle) copies the real
   * token and expiry.
   */
  private String mAccessToken = "";
  private long mExpiration = System.currentTimeMillis();
  private String mUserInfo = null;
  
  @Override
  public void onComplete(Bundle values) {
    // Success callback of the login dialog. The "me" request then reports back to this activity's
    // RequestListener methods, and the progress dialog stays up until the response or the exit
    // handler dismisses it.
    mAccessToken = mFacebook.getAccessToken();
    mExpiration = mFacebook.getAccessExpires();
    
    mAsyncRunner = new AsyncFacebookRunner(mFacebook);
    mAsyncRunner.request("me", this);
    mDialog = ProgressDialog.show(FacebookActivity.this, "", getString(R.string.please_wait), true);
    
  }
  
  // Load a local HTML file (The file contains REPLACE_LIKE_URL which is replaced with mLikeUrl)
  private String replaceTags(String filePath) {
    
    // fis is set to null after its early close, so the finally block closes it only when a failure
    // happened before that point.
    FileInputStream fis = null;
    
    try {
      
      fis = new FileInputStream(filePath); 
      byte[] buffer = new byte[fis.available()]; 
      // Read the file into the buffer
      while (fis.read(buffer) > 0); 
      
      // Decodes with the platform default charset and writes back with the same default.
      String s = new String(buffer);
      
      // showLike is called only when mLikeUrl is non-empty, so this replacement is not reached
      // with a null value from that path.
      String html = s.replace(REPLACE_LIKE_URL, mLikeUrl);
      
      try {
        fis.close();
      } catch (IOException e) {
        Log.e(TAG, e.getMessage());
      }
      fis = null;
      
      // Save the result to a separate file
      String file = ApplicationEx.ASSETS_BUCKET_NAME + "/result.htm";
      OutputStream fos;
      try {
        // The output goes to a fixed file name, so each call overwrites the previous result. The
        // method returns that path, or null on any failure.
        fos = new FileOutputStream(file);
        fos.write(html.getBytes());
        fos.close();
        return file;
      } catch (Exception ex) {
        Log.e(TAG, ex.getMessage());
      }
      
    } catch (Exception ex) {
      Log.e(TAG, ex.getMessage());
    } finally {

      // Always close the file
      if (fis != null) {
        try {
          fis.close();
        } catch (IOException e) {
          Log.e(TAG, e.getMessage());
        }
      }
    }
    
    return null;
  }
  
  private void showLike() { 
  
  // First substitute tags in the HTML with their correct values
  String filePath = replaceTags(mFacebookUrl);
  
  // The prefix turns the local file path into a URL the WebView can load.
  filePath = "file://" + filePath;
  mWebView.loadUrl(filePath);
  
 }  
  
 /**
  * Failures of the "me" request, here and in the three exception callbacks below, end with
  * RESULT_OK because a token was already obtained. Dialog-level failures end with RESULT_CANCELED.
  */
 @Override
 public void onFacebookError(FacebookError e, final Object state) {
   exitActivity(RESULT_OK);
 }
  
 @Override
 public void onFacebookError(FacebookError e) {
   exitActivity(RESULT_CANCELED);
 }
  
 @Override
 public void onError(DialogError e) {
   exitActivity(RESULT_CANCELED);
 }
  
 @Override
 public void onCancel() {
   exitActivity(RESULT_CANCELED);
 }
 
 @Override
 public void onFileNotFoundException(FileNotFoundException e, Object state) {
   exitActivity(RESULT_OK);
 }
 
 @Override
 public void onIOException(IOException e, Object state) {
   exitActivity(RESULT_OK);
 }
 
 @Override
 public void onMalformedURLException(MalformedURLException e, Object state) {
   exitActivity(RESULT_OK);
 }
 
 /**
  * Success callback of the "me" request. If the response is not valid JSON, the exception is only
  * printed and no exit happens from here.
  */
 @Override
 public void onComplete(String response, Object state) {
   
   try {
     
     // Make sure the response is valid JSON
     new JSONObject(response);
     mUserInfo = response;
     
     if (mDialog != null) {
       mDialog.dismiss();
     }

     // If there is a URL then use that, otherwise we are done
     if (mLikeUrl != null && mLikeUrl.length() > 0) {
       // This answer arrives on the request runner's thread; the web view is used on the main thread.
       mHandler.post(new Runnable() {
         // Posting makes showLike run on the handler's main thread, because the WebView is used
         // from that thread.
         public void run() {
           showLike();
         }
       });
     } else {
       exitActivity(RESULT_OK);
     }
     
   } catch (Exception ex) {
     ex.printStackTrace();
   }
   
 }

}
