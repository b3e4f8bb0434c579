package com.zallatia.unimag.autoconfig;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder.AudioSource;

import com.zallatia.unimag.util.Log;

/**
 * Opens the microphone at the first input frequency that works and records while audio is playing.
 * A copy of each read goes to the WaveformParser.
 */
public class RecordThread extends Thread {
    public static final int RECORD_CHANNEL = AudioFormat.CHANNEL_CONFIGURATION_MONO;

    public static final int PCM_ENCODING = AudioFormat.ENCODING_PCM_16BIT;

    public static final String LOG_TAG = "AutoConfig";

    private int audioRecordBufferSize;

    private int readBufferSize;

    private int inputFrequency;

    private Object recordMutex = null;

    private Object playMutex = null;

    private WaveformParser waveformParser;

    private ConfigHelper configHelper;

    /**
     * recordMutex wakes the main thread when recording is ready or no frequency works. playMutex
     * is waited on until the play thread signals, and notified when recording stops early.
     */
    RecordThread(WaveformParser parser, Object mutex, Object pMutex, ConfigHelper configHelper) {
        waveformParser = parser;
        recordMutex = mutex;
        playMutex = pMutex;
        this.configHelper = configHelper;

        setName("Record-Thread");
    }

    @Override
    public void run() {
        if (recordMutex == null) {
            Log.w(LOG_TAG, "Record Thread: record mutex is null");
            return;
        }

        AudioRecord audioRecord = null;
        int candiadteFrequency;

        /* Check the frequency list and create a AudioRecord object. */
        do {
            /*
             * Call the method of ConfigHelper to get the candidate value
             * of frequency.
             */
            candiadteFrequency = configHelper.getNextInputFrequency();

            // A value of 0 ends the candidate list; that case is handled after the loop.
            if (0 == candiadteFrequency) {
                break;
            }

            try {
                int minBufferSize = AudioRecord.getMinBufferSize(candiadteFrequency, RECORD_CHANNEL, PCM_ENCODING);

                // getMinBufferSize returns a negative error code for unsupported settings. Since
                // the loop condition is always true, continue moves on to the next candidate.
                if (minBufferSize <= 0) {
                    /* minimum buffer size is bad. It is the invalid value and need to change. */
                    continue;
                }

                /*
                 * Call the method of ConfigHelper to get the candidate
                 * value of AudioRecord buffer size.
                 */
                audioRecordBufferSize = configHelper.getNextAudioBufferSize(minBufferSize);

                Log.i(LOG_TAG, "Trying with Input Frequency = [" + candiadteFrequency + "]");
                Log.i(LOG_TAG, "Trying with Minimun Buffer  = [" + minBufferSize + "]");
                Log.d(LOG_TAG, "Trying with Buffer  = [" + audioRecordBufferSize + "]");

                audioRecord = new AudioRecord(AudioSource.MIC, candiadteFrequency, RECORD_CHANNEL, PCM_ENCODING,
                        audioRecordBufferSize);

                // The constructor can return an unusable recorder without throwing. It is released
                // so its native resources are freed before the next try.
                if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                    /* If the state is wrong, release the AudioRecord object. */
                    audioRecord.release();
                    audioRecord = null;
                    continue;
                }
                inputFrequency = candiadteFrequency;
                Log.d(LOG_TAG, "Record Thread: Input Frequency = [" + inputFrequency + "]");
                Log.d(LOG_TAG, "Record Thread: Minimum Buffer  = [" + minBufferSize + "]");
                Log.i(LOG_TAG, "Record Thread: Audio Record Buffer  = [" + audioRecordBufferSize + "]");
                break;
            } catch (IllegalArgumentException iae) {
                Log.i(LOG_TAG, "Record Thread: " + iae.getMessage());
                // This is only set if the constructor returned; release it before the next
                // frequency.
                if (audioRecord != null) {
                    audioRecord.release();
                    audioRecord = null;
                }
                continue;
            } catch (Exception ex) {
                Log.i(LOG_TAG, "Record Thread: " + ex.getMessage());
                if (audioRecord != null) {
                    audioRecord.release();
                    audioRecord = null;
                }
                continue;
            }
        } while (true);

        // No input frequency produced a working recorder.
        if (0 == candiadteFrequency) {
            try {
                /* Sleep for half a second. */
                Thread.sleep(500);
            } catch (InterruptedException ie) {
            }

            Log.v(LOG_TAG, "RecordThread: Candidate frequency is 0");

            // The end is marked before the waiters are woken, so they see it when they resume.
            AutoConfig.notifyNoMoreConfig();

            synchronized (recordMutex) {
                Log.v(LOG_TAG, "RecordThread: notify all the record mutex");
                recordMutex.notifyAll();
            }
            return;
        }

        /* Get the AudioRecord read size from ConfigHelper. */
        readBufferSize = configHelper.getNextReadBufferSize();

        Log.i(LOG_TAG, "Record Thread: Read Record Buffer  = [" + readBufferSize + "]");

        if (audioRecord != null && inputFrequency > 0) {
            Log.v(LOG_TAG, "RecordThread starts to record");

            // Recording starts before the main thread is woken.
            audioRecord.startRecording();

            /* Notify the main thread that the recording is ready. */
            synchronized (recordMutex) {
                Log.v(LOG_TAG, "RecordThread is ready. Notifying the main thread...");
                recordMutex.notify();
            }

            /*
             * The recording of AudioRecord has been started. And wait for play thread
             * is ready.
             */
            synchronized (playMutex) {
                try {
                    Log.v(LOG_TAG, "RecordThread waits for the PlayThread...");
                    // The play thread releases this wait, and an interrupt also leads on to
                    // reading. The play thread may have signalled before this wait began, so
                    // reading also starts after 1 s without a signal.
                    playMutex.wait(1000);
                } catch (InterruptedException ie) {
                    Log.v(LOG_TAG, "RecordThread is interrupted");
                }
            }

            Log.d(LOG_TAG, "RecordThread starts to read");

            /*
             * When threads are running and playing audio, record audio until the
             * playing was finished.
             */
            byte[] readBuffer = new byte[readBufferSize];
            int sum = 0;

            try {
                while (AutoConfig.isStillPlayingAudio()) {
                    // size may be a negative error code; only positive sizes are forwarded.
                    int size = audioRecord.read(readBuffer, 0, readBufferSize);
                    if (size > 0) {
                        sum += size;
                    }
                    Log.v(LOG_TAG, "Read " + size + "/" + readBufferSize + "(" + sum + ") bytes");

                    // 1024 * 256 is 262144 bytes, or 131072 16-bit mono samples. Past that, the
                    // play thread is told to stop and is woken.
                    if (sum > 1024 * 256) {
                        PlayThread.stillRecording = false;

                        synchronized (playMutex) {
                            playMutex.notifyAll();
                        }

                        break;
                    }

                    if (size > 0) {
                        // readBuffer is reused on the next read, so the parser gets its own copy
                        // sized to the bytes read.
                        byte[] copyArray = new byte[size];
                        System.arraycopy(readBuffer, 0, copyArray, 0, size);
                        waveformParser.addByteArray(copyArray, inputFrequency, audioRecordBufferSize, readBufferSize);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.w(LOG_TAG, e.toString());
            }

            // stop() is called only on an initialized recorder.
            if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                audioRecord.stop();
            }

            audioRecord.release();
        }

        // Wakes the main thread whether or not recording took place.
        synchronized (recordMutex) {
            recordMutex.notifyAll();
        }

        Log.d(LOG_TAG, "RecordThread completed!");
    }
}
