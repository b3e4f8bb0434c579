// Stand-in for a BlinkID SDK date result (com.microblink.blinkid). BlinkID is a licensed camera SDK
// that no registry serves. Holds a date as the document wrote it.
package com.microblink.blinkid.results.date;

import java.io.Serializable;

public class DateResult implements Serializable {

    private final String mOriginalDateString;

    public DateResult(String originalDateString) {
        mOriginalDateString = originalDateString;
    }

    /**
     * The date text exactly as on the document ("" when the document has none).
     */
    public String getOriginalDateString() {
        return mOriginalDateString;
    }
}
