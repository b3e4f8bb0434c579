/*
 * Extends the base prompt with one extra integer, a length, taken as the last constructor
 * argument. Every other argument goes unchanged, and in the same order, to the Prompt constructor.
 */
package com.ralrotia.activator.client.android.bluetooth;

import com.ralrotia.activator.client.android.Prompt;

public class BluetoothScanPrompt extends Prompt
	{
	/**
	 * Set only by the constructor and never changed afterwards, so getLength returns the value
	 * given at creation.
	 */
	private int mLength;
	
	public int getLength()
		{
		return mLength;
		}
	
	
	public BluetoothScanPrompt(final int type, final int index, final String description,
			final int columns, final boolean required, final String title, final String value,
			final boolean enableSkipping, final String label, final String defaultValue,
			final boolean readOnly, final boolean visible, final int inputLength,
			final String inputType, final String regularExpression, final int rows, final int size,
			final String text, final int position, final boolean cornerPositioned,
			final String msgBannerTitle, final String msgBannerDetail,
			final boolean isAlertDialogueBanner, final String positiveButtonLabel,
			final String negativeButtonLabel, final int length)
		{
		// Java requires the super call first, so the length is stored only after the base prompt
		// is built.
		super (type, index, description,
				columns, required, title, value,
				enableSkipping, label, defaultValue,
				readOnly, visible, inputLength,
				inputType, regularExpression, rows, size,
				text, position, cornerPositioned,
				msgBannerTitle, msgBannerDetail,
				isAlertDialogueBanner, positiveButtonLabel,
				negativeButtonLabel);
		mLength = length;
		}
	}
