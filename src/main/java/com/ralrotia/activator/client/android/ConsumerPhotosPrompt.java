/*
 * A Prompt that adds no constructor data but can parse a JSON reply listing a consumer's images,
 * remembering the URL of the last image for later reads through getLastPhoto.
 */
package com.ralrotia.activator.client.android;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConsumerPhotosPrompt extends Prompt {

	private static final String IMAGE_URL = "url";
	private static final String IMAGE = "Image";
	private static final String TAG = "ConsumerPhotosPrompt";
	
	private String mLastPhoto = null;
	
	public ConsumerPhotosPrompt(int activator_id, int seq, String xml_path, int processingtype,
    		boolean enabled, String promptid, String title, boolean required,
			String location, String firstOn, boolean last, boolean fld_flag,
			int fld_order, String key, String contents,
			int fld_maxlen, int fld_minlen, String fld_mask, int fld_lines, boolean fld_secure,
			String fld_fmt, String fld_type, boolean fld_editable, String fld_dependent_fld, String fld_context) {
    	super(activator_id, seq, xml_path, processingtype, enabled, promptid, title, required,
        		location, firstOn, last, fld_flag, fld_order, key, contents, fld_maxlen, fld_minlen,
        		fld_mask, fld_lines, fld_secure, fld_fmt, fld_type, fld_editable, fld_dependent_fld, fld_context);

	}

	public String getLastPhoto(){
		return mLastPhoto;
	}
	
	/**
	 * Expects an object with status 0, valid equal to "true" and an images array whose last
	 * element has a "url"; that URL is stored and returned. A nonzero status, any other valid
	 * value, or any parse failure (an empty images array makes get(-1) throw) is logged and yields
	 * null, with any earlier mLastPhoto left in place.
	 */
	public String parseLastPhoto(String contents)
	{
	try {
		JSONObject json = new JSONObject(contents);
		int status = json.getInt("status");
		if (0== status){
			if (json.getString("valid").equals("true")){
				JSONArray imageList = json.getJSONArray("images");
				JSONObject image = (JSONObject) imageList.get(imageList.length() - 1);
				mLastPhoto = image.getString(IMAGE_URL);
				return mLastPhoto;
			}
			else
				Log.e(TAG, "Invalid consumerID on Consumer Images call");
		}
		else
			Log.e(TAG, "Unsuccessful Consumer Images call: " + status);

		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	return null;
	}

}
