/*
 * A Prompt that adds two flags, circuit and ignoreFail, which are set once in the constructor and
 * exposed through getters. Every other constructor argument is passed unchanged, in the same
 * order, to the Prompt constructor.
 */
package com.ralrotia.activator.client.android;

public class ProgramVerificationPrompt extends Prompt 
{
	public static final int OVERLAY = 1;
	public static final int GREEN_SCREEN = 2;

	/**
	 * Both flags start as false, but the only constructor always assigns them from its arguments.
	 */
	private boolean mCircuit = false;
	private boolean mIgnoreFail = false;

	public ProgramVerificationPrompt(int id, int type, String name, int sortOrder, boolean enabled,
			String text, String caption, boolean visible, String image, String sound,
			boolean uploadRequired, boolean controlItem, int retakeLimit, String photoPrefix,
			String enteredPrefix, int minimumSelection, int maximumSelection, String enumeratorName,
			int gridColumns, boolean scrollItems, String yesLabel, String noLabel,
			boolean inactive, String help, String mapping, boolean circuit, boolean ignoreFail)
	{
		super(id, type, name, sortOrder, enabled, text, caption, visible, image, sound, 
				uploadRequired, controlItem, retakeLimit, photoPrefix, enteredPrefix, minimumSelection, maximumSelection, 
				enumeratorName, gridColumns, scrollItems, yesLabel, noLabel, inactive, help, mapping);
		
		mCircuit = circuit;
		mIgnoreFail = ignoreFail;
	}

	public boolean getCircuit () {
		return mCircuit;
	}

	public boolean getIgnoreFail () {
		return mIgnoreFail;
	}
}
