/*
 * Runs scanner steps fed by a paired Bluetooth scanner and by a keyboard-style scanner, and checks
 * where each scan's data lands. Bluetooth text is written into the RFCOMM socket's input feeder
 * for the device, and the app reads it as if the scanner had sent it. Filter XML files pull tagged
 * fields out of a scan with delimited or fixed-width rules. The HTML pages that follow show those
 * fields, and each page is left through the JavaScript bridge's exit. The saved survey XML then
 * shows which steps got which results.
 */
package com.ralrotia.activator.client.android.screens;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.ralrotia.activator.client.android.ApplicationEx;
import com.ralrotia.activator.client.android.KeyboardActivity;
import com.ralrotia.activator.client.android.ScreenStepsTest;
import com.ralrotia.activator.client.android.SurveyActivity;
import com.ralrotia.activator.client.android.html.HtmlActivity;
import com.ralrotia.activator.client.android.bluetooth.BluetoothScanActivity;
import com.ralrotia.activator.client.android.bluetooth.DeviceListActivity;
import com.ralrotia.activator.client.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScannerStepsTest extends ScreenStepsTest {

    /**
     * Steps 1 and 6 scan licences, and step 6 uses a keyboard scanner. Steps 4 and 6 name the
     * filter files whose tags fill pages 5 and 7.
     */
    private static final String SURVEY = "<SurveyFile><Survey id=\"10\" name=\"Scanners\" licenseID=\"42\" culture=\"en-US\" workFlowType=\"3\">"
            + "<Prompt id=\"1\" type=\"27\" stepNumber=\"1\" text=\"Scan your licence\" state=\"FL\" image=\"background_beach.png\"/>"
            + "<Prompt id=\"2\" type=\"8\" stepNumber=\"2\" text=\"Last name\"/>"
            + "<Prompt id=\"3\" type=\"28\" stepNumber=\"3\" text=\"Scan the badge\" length=\"8\"/>"
            + "<Prompt id=\"4\" type=\"50\" stepNumber=\"4\" text=\"Scan the card\" filter=\"card.xml\"/>"
            + "<Prompt id=\"5\" type=\"31\" stepNumber=\"5\" text=\"Card\" image=\"card.htm\" filterFormFill=\"true\"/>"
            + "<Prompt id=\"6\" type=\"27\" stepNumber=\"6\" text=\"Scan again\" state=\"FL\" keyboard=\"true\" filter=\"key.xml\" image=\"background_beach.png\"/>"
            + "<Prompt id=\"7\" type=\"31\" stepNumber=\"7\" text=\"Key\" image=\"key.htm\" filterFormFill=\"true\" end=\"true\"/>"
            + "</Survey></SurveyFile>";

    /**
     * In AAMVA terms DCS holds the last name LEE and DAC the first name DANA, followed by address
     * and birth-date elements.
     */
    private static final String LICENCE = "@\n\u001e\rANSI 636000080001DL00310100DLDAQD1234567\nDCSLEE\nDACDANA\nDAG1 MAIN ST\nDAIMIAMI\nDAJFL\nDAK33101\nDBB01151990\n\r";

    /** The scanner sends text over the RFCOMM socket the app opened (connected); the next connection gets a new socket. */
    private void scannerSends(BluetoothDevice scanner, String text) throws Exception {
        // 00001101-0000-1000-8000-00805F9B34FB is the standard Serial Port Profile UUID.
        // ISO-8859-1 turns each character into exactly one byte.
        shadowOf(scanner.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")))
                .getInputStreamFeeder().write(text.getBytes(StandardCharsets.ISO_8859_1));
        ShadowBluetoothDevice.reset();
    }

    /**
     * Whichever HTML page is on top is exited through its "Android" bridge.
     */
    private void exitPage() throws Exception {
        Object bridge = shadowOf((WebView) top().findViewById(R.id.webview)).getJavascriptInterface("Android");
        bridge.getClass().getMethod("exit").invoke(bridge);
    }

    @Test
    public void licenceBadgeAndFilterScansFromBluetoothAndKeyboardScanners() throws Exception {
        // The Bluetooth connect permission, an enabled adapter and exactly one bonded device are
        // set up before the survey starts, so the device list offers a single scanner at position
        // 0.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice scanner = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(adapter).setBondedDevices(Collections.singleton(scanner));
        SurveyActivity survey = startSurvey(SURVEY,
                "card.xml", "<Prompts><Prompt type=\"7\" tag=\"{NAME}\" format=\"delimited\" delimiter=\"*44\" delimiterIndex=\"1\"/></Prompts>",
                "card.htm", "<html><body>Hello {NAME}</body></html>",
                "key.xml", "<Prompts><Prompt type=\"1\" tag=\"{KEY}\" format=\"fixed\" start=\"0\" length=\"3\"/></Prompts>",
                "key.htm", "<html><body>Key {KEY}</body></html>");

        // First scan: the scanner is picked from the paired devices, then sends the licence.
        ListView devices = waitFor(DeviceListActivity.class).findViewById(R.id.device_list);
        // The second intent recorded carries scan TYPE 1, the type used for the licence scan. The
        // later badge and filter scans use types 2 and 4.
        assertEquals(1, intents.toArray(new android.content.Intent[0])[1].getIntExtra("TYPE", 0));
        devices.performItemClick(null, 0, 0);
        waitFor(BluetoothScanActivity.class);
        scannerSends(scanner, LICENCE);

        // The licence fills the name step.
        await(() -> top() == survey && ((EditText) survey.findViewById(R.id.survey_question)).getText().toString().equals("LEE"), "name filled");
        next(survey);

        // The saved scanner is connected again for the next scans.
        await(() -> top() instanceof BluetoothScanActivity && top().getIntent().getIntExtra("TYPE", 0) == 2, "badge scan");
        // The test expects "1234\r56789" to be saved as "12345678". With the carriage return
        // dropped the text is 123456789, and the badge length of 8 keeps the first eight
        // characters.
        scannerSends(scanner, "1234\r56789");

        await(() -> top() instanceof BluetoothScanActivity && top().getIntent().getIntExtra("TYPE", 0) == 4, "filter scan");
        // card.xml takes delimited field index 1, so "C100,Dana,Lee" gives Dana for {NAME} on the
        // card page.
        scannerSends(scanner, "C100,Dana,Lee");

        waitFor(HtmlActivity.class);
        assertTrue(new String(Files.readAllBytes(new File(ApplicationEx.ASSETS_BUCKET_NAME, "result.htm").toPath()))
                .contains("Hello Dana"));
        exitPage();

        KeyboardActivity keyboard = waitFor(KeyboardActivity.class);
        // Each key press is sent straight to onKeyDown, and ENTER ends the scan. key.xml takes a
        // fixed width from 0 with length 3, so D, L and 7 produce "dl7" for {KEY}.
        for (int code : new int[] {KeyEvent.KEYCODE_D, KeyEvent.KEYCODE_L, KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_ENTER}) {
            keyboard.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
        }
        waitFor(HtmlActivity.class);
        assertTrue(new String(Files.readAllBytes(new File(ApplicationEx.ASSETS_BUCKET_NAME, "result.htm").toPath()))
                .contains("Key dl7"));
        exitPage();

        String xml = savedSurvey();
        assertTrue(xml, between(xml, "promptID=\"2\"", "/>").contains("result=\"LEE\""));
        assertTrue(xml, between(xml, "promptID=\"3\"", "/>").contains("result=\"12345678\""));
        // Step 4 is recorded, but no result is checked for it.
        assertTrue(xml, xml.contains("promptID=\"4\" promptType=\"50\""));
    }
}
