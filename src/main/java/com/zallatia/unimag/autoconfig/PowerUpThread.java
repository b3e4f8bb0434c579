/*
 * Plays a looping power-up waveform, trying each output sample rate from the ConfigHelper in turn
 * until one plays through playStaticAudio, which blocks until the mutex is notified. If every rate
 * fails, it reports that no configuration is left and wakes whoever waits on the mutex.
 */
package com.zallatia.unimag.autoconfig;

import com.zallatia.unimag.util.CommUtil;
import com.zallatia.unimag.util.Log;

public class PowerUpThread extends PlayThread {

	/**
	 * Each array is one stereo frame, one byte per channel; startFrame holds -128 on both
	 * channels, and the positive and negative frames swap the channel signs.
	 */
	static final byte[] startFrame = new byte[] {-1 * Byte.MAX_VALUE - 1, -1 * Byte.MAX_VALUE - 1};
	static final byte[] positiveFrame = new byte[] {-1 , 1};
	static final byte[] negativeFrame = new byte[] {1 , -1};
	
    PowerUpThread(Object mutex, int waveFrequency, ConfigHelper configHelper) {
        this.mutex = mutex;
        this.waveFrequency = waveFrequency;
        this.configHelper = configHelper;
        setName("PowerUpThread");
    }
	
	@Override
	public void run() {
		if (mutex == null) {
			return;
		}
		
		int outputFreuqncy = 0;
		while ((outputFreuqncy = configHelper.getNextOutputFreuqncy()) != 0) {
			
            Log.i(LOG_TAG, "Trying with Output Frequency = [" + outputFreuqncy + "]");
            
        	int repeatPowerUp = CommUtil.getPowerupFrames(outputFreuqncy, waveFrequency);
        	
			// Layout is startFrame, repeatPowerUp positive frames, startFrame, repeatPowerUp
			// negative frames; with repeatPowerUp 3 that is 2 + 6 + 2 + 6 = 16 bytes.
			byte[] powerupAudioData = new byte[repeatPowerUp * (positiveFrame.length + negativeFrame.length) 
			                                   + startFrame.length * 2];
			int j = 0;
			System.arraycopy(startFrame, 0, powerupAudioData, 0, startFrame.length);
			j += startFrame.length;
			
			for (int k = 0; k < repeatPowerUp; k++) {
				// each loop will copy one frame of positive pulse wave
				System.arraycopy(positiveFrame, 0, powerupAudioData, j, positiveFrame.length);
				j += positiveFrame.length;
			}
			
			System.arraycopy(startFrame, 0, powerupAudioData, j, startFrame.length);
            j += startFrame.length;
            
            for (int k = 0; k < repeatPowerUp; k++) {
                // each loop will copy one frame of negative pulse wave
                System.arraycopy(negativeFrame, 0, powerupAudioData, j, negativeFrame.length);
                j += negativeFrame.length;
            }
            
			// Any failure moves on to the next rate; a successful play breaks out with a non-zero
			// rate, so the exhaustion branch below is skipped.
			try {
				playStaticAudio(outputFreuqncy, powerupAudioData);
				// played successfully, stop trying other frequencies
				break;
			} catch (ConfigRetryException e) {
		        Log.d(LOG_TAG, "Incorrect config problem: (" +outputFreuqncy + "): " + e.getMessage());
			} catch (IllegalArgumentException e) {
		        Log.d(LOG_TAG, "PlayAudio problem: (" +outputFreuqncy + "): " + e.getMessage());
			} catch (Exception e) {
		        Log.d(LOG_TAG, "PlayAudio problem: " + e.getMessage());
			}
		}
		// A zero rate means the list ran out, so the waiter must be woken here because no
		// playStaticAudio call did it.
		if (outputFreuqncy == 0) {
			AutoConfig.notifyNoMoreConfig();
            AutoConfig.setStillPlayingAudio(false);
            if (mutex != null) {
                synchronized (mutex) {
                	Log.d(LOG_TAG, "PowerUpThread: No more output frequency to try. Notify others");
                    mutex.notify();
                }
            }
		}
			
	}
}
