/*
 * Runs one reader command exchange: most send methods first cancel any send in progress and record
 * the command kind and number in the shared StateMachine fields. They then restart data retrieval,
 * wait 300 ms and pass the stored hex command string to CommandManageHelper, optionally arming the
 * TimerManageAll retry timer. The command number has to be written before the helper is called,
 * because the helper reads StateMachine.commandID to choose how to frame the string.
 * setReaderHelper and setConfigParams need to be called before any send, since logging and framing
 * dereference what they store.
 */
package IDTech.MSR.uniMag.UniMagTools;

import IDTech.MSR.XMLManager.StructConfigParameters;
import IDTech.MSR.uniMag.DataRetrieve;
import IDTech.MSR.uniMag.StateMachine;

import android.content.Context;

public class CommandManage {
	private uniMagSDKToolsHelper mReaderHelper = null;

	private CommandManageHelper _myCmdHelper = null;
	private DataRetrieve _myDataRetrieve = null;
	private TimerManageAll _myTimerManage = null;

	
	/**
	 * Last command string set by a send method; sendCommandByString sends whatever it holds at
	 * that moment.
	 */
	private String _strCommandData = null;
	/**
	 * Try count given to the timer check by the baud-rate, download and one-argument send paths;
	 * the two-argument send arms its timer with 1 instead.
	 */
	private int _mxTryTimes = 2;
	/**
	 * Pause in milliseconds that SleepHere inserts between starting retrieval and handing the
	 * command over.
	 */
	private int _mSleepTimers = 300;
	
	public CommandManage(uniMagReaderToolsMsg handler, Context context)	
	{	
		_myCmdHelper = new CommandManageHelper(context);

		if (_myDataRetrieve == null)
		{
			_myDataRetrieve = new DataRetrieve( context);
		}	
		if (_myTimerManage == null)
		{
			_myTimerManage = new TimerManageAll( this, handler );
		}

	}
	
	public void setReaderHelper( uniMagSDKToolsHelper readerHelper )
	{
		this.mReaderHelper = readerHelper;
	}

	/**
	 * Sets commandID to 6 so the helper appends the configured baud-rate code and uses a 200 ms
	 * lead; unlike the other send methods it does not cancel an earlier send first.
	 */
	public void sendCommandSetBaudRate( boolean bByPass )
	{
		mReaderHelper.ShowVerboseLogInto("CommandManager>>>>try connect by command", "sendCommandSetBaudRate");		
		_strCommandData = "02534101"; 
		
		// Retrieval is started before the pause and the send, so it has been running 300 ms by the
		// time the command is handed to the helper.
		_myDataRetrieve.RetrieveData();
		SleepHere();
		
		StateMachine.setBaudRateState = false;
		StateMachine.commandRequireType = 1;
		StateMachine.commandID = 6;

		_myCmdHelper.sendCommandByString( _strCommandData );	

		if ( bByPass )
		{
			_myTimerManage.startTimerCheck(_mxTryTimes, 10000 );
		}
	}
	public void cancelCommandSetBaudRate(  )
	{
		StateMachine.commandID = 5;
		_myCmdHelper.cancelSendCommand();
		_myDataRetrieve.cancelRetrieveData();
	}

	/**
	 * Sets commandID to 5 before stopping the helper and retrieval; each send method that calls
	 * this then overwrites commandID with its own number.
	 */
	public void cancelSendCommand()
	{
		mReaderHelper.ShowVerboseLogInto("CommandManager>>>>cmdUnknown", ">>>>>>cancelSendCommand");
		StateMachine.commandID = 5;
		_myCmdHelper.cancelSendCommand();
		_myDataRetrieve.cancelRetrieveData();
	}		
	
	/**
	 * With bByPass true a running timer check is left armed; only retrieval and the power-up tone
	 * are stopped.
	 */
	public void cancelPowerupUnimag( boolean bByPass )
	{
		if ( !bByPass )
		{
			cancelTimerManage();
		}
		_myDataRetrieve.cancelRetrieveData();
		SleepHereForAlly();		
		_myCmdHelper.cancelPowerup();
	}
	
	public boolean sendCommandGetVersion( boolean bByPass )
	{
		// Cancelling resets commandID to 5, so the new number must be set after this call, never
		// before it.
		cancelSendCommand();

		StateMachine.commandRequireType = 2;		
		StateMachine.commandID = 7;
		
		_strCommandData = "02522203"; 
		sendCommandByString( bByPass );
		
		return true;		
	}
	
