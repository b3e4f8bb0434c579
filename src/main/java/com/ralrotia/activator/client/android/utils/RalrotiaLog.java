package com.ralrotia.activator.client.android.utils;

import android.content.Context;
import android.widget.Toast;

public class RalrotiaLog {

	public static int LOG_TOAST=1;
	public static int LOG_CONSOLE=2;

	private RalrotiaLog()  {
		
	}

	/**
	 *  This method is used to print log message at one location 
	 *  for the whole application. Print log in log and toast as per
	 *  the selection in parameters.
	 */
	
	public static void Log( Context context, String tag, String message, int log_type )
	{
		if ( 1 <= (log_type & LOG_TOAST))
		{
			Toast toast = Toast.makeText( context, message, Toast.LENGTH_LONG );
			toast.show();
		}
		
		if ( 1 <= (log_type & LOG_CONSOLE) )
		{
			android.util.Log.i( tag, message );
		}
	}
}
