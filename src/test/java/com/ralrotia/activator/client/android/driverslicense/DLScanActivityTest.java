/*
 * Starts HtmlActivity with a one-field page and the flag that asks for a licence scan on load, and
 * checks that DLScanActivity is started for a result. The scan activity is then built with camera
 * permission, and the licence text is passed straight to its RecognizerRunnerView's scan method,
 * which must accept it and leave RESULT_OK. That result is handed back to the page, and the last
 * JavaScript the WebView evaluated must set the ID number, last name, ZIP code and the validity
 * flag.
 */
package com.ralrotia.activator.client.android.driverslicense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.microblink.blinkid.view.recognition.RecognizerRunnerView;
import com.ralrotia.activator.client.android.R;
import com.ralrotia.activator.client.android.html.HtmlActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** An HTML page asks for a licence scan; DLScanActivity's result fills the page's fields. */
@RunWith(RobolectricTestRunner.class)
public class DLScanActivityTest {

    // AAMVA version 08, one DL subfile at offset 31
    private static final String LICENCE = "@\n\u001e\rANSI 636014080101DL00310000"
            + "DLDAQD1234562\nDCSDOE\nDACJANE\nDAK021340000  \nDAJMA\r";

    @Test
    public void scannedLicenceFillsThePageFields() {
        HtmlActivity page = Robolectric.buildActivity(HtmlActivity.class, new Intent()
                .putExtra(HtmlActivity.DATA, "<html><body><input id='LName'/></body></html>")
                .putExtra(HtmlActivity.SCAN_DL_ON_LOAD, true)).setup().get();
        // The page must start the scan by itself once it loads; the recorded request intent is
        // also used to start the scan activity and to match the returned result.
        ShadowActivity.IntentForResult scanRequest = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(DLScanActivity.class.getName(), scanRequest.intent.getComponent().getClassName());

        // Camera permission is granted only now, before the scan activity is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        DLScanActivity scan = Robolectric.buildActivity(DLScanActivity.class, scanRequest.intent).setup().get();
        RecognizerRunnerView camera = (RecognizerRunnerView) scan.findViewById(R.id.recognizerRunnerView);
        // scan() returns true when the text is recognised; the scan activity must then have set
        // RESULT_OK.
        assertTrue(camera.scan(LICENCE));
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());

        // Robolectric does not pass a result back by itself, so the scan's result goes to the page
        // under the original request.
        shadowOf(page).receiveResult(scanRequest.intent, Activity.RESULT_OK, shadowOf(scan).getResultIntent());
        WebView web = (WebView) page.findViewById(R.id.webview);
        // Only the last evaluated script is checked, so all four field assignments must be in that
        // one script.
        String js = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(js, js.contains("getElementById(\"IdNumber\").value = \"D1234562\""));
        assertTrue(js, js.contains("getElementById(\"LName\").value = \"DOE\""));
        // The nine-digit value "021340000" in the licence is expected to fill Zip with its first
        // five digits, "02134".
        assertTrue(js, js.contains("getElementById(\"Zip\").value = \"02134\""));
        assertTrue(js, js.contains("getElementById(\"validDriversLicense\").value = true"));
    }
}
