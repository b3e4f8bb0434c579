package com.zallatia.unimag.autoconfig;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.zallatia.unimag.util.CommUtil;
import com.zallatia.unimag.util.Log;

public abstract class PlayThread extends Thread {
    
    static final String LOG_TAG = "AutoConfig";
    
    public static boolean stillRecording = true;
    
    /**
     * The object to communicate with the main thread
     * 
     * @see {@link AutoConfig}
     */
    Object mutex;
    
    ConfigHelper configHelper;
    int waveFrequency = CommUtil.PowerUpFrequency.PowerupWith2_4K;
    
    
    /**
     * Plays the given audio data in a loop until the mutex is notified.
     * 
     * @param outputFreuqncy the sample rate to play at
     * @param audioData the 8-bit audio data
     * @throws ConfigRetryException if the loop point can not be set
     */
    public void playStaticAudio(int outputFreuqncy, byte[] audioData) throws ConfigRetryException {
        // Static mode needs the whole buffer written before play(). The buffer size is exactly the
        // data length.
        AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                outputFreuqncy, AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_8BIT, audioData.length,
                AudioTrack.MODE_STATIC);
        
        int loopCount = -1;
        // setLoopPoints counts frames. With 8-bit stereo each frame is two bytes, so length/2 is
        // the end of the whole buffer.
        int middlePoint = audioData.length/2;
        
        int errorCode = audioTrack.setLoopPoints(0, middlePoint, loopCount);
        if (errorCode != AudioTrack.SUCCESS) {
            audioTrack.release();
            throw new ConfigRetryException("Unable to set the loop point at " + middlePoint + 
                ". Error Code = " + errorCode);
        }
       
        audioTrack.setStereoVolume(AudioTrack.getMaxVolume(), AudioTrack.getMaxVolume());
        audioTrack.write(audioData, 0, audioData.length);
        
        // The waiter is woken once the data is in place, before the 200 ms pause and before
        // playback starts.
        if (mutex != null) {
            synchronized (mutex) {
                Log.v(LOG_TAG, "PlayThread is ready. Notify others");
                mutex.notify();
            }
        }
        try {
            sleep(200);
        } catch (InterruptedException e) {}
        
        Log.v(LOG_TAG, "PlayThread starts playing audio");
        audioTrack.play();
        audioTrack.flush();
        
        // Playback loops until the mutex is notified or this thread is interrupted. Without a
        // mutex it stops immediately.
        if (mutex != null) {
            synchronized (mutex) {
                try {
                    mutex.wait();
                } catch (InterruptedException e) {}
            }
        }
        
        audioTrack.stop();
        audioTrack.release();
        Log.d(LOG_TAG, "PlayThread completed!");
        AutoConfig.setStillPlayingAudio(false);
    }
}
