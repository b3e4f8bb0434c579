package IDTech.MSR.uniMag;

/**
 * Listener for what the reader reports. Calls come on the SDK's threads (the timer thread for
 * timeouts), not on the UI thread.
 */
public interface uniMagReaderMsg {

	/**
	 * Reply to a reader command: code 1-5 for command IDs 3-7, 8 for command 11, 7 for a health
	 * check and for any command timeout. When a retry gives up, data is one zero byte.
	 */
	public void onReceiveMsgCommandResult(int code, byte[] data);

	/**
	 * A swiped card. trackErrorFlag is 0 for plain card data ending in CR, or 4 for data framed by
	 * STX (0x02) and ETX (0x03).
	 */
	public void onReceiveMsgCardData(byte trackErrorFlag, byte[] cardData);

	/**
	 * No reader answered, or no card was swiped in time.
	 */
	public void onReceiveMsgTimeout(String message);
}
