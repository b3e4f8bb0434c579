package com.ralrotia.activator.client.android.cointoss;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrotia.activator.client.android.ApplicationEx;
import com.ralrotia.activator.client.android.BaseActivity;
import com.ralrotia.activator.client.android.R;

import java.util.Random;

/**
 * Shows a coin over the BACKGROUND image. A tap tosses it: the coin spins, lands on heads or tails,
 * shows the side, and the activity finishes with RESULT_OK.
 */
public class CoinTossActivity extends BaseActivity {
	public static final String COIN_TOSS_BACKGROUND = "BACKGROUND";

	/** Half turns of a toss that ends on the side it started on; one more lands on the other. */
	private static final int HALF_TURNS = 10;
	private static final int TOSS_TIME = 2000;
	private static final int CLOSE_DELAY = 2000;

	private final Handler mHandler = new Handler();

	private ImageView mCoin;
	private TextView mMessage;
	private boolean mTossed = false;

	final Runnable mClose = new Runnable() {
		public void run() {
			setResult(RESULT_OK, new Intent());
			finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.coin_toss);

		// The caller passes the image name as the prompt has it, so a bare name is looked up in
		// the assets folder.
		String background = getIntent().getStringExtra(COIN_TOSS_BACKGROUND);
		if (background != null && !background.startsWith("/"))
			background = ApplicationEx.ASSETS_BUCKET_NAME + "/" + background;

		RelativeLayout layout = (RelativeLayout) findViewById(R.id.coin_toss_layout);
		layout.setBackgroundDrawable(Drawable.createFromPath(background));

		mCoin = (ImageView) findViewById(R.id.coin_toss_coin);
		mCoin.setImageResource(R.drawable.coin_heads);

		mMessage = (TextView) findViewById(R.id.coin_toss_message);
		mMessage.setText("Tap to Toss");

		layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				toss();
			}
		});
	}

	@Override
	protected void onDestroy() {
		mHandler.removeCallbacks(mClose);
		super.onDestroy();
	}

	/**
	 * Spins the coin about its vertical axis. The face changes at every half turn, so an even number
	 * of half turns ends on heads (the side shown at the start) and an odd number on tails.
	 */
	private void toss() {
		if (mTossed)
			return;
		mTossed = true;
		mMessage.setText("");

		final boolean heads = new Random().nextBoolean();
		int halfTurns = heads ? HALF_TURNS : HALF_TURNS + 1;

		ValueAnimator spin = ValueAnimator.ofFloat(0f, halfTurns * 180f);
		spin.setDuration(TOSS_TIME);
		spin.setInterpolator(new DecelerateInterpolator());
		spin.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator animation) {
				float angle = (Float) animation.getAnimatedValue();
				mCoin.setRotationY(angle);
				// The face turns edge-on at 90 degrees past every half turn.
				int side = (int) ((angle + 90f) / 180f);
				mCoin.setImageResource(side % 2 == 0 ? R.drawable.coin_heads : R.drawable.coin_tails);
			}
		});
		spin.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				mCoin.setRotationY(0f);
				mCoin.setImageResource(heads ? R.drawable.coin_heads : R.drawable.coin_tails);
				mMessage.setText(heads ? "Heads!" : "Tails!");
				mHandler.postDelayed(mClose, CLOSE_DELAY);
			}
		});
		spin.start();
	}
}
