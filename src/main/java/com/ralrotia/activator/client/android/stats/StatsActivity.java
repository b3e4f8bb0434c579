/*
 * Screen for viewing statistics from the server: two date fields filled through date pickers, a
 * PIN option, and submit and exit buttons. Submit runs getStats only when both date fields hold
 * text. getStats checks for a registration key and a 4-character PIN, then opens HtmlActivity on
 * the service's stats URL, which is built from the event ID and license token. A separate path,
 * driven by MainHandler receiving message 1000, writes the result of mRest to stats.htm and shows
 * it.
 */
package com.ralrotia.activator.client.android.stats;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import com.ralrotia.activator.client.android.ApplicationEx;
import com.ralrotia.activator.client.android.MZConfig;
import com.ralrotia.activator.client.android.R;
import com.ralrotia.activator.client.android.html.HtmlActivity;
import com.ralrotia.activator.client.android.io.AsyncRest;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class StatsActivity extends Activity implements OnClickListener {

	private EditText mFromDate;
	private EditText mToDate;
	private Button mSubmitBtn;
	private Button mExitBtn;

	private AsyncRest mRest = null;
	private ProgressDialog mDialog = null;

	private final Handler mHandler = new MainHandler();
	/**
	 * One calendar serves both pickers, so each dialog opens on the date picked last, whichever
	 * field it was picked for.
	 */
	private final Calendar calendar = Calendar.getInstance();

	static final int REPORT_STATS = 2;
	static final int REPORT_PIN = 3;
	private static final int FROM_DATE_DIALOG_ID = 1;
	private static final int TO_DATE_DIALOG_ID = 2;
	private DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(final DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
			// The tag set in onClick tells the shared listener which field to fill.
			final int id = (Integer) view.getTag();
			StatsActivity.this.calendar.set(Calendar.YEAR, year);
			// monthOfYear is zero-based, the same as Calendar.MONTH, so it is stored unchanged.
			StatsActivity.this.calendar.set(Calendar.MONTH, monthOfYear);
			StatsActivity.this.calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");
			if (id == FROM_DATE_DIALOG_ID) {
				StatsActivity.this.mFromDate.setText(format.format(StatsActivity.this.calendar.getTime()));
			} else {
				StatsActivity.this.mToDate.setText(format.format(StatsActivity.this.calendar.getTime()));
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.stats);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		mFromDate = (EditText)findViewById(R.id.start_date_et);
		mToDate = (EditText)findViewById(R.id.end_date_et);
		mFromDate.setOnClickListener(this);
		mToDate.setOnClickListener(this);

		mSubmitBtn = (Button)findViewById(R.id.submit_btn);
		mExitBtn = (Button)findViewById(R.id.exit_btn);

		mSubmitBtn.setOnClickListener(this);
		mExitBtn.setOnClickListener(this);
		CheckBox pinBox = (CheckBox) findViewById(R.id.checkbox_pin);
		// Checking the PIN box unchecks the all-devices box; unchecking it again does not restore
		// that box.
		pinBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
				if (isChecked) {
					CheckBox box = (CheckBox) findViewById(R.id.checkbox_all_devices);
					box.setChecked(false);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {

		// A new dialog is built on every click, but it is shown only for the two date fields.
		DatePickerDialog dialog = 
				new DatePickerDialog(this, R.style.DatePickerTheme, 
						listener, 
						calendar.get(Calendar.YEAR), 
						calendar.get(Calendar.MONTH), 
						calendar.get(Calendar.DATE));

		if (v == mFromDate){

			dialog.getDatePicker().setTag(FROM_DATE_DIALOG_ID);
			dialog.show();

		}else if (v == mToDate){

			dialog.getDatePicker().setTag(TO_DATE_DIALOG_ID);
			dialog.show();

		}else if (v == mSubmitBtn){

			// Only emptiness is checked; the order of the two dates is not.
			if (!mFromDate.getText().toString().equals("") && 
					!mToDate.getText().toString().equals("")) {
				getStats();
			}

		}else if (v == mExitBtn) {

			finish();

		}
	}

	private void getStats() {
		ApplicationEx ctx = (ApplicationEx) this.getApplication();
		String key = ctx.getRegistrationKey();
		// Without a registration key the user only gets a toast and nothing is requested.
		if (key == null) {
			Toast.makeText(getBaseContext(), "Please login...", Toast.LENGTH_LONG).show();
			return;
		}
		// The progress dialog is shown before the PIN check, so every later exit path has to
		// dismiss it.
		mDialog = ProgressDialog.show(this, "", getString(R.string.please_wait), true);
		
		CheckBox pinCheckBox = (CheckBox)findViewById(R.id.checkbox_pin);
		String pin = "";
		if (pinCheckBox.isChecked()) {
			EditText pinEditText = (EditText) findViewById(R.id.text_pin);
			pin = pinEditText.getText().toString();
			// Only the length is checked, so any four characters pass.
			if(4 != pin.length()){
				Toast.makeText(getBaseContext(), "PIN must be 4 digits.", Toast.LENGTH_LONG).show();
				mDialog.dismiss();
				return;
			}
		}
		// Needs the application to hold a current survey that has an event.
		int eventID = ctx.getSurvey().getEvent().getID();
		String licenseToken = MZConfig.getInstance().getSetting("licenseToken");
		String jsonPath = ctx.getServiceJsonURL();
		String serviceURL = jsonPath + "/stats?eventID=" + eventID + "&token=" + licenseToken;

		Intent intent = new Intent(this, HtmlActivity.class);
		intent.putExtra("URL", serviceURL);
		mDialog.dismiss();
		startActivity(intent);
	}

	private void displayResult() {

		// Expects mDialog and mRest to hold a shown dialog and a finished request; a null or empty
		// result just closes the dialog.
		mDialog.dismiss();
		String stats = mRest.getResult();
		if (stats == null || stats.length() == 0) 
			return;

		String fileName = ApplicationEx.ASSETS_BUCKET_NAME + "/stats.htm";
		try {
			OutputStream os = new FileOutputStream(fileName);
			// getBytes uses the platform default charset.
			os.write(stats.getBytes());
			os.close();
			Intent intent = new Intent(this, HtmlActivity.class);
			// NO_HISTORY removes the page from the back stack once the user leaves it.
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.putExtra("URL", "file://" + fileName);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class MainHandler extends Handler {
		public void handleMessage(Message msg) {
			// 1000 signals a finished REST request
			if (msg.what == 1000) {
				displayResult();
			} else {
				super.handleMessage(msg);
			}
		}
	};
}
