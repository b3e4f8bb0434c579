/*
 * Drives NFCActivity under Robolectric with the NFC hardware, the feature flag and the adapter all
 * switched on. Each test starts the activity with MODE and an IMAGE path. It then hands in a tag
 * through newIntent and checks the result code and the RESULT extra. In read mode the text comes
 * from the delivered NDEF message. In write mode the text must also land on the tag.
 */
package com.ralrotia.activator.client.android.nfc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;

import com.ralrotia.activator.client.android.screens.ServiceStepsTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ndeftools.Record;
import org.ndeftools.wellknown.TextRecord;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNfcAdapter;

import java.io.File;

/** NFCActivity as SurveyActivity starts it: MODE read returns a tag's text, MODE write puts TEXT on a tag. */
@RunWith(RobolectricTestRunner.class)
public class NFCActivityTest {

    /**
     * Runs before each test, so every activity starts on a device that reports NFC hardware, has
     * FEATURE_NFC and has an enabled default adapter.
     */
    @Before
    public void nfcOn() {
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(true);
    }

    /**
     * setup() takes the activity through create, start and resume, so it is ready for newIntent
     * when this returns. IMAGE is given as an absolute path to a real asset file.
     */
    private static ActivityController<NFCActivity> start(Intent extras) {
        extras.putExtra("IMAGE", new File("stubs/server/data/assets/background_beach.png").getAbsolutePath());
        return Robolectric.buildActivity(NFCActivity.class, extras).setup();
    }

    @Test
    public void readsTheFirstTextRecordOfATag() {
        ActivityController<NFCActivity> nfc = start(new Intent().putExtra("MODE", "read"));
        // A text record comes first and a URI record second, so the expected "Booth 7" shows that
        // the first text record is the one returned.
        NdefMessage onTag = new NdefMessage(NdefRecord.createTextRecord("en", "Booth 7"),
                NdefRecord.createUri("http://example.invalid/"));
        // newIntent delivers the discovery intent to the running activity as onNewIntent, the same
        // way a tag scanned while it is shown arrives.
        nfc.newIntent(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] { onTag }));

        ShadowActivity shadow = shadowOf(nfc.get());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("Booth 7", shadow.getResultIntent().getStringExtra("RESULT"));
    }

    @Test
    public void writesTextToAWritableNdefTagAndReturnsIt() throws Exception {
        // This one-slot array is handed to the tag helper; after the write, slot 0 holds the
        // message put on the tag.
        NdefMessage[] written = new NdefMessage[1];
        Tag tag = ServiceStepsTest.writableTag(written);
        ActivityController<NFCActivity> nfc = start(new Intent().putExtra("MODE", "write").putExtra("TEXT", "VIP-0042"));
        nfc.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));

        ShadowActivity shadow = shadowOf(nfc.get());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("VIP-0042", shadow.getResultIntent().getStringExtra("RESULT"));
        // The record must be a well-known text record that ndeftools can parse back to the same
        // text, not merely the returned RESULT.
        NdefRecord record = written[0].getRecords()[0];
        assertEquals(NdefRecord.TNF_WELL_KNOWN, record.getTnf());
        assertEquals("VIP-0042", ((TextRecord) Record.parse(record)).getText());
    }
}
