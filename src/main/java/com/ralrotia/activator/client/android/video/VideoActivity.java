/*
 * Plays one video full screen from the path passed in the intent and then returns a result to its
 * caller. A missing path ends the activity at once with RESULT_CANCELED. Otherwise a loading
 * dialog shows until the video is prepared, playback starts, and completion finishes with
 * RESULT_OK.
 */
package com.ralrotia.activator.client.android.video;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;
import android.widget.VideoView;

import com.ralrotia.activator.client.android.R;

public class VideoActivity extends Activity {

	private VideoView mVideoView;
	private String mPath = null;
	private ProgressDialog mDialog = null;

	public static final String VIDEO_PATH = "VIDEO_PATH";
	public static final String ORIENTATION = "ORIENTATION";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or Android throws when the title feature is requested
		// later.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.video);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		mVideoView = (VideoView) findViewById(R.id.surface_video_view);

		// Returns null when the intent lacks the extra, which the check below handles.
		mPath = getIntent().getStringExtra(VIDEO_PATH);

		// Returns after finish() so that no listener is set up on an invalid path.
		if (mPath == null) {

			Toast toast = Toast.makeText(this,
					"Invalid video reference...",
					Toast.LENGTH_LONG);
			toast.show();

			Intent result = new Intent();
			setResult(RESULT_CANCELED, result);
			finish();
			return;
		}

		// Runs once the player is ready; it closes the loading dialog and only then starts
		// playback.
		mVideoView.setOnPreparedListener(new OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				if (mDialog!=null)
				mDialog.dismiss();
				mVideoView.start();
			}
		});

		// Sending RESULT_OK only here means the caller sees success only after the whole video has
		// played.
		mVideoView.setOnCompletionListener(new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				Intent result = new Intent();
				setResult(RESULT_OK, result);
				finish();
			}
		});

		// "http" also matches "https", so web and RTSP addresses are parsed as URIs; anything else
		// is treated as a local file path.
		if (mPath.startsWith("http") || mPath.startsWith("rtsp")) {
			mVideoView.setVideoURI(Uri.parse(mPath));
		} else {
			mVideoView.setVideoPath(mPath);
		}
		mVideoView.requestFocus();
		// Shown after the source is set and dismissed in onPrepared; it is indeterminate and, with
		// this overload, not cancelable.
		mDialog = ProgressDialog.show(VideoActivity.this, "", "Loading...",
				true);
		
		
	}
}
