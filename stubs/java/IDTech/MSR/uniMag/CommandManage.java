/*
 * Stand-in for the reader-side command sequencer of the IDTech uniMag SDK (part of the vendor's
 * device driver, not in this tree). It drives the bundled CommandManageHelper (power-up tone and
 * command framing) and TimerManageAll (retries and timeouts). The wire strings of the connect,
 * swipe and health commands are not known, so those steps only power the reader, which answers a
 * power-up with its id; only the baud-rate command (02534101) is framed and played.
 */
package IDTech.MSR.uniMag;

import IDTech.MSR.XMLManager.StructConfigParameters;

import android.content.Context;

public class CommandManage {
	private uniMagReaderHelper mReaderHelper = null;
	private CommandManageHelper _myCmdHelper = null;
	private TimerManageAll _myTimerManage = null;

	public CommandManage(uniMagReaderMsg msg, Context context) {
		_myCmdHelper = new CommandManageHelper(context);
		_myTimerManage = new TimerManageAll(this, msg);
	}

	/**
	 * Must come before any power-up: the tone thread reads the helper (and the config) after
	 * taking its lock.
	 */
	public void setReaderHelper(uniMagReaderHelper readerHelper) {
		mReaderHelper = readerHelper;
		_myCmdHelper.setReaderHelper(readerHelper);
	}

	public void setConfigParams(StructConfigParameters cfgParams) {
		_myCmdHelper.setConfigParams(cfgParams);
	}

	/**
	 * Powers the reader and waits for its id string (DataManage, command 1). bByPass arms the
	 * timer: two retries, then the baud-rate command.
	 */
	public void connectUnimag(boolean bByPass) {
		mReaderHelper.ShowVerboseLogInto("CommandManage>>>>", "connectUnimag");
		StateMachine.connectedState = false;
		StateMachine.commandRequireType = 5;
		StateMachine.commandID = 1;
		_myCmdHelper.powerupWith2_4KHz();
		if (bByPass)
			_myTimerManage.startTimerCheck(2);
	}

	/**
	 * bByPass is set when the timer itself cancels, so the timer is left running.
	 */
	public void cancelConnectUnimag(boolean bByPass) {
		if (!bByPass)
			_myTimerManage.stopTimer();
		_myCmdHelper.cancelPowerup();
	}

	public void sendCommandSetBaudRate(boolean bByPass) {
		mReaderHelper.ShowVerboseLogInto("CommandManage>>>>", "sendCommandSetBaudRate");
		_myCmdHelper.cancelPowerup();
		StateMachine.setBaudRateState = false;
		StateMachine.commandRequireType = 1;
		// The helper picks baud-rate packaging on command ID 2.
		StateMachine.commandID = 2;
		_myCmdHelper.sendCommandByString("02534101");
		if (bByPass)
			_myTimerManage.startTimerCheck(2, 10000);
	}

	public void cancelCommandSetBaudRate() {
		StateMachine.commandID = 0;
		_myCmdHelper.cancelSendCommand();
	}

	public void cancelSendCommand() {
		StateMachine.commandID = 0;
		_myCmdHelper.cancelSendCommand();
	}

	public void continuePowerup() {
		_myCmdHelper.powerupWith2_4KHz();
	}

	/**
	 * A uniMag answers a power-up with its id, which DataManage checks as the health reply.
	 */
	public void sendCommandHealthCheck(boolean bByPass) {
		StateMachine.commandID = 10;
		_myCmdHelper.powerupWith2_4KHz();
		if (bByPass)
			_myTimerManage.startTimerCheck(2);
	}

	/**
	 * Powers the reader and waits for a card (command 8, card-data replies). The timer's first
	 * tick, after nTimeout ms, stops the swipe and reports the timeout.
	 */
	public void startSwipeCard(int nTimeout) {
		mReaderHelper.ShowVerboseLogInto("CommandManage>>>>", "startSwipeCard");
		StateMachine.commandRequireType = 4;
		StateMachine.commandID = 8;
		_myCmdHelper.powerupWith2_4KHz();
		_myTimerManage.startTimerCheck(1, nTimeout);
	}

	public void StopSwipeCard() {
		_myTimerManage.stopTimer();
		StateMachine.commandID = 0;
		_myCmdHelper.cancelPowerup();
	}

	/**
	 * A reply arrived: stop waiting and stop sending.
	 */
	public void commandReturned() {
		_myTimerManage.stopTimer();
		_myCmdHelper.cancelSendCommand();
	}

	public void stopAll() {
		_myTimerManage.stopTimer();
		StateMachine.commandID = 0;
		_myCmdHelper.cancelSendCommand();
		_myCmdHelper.cancelPowerup();
	}
}
