package IDTech.MSR.uniMag.UniMagTools;

import IDTech.MSR.uniMag.StateMachine;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The firmware tool's twin of IDTech.MSR.uniMag.TimerManageAll. On each tick it sends the pending
 * tool command again. Once the retry budget is spent, it cancels the command and reports the
 * timeout: challenge steps (IDs 6, 7, 10) as challenge result 204, update steps (IDs 8, 9, 11)
 * through CommandManage.msgCommandTimeout as update result 303.
 */
public class TimerManageAll {
	private Timer mTimoutTimer = null;
	private CommandManage myCM = null;
	private int _nTry2Check = 0;
	private int _nTry2CheckMaxTimers = 2;

	private uniMagReaderToolsMsg _cbMagReaderMsg = null;

	public TimerManageAll(CommandManage cm, uniMagReaderToolsMsg magReaderMsg) {
		this.myCM = cm;
		this._cbMagReaderMsg = magReaderMsg;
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
		stopTimer();
		mTimoutTimer = new Timer();
		mTimoutTimer.schedule(new TimerTaskManage(), nDelay, nInterval);
	}

	private class TimerTaskManage extends TimerTask {
		@Override
		public void run() {
			// A tick already queued when stopTimer ran finds mTimoutTimer null and does nothing.
			if (null == mTimoutTimer)
				return;
			if (_nTry2Check < _nTry2CheckMaxTimers) {
				ProcessTryAgain();
				_nTry2Check++;
			} else {
				ProcessTimeout();
			}
		}
	}

	private void ProcessTryAgain() {
		switch (StateMachine.commandID) {
		case 6:
			myCM.cancelCommandSetBaudRate();
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			myCM.sendCommandSetBaudRate(false);
			break;
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
			// Sends the same command string again; the running timer keeps counting.
			myCM.sendCommandByString(false, false);
			break;
		default:
			// No tool command is pending.
			stopTimer();
			break;
		}
	}

	private void ProcessTimeout() {
		int nCommandID = StateMachine.commandID;
		stopTimer();
		switch (nCommandID) {
		case 6:
		case 7:
		case 10:
			myCM.cancelSendCommand();
			_cbMagReaderMsg.onReceiveMsgChallengeResult(204, null);
			break;
		case 8:
		case 9:
		case 11:
			// Cancelling sets the command ID back to 5, the ID the tools helper reports timeouts
			// for unless a failure reply was already recorded.
			myCM.cancelSendCommand();
			myCM.msgCommandTimeout(StateMachine.commandID, 303);
			break;
		default:
			break;
		}
	}
}
