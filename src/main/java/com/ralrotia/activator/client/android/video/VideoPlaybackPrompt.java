/*
 * Prompt that also carries the orientation to use for video playback. All the other settings go
 * unchanged to Prompt, and this class adds only the stored orientation and its getter.
 */
package com.ralrotia.activator.client.android.video;

import com.ralrotia.activator.client.android.Prompt;

public class VideoPlaybackPrompt extends Prompt {

	/**
	 * Set only by the constructor, so it keeps its 0 default only in the instant before the
	 * assignment.
	 */
	private int mOrientation=0;


	public VideoPlaybackPrompt(int id, int step_number, String prompt_text,
			int prompt_type, boolean required, String media_type,
			String remote_filter, boolean disable_filter,
			String remote_filter_list, String prompt_mode,
			boolean display_overlays, boolean display_filters,
			int landscape_image, String remote_landscape_image, String prompt_result,
			int landscape_text, int portrait_text, String text_tag, int x_coordinate,
			boolean display_button, String button_label, String button_mode,
			boolean clear_text_area, String extraText, String disableText,
			int orientation) {
		// Passes every argument except orientation, in the same order as it was received, so the
		// two signatures must stay aligned whenever Prompt's constructor changes.
		super(id, step_number, prompt_text, prompt_type, required, media_type,
				remote_filter, disable_filter, remote_filter_list, prompt_mode,
				display_overlays, display_filters, landscape_image, remote_landscape_image,
				prompt_result, landscape_text, portrait_text, text_tag, x_coordinate,
				display_button, button_label, button_mode,
				clear_text_area, extraText, disableText);
		// The value is stored as given and is not checked against any range.
		mOrientation = orientation;
	}

	/**
	 * This method returns the orientation used for video playback
	 */
	public int getOrientation() {
		return mOrientation;
	}
	
	
		
}
