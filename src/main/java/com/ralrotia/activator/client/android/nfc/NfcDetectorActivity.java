package com.ralrotia.activator.client.android.nfc;

import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.util.Log;

import com.ralrotia.activator.client.android.BaseActivity;

/**
 * Base screen for NFC work. onCreate reports whether the device has NFC (and whether it is on);
 * while the screen is in front every tag goes to it through foreground dispatch and is handed to
 * nfcIntentDetected.
 */
public abstract class NfcDetectorActivity extends BaseActivity
{
    private static final String TAG = "NfcDetectorActivity";

    protected NfcAdapter nfcAdapter;

    protected PendingIntent nfcPendingIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if(nfcAdapter == null)
        {
            onNfcFeatureNotFound();
        }
        else
        {
            // Tags come back to this same instance through onNewIntent. The intent must be
            // mutable so the system can add the tag extras to it.
            Intent intent = new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            nfcPendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_MUTABLE);

            onNfcFeatureFound(nfcAdapter.isEnabled());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if(nfcAdapter != null)
        {
            // No filters: every tag, NDEF or not, is dispatched here.
            nfcAdapter.enableForegroundDispatch(this, nfcPendingIntent, null, null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if(nfcAdapter != null)
        {
            nfcAdapter.disableForegroundDispatch(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        String action = intent.getAction();
        if(NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)
                || NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)
                || NfcAdapter.ACTION_TAG_DISCOVERED.equals(action))
        {
            Log.d(TAG, "NFC intent " + action);
            nfcIntentDetected(intent, action);
        }
    }

    /**
     * Called from onCreate when the device has NFC; featureEnabled tells whether it is switched on.
     */
    protected abstract void onNfcFeatureFound(boolean featureEnabled);

    /**
     * Called from onCreate when the device has no NFC.
     */
    protected abstract void onNfcFeatureNotFound();

    /**
     * Called with each tag intent that arrives while the screen is in front.
     */
    public abstract void nfcIntentDetected(Intent intent, String action);
}
