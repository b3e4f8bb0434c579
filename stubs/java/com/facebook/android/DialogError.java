// Stand-in for the Facebook Android SDK (old API) error of the sign-in dialog.
// The real SDK is a sign-in service client that no registry serves; this build has no such service.
package com.facebook.android;

/**
 * Error reported by the sign-in dialog.
 */
public class DialogError extends Throwable {

    public DialogError(String message) {
        super(message);
    }
}
