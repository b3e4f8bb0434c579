/*
 * Turns hex command strings into the text handed to CommandManageXCommHelper and plays the
 * continuous power-up tone. sendCommandByString picks a framing from StateMachine.commandID: a
 * lead of "KK" pairs, one per 20 ms, then the preamble, the command, usually an XOR LRC, and a
 * trailing run of pairs. The tone runs on a ThreadToPowerup that holds mPlaybackThreadLock for as
 * long as it plays and polls a static flag. cancelPowerup clears the flag, then takes and releases
 * the lock, so it waits for a thread holding it to finish. setConfigParams has to be called first,
 * since both framing and tone read myCfgParams.
 */
package IDTech.MSR.uniMag.UniMagTools;

import IDTech.MSR.XMLManager.StructConfigParameters;
import IDTech.MSR.uniMag.CommandManageXCommHelper;
import IDTech.MSR.uniMag.StateMachine;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class CommandManageHelper {	
	/**
	 * Static and volatile, so one flag governs every playback thread of every instance, and a
	 * write from cancelPowerup is seen by the polling loop.
	 */
	private static class ThreadStateOfPowerup 
	{
		public static volatile boolean bRunning = false;
	}		
	/**
	 * Type codes passed to ThreadToPowerup; getPowerupFrames uses them to pick a row of its frame
	 * table.
	 */
	private static class PowerupFreq {
		public static int PowerupWith2_4K = 1;	
		public static int PowerupWith2K = 2;	
	}	
	private class ThreadToPowerup extends Thread
	{
        private int mWaveFreq = 0;
        private int channel_num = AudioFormat.CHANNEL_OUT_STEREO;
        
	    public ThreadToPowerup( int nWaveFreq )
	    {
	    	mWaveFreq = nWaveFreq;	
	    }

		public void run() 
		{
			mPlaybackThreadLock.lock();
			try {
			
	        // Output is 8-bit stereo, so each two-byte array is one frame (left, right); 0x80 is
	        // the midpoint of unsigned 8-bit PCM, and the two wave frames drive the channels to
	        // opposite extremes, swapped between the halves.
	        byte[] muteSilent = { (byte)0x80, (byte)0x80};
	        byte[] sinWavePositive = {(byte)0xFF, 0x01};
	        byte[] sinWaveNegative = {(byte)0x01, (byte)0xFF};
	        
        	int nPowerupFrames = 0;
        	int nOutputFreq = myCfgParams.getFrequenceOutput();	            	

        	// A configured 24000 Hz output is played at 44100 Hz instead, so the 44100 row of the
        	// frame table is used.
        	if ( nOutputFreq == 24000 )
        	{
        		nOutputFreq = 44100;	
        	}        		
        	        	
        	nPowerupFrames = getPowerupFrames( nOutputFreq, mWaveFreq );                	

        	// Size is 4 bytes of silence plus 2 bytes per frame in each half: at 44100 Hz with the
        	// 2K type, 10 frames give 44 bytes, 22 frames per cycle, about 2004 Hz; the 2.4K type
        	// gives 8 frames, 36 bytes, 18 frames, 2450 Hz.
        	byte[] bs = new byte[4 + 2*nPowerupFrames*2];	        	        	
        	int powerupCount = 0;	        	
        	
			System.arraycopy(muteSilent, 0, bs, powerupCount, 2);	//start with 0	        			
			powerupCount +=2;
			for (int i3 = 0; i3 < nPowerupFrames; i3++) 
			{
				System.arraycopy(sinWavePositive, 0, bs, powerupCount, 2);	//positive wave		
				powerupCount +=2;
			}		
			System.arraycopy(muteSilent, 0, bs, powerupCount, 2); //start with 0
			powerupCount +=2;
			for (int i4 = 0; i4 < nPowerupFrames; i4++)
			{
				System.arraycopy(sinWaveNegative, 0, bs, powerupCount, 2); //negative wave
				powerupCount +=2;				
			}	  
			        
        	AudioTrack playing = new AudioTrack( AudioManager.STREAM_MUSIC, nOutputFreq,
			 channel_num, AudioFormat.ENCODING_PCM_8BIT, bs.length, AudioTrack.MODE_STATIC); 
			 
        	// Loop points are in frames; with two bytes per stereo 8-bit frame, bs.length/2 covers
        	// the whole buffer, and -1 repeats it until stop.
        	playing.setLoopPoints(0, bs.length/2, -1); 

			playing.setStereoVolume( AudioTrack.getMaxVolume(), AudioTrack.getMaxVolume() );

			playing.write( bs, 0, bs.length);	 
			playing.play();	
			
			
			// Polls the shared flag every 10 ms; an interrupt is ignored, so the tone ends when
			// the flag is cleared, not on interrupt.
			while( ThreadStateOfPowerup.bRunning )			
			{
				try {
					Thread.sleep( 10 );
				} catch (InterruptedException e) {					
				}
			}
			playing.stop(); 
			playing.release();
			} finally {
			
			// Released in finally so cancelPowerup, which waits on this lock, is not blocked
			// forever if the track setup throws.
			mPlaybackThreadLock.unlock();	
			}
		}	        
	}	
	/**
	 * Held by a playback thread for its whole run; cancelPowerup locks and unlocks it only to wait
	 * for that thread.
	 */
	private Lock mPlaybackThreadLock = new ReentrantLock();	

	private StructConfigParameters myCfgParams = null;
	/**
	 * Trailing power-up after a normal command, which packaging turns into 6000 / 20 = 300 "KK"
	 * pairs.
	 */
	private final int _nPowerupAfterCMD = 6000; // 6seconds 
	/**
	 * Each "KK" pair in a framed string stands for this many milliseconds; times are divided by it
	 * and rounded down.
	 */
	private final int msPerFrame = 20;

	private final String preamble = "FF00FF00FF00";
	
	private CommandManageXCommHelper _myCmdXCommHelper = null;

	public CommandManageHelper( Context context )
	{
		_myCmdXCommHelper		= new CommandManageXCommHelper();
		
	}
	
	/**
	 * Stops any tone first so an older thread is not left running; the flag must be true before
	 * start, or the new thread would leave its loop at once.
	 */
	public void powerupWith2_4KHz() 
	{
		cancelPowerup(  );
		ThreadStateOfPowerup.bRunning = true;		

		try {
			new ThreadToPowerup( PowerupFreq.PowerupWith2_4K ).start();
		} catch (Exception e) {			
			e.printStackTrace();
		}
	}
	public void powerupWith2KHz() 
	{
		cancelPowerup(  );
		ThreadStateOfPowerup.bRunning = true;
		
		try {
			new ThreadToPowerup( PowerupFreq.PowerupWith2K ).start();
		} catch (Exception e) {			
			e.printStackTrace();
		}
	}

	public void cancelPowerup(  ) 
	{
			try 
			{			
				if ( ThreadStateOfPowerup.bRunning ) 
				{					
					ThreadStateOfPowerup.bRunning = false;
					// The 300 ms pause gives the playback thread time to see the cleared flag in
					// its 10 ms poll before the lock is taken.
					Thread.sleep( 300 );
				}		
			} catch (InterruptedException e) 
			{			
				e.printStackTrace();
			}
			// wait until the playback thread has released the lock
			mPlaybackThreadLock.lock ();
			mPlaybackThreadLock.unlock ();		
			System.gc ();		
	}
	
	public void sendCommandByString( String strData )
	{	
		String strTemp = null;
		// ID 6 uses a fixed 200 ms lead (10 pairs), a 50000 ms tail (2500 pairs) and the
		// configured baud-rate code; every other ID uses the configured lead and the 6000 ms tail.
		if( 6 == StateMachine.commandID )
		{//set baud rate command
			strTemp = packageCommandSetBaudRate( 200, strData, 
					Integer.toString( myCfgParams.getBaudRate() ), 50000 );	
		}
		else
		{
			strTemp = packageCommand( myCfgParams.getPowerupLastBeforeCMD(), strData, _nPowerupAfterCMD );
		}

		// If the configured lead is under 20 ms, packaging returns null and nothing is sent.
		_myCmdXCommHelper.beginSendCommand( strTemp, false );
	}

	public void sendCommandByString( String strData, boolean bNeedLRC )
	{	
		String strTemp = null;
		if( 6 == StateMachine.commandID )
		{//set baud rate command
			strTemp = packageCommandSetBaudRate( 200, strData, 
					Integer.toString( myCfgParams.getBaudRate() ), 50000 );	
		}
		else if ( 8 == StateMachine.commandID || 
			9 == StateMachine.commandID )
		{
			strTemp = packageCommand( myCfgParams.getPowerupLastBeforeCMD(), strData, _nPowerupAfterCMD, true );
		}
		else
		{
			strTemp = packageCommand( myCfgParams.getPowerupLastBeforeCMD(), strData, _nPowerupAfterCMD );
		}
		
		_myCmdXCommHelper.beginSendCommand( strTemp, false );
	}

	public void cancelSendCommand()
	{
		_myCmdXCommHelper.stopSendCommand();
	}
		
	public void setConfigParams( StructConfigParameters myParams )
	{
		myCfgParams = myParams;
		if ( null != _myCmdXCommHelper )
		{
			_myCmdXCommHelper.setConfigParams( myParams );
		}		
	}
	
	/**
	 * Returns frames per half cycle for an output rate and tone type; pairs not in the table, such
	 * as 48000 with the 2.4K type, fall back to 9.
	 */
	private int getPowerupFrames(int paramInt, int paramType) 
	{
		if ( paramType == PowerupFreq.PowerupWith2_4K) {
			if (paramInt == 8000) {
				return 1;
			} else if (paramInt == 11025) {
				return 2;
			} else if (paramInt == 12000) {
				return 3;
			} else if (paramInt == 16000) {
				return 3;
			} else if (paramInt == 22050) {
				return 4;
			} else if (paramInt == 24000) {
				return 4;
			} else if (paramInt == 32000) {
				return 7;
			} else if (paramInt == 41000) {
				return 8;
			} else if (paramInt == 44100) {
				return 8;
			}
		}else if ( paramType == PowerupFreq.PowerupWith2K) {
			if (paramInt == 8000) {
				return 1;
			} else if (paramInt == 11025) {
				return 2;
			} else if (paramInt == 12000) {
				return 3;
			} else if (paramInt == 16000) {
				return 3;
			} else if (paramInt == 22050) {
				return 4;
			} else if (paramInt == 24000) {
				return 5;
			} else if (paramInt == 32000) {
				return 7;
			} else if (paramInt == 41000) {
				return 9;
			} else if (paramInt == 44100) {
				return 10;
			} else if (paramInt == 48000) {
				return 11;
			}
		}
		
        return 9;
	}

	private String packageCommand( int nPowerupTime, String strData, int nPowerupAfterCMD )
	{
		// Example: a 250 ms lead gives 12 pairs (24 characters) because the division truncates; a
		// lead under 20 ms gives 0 and the method returns null.
		int nPowerupFrames = nPowerupTime / msPerFrame;
		int nPowerupFramesAfterCMD = nPowerupAfterCMD /msPerFrame;
		if ( nPowerupFrames <= 0)
		{
			return null;
		}	
		
		String strPowerupFrames = "";
		
		for ( int i = 0; i < nPowerupFrames; i++)
		{
			strPowerupFrames += "KK";	
		}
		
		String strPowerupFramesAfterCMD = "";
		for ( int i = 0; i < nPowerupFramesAfterCMD; i++)
		{
			strPowerupFramesAfterCMD += "KK";
		}
		
		// For "02522203" with a 200 ms lead the result is 10 "KK", "FF00FF00FF00", "02522203", LRC
		// "71", then 300 "KK".
		String strLRC = getLRC( strData );
		
		return strPowerupFrames + preamble + strData + strLRC + strPowerupFramesAfterCMD;	
	}
	
	private String packageCommand( int nPowerupTime, String strData, int nPowerupAfterCMD, boolean bSkipLRC )
	{
		int nPowerupFrames = nPowerupTime / msPerFrame;
		int nPowerupFramesAfterCMD = nPowerupAfterCMD /msPerFrame;
		if ( nPowerupFrames <= 0)
		{
			return null;
		}	
		
		String strPowerupFrames = "";
		
		for ( int i = 0; i < nPowerupFrames; i++)
		{
			strPowerupFrames += "KK";	
		}
		
		String strPowerupFramesAfterCMD = "";
		for ( int i = 0; i < nPowerupFramesAfterCMD; i++)
		{
			strPowerupFramesAfterCMD += "KK";
		}
		
		String strLRC = getLRC( strData );
		if ( bSkipLRC )
		{
			return strPowerupFrames + preamble + strData + strPowerupFramesAfterCMD;
		}
		
		return strPowerupFrames + preamble + strData + strLRC + strPowerupFramesAfterCMD;	
	}
		
	private String packageCommandSetBaudRate( int nPowerupTime, String strData, String strBaudRate, int nPowerupAfterCMD )
	{
		int nPowerupFrames = nPowerupTime / msPerFrame;
		int nPowerupFramesAfterCMD = nPowerupAfterCMD /msPerFrame;
		if ( nPowerupFrames <= 0)
		{
			return null;
		}	
		
		String strPowerupFrames = "";
		
		for ( int i = 0; i < nPowerupFrames; i++)
		{
			strPowerupFrames += "KK";	
		}
		
		String strPowerupFramesAfterCMD = "";
		for ( int i = 0; i < nPowerupFramesAfterCMD; i++)
		{
			strPowerupFramesAfterCMD += "KK";
		}
		
		// The baud-rate code and the 03 terminator are appended before the LRC, so both are
		// covered: "02534101" at 9600 becomes "025341013503" with LRC "27".
		strData += getBaudRateHex( strBaudRate );
		strData += "03";
		
		String strLRC = getLRC( strData );
		
		return strPowerupFrames + preamble + strData + strLRC + strPowerupFramesAfterCMD;	
	}

	//this function is used to calculate the command's LRC (XOR of all bytes)
	private String getLRC(String paramString) 	
	{
	   // The XOR starts from the first byte, so an empty string throws
	   // ArrayIndexOutOfBoundsException and a null one IllegalArgumentException; the zero bytes
	   // filling the unused upper half of the array leave the XOR unchanged.
	   byte[] preCMDBuff = getByteArray(paramString);
	   byte mLRC = preCMDBuff[0];

	   for (int i = 1; i < preCMDBuff.length; i++)
		mLRC = (byte)(mLRC ^ preCMDBuff[i]);
	   
	   int LRC_int = mLRC & 0xff;
	   // toHexString gives lower case with no leading zero, so a value such as 0x05 is padded to
	   // "05".
	   String mMessage = Integer.toHexString(LRC_int);
	   if (mMessage.length() < 2)
		mMessage = "0" + mMessage;
	   return mMessage;
	}	
	
	private String getBaudRateHex(String paramString) 
	{
		// Any unmatched rate falls back to "35", the 9600 code.
		String str = "35";
		if (paramString.compareTo("38400") == 0)
			str = "37";
		if ( 0 == paramString.compareTo("19200") )
			str = "36";
		if ( 0 == paramString.compareTo("9600") )
			str = "35";
		if ( 0 == paramString.compareTo("4800") )
			str = "34";
		if ( 0 == paramString.compareTo("2400") )
			str = "33";
		return str;
	}	
	
	private byte[] getByteArray(String paramString) 	
	{
	   if (paramString == null)
	      throw new IllegalArgumentException("this hexString must not be empty");
	    paramString = paramString.toLowerCase();
	    
	    // The array is as long as the string; only the first length/2 entries are filled, and an
	    // odd final digit is ignored.
	    byte[] arrayOfByte = new byte[paramString.length()];
	    for (int i = 0; i < arrayOfByte.length / 2; i++) {
	        // Character.digit returns -1 for a non-hex character, and the 0xF mask turns that into
	        // 15.
	        byte b1 = (byte)(0xF & (byte)Character.digit(paramString.charAt(i * 2), 16));
	        byte b2 = (byte)(0xF & (byte)Character.digit(paramString.charAt(i * 2 + 1), 16));
	        arrayOfByte[i] = (byte)(0xF0 & b1 << 4);
	        arrayOfByte[i] = (byte)(arrayOfByte[i] | 0xF & b2);
	     }
	    return arrayOfByte;
	}
	
}
