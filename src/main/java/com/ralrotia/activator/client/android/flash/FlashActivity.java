/*
 * Hosts a web game and links it to the activity through a bridge object that page script sees as
 * Android. Bridge calls run on a WebView thread, not the main thread. result stores the value in a
 * field that end later copies into the result intent. playAudio finds a file next to the page and
 * posts playback to the main-thread handler after a delay. One MediaPlayer is created on first use
 * and reused for each sound. onDestroy releases it and drops any playback still waiting to run.
 */
package com.ralrotia.activator.client.android.flash;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralrotia.activator.client.android.BaseActivity;
import com.ralrotia.activator.client.android.R;
import com.ralrotia.activator.client.android.html.JavaScriptInterface;

/**
 * Plays a game page given by PATH (a file:// or http URL) in a WebView. The page hands its value to
 * Android.result and ends with Android.exit, which returns it under RESULT with RESULT_OK;
 * Android.cancel returns RESULT_CANCELED.
 */
public class FlashActivity extends BaseActivity
{
	public static final String PATH = "PATH";
	public static final String RESULT = "RESULT";

	private static final String TAG = "FlashActivity";

	public class MyJavaScriptInterface implements JavaScriptInterface
	{
		Context mContext;

		MyJavaScriptInterface(Context c) {
			mContext = c;
		}

		/**
		 * delay is in seconds, and the handler takes milliseconds, so a delay of 2 posts playback
		 * 2000 ms later.
		 */
		@Override
		@JavascriptInterface
		public void playAudio(String filename, int delay)
		{
			// Sound files sit next to a local page.
			Uri page = Uri.parse(mPath);
			// A page loaded over http has no local folder, so its sound requests are dropped.
			if (!"file".equals(page.getScheme()))
				return;
			mFileName = new java.io.File(page.getPath()).getParent() + "/" + filename;
			if (!(new java.io.File(mFileName).exists()))
				return;
			mHandler.postDelayed(mPlayAudio, delay * 1000);
		}

		@Override
		@JavascriptInterface
		public void result(String value) { mValue = value; }

		@Override
		@JavascriptInterface
		public void exit() { end(RESULT_OK); }

		@Override
		@JavascriptInterface
		public void cancel() { end(RESULT_CANCELED); }
	}

	private final Handler mHandler = new Handler();
	private WebView mWebView;
	private MediaPlayer mMPX = null;
	private String mPath = null;
	private String mFileName;
	private String mValue = null;

	final Runnable mPlayAudio = new Runnable()
	{
		public void run()
		{
			try
			{
				// reset before each file lets one player serve every sound, and it also stops a
				// sound that is still playing.
				if (mMPX == null) mMPX = new MediaPlayer();
				mMPX.reset();
				mMPX.setDataSource(mFileName);
				mMPX.prepare();
				mMPX.start();
			}
			catch (Exception e)
			{
				// A file that cannot be played is only logged, and the game carries on without
				// sound.
				Log.i(TAG, e.toString());
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.flash);

		mPath = getIntent().getStringExtra(PATH);

		mWebView = (WebView) findViewById(R.id.flash_webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setAllowFileAccess(true);
		mWebView.getSettings().setAllowFileAccessFromFileURLs(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		// The name "Android" is the global that page script calls, for example Android.exit().
		mWebView.addJavascriptInterface(new MyJavaScriptInterface(this), "Android");
		mWebView.setWebViewClient(new WebViewClient());
		// mPath is loaded as given, so the extra must be a full URL.
		mWebView.loadUrl(mPath);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Keeps the WebView's pause and resume in step with the activity while it is hidden.
		mWebView.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		mWebView.onResume();
	}

	@Override
	protected void onDestroy()
	{
		// Removes playback that is still queued, so it cannot run after the player is released
		// below.
		mHandler.removeCallbacks(mPlayAudio);
		if (mMPX != null) mMPX.release();
		super.onDestroy();
	}

	/**
	 * Returns the value the page passed to result (null if none) under RESULT.
	 */
	private void end(int resultCode)
	{
		Intent intent = new Intent();
		intent.putExtra(RESULT, mValue);
		setResult(resultCode, intent);
		finish();
	}
}
