/*
 * Lets the user choose the active step of the application's current program from a spinner and
 * stores that choice on ApplicationEx. loadSpinner fills the spinner with the step names and
 * preselects the step that is already stored. OK calls saveProgram and returns RESULT_OK; any
 * other view routed to onClick returns RESULT_CANCELED.
 */
package com.ralrotia.activator.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;

import java.util.ArrayList;

public class SelectProgram extends Activity implements View.OnClickListener {
	private ImageView mButtonOk;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.select_program);

		mButtonOk = (ImageView) findViewById(R.id.button_ok);
		mButtonOk.setOnClickListener(this);

		loadSpinner();
	}

	@Override
		public void onClick(View view) {
			if (view == mButtonOk) {
				saveProgram();
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
			} else {
				Intent intent = new Intent();
				setResult(RESULT_CANCELED, intent);
				finish();
			}
		}

	private void loadSpinner() {

		ApplicationEx application = (ApplicationEx) getApplication();
		Program activeProgram = application.getProgram();
		String activeStep = application.getProgramStep();

		ArrayList<ProgramStep> steps = activeProgram.getProgramSteps();
		String[] spinnerArray = new String[steps.size()];

		// position stays 0, the first step, when no step is stored or no name matches; if names
		// repeat, the last match wins.
		int position = 0;
		int count = 0;
		for (ProgramStep programStep : steps) {
			if (activeStep != null) {
				if (programStep.getName().compareTo(activeStep) == 0) {
					position = count;
				}
			}
			spinnerArray[count] = programStep.getName();
			count++;
		}

		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				spinnerArray);
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner spinner = (Spinner) findViewById(R.id.program_multiple_choice);
		spinner.setAdapter(spinnerAdapter);
		spinner.setSelection(position);
		spinnerAdapter.notifyDataSetChanged();

	}

	private void saveProgram() {
		Spinner spinner = (Spinner) findViewById(R.id.program_multiple_choice);
		// The step is saved by its name, not by its spinner position.
		String value = spinner.getSelectedItem().toString();

		ApplicationEx application = (ApplicationEx) getApplication();
		Program activeProgram = application.getProgram();
		activeProgram.getProgramSteps();

		application.setProgramStep(value);
	}
}
