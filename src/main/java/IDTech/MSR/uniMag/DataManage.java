/*
 * Routes each reply from the reader by the shared static StateMachine.commandID and checks its
 * shape with checkForamt according to StateMachine.commandRequireType. It then updates the shared
 * state and reports to the helper and the uniMagReaderMsg callback. Connection replies (IDs 1 and
 * 2) set uniMagUnit and connectedState and reset both IDs to 0. Command replies (3 to 7, 10, 11)
 * go to onReceiveMsgCommandResult with a remapped ID, and card data (8) goes to
 * onReceiveMsgCardData. The outcome depends on the values both static fields hold when a reply
 * arrives, and checkForamt can itself change them.
 */
package IDTech.MSR.uniMag;

public class DataManage {
	private uniMagReaderHelper mReaderHelper = null;
	private uniMagReaderMsg mCallback = null;
	
	public DataManage(uniMagReaderHelper helper, uniMagReaderMsg iReaderMsg){
		this.mReaderHelper = helper;
		this.mCallback = iReaderMsg;
	}
	
	/**
	 * Logs the raw reply in hex, then dispatches on commandID. An ID with no case, including 0
	 * after a reset, is only logged.
	 */
	public void ProcessCommandResult(byte[] data){
		mReaderHelper.ShowVerboseLogInto("DadaManage>>>>ProcessCommandResult:", "******* ID=" + StateMachine.commandID);
		mReaderHelper.WriteLogIntoFile("DadaManage>>>>ProcessCommandResult:ID=" + StateMachine.commandID + ",data=" + Common.getHexStringFromBytes(data));
		switch (StateMachine.commandID) {
			// Reported with result ID 8 without a format or connection check.
			case 11:{
					mReaderHelper.ReceiveCommandReturn();
					mCallback.onReceiveMsgCommandResult(8, data);
				}
				break;
			case 1:{
					
					mReaderHelper.ShowVerboseLogInto("DadaManage>>>>ProcessCommandResult:", "" + Common.getHexStringFromBytes(data));
					// Only acts while unconnected. After connectedState is set, later replies
					// under ID 1 are only logged.
					if(!StateMachine.connectedState){
					mReaderHelper.ShowVerboseLogInto("DadaManage>>>>to checkForamt:", "****?***");
					// With commandRequireType 1, a successful check has already set commandID to 0
					// and commandRequireType to 6 before this branch continues.
					if(checkForamt(data))
					{
						mReaderHelper.ShowVerboseLogInto("DadaManage>>>>checkForamt:", "****okay***");
						String strReturn = new String(data);
							// indexOf greater than 0 needs "100" after the first character. For
							// example, "X100" (index 1) selects unit 1, but a reply starting with
							// "100" does not. Because this test comes first, a reply that also
							// matches the next test still picks unit 1.
							if (strReturn.indexOf("100")>0){
								StateMachine.uniMagUnit = 1;
		
								StateMachine.connectedState = true;
								// Clearing both IDs sends further replies to the default case
								// until a new command sets them again.
								StateMachine.commandID = 0;
								StateMachine.commandRequireType = 0;
								mReaderHelper.setConnected();
								mReaderHelper.ShowVerboseLogInto("DadaManage>>>>setConnected:", "****okay***");
							} else if (strReturn.startsWith("IDT") 
									|| strReturn.indexOf("SPP")>0) {
								// Matches a reply starting with "IDT" or containing "SPP" past
								// position 0.
								StateMachine.uniMagUnit = 2;

								StateMachine.connectedState = true;
								StateMachine.commandID = 0;
								StateMachine.commandRequireType = 0;
								mReaderHelper.setConnected();
							}else{
								mReaderHelper.ShowVerboseLogInto("DadaManage>>>>Connected :", "****failed***");
							}
					} else {
						mReaderHelper.ShowVerboseLogInto("DadaManage>>>>checkForamt:", "****failed***");
					}
				}
				}
				break;
			case 2:{
					// The braceless if makes the format check run only while unconnected.
					// Requiring a first byte of 6 narrows checkForamt, which under require types 2
					// and 3 also accepts 21.
					if(!StateMachine.connectedState)
					if(checkForamt(data) && (6 == data[0]))
					{
						StateMachine.uniMagUnit = 2;
	
						StateMachine.connectedState = true;
						StateMachine.commandID = 0;
						StateMachine.commandRequireType = 0;
						// TimerManageAll's retry for command 2 reads this flag to stop retrying
						// and continue power-up.
						StateMachine.setBaudRateState = true;
						mReaderHelper.setConnected();
					}
				}
				break;
	
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			{
					int nCommandID = 0;
					// Maps command IDs 3 to 7 onto callback IDs 1 to 5. For example, commandID 5
					// is reported as 3.
					nCommandID = (3 == StateMachine.commandID)?1:nCommandID;
					nCommandID = (4 == StateMachine.commandID)?2:nCommandID;
					nCommandID = (5 == StateMachine.commandID)?3:nCommandID;
					nCommandID = (6 == StateMachine.commandID)?4:nCommandID;
					nCommandID = (7 == StateMachine.commandID)?5:nCommandID;
					// A rejected reply leaves commandID set, so the timer's retry and timeout
					// logic still sees the command as pending.
					if(StateMachine.connectedState && checkForamt(data))
					{
						mCallback.onReceiveMsgCommandResult(nCommandID, data);
						mReaderHelper.ShowVerboseLogInto("DadaManage>>>>", ">>>>>> ReceiveCommandReturn");
						mReaderHelper.ReceiveCommandReturn();
						mReaderHelper.ShowVerboseLogInto("DadaManage>>>>cmdUnknown", ">>>>>> data received");
						StateMachine.commandID = 0;
						StateMachine.commandRequireType = 0;
					}
				}
				break;
			case 8:{
					if(StateMachine.connectedState && checkForamt(data))
					{
						// Keeps only bit 0x04 of the status byte, so the flag is 0 or 4. For
						// example, a first byte of 0x06 gives 4.
						byte nTrackErrorFlag = (byte)((data[0]&0x04));
						// Under require type 4 the check guarantees at least two bytes, so the
						// payload holds at least one byte. commandID is not cleared here, so later
						// card replies are also handled by this case.
						byte[] cardData = new byte[data.length-1];
						System.arraycopy(data, 1, cardData, 0, cardData.length);
						mReaderHelper.setSwiptedOkCard();
						mCallback.onReceiveMsgCardData(nTrackErrorFlag, cardData);
					}
				}
				break;
			case 10:{
					// The single result byte starts at 0 and is always reported with ID 7.
					byte[] newData = new byte[1];
					newData[0] = (byte)0;
					if ((1 == StateMachine.uniMagUnit)
							|| (StateMachine.uniMagUnit == 0)) {
						String strReturn = new String(data);
						mReaderHelper.ShowVerboseLogInto("DadaManage>>>>checkHealth", "Powerup=" + strReturn);
						// For units 0 and 1, the result becomes 6 on a recognised power-up string.
						// Otherwise 0 is still reported.
						if (strReturn.indexOf("100")>0 
								|| strReturn.startsWith("IDT") 
								|| strReturn.indexOf("SPP")>0)
							newData[0] = 6;
						
	
						mReaderHelper.ReceiveCommandReturn();
						mCallback.onReceiveMsgCommandResult(7, newData);
					}
					if (2 == StateMachine.uniMagUnit) {
						// Unit 2 copies a first byte of 6 or 21 into the result. Any other first
						// byte produces no callback.
						if ((6 == data[0])
								|| (21 == data[0])) {
							newData[0] = 21;
							if (6 == data[0])
								newData[0] = 6;
							mReaderHelper.ReceiveCommandReturn();
							mCallback.onReceiveMsgCommandResult(7, newData);
						}
					}

				}
				break;

			default:break;
		}
	}
	
		
	//Verify the data format if unimag command return
	private boolean checkForamt(byte[] data)
	{
		mReaderHelper.ShowVerboseLogInto("DadaManage>>>>>>>>checkForamt", ":commandRequireType=" + StateMachine.commandRequireType);
		// Under commandRequireType 2 or 3, only a first byte of 6 or 21 passes. Type 4 checks card
		// framing, type 1 a trailing carriage return, and type 5 the power-up strings. Type 6, 0
		// and other values return false.
		switch (StateMachine.commandRequireType) {
			case 2:
			{
				if(6 != data[0] && 21 != data[0])
					return false;
				return true;
			}
			case 3:
			{
				if(6 == data[0] || 21 == data[0])
					return true;
				else
					return false;
			}
			case 4:
			{
				// Needs a status byte plus at least one payload byte.
				if(data.length < 2)
					return false;

				byte nTrackErrorFlag = (byte)((data[0]&0x04));
				byte[] allData = new byte[data.length-1];
				System.arraycopy(data, 1, allData, 0, allData.length);
				
				String strTemp = Common.getHexStringFromBytes(allData);
				String strReturn = new String(allData);
				int nIndex = strReturn.indexOf("TSPPMSR");
				// Filter out the return string of "IDTECH" and "IDTECHSPPMSR"
				if ((nIndex >= 0 && nIndex <= 2) || strReturn.startsWith("IDT")) {
					// Length counts characters of the decoded payload. For example, a 14-character
					// payload starting with "IDT" is rejected, while a 15-character one goes on to
					// the framing checks.
					if (strReturn.length() < 15)
						return false;
				}
				// Flag 0 needs the payload's hex text to end in "0d". Flag 4 needs STX first and
				// ETX last. Anything else is rejected.
				if(nTrackErrorFlag == 0 && strTemp.endsWith("0d"))
				{
						return true;
					
				} else if(nTrackErrorFlag == 4 && strTemp.startsWith("02")) // STX = 0x02
				{   
					
					if(strTemp.endsWith("03")) // ETX = 0x03
					{
							return true;
					}
					else
					{
						mReaderHelper.ShowVerboseLogInto("**Card Data**", "***Not end with 03***");
					}

				}
				return false;
			}
			
			case 1:
			{
				
				// Accepting the trailing carriage return also clears commandID and switches to
				// require type 6, so the next check under type 6 returns false.
				if(data[data.length-1] == 13) //'\r'
				{
					StateMachine.commandID = 0;
					StateMachine.commandRequireType = 6;
					return true;
				}
				break;
			}
		
			case 6:{
				// Clears commandID and falls through to a false result.
				StateMachine.commandID = 0;
				break;
			}
			case 5:{
				// This case has no break, so a non-matching reply runs into default and returns
				// false.
				String strReturn = new String(data);
				if (strReturn.indexOf("100")>0 
						|| strReturn.startsWith("IDT")
						|| strReturn.indexOf("SPP")>0)
					return true;

			}
			
			default:break;
		}
		
		return false;
	}		
}
