package IDTech.MSR.uniMag.UniMagTools;

/**
 * Listener of the firmware tool (uniMagSDKToolsHelper). Calls come on the tool's threads.
 * <p>
 * Challenge results: 201 challenge received, an 8-byte password is needed; 202 the reader refused
 * the challenge; 203 no firmware file loaded; 204 the reader did not answer; 205 the reader needs
 * no password.
 * <p>
 * Update results: 301 firmware written; 302 the reader refused a step; 303 the reader did not
 * answer; 306 no firmware file loaded; 307 no usable challenge result; 308 password missing or not
 * 8 bytes.
 */
public interface uniMagReaderToolsMsg {

	public void onReceiveMsgChallengeResult(int result, byte[] challenge);

	public void onReceiveMsgUpdateFirmwareResult(int result);

	/**
	 * The 1-based number of the firmware block being sent, 1 to 53.
	 */
	public void onReceiveMsgUpdateFirmwareProgress(int block);
}
