/*
 * Static helpers for the camera screens: an assertion that is checked even when the runtime has
 * Java assertions disabled, and a fatal-error dialog whose only way out finishes the activity.
 */
package com.ralrotia.activator.client.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Small helpers shared by the camera classes.
 */
public class Util {

    private Util() {
    }

    /**
     * Unlike the assert statement, this check always runs and throws AssertionError with no
     * message.
     */
    public static void Assert(boolean cond) {
        if (!cond) {
            throw new AssertionError();
        }
    }

    /**
     * Shows a dialog that cannot be cancelled; OK finishes the activity.
     */
    public static void showFatalErrorAndFinish(final Activity activity, String title, String message) {
        // The listener only finishes the activity; setCancelable(false) leaves this button as the
        // one way to close the dialog.
        DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
            }
        };
        new AlertDialog.Builder(activity)
                .setCancelable(false)
                .setTitle(title)
                .setMessage(message)
                .setNeutralButton(android.R.string.ok, buttonListener)
                .show();
    }
}
