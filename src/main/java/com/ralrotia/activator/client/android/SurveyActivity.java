/*
 * Runs one survey at a time on a kiosk-style screen, moving through its prompts in order and
 * collecting an answer for each. Simple questions are answered in the activity's own layouts
 * (text, multiple choice, email, date, state). Other prompt types launch a child activity or
 * another app, or post to a web service; their results come back through onActivityResult or
 * MainHandler, and onResume then advances because mState was set to STATE_EXTERNAL. nextButton is
 * the single advance path: saveAnswer, then nextPrompt and displayPrompt, and when no prompt
 * remains, saveSurvey followed by an optional upload with retries and endSurvey. A SURVEY prompt
 * pushes the current survey onto mSurveys and runs a child survey, which pops back when it ends.
 * exit returns photo, video, signature and saved surveys to the caller.
 */
package com.ralrotia.activator.client.android;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.ralrotia.activator.client.android.adapter.ImageTextItem;
import com.ralrotia.activator.client.android.ar.ARActivity;
import com.ralrotia.activator.client.android.ar.ARPrompt;
import com.ralrotia.activator.client.android.bluetooth.BluetoothScanActivity;
import com.ralrotia.activator.client.android.bluetooth.BluetoothScanPrompt;
import com.ralrotia.activator.client.android.cointoss.CoinTossActivity;
import com.ralrotia.activator.client.android.consumer.ConsumerInfo;
import com.ralrotia.activator.client.android.consumer.ConsumerInfoDisplayPrompt;
import com.ralrotia.activator.client.android.driverslicense.DriversLicense;
import com.ralrotia.activator.client.android.driverslicense.DriversLicenseScanPrompt;
import com.ralrotia.activator.client.android.events.Event;
import com.ralrotia.activator.client.android.facebook.FacebookActivity;
import com.ralrotia.activator.client.android.facebook.FacebookPrompt;
import com.ralrotia.activator.client.android.filteredscan.FilterPrompt;
import com.ralrotia.activator.client.android.filteredscan.FilterScanFactory;
import com.ralrotia.activator.client.android.filteredscan.FilterScanPrompt;
import com.ralrotia.activator.client.android.filteredscan.FilterScanner;
import com.ralrotia.activator.client.android.flash.FlashActivity;
import com.ralrotia.activator.client.android.html.HtmlActivity;
import com.ralrotia.activator.client.android.io.AsyncProgramUpload;
import com.ralrotia.activator.client.android.io.AsyncRest;
import com.ralrotia.activator.client.android.io.AsyncRestPostJson;
import com.ralrotia.activator.client.android.io.HttpUploader;
import com.ralrotia.activator.client.android.io.ImageGateway;
import com.ralrotia.activator.client.android.io.Registration;
import com.ralrotia.activator.client.android.io.SurveyGateway;
import com.ralrotia.activator.client.android.io.UploadService;
import com.ralrotia.activator.client.android.nfc.NFCActivity;
import com.ralrotia.activator.client.android.nfc.NfcPrompt;
import com.ralrotia.activator.client.android.swipe.IDTechSwipeActivity;
import com.ralrotia.activator.client.android.swipe.IDTechSwipePrompt;
import com.ralrotia.activator.client.android.swipe.RoamSwipeActivity;
import com.ralrotia.activator.client.android.swipe.RoamSwipePrompt;
import com.ralrotia.activator.client.android.utils.BitmapUtils;
import com.ralrotia.activator.client.android.utils.ImageDrawInfo;
import com.ralrotia.activator.client.android.utils.RalrotiaLog;
import com.ralrotia.activator.client.android.video.SAVideo;
import com.ralrotia.activator.client.android.video.VideoActivity;
import com.ralrotia.activator.client.android.video.VideoPlaybackPrompt;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Nearly every method reads mSurvey and mCurrentPrompt, so both must be set before any display or
 * save call. The main thread drives all prompt changes; only downloadConsumerPhoto writes fields
 * from another thread, and only through its two volatile flags.
 */
public class SurveyActivity extends Activity {
	private static final String TAG = "Survey";
	/**
	 * This variable stores information about the survey we are currently on.
	 */
	private Survey mSurvey;
	/**
	 * This variable stores information about the question we are currently on.
	 */
	private Prompt mCurrentPrompt;
	/**
	 * This variable stores control information about the Question layout.
	 */
	private LinearLayout mLayoutQuestion;
	/**
	 * This variable stores control information about the Multiple Choice
	 * layout.
	 */
	private LinearLayout mLayoutMultipleChoice;
	/**
	 * This variable stores control information about the Email Question layout.
	 */
	private View mLayoutEmailQuestion;
	/**
	 * This variable stores control information about the Scanner Question
	 * layout.
	 */
	private RelativeLayout mLayoutScannerQuestion;

	/**
	 * Holds the month, day and year spinners. Every showLayout case that shows another input group
	 * hides it.
	 */
	private LinearLayout mLayoutDateQuestion;

	/**
	 * This variable stores control information about the top of the Survey
	 * layout.
	 */
	private LinearLayout mLayoutTop;
	/**
	 * This variable stores control information about the Survey label view.
	 */
	private TextView mLabelView;
	/**
	 * This variable stores control information about the Survey edit text view.
	 */
	private EditText mEditView;
	/**
	 * This variable stores control information about the Survey hint view.
	 */
	private TextView mHintView;

	/**
	 * Shown only while the current prompt's getBack() is true; displayPrompt resets it for each
	 * prompt.
	 */
	private ImageButton mPrevButton;

	/**
	 * This variable stores resulting photo/video in case that our prompt
	 * includes photo or video.
	 */
	private Photo mPhoto = null;
	/**
	 * Filled from the VIDEO_CAMERA_REQUEST_CODE result and read by saveVideoCaptureAnswer; exit
	 * also returns it to the caller as VIDEO_DATA.
	 */
	private SAVideo mVideo = null;
	private String mVideoFileName = null;

	/**
	 * This variable specifies a photo mode (front/back) to use on the Photo
	 * prompt.
	 */
	private int mPhotoMode;
	/**
	 * This variable stores reference to the HTTP POST call.
	 */
	private AsyncRest mRest = null;
	/**
	 * Used only for the real-time coupon request; processCouponCodeResult reads its parsed JSON
	 * result instead of mHttpRequest.
	 */
	private AsyncRestPostJson mRestPostJson = null;
	/**
	 * Each web-service prompt builds a new request and stores it here, replacing the previous one.
	 * The matching process method reads getResult from whichever request is stored when the
	 * handler fires.
	 */
	private MZHttpRequest mHttpRequest = null;
	/**
	 * Shared by showPleaseWait and uploadSurvey. hidePleaseWait, endUpload and
	 * displayErrorUploadingMessage dismiss whichever dialog is stored here at that moment.
	 */
	private ProgressDialog mDialog = null;

	/**
	 * Selectors for showLayout. They serve only as switch keys, so their order does not matter,
	 * but each value must stay distinct.
	 */
	private static final int LAYOUT_EMPTY = 0;
	private static final int LAYOUT_QUESTION = 1;
	private static final int LAYOUT_MULTIPLE_CHOICE = 2;
	private static final int LAYOUT_EMAIL_QUESTION = 3;
	private static final int LAYOUT_SCANNER = 4;
	private static final int LAYOUT_LANDING_PAGE = 5;
	private static final int LAYOUT_COIN_TOSS = 6;
	private static final int LAYOUT_SHAKE = 9;
	private static final int LAYOUT_DATE = 8;
	private static final int LAYOUT_STATEMENT = 7;
	private static final int LAYOUT_DRIVERS_LICENSE_SCAN = 10;
	private static final int LAYOUT_BLUETOOTH_SCAN = 11;
	private static final int LAYOUT_VIDEO = 12;
	private static final int LAYOUT_FLASH = 13;
	private static final int LAYOUT_HTML = 14;
	private static final int LAYOUT_CONSUMER_INFO = 15;
	private static final int LAYOUT_STATE = 16;
	private static final int LAYOUT_BLUETOOTH_FILTER_SCAN = 17;
	private static final int LAYOUT_IDTECH_SWIPE = 18;
	private static final int LAYOUT_ROAM_SWIPE = 19;
	private static final int LAYOUT_SELECT_APP = 20;
	private static final int LAYOUT_AR = 21;
	private static final int LAYOUT_FACEBOOK = 22;
	private static final int LAYOUT_NFC = 23;

	/**
	 * Request codes that route results in onActivityResult. They must stay distinct from one
	 * another and from SCAN_REQUEST_CODE and SIGNATURE_REQUEST_CODE declared below, and from
	 * 49374, which shares the scan case.
	 */
	private static final int CAMERA_REQUEST_CODE = 5;
	private static final int COIN_TOSS_REQUEST_CODE = 3;
	private static final int IMAGE_CLICK_REQUEST_CODE = 4;
	private static final int APP_REQUEST_CODE = 6;
	private static final int REVIEW_IMAGE_REQUEST_CODE = 19;
	private static final int LAUNCH_APP_REQUEST_CODE = 21;
	private static final int SHAKE_REQUEST_CODE = 7;
	private static final int BLUETOOTH_SCAN_REQUEST_CODE = 8;
	private static final int VIDEO_REQUEST_CODE = 9;
	private static final int FLASH_REQUEST_CODE = 10;
	private static final int HTML_REQUEST_CODE = 11;
	private static final int VIDEO_CAMERA_REQUEST_CODE = 12;
	private static final int IDTECH_SWIPE_REQUEST_CODE = 13;
	private static final int ROAM_SWIPE_REQUEST_CODE = 14;
	private static final int AR_REQUEST_CODE = 15;
	private static final int FACEBOOK_REQUEST_CODE = 16;
	private static final int NFC_REQUEST_CODE = 17;
	private static final int UPLOAD_ERROR_REQUEST_CODE = 18;

	/**
	 * The first onResume follows onCreate, and that one must not advance the survey. It clears
	 * this flag so later resumes can.
	 */
	private boolean mInitialResume = true;
	/**
	 * True from uploadSurvey until endUpload, so a resume during the upload does not call
	 * nextButton on a finished survey.
	 */
	private boolean mUploading = false;
	/**
	 * The handler increments the counter on each failed result and retries while it stays below
	 * this limit. Failures one and two each retry; the third failure makes the count 3 and ends
	 * the upload, giving three attempts in all.
	 */
	private static final int MAX_UPLOAD_RETRIES = 3;

	private static final int SCAN_REQUEST_CODE = 2;
	private static final int SIGNATURE_REQUEST_CODE = 1;

	/**
	 * mState becomes STATE_EXTERNAL whenever a child activity or external app is started. onResume
	 * then calls nextButton, and the answer has already been recorded because onActivityResult
	 * runs before onResume. displayPrompt resets the state to internal for each new prompt.
	 */
	private static final int STATE_INTERNAL = 1;
	private static final int STATE_EXTERNAL = 2;
	private int mState = STATE_INTERNAL;
	/**
	 * Extra key under which exit returns mSavedSurveys to the caller.
	 */
	public static final String SURVEYS = "SURVEYS";
	private static final String DOWNLOAD = "download";;
	public static final String PHOTO = "PHOTO";
	public static final String MOBILE = "MOBILE";
	public static final String SURVEY_FILE_NAME = "SURVEY_FILE_NAME";

	/**
	 * A launch-app prompt whose text equals this value opens the home screen instead of a specific
	 * app.
	 */
	public static final String HOME = "home";
	/**
	 * Earliest year in the year spinner. Years run from the current year down to this one, so
	 * setDateAnswer can compute a year's position as current year minus year.
	 */
	private static final int DATE_START = 1920;
	private static final String SABRES = "226982188237";
	private static final String PUMA = "882468210091";

	public static final int RESULT_CHANGE_PROGRAM = 10001;
	/**
	 * One shared ID, so a new notification replaces the previous one and a single cancel call
	 * clears it.
	 */
	public static final int NOTIFICATION_ID = 1000;

	/**
	 * Null until a signature result arrives, and empty when the signature activity was cancelled.
	 * saveSignatureAnswer refuses to advance only while it is null; an empty name saves an empty
	 * answer.
	 */
	private String mSignatureFileName = null;

	/**
	 * Message codes for mHandler. They are kept clear of the 2, 1000 and 1001 codes handled in the
	 * same switch.
	 */
	private static final int NEXT = 3000;
	private static final int PREVIOUS = 3001;
	private static final int SIGNATURE_DECLINED = 3002;

	/** Stores reference to LinearLayout of this activity */
	private LinearLayout mLayout = null;
	/**
	 * Full-screen waiting image added by showPleaseWait when the prompt has an existing image
	 * file. It stays null otherwise, and hidePleaseWait removes it only when it is set.
	 */
	private View mPleaseWaitView = null;

	/**
	 * Adapters and selection listeners for the email spinners are attached once per activity,
	 * however many EMAIL prompts follow.
	 */
	private boolean mEmailSpinnerInitiliazed = false;
	/**
	 * Set from a non-keyboard license scan result. getPromptAnswer then uses its fields to prefill
	 * later name, address, zip, state, city and date prompts that have no answer yet.
	 */
	private DriversLicense mDriversLicense = null;
	/**
	 * Tag/value pairs from the latest filter scanner run, whether from a license scan, swipe,
	 * Facebook login or filter scan. showHtml substitutes them into pages when the prompt asks for
	 * filter form fill.
	 */
	private ArrayList<FilterPrompt> mFilterPrompts = null;
	/**
	 * When set, its values fill the extras for launched apps and the card-swipe fields; while
	 * null, those paths fall back to the survey's own answers.
	 */
	private ConsumerInfo mConsumerInfo = null;
	/**
	 * Stack of parent surveys. startNewSurvey pushes with addLast, startPreviousSurvey pops with
	 * removeLast, so nested surveys resume innermost first.
	 */
	private LinkedList<Survey> mSurveys = new LinkedList<Survey>();
	/**
	 * Every survey saved by saveSurvey, in save order. exit returns the list, and the override
	 * lookups search it before the current survey.
	 */
	private ArrayList<Survey> mSavedSurveys = new ArrayList<Survey>();

	/**
	 * Reset to 0 in nextButton before the first upload attempt and incremented by the handler on
	 * each failure.
	 */
	private int mUploadRetryCount = 0;

	/**
	 * Current upload worker; the handler asks it for the outcome when UPLOAD_COMPLETE arrives.
	 */
	private AsyncProgramUpload mAsyncUpload = null;

	private Intent mLaunchIntent = null;
	/**
	 * Receiver registered by launchMarketJS to get the external app's answer.
	 */
	private BroadcastReceiver mReceiver = null;

	/**
	 * Has the same value as Activity.RESULT_CANCELED (0). exit treats both spellings as a cancel.
	 */
	private static final int RESULT_CANCELLED = 0;

	/**
	 * Selectors that getSurveyPromptByAttribute maps to a survey's consumer ID or event
	 * registration ID prompt.
	 */
	private static final int CONSUMER_ID = 1;
	private static final int EVENT_REG_ID = 2;

	/**
	 * Created while the activity is constructed on the main thread, so it posts to the main
	 * looper. Web-service, upload, timeout and notification work therefore reaches the UI on that
	 * thread.
	 */
	private final Handler mHandler = new MainHandler();

