// Stand-in for the BlinkID SDK RecognizerBundle (com.microblink.blinkid). BlinkID is a licensed camera
// SDK that no registry serves. The bundle holds the recognizers a scan runs and carries them, with
// their results, from the scanning activity to its caller in an Intent.
package com.microblink.blinkid.entities.recognizers;

import android.content.Intent;

public class RecognizerBundle {

    private static final String INTENT_KEY = "com.microblink.blinkid.RecognizerBundle";

    private final Recognizer[] mRecognizers;

    public RecognizerBundle(Recognizer... recognizers) {
        mRecognizers = recognizers;
    }

    public Recognizer[] getRecognizers() {
        return mRecognizers;
    }

    /**
     * Puts the recognizers and their current results into the intent.
     */
    public void saveToIntent(Intent intent) {
        intent.putExtra(INTENT_KEY, mRecognizers);
    }

    /**
     * Builds a bundle from the recognizers saveToIntent put into the intent.
     */
    public static RecognizerBundle createFromIntent(Intent intent) {
        return new RecognizerBundle((Recognizer[]) intent.getSerializableExtra(INTENT_KEY));
    }
}
