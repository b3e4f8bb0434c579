package IDTech.MSR.uniMag.UniMagTools;

import IDTech.MSR.uniMag.Common;
import IDTech.MSR.uniMag.StateMachine;

/**
 * The firmware tool's twin of IDTech.MSR.uniMag.DataManage: routes a decoded reply from the reader
 * to the step of the firmware update held in StateMachine.commandID, and moves the update on.
 * Replies are checked by StateMachine.commandRequireType: type 1 must end with CR, types 2 to 4
 * must start with ACK (6) or NAK (21).
 */
public class DataManage {
	private uniMagSDKToolsHelper mToolsHelper = null;
	private uniMagReaderToolsMsg mCallback = null;

	public DataManage(uniMagSDKToolsHelper helper, uniMagReaderToolsMsg iReaderMsg) {
		this.mToolsHelper = helper;
		this.mCallback = iReaderMsg;
	}

	public void ProcessCommandResult(byte[] data) {
		mToolsHelper.WriteLogIntoFile("DataManage>>>>ProcessCommandResult:ID=" + StateMachine.commandID + ",data=" + Common.getHexStringFromBytes(data));
		if (!checkFormat(data))
			return;
		boolean bAck = (6 == data[0]);
		switch (StateMachine.commandID) {
		case 6:
			// The baud rate is set, so the challenge is asked for next.
			StateMachine.setBaudRateState = true;
			mToolsHelper.ReceiveCommandReturn();
			mToolsHelper.sendCommandGetChallenge();
			break;
		case 7:
			mToolsHelper.ReceiveCommandReturn();
			break;
		case 10: {
			mToolsHelper.ReceiveCommandReturn();
			if (bAck) {
				// The bytes after the ACK are the challenge. Without 8 of them the reader asks for
				// no password.
				byte[] challenge = new byte[data.length - 1];
				System.arraycopy(data, 1, challenge, 0, challenge.length);
				int nResult = (challenge.length >= 8) ? 201 : 205;
				mToolsHelper.setChallengeResult(nResult);
				mCallback.onReceiveMsgChallengeResult(nResult, challenge);
			} else {
				mToolsHelper.setChallengeResult(202);
				mCallback.onReceiveMsgChallengeResult(202, null);
			}
		}
			break;
		case 11:
			if (bAck) {
				mToolsHelper.ReceiveCommandReturn();
				mToolsHelper.sendBlocks();
			} else {
				failed();
			}
			break;
		case 8:
			if (bAck) {
				if (mToolsHelper.isFinishedBlockDownload())
					mToolsHelper.sendCommandEndDownloadBINBlock();
				else
					mToolsHelper.sendCommandDownloadNextBINBlock(mToolsHelper.getCurrentBlockNum() + 1);
			} else {
				failed();
			}
			break;
		case 9:
			if (bAck) {
				mToolsHelper.ReceiveCommandReturn();
				mCallback.onReceiveMsgUpdateFirmwareResult(301);
			} else {
				failed();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * A refused update step ends the update: the failed command is recorded with code 302, the
	 * wait for its reply stops and 302 is reported.
	 */
	private void failed() {
		mToolsHelper.setCommandFailedResult(StateMachine.commandID, 302);
		mToolsHelper.ReceiveCommandReturn();
		mCallback.onReceiveMsgUpdateFirmwareResult(302);
	}

	private boolean checkFormat(byte[] data) {
		if (data == null || data.length == 0)
			return false;
		switch (StateMachine.commandRequireType) {
		case 1:
			return (13 == data[data.length - 1]);
		case 2:
		case 3:
		case 4:
			return (6 == data[0] || 21 == data[0]);
		default:
			return false;
		}
	}
}
