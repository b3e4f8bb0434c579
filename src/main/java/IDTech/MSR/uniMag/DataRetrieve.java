/*
 * Captures 16-bit mono PCM from the microphone and feeds it to the wave parser on two threads that
 * share the static bRunning flag. The recording thread holds mRecordThreadLock while it reads
 * AudioRecord blocks, converts them to shorts and queues them in a UniMagBufferWithThreadSafe. The
 * output thread drains that queue about every 20 ms into wavParser.wavDataParser. RetrieveData
 * first cancels any running capture, then sets the flag and starts both threads.
 * cancelRetrieveData clears the flag and waits on the lock until the recorder is released.
 * RetrieveData and the recording thread read myCfgParams, so setConfigParams comes first. If it is
 * null, RetrieveData's exception is caught and no thread starts.
 */
package IDTech.MSR.uniMag;

import IDTech.MSR.XMLManager.StructConfigParameters;
import IDTech.MSR.uniMag.UniMagTools.wavParser;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.File;
import java.util.Calendar;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DataRetrieve {
	private Lock mRecordThreadLock = new ReentrantLock();
	private String strFileName = null;
	private StructConfigParameters myCfgParams = null;
	private Context mContex = null;
	private wavParser mWaveParser = null;
	private UniMagBufferWithThreadSafe myBuffer = new UniMagBufferWithThreadSafe();
	
	public DataRetrieve(Context context){
		this.mContex = context;
	}
	public void setConfigParams(StructConfigParameters cfgParams)
	{
		this.myCfgParams = cfgParams;
	}
	public void setWaveParser(wavParser parser){
		this.mWaveParser = parser;
	}
	/**
	 * Static, so every DataRetrieve instance shares one flag. Volatile lets each thread see a
	 * change without locking.
	 */
	private static class ThreadStateOfRecordAudio {
		public static volatile boolean bRunning = false;
	}
	
	private Runnable threadStartRec = new Runnable() {
		public void run() {
			// Held for the whole life of the recorder, so cancelRetrieveData's lock() blocks until
			// the AudioRecord is stopped and released.
			mRecordThreadLock.lock();
			int nBufferSize = myCfgParams.getRecordBufferSize();
			int nBufferSizeRead = myCfgParams.getRecordReadBufferSize();
			int frequenceInput = myCfgParams.getFrequenceInput();
			AudioRecord mAudioRecord = null;
			try {
				// A configured size of 0 means four times the platform minimum.
				if (0 == nBufferSize)
					nBufferSize = 4 * AudioRecord.getMinBufferSize(frequenceInput,
							AudioFormat.CHANNEL_CONFIGURATION_MONO,
							AudioFormat.ENCODING_PCM_16BIT);
				// With a read size of 0, the AudioRecord buffer is four times nBufferSize. For
				// example, a minimum of 4096 gives reads of 16384 bytes and a 65536-byte recorder
				// buffer. Otherwise nBufferSizeRead sets the recorder buffer, while reads still
				// use nBufferSize.
				if (0 == nBufferSizeRead) {
					mAudioRecord = new AudioRecord(
							MediaRecorder.AudioSource.MIC, frequenceInput,
							AudioFormat.CHANNEL_CONFIGURATION_MONO,
							AudioFormat.ENCODING_PCM_16BIT, 4 * nBufferSize);
				} else {
					mAudioRecord = new AudioRecord(
							MediaRecorder.AudioSource.MIC, frequenceInput,
							AudioFormat.CHANNEL_CONFIGURATION_MONO,
							AudioFormat.ENCODING_PCM_16BIT, nBufferSizeRead);
				}
				mAudioRecord.startRecording();

			} catch (Exception e) {
				e.printStackTrace();
				if (mAudioRecord != null)
					mAudioRecord.release();
				// Clearing the flag on failure also ends the output thread's loop. The lock is
				// released before returning so cancelRetrieveData does not block.
				ThreadStateOfRecordAudio.bRunning = false;
				mRecordThreadLock.unlock();
				return;
			}

			byte[] pcmBuffer = new byte[nBufferSize];
			while (ThreadStateOfRecordAudio.bRunning) {
				try {
					System.gc();
					// A negative read result is an error from the recorder, so both threads stop.
					int nRead = mAudioRecord.read(pcmBuffer, 0, nBufferSize);
					if (nRead < 0) {
						ThreadStateOfRecordAudio.bRunning = false;
						break;
					}
					// Copies exactly nRead bytes because pcmBuffer is reused by the next read.
					byte[] newBuffer = new byte[nRead];
					System.arraycopy(pcmBuffer, 0, newBuffer, 0, nRead);
					putBuffer(newBuffer,nRead);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			try {
				mAudioRecord.stop();
				mAudioRecord.release();
			} catch (Exception e) {
				e.printStackTrace();
			}

			mRecordThreadLock.unlock();
		}
	};
	private Runnable threadOutputData = new Runnable() {
		public void run() {
			// get returns null when nothing is queued. With no parser set, drained samples are
			// discarded.
			while (ThreadStateOfRecordAudio.bRunning) {
				try
                {
                    short[] data = myBuffer.get();
                    if (data != null && mWaveParser != null)
                        mWaveParser.wavDataParser(data, data.length);
                    Thread.sleep(20);
                }
                catch (InterruptedException ex)
                {
                    ex.printStackTrace();
                }
				catch (Exception ex)
                {
                    ex.printStackTrace();
                }
			}
		}
	};
	
	public void cancelRetrieveData() {
		try {
			if (ThreadStateOfRecordAudio.bRunning) {
				ThreadStateOfRecordAudio.bRunning = false;
				// The 300 ms pause lets both loops see the cleared flag. The lock and unlock below
				// then wait for the recorder thread to finish its cleanup.
				Thread.sleep(300);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		mRecordThreadLock.lock();
		mRecordThreadLock.unlock();
		System.gc();
	}

	public void RetrieveData() {
		cancelRetrieveData();
		try {
			Calendar cal = Calendar.getInstance();
			int nDay = cal.get(Calendar.DATE);
			int nHour = cal.get(Calendar.HOUR_OF_DAY);
			int nMinute = cal.get(Calendar.MINUTE);
			int nSecond = cal.get(Calendar.SECOND);
			// Fields are joined by underscores without zero padding: day of month, hour, minute,
			// second, then input frequency.
			strFileName = String.format("PCM_%d_%d_%d_%d_%d.wav",
					nDay,
					nHour, nMinute, nSecond,
					myCfgParams.getFrequenceInput());
			// The name appears twice, as a directory under the local path and as the file inside
			// it.
			strFileName = Common.getLocalFilePath(mContex) + strFileName
					+ File.separator + strFileName;
			ThreadStateOfRecordAudio.bRunning = true;
			new Thread(threadStartRec).start();
			new Thread(threadOutputData).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void putBuffer(byte[] pcmBuffer,int nLength) {
		try {
			// An odd trailing byte is dropped, since nLength / 2 rounds down.
			short[] newBuffer = new short[nLength / 2];
			 // Little-endian 16-bit PCM samples
			 for(int i=0; i<nLength/2; ++i)
			 {
				short s;
				s = pcmBuffer[2*i];
				// Masking removes sign extension from the low byte. For example, bytes 0xF0, 0x12
				// give 0x12F0, not a negative low part.
				s &= 0xff;
				s |= (pcmBuffer[2*i+1]<<8) & 0xff00;
				newBuffer[i] = s;
			 }
			 myBuffer.put(newBuffer);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