	public boolean sendCommandGetChallenge( boolean bByPass )
	{
		cancelSendCommand();
		
		StateMachine.commandRequireType = 2;
		StateMachine.commandID = 10;
		
		_strCommandData = "02528003";
		
		sendCommandByString( bByPass );
		
		return true;		
	}		
	
	public boolean sendCommandEnterBootloadMode(String mHeaderString, boolean bByPass )
	{
		cancelSendCommand();
		
		StateMachine.commandRequireType = 2;
		StateMachine.commandID = 11;

		if ( null != mHeaderString )
		{
			_strCommandData = "02537009FF" + mHeaderString +"03";
		}
		
		sendCommandByString( bByPass );
		
		return true;		
	}

	//download a firmware block after entering boot loader mode 
	public boolean sendCommandDownloadBINBlock( String strBinBlock, boolean bByPass )
	{	
		// The two-argument send with commandID 8 makes the helper frame the block with no LRC
		// appended, so the block goes out exactly as given between preamble and trailing power-up.
		cancelSendCommand();
		
		StateMachine.commandRequireType = 3;
		StateMachine.commandID =  8;
		
		if ( null != strBinBlock )
		{
			_strCommandData = strBinBlock;
		}
		mReaderHelper.WriteLogIntoFile(_strCommandData);
		// The send is passed false, so bByPass is applied below with its own 10000 timer value
		// instead of the 6000 single-try one.
		sendCommandByString( false, false );
		
		if ( bByPass )
		{
			_myTimerManage.startTimerCheck(_mxTryTimes, 10000 );			
		}
		
		return true;
	}

	public boolean sendCommandEndDownloadBINBlock( String strBinBlock, boolean bByPass )
	{	
		cancelSendCommand();
		
		StateMachine.commandRequireType = 4;
		StateMachine.commandID =  9;
		
		if ( null != strBinBlock )
		{
			_strCommandData = strBinBlock;
		}
		mReaderHelper.WriteLogIntoFile(_strCommandData);
		sendCommandByString( false, false );
		
		if ( bByPass )
		{
			_myTimerManage.startTimerCheck(_mxTryTimes, 10000 );			
		}
		
		return true;
	}
	
	/**
	 * Stops any power-up tone and restarts retrieval (cancel, then start) before the 300 ms pause
	 * and the send.
	 */
	public void sendCommandByString( boolean bByPass )
	{
		_myCmdHelper.cancelPowerup();
		_myDataRetrieve.cancelRetrieveData();

		_myDataRetrieve.RetrieveData();
		
		SleepHere();		
		_myCmdHelper.sendCommandByString( _strCommandData );
		
		if ( bByPass )
		{
			_myTimerManage.startTimerCheck( _mxTryTimes, 8000 );
		}
	}
	
	public void sendCommandByString( boolean bByPass, boolean bNeedLRC )
	{
		_myCmdHelper.cancelPowerup();
		_myDataRetrieve.cancelRetrieveData();

		mReaderHelper.ShowVerboseLogInto("CommandManager>>>>RetrieveData", ">>>>>sendCommandByString ");
		
		_myDataRetrieve.RetrieveData();
		SleepHere();		
		_myCmdHelper.sendCommandByString( _strCommandData, bNeedLRC );
		
		if ( bByPass )
		{
			// This path arms the timer with a single try and 6000, not _mxTryTimes.
			_myTimerManage.startTimerCheck( 1, 6000 );
		}		
	}	

	
	/**
	 * TimerManageAll receives this instance in the constructor; this forwards the try count and
	 * timer ID on to the reader helper.
	 */
	public void msgCommandTimeout( int nTimes, int nTimerID )
	{
		mReaderHelper.msgCommandTimeout( nTimes, nTimerID );			
	}
		
	public void setConfigParams( StructConfigParameters myParams )
	{
		if ( null != _myCmdHelper )
		{
			_myCmdHelper.setConfigParams( myParams );
		}
		if ( null != _myDataRetrieve )
		{
			_myDataRetrieve.setConfigParams( myParams );
		}		
	}
	public void setWaveParser( wavParser waveParse )
	{
		if ( null != _myDataRetrieve )
		{
			_myDataRetrieve.setWaveParser( waveParse );
		}
	}
	
	private void cancelTimerManage()
	{
		_myTimerManage.stopTimer();
	}
	
	/**
	 * Blocks the calling thread for _mSleepTimers ms; an interrupt is printed and ends the wait
	 * early.
	 */
	private void SleepHere( ) 
	{		
		try 
		{			
			Thread.sleep( _mSleepTimers );		
		}
		catch (InterruptedException e) 
		{				
			e.printStackTrace();		
		}
		
	}
    private void SleepHereForAlly()
    {
    }
}
