/*
 * Shows a full-screen shake-to-continue screen whose background and image are loaded from file
 * paths given as intent extras. The accelerometer listener is registered in onResume and removed
 * in onPause. Each reading updates per-axis counters kept in shared fields across a short window
 * of readings. A back-and-forth movement on X or Y plays a matching animation, fades in the
 * message texts, shows the next button and stops listening. The next button finishes with
 * RESULT_OK.
 */
package com.ralrotia.activator.client.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ShakeActivity extends Activity implements SensorEventListener {
	public static final String SHAKE_MESSAGE = "MESSAGE";
	public static final String SHAKE_IMAGE = "IMAGE";
	public static final String SHAKE_BACKGROUND = "BACKGROUND";
	public static final String SHAKE_LONG_MESSAGE = "LONG_MESSAGE";

	private SensorManager mSensorManager;
	private Sensor mAccelerometer;

	private TextView messageView;
	private TextView longMessageView;

	private String mMessage = "";
	private String mLongMessage = "";
	ImageButton mNext;

	/**
	 * Thresholds are compared with raw accelerometer readings. mShakeNumber is how many readings
	 * each side of an axis needs, and mShakeTime is the window length in readings.
	 */
	int mXShakeThreshold = 5;
	int mYShakeThreshold = 2;
	int mShakeNumber = 2;
	int mShakeTime = 10;
	int mSensorCount = 0;

	int mShakeNegX = 0;
	int mShakePosX = 0;
	int mShakePosY = 0;
	int mShakeNegY = 0;
	int mShakeZ = 0;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.shake);

		Intent intent = getIntent();

		mMessage = intent.getStringExtra(SHAKE_MESSAGE);
		mLongMessage = intent.getStringExtra(SHAKE_LONG_MESSAGE);

		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		RelativeLayout layout = (RelativeLayout) findViewById(R.id.shake_layout);
		layout.setBackgroundDrawable(Drawable.createFromPath(intent.getStringExtra(SHAKE_BACKGROUND)));

		ImageView imageView = (ImageView) findViewById(R.id.shake_image);
		imageView.setImageDrawable(Drawable.createFromPath(intent.getStringExtra(SHAKE_IMAGE)));

		mNext = (ImageButton) findViewById(R.id.shake_next_button);
		mNext.setVisibility(View.GONE);
		mNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				ShakeActivity.this.setResult(RESULT_OK, intent);
				ShakeActivity.this.finish();
			}
		});

		messageView = (TextView) findViewById(R.id.shake_message);

		// Placeholder prompt until a shake is detected; shake then replaces it with the intent's
		// message.
		messageView.setText("Shake to Play");

	}

	@Override
	public void onResume() {
		super.onResume();

		mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	protected void onPause() {
		super.onPause();

		mSensorManager.unregisterListener(this);
	}

	public void getPreferences() {
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {

		// Example: X readings of 6, -6, 7 and -7 within the window bring both X counters to 2, so
		// shake(0) runs and all counters reset. X is tested before Y, so a reading series that
		// meets both counts as an X shake.
		float[] values = event.values;
		mSensorCount++;

		if (values[0] < -mXShakeThreshold)
			mShakeNegX++;
		if (values[0] > mXShakeThreshold)
			mShakePosX++;
		if (values[1] > mYShakeThreshold)
			mShakePosY++;
		if (values[1] < -mYShakeThreshold)
			mShakeNegY++;
		if (values[2] > 6)
			mShakeZ++;

		if (mShakePosX >= mShakeNumber && mShakeNegX >= mShakeNumber) {
			shake(0);
			resetShake();
		} else if (mShakePosY >= mShakeNumber && mShakeNegY >= mShakeNumber) {
			shake(1);
			resetShake();
		}
		// Once more than ten readings pass without a shake, the counters restart, so slow tilting
		// spread over a longer time does not count.
		if (mSensorCount > mShakeTime) {
			resetShake();
		}
	}

	private void resetShake() {
		mSensorCount = 0;
		mShakeNegX = 0;
		mShakePosX = 0;
		mShakePosY = 0;
		mShakeNegY = 0;
		mShakeZ = 0;
	}

	private void shake(int direction) {

		if (direction == 0) {
			findViewById(R.id.shake_image).startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake_x));
		} else if (direction == 1) {
			findViewById(R.id.shake_image).startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake_y));
		}

		messageView = (TextView) findViewById(R.id.shake_message);
		messageView.setText(mMessage);

		// Both text views share one animation, so they fade in together after a one-second delay
		// and over one second.
		AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
		fadeInAnimation.setStartOffset(1000);
		fadeInAnimation.setDuration(1000);
		messageView.startAnimation(fadeInAnimation);

		if (mLongMessage != null) {
			longMessageView = (TextView) findViewById(R.id.shake_long_message);
			longMessageView.setText(mLongMessage);
			longMessageView.startAnimation(fadeInAnimation);
		}
		mNext.setVisibility(View.VISIBLE);
		// Stops further readings, so a second shake is not handled until onResume registers the
		// listener again.
		mSensorManager.unregisterListener(this);

	}

}
