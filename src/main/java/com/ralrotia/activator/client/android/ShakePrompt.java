/*
 * Prompt variant that also carries a long text, passed as the extra text2 argument after the base
 * Prompt arguments. getLongText prefers the value from getLanguageAttribute(6) and falls back to
 * the constructor's text only when that lookup returns null.
 */
package com.ralrotia.activator.client.android;

public class ShakePrompt extends Prompt {
	private String mLongText;

	public String getLongText() {
		String text = getLanguageAttribute(6);
		if (text == null) {
			text = mLongText;
		}
		return text;
	}

	public ShakePrompt(int sequence, int id, String labelNames, int color, boolean visible, String name, String value,
			boolean completed, String key, String image, boolean image_required, boolean dropdown, int alignment,
			String font, String size, int position, int length, String ascii_range, int decimals, boolean read_only,
			String summary, String image_argument, boolean answer_circuit, String meta, String tag, String text2

	) {
		super(sequence, id, labelNames, color, visible, name, value, completed, key, image, image_required, dropdown,
				alignment, font, size, position, length, ascii_range, decimals, read_only, summary, image_argument,
				answer_circuit, meta, tag);
		mLongText = text2;
	}
}
