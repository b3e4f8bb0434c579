package com.ralrotia.activator.client.android.nfc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNfcAdapter;

import java.io.File;
import java.lang.reflect.Proxy;

/** NFCActivity as SurveyActivity starts it: MODE read returns a tag's text, MODE write puts TEXT on a tag. */
@RunWith(RobolectricTestRunner.class)
public class NFCActivityTest {

    private static final int NDEF_TECH = 6;

    @Before
    public void nfcOn() {
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(true);
    }

    private static ActivityController<NFCActivity> start(Intent extras) {
        extras.putExtra("IMAGE", new File("stubs/server/data/assets/background_beach.png").getAbsolutePath());
        return Robolectric.buildActivity(NFCActivity.class, extras).setup();
    }

    @Test
    public void readsTheFirstTextRecordOfATag() {
        ActivityController<NFCActivity> nfc = start(new Intent().putExtra("MODE", "read"));
        NdefMessage onTag = new NdefMessage(NdefRecord.createTextRecord("en", "Booth 7"),
                NdefRecord.createUri("http://example.invalid/"));
        nfc.newIntent(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] { onTag }));

        ShadowActivity shadow = shadowOf(nfc.get());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("Booth 7", shadow.getResultIntent().getStringExtra("RESULT"));
    }

    @Test
    public void writesTextToAWritableNdefTagAndReturnsIt() {
        NdefMessage[] written = new NdefMessage[1];
        INfcTag service = (INfcTag) Proxy.newProxyInstance(INfcTag.class.getClassLoader(),
                new Class<?>[] { INfcTag.class }, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "ndefWrite":
                            written[0] = (NdefMessage) args[1];
                            return 0;
                        case "connect":
                        case "reconnect":
                            return 0;
                        case "getTechList":
                            return new int[] { NDEF_TECH };
                        case "asBinder":
                            return null;
                        default:
                            return Boolean.TRUE; // isTagUpToDate, isPresent, isNdef, ndefIsWritable
                    }
                });
        Bundle ndef = new Bundle();
        ndef.putInt("ndefmaxlength", 137);
        ndef.putInt("ndefcardstate", 2); // read-write
        ndef.putInt("ndeftype", 2);
        Tag tag = new Tag(new byte[] { 4, (byte) 0xA1 }, new int[] { NDEF_TECH }, new Bundle[] { ndef }, 1, 1L, service);

        // Robolectric's connect() only flags the technology object, so the tag is marked connected here.
        tag.setConnectedTechnology(NDEF_TECH);
        ActivityController<NFCActivity> nfc = start(new Intent().putExtra("MODE", "write").putExtra("TEXT", "VIP-0042"));
        nfc.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));

        ShadowActivity shadow = shadowOf(nfc.get());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("VIP-0042", shadow.getResultIntent().getStringExtra("RESULT"));
        NdefRecord record = written[0].getRecords()[0];
        assertEquals(NdefRecord.TNF_EXTERNAL_TYPE, record.getTnf());
        assertArrayEquals("VIP-0042".getBytes(), record.getPayload());
    }
}
