/*
 * Holds one AudioManager and one saved level; the constructor and setVolume store the current
 * music-stream volume, and resetVolume writes back whichever value was stored last.
 */
package com.zallatia.unimag.util;

import android.content.Context;
import android.media.AudioManager;

import com.zallatia.unimag.autoconfig.InvalidParameterException;

/**
 * Turns the music stream, which the reader's tones play on, to full volume for an auto-config run
 * and back afterwards.
 */
public class AudioHelper {

	private AudioManager mAudioManager;
	private int mSavedVolume;

	/**
	 * Throws instead of returning a half-built helper, so mAudioManager is never null in the other
	 * methods.
	 */
	public AudioHelper(Context context) throws InvalidParameterException {
		if (context == null) {
			throw new InvalidParameterException("Context can not be null.");
		}
		mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		if (mAudioManager == null) {
			throw new InvalidParameterException("No audio service.");
		}
		mSavedVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	public void setVolume() {
		mSavedVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Flag 0 changes the level without showing the system volume panel or playing a sound.
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
				mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
	}

	public void resetVolume() {
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mSavedVolume, 0);
	}
}
