/*
 * Runs a repeating java.util.Timer that retries or abandons the pending reader command named by
 * StateMachine.commandID. Each tick calls ProcessTryAgain while _nTry2Check is below
 * _nTry2CheckMaxTimers. Ticks after that call ProcessTimeout until the timer is stopped. Both
 * handlers act through CommandManage and report to uniMagReaderMsg. The tick counter is reset by
 * stopTimer, startTimer and several handler branches, so those branches restart the count.
 */
package IDTech.MSR.uniMag;

import java.util.Timer;
import java.util.TimerTask;

public class TimerManageAll {
	private Timer mTimoutTimer = null;
	private CommandManage myCM = null;
	private int _nTry2Check = 0;
	private int _nTry2CheckMaxTimers = 2;
	private String strConnectTimeoutNote = "Timeout error. Cannot find UniMag reader, please check the device connection";
	private String strSwipeTimeoutNote = "Timeout error. Please press 'Command' button to check health or swipe card again.";

	private uniMagReaderMsg _cbMagReaderMsg = null;

	public TimerManageAll(CommandManage cm, uniMagReaderMsg magReaderMsg) {
		this.myCM = cm;
		this._cbMagReaderMsg = magReaderMsg;
	}

	public void startTimerCheck(int nMaxTries) {
		this._nTry2CheckMaxTimers = nMaxTries;
		// First tick after 4000 ms, then every 5000 ms.
		startTimer(4000,
				5000);
	}

	public void startTimerCheck(int nMaxTries, int timeout) {
		this._nTry2CheckMaxTimers = nMaxTries;
		startTimer(timeout, timeout);
	}

	public void stopTimer() {
		_nTry2Check = 0;
		if (null != mTimoutTimer) {
			mTimoutTimer.cancel();
			mTimoutTimer = null;
		}
	}

	private void startTimer(int nDelay, int nInterval) {
		_nTry2Check = 0;
		if (null == mTimoutTimer) {
			mTimoutTimer = new Timer();
			mTimoutTimer.schedule(new TimerTaskManage(), nDelay, nInterval);
		} else {
			// stopTimer always sets mTimoutTimer to null, so the inner check passes and the old
			// task is replaced rather than duplicated.
			stopTimer();
			if (null == mTimoutTimer) {
				mTimoutTimer = new Timer();
				mTimoutTimer.schedule(new TimerTaskManage(), nDelay, nInterval);
			}
		}
	}

	private class TimerTaskManage extends TimerTask {
		@Override
		public void run() {
			// For example, with nMaxTries 2, ticks one and two retry, and tick three and every
			// later one time out.
			if (_nTry2Check < _nTry2CheckMaxTimers) {
				// Skips work when the timer was stopped after this tick began.
				if (null != mTimoutTimer) {
					ProcessTryAgain();
					_nTry2Check++;
				}
			} else if (_nTry2Check >= _nTry2CheckMaxTimers) {
				if (null != mTimoutTimer) {
					ProcessTimeout();
				}
			}
		}
	}

	private void ProcessTryAgain() {
		switch (StateMachine.commandID) {
		case 1:
			if (!StateMachine.connectedState) {
				// Cancels the connect attempt, waits 300 ms, then reconnects with false.
				myCM.cancelConnectUnimag(true);
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				myCM.connectUnimag(false);
			}
			break;

		case 2:
			// Once DataManage sets setBaudRateState, the retry stops the timer and continues
			// power-up instead of resending.
			if (!StateMachine.setBaudRateState){
				myCM.cancelCommandSetBaudRate();
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				myCM.sendCommandSetBaudRate(false);
			} else{
				if (null != mTimoutTimer) {
					myCM.cancelCommandSetBaudRate();
					stopTimer();
					_nTry2Check = 0;
					myCM.continuePowerup();
				}
			}
			break;

		case 8:{
			if (null != mTimoutTimer) {
				myCM.StopSwipeCard();
			}
			// No swipe timeout message is sent while commandRequireType is 6.
			if (6 != StateMachine.commandRequireType)
				_cbMagReaderMsg.onReceiveMsgTimeout(strSwipeTimeoutNote);

			_nTry2Check = 0;
		}
			
			break;
			
		case 10:{
			if (null != mTimoutTimer) {
				myCM.sendCommandHealthCheck(false);
			}
		}
			break;
		case 9:
			break;
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 11: {
			int nCommandID = 0;
			// Commands 3 to 7 map to 1 to 5, and 11 keeps 0. For example, commandID 11 is reported
			// as result ID 0 with data {0}. These commands give up on the first retry tick instead
			// of resending.
			nCommandID = (3 == StateMachine.commandID) ? 1
					: nCommandID;
			nCommandID = (4 == StateMachine.commandID) ? 2
					: nCommandID;
			nCommandID = (5 == StateMachine.commandID) ? 3
					: nCommandID;
			nCommandID = (6 == StateMachine.commandID) ? 4
					: nCommandID;
			nCommandID = (7 == StateMachine.commandID) ? 5
					: nCommandID;

			if (null != mTimoutTimer) {
				myCM.cancelSendCommand();
				stopTimer();
			}
			_nTry2Check = 0;
			byte[] newData = new byte[1];
			newData[0] = (byte) 0;
			_cbMagReaderMsg.onReceiveMsgCommandResult(nCommandID, newData);
			myCM.continuePowerup();
		}
			break;
		default:
			if (null != mTimoutTimer) {
				myCM.cancelSendCommand();
				stopTimer();
			}
			_nTry2Check = 0;

			myCM.continuePowerup();
			break;
		}
	}

	private void ProcessTimeout() {
		switch (StateMachine.commandID) {
		case 1:{
			stopTimer();
			myCM.cancelConnectUnimag(true);
			_nTry2Check = 0;
			
			// A connect timeout moves on to a baud-rate attempt with the baud flag cleared.
			StateMachine.setBaudRateState = false;
			
			PowerOffUniMagII();
			
			myCM.sendCommandSetBaudRate(true);
			}
			break;
			
		case 2:{
			if (null != mTimoutTimer) {
				myCM.cancelCommandSetBaudRate();
				stopTimer();
			}
			_nTry2Check = 0;
			
			
			// A timed-out baud-rate attempt is reported as a connection timeout.
			_cbMagReaderMsg.onReceiveMsgTimeout(strConnectTimeoutNote);
		}
		
			break;
		case 8:{
			if (null != mTimoutTimer) {
				myCM.StopSwipeCard();
			}
			if (6 != StateMachine.commandRequireType)
				_cbMagReaderMsg.onReceiveMsgTimeout(strSwipeTimeoutNote);

			_nTry2Check = 0;
		}
			
			break;
		case 3:
		case 4:
		case 5:
		case 6:
		case 7: 
		case 10:
		case 11:
		{
			if (null != mTimoutTimer) {
				myCM.cancelSendCommand();
				stopTimer();
			}
			_nTry2Check = 0;
			byte[] newData = new byte[1];
			newData[0] = (byte) 0;
			// Every command in this group is reported as ID 7 with result byte 0.
			_cbMagReaderMsg.onReceiveMsgCommandResult(7, newData);
			myCM.continuePowerup();
		}
			
			break;
		default:
			// For commandID 0, 9 or any unlisted value, nothing happens and the timer keeps
			// ticking.
			break;
		}
	}
	
	private void PowerOffUniMagII()
	{
	}
}
