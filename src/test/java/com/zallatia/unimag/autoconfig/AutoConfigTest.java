/*
 * Runs AutoConfig's search against Robolectric's AudioTrack and AudioRecord shadows, with a
 * microphone source that paces its reads like real recording. An AutoConfigClient hands each
 * callback's value from the search thread to the test through latches and atomic references. The
 * first case waits for a progress report and for the first tried configuration, then calls
 * safeStop and expects a null final report, an ended thread and the music volume it set. The
 * second case calls safeStop before startAutoConfig and expects the null report with no progress
 * at all.
 */
package com.zallatia.unimag.autoconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * AutoConfig's run on Robolectric's AudioTrack and AudioRecord, with a microphone that delivers
 * silence at the speed a real one would: no reader answers, so each try fails its preamble search.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AutoConfigTest {

    @After
    public void clearMicrophone() {
        // The source provider is static, so clearing it keeps this paced microphone from leaking
        // into other tests.
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void theClientHearsProgressTheTriedConfigAndAFinalNullAfterSafeStop() throws Exception {
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
                try {
                    // Sleeps as long as recording size bytes would take at 2 bytes per sample, for
                    // example 4096 bytes at 48000 Hz gives 4096000 / 96000 = 42 ms after integer
                    // division.
                    Thread.sleep(size * 1000L / (2L * record.getSampleRate()));
                } catch (InterruptedException e) {
                    // An interrupt ends the read with zero bytes rather than propagating the
                    // exception.
                    return 0;
                }
                // Reports the whole request as read without writing into data.
                return size;
            }
        });
        Context context = RuntimeEnvironment.getApplication();
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Setting a known volume first lets the last assertion check that AutoConfig puts the same
        // value back.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);

        final CountDownLatch progressed = new CountDownLatch(1);
        final CountDownLatch tried = new CountDownLatch(1);
        final CountDownLatch reported = new CountDownLatch(1);
        final AtomicReference<String> triedConfig = new AtomicReference<String>();
        final AtomicReference<Integer> progress = new AtomicReference<Integer>();
        final AtomicReference<ConfigParameter> result = new AtomicReference<ConfigParameter>();
        AutoConfigClient client = new AutoConfigClient() {
            public void reportConfig(ConfigParameter config) {
                result.set(config);
                reported.countDown();
            }
            public void reportProgress(int percent) {
                // compareAndSet keeps only the first percentage reported, which the test expects
                // to be 1.
                progress.compareAndSet(null, percent);
                progressed.countDown();
            }
            public void reportCurrentTestingConfig(ConfigParameter config) {
                // The live object: keep what it held at this try.
                triedConfig.compareAndSet(null, config.getBaudRate() + "," + config.getOutputFrequency() + ","
                        + config.getInputFrequency() + "," + config.getAudioRecordBufferSize() + ","
                        + config.getReadBufferSize());
                tried.countDown();
            }
        };

        AutoConfig autoConfig = new AutoConfig(client, context, new Object());
        autoConfig.startAutoConfig(true);

        assertTrue("progress reported", progressed.await(5, TimeUnit.SECONDS));
        assertEquals(Integer.valueOf(1), progress.get());
        // Reported once the microphone has recorded the try (about 2.7 s of audio at 48000 Hz).
        assertTrue("the tried config reported", tried.await(10, TimeUnit.SECONDS));
        String[] first = triedConfig.get().split(",");
        assertEquals("9600", first[0]);
        assertEquals("48000", first[1]);
        assertEquals("48000", first[2]);
        int recordBuffer = Integer.parseInt(first[3]);
        // The record buffer must be a positive multiple of 1024.
        assertTrue(recordBuffer > 0 && recordBuffer % 1024 == 0);
        // The read buffer is a quarter of the record buffer rounded down to a multiple of 1024,
        // for example 16384 / 4 = 4096, which stays 4096.
        assertEquals(String.valueOf(recordBuffer / 4 / 1024 * 1024), first[4]);
        // A count still above zero means reportConfig has not been called while the search runs.
        assertFalse("silence is no reader", reported.getCount() == 0);

        // The full search is thousands of tries; stop it.
        autoConfig.safeStop();
        // After safeStop the client gets one last reportConfig, and it carries null because no
        // configuration was found.
        assertTrue("the final report", reported.await(10, TimeUnit.SECONDS));
        assertNull(result.get());
        // join and isAlive confirm that the search thread has ended within 5 s.
        autoConfig.join(5000);
        assertFalse(autoConfig.isAlive());
        assertEquals("the volume is restored", 3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void aStopBeforeTheStartEndsTheSearchAtOnceWithANullReport() throws Exception {
        final CountDownLatch reported = new CountDownLatch(1);
        final AtomicReference<Integer> progress = new AtomicReference<Integer>();
        final AtomicReference<ConfigParameter> result = new AtomicReference<ConfigParameter>();
        AutoConfig autoConfig = new AutoConfig(new AutoConfigClient() {
            public void reportConfig(ConfigParameter config) {
                result.set(config);
                reported.countDown();
            }
            public void reportProgress(int percent) {
                progress.compareAndSet(null, percent);
            }
            public void reportCurrentTestingConfig(ConfigParameter config) { }
        }, RuntimeEnvironment.getApplication(), new Object());

        // Stopping before starting must end the search right away with the null report.
        autoConfig.safeStop();
        autoConfig.startAutoConfig(true);
        assertTrue("the final report", reported.await(5, TimeUnit.SECONDS));
        assertNull(result.get());
        // A progress value that is still null shows reportProgress never ran, so no configuration
        // was tried.
        assertNull("nothing tried", progress.get());
        autoConfig.join(5000);
        assertFalse(autoConfig.isAlive());
    }
}
