/*
 * Holds shared values for the client: two base URLs, HTTP header names and a JSON media type,
 * endpoint paths, request codes, result codes and numeric upload-type codes. Everything is a
 * public static final field, so callers read the values directly and nothing here holds state.
 */
package com.ralrotia.activator.client.android.utils;

public class Constants {
	
	/**
	 * Each base URL has no trailing slash and each endpoint path starts with one, so joining a
	 * base URL and a path by plain concatenation gives one slash between them.
	 */
	public static final String DEV_URL = "https://dev-api.service.example";
	public static final String SERVICE_URL = "https://api.service.example";
	
	//Headers
	public static final String AUTHORIZATION = "Authorization";	
	public static final String CONTENT_TYPE = "Content-Type";
	public static final String APPLICATION_JSON = "application/json";
	public static final String ACCEPT = "Accept";

	//Endpoints
	public static final String STAGING_ERROR_ENDPOINT = "/device/error";
	public static final String SURVEY_UPLOAD_ENDPOINT = "/survey/upload";

	public static final String DEVICE_ACTIVATE_ENDPOINT = "/device/activate";
	public static final String DEVICE_DEACTIVATE_ENDPOINT = "/device/deactivate";
	public static final String DEVICE_LOGIN_ENDPOINT = "/device/login";
	public static final String DEVICE_SYNC_ENDPOINT = "/device/sync";


	public static final String CONSUMER_VERIFY_ENDPOINT = "/consumer/verify";
	public static final String CONSUMER_STATUS_ENDPOINT = "/consumer/status";
	public static final String CONSUMER_DISPLAY_ENDPOINT = "/consumer/display";
	public static final String CONSUMER_IMAGES_ENDPOINT = "/consumer/images";

	public static final String PRIZING_PRIZE_ENDPOINT = "/prizing/prize";
	public static final String PRIZING_INSTANT_WIN_ENDPOINT = "/prizing/instantwinner";
	public static final String PRIZING_PRIZE_DISPLAY_ENDPOINT = "/prizing/prizedisplay";

	/**
	 * The four request codes are 100 to 103 and differ from one another, so a single result
	 * handler can tell the four flows apart.
	 */
	public static final int SAS_REQUEST_CODE = 100;
	public static final int PHOTO_UPLOAD_REQUEST_CODE = 101;
	public static final int VIDEO_UPLOAD_REQUEST_CODE = 102;
	public static final int SIGNATURE_UPLOAD_REQUEST_CODE = 103;

	/**
	 * Unlike the other paths, this one starts with a capital letter; paths are used exactly as
	 * written here.
	 */
	public static final String SAS_ENDPOINT = "/Device/StageSAS";

	/**
	 * Last date and time a survey was received from the server.
	 */
	public static final String LAST_SYNC_DATE = "lastSyncDate";

	// Request result codes
	public static final int REQUEST_SUCCESS = 1000;
	/**
	 * The two result codes are 1000 and 1001, a range that does not overlap the request codes 100
	 * to 103.
	 */
	public static final int REQUEST_FAILED = 1001;


	/**
	 * Upload types for base64 encoded data.
	 */
	public static final int cPhoto = 1;
	/**
	 * The upload types are 1 to 4 and no two are equal, so a single int identifies the kind of
	 * base64 payload.
	 */
	public static final int cSurvey = 2;
	public static final int cSignature = 3;
	public static final int cVideo = 4;
}