	/**
	 * Dispatches every asynchronous message for the activity: web-service results, upload
	 * completion, back navigation, signature decline, forced cancel and delayed notifications.
	 */
	private class MainHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				// Email validation result, not used
				break;
			case PREVIOUS:
				previousPrompt();
				break;
			case SIGNATURE_DECLINED:
				Intent intent = new Intent();
				SurveyActivity.this.setResult(RESULT_CANCELLED, intent);
				finish();
				break;
			// 1000 is the code passed to every MZHttpRequest created here. The handler chooses the
			// result processor from the current prompt's type, so the prompt must not change while
			// a request is outstanding. The coupon prompt reads its own request object instead.
			case 1000:
				// Web service result, handled by the current prompt type
				if (Prompt.PROGRAM_VERIFICATION == mCurrentPrompt.getType()) {
					processVerifyProgramResult();
				} else if (Prompt.INSTANT_WIN == mCurrentPrompt.getType()) {
					processInstantWinResult();
				} else if (Prompt.CONSUMER_INFO_DISPLAY == mCurrentPrompt.getType()) {
					processConsumerInfoDisplayResult();
				} else if (Prompt.PRE_REGISTERED_CONSUMER == mCurrentPrompt.getType()) {
					processPreRegisteredConsumerResult();
				} else if (Prompt.FORM_TEMPLATE == mCurrentPrompt.getType()) {
					processFormTemplateResult();
				} else if (Prompt.PRIZE_INVENTORY == mCurrentPrompt.getType()) {
					processPrizeInventoryResult();
				} else if (Prompt.PRIZE_DISPLAY_TEMPLATE == mCurrentPrompt.getType()) {
					processPrizeDisplayTemplateResult();
				} else if (Prompt.CONSUMER_PHOTOS == mCurrentPrompt.getType()) {
					processConsumerPhotoResult();
				} else if (Prompt.COUPON_CODE == mCurrentPrompt.getType()) {
					processCouponCodeResult();
				}
				break;
			// Example: the first attempt fails, so the count becomes 1 and the upload retries. A
			// second failure makes it 2 and retries again. A third failure makes it 3, which is
			// not below MAX_UPLOAD_RETRIES, so endUpload(false) runs.
			case AsyncProgramUpload.UPLOAD_COMPLETE:
				// Survey upload finished
				if (!mAsyncUpload.getSurveyResult()) {
					mUploadRetryCount++;
					if (mUploadRetryCount < MAX_UPLOAD_RETRIES) {
						uploadSurvey();
					} else {
						endUpload(false);
					}
				} else {
					endUpload(true);
				}
				break;
			// A 1001 message ends the whole survey as cancelled and returns to the caller.
			case 1001:
				exit(RESULT_CANCELLED);
				super.handleMessage(msg);
				break;
			case NotificationPrompt.MESSAGE_NOTIFICATION: {
				// Delayed notification prompt
				int stepNumber = msg.getData().getInt("STEP_NUMBER");
				NotificationPrompt prompt = (NotificationPrompt) mSurvey.getPrompts().get(stepNumber);
				if (null != prompt) {
					displayNotification(prompt);
				}
				break;
			}
			default:
				super.handleMessage(msg);
			}
		}
	}

	/**
	 * Runs on both success and final failure. Only success marks the survey uploaded; either way
	 * endSurvey queues it and resumes a parent or exits. The dismiss sits in a try block so a
	 * dialog that is already gone does not stop the survey from ending.
	 */
	private void endUpload(Boolean success) {
		mUploading = false;
		if (success) {
			// Survey has successfully uploaded. Mark it as uploaded.
			mSurvey.setUploaded(true);
		}
		try {
			mDialog.dismiss();
		} catch (Exception e) {
		}
		endSurvey();
	}

	/**
	 * Clears the upload flag and dismisses the progress dialog, then waits for the user to press
	 * OK before ending the survey.
	 */
	private void displayErrorUploadingMessage() {
		mUploading = false;
		try {
			mDialog.dismiss();
		} catch (Exception e) {
		}
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setMessage("Error Uploading...Please verify Internet access.");
		dialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				endSurvey();
			}
		});
		dialog.show();
	}

	private void toast(String string) {
		Toast.makeText(this, string, Toast.LENGTH_LONG).show();
	}

	/**
	 * Looks up the string resource and shows it as a long toast.
	 */
	private void toast(int message) {
		Resources resources = this.getResources();
		toast(resources.getString(message));
	}

	/**
	 * Saves "1" when the consumer has a previous photo and "0" otherwise, starts any download in
	 * the background, then advances at once. A later PHOTO prompt with location "download" waits
	 * for the file in reviewDownloadedImage. An empty or missing response saves "0".
	 */
	private void processConsumerPhotoResult() {
		hidePleaseWait();
		String jsonResult = mHttpRequest.getResult();
		ConsumerPhotosPrompt prompt = (ConsumerPhotosPrompt) mCurrentPrompt;

		if ((null == jsonResult) || (0 >= jsonResult.length())) {
			prompt.saveAnswer("0");
			nextButton();
			return;
		}

		String photoUrl = prompt.parseLastPhoto(jsonResult);
		if (null == photoUrl) {
			prompt.saveAnswer("0");
		} else {
			prompt.saveAnswer("1");
			downloadConsumerPhoto(photoUrl);
		}

		nextButton();
	}

	/**
	 * Written by the download thread and polled on the main thread by reviewDownloadedImage;
	 * volatile makes each write visible to the poller.
	 */
	private volatile boolean mDownloadPhotoComplete = false;
	private volatile boolean mDownloadPhotoFail = false;
	/**
	 * Local path of the photo being fetched; reviewDownloadedImage passes it to the review screen.
	 */
	private String mDownloadPhotoFileName = null;

	/**
	 * The local name is the photo bucket plus the URL's last path segment. An existing file counts
	 * as already downloaded, so the same photo is fetched only once. Otherwise a worker thread
	 * downloads it and sets exactly one of the two flags when it finishes.
	 */
	private void downloadConsumerPhoto(final String fileURL) {
		try {
			mDownloadPhotoComplete = false;
			mDownloadPhotoFail = false;
			final String fileName = ApplicationEx.PHOTO_BUCKET_NAME + "/" + getLastBitFromUrl(fileURL);
			mDownloadPhotoFileName = fileName;
			File file = new File(fileName);

			if (file.exists()) {
				mDownloadPhotoComplete = true;
				return;
			}

			// Spawn a new thread to download the file
			Thread thread = new Thread(new Runnable() {
				public void run() {
					try {
						if (false == HttpUploader.downloadFile(fileURL, fileName, true)) {
							mDownloadPhotoFail = true;
							return;
						}
						mDownloadPhotoFail = false;
						mDownloadPhotoComplete = true;
					} catch (Exception e) {
						mDownloadPhotoFail = true;
						return;
					}
				}
			});
			// Start the thread
			thread.start();

		} catch (Exception e) {
			mDownloadPhotoFail = true;
			Log.e(TAG, "Error downloading consumer photo: " + e.toString());
		}
	}

	public static String getLastBitFromUrl(final String url) {
		return url.replaceFirst(".*/([^/?]+).*", "$1");
	}

	/**
	 * The answer override is the server's "registered" string. An empty response or nonzero status
	 * either saves "false" and continues when ignoreFail is set, or cancels the survey. A parse
	 * error always saves "false" and continues, whatever ignoreFail says.
	 */
	private void processPreRegisteredConsumerResult() {
		hidePleaseWait();
		PreRegisteredConsumerPrompt prompt = (PreRegisteredConsumerPrompt) mCurrentPrompt;
		boolean ignoreFail = prompt.getIgnoreFail();
		String jsonResult = mHttpRequest.getResult();

		if ((null == jsonResult) || (jsonResult.isEmpty())) {
			if (ignoreFail) {
				mCurrentPrompt.saveAnswerOverride("false");
				nextButton();
			} else {
				toast("Error Retrieving Pre-Registered Consumer");
				exit(RESULT_CANCELLED);
			}
			return;
		}

		try {
			final JSONObject json = new JSONObject(jsonResult);
			int status = json.getInt("status");
			if (status != 0) {
				if (ignoreFail) {
					mCurrentPrompt.saveAnswerOverride("false");
					nextButton();
				} else {
					toast("Error Retrieving Pre-Registered Consumer");
					exit(RESULT_CANCELLED);
				}
				return;
			}

			String registered = json.getString("registered");
			mCurrentPrompt.saveAnswerOverride(registered);
		} catch (Exception e) {
			Log.e(TAG, "processPreRegisteredConsumerResult: " + e.toString());
			mCurrentPrompt.saveAnswerOverride("false");
		}

		nextButton();
	}

	/**
	 * On status 0 the server's HTML is written to consumer_info.htm and shown in HtmlActivity with
	 * the prompt's background. The survey then continues through the HTML result and onResume. Any
	 * failure or empty response skips straight to the next prompt.
	 */
	private void processConsumerInfoDisplayResult() {
		hidePleaseWait();
		String jsonResult = mHttpRequest.getResult();

		if ((null == jsonResult) || (jsonResult.isEmpty())) {
			nextButton();
			return;
		}

		final String htmlFile = ApplicationEx.ASSETS_BUCKET_NAME + "/consumer_info.htm";
		final ConsumerInfoDisplayPrompt prompt = (ConsumerInfoDisplayPrompt) mCurrentPrompt;
		String bg = ApplicationEx.ASSETS_BUCKET_NAME + "/" + prompt.getBackground();
		try {
			final JSONObject json = new JSONObject(jsonResult);
			int status = json.getInt("status");
			if (status == 0) {
				String html = json.getString("consumerDisplay");
				OutputStream os = new FileOutputStream(htmlFile);
				os.write(html.getBytes());
				os.close();
				Intent intent = new Intent(this, HtmlActivity.class);
				intent.putExtra("URL", "file://" + htmlFile);
				intent.putExtra("BACKGROUND", bg);
				myStartActivityForResult(intent, HTML_REQUEST_CODE);
			} else {
				Log.e(TAG, "Unsuccessful Consumer Display call: " + json.getInt("status"));
				nextButton();
			}
		} catch (Exception e) {
			Log.e(TAG, "processConsumerInfoDisplayResult", e);
			nextButton();
		}
	}

	/**
	 * Works like the consumer display, but reads "prizeDisplay" into prize.htm. The background
	 * extra stays null when the prompt names none.
	 */
	private void processPrizeDisplayTemplateResult() {
		hidePleaseWait();
		String jsonResult = mHttpRequest.getResult();

		if ((null == jsonResult) || (jsonResult.isEmpty())) {
			nextButton();
			return;
		}

		final String htmlFile = ApplicationEx.ASSETS_BUCKET_NAME + "/prize.htm";
		final PrizeDisplayTemplatePrompt prompt = (PrizeDisplayTemplatePrompt) mCurrentPrompt;
		String bg = null;
		if (null != prompt.getBackground()) {
			bg = ApplicationEx.ASSETS_BUCKET_NAME + "/" + prompt.getBackground();
		}

		try {
			final JSONObject json = new JSONObject(jsonResult);
			int status = json.getInt("status");
			if (status == 0) {
				String html = json.getString("prizeDisplay");
				OutputStream os = new FileOutputStream(htmlFile);
				os.write(html.getBytes());
				os.close();
				Intent intent = new Intent(this, HtmlActivity.class);
				intent.putExtra("URL", "file://" + htmlFile);
				intent.putExtra("BACKGROUND", bg);
				myStartActivityForResult(intent, HTML_REQUEST_CODE);
			} else {
				nextButton();
			}
		} catch (Exception e) {
			Log.e(TAG, "Exception in processPrizeDisplayTemplateResult: " + e.toString());
			nextButton();
		}
	}

	/**
	 * Posts to the consumer display URL (see getFormTemplate) and reads the same "consumerDisplay"
	 * field, writing it to template.htm.
	 */
	private void processFormTemplateResult() {
		hidePleaseWait();
		String jsonResult = mHttpRequest.getResult();

		if ((null == jsonResult) || (jsonResult.isEmpty())) {
			nextButton();
			return;
		}

		final String htmlFile = ApplicationEx.ASSETS_BUCKET_NAME + "/template.htm";
		final FormTemplatePrompt prompt = (FormTemplatePrompt) mCurrentPrompt;
		String bg = null;
		if (null != prompt.getBackground()) {
			bg = ApplicationEx.ASSETS_BUCKET_NAME + "/" + prompt.getBackground();
		}

		try {
			final JSONObject json = new JSONObject(jsonResult);
			int status = json.getInt("status");
			if (status == 0) {
				String html = json.getString("consumerDisplay");
				OutputStream os = new FileOutputStream(htmlFile);
				os.write(html.getBytes());
				os.close();
				Intent intent = new Intent(this, HtmlActivity.class);
				intent.putExtra("URL", "file://" + htmlFile);
				intent.putExtra("BACKGROUND", bg);
				myStartActivityForResult(intent, HTML_REQUEST_CODE);
			} else {
				Log.e(TAG, "Unsuccessful Consumer Display call: " + json.getInt("status"));
				nextButton();
			}
		} catch (Exception e) {
			e.printStackTrace();
			nextButton();
		}
	}

	/**
	 * The answer is cleared to "" first, so a failed or unparsable response leaves an empty
	 * coupon. Only status 0 stores the server's coupon string.
	 */
	private void processCouponCodeResult() {
		hidePleaseWait();

		mCurrentPrompt.saveAnswer("");

		try {
			final JSONObject json = mRestPostJson.getResult();
			int status = json.getInt("status");
			if (status == 0) {
				String coupon = json.getString("coupon");
				mCurrentPrompt.saveAnswer(json.getString("coupon"));
			} else {
				mCurrentPrompt.saveAnswer("");
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}

		nextButton();
	}

	/**
	 * Success saves stationScore as the answer override. An empty response or nonzero status saves
	 * the fixed fallback value when ignoreFail is set and cancels otherwise. Any parse error
	 * cancels regardless of ignoreFail.
	 */
	private void processVerifyProgramResult() {
		hidePleaseWait();
		ProgramVerificationPrompt prompt = (ProgramVerificationPrompt) mCurrentPrompt;
		boolean ignoreFail = prompt.getIgnoreFail();
		String jsonResult = mHttpRequest.getResult();

		if ((null == jsonResult) || (jsonResult.isEmpty())) {
			if (ignoreFail) {
				mCurrentPrompt.saveAnswerOverride("1048576");
				nextButton();
			} else {
				toast("Error verifying program!");
				exit(RESULT_CANCELLED);
			}
			return;
		}

		try {
			final JSONObject json = new JSONObject(jsonResult);
			int status = json.getInt("status");
			if (status != 0) {
				if (ignoreFail) {
					mCurrentPrompt.saveAnswerOverride("1048576");
					nextButton();
				} else {
					toast("Error verifying program!");
					exit(RESULT_CANCELLED);
				}
				return;
			}

			int stationScore = json.getInt("stationScore");
			int groupScore = json.getInt("groupScore");
			mCurrentPrompt.saveAnswerOverride(String.valueOf(stationScore));
			nextButton();
		} catch (Exception e) {
			Log.e(TAG, "processVerifyProgramResult: " + e.toString());
			toast("Error verifying program!");
			exit(RESULT_CANCELLED);
		}
	}

	/**
	 * winResultId picks the prompt's configured result: 1 for a win, 0 for no win, -1 for a failed
	 * call. An empty response counts as no win, not as an error. Example:
	 * {"status":0,"instantWinner":true} gives answer "WIN" and result 1, whose group points are
	 * applied and whose text appears in a dialog when its display type is "dialog".
	 */
	private void processInstantWinResult() {
		hidePleaseWait();
		String jsonResult = mHttpRequest.getResult();
		String answer = "";
		int winResultId = 0;

		if ((null == jsonResult) || (jsonResult.isEmpty())) {
			answer = "NO WIN";
		} else {
			try {
				final JSONObject json = new JSONObject(jsonResult);
				int status = json.getInt("status");
				if (status == 0) {
					if (json.getBoolean("instantWinner")) {
						answer = "WIN";
						winResultId = 1;
					} else {
						answer = "NO WIN";
					}
				} else {
					Log.e(TAG, "Unsuccessful InstantWinner call: " + status);
					winResultId = -1;
				}
			} catch (Exception e) {
				Log.e(TAG, "Exception in processInstantWinnerResult: " + e.toString());
				winResultId = -1;
			}
		}

		// Errors skip the configured result entirely: the answer is "NO WIN" and no group points
		// are set.
		if (winResultId < 0) {
			mCurrentPrompt.saveAnswerOverride("NO WIN");
			nextButton();
			return;
		}

		PromptWinResult winResult = (PromptWinResult) mCurrentPrompt.getResult(winResultId);
		mCurrentPrompt.setGroupPoints(winResult.getGroupPoints());
		mCurrentPrompt.saveAnswerOverride(answer);
		if (0 == winResult.getDisplayType().compareTo("dialog")) {
			AlertDialog dialog = new AlertDialog.Builder(this).create();
			dialog.setMessage(winResult.getText());
			dialog.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					nextButton();
				}
			});
			dialog.show();
		} else {
			nextButton();
		}

		return;
	}

	/**
	 * The answer and win result are cleared first, so a revisit after going back cannot keep an
	 * earlier prize. A winning response stores prize ID, name and template ID on the prompt, and
	 * the name becomes the answer. Group points are applied only when the response parsed with
	 * status 0.
	 */
	private void processPrizeInventoryResult() {
		hidePleaseWait();
		PrizeInventoryPrompt prompt = (PrizeInventoryPrompt) mCurrentPrompt;
		String jsonResult = mHttpRequest.getResult();
		int winResultId = 0;
		PromptWinResult winResult = null;

		// Needs to be cleared
		mCurrentPrompt.saveAnswerOverride("");
		prompt.setWinResult(0);

		if ((null != jsonResult) && (!jsonResult.isEmpty())) {
			int status;
			String name = "";
			try {
				final JSONObject json = new JSONObject(jsonResult);
				status = json.getInt("status");
				if (status == 0) {
					if (json.getBoolean("winner")) {
						name = json.getString("prizeName");
						String templateID = json.getString("prizeTemplateID");
						prompt.setPrizeID(json.getString("prizeID"));
						prompt.setName(name);
						prompt.setTemplateID(templateID);
						mCurrentPrompt.saveAnswerOverride(name);
						prompt.setWinResult(1);
						winResultId = 1;
						winResult = (PromptWinResult) mCurrentPrompt.getResult(
								winResultId);
					} else {
						prompt.setWinResult(0);
						winResult = (PromptWinResult) mCurrentPrompt.getResult(
								winResultId);
					}
				}
			} catch (Exception e) {
				Log.e(TAG, "Exception in processPrizeInventoryResult: " + e.toString());
			}

			if (null != winResult) {
				mCurrentPrompt.setGroupPoints(winResult.getGroupPoints());
			}
		}

		nextButton();
	}

	/**
	 * Replaces {SCORE} in the prompt text with the survey score and a percent sign; for example a
	 * score of 80 turns "You got {SCORE}" into "You got 80%". Pressing OK advances.
	 */
	private void displayQuizScore() {
		int score = mSurvey.getScore();
		String message = mCurrentPrompt.getText();
		message = message.replace("{SCORE}", String.valueOf(score) + "%");
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setMessage(message);
		dialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				nextButton();
			}
		});
		dialog.show();
	}

	/**
	 * Sets up the window and caches every layout view before displayPrompt runs, because
	 * displayPrompt and showLayout use those fields. A missing survey ends with a cancel result
	 * before any prompt is shown.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "OnCreate");

		final ApplicationEx app = (ApplicationEx) getApplication();

		// Restart the app if there is no current user
		if (null == app.getCurrentUser()) {
			restartApp();
		}

		setDefaultKeyMode(DEFAULT_KEYS_SHORTCUT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.survey);

		LinearLayout layout = (LinearLayout) findViewById(R.id.linear_layout_survey);
		mLayout = layout;

		// Store reference to photo data
		mPhoto = null;

		// Get reference to our survey
		mSurvey = app.getSurvey();
		if (null == mSurvey) {
			Intent intentNoSurvey = new Intent();
			setResult(RESULT_CANCELLED, intentNoSurvey);
			finish();
			return;
		}

		// Get intent passed from the user interface
		Intent intent = getIntent();
		// If PHOTO_MODE exists in the intent, use it. Else, give it the
		// default value.
		mPhotoMode = intent.getIntExtra("PHOTO_MODE", Survey.PHOTO_MODE_NOT_CHOSEN);

		String bg = ApplicationEx.ASSETS_BUCKET_NAME + "/" + mSurvey.getBackground();
		File file = new File(bg);
		if (file.exists()) {
			LinearLayout main = (LinearLayout) findViewById(R.id.linear_layout_survey);
			BitmapFactory.Options o = new BitmapFactory.Options();
			// A sample size of 2 decodes the background at half width and half height, a quarter
			// of the pixels.
			o.inSampleSize = 2;
			Bitmap b = BitmapFactory.decodeFile(bg, o);
			BitmapDrawable bgDrawable = new BitmapDrawable(b);
			main.setBackgroundDrawable(bgDrawable);
		}

		String logoFileName = ApplicationEx.ASSETS_BUCKET_NAME + "/" + mSurvey.getLogo();
		String logoAlignment = mSurvey.getLogoAlignment();
		// Alignment defaults to right; only the exact strings "left" and "center" change it.
		int align = Gravity.RIGHT;
		file = new File(logoFileName);
		if (file.exists()) {
			ImageView imageView = (ImageView) findViewById(R.id.survey_logo);
			imageView.setImageBitmap(BitmapFactory.decodeFile(logoFileName));
			if (null != logoAlignment) {
				if (0 == logoAlignment.compareTo("left")) {
					align = Gravity.LEFT;
				} else if (0 == logoAlignment.compareTo("center")) {
					align = Gravity.CENTER;
				} else {
					align = Gravity.RIGHT;
				}
			} else {
				align = Gravity.RIGHT;
			}

			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
			params.gravity = align;
			imageView.setLayoutParams(params);
		}

		// Set our onclick listeners
		ImageButton button = (ImageButton) findViewById(R.id.survey_next_button);
		button.setOnClickListener(mClickListener);
		mPrevButton = (ImageButton) findViewById(R.id.survey_previous_button);
		mPrevButton.setOnClickListener(mClickListener);

		Button scanButton = (Button) findViewById(R.id.survey_scan_button);
		scanButton.setOnClickListener(mClickListener);

		// Set up our spinner listener
		Spinner spinner = (Spinner) findViewById(R.id.survey_email_domain_choice);
		// The domain spinner's listener set here is replaced when loadEmailSpinners first runs,
		// because setOnItemSelectedListener keeps only the last listener.
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Spinner domainSpinner = (Spinner) findViewById(R.id.survey_email_domain_choice);
				EditText email = (EditText) findViewById(R.id.survey_email_question);

				String domain = domainSpinner.getSelectedItem().toString();
				if (!email.getText().toString().contains(domain)) {
					email.setText(email.getText() + domain);
				}
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// Set up our layouts
		mLayoutQuestion = (LinearLayout) findViewById(R.id.survey_question_layout);
		mLayoutMultipleChoice = (LinearLayout) findViewById(R.id.survey_multiple_choice_layout);
		mLayoutEmailQuestion = findViewById(R.id.survey_email_layout);
		mLayoutScannerQuestion = (RelativeLayout) findViewById(R.id.survey_scanner_layout);
		mLayoutDateQuestion = (LinearLayout) findViewById(R.id.survey_date_layout);
		mLayoutTop = (LinearLayout) findViewById(R.id.linear_layout_survey_top);
		mLabelView = (TextView) findViewById(R.id.survey_question_label);
		mEditView = (EditText) findViewById(R.id.survey_question);
		mHintView = (TextView) findViewById(R.id.survey_hint);
		// Tapping the hint opens the prompt's hint URL in HtmlActivity, but only when the prompt
		// defines one.
		mHintView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String hint = mCurrentPrompt.getHintUrl();
				if (null != hint) {
					showHintUrl(hint);
				}
			}
		});

		mLabelView.setTextColor(mSurvey.getColor());
		mHintView.setTextColor(mSurvey.getColor());

		// Location updates start before the first prompt, so coordinates can be recorded on the
		// survey while it runs.
		startRequestLocation();

		// Start with the first prompt
		mCurrentPrompt = mSurvey.start();
		// Display relative to the prompt type
		displayPrompt();

		// Requests the soft keyboard on entry so text prompts can be typed into at once.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	public void onPause() {
		Log.i(TAG, "onPause");
		super.onPause();
	}

	public void onDestroy() {
		stopRequestLocation();
		super.onDestroy();
	}

	/**
	 * Advances only when returning from a child activity or external app, never on the first
	 * resume after onCreate and never during an upload. Notifications and pending bring-to-top
	 * callbacks are cleared first, since the user is back.
	 */
	public void onResume() {
		Log.i(TAG, "onResume");
		super.onResume();
		clearNotifications();
		if ((false == mInitialResume) && (false == mUploading) && (STATE_EXTERNAL == mState)) {
			nextButton();
		}
		mInitialResume = false;
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Copies the new configuration's orientation value straight into the main layout.
		mLayout.setOrientation(newConfig.orientation);
	}

	/**
	 * Previous is posted through the handler rather than called directly. The scan button resets
	 * mState after scan() so that returning from the scanner leaves the user on the prompt to edit
	 * or scan again instead of advancing.
	 */
	private final View.OnClickListener mClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.survey_next_button:
				nextButton();
				break;
			case R.id.survey_previous_button:
				mHandler.sendEmptyMessage(PREVIOUS);
				break;
			case R.id.survey_scan_button:
				scan();
				mState = STATE_INTERNAL;
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Back always cancels the whole survey through exit.
	 */
	@Override
	public void onBackPressed() {
		exit(RESULT_CANCELLED);
		return;
	}

	/**
	 * An existing answer wins, which keeps a revisited prompt's value. Otherwise a scanned license
	 * fills name, address, city, state, zip and date prompts by type; every other case returns
	 * null.
	 */
	private String getPromptAnswer() {

		if (null != mCurrentPrompt.getAnswer()) {
			return mCurrentPrompt.getAnswer();
		}

		if (null == mDriversLicense) {
			return null;
		}

		// Fill in from the scanned drivers license
		switch (mCurrentPrompt.getType()) {
		case Prompt.ZIP:
			return mDriversLicense.getPostalCode();
		case Prompt.FIRST_NAME:
			return mDriversLicense.getFirstName();
		case Prompt.LAST_NAME:
			return mDriversLicense.getLastName();
		case Prompt.ADDRESS:
			return mDriversLicense.getAddress();
		case Prompt.CITY:
			return mDriversLicense.getCity();
		case Prompt.STATE:
			return mDriversLicense.getState();
		case Prompt.DATE:
			return mDriversLicense.getBirthDate();
		default:
			return null;
		}
	}

	private boolean hasPreviousSurvey() {
		return mSurveys.size() > 0;
	}

	/**
	 * Returns false without saving when the survey may not be saved or when save returns null.
	 * Only a successful save adds the survey to mSavedSurveys, which exit returns and the override
	 * lookups search.
	 */
	private boolean saveSurvey() {
		final ApplicationEx app = (ApplicationEx) getApplication();
		String userGUID = app.getCurrentUser().getGuid();
		String deviceID = app.getDeviceID();

		// Make sure we are allowed to save this survey. Early exit if we are
		// not.
		if (!mSurvey.canSave()) {
			return false;
		}

		// Save our survey
		if (null == mSurvey.save(userGUID, deviceID)) {
			return false;
		}

		mSavedSurveys.add(mSurvey);

		return true;

	}

	/**
	 * Starts one upload attempt of the saved survey file behind a progress dialog. The handler
	 * calls this again after each failure until the retry limit.
	 */
	private void uploadSurvey() {
		final ApplicationEx app = (ApplicationEx) getApplication();
		String fileName = mSurvey.getFileName();
		mDialog = ProgressDialog.show(SurveyActivity.this, "", getString(R.string.please_wait), true);
		mAsyncUpload = new AsyncProgramUpload(mHandler, app.getServiceJsonURL(), app.getDeviceID(),
				app.getCurrentUser().getGuid(), app.getRegistrationKey(), fileName, null, app.isProgramMode());
		mAsyncUpload.start();
		mUploading = true;

		return;
	}

	/**
	 * A survey that may not be saved ends as a cancel. Otherwise it is queued for upload, then a
	 * suspended parent survey resumes if there is one; with none left the activity returns
	 * RESULT_OK.
	 */
	private void endSurvey() {

		if (false == mSurvey.canSave()) {
			exit(RESULT_CANCELLED);
		} else {
			// Queue it for upload.
			SurveyGateway.queueSurvey((ApplicationEx) getApplication(), mSurvey);

			// Check for multiple surveys
			if (hasPreviousSurvey()) {
				startPreviousSurvey();
			} else {
				exit(Activity.RESULT_OK);
			}
		}

		return;
	}

	/**
	 * Pops the innermost parent. Its current prompt is still the SURVEY prompt that launched the
	 * child, so nextButton saves an empty answer for it and moves the parent on.
	 */
	private boolean startPreviousSurvey() {
		if ((null == mSurveys) || (0 == mSurveys.size())) {
			return false;
		}

		mSurvey = mSurveys.removeLast();
		if (null == mSurvey) {
			return false;
		}

		mCurrentPrompt = mSurvey.getCurrentPrompt();
		nextButton();
		return true;
	}

	/**
	 * The current survey is pushed before the child is loaded, so on failure it is already on the
	 * stack and displayPrompt cancels the survey. The child records its parent's ID and inherits
	 * the parent's event.
	 */
	private boolean startNewSurvey() {
		SurveyPrompt prompt = (SurveyPrompt) mCurrentPrompt;
		prompt.saveAnswer("");
		final ApplicationEx app = (ApplicationEx) getApplication();
		int surveyID = prompt.getSurveyID();
		int ID = mSurvey.getID();
		Event currentEvent = mSurvey.getEvent();
		mSurveys.addLast(mSurvey);

		mSurvey = app.getSurveyByID(surveyID);
		if (null == mSurvey) {
			toast("Error loading Survey: " + surveyID);
			return false;
		}
		mSurvey.setParentSurvey(ID);
		// Pass along event
		if (null != currentEvent) {
			mSurvey.setEvent(currentEvent);
		}

		mCurrentPrompt = mSurvey.start();
		displayPrompt();

		return true;
	}

	/**
	 * With an event set and the suffix option on, the event ID is inserted before the extension;
	 * for example "page.htm" with event 42 becomes "page_42.htm". The suffixed file is used only
	 * if it exists.
	 */
	private String getHtmlFileName() {
		String file = ApplicationEx.ASSETS_BUCKET_NAME + "/" + mCurrentPrompt.getImage();
		HtmlPrompt prompt = (HtmlPrompt) mCurrentPrompt;

		if ((null != mSurvey.getEvent()) && (prompt.getUseEventSuffix())) {
			int pos = file.lastIndexOf('.');
			String suffix = file.substring(pos, file.length());
			String eventFile = file.substring(0, pos) + "_" + mSurvey.getEvent().getID() + suffix;
			File fileData = new File(eventFile);
			if (fileData.exists()) {
				file = eventFile;
			}
		}

		return file;
	}

	// this function reads an input file. fileName is a full path
	private String getFileContents(String fileName) {
		FileInputStream is = null;
		try {
			// create a buffer that has the same size as the InputStream
			is = new FileInputStream(fileName);
			byte[] buffer = new byte[is.available()];
			// read the text file as a stream, into the buffer
			while (is.read(buffer) > 0) {
			}
			String s = new String(buffer);
			return s;
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			return null;
		} finally {
			// close the inpustream
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
			}
		}
	}

	/**
	 * Replaces {DEVICEID} with this device's ID and {ONLINE} with "Online" or "Offline" according
	 * to the upload service's online flag.
	 */
	private String replaceServerTags(String results) {
		ApplicationEx app = (ApplicationEx) getApplication();
		String deviceId = app.getDeviceID();
		results = results.replace("{DEVICEID}", deviceId);
		if (UploadService.online) {
			results = results.replace("{ONLINE}", "Online");
		} else {
			results = results.replace("{ONLINE}", "Offline");
		}
		return results;
	}

	/**
	 * Remote URLs are opened directly. A local page is read from getHtmlFileName, filled with
	 * server tags, consumer or filter values, event, license and PIN, then written to result.htm,
	 * leaving the template untouched for the next consumer. Local pages need the survey to have an
	 * event. A write failure returns without opening anything.
	 */
	private void showHtml(String file) {
		// Extract filename and extension
		String fileName = getHtmlFileName();

		HtmlPrompt prompt = (HtmlPrompt) mCurrentPrompt;
		String url = file;
		if (!file.startsWith("http")) {
			String results = getFileContents(fileName);
			results = replaceServerTags(results);

			if (prompt.getFormFill()) {
				results = updateHtmlConsumerAttributes(results);
			} else if (prompt.getFilterFormFill()) {
				if (null != mFilterPrompts) {
					results = replaceHtmlTags(results, mFilterPrompts);
				}
			}

			results = results.replace("{EVENTNAME}", mSurvey.getEvent().getName());
			final ApplicationEx app = (ApplicationEx) getApplication();
			results = results.replace("{LICENSEID}", app.getRegistrationKey());
			results = results.replace("{PIN}", app.getCurrentUser().getPin());
			results = results.replace("{EVENTID}", Integer.toString(mSurvey.getEvent().getID()));
			String resultFile = ApplicationEx.ASSETS_BUCKET_NAME + "/result.htm";
			url = "file://" + resultFile;
			try {
				OutputStream os = new FileOutputStream(resultFile);
				os.write(results.getBytes());
				os.close();
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
				return;
			}
		}

		String bg = null;
		if (null != prompt.getBackground()) {
			bg = ApplicationEx.ASSETS_BUCKET_NAME + "/" + prompt.getBackground();
		}

		Intent intent = new Intent(this, HtmlActivity.class);
		intent.putExtra("HISTORY", prompt.getHistory());
		intent.putExtra("PROGRESS", prompt.getDisplayProgress());
		intent.putExtra("BACK", prompt.getBack());
		intent.putExtra("PATH", ApplicationEx.ASSETS_BUCKET_NAME);
		intent.putExtra("URL", url);
		intent.putExtra("OVERVIEW_MODE", prompt.getOverviewMode());
		intent.putExtra("BACKGROUND", bg);
		intent.putExtra("SCAN_DL_ON_LOAD", prompt.getScanDLOnLoad());
		intent.putExtra("SCAN_DL_MENU", prompt.getScanDLMenu());
		myStartActivityForResult(intent, HTML_REQUEST_CODE);

		return;

	}

	/**
	 * Relative hint names resolve against the assets bucket; http URLs pass through. The page
	 * always allows going back.
	 */
	private void showHintUrl(String file) {
		String url = file;
		if (!file.startsWith("http")) {
			url = "file://" + ApplicationEx.ASSETS_BUCKET_NAME + "/" + file;
		}
		Intent intent = new Intent(this, HtmlActivity.class);
		intent.putExtra("BACK", true);
		intent.putExtra("PATH", ApplicationEx.ASSETS_BUCKET_NAME);
		intent.putExtra("URL", url);
		intent.putExtra("OVERVIEW_MODE", false);
		myStartActivityForResult(intent, HTML_REQUEST_CODE);
	}

	/**
	 * Each filter prompt's tag is replaced by its value everywhere in the page. State values are
	 * replaced by their list index instead of their text.
	 */
	private String replaceHtmlTags(String results, ArrayList<FilterPrompt> prompts) {
		for (FilterPrompt prompt : prompts) {
			// State values are replaced by their index
			if (Prompt.STATE == prompt.getType()) {
				results = results.replace(prompt.getTag(), String.valueOf(StatePrompt.getStateIndex(prompt
						.getValue())));
			} else {
				results = results.replace(prompt.getTag(), prompt.getValue());
			}
		}
		return results;
	}

	/**
	 * Collects prompts from saved surveys first, then the current survey, then suspended parents.
	 * Because String.replace substitutes every occurrence, the first prompt carrying a given
	 * attribute fills the tag, and later prompts with the same attribute find nothing left to
	 * replace.
	 */
	private ArrayList<Prompt> getConsumerAttributePromptsFromAllSurveys() {
		ArrayList<Prompt> prompts = new ArrayList<Prompt>();

		// Add all saved surveys
		for (Survey survey : mSavedSurveys) {
			ArrayList<Prompt> p = survey.getConsumerAttributePrompts();
			for (Prompt prompt : p) {
				prompts.add(prompt);
			}
		}

		// Add the main survey
		ArrayList<Prompt> p = mSurvey.getConsumerAttributePrompts();
		for (Prompt prompt : p) {
			prompts.add(prompt);
		}

		// Add current (previous) surveys
		for (Survey survey : mSurveys) {
			p = survey.getConsumerAttributePrompts();
			for (Prompt prompt : p) {
				prompts.add(prompt);
			}
		}
		return prompts;
	}

	/**
	 * The argument is page text, not a path. Each prompt's attribute tag is replaced by its typed
	 * answer, or by the chosen option's text for multiple-choice prompts.
	 */
	private String updateHtmlConsumerAttributes(String fileName) {

		ArrayList<Prompt> prompts = getConsumerAttributePromptsFromAllSurveys();

		if (0 == prompts.size()) {
			return fileName;
		}

		for (Prompt prompt : prompts) {
			String value = "";
			if (false == prompt.isMultipleChoice()) {
				value = prompt.getAnswer();
			} else {
				PromptResult result = prompt.getResultAnswer();
				if (null != result) {
					value = result.getText();
				}
			}
			fileName = fileName.replace(prompt.getConsumerAttribute(), value);
		}

		return fileName;
	}

	// returns filename of the generated html composite image
	private String createHtmlComposite(String composite, String fType) {
		String[] dataOverlays; // tag,x,y,r,g,b,font,size,text

		try {
			// Break the results into tokens
			dataOverlays = composite.split(";");
			// At least the canvas record plus one content record are needed.
			if (1 >= dataOverlays.length) {
				return null;
			}

			// Extract the canvas width and height
			String[] canvas = dataOverlays[0].split(",");
			int length = canvas.length;
			int canvasWidth = -1;
			int canvasHeight = -1;
			String name;
			String value;
			for (int i = 0; i < length; ++i) {
				int pos = canvas[i].indexOf('=');
				name = canvas[i].substring(0, pos).trim();
				value = canvas[i].substring(pos + 1, canvas[i].length()).trim();

				if (0 == name.compareTo("w")) {
					canvasWidth = Integer.valueOf(value);
				} else if (0 == name.compareTo("h")) {
					canvasHeight = Integer.valueOf(value);
				}
			}

			if (-1 == canvasWidth || -1 == canvasHeight) {
				RalrotiaLog.Log(this, "createHtmlComposite", "Invalid width or height", RalrotiaLog.LOG_CONSOLE
						+ RalrotiaLog.LOG_TOAST);
				return null;
			}

			// Read each set
			ArrayList<ImageDrawInfo> images = new ArrayList<ImageDrawInfo>();
			ArrayList<DataOverlay> txt = new ArrayList<DataOverlay>();
			for (int i = 1; i < dataOverlays.length; ++i) {
				// A record of one character or fewer stops the scan, so trailing filler after the
				// last ";" is ignored.
				if (1 >= dataOverlays[i].length()) {
					break;
				}

				String[] tokens = dataOverlays[i].split(",");

				// Now assign the token values to our actual values
				int r = 0, g = 0, b = 0, x = 0, y = 0, dataWidth = 0, dataHeight = 0, fontSize = 0, align = 0;

				String font = null;
				String tag = null;
				String fileName = null;

				int tokenLength = tokens.length;

				for (int token = 0; token < tokenLength; ++token) {
					try {
						int pos = tokens[token].indexOf('=');
						name = tokens[token].substring(0, pos).trim();
						value = tokens[token].substring(pos + 1, tokens[token].length()).trim();
						value = value.trim();

						if (0 == name.compareTo("filename")) {
							fileName = ApplicationEx.ASSETS_BUCKET_NAME + "/" + value;
						} else if (0 == name.compareTo("x")) {
							x = Integer.valueOf(value);
						} else if (0 == name.compareTo("y")) {
							y = Integer.valueOf(value);
						} else if (0 == name.compareTo("w")) {
							dataWidth = Integer.valueOf(value);
						} else if (0 == name.compareTo("h")) {
							dataHeight = Integer.valueOf(value);
						} else if (0 == name.compareTo("text")) {
							tag = value;
						} else if (0 == name.compareTo("r")) {
							r = Integer.valueOf(value);
						} else if (0 == name.compareTo("g")) {
							g = Integer.valueOf(value);
						} else if (0 == name.compareTo("b")) {
							b = Integer.valueOf(value);
						} else if (0 == name.compareTo("font")) {
							font = ApplicationEx.ASSETS_BUCKET_NAME + "/" + value;
						} else if (0 == name.compareTo("size")) {
							fontSize = Integer.valueOf(value);
						} else if (0 == name.compareTo("align")) {
							align = Integer.valueOf(value);
						}
					} catch (Exception e) {
						RalrotiaLog.Log(this, "createHtmlComposite", "Invalid width or height", RalrotiaLog.LOG_CONSOLE
								+ RalrotiaLog.LOG_TOAST);
						Log.e(TAG, e.getMessage());
						return null;
					}
				}

				if (null != fileName) {
					ImageDrawInfo idi = new ImageDrawInfo(fileName, x, y, dataWidth, dataHeight);
					images.add(idi);
				} else {
					DataOverlay dataOverlay = new DataOverlay(0, 0, Color.rgb(r, g, b), font, fontSize, x, y,
							0, null, align);
					dataOverlay.setText(tag);
					txt.add(dataOverlay);
				}
			}

			// With no text records, the survey's own data overlays are drawn instead.
			if (0 == txt.size()) {
				DataOverlays prompt = mSurvey.getDataOverlays();
				if (null != prompt) {
					txt = prompt.getOverlays();
				}
			}

			String answer;

			final ApplicationEx app = (ApplicationEx) getApplication();
			answer = app.getNewPhotoFileName();

			String resultFile = answer;
			// Draws the images and text onto a canvas of the parsed size and stores it under a new
			// photo file name from the application.
			BitmapUtils.storeImage(this, resultFile, canvasWidth, canvasHeight, images, txt);

			return answer;
		} catch (Exception e) {
			RalrotiaLog.Log(this, "createHtmlComposite", "Invalid width or height", RalrotiaLog.LOG_CONSOLE
					+ RalrotiaLog.LOG_TOAST);
			Log.e(TAG, e.getMessage());
			return null;
		}
	}

	/**
	 * Copies the survey's photos to consumer.jpg, consumer1.jpg, consumer2.jpg and so on so the
	 * composite page can reference them, fills the page's tags, and opens it. The HTML result
	 * returns a composite description or file name, which onActivityResult turns into the prompt's
	 * photo.
	 */
	private void htmlPhoto() {
		LinkedList<Photo> photos = mSurvey.getPhotos();
		Photo photo;

		// Copy photos to file
		if (0 < photos.size()) {
			photo = photos.getFirst();
			String file = ApplicationEx.ASSETS_BUCKET_NAME + "/consumer.jpg";
			BitmapUtils.copyFile(photo.getFileName(), file);
			for (int i = 1; i < photos.size(); ++i) {
				photo = photos.get(i);
				file = ApplicationEx.ASSETS_BUCKET_NAME + "/consumer" + i + ".jpg";
				BitmapUtils.copyFile(photo.getFileName(), file);
			}
		}

		PhotoPrompt prompt = (PhotoPrompt) mCurrentPrompt;
		String htmlFileName = ApplicationEx.ASSETS_BUCKET_NAME + "/" + prompt.getHtmlComposite();

		String results = getFileContents(htmlFileName);
		final ApplicationEx app = (ApplicationEx) getApplication();
		results = results.replace("{EVENTNAME}", mSurvey.getEvent().getName());
		results = results.replace("{LICENSEID}", app.getRegistrationKey());
		results = results.replace("{PIN}", app.getCurrentUser().getPin());
		results = results.replace("{EVENTID}", Integer.toString(mSurvey.getEvent().getID()));
		results = updateHtmlConsumerAttributes(results);
		// The filled page goes to its own file, so the composite keeps its tags for the next consumer
		String fileName = ApplicationEx.ASSETS_BUCKET_NAME + "/result.htm";
		try {
			OutputStream os = new FileOutputStream(fileName);
			os.write(results.getBytes());
			os.close();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			return;
		}

		String url;
		if (null != fileName) {
			url = "file://" + fileName;
		} else {
			url = "file://" + htmlFileName;
		}
		Intent intent = new Intent(this, HtmlActivity.class);
		intent.putExtra("HISTORY", false);
		intent.putExtra("PROGRESS", true);
		intent.putExtra("BACK", prompt.getBack());
		intent.putExtra("PATH", ApplicationEx.ASSETS_BUCKET_NAME);
		intent.putExtra("URL", url);
		myStartActivityForResult(intent, HTML_REQUEST_CODE);

		return;
	}

	/**
	 * Stores 0 as the uploaded flag when the photo still needs uploading and 1 when it does not;
	 * the FTP flag is inverted the same way. The flags come from mPhoto, so callers pass mPhoto.
	 * The event ID is recorded when the survey has an event.
	 */
	private void savePhotoToDB(Photo photo) {
		final ApplicationEx app = (ApplicationEx) getApplication();
		String userGUID = app.getCurrentUser().getGuid();
		int bUploaded = (mPhoto.getUpload()) ? 0 : 1;
		int ftpExport = (mPhoto.getFTP()) ? 0 : 1;
		int eventID = 0;
		if (null != mSurvey.getEvent()) {
			photo.setEventID(0);
			eventID = mSurvey.getEvent().getID();
		}
		ImageGateway.insertImage(app, userGUID, photo.getFileName(), photo.getTime(), bUploaded, photo
				.getOverlay(), ftpExport, eventID, mPhoto.stagingFGS());
		return;
	}

	/**
	 * Picks the capture path in this order: override skip, HTML composite, overlay-only picker,
	 * internal camera, downloaded consumer photo, then the external photo picker reading a folder
	 * on external storage. All activity-based paths get the same settings extras and return under
	 * CAMERA_REQUEST_CODE.
	 */
	private void capturePhoto() {

		if (isOverride()) {
			// Override so just skip to next prompt
			nextButton();
			return;
		}

		PhotoPrompt prompt = (PhotoPrompt) mCurrentPrompt;
		if (null != prompt.getHtmlComposite()) {
			htmlPhoto();
			return;
		}

		Intent intent;
		if (prompt.getOverlayOnly()) {
			intent = new Intent(this, PickOverlayActivity.class);
		} else {
			if (prompt.getInternal()) {
				intent = new Intent(this, Camera.class);
			} else {
				if (0 == prompt.getLocation().compareTo("download")) {
					reviewDownloadedImage();
					return;
				}
				intent = new Intent(this, PickPhotoActivity.class);
				// Pass any overlays we may have specified
				intent.putExtra("DATA_OVERLAYS", mSurvey.getDataOverlays());
				intent.putExtra("PHOTO_LOCATION", Environment.getExternalStorageDirectory() + "/"
						+ prompt.getLocation());
			}
		}

		String reg = Registration.getRegistration(ApplicationEx.getContext());
		// Photo mode 3 means the survey decides the photo type. Otherwise use
		// the one provided to us.
		int camera_mode = (Survey.PHOTO_MODE_NOT_CHOSEN == mPhotoMode) ? prompt.getPhotoType() : mPhotoMode;
		intent.putExtra("PHOTO_MODE", camera_mode);
		intent.putExtra("EFFECT", prompt.getEffect());
		intent.putExtra("BACK", prompt.getBack());
		intent.putExtra("VALIDATE_ORIENTATION", prompt.getValidateOrientation());
		intent.putExtra("OVERLAY_PREFIX", prompt.getOverlayPrefix());
		intent.putExtra("BACKGROUND_PREFIX", prompt.getBackgroundPrefix());
		intent.putExtra("FRONT_CAMERA", prompt.getFrontCamera());
		intent.putExtra("TIMER", prompt.getTimer());
		intent.putExtra("DATA_OVERLAYS", mSurvey.getDataOverlays());
		intent.putExtra("APPLY_OVERLAY", prompt.getApplyOverlay());
		intent.putExtra("DISPLAY_FILTERS", prompt.getDisplayFilters());
		intent.putExtra("DISPLAY_OVERLAYS", prompt.getDisplayOverlays());
		intent.putExtra("FILTER_LIST", prompt.getFilterList());
		intent.putExtra("DEFAULT_FILTER", prompt.getDefaultFilter());
		intent.putExtra("DEFAULT_FILTER_LEVEL", prompt.getDefaultFilterLevel());

		reg.compareTo(PUMA);

		Log.i(TAG, "Starting camera intent");
		myStartActivityForResult(intent, CAMERA_REQUEST_CODE);
	}

	/**
	 * Reschedules itself every 500 ms until the download thread sets a flag, stopping if the
	 * activity is finishing. A failed download cancels the survey. A photo type with bit 2 set,
	 * for example 3, counts as moving: prefix backgrounds are offered and the downloaded photo is
	 * the image. Otherwise the downloaded photo is the single background at position 0.
	 */
	private void reviewDownloadedImage() {
		try {
			// Check again in half a second until the download has finished
			if (!mDownloadPhotoComplete && !mDownloadPhotoFail) {
				mHandler.postDelayed(new Runnable() {
					public void run() {
						if (!isFinishing()) {
							reviewDownloadedImage();
						}
					}
				}, 500);
				return;
			}
			if (mDownloadPhotoFail) {
				exit(RESULT_CANCELLED);
				return;
			}
		} catch (Exception e) {
			exit(RESULT_CANCELLED);
			return;
		}

		Intent intent = new Intent(this, ReviewImageActivity.class);

		PhotoPrompt prompt = (PhotoPrompt) mCurrentPrompt;

		// Arrays to hold paths
		ArrayList<String> images = new ArrayList<String>();
		ArrayList<String> backgrounds = new ArrayList<String>();
		ArrayList<String> foregrounds = new ArrayList<String>();
		boolean moving = ((prompt.getPhotoType() & 2) != 0);
		// Pull from the database
		if (moving) {
			ApplicationEx app = ApplicationEx.instance;
			ArrayList<Asset> list = app.getBackgroundFiles(prompt.getBackgroundPrefix());
			for (Asset asset : list) {
				backgrounds.add(asset.getFilePath());
			}
			images.add(mDownloadPhotoFileName);
		} else {
			// Pass along our filters
			intent.putExtra("FILTERS", prompt.getDisplayFilters());
			intent.putExtra("CURRENT_BACKGROUND", 0);
			backgrounds.add(mDownloadPhotoFileName);
		}
		// Pull from the database
		ApplicationEx app = ApplicationEx.instance;
		ArrayList<Asset> list = app.getOverlayFiles(prompt.getOverlayPrefix());
		for (Asset asset : list) {
			foregrounds.add(asset.getFilePath());
		}

		ArrayList<ImageTextItem> items = new ArrayList<ImageTextItem>();
		final ApplicationEx applicationEx = (ApplicationEx) getApplication();
		final ArrayList<Asset> clipArt = applicationEx.getClipArt();
		for (Asset asset : clipArt) {
			ImageTextItem item = new ImageTextItem(asset.getFilePath(), -1, null, 0);
			items.add(item);
		}

		// Pass along our overlays
		intent.putExtra("DATA_OVERLAYS", mSurvey.getDataOverlays());

		// Pass along our clipart
		intent.putParcelableArrayListExtra("CLIP_ART", items);
		// Images
		intent.putStringArrayListExtra("BACKGROUNDS", backgrounds);
		intent.putStringArrayListExtra("FOREGROUNDS", foregrounds);
		intent.putStringArrayListExtra("IMAGES", images);

		myStartActivityForResult(intent, REVIEW_IMAGE_REQUEST_CODE);
	}

	/**
	 * Internal capture passes length, quality, resolution, encoder and camera choices to the
	 * built-in recorder. Otherwise a picker reads videos from a folder on external storage. Both
	 * return under VIDEO_CAMERA_REQUEST_CODE.
	 */
	private void captureVideo() {
		Intent intent;

		VideoPrompt prompt = (VideoPrompt) mCurrentPrompt;
		if (prompt.getInternal()) {
			intent = new Intent(this, VideoCamera.class);
			intent.putExtra("MAX_VIDEO_LENGTH", prompt.getMaxVideoLength());
			intent.putExtra("VIDEO_QUALITY_HIGH", prompt.getQualityHigh());
			intent.putExtra("VIDEO_RESOLUTION", prompt.getVideoResolution());
			intent.putExtra("OVERLAY_PREFIX", prompt.getOverlayPrefix());
			intent.putExtra("DISPLAY_OVERLAYS", prompt.getDisplayOverlays());
			intent.putExtra("VIDEO_ENCODER", prompt.getVideoEncoder());
			intent.putExtra("FRONT_CAMERA", prompt.getFrontCamera());
		} else {
			intent = new Intent(this, PickVideoActivity.class);
			intent.putExtra("OVERLAY_PREFIX", prompt.getOverlayPrefix());
			intent.putExtra("DISPLAY_OVERLAYS", prompt.getDisplayOverlays());
			intent.putExtra("VIDEO_LOCATION", Environment.getExternalStorageDirectory() + "/"
					+ prompt.getLocation());
		}

		myStartActivityForResult(intent, VIDEO_CAMERA_REQUEST_CODE);
	}

	/**
	 * An empty barcode type list lets the scanner accept any format; otherwise only the listed
	 * formats are accepted.
	 */
	private void scan() {
		IntentIntegrator integrator = new IntentIntegrator(this);
		ScanPrompt prompt = (ScanPrompt) mCurrentPrompt;
		if (prompt.getBarcodeTypes().isEmpty()) {
			integrator.initiateScan();
		} else {
			integrator.initiateScan(prompt.getBarcodeTypes());
		}
	}

	/**
	 * Every call reapplies the length filter, hint, back button and internal state before
	 * dispatching on prompt type. Some types wait for input, some start a child activity or web
	 * request, and some call nextButton at once.
	 */
	private void displayPrompt() {

		// Prompts with an override are answered automatically, so skip to the
		// next one
		if (isOverride()) {
			nextButton();
			return;
		}

		// Adjust max length
		InputFilter filterArray[] = new InputFilter[1];
		int maxLength = mCurrentPrompt.getMaxLength();
		// -1 means no configured limit, which falls back to 256 characters.
		if (-1 == maxLength) {
			filterArray[0] = new InputFilter.LengthFilter(256);
		} else {
			filterArray[0] = new InputFilter.LengthFilter(maxLength);
		}
		mEditView.setFilters(filterArray);

		mHintView.setText("");

		String hint = mCurrentPrompt.getHint();
		if (null != hint) {
			mHintView.setText(hint);
		}

		if (true == mCurrentPrompt.getBack()) {
			mPrevButton.setVisibility(View.VISIBLE);
		} else {
			mPrevButton.setVisibility(View.GONE);
		}

		// We always start as internal, only set to external if we start an
		// external activity
		mState = STATE_INTERNAL;

		switch (mCurrentPrompt.getType()) {
		case Prompt.QUESTION:
		case Prompt.QUIZ_QUESTION:
		case Prompt.LANGUAGE:
		case Prompt.COUNTRY:
		case Prompt.VOTE:
			mLabelView.setText(mCurrentPrompt.getText());
			mEditView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
			if (mCurrentPrompt.isMultipleChoice()) {
				final int length = loadSpinner();
				// A choice list with one option or none is not shown; nextButton saves whatever
				// the spinner holds.
				if (1 < length) {
					showLayout(LAYOUT_MULTIPLE_CHOICE);
				} else {
					nextButton();
				}
			} else {
				showLayout(LAYOUT_QUESTION);
			}
			break;
		case Prompt.EMAIL:
			mLabelView.setText(mCurrentPrompt.getText());
			if (null == hint) {
				mHintView.setText(getString(R.string.survey_multiple_values_hint));
			}
			loadEmailSpinners();
			showLayout(LAYOUT_EMAIL_QUESTION);
			break;
		case Prompt.PHONE_NUMBER:
			mLabelView.setText(mCurrentPrompt.getText());
			mEditView.setInputType(InputType.TYPE_CLASS_PHONE);
			if (null == hint) {
				mHintView.setText(getString(R.string.survey_multiple_values_hint));
			}
			showLayout(LAYOUT_QUESTION);
			break;
		case Prompt.STATE:
			mLabelView.setText(mCurrentPrompt.getText());
			mEditView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
			loadStateSpinner();
			showLayout(LAYOUT_STATE);
			break;
		case Prompt.ZIP:
			mLabelView.setText(mCurrentPrompt.getText());
			mEditView.setInputType(InputType.TYPE_CLASS_PHONE);
			showLayout(LAYOUT_QUESTION);
			break;
		case Prompt.PHOTO: {
			showLayout(LAYOUT_EMPTY);
			capturePhoto();
		}
			break;
		case Prompt.FIRST_NAME:
		case Prompt.LAST_NAME:
			mLabelView.setText(mCurrentPrompt.getText());
			mEditView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME
					| InputType.TYPE_TEXT_FLAG_CAP_WORDS);
			showLayout(LAYOUT_QUESTION);
			break;
		case Prompt.ADDRESS:
		case Prompt.CITY:
		case Prompt.ADDRESS_2:
			mLabelView.setText(mCurrentPrompt.getText());
			mEditView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
			showLayout(LAYOUT_QUESTION);
			break;
		case Prompt.CODE: {
			mLabelView.setText(mCurrentPrompt.getText());
			mEditView.setInputType(InputType.TYPE_CLASS_TEXT);
			showLayout(LAYOUT_SCANNER);
		}
			break;
		case Prompt.SIGNATURE: {
			showLayout(LAYOUT_EMPTY);
			captureSignature();
		}
			break;
		case Prompt.DATA_OVERLAY:
			mLabelView.setText(mCurrentPrompt.getText());
			mEditView.setInputType(InputType.TYPE_CLASS_PHONE);
			showLayout(LAYOUT_QUESTION);
			break;
		case Prompt.LANDING_PAGE:
			showLayout(LAYOUT_LANDING_PAGE);
			break;
		case Prompt.PHOTO_PRINT:
			nextButton();
			break;
		// The web-service prompts here only start a request; the matching result processor
		// advances when MainHandler receives code 1000.
		case Prompt.INSTANT_WIN:
			checkInstantWin(mCurrentPrompt.getInstantWinKey());
			break;
		case Prompt.PROGRAM_VERIFICATION:
			verifyProgram();
			break;
		case Prompt.COIN_TOSS:
			showLayout(LAYOUT_COIN_TOSS);
			break;
		case Prompt.LAUNCH_APP:
			showLayout(LAYOUT_EMPTY);
			launchApp();
			break;
		case Prompt.QUIZ_COMPUTATION:
			nextButton();
			break;
		case Prompt.QUIZ_SCORE_DISPLAY: {
			displayQuizScore();
		}
			break;
		case Prompt.STATEMENT:
			mLabelView.setText(mCurrentPrompt.getText());
			setTimeout();
			showLayout(LAYOUT_STATEMENT);
			break;
		case Prompt.DATE:
			mLabelView.setText(mCurrentPrompt.getText());
			loadDateSpinners();
			showLayout(LAYOUT_DATE);
			break;
		case Prompt.SHAKE:
			showLayout(LAYOUT_SHAKE);
			break;
		case Prompt.DRIVERS_LICENSE_SCAN:
			showLayout(LAYOUT_DRIVERS_LICENSE_SCAN);
			break;
		case Prompt.BLUETOOTH_SCAN:
			showLayout(LAYOUT_BLUETOOTH_SCAN);
			break;
		case Prompt.FLASH:
			// Pre-saving an empty answer means a child that returns with no result still leaves a
			// non-null answer.
			mCurrentPrompt.saveAnswer("");
			showLayout(LAYOUT_FLASH);
			break;
		case Prompt.VIDEO:
			showLayout(LAYOUT_VIDEO);
			break;
		case Prompt.HTML:
		case Prompt.HTML_FORM:
			mCurrentPrompt.saveAnswer("");
			showLayout(LAYOUT_HTML);
			break;
		// Schedules the delayed notification and moves on without waiting for it.
		case Prompt.NOTIFICATION:
			sendNotificationMessage((NotificationPrompt) mCurrentPrompt);
			nextButton();
			break;
		case Prompt.CONSUMER_INFO_DISPLAY:
			getConsumerInfoDisplayResult();
			break;
		case Prompt.YEAR:
			mLabelView.setText(mCurrentPrompt.getText());
			mEditView.setInputType(InputType.TYPE_CLASS_PHONE);
			showLayout(LAYOUT_QUESTION);
			break;
		case Prompt.PRE_REGISTERED_CONSUMER:
			getPreRegisteredConsumer();
			break;
		case Prompt.GAME_ENTRY:
			mLabelView.setText(mCurrentPrompt.getText());
			mEditView.setInputType(InputType.TYPE_CLASS_TEXT);
			showLayout(LAYOUT_QUESTION);
			break;
		case Prompt.FORM_TEMPLATE:
			getFormTemplate();
			break;
		case Prompt.VIDEO_CAPTURE: {
			VideoPrompt videoCapturePrompt = (VideoPrompt) mCurrentPrompt;
			// A prompt with a video tag records nothing; saveVideoCaptureAnswer then generates the
			// file name.
			if (null != videoCapturePrompt.getVideoTag()) {
				nextButton();
				break;
			}
			showLayout(LAYOUT_EMPTY);
			captureVideo();
		}
			break;
		case Prompt.SURVEY:
			if (!startNewSurvey()) {
				exit(RESULT_CANCELLED);
			}
			break;
		case Prompt.DEVICE_MODEL: {
			DeviceModelPrompt deviceModelPrompt = (DeviceModelPrompt) mCurrentPrompt;
			if (deviceModelPrompt.getVisible()) {
				int length = loadSpinner();
				if (1 < length) {
					mLabelView.setText(mCurrentPrompt.getText());
					mEditView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
					showLayout(LAYOUT_MULTIPLE_CHOICE);
				} else {
					nextButton();
				}
			} else {
				nextButton();
			}
		}
			break;
		case Prompt.CIRCUIT_AGGREGATE:
			mLabelView.setText(mCurrentPrompt.getText());
			mEditView.setInputType(InputType.TYPE_CLASS_PHONE);
			showLayout(LAYOUT_QUESTION);
			break;
		case Prompt.AUGMENTED_REALITY:
			showLayout(LAYOUT_AR);
			break;
		case Prompt.ROAM_CREDIT: {
			RoamSwipePrompt prompt = (RoamSwipePrompt) mCurrentPrompt;
			// A cash payment skips the card reader: the charge amount is copied from the
			// CHARGE_AMOUNT step, "cash" becomes the auth code, and the prompt is marked
			// successful.
			if (prompt.getCash()) {
				prompt.setChargeAmount(mSurvey.getStep(Prompt.CHARGE_AMOUNT).getAnswer());
				prompt.setAuthCode("cash");
				prompt.setSuccess(true);
				prompt.saveAnswer(String.valueOf(true));
				nextButton();
			} else {
				showLayout(LAYOUT_ROAM_SWIPE);
			}
		}
			break;
		case Prompt.FILTER_SCAN:
			showLayout(LAYOUT_BLUETOOTH_FILTER_SCAN);
			break;
		case Prompt.RANDOM_SELECTION:
		case Prompt.SAVE_MARKER:
			showLayout(LAYOUT_EMPTY);
			nextButton();
			break;
		case Prompt.IDTECH_SWIPE:
			showLayout(LAYOUT_IDTECH_SWIPE);
			break;
		case Prompt.CHARGE_AMOUNT:
			mLabelView.setText(mCurrentPrompt.getText());
			mEditView.setInputType(InputType.TYPE_CLASS_PHONE);
			showLayout(LAYOUT_QUESTION);
			break;
		case Prompt.SELECT_APP: {
			showLayout(LAYOUT_EMPTY);
			selectApp();
		}
			break;
		case Prompt.CONTENT_OPT_IN:
		case Prompt.OPT_IN:
			nextButton();
			break;
		case Prompt.FACEBOOK:
			showLayout(LAYOUT_FACEBOOK);
			break;
		case Prompt.NFC:
			showLayout(LAYOUT_NFC);
			break;
		case Prompt.PRIZE_INVENTORY:
			checkPrizeInventory((PrizeInventoryPrompt) mCurrentPrompt);
			break;
		case Prompt.PRIZE_DISPLAY_TEMPLATE:
			getPrizeDisplayTemplateResult();
			break;
		case Prompt.ANIMATED_GIF:
			nextButton();
			break;
		case Prompt.CONSUMER_PHOTOS:
			getConsumerPhotos();
			break;
		case Prompt.COUPON_CODE: {
			CouponCodePrompt prompt = (CouponCodePrompt) mCurrentPrompt;
			if (prompt.getRealTime()) {
				getCoupon();
			} else {
				prompt.saveAnswer("");
				nextButton();
			}
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Posts one ongoing notification under NOTIFICATION_ID; tapping it brings this activity back
	 * as the single top instance. FLAG_IMMUTABLE exists only from API 23, so older builds pass 0.
	 */
	private void showNotification(NotificationPrompt prompt) {
		String title = prompt.getTitle();
		String body = prompt.getText();
		int notificationId = NOTIFICATION_ID;
		long when = System.currentTimeMillis();
		Context context = getApplicationContext();
		Intent notificationIntent = new Intent(this, SurveyActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent intent;
		if (Build.VERSION.SDK_INT < 23) {
			intent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
		} else {
			intent = PendingIntent.getActivity(this, 0, notificationIntent,
					PendingIntent.FLAG_IMMUTABLE);
		}

		Notification notification = new Notification.Builder(context)
				.setSmallIcon(R.drawable.logo_ralrotia_60_2x).setWhen(when).setContentTitle(title)
				.setContentText(body)
				.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
				.setOngoing(true)
				.setAutoCancel(true).setContentIntent(intent).build();

		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		notificationManager.notify(notificationId, notification);
	}

	/**
	 * Uses the prompt's separate toast text when set and falls back to its main text.
	 */
	private void showNotificationToast(NotificationPrompt prompt) {
		String toast = prompt.getToast();
		if (null != toast) {
			Toast.makeText(getBaseContext(), toast, Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(getBaseContext(), prompt.getText(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Cancels the posted notification, any still-pending delayed notification messages and any
	 * scheduled bring-to-top.
	 */
	private void clearNotifications() {
		Log.i(TAG, "*******************clearNotifications**************************");
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		nm.cancel(NOTIFICATION_ID);
		mHandler.removeMessages(NotificationPrompt.MESSAGE_NOTIFICATION);
		mHandler.removeCallbacks(mBringToTop);
	}

	/**
	 * The delay is in seconds; for example 5 sends the message after 5000 ms. The step number lets
	 * the handler find the prompt again.
	 */
	private void sendNotificationMessage(NotificationPrompt prompt) {
		int delay = prompt.getDelay();

		Message msg = mHandler.obtainMessage(NotificationPrompt.MESSAGE_NOTIFICATION);
		Bundle bundle = new Bundle();
		bundle.putInt("STEP_NUMBER", prompt.getStepNumber());
		msg.setData(bundle);

		mHandler.sendMessageDelayed(msg, delay * 1000);
	}

	/**
	 * Display 1 posts a system notification, 2 shows a toast, and 4 does both; any other value
	 * shows nothing.
	 */
	private void displayNotification(NotificationPrompt prompt) {
		// Display type
		switch (prompt.getDisplay()) {
		case 1:
			showNotification(prompt);
			break;
		case 2:
			showNotificationToast(prompt);
			break;
		case 4:
			showNotification(prompt);
			showNotificationToast(prompt);
			break;
		default:
			break;
		}
	}

	final Runnable mTimeoutNext = new Runnable() {
		public void run() {
			nextButton();
		}
	};

	/**
	 * The timeout is in seconds. An older pending timeout is removed first so only one is queued,
	 * and nextButton removes it once the user advances.
	 */
	private void setTimeout() {
		int timeout = mCurrentPrompt.getTimeout();
		if (timeout > 0) {
			mHandler.removeCallbacks(mTimeoutNext);
			mHandler.postDelayed(mTimeoutNext, timeout * 1000);
		}
	}

	/**
	 * Opens the prompt's file or URL with whichever app handles its content type. With a timeout,
	 * mBringToTop returns to the survey, and the following resume advances because mState is
	 * external.
	 */
	public void selectApp() {
		String filePath = mCurrentPrompt.getImage();
		Uri uri;
		if (!filePath.startsWith("http")) {
			filePath = ApplicationEx.ASSETS_BUCKET_NAME + "/" + filePath;
			uri = Uri.fromFile(new File(filePath));
		} else {
			uri = Uri.parse(filePath);
		}
		SelectAppPrompt prompt = (SelectAppPrompt) mCurrentPrompt;
		String contentType = prompt.getContentType();
		Intent intent = new Intent();
		intent.setDataAndType(uri, contentType);
		int timeout = prompt.getTimeout();
		if (timeout > 0) {
			mHandler.removeCallbacks(mBringToTop);
			mHandler.postDelayed(mBringToTop, timeout * 1000);
		}
		mState = STATE_EXTERNAL;
		startActivity(intent);
	}

	/**
	 * Only the name "camera" maps to a standard intent, the image capture action; everything else
	 * returns null.
	 */
	private Intent getDefaultAppIntent(String packageName) {

		if (null == packageName) {
			return null;
		}

		if (0 == packageName.compareTo("camera")) {
			return new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		}

		return null;
	}

	/**
	 * The first argument names the activity class and the second its package; with no package
	 * given, it is the class name minus its last dotted segment, so "com.a.app.Main" gives
	 * "com.a.app". An empty first argument falls back to the package manager's launch intent for
	 * the second.
	 */
	private Intent getSpecificAppIntent(String packageName, String className) {
		Intent intent;
		if ((null != packageName) && (0 != packageName.length())) {
			if (0 == packageName.compareTo(HOME)) {
				intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
			} else {
				if (null == className) {
					className = packageName.substring(0, packageName.lastIndexOf('.'));
				}
				intent = new Intent(Intent.ACTION_VIEW, null);
				intent.setComponent(new ComponentName(className, packageName));
			}
		} else {
			intent = getPackageManager().getLaunchIntentForPackage(className);
		}
		return intent;
	}

	/**
	 * Sends the answer found by getResultByType(7) as EXTRA_TEXT under a custom action and MIME
	 * type, and registers a receiver for the reply. The receiver saves the reply as the answer and
	 * brings this task back.
	 */
	public void launchMarketJS() {
		String answer = null;
		Prompt prompt = mSurvey.getResultByType(7);
		if (null != prompt) {
			answer = prompt.getAnswer();
		}

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("HANDLE_MARKETJS_NOTIFICATION");
		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

		mReceiver = new MyBroadcastReceiver();
		registerReceiver(mReceiver, intentFilter);

		Intent intent = new Intent();
		intent.setAction("HANDLE_RALROTIA_NOTIFICATION");
		intent.setType("application/toyota-chromecast-game");
		intent.putExtra(Intent.EXTRA_TEXT, answer);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		mState = STATE_EXTERNAL;
	}

	/**
	 * Builds the intent from the prompt's text and component, schedules the optional return
	 * timeout, and starts the app. Failures fall to the catch block.
	 */
	public void launchApp() {

		try {
			AppPrompt prompt = (AppPrompt) mCurrentPrompt;
			String packageName = prompt.getText();
			String className = prompt.getComponent();

			Intent intent = getDefaultAppIntent(packageName);
			if (null == intent) {
				intent = getSpecificAppIntent(packageName, className);
			}

			int timeout = prompt.getTimeout();
			if (timeout > 0) {
				mHandler.removeCallbacks(mBringToTop);
				mHandler.postDelayed(mBringToTop, timeout * 1000);
			}

			if (null != className && className.contains("marketjs")) {
				launchMarketJS();
				return;
			}

			// Packages whose name contains this marker receive consumer details as extras, taken
			// from mConsumerInfo when set and from survey answers otherwise.
			if (packageName.contains("bluepixel")) {
				// Find the consumer information:
				if (null != mConsumerInfo) {
					intent.putExtra("name", mConsumerInfo.getValue(Prompt.FIRST_NAME) + " " + mConsumerInfo.getValue(Prompt.LAST_NAME));
					intent.putExtra("firstname", mConsumerInfo.getValue(Prompt.FIRST_NAME));
					intent.putExtra("lastname", mConsumerInfo.getValue(Prompt.LAST_NAME));
					intent.putExtra("email", mConsumerInfo.getValue(Prompt.EMAIL));
					intent.putExtra("dob", mConsumerInfo.getValue(Prompt.DATE));
					intent.putExtra("gender", mConsumerInfo.getValue(Prompt.GENDER));
					intent.putExtra("culture", mConsumerInfo.getCulture());
					intent.putExtra("zip", mConsumerInfo.getValue(Prompt.ZIP));
					if (packageName.contains("InfoCollectionStart")) {
						intent.putExtra("phone", mConsumerInfo.getValue(Prompt.PHONE_NUMBER));
					} else {
						intent.putExtra("phone", mConsumerInfo.getID());
					}
				} else {
					// Each getResultByType lookup fills one extra, null when missing. The combined
					// name joins both parts, so a first name "Ann" with no last name gives "Ann
					// null".
					Prompt phone = mSurvey.getResultByType(3);
					if (null != phone) {
						intent.putExtra("phone", phone.getAnswer());
					}
					Prompt firstName = mSurvey.getResultByType(7);
					String first = null;
					if (null != firstName) {
						first = firstName.getAnswer();
					}
					intent.putExtra("firstname", first);
					String last = null;
					Prompt lastName = mSurvey.getResultByType(8);
					if (null != lastName) {
						last = lastName.getAnswer();
					}

					intent.putExtra("lastname", last);
					intent.putExtra("name", first + " " + last);

					Prompt email = mSurvey.getResultByType(2);
					last = null;
					if (null != email) {
						last = email.getAnswer();
					}
					intent.putExtra("email", last);

					Prompt dob = mSurvey.getResultByType(25);
					last = null;
					if (null != dob) {
						last = dob.getAnswer();
					}
					intent.putExtra("dob", last);

					Prompt gender = mSurvey.getResultByType(38);
					last = null;
					if (null != gender) {
						last = gender.getAnswer();
					}
					intent.putExtra("gender", last);

					Prompt zip = mSurvey.getResultByType(5);
					last = null;
					if (null != zip) {
						last = zip.getAnswer();
					}
					intent.putExtra("zip", last);
				}
			}
			startActivity(intent);
			mState = STATE_EXTERNAL;
		} catch (Exception e) {
			Log.e(TAG, "launchApp: " + e.toString());
			// Issue with app, show prompt and continue
			mLayoutTop.setVisibility(View.GONE);
			String bgFile = ApplicationEx.ASSETS_BUCKET_NAME + "/" + mCurrentPrompt.getImage();
			String landscapeBgFile = mCurrentPrompt.getLandscapeImage();
			if ((null != landscapeBgFile) && (0 < landscapeBgFile.length())) {
				landscapeBgFile = ApplicationEx.ASSETS_BUCKET_NAME + "/"
						+ mCurrentPrompt.getLandscapeImage();
			}
			File file = new File(bgFile);
			if (file.exists()) {
				Intent intent = new Intent(this, ImageClickActivity.class);
				intent.putExtra("IMAGE", bgFile);
				intent.putExtra("LANDSCAPE_IMAGE", landscapeBgFile);
				myStartActivityForResult(intent, IMAGE_CLICK_REQUEST_CODE);
			} else {
				nextButton();
			}
		}

		return;
	}

	/**
	 * A prompt ID of -1 means the survey's own consumer ID prompt supplies the registration ID. A
	 * missing prompt cancels the survey before any request is sent.
	 */
	private void getPreRegisteredConsumer() {

		PreRegisteredConsumerPrompt prompt = (PreRegisteredConsumerPrompt) mCurrentPrompt;
		int promptId = prompt.getPreRegPromptId();
		Prompt consumer;

		if (-1 != promptId) {
			consumer = mSurvey.getStepById(promptId);
		} else {
			consumer = mSurvey.getConsumerId();
		}

		if (null == consumer) {
			toast("Error retrieving Pre-Registered Consumer prompt!");
			exit(RESULT_CANCELLED);
			return;
		}

		showPleaseWait();
		String value = consumer.getAnswer();

		final String url = Program.getVerifyRegistration();

		// Set up our data to post
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("registrationID", value);

		// Create our web service HTTP request
		mHttpRequest = new MZHttpRequest(1000, url, "POST", data, mHandler);

		// Start the thread
		mHttpRequest.start();
	}

	/**
	 * Posts the display template, consumer ID, current time, an optional completion tag and
	 * culture; the reply goes to processConsumerInfoDisplayResult.
	 */
	private void getConsumerInfoDisplayResult() {

		showPleaseWait();

		ConsumerInfoDisplayPrompt prompt = (ConsumerInfoDisplayPrompt) mCurrentPrompt;

		String url = Program.getConsumerInfoDisplayUrl();

		// Set up our data to post
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("templateID", prompt.getDisplayTemplate());
		data.put("consumerID", mSurvey.getConsumerId().getAnswer());
		SimpleDateFormat format = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss", Locale.US);
		String time = getCurrentTime(format);
		data.put("currentDate", time);
		String tag = prompt.getCompleted();
		if (null != tag) {
			data.put("tag", tag);
		}

		String culture = mSurvey.getCurrentCulture();
		if (null != culture) {
			data.put("culture", culture);
		}

		// Create our web service HTTP request
		mHttpRequest = new MZHttpRequest(1000, url, "POST", data, mHandler);

		// Start the thread
		mHttpRequest.start();
	}

	/**
	 * Looks for a consumer ID in the current, saved and parent surveys and posts an empty ID when
	 * none is found.
	 */
	private void getConsumerPhotos() {

		showPleaseWait();

		Prompt consumer = getConsumerID();
		String value;
		if (null != consumer) {
			value = consumer.getAnswer();
		} else {
			value = "";
		}

		String url = Program.getConsumerPhoto();

		// Set up our data to post
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("consumerID", value);

		// Create our web service HTTP request
		mHttpRequest = new MZHttpRequest(1000, url, "POST", data, mHandler);

		// Start the thread
		mHttpRequest.start();
	}

	/**
	 * The template ID comes from the first prompt returned by getResultsByType(61) whose prize
	 * instance matches this prompt's. It stays null if none matches.
	 */
	private void getPrizeDisplayTemplateResult() {

		showPleaseWait();

		String templateID = null;
		PrizeDisplayTemplatePrompt prompt = (PrizeDisplayTemplatePrompt) mCurrentPrompt;

		// Find the template of the prize inventory prompt with the same prize
		// instance.
		ArrayList<Prompt> prompts = mSurvey.getResultsByType(61);
		for (Prompt p : prompts) {
			PrizeInventoryPrompt pip = (PrizeInventoryPrompt) p;
			if (pip.getPrizeInstance() == prompt.getPrizeInstance()) {
				templateID = pip.getTemplateID();
				break;
			}
		}

		String eventRegID = "";
		if (null != mSurvey.getEventRegIdPrompt()) {
			eventRegID = mSurvey.getEventRegIdPrompt().getAnswer();
		}

		String url = Program.getPrizeDisplayTemplateResultUrl();

		String culture = mSurvey.getCurrentCulture();

		SimpleDateFormat format = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss", Locale.US);
		String timestamp = getCurrentTime(format);

		// Set up our data to post
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("templateID", templateID);
		data.put("eventRegID", eventRegID);
		data.put("timestamp", timestamp);
		data.put("culture", culture);

		// Create our web service HTTP request
		mHttpRequest = new MZHttpRequest(1000, url, "POST", data, mHandler);

		// Start the thread
		mHttpRequest.start();
	}

	/**
	 * Builds the same request as getConsumerInfoDisplayResult but from the form template prompt;
	 * its reply goes to processFormTemplateResult.
	 */
	private void getFormTemplate() {
		showPleaseWait();

		FormTemplatePrompt prompt = (FormTemplatePrompt) mCurrentPrompt;

		String url = Program.getConsumerInfoDisplayUrl();

		// Set up our data to post
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("templateID", prompt.getDisplayTemplate());
		data.put("consumerID", mSurvey.getConsumerId().getAnswer());
		SimpleDateFormat format = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss", Locale.US);
		String time = getCurrentTime(format);
		data.put("currentDate", time);
		String tag = prompt.getCompleted();
		if (null != tag) {
			data.put("tag", tag);
		}

		String culture = mSurvey.getCurrentCulture();
		if (null != culture) {
			data.put("culture", culture);
		}

		// Create our web service HTTP request
		mHttpRequest = new MZHttpRequest(1000, url, "POST", data, mHandler);

		// Start the thread
		mHttpRequest.start();
	}

	/**
	 * The coupon group ID forms the last path segment, and "registration key:device ID" is passed
	 * as the auth string.
	 */
	private void getCoupon() {
		showPleaseWait();
		CouponCodePrompt prompt = (CouponCodePrompt) mCurrentPrompt;
		final ApplicationEx app = (ApplicationEx) getApplication();
		String url = app.getServiceJsonURL() + "/prizing/coupon/" + prompt.getGroupID();
		String authString = app.getRegistrationKey() + ":" + app.getDeviceID();
		mRestPostJson = new AsyncRestPostJson(mHandler, url, authString, null);
		mRestPostJson.start();
	}

	/**
	 * Requires both the event registration ID prompt and the event to be present on the survey.
	 */
	private void verifyProgram() {

		showPleaseWait();

		ProgramVerificationPrompt prompt = (ProgramVerificationPrompt) mCurrentPrompt;

		// Create the URL of our service
		String url = Program.getVerifyEventProgramUrl();

		SimpleDateFormat format = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss", Locale.US);
		String time = getCurrentTime(format);

		// Set up our data to post
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("currentTime", time);
		data.put("eventRegistrationID", mSurvey.getEventRegIdPrompt().getAnswer());
		data.put("eventID", String.valueOf(mSurvey.getEvent().getID()));

		// Create our web service HTTP request
		mHttpRequest = new MZHttpRequest(1000, url, "POST", data, mHandler);

		// Start the thread
		mHttpRequest.start();
	}

	/**
	 * A missing consumer ID prompt or answer posts an empty ID rather than failing.
	 */
	private void checkInstantWin(String key) {
		showPleaseWait();
		String url = Program.getInstantWinUrl();

		Prompt consumerId = mSurvey.getConsumerId();
		String consumerAnswer = "";
		if (null != consumerId && null != consumerId.getAnswer()) {
			consumerAnswer = consumerId.getAnswer();
		}

		SimpleDateFormat format = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss", Locale.US);
		String time = getCurrentTime(format);

		HashMap<String, String> data = new HashMap<String, String>();
		data.put("key", key);
		data.put("consumerID", consumerAnswer);
		data.put("timestamp", time);

		mHttpRequest = new MZHttpRequest(1000, url, "POST", data, mHandler);
		// start the thread
		mHttpRequest.start();

	}

	/**
	 * Posts the prize group, the event registration ID (empty when absent) and a timestamp;
	 * processPrizeInventoryResult handles the reply.
	 */
	private void checkPrizeInventory(PrizeInventoryPrompt prompt) {

		showPleaseWait();

		String eventRegID = "";
		if (null != mSurvey.getEventRegIdPrompt()) {
			eventRegID = mSurvey.getEventRegIdPrompt().getAnswer();
		}

		String url = Program.getPrizeInventoryUrl();

		String prizeGroup = prompt.getPrizeGroup();

		SimpleDateFormat format = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss", Locale.US);
		String timestamp = getCurrentTime(format);

		// Set up our data to post
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("prizeGroupID", prizeGroup);
		data.put("eventRegID", eventRegID);
		data.put("timestamp", timestamp);

		// Create our web service HTTP request
		mHttpRequest = new MZHttpRequest(1000, url, "POST", data, mHandler);

		// Start the thread
		mHttpRequest.start();
	}

	/**
	 * The prompt text is shown as the waiver to sign; SIGNATURE_REQUEST_CODE brings the file name
	 * back.
	 */
	private void captureSignature() {
		Intent intent = new Intent(this, SignatureActivity.class);
		intent.putExtra("WAIVER", mCurrentPrompt.getText());
		Log.i(TAG, "Starting Signature intent");
		myStartActivityForResult(intent, SIGNATURE_REQUEST_CODE);
	}

	private String getCurrentTime(SimpleDateFormat format) {
		Calendar cal = Calendar.getInstance();
		String timeStamp = format.format(cal.getTime());
		return timeStamp;
	}

	/**
	 * Fills the choice spinner with the prompt's options and returns how many there are.
	 */
	private int loadSpinner() {
		final String[] results = mCurrentPrompt.getResults();
		ArrayAdapter<String> result = new ArrayAdapter<String>(this, R.layout.multiline_spinner, results);
		result.setDropDownViewResource(R.layout.multiline_spinner_dropdown_item);
		Spinner spinner = (Spinner) findViewById(R.id.survey_multiple_choice);
		spinner.setAdapter(result);
		result.notifyDataSetChanged();
		return results.length;
	}

	/**
	 * Inclusive range counting up or down. createArray(1, 3) gives "1","2","3"; createArray(5, 3)
	 * gives "5","4","3"; equal ends give one element.
	 */
	private String[] createArray(int start, int stop) {
		String[] results;
		if (start < stop) {
			results = new String[stop - start + 1];
			for (int i = 0; i < results.length; ++i) {
				results[i] = String.valueOf(start + i);
			}
		} else {
			results = new String[start - stop + 1];
			for (int i = 0; i < results.length; ++i) {
				results[i] = String.valueOf(start - i);
			}
		}
		return results;
	}

	/**
	 * Inserts the text at the cursor and moves the cursor to the end. With the cursor at 0 the
	 * existing text is dropped, so only the new text remains.
	 */
	private void addTextToView(EditText emailEditView, String newString) {
		// Capture the current cursor position
		int position = emailEditView.getSelectionStart();

		// Capture the current text
		String origString;

		// If we are at position zero, don't get the original text
		if (0 != position) {
			origString = emailEditView.getText().toString();
		} else {
			origString = "";
		}

		// Insert the new text
		StringBuilder sb = new StringBuilder(origString);
		sb.insert(position, newString);
		String text = sb.toString();

		// Set the view
		emailEditView.setText(text);

		// Move the cursor to the end of the text
		emailEditView.setSelection(text.length(), text.length());

		return;
	}

	/**
	 * A null or "long" display type loads full state names and "short" loads abbreviations. The
	 * choice spinner is reused for state prompts.
	 */
	private int loadStateSpinner() {
		// Get our spinners
		int length;
		ArrayAdapter<CharSequence> adapter = null;
		StatePrompt prompt = (StatePrompt) mCurrentPrompt;
		String type = prompt.getDisplayType();
		Spinner spinner = (Spinner) findViewById(R.id.survey_multiple_choice);

		// Load appropriate list, long names by default
		if ((type == null) || (0 == type.compareTo("long"))) {
			adapter = ArrayAdapter.createFromResource(this, R.array.states, android.R.layout.simple_spinner_item);
		} else if (0 == type.compareTo("short")) {
			adapter = ArrayAdapter.createFromResource(this, R.array.states_abbreviated,
					android.R.layout.simple_spinner_item);
		}

		// Hook adapters to spinner
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		length = adapter.getCount();
		return length;
	}

	/**
	 * Attaches adapters and listeners to the domain and extension spinners once. Both listeners
	 * insert text at the cursor of the email field only when the field already has text.
	 */
	private void loadEmailSpinners() {

		// Don't load twice
		if (mEmailSpinnerInitiliazed) {
			return;
		}

		mEmailSpinnerInitiliazed = true;
		// Get our spinners
		Spinner spinner = (Spinner) findViewById(R.id.survey_email_domain_choice);
		// Load email domains
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.email_domains,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				TextView textView = (TextView) view;
				String text = textView.getText().toString();
				if (0 == text.length()) {
					return;
				}
				String domain = text.substring(1, text.length());
				EditText email = (EditText) findViewById(R.id.survey_email_question);
				String emailString = email.getText().toString();

				// Handle multiple email addresses, only look at the last one
				if (emailString.contains(",")) {
					int pos1 = emailString.lastIndexOf(',');
					emailString = emailString.substring(pos1);
				}

				if ((emailString.length() > 0) && (!emailString.contains(domain))) {
					String newString;
					if (!emailString.contains("@")) {
						newString = "@" + domain;
					} else {
						newString = domain;
					}
					addTextToView(email, newString);
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		Spinner extension = (Spinner) findViewById(R.id.survey_email_domain_extension_choice);
		adapter = ArrayAdapter.createFromResource(this, R.array.email_domain_extensions,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		extension.setAdapter(adapter);

		extension.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				TextView textView = (TextView) view;
				String text = textView.getText().toString();
				EditText email = (EditText) findViewById(R.id.survey_email_question);
				String originalText = email.getText().toString();
				if (0 < originalText.length()) {
					addTextToView(email, text);
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * Months come from a resource, days are 1 to 31, and years run newest first down to
	 * DATE_START. That ordering is what lets setDateAnswer pick a year by position.
	 */
	private void loadDateSpinners() {

		// Get our spinners
		Spinner spinner = (Spinner) findViewById(R.id.survey_month);

		// Load months
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.months,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);

		// Load our days
		String days[] = createArray(1, 31);
		ArrayAdapter<String> softAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, days);
		softAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner daySpinner = (Spinner) findViewById(R.id.survey_day);
		daySpinner.setAdapter(softAdapter);

		// Load years, newest first
		Calendar cal = Calendar.getInstance();
		String years[] = createArray(cal.get(Calendar.YEAR), DATE_START);
		softAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, years);
		softAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner yearSpinner = (Spinner) findViewById(R.id.survey_year);
		yearSpinner.setAdapter(softAdapter);
	}

	/**
	 * Always shows the progress dialog. When the prompt names an existing image file, the top area
	 * is also hidden and a full-screen view with that image is added to the layout.
	 */
	private void showPleaseWait() {

		mPleaseWaitView = null;
		mDialog = ProgressDialog.show(SurveyActivity.this, "", getString(R.string.please_wait), true);

		// Make sure image file exists
		String bgFile = mCurrentPrompt.getImage();
		if (null == bgFile) {
			return;
		}

		bgFile = ApplicationEx.ASSETS_BUCKET_NAME + "/" + bgFile;
		File file = new File(bgFile);
		if (!file.exists()) {
			return;
		}

		mLayoutTop.setVisibility(View.GONE);

		// Inflate our view so we can change the image
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// Add the top view
		mPleaseWaitView = inflater.inflate(R.layout.please_wait, mLayout, false);
		mLayout.addView(mPleaseWaitView);
		ImageView imageView = (ImageView) findViewById(R.id.please_wait_image);
		imageView.setImageDrawable((BitmapDrawable) BitmapDrawable.createFromPath(bgFile));
	}

	/**
	 * Dismisses the dialog and removes the waiting image when one was added.
	 */
	private void hidePleaseWait() {
		mDialog.dismiss();
		if (null != mPleaseWaitView) {
			mLayout.removeView(mPleaseWaitView);
		}
	}

	/**
	 * In-activity cases hide the other input groups and show one; the remaining cases hide the top
	 * area and start a child activity. getPromptAnswer prefills text, date and state inputs.
	 */
	private void showLayout(int layout) {
		LinearLayout layoutSelected;
		View emailView;
		EditText editText;
		String answerString;

		// Which layout should we enable
		switch (layout) {
		case LAYOUT_EMPTY:
			mLayoutTop.setVisibility(View.GONE);
			break;
		case LAYOUT_QUESTION:
			editText = (EditText) findViewById(R.id.survey_question);
			editText.setVisibility(View.VISIBLE);
			answerString = getPromptAnswer();
			if (null != answerString) {
				editText.setText(answerString);
			}
			editText.requestFocus();
			// Disable layouts
			mLayoutMultipleChoice.setVisibility(View.GONE);
			mLayoutEmailQuestion.setVisibility(View.GONE);
			mLayoutScannerQuestion.setVisibility(View.GONE);
			mLayoutDateQuestion.setVisibility(View.GONE);
			// Enable it
			layoutSelected = mLayoutQuestion;
			layoutSelected.setVisibility(View.VISIBLE);
			mLayoutTop.setVisibility(View.VISIBLE);
			break;
		case LAYOUT_MULTIPLE_CHOICE:
			// Set the spinner so it is selected if it is available
			Spinner spinner = (Spinner) findViewById(R.id.survey_multiple_choice);
			// A revisited choice prompt reselects its saved option by matching the option text.
			PromptResult result = mCurrentPrompt.getResultAnswer();
			if (null != result) {
				Spinner currentSpinner = (Spinner) findViewById(R.id.survey_multiple_choice);
				answerString = result.getText();
				for (int i = 0; i < currentSpinner.getCount(); ++i) {
					String s = currentSpinner.getItemAtPosition(i).toString();
					if (0 == answerString.compareTo(s)) {
						// Set it and stop searching
						currentSpinner.setSelection(i);
						break;
					}
				}
			}
			// Disable layouts
			mLayoutQuestion.setVisibility(View.GONE);
			mLayoutEmailQuestion.setVisibility(View.GONE);
			mLayoutScannerQuestion.setVisibility(View.GONE);
			mLayoutDateQuestion.setVisibility(View.GONE);
			// Enable it
			layoutSelected = mLayoutMultipleChoice;
			layoutSelected.setVisibility(View.VISIBLE);
			mLayoutTop.setVisibility(View.VISIBLE);
			break;
		case LAYOUT_EMAIL_QUESTION:
			editText = (EditText) findViewById(R.id.survey_email_question);
			editText.setVisibility(View.VISIBLE);
			answerString = mCurrentPrompt.getAnswer();
			if (null != answerString) {
				editText.setText(answerString);
			}
			editText.requestFocus();
			// Disable layouts
			mLayoutMultipleChoice.setVisibility(View.GONE);
			mLayoutQuestion.setVisibility(View.GONE);
			mLayoutScannerQuestion.setVisibility(View.GONE);
			mLayoutDateQuestion.setVisibility(View.GONE);
			// Enable it
			emailView = mLayoutEmailQuestion;
			emailView.setVisibility(View.VISIBLE);
			mLayoutTop.setVisibility(View.VISIBLE);
			break;
		case LAYOUT_SCANNER: {
			ScanPrompt scanPrompt = (ScanPrompt) mCurrentPrompt;
			// With manual entry the field is shown, limited in length and prefilled. Without it
			// the scanner opens at once and mState is marked external, because scan() does not go
			// through myStartActivityForResult; the resume then saves the scanned text and
			// advances.
			if (scanPrompt.getManualEntry()) {
				EditText scannerQuestionView = (EditText) findViewById(R.id.survey_scanner_question);
				int id = mCurrentPrompt.getMaxLength();
				if (-1 != id) {
					scannerQuestionView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(id) });
				}
				answerString = mCurrentPrompt.getAnswer();
				if (null != answerString) {
					scannerQuestionView.setText(answerString);
				}
				scannerQuestionView.requestFocus();
				mLayoutQuestion.setVisibility(View.GONE);
				mLayoutEmailQuestion.setVisibility(View.GONE);
				mLayoutMultipleChoice.setVisibility(View.GONE);
				mLayoutDateQuestion.setVisibility(View.GONE);
				mLayoutScannerQuestion.setVisibility(View.VISIBLE);
				mLayoutTop.setVisibility(View.VISIBLE);
			} else {
				mState = STATE_EXTERNAL;
				scan();
			}
		}
			break;
		// The portrait and landscape images are resolved against the assets bucket only when set;
		// a cancel from the image page cancels the survey.
		case LAYOUT_LANDING_PAGE: {
			String bgFile = null;
			if (null != mCurrentPrompt.getImage()) {
				bgFile = ApplicationEx.ASSETS_BUCKET_NAME + "/" + mCurrentPrompt.getImage();
			} else {
				bgFile = mCurrentPrompt.getImage();
			}
			String landscapeBgFile = null;
			if (null != mCurrentPrompt.getLandscapeImage()) {
				landscapeBgFile = ApplicationEx.ASSETS_BUCKET_NAME + "/"
						+ mCurrentPrompt.getLandscapeImage();
			} else {
				landscapeBgFile = mCurrentPrompt.getLandscapeImage();
			}

			mLayoutTop.setVisibility(View.GONE);
			Intent intent = new Intent(this, ImageClickActivity.class);
			intent.putExtra("IMAGE", bgFile);
			intent.putExtra("LANDSCAPE_IMAGE", landscapeBgFile);
			intent.putExtra("BACK", mCurrentPrompt.getBack());
			myStartActivityForResult(intent, IMAGE_CLICK_REQUEST_CODE);
		}
			break;
		case LAYOUT_COIN_TOSS: {
			mLayoutTop.setVisibility(View.GONE);
			Intent intent = new Intent(this, CoinTossActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.putExtra("BACKGROUND", mCurrentPrompt.getImage());
			Log.i(TAG, "Starting Scanner intent");
			myStartActivityForResult(intent, COIN_TOSS_REQUEST_CODE);

		}
			break;
		case LAYOUT_DATE:
			setDateAnswer(getPromptAnswer());
			// Disable layouts
			mLayoutQuestion.setVisibility(View.GONE);
			mLayoutEmailQuestion.setVisibility(View.GONE);
			mLayoutMultipleChoice.setVisibility(View.GONE);
			mLayoutScannerQuestion.setVisibility(View.GONE);
			// Enable it
			emailView = mLayoutDateQuestion;
			emailView.setVisibility(View.VISIBLE);
			mLayoutTop.setVisibility(View.VISIBLE);
			break;
		case LAYOUT_STATEMENT:
			mEditView.setVisibility(View.GONE);
			mLayoutMultipleChoice.setVisibility(View.GONE);
			mLayoutEmailQuestion.setVisibility(View.GONE);
			mLayoutScannerQuestion.setVisibility(View.GONE);
			mLayoutDateQuestion.setVisibility(View.GONE);
			mLayoutQuestion.setVisibility(View.VISIBLE);
			mLayoutTop.setVisibility(View.VISIBLE);
			break;
		case LAYOUT_SHAKE: {
			mLayoutTop.setVisibility(View.GONE);
			String bgFile = ApplicationEx.ASSETS_BUCKET_NAME + "/" + mCurrentPrompt.getImage();
			String messageFile = ApplicationEx.ASSETS_BUCKET_NAME + "/" + "shake.png";

			Intent intent = new Intent(this, ShakeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.putExtra("BACKGROUND", bgFile);
			intent.putExtra("IMAGE", messageFile);
			intent.putExtra("MESSAGE", mCurrentPrompt.getText());
			intent.putExtra("LONG_MESSAGE", ((ShakePrompt) mCurrentPrompt).getLongText());
			myStartActivityForResult(intent, SHAKE_REQUEST_CODE);
		}
			break;
		case LAYOUT_DRIVERS_LICENSE_SCAN: {
			mLayoutTop.setVisibility(View.GONE);

			String bgFile = mCurrentPrompt.getImage();
			if ((null != bgFile) && (0 < bgFile.length())) {
				bgFile = ApplicationEx.ASSETS_BUCKET_NAME + "/" + bgFile;
			}
			String landscapeBgFile = mCurrentPrompt.getLandscapeImage();
			if ((null != landscapeBgFile) && (0 < landscapeBgFile.length())) {
				landscapeBgFile = ApplicationEx.ASSETS_BUCKET_NAME + "/" + landscapeBgFile;
			}

			Intent intent;
			DriversLicenseScanPrompt prompt = (DriversLicenseScanPrompt) mCurrentPrompt;
			// Keyboard entry and the Bluetooth reader both return under
			// BLUETOOTH_SCAN_REQUEST_CODE; onActivityResult tells them apart by prompt type and
			// the keyboard flag. TYPE 1 selects license scanning in the Bluetooth activity.
			if (!prompt.getKeyboard()) {
				intent = new Intent(this, BluetoothScanActivity.class);
				intent.putExtra("STATE", prompt.getState());
				intent.putExtra("TYPE", 1);
			} else {
				intent = new Intent(this, KeyboardActivity.class);
			}

			intent.putExtra("BACK", mCurrentPrompt.getBack());
			intent.putExtra("IMAGE", bgFile);
			intent.putExtra("LANDSCAPE_IMAGE", landscapeBgFile);
			myStartActivityForResult(intent, BLUETOOTH_SCAN_REQUEST_CODE);
		}
			break;
		case LAYOUT_BLUETOOTH_SCAN: {
			mLayoutTop.setVisibility(View.GONE);
			// Set up the intent
			Intent intent = new Intent(this, BluetoothScanActivity.class);

			// Pass the background file
			String bgFile = mCurrentPrompt.getImage();
			if ((null != bgFile) && (0 < bgFile.length())) {
				bgFile = ApplicationEx.ASSETS_BUCKET_NAME + "/" + mCurrentPrompt.getImage();
			}
			String landscapeBgFile = mCurrentPrompt.getLandscapeImage();
			if ((null != landscapeBgFile) && (0 < landscapeBgFile.length())) {
				landscapeBgFile = ApplicationEx.ASSETS_BUCKET_NAME + "/"
						+ mCurrentPrompt.getLandscapeImage();
			}
			BluetoothScanPrompt scanPrompt = (BluetoothScanPrompt) mCurrentPrompt;

			intent.putExtra("LENGTH", scanPrompt.getLength());
			intent.putExtra("IMAGE", bgFile);
			intent.putExtra("LANDSCAPE_IMAGE", landscapeBgFile);
			intent.putExtra("BACK", mCurrentPrompt.getBack());
			// TYPE 2 selects a plain scan of the given length.
			intent.putExtra("TYPE", 2);

			myStartActivityForResult(intent, BLUETOOTH_SCAN_REQUEST_CODE);
		}
			break;
		case LAYOUT_VIDEO: {
			mLayoutTop.setVisibility(View.GONE);
			Prompt prompt;
			prompt = mCurrentPrompt;
			VideoPlaybackPrompt videoPlaybackPrompt = (VideoPlaybackPrompt) prompt;
			String videoFilePath = prompt.getImage();
			// Remote http and rtsp streams pass through unchanged; anything else is a file in the
			// assets bucket.
			if (!videoFilePath.startsWith("http") && !videoFilePath.startsWith("rtsp")) {
				videoFilePath = ApplicationEx.ASSETS_BUCKET_NAME + "/" + mCurrentPrompt.getImage();
			}
			Intent intent = new Intent(this, VideoActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.putExtra("VIDEO_PATH", videoFilePath);
			myStartActivityForResult(intent, VIDEO_REQUEST_CODE);
		}
			break;
		case LAYOUT_FLASH: {
			mLayoutTop.setVisibility(View.GONE);
			String path = mCurrentPrompt.getImage();
			if (!path.startsWith("http")) {
				path = "file://" + ApplicationEx.ASSETS_BUCKET_NAME + "/" + mCurrentPrompt.getImage();
			}
			Intent intent = new Intent(this, FlashActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.putExtra("PATH", path);
			myStartActivityForResult(intent, FLASH_REQUEST_CODE);
		}
			break;
		case LAYOUT_HTML: {
			mLayoutTop.setVisibility(View.GONE);
			showHtml(mCurrentPrompt.getImage());
		}
			break;
		case LAYOUT_CONSUMER_INFO: {
			mLayoutTop.setVisibility(View.GONE);
			ConsumerInfoDisplayPrompt prompt = (ConsumerInfoDisplayPrompt) mCurrentPrompt;
			String url = Program.getConsumerInfoDisplayUrl();

			Intent intent = new Intent(this, HtmlActivity.class);
			intent.putExtra("URL", url);
			myStartActivityForResult(intent, HTML_REQUEST_CODE);
		}
			break;
		case LAYOUT_STATE:
			setStateAnswer(getPromptAnswer());
			// Disable layouts
			mLayoutQuestion.setVisibility(View.GONE);
			mLayoutEmailQuestion.setVisibility(View.GONE);
			mLayoutScannerQuestion.setVisibility(View.GONE);
			mLayoutDateQuestion.setVisibility(View.GONE);
			// Enable it
			layoutSelected = mLayoutMultipleChoice;
			layoutSelected.setVisibility(View.VISIBLE);
			mLayoutTop.setVisibility(View.VISIBLE);
			break;
		case LAYOUT_BLUETOOTH_FILTER_SCAN: {
			mLayoutTop.setVisibility(View.GONE);
			// Set up the intent
			Intent filterIntent = new Intent(this, BluetoothScanActivity.class);

			// Pass the background file
			String bgFile = mCurrentPrompt.getImage();
			if ((null != bgFile) && (0 < bgFile.length())) {
				bgFile = ApplicationEx.ASSETS_BUCKET_NAME + "/" + mCurrentPrompt.getImage();
			}
			String landscapeBgFile = mCurrentPrompt.getLandscapeImage();
			if ((null != landscapeBgFile) && (0 < landscapeBgFile.length())) {
				landscapeBgFile = ApplicationEx.ASSETS_BUCKET_NAME + "/"
						+ mCurrentPrompt.getLandscapeImage();
			}

			FilterScanPrompt filterScanPrompt = (FilterScanPrompt) mCurrentPrompt;
			filterIntent.putExtra("IMAGE", bgFile);
			filterIntent.putExtra("LANDSCAPE_IMAGE", landscapeBgFile);
			filterIntent.putExtra("FILTER", filterScanPrompt.getFilterFileName());
			filterIntent.putExtra("BACK", mCurrentPrompt.getBack());
			// TYPE 4 selects a filter scan driven by the prompt's filter file.
			filterIntent.putExtra("TYPE", 4);

			myStartActivityForResult(filterIntent, BLUETOOTH_SCAN_REQUEST_CODE);
		}
			break;
		case LAYOUT_IDTECH_SWIPE: {
			mLayoutTop.setVisibility(View.GONE);
			Intent filterIntent = new Intent(this, IDTechSwipeActivity.class);
			// Pass the background file
			String bgFile = mCurrentPrompt.getImage();
			if ((null != bgFile) && (0 < bgFile.length())) {
				bgFile = ApplicationEx.ASSETS_BUCKET_NAME + "/" + mCurrentPrompt.getImage();
			}
			String landscapeBgFile = mCurrentPrompt.getLandscapeImage();
			if ((null != landscapeBgFile) && (0 < landscapeBgFile.length())) {
				landscapeBgFile = ApplicationEx.ASSETS_BUCKET_NAME + "/"
						+ mCurrentPrompt.getLandscapeImage();
			}

			IDTechSwipePrompt idTechSwipePrompt = (IDTechSwipePrompt) mCurrentPrompt;
			filterIntent.putExtra("IMAGE", bgFile);
			filterIntent.putExtra("LANDSCAPE_IMAGE", landscapeBgFile);
			filterIntent.putExtra("configFileName", idTechSwipePrompt.getConfigFileName());

			myStartActivityForResult(filterIntent, IDTECH_SWIPE_REQUEST_CODE);
		}
			break;
		case LAYOUT_ROAM_SWIPE: {
			mLayoutTop.setVisibility(View.GONE);
			// Consumer details come first from mConsumerInfo; answers given in this survey then
			// replace them. The last name is appended to the first, so "Ann" and "Lee" give "Ann
			// Lee".
			RoamSwipePrompt roamSwipePrompt = (RoamSwipePrompt) mCurrentPrompt;

			String name = null;
			String address = null;
			String state = null;
			String city = null;
			String postalCode = null;
			String email = null;
			String chargeAmount;
			if (null != mConsumerInfo) {
				name = mConsumerInfo.getValue(Prompt.FIRST_NAME) + " " + mConsumerInfo.getValue(Prompt.LAST_NAME);
				address = mConsumerInfo.getValue(Prompt.ADDRESS);
				state = mConsumerInfo.getValue(Prompt.STATE);
				city = mConsumerInfo.getValue(Prompt.CITY);
				postalCode = mConsumerInfo.getValue(Prompt.ZIP);
				email = mConsumerInfo.getValue(Prompt.EMAIL);
			}

			// Answers given in the survey take precedence
			Prompt nameprompt = mSurvey.getStep(Prompt.FIRST_NAME);
			if (null != nameprompt) {
				name = nameprompt.getAnswer();
			}
			nameprompt = mSurvey.getStep(Prompt.LAST_NAME);
			if (null != nameprompt) {
				name += " " + nameprompt.getAnswer();
			}

			nameprompt = mSurvey.getStep(Prompt.ADDRESS);
			if (null != nameprompt) {
				address = nameprompt.getAnswer();
			}

			nameprompt = mSurvey.getStep(Prompt.ZIP);
			if (null != nameprompt) {
				postalCode = nameprompt.getAnswer();
			}

			nameprompt = mSurvey.getStep(Prompt.EMAIL);
			if (null != nameprompt) {
				email = nameprompt.getAnswer();
			}

			nameprompt = mSurvey.getStep(Prompt.CITY);
			if (null != nameprompt) {
				city = nameprompt.getAnswer();
			}

			nameprompt = mSurvey.getStep(Prompt.STATE);
			if (null != nameprompt) {
				// Need the state index for Roam
				roamSwipePrompt.setState(nameprompt.getAnswer());
				// But for the app state name
				state = StatePrompt.getStateAbbrevFromIndex(StatePrompt.getStateIndex(nameprompt.getAnswer()));
			}

			nameprompt = mSurvey.getStep(Prompt.CHARGE_AMOUNT);
			chargeAmount = nameprompt.getAnswer();

			roamSwipePrompt.setName(name);
			roamSwipePrompt.setAddress(address);
			roamSwipePrompt.setPostalCode(postalCode);
			roamSwipePrompt.setEmail(email);
			roamSwipePrompt.setChargeAmount(chargeAmount);

			if (!roamSwipePrompt.getCash()) {

				Intent roamSwipeIntent = new Intent(this, RoamSwipeActivity.class);
				// Pass the background file
				String bgFile = mCurrentPrompt.getImage();
				if ((null != bgFile) && (0 < bgFile.length())) {
					bgFile = ApplicationEx.ASSETS_BUCKET_NAME + "/" + mCurrentPrompt.getImage();
				}
				String landscapeBgFile = mCurrentPrompt.getLandscapeImage();
				if ((null != landscapeBgFile) && (0 < landscapeBgFile.length())) {
					landscapeBgFile = ApplicationEx.ASSETS_BUCKET_NAME + "/"
							+ mCurrentPrompt.getLandscapeImage();
				}

				roamSwipeIntent.putExtra("IMAGE", bgFile);
				roamSwipeIntent.putExtra("LANDSCAPE_IMAGE", landscapeBgFile);
				roamSwipeIntent.putExtra("KEY", roamSwipePrompt.getActivationKey());
				roamSwipeIntent.putExtra("USER_NAME", roamSwipePrompt.getUserName());
				roamSwipeIntent.putExtra("PASSWORD", roamSwipePrompt.getPassword());
				roamSwipeIntent.putExtra("TRANSACTION_LABEL", roamSwipePrompt.getTxnLabel());
				roamSwipeIntent.putExtra("QA", roamSwipePrompt.getQA());
				roamSwipeIntent.putExtra("NAME", name);
				roamSwipeIntent.putExtra("ADDRESS", address);
				roamSwipeIntent.putExtra("POSTAL_CODE", postalCode);
				roamSwipeIntent.putExtra("EMAIL", email);
				roamSwipeIntent.putExtra("STATE", state);
				roamSwipeIntent.putExtra("CITY", city);
				roamSwipeIntent.putExtra("CHARGE_AMOUNT", chargeAmount);

				myStartActivityForResult(roamSwipeIntent, ROAM_SWIPE_REQUEST_CODE);
			} else {
				// Let's make this a success at this time.
				roamSwipePrompt.setSuccess(true);
				mCurrentPrompt.saveAnswer(String.valueOf(true));
			}
		}
			break;
		case LAYOUT_AR: {
			mLayoutTop.setVisibility(View.GONE);
			// All AR file names are passed as given, with the assets bucket as the base path;
			// PHOTO asks the AR screen to capture a picture, which its result adds to the survey.
			ARPrompt ARPrompt = (ARPrompt) mCurrentPrompt;
			Intent ARIntent = new Intent(this, ARActivity.class);
			// Pass the background file
			ARIntent.putExtra("PATH", ApplicationEx.ASSETS_BUCKET_NAME);
			ARIntent.putExtra("TRACKING_FILE_NAME", ARPrompt.getTrackingDataFileName());
			ARIntent.putExtra("GEOMETRY", ARPrompt.getGeometryFileName());
			ARIntent.putExtra("IMAGE", ARPrompt.getImageFileName());
			ARIntent.putExtra("GEOMETY_TYPE", ARPrompt.getGeometryType());
			ARIntent.putExtra("ROTATION_X", ARPrompt.getRotationX());
			ARIntent.putExtra("ROTATION_Y", ARPrompt.getRotationY());
			ARIntent.putExtra("ROTATION_Z", ARPrompt.getRotationZ());
			ARIntent.putExtra("SCALE", ARPrompt.getScale());
			ARIntent.putExtra("PHOTO", ARPrompt.getCapturePhoto());
			myStartActivityForResult(ARIntent, AR_REQUEST_CODE);
			break;
		}
		case LAYOUT_FACEBOOK: {
			mLayoutTop.setVisibility(View.GONE);
			String bgFile = mCurrentPrompt.getImage();
			if (null != bgFile) {
				bgFile = ApplicationEx.ASSETS_BUCKET_NAME + "/" + mCurrentPrompt.getImage();
			}
			FacebookPrompt facebookPrompt = (FacebookPrompt) mCurrentPrompt;
			Intent intent = new Intent(this, FacebookActivity.class);
			intent.putExtra("facebookUrl", bgFile);
			intent.putExtra("facebookLikeUrl", facebookPrompt.getLikeUrl());
			intent.putExtra("BACK", mCurrentPrompt.getBack());
			myStartActivityForResult(intent, FACEBOOK_REQUEST_CODE);
		}
			break;
		case LAYOUT_NFC: {
			mLayoutTop.setVisibility(View.GONE);
			String bgFile = mCurrentPrompt.getImage();
			if (bgFile != null) {
				bgFile = ApplicationEx.ASSETS_BUCKET_NAME + "/" + mCurrentPrompt.getImage();
			}
			String landscapeBgFile = mCurrentPrompt.getLandscapeImage();
			if (landscapeBgFile != null) {
				landscapeBgFile = ApplicationEx.ASSETS_BUCKET_NAME + "/" + mCurrentPrompt.getLandscapeImage();
			}
			NfcPrompt nfcPrompt = (NfcPrompt) mCurrentPrompt;
			String nfcData = null;
			// In write mode the tag text is the answer of the prompt carrying the configured
			// consumer attribute, or its chosen option text when it is multiple choice.
			if (null != nfcPrompt.getWriteAttribute()) {
				Prompt writeAttributePrompt = mSurvey.getConsumerAttributePrompt(nfcPrompt.getWriteAttribute());
				if (null != writeAttributePrompt) {
					if (!writeAttributePrompt.isMultipleChoice()) {
						nfcData = writeAttributePrompt.getAnswer();
					} else {
						PromptResult attributeResult = writeAttributePrompt.getResultAnswer();
						nfcData = (null != attributeResult) ? attributeResult.getText() : null;
					}
				}
			}

			Intent intent = new Intent(this, NFCActivity.class);
			intent.putExtra("IMAGE", bgFile);
			intent.putExtra("LANDSCAPE_IMAGE", landscapeBgFile);
			intent.putExtra("BACK", mCurrentPrompt.getBack());
			intent.putExtra("MODE", nfcPrompt.getMode());
			intent.putExtra("READ_NFC_ATTRIBUTE", nfcPrompt.getReadAttribute());
			intent.putExtra("TEXT", nfcData);
			myStartActivityForResult(intent, NFC_REQUEST_CODE);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Selects the saved state in the spinner when the adapter contains it; an unknown value leaves
	 * the selection unchanged.
	 */
	private void setStateAnswer(String answer) {
		if (null == answer) {
			return;
		}

		Spinner spinner = (Spinner) findViewById(R.id.survey_multiple_choice);
		ArrayAdapter adapter = (ArrayAdapter) spinner.getAdapter();
		int pos = adapter.getPosition(answer);
		if (pos >= 0) {
			spinner.setSelection(pos, true);
		}
	}

	/**
	 * Expects "M/D/Y" text. For "7/4/Y", the month position is 6, the day position 3, and the year
	 * position is the current year minus Y. Badly formed text is logged and leaves the spinners
	 * unchanged.
	 */
	private void setDateAnswer(String answer) {
		if (null == answer) {
			return;
		}

		try {
			String dateArray[] = answer.split("/");
			int month = Integer.valueOf(dateArray[0]);
			int day = Integer.valueOf(dateArray[1]);
			int year = Integer.valueOf(dateArray[2]);

			Spinner spinner = (Spinner) findViewById(R.id.survey_day);
			spinner.setSelection(day - 1, true);

			spinner = (Spinner) findViewById(R.id.survey_month);
			spinner.setSelection(month - 1, true);

			int current = Calendar.getInstance().get(Calendar.YEAR);
			spinner = (Spinner) findViewById(R.id.survey_year);
			spinner.setSelection(current - year, true);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	/**
	 * Blocks advancing with a short toast. An empty answer for a required prompt shows its
	 * required message; an answer shorter than the minimum length fails even when not required.
	 * Example: a minimum of 5 and "abc" shows "Minimum of 5 characters required.".
	 */
	private boolean saveQuestionAnswer(int id) {
		EditText editText = (EditText) findViewById(id);

		// Make sure we have an answer and that it is longer than 0 and at least
		// minLength
		String answer = editText.getText().toString();
		String alertString = null;
		if ((0 == answer.length()) && (mCurrentPrompt.getRequired())) {
			alertString = mCurrentPrompt.getRequiredMsg();
			if (null == alertString) {
				alertString = "Please answer question.";
			}
		} else if (answer.length() < mCurrentPrompt.getMinLength()) {
			alertString = "Minimum of " + mCurrentPrompt.getMinLength() + " characters required.";
		} else {
			// Save the answer
			mCurrentPrompt.saveAnswer(answer);
		}

		if (null != alertString) {
			Toast.makeText(getBaseContext(), alertString, Toast.LENGTH_SHORT).show();
			return false;
		}

		return true;
	}

	/**
	 * With no photo, or upload turned off, the answer is empty and advancing still succeeds.
	 * Otherwise the answer is the photo's file name and the Photo object is attached to the
	 * prompt.
	 */
	private boolean savePhotoAnswer() {

		if (null == mPhoto) {
			mCurrentPrompt.saveAnswer("");
			return true;
		}

		if (!((PhotoPrompt) mCurrentPrompt).getUpload()) {
			mCurrentPrompt.saveAnswer("");
			return true;
		}

		File file = new File(mPhoto.getFileName());
		mCurrentPrompt.saveAnswer(file.getName());
		mCurrentPrompt.saveObjectData(mPhoto);

		return true;
	}

	/**
	 * A video tag generates "deviceID-millis.mp4" as the answer. Otherwise the captured video's
	 * file name is saved, or an empty answer when nothing was recorded.
	 */
	private boolean saveVideoCaptureAnswer() {

		VideoPrompt videoPrompt = (VideoPrompt) mCurrentPrompt;
		if (null != videoPrompt.getVideoTag()) {
			// Using video tag so assign a new video name based on value
			final ApplicationEx app = (ApplicationEx) getApplication();
			long today = System.currentTimeMillis();
			String answer = app.getDeviceID() + "-" + today + ".mp4";
			mCurrentPrompt.saveAnswerOverride(answer);
		} else {
			if (null == mVideo) {
				mCurrentPrompt.saveAnswer("");
				return true;
			}
			File file = new File(mVideo.getFileName());
			mCurrentPrompt.saveAnswer(file.getName());
		}

		return true;
	}

	/**
	 * Blocks advancing only until a signature result has arrived; a cancelled signature holds an
	 * empty name and saves an empty answer.
	 */
	private boolean saveSignatureAnswer() {
		if (null == mSignatureFileName) {
			return false;
		}
		File file = new File(mSignatureFileName);
		mCurrentPrompt.saveAnswerOverride(file.getName());
		return true;
	}

	private boolean saveMCQuestionAnswer() {
		Spinner spinner = (Spinner) findViewById(R.id.survey_multiple_choice);
		// Saves the selected option's text, not its position.
		String answer = spinner.getSelectedItem().toString();
		mCurrentPrompt.saveAnswer(answer);

		return true;
	}

	private boolean isValidEmail(String email) {
		String regex = "^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,4}$";

		Pattern p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(email);
		return m.matches();
	}

	/**
	 * An empty required answer is refused. Otherwise the text is split on commas, spaces included,
	 * and each address is posted to the validation service. The loop stops at the first address
	 * for which noInvalidEmails is false and shows that address.
	 */
	private boolean saveEmailAnswer(int id) {
		EditText editText = (EditText) findViewById(id);
		String answer = editText.getText().toString();

		// Make sure we have an answer if one is required
		if ((0 == answer.length()) && (mCurrentPrompt.getRequired())) {
			Toast.makeText(getBaseContext(), "Please answer question.", Toast.LENGTH_SHORT).show();
			return false;
		}

		// Check for multiple emails, if we have an answer
		if (0 < answer.length()) {
			String array[] = answer.split(",");
			for (String e : array) {
				checkEmail(e);
				if (!noInvalidEmails) {
					Toast.makeText(getBaseContext(), "Invalid email: " + e, Toast.LENGTH_SHORT).show();
					return false;
				}
			}
		}

		// Save the answer
		mCurrentPrompt.saveAnswer(answer);

		return true;
	}

	/**
	 * Posts one address with message code 2 and returns at once; the handler's case 2 receives the
	 * reply.
	 */
	private void checkEmail(String address) {
		final ApplicationEx app = ApplicationEx.instance;
		String url = app.getServiceJsonURL() + "/consumer/validateemail";
		// Set up our data to post
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("emailAddress", address);

		// Create our web service HTTP request
		new MZHttpRequest(2, url, "POST", data, mHandler).start();

		return;
	}

	/**
	 * Builds "month/day/year" from the spinners and normalizes it to MM/dd/yyyy, so "3/5/Y" is
	 * saved as "03/05/Y". The default parser is lenient, so an impossible day such as 2/31 rolls
	 * over into March.
	 */
	private boolean saveDateAnswer() {
		Spinner spinner = (Spinner) findViewById(R.id.survey_month);
		String month = String.valueOf(spinner.getSelectedItemPosition() + 1);
		spinner = (Spinner) findViewById(R.id.survey_day);
		String day = spinner.getSelectedItem().toString();
		String date = month + "/" + day;
		spinner = (Spinner) findViewById(R.id.survey_year);
		String year = spinner.getSelectedItem().toString();
		date += "/" + year;

		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
		Date d = null;
		try {
			d = sdf.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		String dateString = sdf.format(d);

		mCurrentPrompt.saveAnswer(dateString);

		return true;
	}

	private Prompt getSurveyPromptByAttribute(Survey survey, int attribute) {

		switch (attribute) {
		case CONSUMER_ID:
			return survey.getConsumerId();
		case EVENT_REG_ID:
			return survey.getEventRegIdPrompt();
		default:
			return null;
		}
	}

	/**
	 * A prompt with any override value is answered from another prompt and never shown.
	 */
	private boolean isOverride() {
		if (null != mCurrentPrompt.getOverride()) {
			return true;
		}

		return false;
	}

	/**
	 * Copies the consumer id or event reg id answer, found by attribute, into
	 * the current prompt.
	 * 
	 * @param attribute CONSUMER_ID or EVENT_REG_ID
	 * @return true if an answer was found
	 */
	private boolean overrideAnswer(int attribute) {
		// Saved surveys are searched first, then the current survey, then suspended parents; the
		// first survey that has the prompt supplies its answer, even a null one.
		if (null != mSavedSurveys) {
			for (Survey survey : mSavedSurveys) {
				Prompt p = getSurveyPromptByAttribute(survey, attribute);
				if (null != p) {
					mCurrentPrompt.saveAnswer(p.getAnswer());
					return true;
				}
			}
		}

		// Then the main survey
		Prompt p = getSurveyPromptByAttribute(mSurvey, attribute);
		if (null != p) {
			mCurrentPrompt.saveAnswer(p.getAnswer());
			return true;
		}

		// Move on to previous surveys that haven't finished
		if (null != mSurveys) {
			for (Survey survey : mSurveys) {
				p = getSurveyPromptByAttribute(survey, attribute);
				if (null != p) {
					mCurrentPrompt.saveAnswer(p.getAnswer());
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Same search order as overrideAnswer, matching prompts by HTML tag instead of by attribute.
	 */
	private boolean overrideAnswerWithHtmlTag(String tag) {
		if (null != mSavedSurveys) {
			for (Survey survey : mSavedSurveys) {
				Prompt p = survey.getPromptByHtmlTag(tag);
				if (null != p) {
					mCurrentPrompt.saveAnswer(p.getAnswer());
					return true;
				}
			}
		}

		// Then the main survey
		Prompt p = mSurvey.getPromptByHtmlTag(tag);
		if (null != p) {
			mCurrentPrompt.saveAnswer(p.getAnswer());
			return true;
		}

		// Move on to previous surveys that haven't finished
		if (null != mSurveys) {
			for (Survey survey : mSurveys) {
				p = survey.getPromptByHtmlTag(tag);
				if (null != p) {
					mCurrentPrompt.saveAnswer(p.getAnswer());
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Unlike the override lookups, the current survey is checked first, then saved surveys, then
	 * parents.
	 */
	private Prompt getConsumerID() {
		// Start with the current survey
		Prompt prompt = mSurvey.getConsumerId();
		if (null != prompt) {
			return prompt;
		}

		if (null != mSavedSurveys) {
			for (Survey survey : mSavedSurveys) {
				prompt = survey.getConsumerId();
				if (null != prompt) {
					return prompt;
				}
			}
		}

		if (null != mSurveys) {
			for (Survey survey : mSurveys) {
				prompt = survey.getConsumerId();
				if (null != prompt) {
					return prompt;
				}
			}
		}

		return null;
	}

	/**
	 * Returns false to keep the user on the prompt. Override prompts copy an answer: "consumerID"
	 * and "eventRegID" look up those prompts, and any other value is treated as an HTML tag.
	 */
	private boolean saveAnswer() {

		if (isOverride()) {
			String answer = mCurrentPrompt.getOverride();
			if (0 == answer.compareTo("consumerID")) {
				return overrideAnswer(CONSUMER_ID);
			} else if (0 == answer.compareTo("eventRegID")) {
				return overrideAnswer(EVENT_REG_ID);
			} else {
				return overrideAnswerWithHtmlTag(answer);
			}
		}

		// Check our prompt type and save the answer accordingly
		switch (mCurrentPrompt.getType()) {
		// Display-only prompts always save an empty answer.
		case Prompt.LANDING_PAGE:
		case Prompt.PHOTO_PRINT:
		case Prompt.COIN_TOSS:
		case Prompt.QUIZ_COMPUTATION:
		case Prompt.QUIZ_SCORE_DISPLAY:
		case Prompt.STATEMENT:
		case Prompt.SHAKE:
		case Prompt.VIDEO:
		case Prompt.NOTIFICATION:
		case Prompt.CONSUMER_INFO_DISPLAY:
		case Prompt.SURVEY:
		case Prompt.FILTER_SCAN:
		case Prompt.SELECT_APP:
		case Prompt.SAVE_MARKER:
		case Prompt.CONTENT_OPT_IN:
		case Prompt.OPT_IN:
		case Prompt.PRIZE_DISPLAY_TEMPLATE: {
			mCurrentPrompt.saveAnswer("");
			return true;
		}
		// These prompts record their answers in onActivityResult or in a result processor, so
		// nothing is read here.
		case Prompt.INSTANT_WIN:
		case Prompt.PROGRAM_VERIFICATION:
		case Prompt.DRIVERS_LICENSE_SCAN:
		case Prompt.BLUETOOTH_SCAN:
		case Prompt.FLASH:
		case Prompt.HTML:
		case Prompt.HTML_FORM:
		case Prompt.PRE_REGISTERED_CONSUMER:
		case Prompt.FORM_TEMPLATE:
		case Prompt.AUGMENTED_REALITY:
		case Prompt.ROAM_CREDIT:
		case Prompt.IDTECH_SWIPE:
		case Prompt.FACEBOOK:
		case Prompt.NFC:
		case Prompt.PRIZE_INVENTORY:
		case Prompt.CONSUMER_PHOTOS:
		case Prompt.COUPON_CODE:
			// Answer already saved elsewhere
			return true;
		// Keeps an answer the external app already provided and fills in an empty one otherwise.
		case Prompt.LAUNCH_APP:
			if (null == mCurrentPrompt.getAnswer()) {
				mCurrentPrompt.saveAnswer("");
			}
			return true;
		case Prompt.QUESTION:
		case Prompt.QUIZ_QUESTION:
		case Prompt.LANGUAGE:
		case Prompt.COUNTRY:
		case Prompt.CIRCUIT_AGGREGATE:
		case Prompt.VOTE: {
			if (!mCurrentPrompt.isMultipleChoice()) {
				return saveQuestionAnswer(R.id.survey_question);
			} else {
				return saveMCQuestionAnswer();
			}
		}
		case Prompt.PHONE_NUMBER:
		case Prompt.ZIP:
		case Prompt.FIRST_NAME:
		case Prompt.LAST_NAME:
		case Prompt.ADDRESS:
		case Prompt.CITY:
		case Prompt.DATA_OVERLAY:
		case Prompt.YEAR:
		case Prompt.GAME_ENTRY:
		case Prompt.ADDRESS_2:
		case Prompt.CHARGE_AMOUNT: {
			return saveQuestionAnswer(R.id.survey_question);
		}
		case Prompt.PHOTO:
			return savePhotoAnswer();
		case Prompt.EMAIL:
			return saveEmailAnswer(R.id.survey_email_question);
		case Prompt.CODE: {
			return saveQuestionAnswer(R.id.survey_scanner_question);
		}
		case Prompt.SIGNATURE: {
			return saveSignatureAnswer();
		}
		case Prompt.DATE: {
			return saveDateAnswer();
		}
		case Prompt.STATE: {
			return saveMCQuestionAnswer();
		}
		case Prompt.VIDEO_CAPTURE:
			return saveVideoCaptureAnswer();
		case Prompt.DEVICE_MODEL: {
			Prompt devicePrompt = mCurrentPrompt;
			String device = Build.MODEL;
			// When saveAnswer returns false for the model name, the override call records it
			// instead.
			if (!devicePrompt.saveAnswer(device)) {
				devicePrompt.saveAnswerOverride(device);
			}

			return true;
		}
		case Prompt.RANDOM_SELECTION: {
			RandomSelectionPrompt prompt = (RandomSelectionPrompt) mCurrentPrompt;
			return prompt.saveRandomAnswer();
		}
		case Prompt.ANIMATED_GIF: {
			final ApplicationEx app = (ApplicationEx) getApplication();
			long today = System.currentTimeMillis();
			// The answer is a generated name of the form "deviceID-millis.gif".
			String answer = app.getDeviceID() + "-" + today + ".gif";
			mCurrentPrompt.saveAnswerOverride(answer);

			try {
				Thread.sleep(50);
			} catch (Exception e) {
			}

			return true;
		}
		default:
			break;
		}

		return false;
	}

	/**
	 * Returns false and stays put when the survey has no earlier prompt.
	 */
	private boolean previousPrompt() {

		Prompt prompt = mSurvey.previousPrompt();
		if (null == prompt) {
			return false;
		}

		mCurrentPrompt = prompt;
		displayPrompt();
		return true;
	}

	/**
	 * The order matters: the pending timeout is cancelled first so it cannot fire a second
	 * advance, a failed save stops everything, and only after the last prompt are the survey saved
	 * and then uploaded or ended.
	 */
	private void nextButton() {

		mHandler.removeCallbacks(mTimeoutNext);

		if (false == saveAnswer()) {
			return;
		}

		if (false == nextPrompt()) {
			// Save our survey
			saveSurvey();
			// Let's upload our survey
			if (mSurvey.getRequiresUpload() && mSurvey.canSave()) {
				mUploadRetryCount = 0;
				uploadSurvey();
			} else {
				endSurvey();
			}
		}
	}

	/**
	 * Stores the next prompt on the survey too, null after the last one. The text field is cleared
	 * so the previous answer does not show on the next prompt.
	 */
	private boolean nextPrompt() {

		Prompt prompt = mSurvey.nextPrompt(mCurrentPrompt);
		mCurrentPrompt = prompt;
		mSurvey.setCurrentPrompt(prompt);
		if (null == mCurrentPrompt) {
			return false;
		}
		// Clear the edit field
		EditText editText = (EditText) findViewById(R.id.survey_question);
		editText.setText(null);
		displayPrompt();

		return true;
	}

	final Runnable mNotification = new Runnable() {
		public void run() {

		}
	};

	private ArrayList<Integer> mNotifications = new ArrayList<Integer>();
	private boolean mNotificationRepeat = true;

	/**
	 * Every child activity started here cancels notifications and a pending bring-to-top, passes
	 * the prompt's timeout as "TimeOut", and marks the state external so the following resume
	 * advances.
	 */
	private void myStartActivityForResult(Intent intent, int requestCode) {
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		nm.cancel(NOTIFICATION_ID);
		mHandler.removeMessages(NotificationPrompt.MESSAGE_NOTIFICATION);
		mHandler.removeCallbacks(mBringToTop);
		int timeout = mCurrentPrompt.getTimeout();
		if (timeout > 0) {
			intent.putExtra("TimeOut", timeout);
		}
		startActivityForResult(intent, requestCode);
		mState = STATE_EXTERNAL;
	}

	/**
	 * Brings the survey back to the front after an external app's timeout and clears the
	 * notification.
	 */
	final Runnable mBringToTop = new Runnable() {
		public void run() {
			Intent newIntent = new Intent(getApplicationContext(), SurveyActivity.class);
			newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(newIntent);
			NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			nm.cancel(NOTIFICATION_ID);

		}
	};

	/**
	 * Runs for every cancel: each suspended parent survey and then the current survey go through
	 * deleteSurveyFiles.
	 */
	private void cleanupCancelledSurvey() {

		for (Survey survey : mSurveys) {
			deleteSurveyFiles(survey);
		}

		deleteSurveyFiles(mSurvey);
	}

	/**
	 * Any cancel result first cleans up surveys. Every exit clears notifications and queued
	 * callbacks so nothing fires after finish, then returns photo, video, signature name and saved
	 * surveys to the caller.
	 */
	private void exit(int result) {

		if ((Activity.RESULT_CANCELED == result) || (RESULT_CANCELLED == result)) {
			cleanupCancelledSurvey();
		}

		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		nm.cancel(NOTIFICATION_ID);
		mHandler.removeMessages(NotificationPrompt.MESSAGE_NOTIFICATION);
		mHandler.removeCallbacks(mBringToTop);
		mHandler.removeCallbacks(mTimeoutNext);

		Intent intent = new Intent();
		intent.putExtra("PHOTO_DATA", mPhoto);
		intent.putExtra("VIDEO_DATA", mVideo);
		// Add our signature file name if we have one
		intent.putExtra("SIGNATURE_FILE_NAME", mSignatureFileName);

		// Pass along our saved surveys
		intent.putExtra(SURVEYS, mSavedSurveys);
		setResult(result, intent);

		finish(); // Completely exits.
	}

	/**
	 * Receives the external app's answer sent back under the action launchMarketJS registered.
	 */
	private class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Check action just to be on the safe side.
			if (intent.getAction().equals("HANDLE_MARKETJS_NOTIFICATION")) {
				String answer = intent.getStringExtra(Intent.EXTRA_TEXT);
				mCurrentPrompt.saveAnswer(answer);
				ActivityManager mActivityManager = (ActivityManager) ApplicationEx.getContext()
						.getSystemService(ACTIVITY_SERVICE);

				// Bring our own task back to the front
				List<ActivityManager.RecentTaskInfo> rt = mActivityManager.getRecentTasks(20, 2);

				for (ActivityManager.RecentTaskInfo task : rt) {
					if (task != null) {
						String taskPackageName = task.baseIntent.getComponent().getPackageName();
						if (taskPackageName.compareTo(getPackageName()) == 0) {
							mActivityManager.moveTaskToFront(task.id, ActivityManager.MOVE_TASK_WITH_HOME);
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Only records results here; the following onResume calls nextButton. A result code of 1123
	 * skips every case and finishes with that same code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

		super.onActivityResult(requestCode, resultCode, intent);

		// Pass this result code straight back to our caller
		if (1123 == resultCode) {
			setResult(1123, new Intent());
			finish();
			return;
		}

		switch (requestCode) {
		// A cancel stores an empty name so saveSignatureAnswer can still proceed; a signed result
		// is also added to the survey.
		case SIGNATURE_REQUEST_CODE: {
			if (RESULT_CANCELED == resultCode) {
				mSignatureFileName = "";
			} else {
				mSignatureFileName = intent.getStringExtra("SIGNATURE_FILE_NAME");
				mSurvey.addSignature(mSignatureFileName);
			}
		}
			break;
		case AR_REQUEST_CODE: {
			boolean success = intent.getBooleanExtra("RESULT", false);
			mCurrentPrompt.saveAnswer(String.valueOf(success));
			Photo photo = (Photo) intent.getSerializableExtra("PHOTO_DATA");
			if (null != photo) {
				mSurvey.addPhoto(photo);
			}
		}
			break;
		case FACEBOOK_REQUEST_CODE: {
			FacebookPrompt facebookPrompt = (FacebookPrompt) mCurrentPrompt;

			// Anything but a successful result with data records "false".
			if ((RESULT_OK != resultCode) || (null == intent)) {
				mCurrentPrompt.saveAnswer("false");
				break;
			}

			String token = intent.getStringExtra("facebookAccessToken");
			long tokenExpires = intent.getLongExtra("facebookAccessTokenExpiration", -1);

			facebookPrompt.setToken(token);
			facebookPrompt.setTokenExpiration(tokenExpires);

			mCurrentPrompt.saveAnswer("true");

			// When the prompt names a filter file, the returned user info is run through that
			// scanner and its tag/value pairs are kept for later HTML pages.
			String filterFileName = facebookPrompt.getFilterFileName();
			FilterScanner facebookScanner = null;
			if (null != filterFileName) {
				facebookScanner = FilterScanFactory.getInstance().getFilterScanner(filterFileName);
			}

			String userInfo = intent.getStringExtra("facebookUserInfo");
			if ((null != facebookScanner) && (null != userInfo)) {
				facebookScanner.process(userInfo);
				mFilterPrompts = facebookScanner.getPrompts();
			}
		}
			break;
		case SCAN_REQUEST_CODE:
		case 49374: {
			// Barcode scanner result (49374 is the scanner's own request code)
			if (RESULT_OK == resultCode) {
				IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode,
						intent);
				if (scanningResult != null) {
					EditText editText;
					// we have a result
					String scanContent = scanningResult.getContents();
					if (null != scanContent) {
						editText = (EditText) findViewById(R.id.survey_scanner_question);
						String origString = editText.getText().toString();
						// Capture our prompt
						ScanPrompt prompt = (ScanPrompt) mCurrentPrompt;
						// Save our answer
						mCurrentPrompt.saveAnswer(scanContent);
						if (prompt.getMultiple()) {
							if (0 != origString.length()) {
								editText.setText(origString + "," + scanContent);
							} else {
								editText.setText(scanContent);
							}
						} else {
							editText.setText(scanContent);
						}
					}
				}
			} else if ((RESULT_CANCELED == resultCode) && (!mCurrentPrompt.getBack())) {
				exit(RESULT_CANCELLED);
			}
			break;
		}
		case IMAGE_CLICK_REQUEST_CODE: {
			if (RESULT_CANCELED == resultCode) {
				exit(RESULT_CANCELLED);
			}
		}
			break;
		case CAMERA_REQUEST_CODE: {
			// A cancelled capture clears the photo and cancels the survey only when the photo is
			// required; otherwise the photo answer is saved empty.
			if (RESULT_CANCELED == resultCode) {
				mPhoto = null;
				if (mCurrentPrompt.getRequired()) {
					exit(RESULT_CANCELLED);
				}
				break;
			}

			// The photo takes the prompt's upload, FTP and staging settings before it is added to
			// the survey and stored in the database.
			mPhoto = (Photo) intent.getSerializableExtra("PHOTO_DATA");
			PhotoPrompt prompt = (PhotoPrompt) mCurrentPrompt;
			mPhoto.setUpload(prompt.getUpload());
			mPhoto.setFTP(prompt.getFTP());
			mPhoto.setStagingFGS(prompt.stagingFGS());
			mSurvey.addPhoto(mPhoto);
			// Save to database
			savePhotoToDB(mPhoto);
			break;
		}
		case LAUNCH_APP_REQUEST_CODE: {
			mCurrentPrompt.saveAnswer("");
			Log.i(TAG, "Back from LaunchApp");
		}
			break;
		case IDTECH_SWIPE_REQUEST_CODE: {
			// A successful swipe passes the raw result through the optional filter scanner and
			// saves it as the override answer. A failure cancels a required prompt and saves an
			// empty answer otherwise.
			if (RESULT_OK == resultCode) {
				IDTechSwipePrompt swipePrompt = (IDTechSwipePrompt) mCurrentPrompt;
				String idTechSwipeInfo = intent.getStringExtra("RESULT");

				String filterFileName = swipePrompt.getFilterFileName();
				FilterScanner feedbackScanner = null;
				if (null != filterFileName) {
					feedbackScanner = FilterScanFactory.getInstance().getFilterScanner(filterFileName);
				}

				if (null != feedbackScanner) {
					feedbackScanner.process(idTechSwipeInfo);
					mFilterPrompts = feedbackScanner.getPrompts();
				}

				mCurrentPrompt.saveAnswerOverride(intent.getStringExtra("RESULT"));
			} else {
				if (mCurrentPrompt.getRequired()) {
					exit(RESULT_CANCELLED);
				} else {
					mCurrentPrompt.saveAnswer("");
				}
			}
		}
			break;
		case ROAM_SWIPE_REQUEST_CODE: {
			// Transaction details are copied from the result whatever the result code; a cancel
			// ends the survey only when the prompt is required.
			RoamSwipePrompt roamSwipePrompt = (RoamSwipePrompt) mCurrentPrompt;

			roamSwipePrompt.setTxnId(intent.getStringExtra("TXN_ID"));
			roamSwipePrompt.setError(intent.getStringExtra("ERROR"));
			roamSwipePrompt.setAuthCode(intent.getStringExtra("AUTH_CODE"));
			roamSwipePrompt.setClerkDisplay(intent.getStringExtra("CLERK_DISPLAY"));
			Boolean success = intent.getBooleanExtra("SUCCESS", false);
			roamSwipePrompt.setSuccess(success);
			mCurrentPrompt.saveAnswer(String.valueOf(success));

			if ((RESULT_CANCELED == resultCode) && (mCurrentPrompt.getRequired())) {
				exit(RESULT_CANCELLED);
			}
		}
			break;
		case FLASH_REQUEST_CODE: {
			// A result without data, or a cancel, leaves the empty answer set when the prompt was
			// displayed.
			if ((RESULT_OK == resultCode) && (null != intent)) {
				String tmp = intent.getStringExtra("RESULT");
				if (null != tmp) {
					mCurrentPrompt.saveAnswer(tmp);
				} else {
					mCurrentPrompt.saveAnswer("");
				}
			}
		}

			break;
		case BLUETOOTH_SCAN_REQUEST_CODE: {
			if (RESULT_OK == resultCode) {
				String result;
				// Get our result
				if (Prompt.DRIVERS_LICENSE_SCAN == mCurrentPrompt.getType()) {
					DriversLicenseScanPrompt licenseScanPrompt = (DriversLicenseScanPrompt) mCurrentPrompt;
					// if this was a keyboard
					if (!licenseScanPrompt.getKeyboard()) {
						mDriversLicense = (DriversLicense) intent.getSerializableExtra("RESULT");
						result = mDriversLicense.getCommaDelimitedData();
					} else {
						result = intent.getStringExtra("RESULT");
					}
					String filterFileName = licenseScanPrompt.getFilterFileName();
					FilterScanner feedbackScanner = null;
					if (null != filterFileName) {
						feedbackScanner = FilterScanFactory.getInstance().getFilterScanner(filterFileName);
					}

					if (null != feedbackScanner) {
						feedbackScanner.process(result);
						mFilterPrompts = feedbackScanner.getPrompts();
					}

					// Update
					mCurrentPrompt.saveAnswer(result);
					break;
				} else if (Prompt.FILTER_SCAN == mCurrentPrompt.getType()) {
					ArrayList<FilterPrompt> filterPrompts = (ArrayList<FilterPrompt>) intent
							.getSerializableExtra("RESULT");
					mFilterPrompts = filterPrompts;
					break;
				} else if (Prompt.BLUETOOTH_SCAN == mCurrentPrompt.getType()) {
					result = intent.getStringExtra("RESULT");
				} else {
					result = intent.getStringExtra("RESULT");
				}
				// Update
				mCurrentPrompt.saveAnswer(result);
			} else if ((resultCode == RESULT_CANCELED) && (null != intent)) {
				String result = intent.getStringExtra("RESULT");
				if (result.compareTo("ABORT") == 0) {
					exit(RESULT_CANCELLED);
				}
			} else if (Prompt.BLUETOOTH_SCAN == mCurrentPrompt.getType()) {
				exit(RESULT_CANCELLED);
			}
		}
			break;
		case COIN_TOSS_REQUEST_CODE: {
			Log.i(TAG, "Back from Video");
		}
			break;
		case VIDEO_CAMERA_REQUEST_CODE: {
			// A cancelled recording leaves mVideo unchanged.
			if (RESULT_CANCELED == resultCode) {
				break;
			}

			SAVideo video;
			video = (SAVideo) intent.getSerializableExtra("VIDEO_DATA");
			mVideo = video;
			mSurvey.addVideo(video);

			break;
		}
		case SHAKE_REQUEST_CODE:
		case VIDEO_REQUEST_CODE: {
			Log.i(TAG, "Back from Video");
		}
			break;
		case HTML_REQUEST_CODE: {

			if ((RESULT_OK == resultCode) && (null != intent)) {
				String s = intent.getStringExtra("RESULT");

				// For a photo prompt the page returns either a file name or a composite
				// description, which createHtmlComposite renders to a file. The result becomes the
				// prompt's photo and is stored in the database.
				if (Prompt.PHOTO == mCurrentPrompt.getType()) {
					PhotoPrompt photoPrompt = (PhotoPrompt) mCurrentPrompt;

					boolean resultIsFile = intent.getExtras().getBoolean("RESULT_IS_FILE_NAME", false);
					String tmpFileName;
					if (!resultIsFile) {
						String fType = photoPrompt.getFileType();
						tmpFileName = createHtmlComposite(s, fType);
					} else {
						tmpFileName = s;
					}

					mPhoto = new Photo(tmpFileName, -1, System.currentTimeMillis());
					mPhoto.setUpload(photoPrompt.getUpload());
					mPhoto.setFTP(photoPrompt.getFTP());
					mPhoto.setStagingFGS(photoPrompt.stagingFGS());
					mSurvey.addPhoto(mPhoto);
					// Save to database
					savePhotoToDB(mPhoto);
				} else if (null != s) {
					mCurrentPrompt.saveAnswer(s);
				} else {
					mCurrentPrompt.saveAnswer("");
				}
			} else if ((RESULT_CANCELED == resultCode) && (null != intent)) {
				String s = intent.getStringExtra("RESULT");
				if (s.compareTo("ABORT") == 0) {
					exit(RESULT_CANCELLED);
				}
			}
		}
			break;
		case REVIEW_IMAGE_REQUEST_CODE: {
			// A cancelled review clears the photo and cancels the survey only when the photo is
			// required.
			if (RESULT_CANCELED == resultCode) {
				mPhoto = null;
				if (mCurrentPrompt.getRequired()) {
					exit(RESULT_CANCELLED);
				}
				break;
			}

			new Intent();

			// Get the overlay - make sure to send back correct identifier
			int overlayId = -1;
			String answer = intent.getStringExtra("SELECTED_FOREGROUND");
			if (null != answer) {
				ApplicationEx app = (ApplicationEx) getApplication();
				final ArrayList<Asset> list = app.getOverlays();
				for (Asset asset : list) {
					if (0 == asset.getFilePath().compareTo(answer)) {
						overlayId = asset.getID();
						break;
					}
				}
			}

			answer = intent.getStringExtra("RESULT");

			mPhoto = new Photo(answer, overlayId, System.currentTimeMillis());
			PhotoPrompt prompt = (PhotoPrompt) mCurrentPrompt;
			mPhoto.setUpload(prompt.getUpload());
			mPhoto.setFTP(prompt.getFTP());
			mPhoto.setStagingFGS(prompt.stagingFGS());
			mSurvey.addPhoto(mPhoto);
			// Save to database
			savePhotoToDB(mPhoto);
			break;
		}
		case NFC_REQUEST_CODE: {
			// The result text is saved even on cancel; a cancel then ends the survey only when the
			// prompt is required.
			String answer = intent.getStringExtra("RESULT");
			mCurrentPrompt.saveAnswer(answer);
			if ((RESULT_CANCELED == resultCode) && (mCurrentPrompt.getRequired())) {
				exit(RESULT_CANCELLED);
			}
			break;
		}
		case UPLOAD_ERROR_REQUEST_CODE:
			exit(RESULT_CANCELLED);
			break;
		default:
			break;
		}
	}

	private boolean noInvalidEmails = true;
	LocationManager mLocManager = null;
	LocationListener mLocListener = null;

	/**
	 * Runs only for surveys with GPS enabled. If the GPS provider is off, the user is sent to
	 * location settings, but the listener is still registered. Updates are requested with no
	 * minimum time or distance.
	 */
	public void startRequestLocation() {
		try {
			if (!mSurvey.getGPS()) {
				mLocListener = null;
				return;
			}

			if (null == mLocManager) {
				mLocManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
			}

			boolean isEnabled = mLocManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			if (!isEnabled) {
				mHandler.post(doEnableGPS);
			}

			mLocListener = new MyLocationListener();
			mLocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mLocListener);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	/**
	 * Removes the listener only when one was registered, which is why startRequestLocation sets it
	 * to null when GPS is off.
	 */
	private void stopRequestLocation() {
		if (null != mLocListener) {
			mLocManager.removeUpdates(mLocListener);
		}
		mLocListener = null;
	}

	/**
	 * Each fix is written to whichever survey is current, so a child survey receives fixes while
	 * it runs and a parent keeps the last values it had.
	 */
	public class MyLocationListener implements LocationListener {

		public void onLocationChanged(Location loc) {

			if (mSurvey == null) {
				return;
			}

			Log.i(TAG, "locationChanged");
			mSurvey.setLatitude(String.valueOf(loc.getLatitude()));
			mSurvey.setLongitude(String.valueOf(loc.getLongitude()));
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

	}

	/**
	 * Shows the enable-GPS message and opens the system location settings.
	 */
	final Runnable doEnableGPS = new Runnable() {
		public void run() {
			toast(R.string.please_enable_gps);
			Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			SurveyActivity.this.startActivity(intent);
		}
	};

	/**
	 * Schedules the startup activity 500 ms ahead with AlarmManager and then ends the process, so
	 * the app comes back through its normal startup.
	 */
	private void restartApp() {
		Intent i = new Intent(this, Startup.class);
		// Schedule the startup activity shortly, then kill this process
		PendingIntent intent;
		if (Build.VERSION.SDK_INT < 23) {
			intent = PendingIntent.getActivity(getBaseContext(), 0, i, 0);
		} else {
			intent = PendingIntent.getActivity(getBaseContext(), 0, i, PendingIntent.FLAG_IMMUTABLE);
		}
		AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 500, intent);
		System.exit(1);
	}

	private Facebook mFacebook = null;
	private static final String APP_ID = "YOUR_FACEBOOK_APP_ID";

	/**
	 * Requests the listed permissions through the forced login dialog; the result callbacks do
	 * nothing.
	 */
	private void loginFacebook() {

		String[] permissions = new String[] { "publish_stream",
				// User related
				"user_about_me", "user_activities", "user_birthday", "user_checkins", "user_education_history",
				"user_groups", "user_interests", "user_likes", "user_location", "user_relationships",
				"user_subscriptions", "email", "read_stream" };

		mFacebook = new Facebook(APP_ID);
		mFacebook.authorize(this, permissions, Facebook.FORCE_DIALOG_AUTH, new Facebook.DialogListener() {
			@Override
			public void onFacebookError(FacebookError e) {
			}

			@Override
			public void onError(DialogError e) {
			}

			@Override
			public void onCancel() {
			}

			@Override
			public void onComplete(Bundle values) {
			}
		});
	}

	private void deleteSurveyFiles(Survey survey) {
	}

}
