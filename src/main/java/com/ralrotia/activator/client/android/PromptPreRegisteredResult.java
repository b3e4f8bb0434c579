/*
 * Result carrying registered and valid flags besides the shared result fields; both are set once
 * in the constructor and only read afterwards.
 */
package com.ralrotia.activator.client.android;

public class PromptPreRegisteredResult extends PromptResult
{
	/**
	 * Both defaults are always replaced by the constructor.
	 */
	private boolean mRegistered = false;
	private boolean mValid = true;
	
	public PromptPreRegisteredResult(final int id, final String text, int stepNumber, final String notificationPoints, final String groupPoints, 
			final boolean registered, final boolean valid) 
	{
		super(id, text, stepNumber, notificationPoints, groupPoints);
		mRegistered = registered;
		mValid = valid;
	}

	public boolean getRegistered() { return mRegistered; };
	public boolean getValid() { return mValid; };
}
