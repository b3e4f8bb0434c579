/*
 * Plays audio buffers delivered by native callbacks on a streaming AudioTrack at 22050 Hz, stereo,
 * 16-bit. Each incoming buffer is appended to a queue, and the oldest queued buffer is written at
 * once. The pause, restart and stop callbacks drive the track's play state. If construction fails,
 * both fields stay null, and each later call ends in a caught exception.
 */
package com.velrora.unifeye;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.velrora.unifeye.ndk.ByteBuffer;
import com.velrora.unifeye.ndk.IUnifeyeMobileAudioCallback;

import java.util.Vector;

/**
 * This class is responsible for audio rendering by implementing a concrete
 * callback.
 */
public final class UnifeyeAudioRenderer extends IUnifeyeMobileAudioCallback
{
	/**
	 * Use AudioTrack for playback output.
	 */
	private AudioTrack mAudioTrack;

	/**
	 * Buffering queue for internal storage of audio samples.
	 */
	private Vector<byte[]> mAudioSamples;

	/**
	 * Initializes the audio stream properly.
	 */
	public UnifeyeAudioRenderer()
	{
		try
		{
			int bufferSize =
					AudioTrack.getMinBufferSize(22050, AudioFormat.CHANNEL_CONFIGURATION_STEREO, AudioFormat.ENCODING_PCM_16BIT);

			// Stream mode lets write be called again for each callback; the buffer is four times
			// the platform minimum for the same rate and format.
			mAudioTrack =
					new AudioTrack(AudioManager.STREAM_MUSIC, 22050, AudioFormat.CHANNEL_CONFIGURATION_STEREO, AudioFormat.ENCODING_PCM_16BIT, bufferSize * 4, AudioTrack.MODE_STREAM);

			mAudioSamples = new Vector<byte[]>();
		}
		catch ( Exception e )
		{
			UnifeyeDebug.log(6, "UnifeyeAudioRenderer: Error creating audio track");
			mAudioTrack = null;
			mAudioSamples = null;
		}
	}

	/**
	 * Release all resources.
	 */
	public void release()
	{
		try
		{
			mAudioTrack.release();
			mAudioSamples.clear();
		}
		catch ( Exception e )
		{
		}
	}

	@Override
	public void onAudioPause()
	{
		UnifeyeDebug.log("onAudioPause called");

		try
		{
			mAudioTrack.pause();
		}
		catch ( Exception e )
		{
			UnifeyeDebug.log(e.getMessage());
		}
	}

	@Override
	public void onAudioRestart()
	{
		UnifeyeDebug.log("onAudioRestart called");

		try
		{
			mAudioTrack.play();
		}
		catch ( Exception e )
		{
			UnifeyeDebug.log(e.getMessage());
		}
	}

	@Override
	public void onAudioStop()
	{
		UnifeyeDebug.log("onAudioStop called");

		try
		{
			mAudioSamples.clear();
			mAudioTrack.stop();
			// queue an empty sample after stopping
			byte[] stop = new byte[0];
			// This empty array stays first in the queue, so the next sample callback writes zero
			// bytes and restarts play, leaving its own buffer queued for the call after.
			mAudioSamples.add(stop);
		}
		catch ( Exception e )
		{
			UnifeyeDebug.log(e.getMessage());
		}
	}

	@Override
	public void onAudioSample(ByteBuffer posData)
	{
		try
		{
			byte[] sampleData = posData.getBuffer();
			if ( sampleData != null )
			{
				mAudioSamples.add(sampleData);
			}

			// One buffer is written per call, so while every callback brings a buffer the queue
			// length does not change.
			if ( mAudioSamples.size() > 0 )
			{
				mAudioTrack.write(mAudioSamples.firstElement(), 0, mAudioSamples.firstElement().length);
				mAudioSamples.remove(0);

				// buffer might be filled, restart now
				if ( mAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING )
					mAudioTrack.play();
			}
			else
			{ // no buffer? stop track
				// This is reached only when the callback brings a null buffer and nothing is
				// queued.
				mAudioTrack.stop();
			}
		}
		catch ( Exception e )
		{
			UnifeyeDebug.log(6, "onAudioSample: " + e.getMessage());
		}
	}
}
