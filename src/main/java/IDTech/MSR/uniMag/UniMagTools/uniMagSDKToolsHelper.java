/*
 * Loads a firmware image from a file into fixed 256-byte blocks padded with 0xFF, computes a
 * CRC-CCITT over them, and drives the update through CommandManage: a challenge, entry into
 * bootloader mode, one frame per block with its own CRC, then an end frame. The reader helper and
 * its configuration are pulled from a uniMagReader by reflection. Device replies go to DataManage.
 * The send methods lock the Lock given to setCommandSyncSignal, so that Lock has to be set before
 * any of them runs. setCfgParas and setFirmwareBINFile have to succeed before getChallenge or
 * updateFirmware will start anything.
 */
package IDTech.MSR.uniMag.UniMagTools;

import IDTech.MSR.XMLManager.StructConfigParameters;
import IDTech.MSR.uniMag.Common;
import IDTech.MSR.uniMag.uniMagReader;
import IDTech.MSR.uniMag.uniMagReaderHelper;
import IDTech.MSR.uniMag.uniMagReaderToolProxy;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Field;

public class uniMagSDKToolsHelper implements uniMagReaderToolProxy {
	/**
	 * Image capacity in blocks. readBinFile rejects a file whose count of whole 256-byte blocks
	 * exceeds this.
	 */
	private int NumberOfBlock = 53;

	/**
	 * Written by PadingFirmwareData and read one row per frame by sendCommandDownloadBINBlock.
	 */
	private byte[][] FirmwareData = new byte[NumberOfBlock][256];
	private int nCount = 0;
	private short BlockLength = 256;
	private boolean bConfigParams = false;
	/**
	 * Stays -1 until a file has been padded, then holds the CRC of all 53 blocks.
	 */
	private int CRC_Total = -1;
	private int P_CCITT = 0x1021;
	private int crc_tabccitt[] = new int[256];
	private boolean crc_tabccitt_init = false;
	private boolean bReadBinFileState = false;
	/**
	 * Set through setChallengeResult. updateFirmware accepts only 201, which requires a password,
	 * and 205, which drops it.
	 */
	private int nChallengeResult = 0;
	private StructConfigParameters myConf = null;
	private final int NONE_INITIAL = -1;
	
	private uniMagReaderHelper myUniMagReaderHelper = null;
	private uniMagReaderToolsMsg _cbMagReaderMsg = null;
	private CommandManage _mCmdManage = null;
	private DataManage mDataManage = null;
	
	private wavParser myWavParser = null;
	
	/**
	 * ID whose timeout msgCommandTimeout reports. The send methods reset it to 5.
	 */
	int commandIDWithFailedResult = 5;
	int commandFailureCode = 0;
	
	private java.util.concurrent.locks.Lock mCommandLock = null;
	
