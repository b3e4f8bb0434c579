package IDTech.MSR.uniMag;

import IDTech.MSR.XMLManager.StructConfigParameters;

import java.util.concurrent.locks.Lock;

/**
 * What a tool working the reader's audio jack (the firmware tool) must accept from the reader side:
 * headset plug events, the reader's audio settings, the lock that keeps its commands apart, and a
 * request to stop sending.
 */
public interface uniMagReaderToolProxy {

	public void msgHeadsetPlugIn();

	public void msgHeadsetPlugOut();

	public void setCfgParas(StructConfigParameters confParams);

	public void setCommandSyncSignal(Lock signal);

	public void stopSendCommand();
}
