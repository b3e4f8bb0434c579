/*
 * Shows the strings passed in the launching intent on a NumberPicker and sends the confirmed one
 * back as the RESULT extra. onCreate reads the values, the label and the starting index, then
 * calls setupSearchBar and loadSpinner. Whenever the shared mValues field is replaced, loadSpinner
 * rebuilds the picker's range and its displayed values from it. When the label matches the
 * select-event string, a search box narrows mValues by case-insensitive substring against a copy
 * of the original list. OK opens a yes/no dialog, and only YES sets RESULT_OK and finishes.
 */
package com.ralrotia.activator.client.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.ralrotia.activator.client.android.events.Event;
import com.ralrotia.activator.client.android.events.EventManager;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class SelectChoiceActivity extends Activity implements View.OnClickListener, View.OnTouchListener {
	/**
	 * Intent extra keys: VALUES carries the String array to choose from, CURRENT_SELECTION the
	 * starting index, LABEL the heading text and RESULT the chosen string sent back to the caller.
	 */
	public static final String VALUES = "Values";
	public static final String CURRENT_SELECTION = "CurrentSelection";
	public static final String RESULT = "Result";
	public static final String LABEL = "Label";
	public static final String SORT = "Sort";
	private LinearLayout mSearchLayout;
	private LinearLayout mLayout;
	private NumberPicker mPicker;
	/**
	 * Holds the list the picker shows right now, which the search filter may replace, so a picker
	 * value is an index into this array and not into the intent's array.
	 */
	private String[] mValues = null;
	private ImageView mButtonOk;
	private int mIndex = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.select_choice);
		mLayout = (LinearLayout) findViewById(R.id.layout_root);
		TextView label = (TextView) findViewById(R.id.select_label);
		Intent intent = getIntent();

		String text = intent.getStringExtra(LABEL);
		if (text != null) {
			label.setText(text);
		}
		mButtonOk = (ImageView) findViewById(R.id.button_ok);
		mButtonOk.setOnTouchListener(this);
		mButtonOk.setOnClickListener(this);
		mPicker = (NumberPicker) findViewById(R.id.multiple_choice);

		mValues = intent.getStringArrayExtra(VALUES);

		mIndex = intent.getIntExtra(CURRENT_SELECTION, 0);

		// An out-of-range index, such as 5 for a three-entry list, falls back to the first entry.
		if (mIndex < 0 || mIndex >= mValues.length) {
			mIndex = 0;
		}
		// loadSpinner must run before setValue, because setValue works within the min and max
		// range that loadSpinner sets from mValues.
		setupSearchBar();
		loadSpinner();
		mPicker.setValue(mIndex);
	}

	private void setupSearchBar() {
		mSearchLayout = (LinearLayout) findViewById(R.id.layout_search);

		// Keeps a snapshot of the full list taken before any filtering. Each search pass scans
		// this copy, so narrowing the query and then widening it brings entries back.
		final String[] valuesCopy = mValues.clone();

		Intent intent = getIntent();
		String label = intent.getStringExtra(LABEL);

		// The search box is added only when the label equals the select-event string, ignoring
		// case; other labels get a plain picker.
		if (label.equalsIgnoreCase(getString(R.string.select_event))) {
			EditText search = new EditText(SelectChoiceActivity.this);
			LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			search.setLayoutParams(ll);

			search.setHint("Search");
			search.setGravity(Gravity.CENTER);
			search.setInputType(InputType.TYPE_CLASS_TEXT);
			// Each inserted chunk is kept only if it is made entirely of letters, digits or
			// spaces. Otherwise the filter returns an empty string, which drops the insertion:
			// typing "-" adds nothing. An empty source, as sent by deletions, passes through
			// unchanged.
			search.setFilters(new InputFilter[] { new InputFilter() {
				@Override
				public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
					String filtered = "";
					if (source.equals("")) {
						return source;
					} else {
						String character = source.toString();
						String reg = "[a-zA-Z0-9 ]+";
						if (character.matches(reg)) {
							return source;
						}
						return filtered;
					}
				}
			} });

			search.setTextSize(15);
			search.setBackgroundResource(android.R.drawable.editbox_background_normal);
			mSearchLayout.addView(search);

			search.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable s) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Example: the query "run" keeps "Fun Run" and "Runway" because both sides are
					// upper-cased before the contains check. An empty query collects nothing here
					// and is handled below.
					ArrayList<String> values = new ArrayList<String>();

					if (!s.toString().isEmpty()) {
						for (String str : valuesCopy) {
							if (str.toUpperCase().contains(s.toString().toUpperCase())) {
								values.add(str);
							}
						}
					}
					if (values.size() == 0) {
						// An empty query restores the full copy. A query with no matches shows the
						// single no_events entry instead, so the picker never has an empty range.
						if (s.toString().equals("")) {
							mValues = new String[valuesCopy.length];
							mValues = valuesCopy;
						} else {
							mValues = new String[1];
							mValues[0] = getString(R.string.no_events);
						}
					} else {
						mValues = new String[values.size()];
						for (int ii = 0; ii < values.size(); ii++) {
							mValues[ii] = values.get(ii);
						}
					}
					loadSpinner();

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
			});
		}
	}

	@Override
	public void onConfigurationChanged(Configuration configuration) {
		super.onConfigurationChanged(configuration);
		mLayout.setOrientation(configuration.orientation);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Darkens the button with a semi-transparent black filter while it is pressed and clears
		// the filter on release or cancel.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			ImageView downBtn = (ImageView) v;
			downBtn.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
			downBtn.invalidate();
			break;
		case MotionEvent.ACTION_UP:
			ImageView upBtn = (ImageView) v;
			upBtn.getDrawable().clearColorFilter();
			upBtn.invalidate();
			break;
		case MotionEvent.ACTION_CANCEL:
			ImageView btn = (ImageView) v;
			btn.getDrawable().clearColorFilter();
			btn.invalidate();
			break;
		default:
			break;
		}

		// Returning false leaves the event unconsumed, so the click listener still receives it and
		// onClick runs.
		return false;
	}

	@Override
	public void onClick(View view) {
		// Only the OK button opens the dialog; any other view routed here finishes the activity
		// with RESULT_CANCELED.
		if (view == mButtonOk) {
			String selection = mValues[mPicker.getValue()];

			// Choosing the no_events placeholder does nothing, so that text is never returned as a
			// result.
			if (!selection.equals(getString(R.string.no_events))) {

				final ArrayList<Event> events = EventManager.getInstance().getEvents();

				AlertDialog.Builder alert = new AlertDialog.Builder(SelectChoiceActivity.this,
						AlertDialog.THEME_HOLO_LIGHT);
				TextView title = new TextView(SelectChoiceActivity.this);
				title.setTextColor(Color.BLACK);
				title.setGravity(Gravity.CENTER_HORIZONTAL);
				title.setTextSize(18);
				title.setTypeface(null, Typeface.BOLD);
				title.setPadding(10, 10, 10, 10);

				TextView info = new TextView(SelectChoiceActivity.this);
				info.setTextSize(15);
				info.setTextColor(Color.BLACK);
				info.setPadding(10, 10, 10, 10);
				info.setGravity(Gravity.CENTER_HORIZONTAL);
				Intent intent = getIntent();
				String label = intent.getStringExtra(LABEL);
				if (label.equalsIgnoreCase(getString(R.string.select_event))) {
					title.setText(getString(R.string.select_event));
					alert.setCustomTitle(title);

					// The picker's index is in the shown, possibly filtered, list: the event is
					// found by name, as Startup maps the result back.
					Event picked = null;
					// If two events share a name, the loop keeps the last one.
					for (Event event : events) {
						if (event.getName().equals(selection)) {
							picked = event;
						}
					}
					// The start and end dates are turned into text and parsed back with a pattern
					// laid out like Date.toString, then reformatted; for example, 14:30 comes out
					// as 02:30 PM. A ParseException only prints its stack trace, and the info view
					// is then left without text.
					String str = picked.getStartDate().toString();
					String str2 = picked.getEndDate().toString();
					// Non-lenient parsing makes a field out of range throw instead of rolling over
					// into the next unit, and the US locale lets the English day and month names
					// parse.
					DateFormat time = new SimpleDateFormat("EEE MMM d HH:mm:ss z yyyy", Locale.US);
					time.setLenient(false);

					DateFormat outputFormat = new SimpleDateFormat("MMM d, yyyy hh:mm a", Locale.US);
					outputFormat.setLenient(false);
					try {
						Date date = time.parse(str);
						Date date2 = time.parse(str2);
						info.setText(getString(R.string.event_info, selection, outputFormat.format(date),
								outputFormat.format(date2)));
					} catch (ParseException e1) {
						e1.printStackTrace();
					}
					alert.setView(info);
				} else {
					title.setText(getString(R.string.select_survey));
					alert.setCustomTitle(title);
					info.setText(getString(R.string.survey_info, selection));
					alert.setView(info);
				}

				alert.setPositiveButton("YES", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();

						Intent intent = new Intent();

						// Re-reads the picker while the dialog is open, so the result is the entry
						// currently shown. It is sent back as its text, and the caller finds the
						// matching item by name.
						intent.putExtra(RESULT, mValues[mPicker.getValue()]);
						setResult(RESULT_OK, intent);

						finish();
					}
				});
				alert.setNegativeButton("NO", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				// With cancelable set to false, the back key and taps outside the dialog do not
				// close it; only YES or NO does.
				alert.setCancelable(false);
				AlertDialog dialog = alert.create();
				dialog.show();
			}
		} else {
			Intent intent = new Intent();
			setResult(RESULT_CANCELED, intent);
			finish();
		}
	}

	private void loadSpinner() {

		// Displayed values are cleared before the range changes, so the old array never has to
		// cover a new, larger range, for example when widening from the one-entry placeholder back
		// to ten entries.
		mPicker.setDisplayedValues(null);
		mPicker.setWrapSelectorWheel(false);
		mPicker.setMinValue(0);
		// The maximum is the last index, so a three-entry list gives a range of 0..2.
		mPicker.setMaxValue(mValues.length - 1);
		mPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		mPicker.setWrapSelectorWheel(false);
		mPicker.setDisplayedValues(mValues);

	}
}
