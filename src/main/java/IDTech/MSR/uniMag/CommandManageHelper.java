/*
 * Drives a card reader over the audio jack in two ways. It plays a looping stereo tone on a
 * background thread until cancelled, and it wraps hex command strings into a framed text that
 * CommandManageXCommHelper turns into audio. setConfigParams and setReaderHelper must be called
 * before powering up or sending, since the powerup thread reads the config and the reader's
 * manufacturer. Powerup state is a static flag shared by every instance, and mPlaybackThreadLock
 * lets cancelPowerup wait for the playing thread. A packaged command is lead "KK" pairs, a fixed
 * preamble, the command, its LRC, then tail "KK" pairs.
 */
package IDTech.MSR.uniMag;

import IDTech.MSR.XMLManager.StructConfigParameters;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class CommandManageHelper {
	
	/**
	 * ThreadToPowerup holds this for the whole life of its AudioTrack, so locking and unlocking it
	 * in cancelPowerup blocks until that thread has stopped and released the track.
	 */
	private Lock mPlaybackThreadLock = new ReentrantLock();
	
	private StructConfigParameters myCfgParams = null;
	private CommandManageXCommHelper _myCmdXCommHelper = null;
	private uniMagReaderHelper myUniMagReader = null;
	
	public CommandManageHelper(Context _context)
	{
		_myCmdXCommHelper = new CommandManageXCommHelper();
	}
	
	public void setReaderHelper(uniMagReaderHelper reader){
		myUniMagReader = reader;
	}
	
	public void powerupWith2_4KHz()
	{
		// Any running tone is stopped first, and the flag is set before the thread starts so its
		// wait loop does not exit at once.
		cancelPowerup();
		ThreadStateOfPowerup.bRunning = true;
		try
		{
			new ThreadToPowerup(PowerupFreq.PowerupWith2_4K).start();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	public void powerupWith2KHz()
	{
		cancelPowerup();
		ThreadStateOfPowerup.bRunning = true;
		try
		{
			new ThreadToPowerup(PowerupFreq.PowerupWith2K).start();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	public void cancelPowerup()
	{
		try
		{
			// Clearing the flag ends the playback thread's 10 ms poll, and the 300 ms sleep gives
			// it time to get there. The lock and unlock below then wait if it is still playing.
			if(ThreadStateOfPowerup.bRunning == true)
			{
				ThreadStateOfPowerup.bRunning = false;
				Thread.sleep(300);
			}
		}
		catch(InterruptedException ex){
			ex.printStackTrace();
		}
		mPlaybackThreadLock.lock();
		mPlaybackThreadLock.unlock();
		System.gc();
	}
	public void sendCommandByString(String strCommand)
	{
		String strPackagedCommand=null;
		// Command ID 2 takes the baud-rate form with a 200 lead (10 "KK" pairs) and a 50000 tail
		// (2500 pairs). Every other command uses the configured lead and a 6000 tail (300 pairs).
		if(StateMachine.commandID == 2)
			strPackagedCommand = packageCommandSetBaudRate(200,strCommand, Integer.toString(myCfgParams.getBaudRate()), 50000);
		else
			strPackagedCommand = packageCommand(myCfgParams.getPowerupLastBeforeCMD(),strCommand,6000);
		_myCmdXCommHelper.beginSendCommand(strPackagedCommand,false);
	}
	
	public void cancelSendCommand()
	{
		_myCmdXCommHelper.stopSendCommand();
	}
	
	public void setConfigParams(StructConfigParameters myCfgParams)
	{
		this.myCfgParams = myCfgParams;
		if(_myCmdXCommHelper!=null)
			_myCmdXCommHelper.setConfigParams(myCfgParams);
	}
	private final int _nPowerupAfterCMD = 6000;
	private final int iFactor = 20;
	private final String str_preamble = "FF00FF00FF00";
	private static class PowerupFreq
	{
		public static int PowerupWith2_4K = 1;
		public static int PowerupWith2K = 2;
	}
	private static class ThreadStateOfPowerup
	{
		/**
		 * Static, so one flag serves every instance and every powerup thread; volatile so the
		 * playback thread sees the change made by cancelPowerup.
		 */
		public static volatile boolean bRunning;
	}
	/**
	 * Gives the number of stereo frames in each half of the powerup wave, with one table per wave
	 * kind. Unlisted rates and unknown kinds give 9. For example, 44100 gives 8 with
	 * PowerupWith2_4K and 10 with PowerupWith2K.
	 */
	public int getPowerupFrames(int iOutputFreq,int iPowerFreq)
	{
		int nFrames = 9;
		if(iPowerFreq == PowerupFreq.PowerupWith2_4K)
		{
			switch(iOutputFreq)
			{
			case 8000: 
				nFrames=1;
				break;
			case 11025:
				nFrames=2;
				break;
			case 12000:
				nFrames=2;
				break;
			case 16000:
				nFrames=3;
				break;
			case 22050:
				nFrames=4;
				break;
			case 24000:
				nFrames=4;
				break;
			case 32000:
				nFrames=7;
				break;
			case 41000:
				nFrames=8;
				break;
			case 44100: 
				nFrames=8;
				break;
			default:
				nFrames = 9;
				break;
			}
		}
		else if(iPowerFreq == PowerupFreq.PowerupWith2K)
		{
			switch(iOutputFreq)
			{
			case 8000: nFrames=1;
				break;
			case 11025:nFrames=2;
				break;
			case 12000:nFrames=3;
				break;
			case 16000: nFrames=3;
				break;
			case 22050: nFrames=4;
				break;
			case 24000:nFrames=5;
				break;
			case 32000: nFrames=7;
				break;
			case 41000: nFrames=9;
				break;
			case 44100: nFrames=10;
				break;
			case 48000: nFrames=11;
				break;
			default:
				nFrames = 9;
				break;

			}
		}
		return nFrames;
	}
	private class ThreadToPowerup extends Thread
	{	
		private int channel_num = AudioFormat.CHANNEL_OUT_STEREO;
		private int mWaveFreq = 0;
		public ThreadToPowerup(int WaveFreq)
		{
			mWaveFreq = WaveFreq;
		}
		@Override
		public void run()
		{
			mPlaybackThreadLock.lock();
			try {
			byte[] buffer = null;
			byte[] tWaveBuffer1 = {-128, -128};
			byte[] tWaveBuffer2 = {-1, 1};
			byte[] tWaveBuffer3 = {1, -1};
			
			int iOutputFreq = myCfgParams.getFrequenceOutput();
			// On devices whose manufacturer is not exactly "asus", a 24000 rate is played at
			// 44100, and the frame count is looked up for that rate.
			if(myUniMagReader.getInfoManufacture().compareTo("asus")!= 0)
			{
				if(iOutputFreq == 24000)
					iOutputFreq = 44100;
			}

			int iFrames = getPowerupFrames(iOutputFreq,mWaveFreq);
	
			// Every rate but 12000 gets 4 + 4 × frames bytes, while 12000 drops the leading
			// separator pair for 2 + 4 × frames. With 44100 and 8 frames the buffer is 36 bytes.
			if(iOutputFreq == 12000)
			{
				buffer = new byte[( 2 + 2*(iFrames) + 2*(iFrames) )];           
			}
			else if(iOutputFreq == 24000)
			{
				buffer = new byte[( 4 + 2*(iFrames) + 2*(iFrames) )];           
			}
			else if(iOutputFreq == 48000)
			{
				buffer = new byte[( 4 + 2*(iFrames) + 2*(iFrames) )];           
			}
			else if(iOutputFreq == 41000)
			{
				buffer = new byte[( 4 + 2*(iFrames) + 2*(iFrames) )];           
			}
			else  
			{
				buffer = new byte[( 4 + 2*(iFrames) + 2*(iFrames) )];           
			}
			// Layout in stereo byte pairs: a -128 pair (skipped at 12000), frames of {-1, 1},
			// another -128 pair, then frames of {1, -1}.
			int nBegin = 0;
			if(iOutputFreq != 12000)
			{
				System.arraycopy(tWaveBuffer1, 0, buffer, nBegin, 2);
				nBegin += 2;
			}
			for(int i=0;i<iFrames;i++)
			{
				System.arraycopy(tWaveBuffer2, 0, buffer, nBegin, 2);
				nBegin += 2;
			}
			
			System.arraycopy(tWaveBuffer1, 0, buffer, nBegin, 2);
			nBegin += 2;
			for(int i=0;i<iFrames;i++)
			{
				System.arraycopy(tWaveBuffer3, 0, buffer, nBegin, 2);
				nBegin += 2;
			}
			
			AudioTrack audiotrack = null;
			int bs = buffer.length;
			audiotrack = new AudioTrack(AudioManager.STREAM_MUSIC,iOutputFreq,channel_num,AudioFormat.ENCODING_PCM_8BIT,bs,AudioTrack.MODE_STATIC);  
			// Loop points count frames, and with two bytes per stereo frame bs/2 covers the whole
			// buffer. A count of -1 loops until stop is called.
			audiotrack.setLoopPoints(0, (bs)/2, -1);
			audiotrack.setStereoVolume(AudioTrack.getMaxVolume(), AudioTrack.getMaxVolume());
			audiotrack.write(buffer, 0, bs); 	     
			audiotrack.play();
			
			// The track plays from its own buffer, so this thread only polls the shared flag. An
			// interrupt is swallowed and the polling goes on.
			while(ThreadStateOfPowerup.bRunning == true)
			{
				try
				{
					Thread .sleep(10);
				}
				catch (InterruptedException e) 
				{
				}
			}
			audiotrack.stop();
			audiotrack.release();
			} finally {
			
			mPlaybackThreadLock.unlock();
			}
		}
		
	}
	
	/**
	 * A lead under 20 gives null, which beginSendCommand ignores. For a lead of 200 the head is
	 * ten "KK" pairs, twenty characters.
	 */
	private String packageCommand(int nLeadTail,String strPackage,int nTail)
	{
		String strTail ="";
		int nPopNumOfHead = nLeadTail/20;
		if(0 >= nPopNumOfHead)
			return null;
		String strHead ="";
		for(int i=0;i<nPopNumOfHead;i++)
		{
			strHead += "KK";
		}
		
		int nPopNumOfTail = nTail/20;
		for(int i=0;i<nPopNumOfTail;i++)
		{
			strTail += "KK";
		}
		String strPreamble = "FF00FF00FF00";
		
		String strPackageCom = strPackage;
		String strLRC = getLRC(strPackageCom);
		String strCMD = strHead + strPreamble + strPackageCom + strLRC + strTail;
		return strCMD;
	}
	
	/**
	 * Same framing, but a two-digit baud code and "03" follow the command before the LRC, so the
	 * LRC covers them too; "9600" adds "3503".
	 */
	public String packageCommandSetBaudRate (int nLeadTail,String strPackage, String strBaudRate,int nTail)
	{
		String strTail ="";
		int nPopNumOfHead = nLeadTail/20;
		if(0 >= nPopNumOfHead)
			return null;
		String strHead ="";
		for(int i = 0; i < nPopNumOfHead; i++)
		{
			strHead += "KK";
		}
		
		int nPopNumOfTail = nTail/20;
		for(int i = 0; i < nPopNumOfTail; i++)
		{
			strTail += "KK";
		}
		String strPreamble = "FF00FF00FF00";
		
		String strPackageCom = strPackage + getBaudRateHex(strBaudRate) + "03";
		String strLRC = this.getLRC(strPackageCom);
		String strCMD = strHead + strPreamble + strPackageCom + strLRC + strTail;
		return strCMD;
	}
	
	/**
	 * The LRC is the XOR of all command bytes, printed as two hex digits with zero padding.
	 * An empty command throws at cmdByte[0].
	 */
	private String getLRC(String cmdStr)
	{
		int lrc = 0;
		String strLRC;
		byte[] cmdByte = getByteArray(cmdStr);
		lrc = cmdByte[0];
		for(int i = 1; i < cmdByte.length; i++)
		{
			lrc = lrc ^ cmdByte[i];
		}
		strLRC = String.format("%02x", 0xFF & lrc);
		return strLRC;
	}
	
	private String getBaudRateHex(String s)
	{
		// Unknown rates give "35", the same code as 9600.
		String baud = "";
		if (s.compareTo("38400") == 0)
			baud = "37";
		else if (s.compareTo("19200") == 0)
			baud = "36";
		else if (s.compareTo("9600") == 0)
			baud = "35";
		else if (s.compareTo("4800") == 0)
			baud = "34";
		else if (s.compareTo("2400") == 0)
			baud = "33";
		else
			baud = "35";
		return baud;
	}

	/**
	 * Packs two hex characters per byte into an array as long as the string, so its upper half
	 * stays zero; zeros leave the XOR in getLRC unchanged. A non-hex character reads as 15, and an
	 * odd last character is ignored. For "0203" the bytes are 02 and 03, giving LRC "01".
	 */
	private byte[] getByteArray(String hexString)
	{
		if (hexString == null) 
			throw new IllegalArgumentException("this hexString must not be empty");
		hexString = hexString.toLowerCase();
		final byte[] byteArray = new byte[hexString.length()];
		int k = 0;
		for (int i = 0; i < byteArray.length/2; i++)
		{
			byte high = (byte) (Character.digit(hexString.charAt(k), 16) & 0x0F);
			byte low = (byte) (Character.digit(hexString.charAt(k+1), 16) & 0x0F);
			byteArray[i] = (byte) (high << 4);
			byteArray[i] &= 0xF0;
			byteArray[i] |= low;
			k += 2;
		}
		return byteArray;
	}
}
