// Stand-in for the BlinkID SDK (com.microblink.blinkid), a licensed camera SDK that no registry serves.
// Told by RecognizerRunnerView when a scan has found what its recognizers look for.
package com.microblink.blinkid.view.recognition;

import com.microblink.blinkid.recognition.RecognitionSuccessType;

public interface ScanResultListener {
    void onScanningDone(RecognitionSuccessType recognitionSuccessType);

    void onUnrecoverableError(Throwable throwable);
}
