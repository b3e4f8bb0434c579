/*
 * Runs the app's launch flow and its main menu. onCreate stops with a dialog if there is no device
 * ID or storage, starts UploadService, and then either registers the device or loads the license
 * values and syncs assets. Each step opens the next child activity with startActivityForResult,
 * and onActivityResult picks the next step by request code: registration, sync, login, event
 * choice, survey choice, then SurveyActivity. After each survey, start() runs again, so the chain
 * loops. mCurrentEvent, mSurveyChanged and mStartSurveyMode carry the user's choices between these
 * callbacks, and myGUIUpdateHandler turns sync messages into progress-bar updates and the login
 * step.
 */
package com.ralrotia.activator.client.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.ralrotia.activator.client.android.events.Event;
import com.ralrotia.activator.client.android.events.EventManager;
import com.ralrotia.activator.client.android.io.AsyncProgramUpload;
import com.ralrotia.activator.client.android.io.ImageGateway;
import com.ralrotia.activator.client.android.io.MMSGateway;
import com.ralrotia.activator.client.android.io.Registration;
import com.ralrotia.activator.client.android.io.SignatureGateway;
import com.ralrotia.activator.client.android.io.SurveyGateway;
import com.ralrotia.activator.client.android.io.UploadService;
import com.ralrotia.activator.client.android.io.VideoGateway;
import com.ralrotia.activator.client.android.utils.Constants;
import com.ralrotia.activator.client.android.video.SAVideo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class Startup extends Activity implements AdapterView.OnItemClickListener
{
	private static final String TAG = "Startup";		
	/**
	 * The labels follow the position constants below, so label i is list row i. images runs
	 * parallel to it, and EfficientAdapter reads images[position] for every index up to
	 * applications.length, so it must be at least as long.
	 */
	private static final String applications[] = {	"Photo Overlay", "Green Screen", "Video", "Reports", "Settings", "Sync", "Logout" };
	private static final int images[] = { R.drawable.icon_overlay, R.drawable.icon_greenscreen, R.drawable.icon_video, R.drawable.icon_reportstats, R.drawable.icon_settings, R.drawable.icon_sync, R.drawable.icon_logout };		
	
	/**
	 * These are list positions as given to onItemClick, not IDs, so reordering applications
	 * changes which action a row runs.
	 */
	private static final int PHOTO_OVERLAY 						= 0;
	private static final int GREEN_SCREEN 						= 1;
	private static final int VIDEO 										= 2;
	private static final int STATS 										= 3;
	private static final int SETTINGS								= 4;
	private static final int SYNC									= 5;
	private static final int LOGOUT								= 6;		
	
	/**
	 * This has the same value, 1, as VIEW_PROGRAM, so the early return in displayActivatorUI also
	 * fires after start() has set VIEW_PROGRAM.
	 */
	private static final int VIEW_ACTIVATOR 					= 1;
	
	private static final int VIEW_PROGRAM 					= 1;
	
	/**
	 * Request codes that onActivityResult switches on to tell which child activity returned; each
	 * must stay distinct from the others.
	 */
	private static final int REGISTRATION_REQUEST_CODE			= 1;	
	private static final int LOGIN_REQUEST_CODE					= 2;
	private static final int SURVEY_REQUEST_CODE				= 4;
	private static final int SELECT_PROGRAM_REQUEST_CODE	= 5;
	private static final int SELECT_SURVEY_REQUEST_CODE	= 6;
	private static final int SELECT_EVENT_REQUEST_CODE		= 7;
			
	/**
	 * Message codes handled by myGUIUpdateHandler; a DOWNLOAD_SUCCESS message carries the percent
	 * done as an Integer in msg.obj.
	 */
	public static final int DOWNLOAD_SUCCESS 	= 200;
	public static final int DOWNLOAD_FAILURE 	= 400;

	/**
	 * Assigned only in showDialog; dismissDialog uses both without a null check, so a sync must
	 * have started before login or the handler calls it.
	 */
	private CircularProgressBar mProgressBar;
	private TextView syncText;

	private RelativeLayout mLayout;
	private ProgressDialog mDialog;	
	/**
	 * Starts at -1 so that the first call to displayActivatorUI always builds the list.
	 */
	private int mCurrentView 							= -1;
	private Photo mPhoto 									= null;
	private SAVideo mVideo									= null;
	/**
	 * Read when an UPLOAD_COMPLETE message arrives, for the results passed on to end(boolean,
	 * boolean).
	 */
	private AsyncProgramUpload mAsyncUpload 		= null;
	/**
	 * Saved here because the expired-event and test-event dialogs call startSurveyActivity later,
	 * from their button callbacks, and need the mode then.
	 */
	private int mStartSurveyMode;
	/**
	 * end(boolean, boolean) records this survey file only when the file exists and is not empty.
	 */
	private String mSurveyFileName;
	/**
	 * Set whenever a survey is picked; setBackground reloads the background image only while this
	 * is true and then clears it, so it decodes once per change.
	 */
	private boolean mSurveyChanged					= false;
	private ArrayList<Survey> mSurveys;
	/**
	 * The event picked in the event chooser, found by name. start() applies it to the survey and
	 * getRootSurveys filters by it; it stays set across later surveys.
	 */
	private Event mCurrentEvent						= null;
	
	/**
	 * The startup_wait layout is shown first because showDialog and setBackground look up views in
	 * it. Both early returns leave the activity waiting on a dialog whose OK button finishes it,
	 * so nothing else starts.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.startup_wait);

		mLayout = (RelativeLayout) findViewById(R.id.startup_wait);
		mLayout.setVisibility(View.VISIBLE);
		ApplicationEx application = (ApplicationEx)getApplication();
		
		// Make sure we have the device id first...
		if ( null == application.getDeviceID() ) {
			AlertDialog dialog = new AlertDialog.Builder(this).create();
			dialog.setTitle(R.string.app_name);
			dialog.setMessage(getString(R.string.error_reading_device_id));
			dialog.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Startup.this.finish();
				}
			}
			);
			dialog.show();
			return;
		}
		
		
		
		// Make sure the SD card is present
		if ( false == ApplicationEx.isSDPresent()) {
			AlertDialog dialog = new AlertDialog.Builder(this).create();
			dialog.setTitle(R.string.app_name);
			dialog.setMessage(getString(R.string.no_storage));
			dialog.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Startup.this.finish();
				}
			}
			);
			dialog.show();
			return;
		}

		

		// Upload any pending assets
		Intent intent = new Intent(this, UploadService.class);
		// From Android 8.0, an app in the background may not start a plain service, so
		// startForegroundService is used; the service must then call startForeground soon after.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			startForegroundService(intent);
		} else {
			startService(intent);
		}



		if ( false == Registration.isRegistered(this) ) {
			register();
		}
		else {
			// Load the license key and token, falling back to the stored registration
            String registrationKey = MZConfig.getInstance().getSetting("licenseKey");
            String licenseToken = MZConfig.getInstance().getSetting("licenseToken");
            // If either stored value is null or empty, both are replaced from the saved
            // registration and written back, so later launches read them from MZConfig.
            if (registrationKey == null || registrationKey.isEmpty() || licenseToken == null || licenseToken.isEmpty()) {
                registrationKey = Registration.getRegistration(this);
                licenseToken = Registration.getToken(this);
                MZConfig.getInstance().saveSetting("licenseKey", registrationKey);
                MZConfig.getInstance().saveSetting("licenseToken", licenseToken);
            }
            application.setRegistrationKey(registrationKey);
            application.setLicenseToken(licenseToken);
			sync();
		}
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Program mode is the application mode value 2; in that mode start() skips the event checks.
	 */
	private boolean isProgramMode()
	{		
		return (2 == ((ApplicationEx)getApplication()).getMode());
	}
		
	/**
	 * A null list counts as no surveys; the result is true only when there are two or more.
	 */
	private boolean hasMultipleSurveys()
	{
		ArrayList<Survey> surveys = ((ApplicationEx)getApplication()).getSurveys();
		if ( null == surveys )
			return false;
			
		return surveys.size() > 1;	
	}
	
	private boolean hasEvents()
	{
		ArrayList<Event> events = EventManager.getInstance().getEvents();
		
		// A null or empty event list both count as no events.
		return !(null == events || 0 == events.size());
	}
	
	/**
	 * Called after each survey choice and after each survey finishes. In program mode it opens the
	 * survey at once. Otherwise it first copies the chosen event onto the current survey, and it
	 * sends the user to chooseEvent when the survey requires an event but has none.
	 */
	private void start()
	{
		if ( isProgramMode() ) {
			mCurrentView 					= VIEW_PROGRAM;
			startSurvey(3);				
		}
		else {
			// getSurvey() is used without a null check, so a survey must already be selected here.
			Survey survey = ((ApplicationEx)getApplication()).getSurvey();
			
			// See if we already selected an event for this program
			if ( null != mCurrentEvent ) survey.setEvent(mCurrentEvent);
			if ( survey.getEventRequired() && null == survey.getEvent() ) {
				chooseEvent();
			}
			else {
				startSurvey(3);
			}
		}
	}
	
	/**
	 * Replaces the content view with the menu list; the guard keeps a second call from rebuilding
	 * the list.
	 */
	private void displayActivatorUI()
	{
		// Make sure we aren't already viewing it.
		if ( VIEW_ACTIVATOR == mCurrentView )
			return;
			
		setContentView(R.layout.startup);
		ListView lv = (ListView) findViewById(R.id.ListViewActivities);
		lv.setOnItemClickListener(this);
		lv.setDivider(new ColorDrawable(Color.BLACK));
		lv.setDividerHeight(2);
		lv.setAdapter(new EfficientAdapter(this));
		
		mCurrentView = VIEW_ACTIVATOR;
	}
	
	
	/**
	 * Uses the current survey's background file from the assets folder if it exists. The flag is
	 * cleared even when the file is missing, so a missing file is not looked up again until the
	 * survey changes.
	 */
	private void setBackground()
	{
		if ( !mSurveyChanged )
			return;
		
		Survey survey = ((ApplicationEx)getApplication()).getSurvey();
		String backgroundFileName = ApplicationEx.ASSETS_BUCKET_NAME + "/" + survey.getBackground();
		
		// Background
		File file = new File(backgroundFileName);
		if ( file.exists() ) {
			RelativeLayout layout = (RelativeLayout)findViewById(R.id.startup_wait);
			BitmapFactory.Options bmOptions = new BitmapFactory.Options();
			// inSampleSize 2 decodes every second pixel in each direction; for example, a
			// 2000x1200 file becomes a 1000x600 bitmap, a quarter of the memory.
			bmOptions.inSampleSize = 2;
			Bitmap bm = BitmapFactory.decodeFile(backgroundFileName, bmOptions);
			layout.setBackgroundDrawable(new BitmapDrawable(bm));			
		}
		
		mSurveyChanged = false;
		
	}

	
	/**
	 * The mode is 1 for photo overlay, 2 for green screen and 3 from start(), as the callers pass
	 * it. When the current survey has an event, an expired event or a test event needs
	 * confirmation first. Any other case opens SurveyActivity straight away.
	 */
	public void startSurvey(int mode)
	{
		setBackground();
		
		mStartSurveyMode = mode;
		Event event = ApplicationEx.instance.getSurvey().getEvent();
		if (null != event) {
			Date todaysDate = new Date();
			// compareTo is above 0 only when now is later than the end date, so an event whose end
			// time is exactly now still counts as current.
			if (todaysDate.compareTo(event.getEndDate()) > 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
				TextView title = new TextView(this);
				title.setTextColor(Color.BLACK);
				title.setGravity(Gravity.CENTER_HORIZONTAL);
				title.setTextSize(18);
				title.setTypeface(null, Typeface.BOLD);
				title.setPadding(10, 10, 10, 10);
				title.setText("Confirm");
				builder.setCustomTitle(title);
				TextView msgTV = new TextView(this);
				msgTV.setTextSize(15);
				msgTV.setTextColor(Color.BLACK);
				msgTV.setPadding(10, 10, 10, 0);
				msgTV.setGravity(Gravity.CENTER_HORIZONTAL);
				msgTV.setText("Event has expired. Continue?");
				builder.setView(msgTV);
				builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						startSurveyActivity();
					}
				});
				builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						chooseEvent();
					}
				});
				builder.setNeutralButton("", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						chooseEvent();
					}
				});
				AlertDialog dialog = builder.create();
				// This only blocks taps outside the dialog; the back key can still cancel it,
				// which runs neither button callback.
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			} else if (event.isTest()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
				TextView title = new TextView(this);
				title.setTextColor(Color.BLACK);
				title.setGravity(Gravity.CENTER_HORIZONTAL);
				title.setTextSize(18);
				title.setTypeface(null, Typeface.BOLD);
				title.setPadding(10, 10, 10, 10);
				title.setText(event.getName());
				builder.setCustomTitle(title);
				TextView msgTV = new TextView(this);
				msgTV.setTextSize(15);
				msgTV.setTextColor(Color.BLACK);
				msgTV.setPadding(10, 10, 10, 0);
				msgTV.setGravity(Gravity.CENTER_HORIZONTAL);
				msgTV.setText(getString(R.string.test_event));
				builder.setView(msgTV);
				builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						startSurveyActivity();
					}
				});
				builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// finishAffinity closes this activity and the activities below it in the
						// same task.
						finishAffinity();
					}
				});
				// The test-event dialog cannot be cancelled, so the user must answer YES or NO.
				builder.setCancelable(false);
				builder.show();
			} else {
				startSurveyActivity();
			}
		}  else {
			startSurveyActivity();
		}

	}

	/**
	 * SurveyActivity gets the saved mode as PHOTO_MODE. Its result comes back under
	 * SURVEY_REQUEST_CODE.
	 */
	private void startSurveyActivity() {
		Intent intent = new Intent(this, SurveyActivity.class);
		intent.putExtra("PHOTO_MODE", mStartSurveyMode);
		startActivityForResult(intent, SURVEY_REQUEST_CODE);
	}
	
	/**
	 * Its result always leads to start(), whatever the result code.
	 */
	private void selectProgram()
	{
		Intent intent = new Intent(this, SelectProgram.class);		
		Log.i(TAG, "Starting SelectProgram intent");
		startActivityForResult( intent, Startup.SELECT_PROGRAM_REQUEST_CODE );
	}
	
	/**
	 * Only surveys with workflow type 3 are returned. With no current event, or with a survey that
	 * has no event list, a type-3 survey is always kept. Otherwise its comma-separated list must
	 * contain the event ID as an exact token: for list "12,40", event 40 matches and event 4 does
	 * not, and " 40" with a space would not match either.
	 */
	private ArrayList<String> getRootSurveys(ArrayList<Survey> surveys)
	{
		ArrayList<String> names  = new ArrayList<String>();
		for (Survey survey : surveys ) {
			final String eventList = survey.getEventList();
			if (mCurrentEvent == null || eventList == null || eventList.length() == 0) {
				if (3 == survey.getWorkFlowType()) {
					names.add(survey.getName());
				}
				continue;
			}
			List<String> eventStrings = new ArrayList(Arrays.asList(eventList.split(",")));
			if (mCurrentEvent != null && eventStrings.contains(Integer.toString(mCurrentEvent.getID()))) {
				if (3 == survey.getWorkFlowType()) {
					names.add(survey.getName());
				}
			}
		}
		return names;
	}
	
	/**
	 * With no surveys at all, a dialog that cannot be dismissed by an outside tap closes the task.
	 * With surveys but none matching, it goes back to the event chooser if an event is set, or
	 * exits the process if not. With several matches it opens a chooser; with exactly one it
	 * selects that survey and goes to start().
	 */
	private void chooseSurvey()
	{
		ApplicationEx application = (ApplicationEx)getApplication();
		ArrayList<Survey> surveys = application.getSurveys();

        if (null == surveys || 0 == surveys.size()) {
        	AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
			TextView title = new TextView(this);
			title.setTextColor(Color.BLACK);
			title.setGravity(Gravity.CENTER_HORIZONTAL);
			title.setTextSize(18);
			title.setTypeface(null, Typeface.BOLD);
			title.setPadding(10, 10, 10, 10);
			title.setText("Surveys Missing");
			builder.setCustomTitle(title);
			TextView msgTV = new TextView(this);
			msgTV.setTextSize(15);
			msgTV.setTextColor(Color.BLACK);
			msgTV.setPadding(10, 10, 10, 0);
			msgTV.setGravity(Gravity.CENTER_HORIZONTAL);
			msgTV.setText("No surveys found. Please contact Support.");
			builder.setView(msgTV);
			builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finishAffinity();
				}
			});
			AlertDialog dialog = builder.create();
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			return;
        }
		ArrayList<String> names  = getRootSurveys(surveys);
		if (0 == names.size()) {
			if (mCurrentEvent != null) {
				Toast.makeText(getBaseContext(), "There are no Surveys associated with the selected Event.", Toast.LENGTH_LONG).show();
				chooseEvent();
			} else {
				Toast.makeText(getBaseContext(), "No Surveys found...", Toast.LENGTH_LONG).show();
				System.exit(0);
			}
		} else if ( names.size() > 1 ) {
			Intent intent = new Intent(this, SelectChoiceActivity.class);
			Log.i(TAG, "Starting SelectChoiceActivity");
			intent.putExtra("Values", names.toArray(new String[names.size()]));
			intent.putExtra("Label", "Select Survey");
			// indexOf gives -1 when the saved preference is not among the names, so the chooser
			// opens with no preset selection.
			intent.putExtra("CurrentSelection", names.indexOf(application.getSurveyPreference()));
			startActivityForResult( intent, Startup.SELECT_SURVEY_REQUEST_CODE );
		}		
		else {
			mSurveyChanged = true;
			application.setSurvey(names.get(0));
			start();
		}
	}
		
	/**
	 * Names are listed in EventManager order, and the chosen name is matched back to an Event in
	 * onActivityResult. The list is used without a null check; the login path checks hasEvents
	 * before calling this.
	 */
	private void chooseEvent() {
		ArrayList<Event> events = EventManager.getInstance().getEvents();

		List<String> eventNames = new ArrayList<>();
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yy HH:mm:ss");

		for (Event event : events) {
			eventNames.add(event.getName());
		}
		Intent intent = new Intent(this, SelectChoiceActivity.class);
		intent.putExtra("Values", eventNames.toArray(new String[eventNames.size()]));
		intent.putExtra("Label", "Select Event");

		startActivityForResult(intent, Startup.SELECT_EVENT_REQUEST_CODE );
	}

	/**
	 * A result code of 1123 from any child finishes this activity before the request code is
	 * looked at. In the cases that call System.exit on cancel, the process ends there, so data is
	 * read only after a non-cancel result.
	 */
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if ( 1123 == resultCode) {
			finish();
			return;
		}

		switch (requestCode) {
		case Startup.REGISTRATION_REQUEST_CODE:
			// Cancelling registration closes the app; any other result starts the asset sync, and
			// the sync leads on to login.
			if ( Activity.RESULT_CANCELED == resultCode) {
				finish();
			}
			else {
			    sync();
			}
			break;
				
		case LOGIN_REQUEST_CODE:
			if ( Activity.RESULT_CANCELED == resultCode) {
				System.exit(1);
			}
			// After login, the flow needs at least one event; with none, a dialog closes the task
			// instead of opening the event chooser.
			if (!hasEvents()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
				TextView title = new TextView(this);
				title.setTextColor(Color.BLACK);
				title.setGravity(Gravity.CENTER_HORIZONTAL);
				title.setTextSize(18);
				title.setTypeface(null, Typeface.BOLD);
				title.setPadding(10, 10, 10, 10);
				title.setText("Event Missing");
				builder.setCustomTitle(title);
				TextView msgTV = new TextView(this);
				msgTV.setTextSize(15);
				msgTV.setTextColor(Color.BLACK);
				msgTV.setPadding(10, 10, 10, 0);
				msgTV.setGravity(Gravity.CENTER_HORIZONTAL);
				msgTV.setText("No events found. Please contact Support.");
				builder.setView(msgTV);
				builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finishAffinity();
					}
				});
				AlertDialog dialog = builder.create();
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}
			else {
				chooseEvent();
			}
			break;
			
		case SELECT_PROGRAM_REQUEST_CODE:			
			start();
			break;
			
		case SELECT_SURVEY_REQUEST_CODE:
			if ( Activity.RESULT_CANCELED == resultCode) {
				System.exit(1);
			}
			ApplicationEx application = (ApplicationEx)getApplication();
			mSurveyChanged = true;
			// mSurveyChanged is set before setSurvey so that start(), through startSurvey and
			// setBackground, loads the new survey's background.
			application.setSurvey(data.getStringExtra("Result"));
			start();
			break;
		
		case SURVEY_REQUEST_CODE:
			// SurveyActivity has queued the saved surveys and their files; only their MMS is left.
			if (Activity.RESULT_OK == resultCode) {
				// Each returned survey sends MMS for its first photo only; peekFirst gives null
				// for an empty list, which processMMS ignores. start() then runs on any result,
				// looping back to the next survey.
				for (Survey survey : (ArrayList<Survey>) data.getSerializableExtra(SurveyActivity.SURVEYS)) {
					processMMS(survey, survey.getPhotos().peekFirst());
				}
			}
			start();
			break;

		case SELECT_EVENT_REQUEST_CODE:
			if ( Activity.RESULT_CANCELED == resultCode) {
				System.exit(1);
			}
			ApplicationEx app = (ApplicationEx) getApplication();
			ArrayList<Event> events = EventManager.getInstance().getEvents();
			String eventName = data.getStringExtra("Result");
			// If two events share the name, the last one wins; if none matches, mCurrentEvent
			// keeps its earlier value.
			for (Event event : events) {
				if (event.getName().equals(eventName)) {
					mCurrentEvent = event;
				}
			}
			chooseSurvey();
		default:
		}

   }
	
	/**
	 * Reached from the progress listener and from sync handler messages. The progress UI is hidden
	 * first, and the registration is checked again in case the sync removed it.
	 */
	private void login(boolean activated) {
		dismissDialog();
		if ( false == Registration.isRegistered(this) ) {
			Toast.makeText(getBaseContext(), "Invalid Registration...", Toast.LENGTH_LONG).show();
			register();
		}
		else {
			Intent intent = new Intent(this, UserLogin.class);
			intent.putExtra("SYNC_RESULT", activated);
			Log.i(TAG, "Starting UserLogin intent");
			startActivityForResult(intent, Startup.LOGIN_REQUEST_CODE );
		}
	}
	
	
	private void register()
	{
		Intent intent = new Intent(this, RegisterDevice.class);
		Log.i(TAG, "Starting Registration intent");
		startActivityForResult( intent, Startup.REGISTRATION_REQUEST_CODE );		
	}


	/**
	 * Positions 0 and 1 open the survey in modes 1 and 2. The Reports and Settings rows have no
	 * case here, so tapping them does nothing.
	 */
	public void onItemClick(AdapterView<?> parent, View v, int position, long id)
	{
		switch ( position ) {
		case PHOTO_OVERLAY:	
				startSurvey(1);
			break;
			
		case GREEN_SCREEN:	
			startSurvey(2);
			break;
			
		case VIDEO:
			Toast.makeText(getBaseContext(), "Not Registered.", Toast.LENGTH_LONG).show();
			break;

		case SYNC:
			sync();
			break;			
 
		case LOGOUT:
			logout();
			break;
			
		}		
		
	}

	
	/**
	 * Nothing happens unless MMS is enabled, a photo is given and the survey has a phone-number
	 * step with a non-empty answer. The external path copies the recipients to the clipboard and
	 * hands the photo to ImageGateway.sendMMS. The internal path records the message through
	 * MMSGateway.insertMMS instead.
	 */
	public void processMMS(Survey survey, Photo photo) {
		ApplicationEx application = (ApplicationEx) getApplication();
		
		if (survey.isMMSEnabled() && null != photo) {
			Prompt prompt = survey.getStep(Prompt.PHONE_NUMBER);
			if (null != prompt) {
				String mmsDestination = prompt.getAnswer();
				if (!survey.getMMSInternal()) {
					// Send MMS message
					if (mmsDestination != null && 0 < mmsDestination.length()) {
						String to = mmsDestination;
						// Recipients are typed with commas; for example, with ';' as the
						// delimiter, "5551234,5559876" becomes "5551234;5559876".
						if (',' != application.getMMSDelimiter()) {
							to = mmsDestination.replace(',', application.getMMSDelimiter());
						}
						ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
						clipboard.setText(to);

						ImageGateway.sendMMS(ApplicationEx.getContext(), application.getMMSAction(), to,
								photo.getFileName(), survey.getMMSSubject(), survey.getMMSBody());
					}
				} else {
					if (mmsDestination != null && 0 < mmsDestination.length()) {
						String mmsFrom = survey.getMMSFrom();
						// if MMS from is null or empty, use device's phone number
						if(mmsFrom == null || mmsFrom.length() == 0) {
							// get default number for device
							TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
							// getLine1Number needs phone-state permission and may return null or
							// an empty string, so mmsFrom can still be empty here.
							String phoneNumber = manager.getLine1Number();
							mmsFrom = phoneNumber;
						}
						MMSGateway.insertMMS(application, photo.getFileName(), photo.getTime(), 0, mmsFrom, mmsDestination, survey.getMMSSubject(),
								survey.getMMSBody());
					}
				}
			}
		}
	}

	/**
	 * Records every saved survey's videos, signatures and survey file for upload, with one
	 * timestamp for all of them, then loops back to start(). Photos are not recorded here; only
	 * their external MMS is sent.
	 */
	public void end(ArrayList<Survey> surveys) {
		ApplicationEx application = (ApplicationEx) getApplication();
		String userID 			= ((ApplicationEx)getApplication()).getCurrentUser().getGuid();
		long timeStamp = System.currentTimeMillis();
		for (Survey survey : surveys) {
			LinkedList<Photo> photos = survey.getPhotos();
			LinkedList<SAVideo> videos = survey.getVideos();
			LinkedList<String> signatues = survey.getSignatures();
			// Send MMS message
			if (0 != photos.size() && !survey.getMMSInternal()) {
				Photo photo = photos.getFirst();
				processMMS(survey, photo);
			}

			// 0 stands for no event in the records written below.
			int eventId = survey.getEvent() != null ? survey.getEvent().getID() : 0;
			for (SAVideo video : videos) {
				VideoGateway.insertVideo(application, userID, video.getFileName(), video.getTime(), 0,
						video.getOverlay(), 0, eventId);
			}
			for (String signature : signatues) {
				SignatureGateway.insertSignature(application, userID, signature, timeStamp, 0, eventId);
			}
			// The upload flag is 1 when getUploaded() is true, and the last argument is 0 when
			// getFTP() is true and 1 when it is false.
			SurveyGateway.insertSurvey(application, userID, survey.getFileName(), timeStamp, survey.getUploaded() ? 1 : 0,
					survey.getFTP() ? 0 : 1);
		}
		start();
	}

	/**
	 * Records the single mPhoto and mVideo, the signature answer and the survey file, then sends
	 * MMS with the same rules as processMMS before looping to start(). True arguments mean
	 * success: they store flag 0, and false stores 1.
	 */
	public void end(boolean surveyResult, boolean photoResult) {
		int uploadFlag;
		ApplicationEx application = (ApplicationEx) getApplication();
		String userID 			= ((ApplicationEx)getApplication()).getCurrentUser().getGuid();
		Survey survey 			= ((ApplicationEx)getApplication()).getSurvey();
		long timeStamp 			= System.currentTimeMillis();
		int eventId = survey.getEvent() != null ? survey.getEvent().getID() : 0;

		if (null != mPhoto) {
			uploadFlag = (photoResult ? 0 : 1);
			ImageGateway.insertImage(application, userID, mPhoto.getFileName(), mPhoto.getTime(), uploadFlag,
					mPhoto.getOverlay(), 0, eventId, mPhoto.stagingFGS());
		}

		if (null != mVideo) {
			VideoGateway.insertVideo(application, userID, mVideo.getFileName(), mVideo.getTime(), 0,
					mVideo.getOverlay(), 0, eventId);
		}

		Prompt prompt = survey.getStep(Prompt.SIGNATURE);
		if (prompt != null) {
			SignatureGateway.insertSignature(application, userID, prompt.getAnswer(), timeStamp, 0, eventId);
		}


		if (null != mSurveyFileName) {
			File f = new File(mSurveyFileName);
			// File.length() is 0 for a missing file as well as an empty one, so both are skipped.
			if (0 < f.length()) {
				SurveyGateway.insertSurvey(application, userID, mSurveyFileName, timeStamp, (surveyResult ? 0 : 1), 0);
			}
		}


		// Send MMS message
		if (survey.isMMSEnabled() && null != mPhoto) {
			prompt = survey.getStep(Prompt.PHONE_NUMBER);
			if (null != prompt) {
				String mmsDestination = prompt.getAnswer();
				if (!survey.getMMSInternal()) {
					if (mmsDestination != null && 0 < mmsDestination.length()) {
						String to = mmsDestination;
						if (',' != application.getMMSDelimiter()) {
							to = mmsDestination.replace(',', application.getMMSDelimiter());
						}
						ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
						clipboard.setText(to);

						ImageGateway.sendMMS(ApplicationEx.getContext(), application.getMMSAction(), to,
								mPhoto.getFileName(), survey.getMMSSubject(), survey.getMMSBody());
					}
				} else {
					if (mmsDestination != null && 0 < mmsDestination.length()) {
						String mmsFrom = survey.getMMSFrom();
						// if MMS from is null or empty, use device's phone number
						if(mmsFrom == null || mmsFrom.length() == 0) {
							// get default number for device
							TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
							String phoneNumber = manager.getLine1Number();
							mmsFrom = phoneNumber;
						}
						MMSGateway.insertMMS(application, mPhoto.getFileName(), mPhoto.getTime(), 0,  mmsFrom, mmsDestination, survey.getMMSSubject(),
								survey.getMMSBody());
					}
				}
			}
		}

		start();
	}
	
	private void sendMMS(String address, String subject, String body, String fullFileName)
	{
		Intent intent = ((ApplicationEx)getApplication()).getMMSIntent();
		intent.putExtra("address", address);
		intent.putExtra("sms_body", body);
		intent.putExtra("subject", subject);
    	intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + fullFileName));
    	intent.setType("image/jpg");
    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	startActivity(intent);
	}

	/**
	 * The views come from the startup_wait layout, so this only works while that layout is the
	 * content view. The listener calls login(true) once the bar reaches 100, and returns null
	 * because the listener type needs a return value.
	 */
	private void showDialog() {
		syncText = findViewById(R.id.syncing);
		mProgressBar = findViewById(R.id.sync_progress);
		mProgressBar.setVisibility(CircularProgressBar.VISIBLE);
		mProgressBar.setOnProgressChangeListener(progress -> {
			if (100 == progress) {
				login(true);
			}
			return null;
		});
		syncText.setVisibility(View.VISIBLE);
	}
	
	private void dismissDialog()
	{
		// Resetting to 0 means the next sync starts from an empty bar; setting 0 does not meet the
		// listener's 100 check, so it does not trigger login again.
		mProgressBar.setProgress(0);
		mProgressBar.setVisibility(CircularProgressBar.GONE);
		syncText.setVisibility(View.GONE);
	}

	private  void sync() {
		// The progress views must exist before MZAssetManager gets the handler, because progress
		// messages go straight to mProgressBar.
		showDialog();
		MZAssetManager assetManager = MZAssetManager.getInstance();
		assetManager.init(myGUIUpdateHandler);
		assetManager.sync();
	}

	private void logout() {
	}
			
	/**
	 * Builds one row per entry in applications and reuses recycled rows through ViewHolder, so
	 * findViewById runs only when a row is first inflated.
	 */
	private static class EfficientAdapter extends BaseAdapter {
	    private LayoutInflater mInflater;

	    public EfficientAdapter(Context context) {
	        mInflater = LayoutInflater.from(context);
	    }

	    public int getCount() {
	        return applications.length;
	    }

	    public Object getItem(int position) {
	        return position;
	    }

	    public long getItemId(int position) {
	        return position;
	    }

	    public View getView(int position, View convertView, ViewGroup parent) {
	        ViewHolder holder;
	        if (convertView == null) {
	            convertView = mInflater.inflate(R.layout.listview_activities, null);
	            holder = new ViewHolder();
	            holder.text = (TextView) convertView.findViewById(R.id.activity_description);
	            holder.image = (ImageView) convertView.findViewById(R.id.activity_image);
	            convertView.setTag(holder);
	        } else {
	            holder = (ViewHolder) convertView.getTag();
	        }

	        holder.text.setText(applications[position]);
	        // An entry of -1 in images means no icon, and the image view is then left unchanged.
	        if ( -1 != images[position])
	        		holder.image.setBackgroundResource(images[position]);
	        	
	        return convertView;
	    }

	    static class ViewHolder {
	    	TextView text;
	        ImageView image;
	    }
	}


	/**
	 * The no-argument Handler constructor binds to the looper of the thread that builds this
	 * activity, normally the main thread, so these updates run on the UI thread.
	 */
	Handler myGUIUpdateHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			Log.i(TAG, "FUATHURIO");
			switch (msg.what) {
				case DOWNLOAD_SUCCESS:
					// msg.obj must be an Integer percent; any other type fails the cast. The bar
					// animates to it over 2000 ms, and at 100 the listener set in showDialog
					// starts login(true).
					int progress = (int) msg.obj;
					mProgressBar.setProgressWithAnimation(progress, 2000L);
					if (((int)msg.obj) == 100) {
						// The shared download counter is reset once a sync reaches 100 or fails,
						// so the next sync counts from zero.
						MZAssetManager.downloadProgress = 0;
					}
					break;

				case DOWNLOAD_FAILURE:
					MZAssetManager.downloadProgress = 0;
					login(false);
					break;

				// device sync succeeded
				case 1000:
					dismissDialog();
					login(true);
					break;

				// device sync failed
				case Constants.REQUEST_FAILED:
					login(false);
					ApplicationEx application = (ApplicationEx)getApplication();
					break;

				// program upload complete
				case AsyncProgramUpload.UPLOAD_COMPLETE:
					// Both getters are inverted before the call, so getPhotoResult() true becomes
					// photoResult false, and end stores upload flag 1 for the photo.
					end(!mAsyncUpload.getSurveyResult(), !mAsyncUpload.getPhotoResult());
					dismissDialog();
					break;

				default:
					super.handleMessage(msg);
			}
		}
	};
}
