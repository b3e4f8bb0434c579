/*
 * Captures a signature on a SignatureView under a waiver text taken from the intent. One click
 * listener serves three buttons. Accept saves the drawing to a freshly named .jpg path and returns
 * that name in the SIGNATURE_FILE_NAME extra with RESULT_OK; when save returns false, a toast asks
 * for a signature and the screen stays open. Clear wipes the drawing, and decline returns
 * RESULT_CANCELED.
 */
package com.ralrotia.activator.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrotia.activator.client.android.utils.Paths;

public class SignatureActivity extends Activity {

	public static final String WAIVER_TEXT = "WAIVER";
	public static final String SIGNATURE_FILE_NAME = "SIGNATURE_FILE_NAME";

	private final View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId() /*
							 * to get clicked view id
							 */){
			case R.id.signature_accept_button:

				// A new file name is made on every accept press, including presses where saving
				// then fails.
				String fileName = Paths.getPhotoFileName((ApplicationEx) getApplication(), ".jpg");
				SignatureView signature = (SignatureView) findViewById(R.id.signature);
				// save returning false keeps the activity open, so the user can sign and press
				// accept again.
				if (signature.save(getApplication(), fileName)) {

					Bundle bundle = new Bundle();
					bundle.putString(SIGNATURE_FILE_NAME, fileName);

					Intent intent = new Intent();
					setResult(RESULT_OK, intent);
					intent.putExtras(bundle);
					finish();
				} else {
					Toast.makeText(getBaseContext(), "Signature Required...", Toast.LENGTH_SHORT).show();
				}
				break;

			case R.id.signature_clear_button:
				signature = (SignatureView) findViewById(R.id.signature);
				signature.clear();
				break;
			case R.id.signature_decline_button:
				Intent intent = new Intent();
				setResult(RESULT_CANCELED, intent);
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.signature_capture);
		Intent intent = getIntent();

		String text = intent.getStringExtra(WAIVER_TEXT);
		if (text != null) {
			TextView waiverText = (TextView) findViewById(R.id.signature_waiver_label);
			waiverText.setText(text);
		}

		ImageButton button = (ImageButton) findViewById(R.id.signature_accept_button);
		button.setOnClickListener(mClickListener);
		button = (ImageButton) findViewById(R.id.signature_clear_button);
		button.setOnClickListener(mClickListener);
		button = (ImageButton) findViewById(R.id.signature_decline_button);
		button.setOnClickListener(mClickListener);
	}
}
