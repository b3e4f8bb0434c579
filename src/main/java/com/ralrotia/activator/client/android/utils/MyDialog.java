/*
 * Wraps a second ProgressDialog so that a new message always replaces any dialog already showing.
 * The dialog shown is held in mDialog, not this instance.
 */
package com.ralrotia.activator.client.android.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.KeyEvent;

public class MyDialog extends ProgressDialog {
	/**
	 * Stays null until the first show(message), so dismiss() has to check for null.
	 */
	private ProgressDialog mDialog = null;
	
	
	public MyDialog( Context context) {
		super(context);
	}
	
	public void show( String message )
	{
		// Closes the previous dialog first, so two dialogs are never stacked.
		dismiss();
		// Indeterminate and cancelable, with an empty title.
		mDialog = ProgressDialog.show(getContext(), "", message, true, true);
	}
	
	@Override
	public void dismiss()
	{
		if ( mDialog == null)
			return;
		if ( mDialog.isShowing())
		mDialog.dismiss();
		
	}
	
	// Key presses, including back, are never handled here
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

}
