// Stand-in for the Facebook Android SDK (old API) error thrown by the Facebook sign-in service.
// The real SDK is a sign-in service client that no registry serves; this build has no such service.
package com.facebook.android;

/**
 * Error reported by the sign-in service.
 */
public class FacebookError extends RuntimeException {

    public FacebookError(String message) {
        super(message);
    }
}
