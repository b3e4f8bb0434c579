/*
 * Plays a paired Bluetooth scanner for BluetoothScanActivity. Before each test the app gets the
 * Bluetooth permissions, the shadow adapter is enabled, the scanner's address is saved in the
 * app's preferences, and the test keeps the feeder stream of the RFCOMM socket Robolectric will
 * give the activity. Each test builds the activity, writes raw bytes as the scanner would, and
 * scanUntilResult polls until the activity finishes, then checks RESULT_OK and reads RESULT. The
 * cases pin down how reads are trimmed, when short reads pass unchanged, and how a LENGTH extra
 * joins separate reads.
 */
package com.ralrotia.activator.client.android.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.OutputStream;
import java.time.Duration;
import java.util.UUID;

/** A scan typed on a paired Bluetooth scanner comes back from BluetoothScanActivity as its RESULT. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothScanActivityTest {

    private static final String ADDRESS = "00:11:22:33:AA:BB";

    private OutputStream scanner;

    @Before
    public void pairedScanner() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // commit() writes synchronously, so the address is stored before any activity is built.
        app.getSharedPreferences("ActivatorPrefs", 0).edit().putString("DeviceAddress", ADDRESS).commit();
        // Robolectric hands every device the same socket; the test plays the scanner on its far end.
        BluetoothSocket socket = adapter.getRemoteDevice(ADDRESS)
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        // Bytes written to this stream arrive on the socket's input stream, where the activity
        // reads the scan.
        scanner = shadowOf(socket).getInputStreamFeeder();
    }

    /** As SurveyActivity starts a plain scan: a background image and no TYPE. */
    private static Intent scanIntent() {
        // The image path is resolved against the working directory the tests run from.
        return new Intent().putExtra("BACK", true)
                .putExtra("IMAGE", new File("stubs/server/data/assets/background_beach.png").getAbsolutePath());
    }

    private static Intent scanUntilResult(ActivityController<BluetoothScanActivity> controller) throws Exception {
        ShadowActivity shadow = shadowOf(controller.get());
        // A 5-second real-time deadline: each pass advances the main looper by 50 ms and sleeps 10
        // ms so the activity's reading thread can deliver its bytes.
        long end = System.currentTimeMillis() + 5000;
        while (!controller.get().isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        // If the deadline passes without a finish, the result code is not RESULT_OK and the test
        // fails here.
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        return shadow.getResultIntent();
    }

    @Test
    public void oneReadLosesThreeCharactersAtEachEnd() throws Exception {
        ActivityController<BluetoothScanActivity> scan = Robolectric.buildActivity(BluetoothScanActivity.class,
                scanIntent()).setup();
        // Twelve characters arrive; cutting three from each end removes "]A0" and "\r\r\n",
        // leaving "ABC123".
        scanner.write("]A0ABC123\r\r\n".getBytes());
        scanner.flush();
        assertEquals("ABC123", scanUntilResult(scan).getStringExtra(BluetoothScanActivity.RESULT));
    }

    @Test
    public void shortReadIsReturnedWhole() throws Exception {
        ActivityController<BluetoothScanActivity> scan = Robolectric.buildActivity(BluetoothScanActivity.class,
                scanIntent()).setup();
        // Only four characters arrive, and the expected result is the read unchanged, with nothing
        // cut from its ends.
        scanner.write("4711".getBytes());
        scanner.flush();
        assertEquals("4711", scanUntilResult(scan).getStringExtra(BluetoothScanActivity.RESULT));
    }

    @Test
    public void fixedLengthJoinsReadsWithoutCarriageReturns() throws Exception {
        ActivityController<BluetoothScanActivity> scan = Robolectric.buildActivity(BluetoothScanActivity.class,
                scanIntent().putExtra(BluetoothScanActivity.LENGTH, 8)).setup();
        scanner.write("1234\r".getBytes());
        scanner.flush();
        // Waiting and idling between the writes lets the two chunks reach the activity as two
        // separate reads.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        scanner.write("56789".getBytes());
        scanner.flush();
        // "1234" plus "56789" after the carriage return is dropped gives nine characters; with
        // LENGTH 8 the expected result stops at "12345678".
        assertEquals("12345678", scanUntilResult(scan).getStringExtra(BluetoothScanActivity.RESULT));
    }
}
