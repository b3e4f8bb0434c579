/*
 * A Prompt subclass for a driver's-license scan step. It passes its first 25 arguments unchanged
 * to the Prompt constructor and keeps three extra values, a state, a filter file name and a
 * keyboard flag, which its getters return as given.
 */
package com.ralrotia.activator.client.android.driverslicense;

import com.ralrotia.activator.client.android.Prompt;

public class DriversLicenseScanPrompt extends Prompt {
	private String mState;
	private String mFilterFileName;
	/**
	 * The false default is always overwritten by the constructor.
	 */
	private boolean mKeyboard = false;

	public DriversLicenseScanPrompt(int ID, int order, String value, int templateID, boolean mandatory, String target,
									String database, boolean appendonly, String event, String condition, boolean prefill, boolean crext, int stampRest,
									String stampUrl, String stampSuffix, int store, int expTime, String expName, int flags,
									boolean enableValidate, String validateValue, String nxtPromptValue, boolean able, String breakUrl, String mapUrl,
									String State, String filterFileName, boolean keyboard) {
		super(ID, order, value, templateID, mandatory, target, database, appendonly, event, condition,
				prefill, crext, stampRest, stampUrl, stampSuffix, store, expTime, expName, flags,
				enableValidate, validateValue, nxtPromptValue, able, breakUrl, mapUrl);

		mState = State;
		mFilterFileName = filterFileName;
		mKeyboard = keyboard;
	}

	public String getState() {
		return mState;
	}

	public String getFilterFileName() {
		return mFilterFileName;
	}
	
	public boolean getKeyboard(){
		return mKeyboard;
	}
}
