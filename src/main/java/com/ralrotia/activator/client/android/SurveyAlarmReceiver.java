/*
 * Opens SurveyActivity whenever a broadcast reaches this receiver, without checking the intent's
 * action.
 */
package com.ralrotia.activator.client.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SurveyAlarmReceiver extends BroadcastReceiver {
	
	public static final String ACTION_SURVEY_ALARM = "com.ralrotia.activator.ACTION_SURVEY_ALARM";

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent i = new Intent(context,SurveyActivity.class);
		// NEW_TASK is required to start an activity from a non-activity context, and SINGLE_TOP
		// reuses an instance already on top.
		i.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
		i.addFlags( Intent.FLAG_FROM_BACKGROUND);
		i.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(i);
	}

}
