/*
 * Groups string keys and tokens that are shared across the client. The class cannot be
 * instantiated; its private constructor is empty.
 */
package com.ralrotia.activator.client.android.utils;

public final class Tags {

	private Tags()  {
		
	}

	/**
	 *  This is a constant for environment media
	 */
	public static final String CAMERA = "camera";
	
	/*
	 * This id used by the prompt to check if the prompt has assigned filter or not
	 */
	public static final String DEFAULT_FILTER = "DEFAULT_FILTER";
	/**
	 * Keys in upper case, mostly naming prompt settings and results.
	 */
	public static final String DEFAULT_FILTER_LEVEL = "DEFAULT_FILTER_LEVEL";
	public static final String FILTER_LIST = "FILTER_LIST";
	public static final String IMAGE = "IMAGE";
	public static final String LANDSCAPE_IMAGE = "LANDSCAPE_IMAGE";
	public static final String DISPLAY_FILTERS = "DISPLAY_FILTERS";
	public static final String RESULT = "RESULT";	
	public static final String DISPLAY_OVERLAYS = "DISPLAY_OVERLAYS";
	public static final String MODE = "MODE";
	public static final String TEXT = "TEXT";
	public static final String READ_NFC_ATTRIBUTE = "READ_NFC_ATTRIBUTE";
	/**
	 * The only lower-case key in this group.
	 */
	public static final String DEVICE_ID = "device_id";
	/**
	 * ABORT and BACK are plain strings with the same spelling as their names.
	 */
	public static final String ABORT = "ABORT";
	public static final String BACK = "BACK";
	
	
	/**
	 * The tokens from here on are wrapped in braces, unlike the plain keys above. Each one is the
	 * upper-case name of its value inside the braces.
	 */
	public static final String API_DEVICE_ID = "{DEVICEID}";
	public static final String API_DEVICE_LICENSE_TOKEN = "{DEVICELICENSETOKEN}";
	public static final String API_ONLINE = "{ONLINE}";
	
	/**
	 * Event, PIN and license tokens use the same brace form as the API tokens above.
	 */
	public static final String EVENT_ID_TAG = "{EVENTID}";
	public static final String EVENT_NAME_TAG = "{EVENTNAME}";
	public static final String PIN_TAG = "{PIN}";
	public static final String LICENSE_ID = "{LICENSEID}";
	
}
