package com.ralrotia.activator.client.android.io;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

/**
 * Fired by the repeating alarm that UploadService sets; starts the service again so it looks for
 * more files to upload.
 */
public class UploadAlarmReceiver extends BroadcastReceiver {

	private static final String TAG = "UploadAlarmReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent i = new Intent(context, UploadService.class);
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				context.startForegroundService(i);
			} else {
				context.startService(i);
			}
		} catch (IllegalStateException e) {
			// From API 31 a foreground service cannot be started while the app is in the background.
			Log.e(TAG, e.toString());
		}
	}

}
