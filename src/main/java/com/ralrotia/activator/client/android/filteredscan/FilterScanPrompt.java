/*
 * Extends Prompt with one extra value, a filter file name, which is stored unchanged and returned
 * by getFilterFileName.
 */
package com.ralrotia.activator.client.android.filteredscan;

import com.ralrotia.activator.client.android.Prompt;

public class FilterScanPrompt extends Prompt {

	private String mFilterFileName;

	public FilterScanPrompt(int type, int width, String labelWidth,
			int maxLength, boolean required, String visibleKey1,
			String visibleKey2, boolean multiline, String requiredKey,
			String host, boolean encrypted, boolean middleWare, int port,
			String colBinding, String mandatoryColumn, int byte1,
			int groupNumber, String label, int height, boolean email,
			String autoComplete, String validationPatterns,
			boolean allowFreeText, String defaultValue, String regex,
			String filterFileName) {
		// Every other constructor argument goes straight to the Prompt constructor in the same
		// order.
		super(type, width, labelWidth, maxLength, required, visibleKey1,
				visibleKey2, multiline, requiredKey, host, encrypted,
				middleWare, port, colBinding, mandatoryColumn, byte1,
				groupNumber, label, height, email, autoComplete,
				validationPatterns, allowFreeText, defaultValue, regex);

		mFilterFileName = filterFileName;
	}

	public String getFilterFileName() {
		return mFilterFileName;
	}
}
