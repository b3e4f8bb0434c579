/*
 * Drives the firmware tool through a challenge and a bootloader download on Robolectric's audio
 * shadows, with the test playing the part of the reader. Before each test, listen() installs a
 * silent microphone and a listener that records every buffer written to an AudioTrack into played;
 * quiet() removes both afterwards. Each test loads a reader config, gives the tool its reader and
 * lock, and selects the BIN file before any command. Replies are pushed in through
 * ProcessCommandReturn in the order the tool expects them. assertHeard rebuilds the expected wave
 * with the same wave helper and polls played until an identical buffer shows up.
 */
package IDTech.MSR.uniMag.UniMagTools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.zallatia.unimag.autoconfig.ConfigParameter;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.locks.ReentrantLock;

import IDTech.MSR.XMLManager.StructConfigParameters;
import IDTech.MSR.uniMag.Common;
import IDTech.MSR.uniMag.CommandManageXCommHelper;
import IDTech.MSR.uniMag.uniMagReader;
import IDTech.MSR.uniMag.uniMagReaderMsg;

/**
 * The firmware tool on Robolectric's audio: the reader's replies are handed to it as its wave
 * parser would hand them on; what it sends is heard on the AudioTrack.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class uniMagSDKToolsHelperTest {

    /**
     * Bytes per firmware block, and the number of data bytes in each block packet.
     */
    private static final int BLOCK = 256;
    /**
     * The image is always padded to 53 blocks, 53 * 256 = 13568 bytes, so the expected CRC is
     * taken over that length whatever the file size.
     */
    private static final int BLOCKS = 53;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Synchronized because the listener adds to it while assertHeard iterates it, and that
     * iteration holds the list's lock.
     */
    private final List<byte[]> played = Collections.synchronizedList(new ArrayList<byte[]>());
    /**
     * Stores a copy of each written buffer, so later reuse of the caller's array cannot change
     * what was recorded.
     */
    private final ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, data, format) -> played.add(data.clone());

    @Before
    public void listen() {
        // The tool listens while it sends: a microphone that delivers silence at real speed.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
                try {
                    // Sleeps as long as the bytes would take to record as 16-bit mono, size / 2
                    // samples; for example 8192 bytes at 48000 Hz gives 8192 * 1000 / 96000 = 85
                    // ms, with integer division.
                    Thread.sleep(size * 1000L / (2L * record.getSampleRate()));
                } catch (InterruptedException e) {
                    // An interrupt reports zero bytes read, so a reading thread that is stopped
                    // comes back at once.
                    return 0;
                }
                // Reports the whole request as read without writing to data.
                return size;
            }
        });
        ShadowAudioTrack.addAudioDataListener(speaker);
    }

    @After
    public void quiet() {
        // Both hooks are static shadow state, so they are removed here to keep them out of the
        // next test.
        ShadowAudioTrack.removeAudioDataListener(speaker);
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void aChallengeAnsweredByTheReaderLeadsToCrcFramedBlocksAndTheUpdateResult() throws Exception {
        Context context = RuntimeEnvironment.getApplication();

        // 52 full blocks and a 100-byte tail: the last block is filled up with 0xFF.
        byte[] firmware = new byte[52 * BLOCK + 100];
        // The fixed seed 7 gives the same firmware bytes on every run.
        new Random(7).nextBytes(firmware);
        File bin = folder.newFile("uniMag.bin");
        Files.write(bin.toPath(), firmware);
        // copyOf pads with zeros up to 13568 bytes, and the fill then overwrites bytes 13412 to
        // 13567 (52 * 256 + 100 = 13412) with 0xFF, which is 156 bytes.
        byte[] padded = Arrays.copyOf(firmware, BLOCKS * BLOCK);
        Arrays.fill(padded, firmware.length, padded.length, (byte) 0xFF);

        // The callbacks can come from the tool's own threads, so every list they write to is
        // synchronized.
        final List<Integer> challengeResults = Collections.synchronizedList(new ArrayList<Integer>());
        final List<byte[]> challenges = Collections.synchronizedList(new ArrayList<byte[]>());
        final List<Integer> updateResults = Collections.synchronizedList(new ArrayList<Integer>());
        final List<Integer> progress = Collections.synchronizedList(new ArrayList<Integer>());
        uniMagSDKToolsHelper tool = new uniMagSDKToolsHelper(new uniMagReaderToolsMsg() {
            public void onReceiveMsgChallengeResult(int result, byte[] challenge) {
                challengeResults.add(result);
                challenges.add(challenge);
            }
            public void onReceiveMsgUpdateFirmwareResult(int result) {
                updateResults.add(result);
            }
            public void onReceiveMsgUpdateFirmwareProgress(int block) {
                progress.add(block);
            }
        }, context);
        uniMagReader reader = new uniMagReader(new uniMagReaderMsg() {
            public void onReceiveMsgCommandResult(int code, byte[] data) { }
            public void onReceiveMsgCardData(byte trackErrorFlag, byte[] cardData) { }
            public void onReceiveMsgTimeout(String message) { }
        }, context);
        try {
            // The reader's config must load before the reader is handed to the tool.
            assertTrue(reader.loadConfigFile(readerConfig().getPath()));
            tool.setUniMagReader(reader);
            tool.setCommandSyncSignal(new ReentrantLock());
            assertTrue(tool.setFirmwareBINFile(bin.getPath()));
            // The tool is given only the 13412 file bytes but must return the CRC of the
            // 13568-byte padded image.
            assertEquals("CRC-CCITT of the padded image", crc(padded, 0, padded.length), tool.getCRCFromBinFile(firmware));

            // Baud rate set (the reader answers with CR), then the challenge: ACK and 8 bytes.
            assertTrue(tool.getChallenge());
            // ACK (6) followed by CR (13), the reader's reply to the baud-rate command.
            tool.ProcessCommandReturn(new byte[] {6, 13});
            byte[] challenge = {0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77, (byte) 0x88};
            byte[] reply = new byte[9];
            reply[0] = 6;
            System.arraycopy(challenge, 0, reply, 1, 8);
            // The ACK byte and then the 8 challenge bytes, 9 in all.
            tool.ProcessCommandReturn(reply);
            // Exactly one challenge result, with code 201.
            assertEquals(Arrays.asList(201), challengeResults);
            assertArrayEquals(challenge, challenges.get(0));

            // Bootloader entered with an 8-byte password: block 0 goes out.
            assertTrue(tool.updateFirmware(new byte[] {1, 2, 3, 4, 5, 6, 7, 8}));
            // The ACK of the bootloader command is what sets off block 0.
            tool.ProcessCommandReturn(new byte[] {6});
            assertHeard(block(padded, 0));
            // The last block, with the tail and its padding
            tool.sendCommandDownloadNextBINBlock(52);
            assertHeard(block(padded, 52));
            assertEquals(Arrays.asList(1, 53), progress);

            // The last block acknowledged: the end command goes out, and its ACK ends the update.
            tool.ProcessCommandReturn(new byte[] {6});
            // The first ACK answers block 52 and sends the end command; this second ACK answers
            // that command and yields result 301.
            tool.ProcessCommandReturn(new byte[] {6});
            assertEquals(Arrays.asList(301), updateResults);
        } finally {
            // Released in finally, so the tool's and reader's audio work stops even when an
            // assertion fails.
            tool.release();
            reader.release();
        }
    }

    @Test
    public void aShortFirmwareGoesOutPaddedAfterABootloaderCommandWithASmallChecksum() throws Exception {
        // 10 full blocks and a tail: the tail's block and all later ones are filled up with 0xFF.
        byte[] firmware = new byte[10 * BLOCK + 100];
        new Random(7).nextBytes(firmware);
        File bin = folder.newFile("uniMag.bin");
        Files.write(bin.toPath(), firmware);
        // The tail ends at 10 * 256 + 100 = 2660, so block 10 holds 100 file bytes and 156 bytes
        // of 0xFF, and blocks 11 to 52 are all 0xFF.
        byte[] padded = Arrays.copyOf(firmware, BLOCKS * BLOCK);
        Arrays.fill(padded, firmware.length, padded.length, (byte) 0xFF);
        Context context = RuntimeEnvironment.getApplication();
        uniMagSDKToolsHelper tool = new uniMagSDKToolsHelper(new uniMagReaderToolsMsg() {
            public void onReceiveMsgChallengeResult(int result, byte[] challenge) { }
            public void onReceiveMsgUpdateFirmwareResult(int result) { }
            public void onReceiveMsgUpdateFirmwareProgress(int block) { }
        }, context);
        uniMagReader reader = new uniMagReader(new uniMagReaderMsg() {
            public void onReceiveMsgCommandResult(int code, byte[] data) { }
            public void onReceiveMsgCardData(byte trackErrorFlag, byte[] cardData) { }
            public void onReceiveMsgTimeout(String message) { }
        }, context);
        try {
            assertTrue(reader.loadConfigFile(readerConfig().getPath()));
            tool.setUniMagReader(reader);
            tool.setCommandSyncSignal(new ReentrantLock());
            // The file chosen twice: the CRC of the padded image both times.
            for (int i = 0; i < 2; i++) {
                // Selecting the file again must not change the CRC: both passes hash the same
                // 13568 padded bytes.
                assertTrue(tool.setFirmwareBINFile(bin.getPath()));
                assertEquals(crc(padded, 0, padded.length), tool.getCRCFromBinFile(firmware));
            }
            assertTrue(tool.getChallenge());
            tool.ProcessCommandReturn(new byte[] {6, 13});
            tool.ProcessCommandReturn(new byte[] {6, 1, 2, 3, 4, 5, 6, 7, 8});

            // This password gives the command the LRC 0x0d, sent as two digits.
            assertTrue(tool.updateFirmware(new byte[] {1, 2, 3, 4, 5, 6, 7, (byte) 0xD9}));
            // Check of the LRC: the XOR of every byte from 02 through 03 is 0x0d, sent as the two
            // hex digits "0d".
            assertHeard("02537009ff01020304050607d9" + "03" + "0d");
            // Block 10 is the last one that holds file bytes.
            tool.sendCommandDownloadNextBINBlock(10);
            assertHeard(block(padded, 10));
        } finally {
            tool.release();
            reader.release();
        }
    }

    /**
     * What the tool sends for a block, before the power-up lead and tail: 5A 9A, the block index,
     * the 256 bytes and their CRC-CCITT (from 0xFFFF), high byte first.
     */
    private static String block(byte[] padded, int n) {
        // 261 bytes: two header bytes, the index, 256 data bytes and a two-byte CRC.
        byte[] packet = new byte[BLOCK + 5];
        packet[0] = 0x5A;
        packet[1] = (byte) 0x9A;
        // The index fits in one byte because it never exceeds 52.
        packet[2] = (byte) n;
        System.arraycopy(padded, n * BLOCK, packet, 3, BLOCK);
        // The CRC covers only this block's 256 data bytes, not the header or the index.
        int crc = crc(padded, n * BLOCK, BLOCK);
        packet[BLOCK + 3] = (byte) (crc >> 8);
        packet[BLOCK + 4] = (byte) crc;
        return Common.getHexStringFromBytes(packet);
    }

    /**
     * The block on the wire: 1000 ms of power-up frames ("KK", 20 ms each), the preamble, the
     * packet (no LRC for blocks) and 6000 ms of power-up frames, played as 48 kHz audio.
     */
    private void assertHeard(String packet) throws InterruptedException {
        // 50 "KK" frames at 20 ms each make the 1000 ms lead-in.
        StringBuilder frame = new StringBuilder();
        for (int i = 0; i < 50; i++) frame.append("KK");
        frame.append("FF00FF00FF00").append(packet);
        // 300 frames at 20 ms each make the 6000 ms tail.
        for (int i = 0; i < 300; i++) frame.append("KK");
        StructConfigParameters params = new StructConfigParameters();
        // 48000 Hz matches the output frequency written into the reader's config, so the bytes can
        // match exactly.
        params.setFrequenceOutput(48000);
        CommandManageXCommHelper wave = new CommandManageXCommHelper();
        wave.setConfigParams(params);
        byte[] expected = wave.createWaveData(frame.toString());

        // Playback runs off the test thread, so the test waits up to 5 s for the buffer rather
        // than checking once.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            // Iterating a synchronizedList needs its lock, or the listener could add to it
            // mid-loop.
            synchronized (played) {
                for (byte[] audio : played) {
                    if (Arrays.equals(expected, audio)) {
                        return;
                    }
                }
            }
            Thread.sleep(20);
        }
        // The first 8 hex digits are the 5A 9A header, the block index and the first data byte.
        throw new AssertionError("block not played: " + packet.substring(0, 8));
    }

    /**
     * CRC-CCITT with polynomial 0x1021, start value 0xFFFF, most significant bit first and no
     * final XOR.
     */
    private static int crc(byte[] data, int offset, int length) {
        int crc = 0xFFFF;
        for (int i = offset; i < offset + length; i++) {
            // Each byte enters at the top of the 16-bit register.
            crc ^= (data[i] & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                // Masking with 0xFFFF drops the bit shifted out above bit 15.
                crc = ((crc & 0x8000) != 0) ? ((crc << 1) ^ 0x1021) & 0xFFFF : (crc << 1) & 0xFFFF;
            }
        }
        return crc;
    }

    private File readerConfig() throws Exception {
        // Input and output at 48000 Hz; the other values are written to the XML file the reader
        // loads.
        ConfigParameter found = new ConfigParameter("Samsung", "GT-I9000");
        found.setInputFrequency(48000);
        found.setOutputFrequency(48000);
        found.setBaudRate(9600);
        found.setAudioRecordBufferSize(8192);
        found.setReadBufferSize(4096);
        File config = folder.newFile("uniMagCfg.xml");
        Files.write(config.toPath(), found.toXMLString().getBytes(StandardCharsets.UTF_8));
        return config;
    }
}
