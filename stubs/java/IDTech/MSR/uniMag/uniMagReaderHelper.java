/*
 * Stand-in for the reader helper of the IDTech uniMag SDK (part of the vendor's device driver, not
 * in this tree). It loads the reader's config XML into StructConfigParameters, wires the bundled
 * DataManage (reply routing and the card-data callback), LogHelper and the stand-in CommandManage,
 * and takes the reader's data from receiveSwipe instead of the audio jack: no audio is recorded or
 * decoded here.
 */
package IDTech.MSR.uniMag;

import IDTech.MSR.XMLManager.StructConfigParameters;

import android.content.Context;
import android.os.Build;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

public class uniMagReaderHelper {
	private static final String TAG = "uniMagReaderHelper";

	private LogHelper mLogHelper = null;
	private CommandManage mCommandManage = null;
	private DataManage mDataManage = null;
	private StructConfigParameters myCfgParams = null;
	private boolean mSwipedOkCard = false;

	uniMagReaderHelper(Context context, uniMagReaderMsg msg) {
		mLogHelper = new LogHelper(false, false, context);
		mDataManage = new DataManage(this, msg);
		mCommandManage = new CommandManage(msg, context);
		// Set before any power-up, so the tone thread never finds it null.
		mCommandManage.setReaderHelper(this);
	}

	/**
	 * Reads the config XML; elements that are missing keep their defaults. Returns false when the
	 * file cannot be read or a value is not a number.
	 */
	boolean loadConfigFile(String fileName) {
		StructConfigParameters params = new StructConfigParameters();
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(fileName));
			String value;
			if ((value = getValue(doc, "directionOutputWave")) != null)
				params.setDirectionOutputWave(Integer.parseInt(value));
			if ((value = getValue(doc, "InputFreq")) != null)
				params.setFrequenceInput(Integer.parseInt(value));
			if ((value = getValue(doc, "OutputFreq")) != null)
				params.setFrequenceOutput(Integer.parseInt(value));
			if ((value = getValue(doc, "WaveDirct")) != null)
				params.setWaveDirection(Integer.parseInt(value));
			if ((value = getValue(doc, "RecBuffSize")) != null)
				params.setRecordBufferSize(Integer.parseInt(value));
			if ((value = getValue(doc, "ReadRecBuffSize")) != null)
				params.setRecordReadBufferSize(Integer.parseInt(value));
			if ((value = getValue(doc, "_Low")) != null)
				params.set_Low(Short.parseShort(value));
			if ((value = getValue(doc, "_High")) != null)
				params.set_High(Short.parseShort(value));
			if ((value = getValue(doc, "__Low")) != null)
				params.set__Low(Short.parseShort(value));
			if ((value = getValue(doc, "__High")) != null)
				params.set__High(Short.parseShort(value));
			if ((value = getValue(doc, "highThreshold")) != null)
				params.sethighThreshold(Short.parseShort(value));
			if ((value = getValue(doc, "lowThreshold")) != null)
				params.setlowThreshold(Short.parseShort(value));
			if ((value = getValue(doc, "device_Apm_Base")) != null)
				params.setdevice_Apm_Base(Double.parseDouble(value));
			if ((value = getValue(doc, "min")) != null)
				params.setMin(Short.parseShort(value));
			if ((value = getValue(doc, "max")) != null)
				params.setMax(Short.parseShort(value));
			if ((value = getValue(doc, "baudRate")) != null)
				params.setBaudRate(Integer.parseInt(value));
			if ((value = getValue(doc, "preAmbleFactor")) != null)
				params.setPreAmbleFactor(Short.parseShort(value));
		} catch (Exception e) {
			mLogHelper.error(TAG, "Cannot load config file " + fileName, e);
			return false;
		}
		myCfgParams = params;
		mCommandManage.setConfigParams(params);
		return true;
	}

	private static String getValue(Document doc, String name) {
		NodeList nodes = doc.getElementsByTagName(name);
		if (nodes.getLength() == 0)
			return null;
		return nodes.item(0).getTextContent().trim();
	}

	void startSwipeCard(int nTimeout) {
		mCommandManage.startSwipeCard(nTimeout);
	}

	void stopSwipeCard() {
		mCommandManage.StopSwipeCard();
	}

	/**
	 * The audio jack's part: the reader sends a status byte (0, no track error), the card data
	 * and a closing CR, which go to DataManage as a decoded reply would. A swipe only counts while
	 * startSwipeCard waits for one. Returns whether DataManage took it as a card.
	 */
	boolean receiveSwipe(byte[] cardData) {
		if (8 != StateMachine.commandID)
			return false;
		// Without a jack there is no plug detection or power-up answer, so a card coming through
		// is what shows a reader is attached.
		StateMachine.connectedState = true;
		byte[] data = new byte[cardData.length + 2];
		data[0] = 0;
		System.arraycopy(cardData, 0, data, 1, cardData.length);
		data[data.length - 1] = 13;
		mSwipedOkCard = false;
		mDataManage.ProcessCommandResult(data);
		return mSwipedOkCard;
	}

	void release() {
		mCommandManage.stopAll();
		StateMachine.connectedState = false;
	}

	public void ShowVerboseLogInto(String LogState, String strLog) {
		mLogHelper.debug(LogState, strLog);
	}

	public void WriteLogIntoFile(String strLog) {
		mLogHelper.WriteLog(strLog);
	}

	public void ReceiveCommandReturn() {
		mCommandManage.commandReturned();
	}

	public void setConnected() {
		mLogHelper.debug(TAG, "reader connected, unit " + StateMachine.uniMagUnit);
		mCommandManage.commandReturned();
	}

	/**
	 * Called by DataManage just before it hands the card to the listener.
	 */
	public void setSwiptedOkCard() {
		mSwipedOkCard = true;
		mCommandManage.StopSwipeCard();
	}

	public String getInfoManufacture() {
		return Build.MANUFACTURER;
	}

	/**
	 * Stops the reader's timer, tone and command, so another user of the jack (the firmware tool)
	 * can take it.
	 */
	public void screenOff() {
		mCommandManage.stopAll();
	}

	public StructConfigParameters getConfParams() {
		return myCfgParams;
	}
}
