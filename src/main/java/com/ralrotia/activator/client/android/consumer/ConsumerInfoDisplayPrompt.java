/*
 * Extends Prompt with three extra strings: a display template, a completed value and a background.
 * The constructor stores these after passing every other argument unchanged to the Prompt
 * constructor, and they are exposed only through getters.
 */
package com.ralrotia.activator.client.android.consumer;

import com.ralrotia.activator.client.android.Prompt;

public class ConsumerInfoDisplayPrompt extends Prompt {
	private String mDisplayTemplate = null;
	private String mCompleted = null;
	private String mBackground = null;
	
	public ConsumerInfoDisplayPrompt(int num, int promptType, String caption, int tab, boolean isConsole, String description,
			String id, boolean optional, String format, String defaultData, boolean visible, boolean once, int maxLength,
			String language, String regex, int minLength, int order, String video, int promptTimeout, boolean prePrompt,
			String prePromptCaption, String startTime, boolean embedCaption, String captcha, String preMessage,
			String displayTemplate, String completed, String background)
	{
		// Arguments are forwarded in their declared order, ending at preMessage; the last three
		// parameters stay in this class.
		super(num,	promptType,	caption,
				tab, isConsole, description,
				id, optional, format,
				defaultData, visible, once,
				maxLength, language, regex,
				minLength, order, video, 
				promptTimeout, prePrompt, prePromptCaption, 
				startTime, embedCaption, captcha,
				preMessage);
		mDisplayTemplate = displayTemplate;
		mCompleted = completed;
		mBackground = background;
	}
	
	public String getDisplayTemplate() {
		return mDisplayTemplate;
	}
	
	public String getCompleted() {
		return mCompleted;
	}
	
	public String getBackground() {
		return mBackground;
	}
}
