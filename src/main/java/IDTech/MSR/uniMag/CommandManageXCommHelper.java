/*
 * Turns a packaged hex command string into 8-bit stereo PCM and plays it through a static
 * AudioTrack on a background thread. beginSendCommand stops any earlier sender and waits for its
 * thread to end before starting a new one. That thread sets a static running flag, builds the wave
 * with createWaveData, and keeps the track alive until stopSendCommand clears the flag or
 * interrupts it. Each character pair maps to four wave pieces chosen by flags, shaped by the
 * configured output rate and wave direction. setConfigParams must be called before any send.
 */
package IDTech.MSR.uniMag;

import IDTech.MSR.XMLManager.StructConfigParameters;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class CommandManageXCommHelper {
	
	/**
	 * Guards the static running flag. The flag is shared by every instance, while this lock
	 * belongs to one instance.
	 */
	private Lock mCommThreadLock = new ReentrantLock();
	
	private Thread _mThreadPlay = null;
	private StructConfigParameters myCfgParams = null;
	
	public void setConfigParams(StructConfigParameters myCfgParams)
	{
		this.myCfgParams = myCfgParams;
	}
	
	public void beginSendCommand(String strBinCommand, boolean bLoop)
	{
		// A lead too short to package gives no command, and nothing is sent.
		if(strBinCommand == null)
			return;
		// The reference is taken before stopSendCommand clears it, so the loop below can wait for
		// the old thread to stop and release its track before a new track starts playing.
		Thread threadPrev = _mThreadPlay;
		stopSendCommand();   
		if(threadPrev!=null)
		{
			while(threadPrev.isAlive())
			{
				try 
				{
					Thread.sleep(10);
				}
				catch (InterruptedException e) 
				{
					e.printStackTrace();
				}
			}
			_mThreadPlay = new EricStartCommunicateWithUniMagII(strBinCommand,bLoop);
		}
		else
		{
			_mThreadPlay = new EricStartCommunicateWithUniMagII(strBinCommand,bLoop);
		}
		_mThreadPlay.start();
	}
	
	public void stopSendCommand()
	{
		mCommThreadLock.lock();
		// Clearing the flag ends the sender's poll within 10 ms, and the interrupt ends it at once
		// if it is sleeping.
		ThreadStateOfXComm.bRunning = false;
		mCommThreadLock.unlock();
		if(_mThreadPlay!=null)
		{
			_mThreadPlay.interrupt();
		}
		_mThreadPlay=null;
	}
	
	private static class ThreadStateOfXComm
	{
		public static boolean bRunning;
	}
	
	private class EricStartCommunicateWithUniMagII extends Thread 
	{
		String strCMD=null;
		boolean _bLoop = false;
		private EricStartCommunicateWithUniMagII(String strBinCommand, boolean bLoop)
		{
			this.strCMD = strBinCommand;
			_bLoop = bLoop;
		}
		@Override
		public void run() 
		{
			mCommThreadLock.lock();
			// Set here, after the stop done by beginSendCommand, so the wait loop in
			// CreateCommunicateWave keeps the track playing.
			ThreadStateOfXComm.bRunning = true;
			mCommThreadLock.unlock();
			CreateCommunicateWave(this.strCMD,_bLoop);
		}
	}
	
	/**
	 * Returns all pieces joined in order. It returns null when no pair is read, as for an empty or
	 * one-character string.
	 */
	public byte[] createWaveData(String recvCMD)
	{
		int nWaveFrequence = myCfgParams.getFrequenceOutput();
		
		byte[] btemp = toByteArray(recvCMD);
		List<byte[]> lstBuffer = new ArrayList<byte[]>();
		
		if(btemp!=null)
		{
			int uc1;
			int uc2;
			byte r1;
			byte r2;
			byte r3;
			byte r4;
			byte r5;
			byte r6;
			// each pair of symbols gives four wave pieces; a set high nibble marks a special symbol
			for(int k = 0;k<btemp.length/2;k++)
			{
				// The second character's pieces come first, low two bits before the next two. So
				// "3A" gives flags 2 and 2 from 'A' (10), then 3 and 0 from '3'. An odd last
				// character is dropped.
				uc1 = (int)btemp[2*k];
				uc2 = (int)btemp[2*k+1];
				
				r1 = (byte)(uc1 & 0x03);
				r2 = (byte)((uc1>>2) & 0x03);
				r3 = (byte)(uc2 & 0x03);
				r4 = (byte)((uc2>>2) & 0x03);
				r5 = (byte)((uc1>>4) & 0x0F);
				r6 = (byte)((uc2>>4) & 0x0F);
				// A hex digit has high nibble 0, 'p' has 7 and any other character 15, so "kk"
				// plays the flag-15 piece four times. When only one character of a pair is
				// special, the other's digit is not played.
				if( (r6 != 0) || (r5 != 0) )
				{
					byte[] bWave = getWaveBufferDataByFlag((byte)(r6 | r5),nWaveFrequence);
					lstBuffer.add(bWave);
					lstBuffer.add(bWave);
					lstBuffer.add(bWave);
					lstBuffer.add(bWave);
				}
				else
				{
					byte[] ba1 = getWaveBufferDataByFlag(r1,nWaveFrequence);
					byte[] bb1 = getWaveBufferDataByFlag(r2,nWaveFrequence); 
					byte[] ba2 = getWaveBufferDataByFlag(r3,nWaveFrequence);
					byte[] bb2 = getWaveBufferDataByFlag(r4,nWaveFrequence); 
					lstBuffer.add(ba2);
					lstBuffer.add(bb2);
					lstBuffer.add(ba1);
					lstBuffer.add(bb1);
				}
			}
		}
		int bs=0;
		if(0 >= lstBuffer.size())
			return null;
		for(int nIndex =0;nIndex <lstBuffer.size();nIndex++)
		{
			bs += lstBuffer.get(nIndex).length ;
		}
		byte[] bufTemp = new byte[bs];
		int nBegin=0;
		for(int nIndex =0;nIndex <lstBuffer.size();nIndex++)
		{
			System.arraycopy(lstBuffer.get(nIndex), 0, bufTemp, nBegin, lstBuffer.get(nIndex).length);   
			nBegin+=lstBuffer.get(nIndex).length ;
		}
		lstBuffer.clear(); 
		return bufTemp;
	}
	
	private void CreateCommunicateWave(String recvCMD,boolean bLoop)
	{
		// A null wave returns before any track is made. Without bLoop the track plays once, but
		// the thread still waits for the stop.
		byte[] bufTemp = createWaveData(recvCMD);
		if(bufTemp == null)
			return;
		int nWaveFrequence = myCfgParams.getFrequenceOutput();
		int bs = bufTemp.length;
		AudioTrack audiotrack = null;
		audiotrack = new AudioTrack(AudioManager.STREAM_MUSIC,nWaveFrequence,AudioFormat.CHANNEL_OUT_STEREO,AudioFormat.ENCODING_PCM_8BIT,bs,AudioTrack.MODE_STATIC);  
		if(bLoop==true)
			audiotrack.setLoopPoints(0, (bs)/2 -1, -1);
		
		audiotrack.setStereoVolume(AudioTrack.getMaxVolume(), AudioTrack.getMaxVolume());
		audiotrack.write(bufTemp, 0, bs);
	    audiotrack.play();
	    mCommThreadLock.lock();
		boolean isBackThreadRunning = ThreadStateOfXComm.bRunning;
		mCommThreadLock.unlock();
		// An interrupt from stopSendCommand also ends the wait, after which the track is stopped
		// and released.
		while(isBackThreadRunning == true)
		{
			try
			{
				Thread .sleep(10);
				mCommThreadLock.lock();
				isBackThreadRunning = ThreadStateOfXComm.bRunning;
				mCommThreadLock.unlock();
			}
			catch (InterruptedException e)
			{
				isBackThreadRunning = false;
			}
		}
		audiotrack.stop();
		audiotrack.release();
	}
	
	
	/**
	 * Gives one byte per character, lowercasing first. A hex digit maps to 0 to 15, 'p' to 0x7F
	 * and any other character to 0xFF, because Character.digit returns -1 there and masking leaves
	 * 15.
	 */
	private byte[] toByteArray(String hexString)
	{
		if (hexString == null) throw new IllegalArgumentException("this hexString must not be empty");
		hexString = hexString.toLowerCase();
		final byte[] byteArray = new byte[hexString.length()];
		int k = 0;
		for (int i = 0; i < byteArray.length; i++)
		{
			byteArray[i] = (byte) (Character.digit(hexString.charAt(k), 16) & 0x0F);
			if (hexString.charAt(k) < '0' || hexString.charAt(k) > '9')
			{
				if (hexString.charAt(k) < 'a' || hexString.charAt(k) > 'f')
				{
					if (hexString.charAt(k) == 'p')
						byteArray[i] = (byte) (byteArray[i] | 0x70);
					else
						byteArray[i] = (byte) (byteArray[i] | 0xF0);
				}
			}
			k++;
		}
		return byteArray;
	}
	
	private byte[] getWaveBufferDataByFlag(byte flag, int nWaveFrequence)
	{
		// Only 48000 and 24000 have their own shapes; any other rate uses the 48000 ones.
		switch(nWaveFrequence)
		{
			case 48000:
				return getWaveBufferDataByFlag48K(flag);
			case 24000:
				return getWaveBufferDataByFlag24K(flag); 
		}
		return getWaveBufferDataByFlag48K(flag);
	}
	
	/**
	 * Each piece is a -128 pair, tRepeat {-1, 1} frames, another -128 pair and tRepeat {1, -1}
	 * frames, copied ten times in a row. Direction 1 swaps the two polarities. Flag 0 uses 9
	 * repeats: 4 + 36 = 40 bytes, 400 after copying.
	 */
	private byte[] getWaveBufferDataByFlag48K(byte flag)
	{
		byte[] tWaveBuffer1 = {-128, -128};
		byte[] tWaveBuffer2 = {-1, 1};
		byte[] tWaveBuffer3 = {1, -1};

		int nOutputDirection = myCfgParams.getDirectionOutputWave();


		if (1 == nOutputDirection)
		{
			tWaveBuffer2[0] = 1;
			tWaveBuffer2[1] = -1;
			tWaveBuffer3[0] = -1;
			tWaveBuffer3[1] = 1;
		}

		int tRepeat = 9;
		byte[] tWave = null;
		byte[] tWaveSend = null;
		switch (flag)
		{
		case 15: tRepeat = 11;
		    tWave = new byte[(4 + 2 * (tRepeat) + 2 * (tRepeat) )];
		    break;
		// Flag 7 has no leading -128 pair, so its 7 repeats fill 14 + 2 + 14 = 30 bytes, and its
		// output is sized up front at 300.
		case 7: tRepeat = 7;
		    tWave = new byte[30];
		    tWaveSend = new byte[300];
		    break;
		case 3: tRepeat = 5;
		    tWave = new byte[(4 + 2 * (tRepeat) + 2 * (tRepeat) )];
		    break;
		case 2: tRepeat = 6;
		    tWave = new byte[(4 + 2 * (tRepeat) + 2 * (tRepeat) )];
		    break;
		case 1: tRepeat = 7;
		    tWave = new byte[(4 + 2 * (tRepeat) + 2 * (tRepeat) )];
		    break;
		case 0: tRepeat = 9;
		    tWave = new byte[(4 + 2 * (tRepeat) + 2 * (tRepeat) )];
		    break;
		default:
		    return null;
		}

		if (flag != 7)
		{
			int nBegin = 0;
			System.arraycopy(tWaveBuffer1, 0, tWave, nBegin, 2);
			nBegin += 2;
			for (int i = 0; i < tRepeat; i++)
			{
				System.arraycopy(tWaveBuffer2, 0, tWave, nBegin, 2);
				nBegin += 2;
			}
			System.arraycopy(tWaveBuffer1, 0, tWave, nBegin, 2);
			nBegin += 2;
			for (int i = 0; i < tRepeat; i++)
			{
				System.arraycopy(tWaveBuffer3, 0, tWave, nBegin, 2);
				nBegin += 2;
			}
			int nBeginSend = 0;
			int nSize = tWave.length;
			tWaveSend = new byte[nSize * 10];
			for (int i = 0; i < 10; i++)
			{
				System.arraycopy(tWave, 0, tWaveSend, nBeginSend, nSize);
				nBeginSend += nSize;
			}
			return tWaveSend;
		}
		else
		{
			int nBegin = 0;
			for (int i = 0; i < tRepeat; i++)
			{
				System.arraycopy(tWaveBuffer2, 0, tWave, nBegin, 2);
				nBegin += 2;
			}
			System.arraycopy(tWaveBuffer1, 0, tWave, nBegin, 2);
			nBegin += 2;
			for (int i = 0; i < tRepeat; i++)
			{
				System.arraycopy(tWaveBuffer3, 0, tWave, nBegin, 2);
				nBegin += 2;
			}
			int nBeginSend = 0;
			int nSize = tWave.length;
			for (int i = 0; i < 10; i++)
			{
				System.arraycopy(tWave, 0, tWaveSend, nBeginSend, nSize);
				nBeginSend += nSize;
			}
			return tWaveSend;
		}
	}
	
	/**
	 * Same layout with fewer repeats, but here flag 2 drops the leading -128 pair. Flags 1 and 2
	 * both use 3 repeats, so they differ only in that pair: 16 bytes against 14, or 160 against
	 * 140 after the tenfold copy.
	 */
	private byte[] getWaveBufferDataByFlag24K(byte flag)
	{
		int tRepeat = 3;
		int nOutputDirection = myCfgParams.getDirectionOutputWave();


		switch(flag)
		{
		case 15:tRepeat = 5;
		    break;
		case 7:tRepeat = 6;
		    break;
		case 3:tRepeat = 2;
		    break;
		case 2:tRepeat = 3;
		    break;
		case 1: tRepeat = 3;
		    break;
		case 0: tRepeat = 4;
		    break;
		default:return null;
		}
		byte[] tWaveBuffer1 = {-128, -128};
		byte[] tWaveBuffer2 = {-1, 1};
		byte[] tWaveBuffer3 = {1, -1};
		byte[] tWave = null;
		int nBegin = 0; 
		if (1 == nOutputDirection)
		{
			tWaveBuffer2[0] = 1;
			tWaveBuffer2[1] = -1;
			tWaveBuffer3[0] = -1;
			tWaveBuffer3[1] = 1;
		}
		if (flag != 2)
		{
			tWave = new byte[(4 + 2 * (tRepeat) + 2 * (tRepeat) )];

			System.arraycopy(tWaveBuffer1, 0, tWave, nBegin, 2);
			nBegin += 2;

			for (int i = 0; i < tRepeat; i++)
			{
				System.arraycopy(tWaveBuffer2, 0, tWave, nBegin, 2);
				nBegin += 2;
			}

			System.arraycopy(tWaveBuffer1, 0, tWave, nBegin, 2);
			nBegin += 2;
			for (int i = 0; i < tRepeat; i++)
			{
				System.arraycopy(tWaveBuffer3, 0, tWave, nBegin, 2);
				nBegin += 2;
			}

			nBegin = 0;

			int nSize = tWave.length;
			byte[] tWave24K = new byte[nSize * 10];

			for (int i = 0; i < 10; i++)
			{
				System.arraycopy(tWave, 0, tWave24K, nBegin, nSize);
				nBegin += nSize;
			}
			return tWave24K;
		}
		else
		{
			tWave = new byte[(2 + 2 * (tRepeat) + 2 * (tRepeat) )];
			for (int i = 0; i < tRepeat; i++)
			{
				System.arraycopy(tWaveBuffer2, 0, tWave, nBegin, 2);
				nBegin += 2;
			}
			System.arraycopy(tWaveBuffer1, 0, tWave, nBegin, 2);
			nBegin += 2;
			for (int i = 0; i < tRepeat; i++)
			{
				System.arraycopy(tWaveBuffer3, 0, tWave, nBegin, 2);
				nBegin += 2;
			}
			nBegin = 0;
			int nSize = tWave.length;
			byte[] tWave24K = new byte[nSize * 10];

			for (int i = 0; i < 10; i++)
			{
				System.arraycopy(tWave, 0, tWave24K, nBegin, nSize);
				nBegin += nSize;
			}
			return tWave24K;
		}
	}
}
