/*
 * Runs the PIN login screen and its side drawer of device actions: unregister, stats and asset
 * sync. A PIN of four or more characters is upper-cased and looked up among locally stored users,
 * and is otherwise sent to the user service. The reply comes back through the shared handler,
 * which also receives unregister replies and asset-sync progress, keyed by message.what. A
 * successful login sets the current user on the application and finishes the activity with
 * RESULT_OK. While a request or sync runs, dimBackground fades the screen and hides the PIN field
 * and OK button; the handler's reply and failure paths undo it, and a completed sync is undone by
 * the progress bar's listener.
 */
package com.ralrotia.activator.client.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.legacy.app.ActionBarDrawerToggle;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.ralrotia.activator.client.android.io.Registration;
import com.ralrotia.activator.client.android.io.UploadService;
import com.ralrotia.activator.client.android.io.UserGateway;
import com.ralrotia.activator.client.android.stats.LocalStatsActivity;
import com.ralrotia.activator.client.android.utils.Constants;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class UserLogin extends Activity implements View.OnClickListener, View.OnTouchListener
{
	/**
	 * Request codes passed to the async user and unregister calls that come back as message.what
	 * in handler; they share that switch with DOWNLOAD_SUCCESS, DOWNLOAD_FAILURE and
	 * Constants.REQUEST_FAILED, so all must stay distinct or the switch will not compile.
	 */
	private static final int LOGIN = 1;
    private static final int UNREGISTER = 0;
	/**
	 * Boolean intent extra read in onCreate: false or absent shows the sync-failed dialog, true
	 * records the current time as the last successful sync.
	 */
	public static final String SYNC_RESULT = "SYNC_RESULT";
	/**
	 * Drawer rows are dispatched by comparing their text with these strings, so the menuItems
	 * resource entries must match them exactly; SYNC_TEXT does not come from the resource but is
	 * inserted by setupDrawer.
	 */
	private static final String UNREGISTER_TEXT = "Un-Register Device >";
    private static final String SYNC_TEXT = "Sync Device >";
    private static final String STATS_TEXT = "Stats >";
	/**
	 * Preference key for whether the clear-default-launcher box is ticked; reads default to true
	 * when nothing was saved.
	 */
	private static final String CLEAR_DEFAULT = "CLEAR_DEFAULT_LAUNCHER";
    private static final String COMMAND = "COMMAND";
    private String[] mItems;
	private ImageView mButtonOk, mMenuButton;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	private TextView syncText, mSyncHeader, mText;
	private String mPin;
	private CircularProgressBar mProgressBar;
    private FrameLayout mLayout;
	private CheckBox mClearLauncher = null;
    /**
     * Message codes for asset-sync reports; with DOWNLOAD_SUCCESS, message.obj carries the
     * progress as an Integer, where 100 means done.
     */
    public static final int DOWNLOAD_SUCCESS = 200;
    public static final int DOWNLOAD_FAILURE = 400;
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_login);
        mLayout = (FrameLayout) findViewById(R.id.layout_user_login);

		mButtonOk = (ImageView) findViewById(R.id.button_ok);
		// One dark SRC_ATOP filter marks both the disabled and the pressed state; OK starts
		// disabled until the PIN reaches four characters.
		mButtonOk.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
        mButtonOk.setEnabled(false);
		mButtonOk.setOnTouchListener(this);
		mButtonOk.setOnClickListener(this);

		mMenuButton = (ImageView) findViewById(R.id.button_menu);
		mMenuButton.setOnTouchListener(this);
		mMenuButton.setOnClickListener(this);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		mText = (EditText)findViewById(R.id.pin_code);
		mText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Typing a fourth character lifts the filter and enables OK, and deleting back to
				// three restores both; onClick checks the length again anyway.
				if(s.toString().length() >= 4){
					mButtonOk.getDrawable().clearColorFilter();
                    mButtonOk.setEnabled(true);
				}else{
                    mButtonOk.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                    mButtonOk.setEnabled(false);
                }
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s){
			}
		});

		// setupDrawer assigns mDrawerList and mDrawerLayout, so it must run before the listener
		// below uses them.
		setupDrawer();
		mDrawerList.setOnItemClickListener(new ListView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The text is read from the list's own adapter, so a position that counts the
                // header row still maps to the right string.
                mDrawerList.setItemChecked(-1, true);
                ListAdapter adapter = mDrawerList.getAdapter();
                String data = (String)adapter.getItem(position);
                if(data.equals(UNREGISTER_TEXT)){
                    mDrawerLayout.closeDrawers();
                    verifyUnregisterDevice();
                }else if(data.equals(STATS_TEXT)){
                    // Stats opens its activity without closing the drawer, unlike the other two
                    // rows.
                    Intent i = new Intent(UserLogin.this, LocalStatsActivity.class);
                    startActivity(i);
                }else if(data.equals(SYNC_TEXT)){
                    mDrawerLayout.closeDrawers();
                    sync();
                }
            }
        });

        ApplicationEx myApp = (ApplicationEx)getApplication();

        TextView t = (TextView)findViewById(R.id.menu_header_license);
        t.setText("    License: " + myApp.getRegistrationKey() + "\n" + "    Version: " + getString(R.string.version));

        t = (TextView)findViewById(R.id.menu_header_device);
        t.setText("    " + myApp.getDeviceID() + "\n    Device ID");

        t = (TextView)findViewById(R.id.menu_header_support);
        t.setText("    " + getString(R.string.support_number) + "\n    Tech Support");

		mSyncHeader = (TextView)findViewById(R.id.menu_header_sync);
        mSyncHeader.setText("    " + getString(R.string.last_successful_sync) + "\n" + "    Never");

		mClearLauncher = (CheckBox)findViewById(R.id.clear_default_launcher);
		// Because the default is true, the box starts ticked on a first login until the user
		// unticks it and logs in.
		SharedPreferences sharedPref = getSharedPreferences("ActivatorPrefs", Context.MODE_PRIVATE);
		Boolean clearDefaults = sharedPref.getBoolean(CLEAR_DEFAULT, true);
		mClearLauncher.setChecked(clearDefaults);

        boolean syncResult = getIntent().getBooleanExtra(SYNC_RESULT, false);
        if (!syncResult) {
            displaySyncFailed();
            // Only a non-empty stored date replaces the "Never" text set just above.
            final String lastSyncDate = MZConfig.getInstance().getSetting("lastSyncDate");
            if (lastSyncDate != null && !lastSyncDate.isEmpty())
                setSyncText(lastSyncDate);
        }else{
            // Same format and setting key as the sync progress listener, so both paths store
            // comparable dates.
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss", Locale.US);
            String dateString = MZConfig.getInstance().getCurrentTime(sdf);
            MZConfig.getInstance().saveSetting("lastSyncDate",dateString);
            setSyncText(dateString);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the undimmed screen each time the activity returns to the foreground.
        dimBackground(false);
    }

    private void setupDrawer(){
		mItems = getResources().getStringArray(R.array.menuItems);
		// Copied into an ArrayList because the Arrays.asList view cannot grow, and SYNC_TEXT is
		// inserted next.
		ArrayList<String> items = new ArrayList<String>(Arrays.asList(mItems));

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.drawer_item, items);

        // Index 2 makes Sync the third row; the resource array needs at least two entries or add
        // throws IndexOutOfBoundsException. The adapter wraps this same list, so
        // notifyDataSetChanged makes the insert visible.
        items.add(2, SYNC_TEXT);
		adapter.notifyDataSetChanged();

		mDrawerList.setAdapter(adapter);

		LayoutInflater inflater = getLayoutInflater();
		View header = inflater.inflate(R.layout.menu_header, null);
		// isSelectable false keeps the info header from producing item clicks.
		mDrawerList.addHeaderView(header, null, false);

		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.login_button,
												  R.string.event_confirmation, R.string.event_cancel) {
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
			}

			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
			}
		};

		mDrawerLayout.setDrawerListener(mDrawerToggle);
		// The drawer starts closed; the menu button in onClick toggles it.
		mDrawerLayout.closeDrawers();
	}

    /**
     * Shows the sync-failure dialog, adding a stale-survey note when getOldestFile reports an age
     * over two days.
     */
    private void displaySyncFailed(){

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);

        TextView dialogTitle=new TextView(this);
        dialogTitle.setTextColor(Color.BLACK);
        dialogTitle.setGravity(Gravity.CENTER_HORIZONTAL);
        dialogTitle.setTextSize(18);
        dialogTitle.setTypeface(null, Typeface.BOLD);
        dialogTitle.setPadding(10, 10, 10, 10);
        dialogTitle.setText(getString(R.string.sync_failed));
        alertDialog.setCustomTitle(dialogTitle);

        TextView dialogMessage = new TextView(this);
        dialogMessage.setTextSize(15);
        dialogMessage.setTextColor(Color.BLACK);
        dialogMessage.setPadding(10, 10, 10, 0);
        dialogMessage.setGravity(Gravity.CENTER_HORIZONTAL);

        String message = getString(R.string.check_connection);
        int daysOld = getOldestFile();
        // Only ages above two whole days add the note: a result of 3 appends "...surveys that are
        // 3 days old...", while 2 leaves the plain connection message.
        if(daysOld > 2){
            message += ". This device contains surveys that are " + daysOld + " days old. You may need " +
                       "better connection for uploads to succeed";
        }
        dialogMessage.setText(message);
        alertDialog.setView(dialogMessage);

        // dialogClickListener acts only on a positive button, so OK just dismisses.
        alertDialog.setNeutralButton("OK", dialogClickListener);
        alertDialog.show();
    }

    /**
     * Returns the age in whole days of the least recently modified entry in the survey folder, or
     * 0 when listFiles gives null (missing or unreadable folder) or an empty array.
     */
    private int getOldestFile(){

        File folder = new File(ApplicationEx.SURVEY_BUCKET_NAME);
        File[] listOfFiles = folder.listFiles();

        if(listOfFiles == null || listOfFiles.length == 0){
            return 0;
        }

        // Starting at Long.MAX_VALUE makes the first file always the initial candidate.
        long oldestDate = Long.MAX_VALUE;
        for (File file : listOfFiles) {
            if (file.lastModified() < oldestDate) {
                oldestDate = file.lastModified();
            }
        }

        long dif = System.currentTimeMillis() - oldestDate;

        // Integer division truncates: one day is 86,400,000 ms, so an age of 302,400,000 ms (3.5
        // days) gives 3.
        return (int) (dif / (1000 * 60 * 60 * 24));
    }

	@Override
	public void onAttachedToWindow(){
		super.onAttachedToWindow();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.user_login, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The switch only triggers actions; every item still goes on to the superclass.
		switch(item.getItemId()) {
			case R.id.home:
				homeScreen();
				break;
			case R.id.settings:
				settings();
				break;
			case R.id.unregister:
				verifyUnregisterDevice();
				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	public void homeScreen(){

		PackageManager pm = getPackageManager();

		Intent intent = new Intent("android.intent.action.MAIN");
		intent.addCategory("android.intent.category.HOME");


		// Lists every activity that handles the home intent, this app's included.
		List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
		if (list == null) {
			return;
		}

		// Launch the first home app that is not this one
		for(ResolveInfo info : list) {
			String name = info.activityInfo.packageName;
			// Skip this app's own entry so that some other home app is launched.
			if (name.compareTo(this.getPackageName()) == 0) {
				continue;
			}else{
				// A MAIN intent limited to that package; startActivity throws
				// ActivityNotFoundException if nothing there handles it.
				Intent in = new Intent("android.intent.action.MAIN");
				in.setPackage(name);
				startActivity(in);
				break;
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Darken on press, clear on release or cancel; returning false leaves the event unconsumed
		// so onClick still fires.
		switch (event.getAction()){
			case MotionEvent.ACTION_DOWN: {
				ImageView view = (ImageView) v;
				view.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
				view.invalidate();
				break;
			}
			case MotionEvent.ACTION_UP: {
				ImageView view = (ImageView) v;
				view.getDrawable().clearColorFilter();
				view.invalidate();
				break;
			}
			case MotionEvent.ACTION_CANCEL: {
				ImageView view = (ImageView) v;
				view.getDrawable().clearColorFilter();
				view.invalidate();
				break;
			}
		}
		return false;
	}

	@Override
	public void onClick(View v){
		EditText editText;
		if(v == mButtonOk){
			ApplicationEx myApp = (ApplicationEx)getApplication();
            ArrayList<Survey> surveys = myApp.getSurveys();
            // With no connection and no surveys from the application, login is refused before the
            // PIN is read.
            if(!myApp.isOnline() && (surveys == null || surveys.isEmpty())){
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);

                TextView dialogTitle=new TextView(this);
                dialogTitle.setTextColor(Color.BLACK);
                dialogTitle.setGravity(Gravity.CENTER_HORIZONTAL);
                dialogTitle.setTextSize(18);
                dialogTitle.setTypeface(null, Typeface.BOLD);
                dialogTitle.setPadding(10, 10, 10, 10);
                dialogTitle.setText(getString(R.string.login_error));
                alertDialog.setCustomTitle(dialogTitle);

                TextView dialogMessage = new TextView(this);
                dialogMessage.setTextSize(15);
                dialogMessage.setTextColor(Color.BLACK);
                dialogMessage.setPadding(10, 10, 10, 0);
                dialogMessage.setGravity(Gravity.CENTER_HORIZONTAL);
                dialogMessage.setText(getString(R.string.check_connection));
                alertDialog.setView(dialogMessage);

                alertDialog.setNeutralButton("OK", dialogClickListener);
                alertDialog.show();
                return;
            }

			editText = (EditText) findViewById(R.id.pin_code);
			// The field is rewritten in upper case, so the local lookup, the service call and the
			// stored user all see the same form.
			editText.setText(editText.getText().toString().toUpperCase());
			mPin = editText.getText().toString();
			// Repeats the four-character rule that the text watcher enforces on the button.
			if (editText.getText().length() < 4) {
				Toast.makeText(getBaseContext(), "PIN must be at least 4 characters.",
							   Toast.LENGTH_LONG).show();
			} else {
				if (mClearLauncher.isChecked()) {
					// Clears the preferred-activity defaults set for this package; the box state
					// is saved next in either case.
					getPackageManager().clearPackagePreferredActivities(getPackageName());
				}
				SharedPreferences sharedPref = getSharedPreferences("ActivatorPrefs", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putBoolean(CLEAR_DEFAULT, mClearLauncher.isChecked());
				editor.apply();

                // A locally stored user for this PIN logs in without the network; otherwise the
                // service is queried and the reply reaches handler under LOGIN.
                User user = UserGateway.getUser(getApplicationContext(), mPin);

                if(user != null){
                    myApp.setCurrentUser(user);
                    Intent i = new Intent();
                    setResult(RESULT_OK, i);
                    dimBackground(false);
                    finish();
                }else{
                    UserGateway.callGetUser(LOGIN, myApp.getServiceJsonURL(), mPin, handler);
                }
			}
		}else if(v == mMenuButton){
			DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
			if(!drawer.isDrawerOpen(Gravity.START)) 
				drawer.openDrawer(Gravity.START);
			else
				drawer.closeDrawer(Gravity.START);
		}
	}

	private void settings(){
		Intent settingsIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_SETTINGS);
		startActivity(settingsIntent);
	}

	/**
	 * Shared by all three dialogs, but only the unregister dialog has a positive button, so only
	 * its YES does anything.
	 */
	DialogInterface.OnClickListener dialogClickListener = new  DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			if (which == DialogInterface.BUTTON_POSITIVE) {
				unRegisterDevice();
			}
		}
	};

	private void verifyUnregisterDevice(){
		
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		
		TextView dialogTitle=new TextView(this);
		dialogTitle.setTextColor(Color.BLACK);
		dialogTitle.setGravity(Gravity.CENTER_HORIZONTAL);
		dialogTitle.setTextSize(18);
		dialogTitle.setTypeface(null, Typeface.BOLD);
		dialogTitle.setPadding(10, 10, 10, 10);
		dialogTitle.setText(getString(R.string.unregister_title));
		alertDialog.setCustomTitle(dialogTitle);
		
		TextView dialogMessage = new TextView(this);
		dialogMessage.setTextSize(15);
		dialogMessage.setTextColor(Color.BLACK);
		dialogMessage.setPadding(10, 10, 10, 0);
		dialogMessage.setGravity(Gravity.CENTER_HORIZONTAL);
		dialogMessage.setText(getString(R.string.unregister_message));
		alertDialog.setView(dialogMessage);

		alertDialog.setPositiveButton("YES", dialogClickListener);
		alertDialog.setNegativeButton("NO", dialogClickListener);
		alertDialog.show();
	}

	private void unRegisterDevice(){

        // Unregistering is refused while UploadService reports pending uploads.
        if(UploadService.filesToUpload){
            Toast.makeText(getBaseContext(), "Files still uploading. Please wait...",
                    Toast.LENGTH_LONG).show();
            return;
        }

		// Dimmed before the async call; the UNREGISTER case in handler restores the screen and
		// closes the activity.
		dimBackground(true);
		ApplicationEx myApp = (ApplicationEx)getApplication();
		Registration.callUnregisterDevice(UNREGISTER, myApp.getServiceJsonURL(), myApp.getAppID(), handler);
	}

	private void sync(){
        // Progress arrives as DOWNLOAD_SUCCESS messages that animate mProgressBar; the listener
        // set below completes the sync once the shown value is 100.
        dimBackground(true);
		syncText = (TextView)findViewById(R.id.syncing);
		mProgressBar = (CircularProgressBar)findViewById(R.id.sync_progress);
		mProgressBar.setVisibility(View.VISIBLE);
		mProgressBar.setOnProgressChangeListener(new Function1<Float, Unit>() {

            @Override
            public Unit invoke(Float progress) {
                // Only the completed state records a sync: the bar is reset to 0 for the next run
                // and hidden, and the current time is saved and shown as the last successful sync.
                if(progress == 100.0f) {
                    dimBackground(false);
                    mProgressBar.setProgress(0.0f);
                    dismissProgressBar();
                    SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss", Locale.US);
                    String dateString = MZConfig.getInstance().getCurrentTime(sdf);
                    MZConfig.getInstance().saveSetting("lastSyncDate",dateString);
                    setSyncText(dateString);
                }
                return null;
            }
        });
		syncText.setVisibility(View.VISIBLE);

		MZAssetManager assetManager = MZAssetManager.getInstance();
		// init gets the handler before sync starts, so progress and failure messages reach this
		// activity.
		assetManager.init(handler);
		assetManager.sync();
	}

	private void setSyncText(String dateString){
        mSyncHeader.setText("    " + getString(R.string.last_successful_sync) + "\n    " + dateString);
    }

	/**
	 * Receives the async results for this screen on the UI thread, dispatched by message.what:
	 * sync progress and failure, login reply, unregister reply and generic request failure.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message message){
			switch(message.what){
				case DOWNLOAD_FAILURE:
					// Resets the shared static progress counter so the next sync starts from zero.
					MZAssetManager.downloadProgress = 0;
					dimBackground(false);
					dismissProgressBar();
                    displaySyncFailed();
					return;
				case DOWNLOAD_SUCCESS:
					int progress = (int)message.obj;
					// Animates over 2000 ms; completion is handled by the progress listener set in
					// sync, not here.
					mProgressBar.setProgressWithAnimation(progress, 2000l);
                    if(((int)message.obj) == 100){
                        MZAssetManager.downloadProgress = 0;
                    }
					return;
				case LOGIN:
					try{
						String result = UserGateway.parseJson((String)message.obj);
						// An empty parse result means the service rejected the PIN; a non-empty
						// one is saved with the PIN, so the next login with that PIN is found
						// locally.
						if(result.length() > 0) {
                            User user = new User(mPin, result);
                            UserGateway.addUser(getApplicationContext(), user);
                            ApplicationEx.instance.setCurrentUser(user);
                            Intent returnIntent = new Intent();
                            setResult(RESULT_OK, returnIntent);
                            finish();
						}else{
							//We know this PIN is not correct.
							Toast toast = Toast.makeText(getBaseContext(), "Invalid PIN...",
														 Toast.LENGTH_LONG);
							toast.show();
							dimBackground(false);
						}
					}catch(Exception e){
						Toast toast = Toast.makeText(getBaseContext(), "Login error!",
													 Toast.LENGTH_LONG);
						toast.show();
                        dimBackground(false);
					}finally{
                        // Runs on the success, rejection and exception paths alike.
                        dimBackground(false);
					}
					return;
				case UNREGISTER:
					try{
						// A valid response unregisters through the application; an invalid one or
						// an exception only shows a toast.
						if(Registration.validateResponse((String)message.obj)){
							Toast toast = Toast.makeText(getBaseContext(), "Successfully unregistered device!",
															 Toast.LENGTH_LONG);
							toast.show();
							ApplicationEx myApp = (ApplicationEx)getApplication();
							myApp.unregister();
						}else{
							Toast toast = Toast.makeText(getBaseContext(), "Unregister failed...",
														 Toast.LENGTH_LONG);
							toast.show();
							dimBackground(false);
						}
					}catch(Exception e){
						dimBackground(false);
						Toast toast = Toast.makeText(getBaseContext(), "Unregister error!",
													 Toast.LENGTH_LONG);
						toast.show();
					}finally {
                        // Whatever the outcome, the activity closes with RESULT_CANCELED.
                        dimBackground(false);
                        exit(RESULT_CANCELED);
                    }
					return;
                // Handles a failed network request from any caller: restores the screen and hides
                // the sync progress views if they are showing.
                case Constants.REQUEST_FAILED:
                    dimBackground(false);
                    dismissProgressBar();
                    Toast.makeText(getBaseContext(), "Connection error! Please check internet status",
                            Toast.LENGTH_LONG).show();
                    return;

				default:
                    super.handleMessage(message);
					return;
			}

		}
	};

	/**
	 * Finishes with the given result code and an empty data intent.
	 */
	private void exit(int result_code) {
		setResult(result_code, new Intent());
		finish();
	}

    private void dismissProgressBar(){
        // These views are looked up only in sync, so they are null if no sync ran.
        if(mProgressBar != null)
            mProgressBar.setVisibility(View.GONE);
        if(syncText != null)
            syncText.setVisibility(View.GONE);
    }

    /**
     * Alpha 100 of 255 fades the layout background, and INVISIBLE hides the PIN field and OK
     * button while keeping their space, so no new login starts while work is pending.
     */
    private void dimBackground(boolean dim){
        if(!dim) {
            mLayout.getBackground().setAlpha(255);
            mButtonOk.setVisibility(View.VISIBLE);
            mText.setVisibility(View.VISIBLE);
        }else{
            mLayout.getBackground().setAlpha(100);
            mButtonOk.setVisibility(View.INVISIBLE);
            mText.setVisibility(View.INVISIBLE);
        }
    }
}
