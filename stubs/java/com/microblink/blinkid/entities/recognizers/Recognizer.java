// Stand-in for the BlinkID SDK recognizer base class (com.microblink.blinkid). BlinkID is a licensed
// camera SDK that no registry serves. In this build a recognizer reads the text of a barcode that a
// run hands to RecognizerRunnerView.scan(String) in place of a camera frame.
package com.microblink.blinkid.entities.recognizers;

import java.io.Serializable;

/**
 * A recognizer and its latest result. Serializable so RecognizerBundle can carry it in an Intent.
 */
public abstract class Recognizer implements Serializable {

    /**
     * What a recognizer found.
     */
    public abstract static class Result implements Serializable {
    }

    public abstract Result getResult();

    /**
     * Reads the text of one barcode. Returns true and replaces the result when the text is one this
     * recognizer knows; otherwise the result is left as it was.
     */
    public abstract boolean recognizeBarcode(String barcodeText);
}
