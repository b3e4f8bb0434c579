package com.ralrotia.activator.client.android.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.ralrotia.activator.client.android.db.MMSRecord;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** A queued MMS record is encoded as an M-Send.req and posted to the MMSC; only a 200 counts as sent. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MMSGatewayTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private HttpServer mmsc;
    private volatile byte[] body;
    private volatile String contentType;
    private volatile int status = 200;

    @After
    public void stop() {
        if (mmsc != null) {
            mmsc.stop(0);
        }
    }

    @Test
    public void photoIsPostedAsMSendReqAndOnlyA200CountsAsSent() throws Exception {
        mmsc = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mmsc.createContext("/mms", exchange -> {
            body = exchange.getRequestBody().readAllBytes();
            contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        mmsc.start();
        String endpoint = "http://127.0.0.1:" + mmsc.getAddress().getPort() + "/mms";

        Bitmap photo = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        File file = tmp.newFile("photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MMSRecord record = new MMSRecord(1, file.getAbsolutePath(), System.currentTimeMillis(), 0,
                "5511999990000", "5511988880000,5511977770000", "Your photo", "Thanks");

        assertTrue(MMSGateway.upload(RuntimeEnvironment.getApplication(), endpoint, record));
        assertEquals("application/vnd.wap.mms-message", contentType);
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        head.write(new byte[] { (byte) 0x8C, (byte) 0x80, (byte) 0x98 });
        head.write("0000000066\0".getBytes(StandardCharsets.US_ASCII));
        head.write(new byte[] { (byte) 0x8D, (byte) 0x90, (byte) 0x85 });
        assertArrayEquals(head.toByteArray(), Arrays.copyOf(body, head.size()));
        String text = new String(body, StandardCharsets.ISO_8859_1);
        assertTrue(text.contains("\u0089\u001a\u0080+5511999990000/TYPE=PLMN\0"));
        assertTrue(text.contains("\u0097+5511988880000/TYPE=PLMN\0\u0097+5511977770000/TYPE=PLMN\0"));
        assertTrue(text.contains("\u0096Your photo\0"));
        // multipart.mixed with one image/jpeg part whose data is a JPEG
        int multipart = text.indexOf("\u0084\u00a3\u0001");
        assertTrue(multipart > 0);
        assertTrue(text.indexOf("\u009e\u00c0\"<0>\0\u00ff\u00d8", multipart) > 0);

        status = 500;
        assertFalse(MMSGateway.upload(RuntimeEnvironment.getApplication(), endpoint, record));
    }
}