	/**
	 * The parser reports back to this object, and the command manager gets both the parser and
	 * this object as its reader helper. Configuration is not set here, so bConfigParams stays
	 * false until setCfgParas receives a non-null value.
	 */
	public uniMagSDKToolsHelper(uniMagReaderToolsMsg msg, Context context)
	{
		_cbMagReaderMsg = msg;
		myWavParser = new wavParser();
		
		myWavParser.setSaveLogEnable(false);
		myWavParser.setMsgReceiver(this);
    	
		mDataManage = new DataManage(this, msg);
		_mCmdManage = new CommandManage(msg, context);
		_mCmdManage.setWaveParser(myWavParser);
		_mCmdManage.setReaderHelper(this);
		
			
	}
	public boolean setFirmwareBINFile(String sPath){
		// Cleared before reading, so a failed read leaves the flag false and blocks getChallenge
		// and updateFirmware.
		bReadBinFileState = false;
		if (readBinFile(sPath))
		{
			bReadBinFileState = true;
		}
		return (bReadBinFileState);
	}
	/**
	 * Returns false with no callback when no configuration is set. Reports 203 when no file is
	 * loaded. Otherwise it turns the screen off, runs the collector, waits 200 ms and sends the
	 * baud-rate command. A true result only means that command was started.
	 */
	public boolean getChallenge(){
		if (!bConfigParams) 
			return false;
		
		if (!bReadBinFileState){
			_cbMagReaderMsg.onReceiveMsgChallengeResult(203, null);
			return false;
		}
		
		myUniMagReaderHelper.screenOff();
			
		try {
			System.gc();
			Thread.sleep(200);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		
		_mCmdManage.sendCommandSetBaudRate(true);
		return true;
	}
	
	public void setChallengeResult(int ChallengeResult){
		nChallengeResult = ChallengeResult;
	}
	
	public void sendCommandGetVersoin(){
		// Cancels power-up and any pending command first, so only this command is outstanding.
		_mCmdManage.cancelPowerupUnimag(false);
		_mCmdManage.cancelSendCommand();
		_mCmdManage.sendCommandGetVersion(true);
	}

	public void sendCommandGetChallenge(){
		_mCmdManage.cancelPowerupUnimag(false);
		_mCmdManage.cancelSendCommand();
		_mCmdManage.sendCommandGetChallenge(true);
	}
	public void ReceiveCommandReturn(){
		_mCmdManage.cancelPowerupUnimag(false);
		_mCmdManage.cancelSendCommand();
		myUniMagReaderHelper.ReceiveCommandReturn();
	}
	
	/**
	 * The challenge result picks the path. With 201, a null password or one that is not exactly 8
	 * bytes gives 308; with 205, any password is replaced by null; any other value gives 307. For
	 * example, a 6-byte password after challenge 201 reports 308 and returns false.
	 */
	public boolean updateFirmware(byte[] password)
	{
		if (!bConfigParams) 
			return false;
		
		if (!bReadBinFileState){
			_cbMagReaderMsg.onReceiveMsgUpdateFirmwareResult(306);
			return false;
		}
		
		if (this.nChallengeResult == 201){
			if (password == null)
			{
				_cbMagReaderMsg.onReceiveMsgUpdateFirmwareResult(308);
				return false;
			}
			if (password.length != 8){
				_cbMagReaderMsg.onReceiveMsgUpdateFirmwareResult(308);
				return false;
			}
		}else if (this.nChallengeResult == 205){
			password = null;
		}else{
			_cbMagReaderMsg.onReceiveMsgUpdateFirmwareResult(307);
			return false;
		}
		
		myUniMagReaderHelper.screenOff();
		
		sendCommandEnterBootloadMode(password);		
		return true;
	}
	
	public void sendCommandEnterBootloadMode(byte[] passwordOfEnterBootloadMode)
	{
		mCommandLock.lock();
		commandIDWithFailedResult = 5;
		// The password goes to the device as a hex string. On the 205 path this argument is null.
		String command = Common.getHexStringFromBytes(passwordOfEnterBootloadMode);
		_mCmdManage.sendCommandEnterBootloadMode(command, true);
		mCommandLock.unlock();
	}
	public void sendBlocks()
	{
		// Restarts the download at block 0.
		nCount = 0;
		sendCommandDownloadBINBlock();
	}
	
	/**
	 * Scans the reader's declared fields for one named myUniMagReaderHelper, reads it even if
	 * private, and applies its configuration. If no such field is found or its value is null, the
	 * helper stays null and no configuration is applied.
	 */
	public void setUniMagReader(uniMagReader obj)
	{
		Class<?> aClass = obj.getClass();
        Field fields[] = aClass.getDeclaredFields();

        System.out.println("Access all the methods");
        for (int n = 0; n < fields.length; n++) {
             // Reset on every field, so the check below only succeeds for the field just matched.
             myUniMagReaderHelper = null;
             if (fields[n].getName().compareTo("myUniMagReaderHelper") == 0){
            	 try {
            		 fields[n].setAccessible(true);
            		 myUniMagReaderHelper = (uniMagReaderHelper) fields[n].get(obj);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
             }
             if (myUniMagReaderHelper != null){
            	 this.setCfgParas(myUniMagReaderHelper.getConfParams());
            	 break;
             }
        }
	}
	
//====================Implementation ProxyInterface===============//
	@Override
	public void msgHeadsetPlugIn() {

	}

	@Override
	public void msgHeadsetPlugOut() {
		stopEverything();
	}

	@Override
	public void setCfgParas(StructConfigParameters confParams) {
		myConf = confParams;
		// A null argument leaves bConfigParams as it was.
		if (myConf != null)
		{
			_mCmdManage.setConfigParams(myConf);
			
			myWavParser.setFrequenceAudio  (myConf.getFrequenceInput());
			myWavParser.setParserSwitch    (myConf.getWaveDirection());
			myWavParser.set__High    	   (myConf.get__High());
			myWavParser.set__Low      	   (myConf.get__Low());
			myWavParser.set_High		   (myConf.get_High());
			myWavParser.set_Low 		   (myConf.get_Low());
			myWavParser.sethighThreshold   (myConf.gethighThreshold());
			myWavParser.setlowThreshold    (myConf.getlowThreshold());
			myWavParser.setdevice_Apm_Base (myConf.getdevice_Apm_Base());
			myWavParser.setMin(myConf.getMin());
			myWavParser.setMax(myConf.getMax());
			// The input frequency also serves as the sample rate.
			myWavParser.setSampleRate(myConf.getFrequenceInput());
			myWavParser.setBaudRate(myConf.getBaudRate());
			myWavParser.setPreAmbleFactor(myConf.getPreAmbleFactor());
			
			this.bConfigParams = true;
		}
			
	}

	@Override
	public void setCommandSyncSignal(java.util.concurrent.locks.Lock signal) {
		mCommandLock = signal;

	}

	@Override
	public void stopSendCommand() {
		stopEverything();
	}
	
	public int getVersionInfoAtBootloadMode()
	{
		// Always -1.
		return NONE_INITIAL;
		
	}
	
	public void WriteLogIntoFile(String strLog){
		if (myUniMagReaderHelper != null){
			myUniMagReaderHelper.WriteLogIntoFile(strLog);
		}
	}
	
	public void ShowVerboseLogInto(String LogState, String strLog){
		if (myUniMagReaderHelper != null){
			myUniMagReaderHelper.ShowVerboseLogInto(LogState, strLog);
		}
	}
	
	/**
	 * Returns false for a missing file, an empty file, or one with more than 53 whole blocks. For
	 * example, a file of 13000 bytes holds 13000 / 256 = 50 whole blocks and is accepted.
	 */
	private boolean readBinFile(String strName)
	{
		FileInputStream fin = null;
		try
		{
			if (Common.isFileExist(strName)){
				File aFile = new File(strName);
				int nFileSize = (int) aFile.length();
				if (nFileSize <= 0)
					return false;
				byte[] readBytes = new byte[nFileSize];
				fin = new FileInputStream(strName);
				fin.read(readBytes);
				fin.close();
				if (nFileSize / BlockLength > NumberOfBlock)
					return false;
				
				//pading firmware data
				PadingFirmwareData(readBytes);
				return true;
			}
		}
		catch(FileNotFoundException e)
		{
			try {
				if (fin != null)
					fin.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}	
		catch(IOException ioe)
		{
			try {
				fin.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			ioe.printStackTrace();
		}
		
		return false;
	}
	private void PadingFirmwareData(byte[] source)
	{
		// Example: 13000 bytes gives 50 full blocks, with the last 200 bytes going into block 50.
		// Under the check in readBinFile, the first branch only runs with exactly 53 blocks, and
		// any bytes after the 53rd block are then not copied.
		int FileNumberOfBlock = source.length / BlockLength;
		if (FileNumberOfBlock >= NumberOfBlock)
		{
			for (int i = 0; i < FileNumberOfBlock; i++)
			{
				for (int j = 0; j < BlockLength; j++)
				{
					FirmwareData[i][j] = source[i*256 + j];
				}
			}
		}
		else //FileNumberOfBlock < NumberOfBlock
		{
			// The tail goes into the block after the last full one and the rest, including any later
			// blocks, is filled with 0xFF; a file of exactly 52 blocks makes block 52 all 0xFF.
			if(FileNumberOfBlock <= (NumberOfBlock - 1))
			{
				int End_BlockLength_Mode = source.length % BlockLength;
				for (int i = 0; i < FileNumberOfBlock; i++)
				{
					for (int j = 0; j < BlockLength; j++)
					{
						FirmwareData[i][j] = source[i*256 + j];
					}
				}
				for (int i = 0; i < End_BlockLength_Mode; i++)
				{
					FirmwareData[FileNumberOfBlock][i] = source[FileNumberOfBlock*256 + i];
				}		
				for (int i = 0; i < BlockLength - End_BlockLength_Mode; i++)
				{
					FirmwareData[FileNumberOfBlock][End_BlockLength_Mode + i] = (byte)0xFF;
				}
				for (int i = FileNumberOfBlock + 1; i < NumberOfBlock; i++)
				{
					java.util.Arrays.fill(FirmwareData[i], (byte)0xFF);
				}
			}
		}
		
		// CRC over all blocks, including the 0xFF padding
		
		int CRC = 0xFFFF; 
		for (int i = 0; i < NumberOfBlock; i++)
		{
			for (int j = 0; j < BlockLength; j++)
			{
				// The char cast sign-extends negative bytes, but update_crc_ccitt keeps only the
				// low 8 bits.
				CRC = update_crc_ccitt(CRC, (char)FirmwareData[i][j]);
			}
		}
		
		CRC_Total = CRC;
	}
	
	/* Calculate CCITT CRC a byte at a time */
	private int update_crc_ccitt(int crc, char c)
	{
		int short_c;
		
		short_c = c & 0xFF;
		if (!crc_tabccitt_init) init_crcccitt_tab();
		int tt = (((crc >> 8) & 0xFF) ^ short_c) & 0xFFFF;
		int t = ((crc << 8) & 0xFF00);
		return ((t ^ crc_tabccitt[tt]) & 0xFFFF);
	}

	/* Initialize CRC lookup table */
	private void init_crcccitt_tab()
	{
		for (int i =0; i < 256; i++){
			int crc =0;
			int c = 0;
			int j =0;
			
			c = (i << 8) & 0xFF00;
			crc = 0;
			
			for (j = 0; j < 8; j++){
				if (((crc ^ c) & 0x8000) != 0)
				{
					// Bits above bit 15 are not cleared on this branch. update_crc_ccitt masks its
					// result to 16 bits, which removes them.
					crc = ((crc << 1) & ~1) ^ P_CCITT;
				}else {
					crc = (crc << 1) & 0xFFFE;
				}
				
				c = (short) ((c << 1) & 0xFFFE);
			}
			crc_tabccitt[i] = crc;
		}
		crc_tabccitt_init = true;
	}
	public boolean isFinishedBlockDownload()
	{
		// True once nCount reaches 52, the index of the last block.
		return (nCount >= NumberOfBlock -1);
	}
	public int getCurrentBlockNum()
	{
		return (nCount);
	}
	public void sendCommandDownloadNextBINBlock(int n)
	{
		// The caller chooses the block index, which has to be in 0..52 to index FirmwareData.
		nCount = n;
		sendCommandDownloadBINBlock();
	}
	/**
	 * Builds a 261-byte frame: 0x5A, 0x9A, the block index, 256 data bytes, then the block CRC.
	 * The CRC is split by dividing by 256 and taking the remainder, which gives its high and low
	 * bytes because it stays within 16 bits. For example, 0x1234 becomes 0x12, 0x34. Progress is
	 * reported 1-based.
	 */
	private void sendCommandDownloadBINBlock()
	{
		mCommandLock.lock();
		commandIDWithFailedResult = 5;
		commandFailureCode = 0;
		_cbMagReaderMsg.onReceiveMsgUpdateFirmwareProgress(nCount + 1);
		int nCRC_BLOCK_CCITT =0xFFFF;
		_mCmdManage.cancelPowerupUnimag(false);
		byte[] dataSendBINBlock = new byte[BlockLength+5];
		for (int i = 0; i < BlockLength; i++){
			nCRC_BLOCK_CCITT = update_crc_ccitt(nCRC_BLOCK_CCITT,(char)FirmwareData[nCount][i]);
		}
		dataSendBINBlock[0] = (byte)0x5A;
		dataSendBINBlock[1] = (byte)0x9A;
		dataSendBINBlock[2] = (byte)nCount;
		for (int i = 0; i < BlockLength; i++)
		{
			dataSendBINBlock[i+3] = FirmwareData[nCount][i];
		}
		dataSendBINBlock[BlockLength+3] = (byte)(nCRC_BLOCK_CCITT / BlockLength);
		dataSendBINBlock[BlockLength+4] = (byte)(nCRC_BLOCK_CCITT % BlockLength);
		
		String command = Common.getHexStringFromBytes(dataSendBINBlock);
		_mCmdManage.sendCommandDownloadBINBlock(command, true);
		mCommandLock.unlock();
	}
	
	public void sendCommandEndDownloadBINBlock()
	{
		mCommandLock.lock();
		commandIDWithFailedResult = 5;
		commandFailureCode = 0;
		_mCmdManage.cancelPowerupUnimag(false);
		byte[] dataEndBINBlock = new byte[3];
		dataEndBINBlock[0] = (byte)0x5A;
		dataEndBINBlock[1] = (byte)0x9A;
		// 0xEE takes the place of the block index to mark the end.
		dataEndBINBlock[2] = (byte)0xEE;
		
		String command = Common.getHexStringFromBytes(dataEndBINBlock);
		_mCmdManage.sendCommandEndDownloadBINBlock(command, true);
		mCommandLock.unlock();
	}
	public void setCommandFailedResult(int commandID, int errorCode)
	{
		commandIDWithFailedResult = commandID;
		commandFailureCode = errorCode;
	}
	/**
	 * Only a timeout for the recorded ID is reported. It reports the errorCode passed in, whatever
	 * code was stored, then resets the ID to 5 and the code to 0.
	 */
	public void msgCommandTimeout(int commandID, int errorCode)
	{
		if (commandID == this.commandIDWithFailedResult)
		{
			if (commandFailureCode != 0)
			{
				commandIDWithFailedResult = 5;
				_cbMagReaderMsg.onReceiveMsgUpdateFirmwareResult(errorCode);
				commandFailureCode = 0;
			} else {
				commandIDWithFailedResult = 5;
				_cbMagReaderMsg.onReceiveMsgUpdateFirmwareResult(errorCode);
				commandFailureCode = 0;
			}
		}
	}	
	public void release() {
		stopEverything();
	}
	
	/**
	 * Shared by headset unplug, stopSendCommand and release.
	 */
	public void stopEverything(){
		_mCmdManage.cancelPowerupUnimag(false);
		_mCmdManage.cancelCommandSetBaudRate();
		_mCmdManage.cancelSendCommand();
	}

	public void ProcessCommandReturn(byte[] myReturn)
	{
		// Device replies are dropped if no DataManage exists.
		if (mDataManage != null){
			mDataManage.ProcessCommandResult(myReturn);
		}
	}

	/**
	 * The argument is ignored. The result is the CRC of the last padded file, or -1 if none has
	 * been padded.
	 */
	public int getCRCFromBinFile(byte[] fwFile)
	{
		return CRC_Total;
	}
}
