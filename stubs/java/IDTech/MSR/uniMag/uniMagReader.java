/*
 * Stand-in for uniMagReader, the app-facing class of the IDTech uniMag SDK (vendor device driver,
 * not in this tree). It reads the reader's config XML, powers the reader and waits for a swipe
 * through the bundled classes, and reports to a uniMagReaderMsg. In place of the audio jack a run
 * hands it a swipe with simulateSwipe.
 */
package IDTech.MSR.uniMag;

import android.content.Context;

public class uniMagReader {
	/**
	 * The reader the (single) audio jack belongs to: the last one started and not released.
	 */
	private static uniMagReader sJackReader = null;

	/**
	 * uniMagSDKToolsHelper.setUniMagReader finds this field by name and keeps it only when it is
	 * the last declared field, so no field may follow it.
	 */
	private uniMagReaderHelper myUniMagReaderHelper = null;

	public uniMagReader(uniMagReaderMsg callback, Context context) {
		myUniMagReaderHelper = new uniMagReaderHelper(context, callback);
	}

	/**
	 * Loads the reader's config XML (the format AutoConfig's ConfigParameter.toXMLString writes).
	 */
	public boolean loadConfigFile(String fileName) {
		return myUniMagReaderHelper.loadConfigFile(fileName);
	}

	/**
	 * Powers the reader and waits for a card; after nTimeoutSeconds with no card the listener
	 * gets onReceiveMsgTimeout. Returns false when no config is loaded.
	 */
	public boolean startSwipeCard(int nTimeoutSeconds) {
		if (null == myUniMagReaderHelper.getConfParams())
			return false;
		sJackReader = this;
		myUniMagReaderHelper.startSwipeCard(nTimeoutSeconds * 1000);
		return true;
	}

	public void stopSwipeCard() {
		myUniMagReaderHelper.stopSwipeCard();
	}

	public void release() {
		if (sJackReader == this)
			sJackReader = null;
		myUniMagReaderHelper.release();
	}

	/**
	 * Stand-in for the audio jack: a card swiped on the attached reader. cardData is the card's
	 * data as the reader sends it (track text, e.g. "%B4111111111111111^DOE/JOHN^25121010000?");
	 * the listener's onReceiveMsgCardData gets it back with the reader's closing CR. Returns false
	 * when no reader is waiting for a swipe or the data is not taken as a card.
	 */
	public static boolean simulateSwipe(byte[] cardData) {
		uniMagReader reader = sJackReader;
		if (reader == null)
			return false;
		return reader.myUniMagReaderHelper.receiveSwipe(cardData);
	}
}
