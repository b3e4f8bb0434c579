/*
 * Shows a full-screen WebView with either inline HTML or a URL taken from the launching Intent,
 * alongside a slide-out drawer menu and a JavaScript bridge exposed to the page as "Android". Page
 * script stores its answer through result() and closes the screen through exit() or cancel(). Both
 * post to the main-thread handler, which calls end() to put the stored value into the activity
 * result; a data:image value is first written to a photo file. Audio requests from the page are
 * resolved against the PATH directory and played after a delay by one shared MediaPlayer. A
 * driver's license scan, started from the drawer or on load, returns through onActivityResult,
 * which builds a script that fills page fields by id.
 */
package com.ralrotia.activator.client.android.html;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.legacy.app.ActionBarDrawerToggle;

import com.microblink.blinkid.entities.recognizers.RecognizerBundle;
import com.microblink.blinkid.entities.recognizers.blinkbarcode.usdl.UsdlKeys;
import com.microblink.blinkid.entities.recognizers.blinkbarcode.usdl.UsdlRecognizer;
import com.ralrotia.activator.client.android.ApplicationEx;
import com.ralrotia.activator.client.android.BaseActivity;
import com.ralrotia.activator.client.android.MZConfig;
import com.ralrotia.activator.client.android.R;
import com.ralrotia.activator.client.android.driverslicense.DLScanActivity;
import com.ralrotia.activator.client.android.stats.LocalStatsActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HtmlActivity extends BaseActivity
{
	/**
	 * Keys for the Intent extras read in onCreate. PATH is the directory used to resolve audio
	 * file names and the optional menuOverride.png. RESULT and RESULT_IS_FILE_NAME are written
	 * into the result Intent by end(), and ABORT is the RESULT value sent on cancel.
	 */
	public static final String PATH = "PATH";
	public static final String URL = "URL";
	public static final String DATA = "DATA";
	public static final String BACKGROUND = "BACKGROUND";
	public static final String BACK = "BACK";
	public static final String HISTORY = "HISTORY";
	public static final String PROGRESS = "PROGRESS";
	public static final String RESULT = "RESULT";
	public static final String RESULT_IS_FILE_NAME = "RESULT_IS_FILE_NAME";
	public static final String ABORT = "ABORT";
    public static final String SCAN_DL_MENU = "SCAN_DL_MENU";
	public static final String OVERVIEW_MODE = "OVERVIEW_MODE";
    public static final String SCAN_DL_ON_LOAD = "SCAN_DL_ON_LOAD";

	private static final String TAG = "HtmlView";
	/**
	 * Serves both as the options-menu item id and as the result code passed to setResult; its
	 * value 0 equals Activity.RESULT_CANCELED.
	 */
	private static final int CANCEL = 0;
	/**
	 * The drawer click handler compares the selected item with these labels using equals. An entry
	 * in the menu string array only acts when its text matches one of them exactly, including the
	 * trailing " >".
	 */
	public static final String LOCAL_STATS = "Local Stats >";
	public static final String EXIT_APP = "Exit Application >";
	public static final String CANCEL_SURVEY = "Cancel Survey >";
	public static final String ONLINE_STATS = "Online Stats >";
	public static final String SCAN_DL = "Scan Driver's License >";
	/**
	 * Used for both scanner launches (drawer item and SCAN_DL_ON_LOAD) and checked in
	 * onActivityResult to recognise the scan result.
	 */
	public static final int DL_SCAN_REQUEST_CODE = 100;

    Handler handler = new Handler();

	/**
	 * Bridge object whose annotated methods page script calls as Android.playAudio,
	 * Android.result, Android.exit and Android.cancel. Because bridge calls do not arrive on the
	 * UI thread, exit and cancel post their work to mHandler instead of calling end() directly.
	 */
	public class MyJavaScriptInterface implements JavaScriptInterface
	{
		Context mContext;

		MyJavaScriptInterface(Context c) {
			mContext = c;
		}

		@Override
		@JavascriptInterface
        public void playAudio(String filename, int delay)
		{
			// The path is stored in the shared mFileName field, and mPlayAudio plays whatever that
			// field holds when it finally runs. A second call made before the delay expires
			// therefore changes the file for both pending plays.
			mFileName = mPath + "/" + filename;
			// A file that does not exist is ignored silently and no playback is scheduled.
			if (!(new java.io.File(mFileName).exists()))
				return;
			// The delay is given in seconds; for example, a delay of 3 posts the runnable 3000 ms
			// ahead.
			mHandler.postDelayed(mPlayAudio, delay * 1000);
		}

		@Override
	    @JavascriptInterface
		public void result(String value) { mValue = value; }

		@Override
	    @JavascriptInterface
		public void exit() { mHandler.post(new Runnable() { public void run() { end(RESULT_OK, mValue); } }); };
		@Override
	    @JavascriptInterface
		public void cancel() { mHandler.post(new Runnable() { public void run() { end(CANCEL, ABORT); } }); };
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the WebView's history and page state so that onCreate can restore it instead of
		// reloading the original URL or DATA.
		mWebView.saveState(outState);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.html_view);

		mLayout = (FrameLayout) findViewById(R.id.html_layout);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Intent intent = getIntent();
        mMenuButton = (ImageView) findViewById(R.id.button_survey_menu);
        mMenuButton.setAlpha(0.5f);
        mMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
                if (!drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.openDrawer(Gravity.START);
                } else {
                    drawerLayout.closeDrawer(Gravity.START);
                }
            }
        });

        // setupDrawer assigns mDrawerList, so it has to run before the click listener is attached
        // below.
        boolean showScanMenuItem = intent.getBooleanExtra(SCAN_DL_MENU, false);
        setupDrawer(showScanMenuItem);

        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mDrawerList.setItemChecked(-1, true);
                // The list has a non-selectable header view, so getAdapter() returns the
                // header-wrapping adapter; its getItem uses the same positions as the click, with
                // the header at position 0.
                String selectedItem = (String) mDrawerList.getAdapter().getItem(position);
                if (selectedItem.equals(CANCEL_SURVEY)) {
                    end(CANCEL, ABORT);
                } else if (selectedItem.equals(LOCAL_STATS)) {
                    Intent intent = new Intent(HtmlActivity.this, LocalStatsActivity.class);
                    startActivity(intent);
                } else if (selectedItem.equals(ONLINE_STATS)) {
                    ApplicationEx application = (ApplicationEx) HtmlActivity.this.getApplication();
                    int eventId = application.getSurvey().getEvent().getID();
                    String licenseToken = MZConfig.getInstance().getSetting("licenseToken");
                    // Loads statistics into this same WebView, replacing the survey page. For
                    // example, event 42 gives ".../stats?eventID=42&token=" followed by the stored
                    // license token.
                    String url = application.getServiceJsonURL() + "/stats?eventID=" + eventId + "&token=" + licenseToken;
                    mWebView.loadUrl(url);
                } else if (selectedItem.equals(EXIT_APP)) {
                    // Finishes this activity and all activities below it in the same task.
                    finishAffinity();
                } else if (selectedItem.equals(SCAN_DL)) {
                    Intent intent = new Intent(HtmlActivity.this, DLScanActivity.class);
                    startActivityForResult(intent, DL_SCAN_REQUEST_CODE);
                }
            }
        });

        ApplicationEx application = (ApplicationEx) getApplication();

        TextView licenseTextView = (TextView) findViewById(R.id.menu_header_license);
        licenseTextView.setText("    License: " + application.getRegistrationKey() + "\n    Version: " + getString(R.string.version));

        TextView deviceTextView = (TextView) findViewById(R.id.menu_header_device);
        deviceTextView.setText("    " + application.getDeviceID() + "\n    Device ID");

        TextView supportTextView = (TextView) findViewById(R.id.menu_header_support);
        supportTextView.setText("    " + getString(R.string.support_number) + "\n    Tech Support");

        TextView lastSyncTextView = (TextView) findViewById(R.id.menu_header_sync);
        String lastSync = MZConfig.getInstance().getSetting("lastSyncDate");
        // A missing or empty setting is shown as "Never".
        if (lastSync == null || lastSync.isEmpty()) {
            lastSyncTextView.setText("    " + getString(R.string.last_successful_sync) + "\n    Never");
        } else {
            lastSyncTextView.setText("    " + getString(R.string.last_successful_sync) + "\n    " + lastSync);
        }

		mPath = intent.getStringExtra(PATH);
		String url = intent.getStringExtra(URL);
		String data = intent.getStringExtra(DATA);
		String background = intent.getStringExtra(BACKGROUND);
		// HISTORY and PROGRESS default to false, while BACK and OVERVIEW_MODE default to true.
		mHistory = intent.getBooleanExtra(HISTORY, false);
		mDisplayProgress = intent.getBooleanExtra(PROGRESS, false);
		mBack = intent.getBooleanExtra(BACK, true);
        boolean overviewMode = intent.getBooleanExtra(OVERVIEW_MODE, true);

        // A menuOverride.png in the PATH directory replaces the default menu icon; decodeFile
        // returns null when the file is missing or cannot be decoded, so the drawable resource is
        // used instead.
        Bitmap bitmap = BitmapFactory.decodeFile(mPath + "/menuOverride.png");
        if (bitmap != null) {
            mMenuButton.setImageBitmap(bitmap);
        } else {
            mMenuButton.setImageDrawable(getDrawable(R.drawable.menu_sa_blk));
        }

		// At least one of URL or DATA is required. Otherwise the activity ends with
		// RESULT_CANCELED and no RESULT extra, after the drawer has already been built.
		if (url == null && data == null)
		{
			Toast.makeText(this, "Invalid reference...", Toast.LENGTH_LONG).show();
			Intent errorIntent = new Intent();
			setResult(RESULT_CANCELED, errorIntent);
			finish();
			return;
		}

		// initialize
		final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		if (!mDisplayProgress) progressBar.setVisibility(View.GONE);

		mWebView = (WebView)findViewById(R.id.webview);

		// Clears form data and the cache on each creation, so no earlier entries or cached pages
		// carry over.
		mWebView.clearFormData();
		mWebView.clearCache(true);
		mWebView.getSettings().setSaveFormData(false);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setLoadWithOverviewMode(overviewMode);
        mWebView.getSettings().setBuiltInZoomControls(false);
        mWebView.getSettings().setSupportZoom(false);
        mWebView.getSettings().setUseWideViewPort(true);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setAllowFileAccessFromFileURLs(true);
		mWebView.getSettings().setAllowUniversalAccessFromFileURLs(true);
		mWebView.getSettings().setAllowFileAccess(true);

		// Used only when BACKGROUND names an existing file.
		if (background != null && (new java.io.File(background).exists()))
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Decodes at half width and half height, for example a 2000x1200 image becomes
			// 1000x600, which is a quarter of the pixels.
			options.inSampleSize = 2;
			Bitmap bm = BitmapFactory.decodeFile(background, options);
			BitmapDrawable bitmapDrawable = new BitmapDrawable(bm);
			mLayout.setBackgroundDrawable(bitmapDrawable);
			// Makes the WebView transparent so the image set on the surrounding layout shows
			// through the page.
			mWebView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
		}

		mWebView.addJavascriptInterface(new MyJavaScriptInterface(this), "Android");
		mWebView.setPadding(0, 0, 0, 0);

		if (mDisplayProgress)
		{
			mWebView.setWebChromeClient(new WebChromeClient()
			{
				public void onProgressChanged(WebView view, int progress)
				{
					// Shows the bar again whenever a new load reports under 100 percent and hides
					// it at 100, so it appears once per page load.
					if (progress < 100 && progressBar.getVisibility() != ProgressBar.VISIBLE)
						progressBar.setVisibility(ProgressBar.VISIBLE);
					progressBar.setProgress(progress);
					if (progress == 100)
						progressBar.setVisibility(ProgressBar.GONE);
				}
			});
		}

		mWebView.setWebViewClient(new WebViewClient()
		{
			// Every link the page follows is loaded in this WebView rather than handed to another
			// app.
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				view.loadUrl(url);
				return false;
			}
		});

		// A fresh start loads the content, with DATA taking priority when both DATA and URL are
		// given; a recreated activity restores the saved WebView state instead.
		if (savedInstanceState == null)
		{
			if (data != null)
			{
				// loadData treats its content as a data URL, so characters with URL meaning must
				// be percent-encoded first.
				String htmlData = escapeData(data);
				mWebView.loadData(htmlData, "text/html","utf-8");
			}
			else
				mWebView.loadUrl(url);
		}
		else
			mWebView.restoreState(savedInstanceState);

        // The scanner starts right after the page load is requested; its fields reach the page
        // only later, through onActivityResult.
        boolean scanNow = intent.getBooleanExtra(SCAN_DL_ON_LOAD, false);
        if (scanNow) {
            Intent dlScanIntent = new Intent(this, DLScanActivity.class);
            startActivityForResult(dlScanIntent, DL_SCAN_REQUEST_CODE);
        }
	}

    /**
     * Builds the drawer list from the surveyMenuItems string array, optionally putting SCAN_DL
     * first, then adds the info header and the drawer toggle.
     */
    private void setupDrawer(boolean includeScanDLButton) {
        mItems = getResources().getStringArray(R.array.surveyMenuItems);
        List<String> menuItems = new ArrayList<String>(Arrays.asList(mItems));

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        // set up the drawer's list view with items
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.drawer_item, menuItems);
        if (includeScanDLButton) {
            menuItems.add(0, SCAN_DL);
            adapter.notifyDataSetChanged();
        }

        mDrawerList.setAdapter(adapter);

        View header = getLayoutInflater()
                .inflate(R.layout.menu_header, null);
        // Passing false makes the header non-selectable, so tapping it fires no item click.
        mDrawerList.addHeaderView(header, null, false);

        mDrawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
                mDrawerLayout, /* DrawerLayout object */
                R.drawable.login_button, /* nav drawer image to replace 'Up' caret */
                R.string.event_confirmation, /* "open drawer" description for accessibility */
                R.string.event_cancel /* "close drawer" description for accessibility */
        ) {
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };

        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // The drawer always starts closed.
        mDrawerLayout.closeDrawers();
    }

    // Escapes a value for use inside a double-quoted JavaScript string literal.
    private static String escapeJs(String value) {
        if (value == null) return null;
        // Only backslash, double quote, newline and carriage return are escaped, and other
        // characters are copied unchanged; for example, O"Neil\ becomes O\"Neil\\. A null input
        // returns null, which string concatenation turns into the text null.
        StringBuilder escaped = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\':
                    escaped.append("\\\\");
                    break;
                case '"':
                    escaped.append("\\\"");
                    break;
                case '\n':
                    escaped.append("\\n");
                    break;
                case '\r':
                    escaped.append("\\r");
                    break;
                default:
                    escaped.append(c);
                    break;
            }
        }
        return escaped.toString();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful scan that carries data is handled; a cancelled scan leaves the page
        // untouched.
        if (requestCode == DL_SCAN_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            RecognizerBundle recognizerBundle = RecognizerBundle.createFromIntent(data);
            // Reads only the first recognizer in the returned bundle and casts its result to the
            // USDL result type.
            UsdlRecognizer.Result usdlResult = (UsdlRecognizer.Result) recognizerBundle.getRecognizers()[0].getResult();
            String documentType = usdlResult.getField(UsdlKeys.DocumentType);
            usdlResult.getField(UsdlKeys.JurisdictionVehicleClass);

            String commandString;
            // For an AAMVA document, each non-empty field adds one statement that sets the
            // matching page element, and each statement is guarded so that a page lacking that id
            // is skipped. For example, first name JANE adds: if (document.getElementById("FName"))
            // document.getElementById("FName").value = "JANE";
            if (documentType.equals("AAMVA")) {
                String fieldAssignments="";
                if (!usdlResult.getDocumentNumber().equals("")) {
                    fieldAssignments += "if (document.getElementById(\"IdNumber\")) document.getElementById(\"IdNumber\").value = \"" + escapeJs(usdlResult.getDocumentNumber()) + "\";";
                }
                if (!usdlResult.getDateOfExpiry().getOriginalDateString().equals("")) {
                    fieldAssignments += "if (document.getElementById(\"ExpirationDate\")) document.getElementById(\"ExpirationDate\").value = \"" + escapeJs(usdlResult.getDateOfExpiry().getOriginalDateString()) + "\";";
                }
                if (!usdlResult.getDateOfIssue().getOriginalDateString().equals("")) {
                    fieldAssignments += "if (document.getElementById(\"IssueDate\")) document.getElementById(\"IssueDate\").value = \"" + escapeJs(usdlResult.getDateOfIssue().getOriginalDateString()) + "\";";
                }
                if (!usdlResult.getVehicleClass().equals("")) {
                    fieldAssignments += "if (document.getElementById(\"VehicleClass\")) document.getElementById(\"VehicleClass\").value = \"" + escapeJs(usdlResult.getVehicleClass()) + "\";";
                }
                if (!usdlResult.getRestrictions().equals("")) {
                    fieldAssignments += "if (document.getElementById(\"RestrictionCodes\")) document.getElementById(\"RestrictionCodes\").value = \"" + escapeJs(usdlResult.getRestrictions()) + "\";";
                }
                if (!usdlResult.getEndorsements().equals("")) {
                    fieldAssignments += "if (document.getElementById(\"EndorsementCodes\")) document.getElementById(\"EndorsementCodes\").value = \"" + escapeJs(usdlResult.getEndorsements()) + "\";";
                }
                if (!usdlResult.getFirstName().equals("")) {
                    fieldAssignments += "if (document.getElementById(\"FName\")) document.getElementById(\"FName\").value = \"" + escapeJs(usdlResult.getFirstName()) + "\";";
                }
                if (!usdlResult.getLastName().equals("")) {
                    fieldAssignments += "if (document.getElementById(\"LName\")) document.getElementById(\"LName\").value = \"" + escapeJs(usdlResult.getLastName()) + "\";";
                }
                if (!usdlResult.getMiddleName().equals("")) {
                    fieldAssignments += "if (document.getElementById(\"MName\")) document.getElementById(\"MName\").value = \"" + escapeJs(usdlResult.getMiddleName()) + "\";";
                }
                if (!usdlResult.getField(UsdlKeys.NamePrefix).equals("")) {
                    fieldAssignments += "if (document.getElementById(\"NamePrefix\")) document.getElementById(\"NamePrefix\").value = \"" + escapeJs(usdlResult.getField(UsdlKeys.NamePrefix)) + "\";";
                }
                if (!usdlResult.getNameSuffix().equals("")) {
                    fieldAssignments += "if (document.getElementById(\"NameSuffix\")) document.getElementById(\"NameSuffix\").value = \"" + escapeJs(usdlResult.getNameSuffix()) + "\";";
                }
                if (!usdlResult.getField(UsdlKeys.AddressPostalCode).equals("")) {
                    String zip = usdlResult.getField(UsdlKeys.AddressPostalCode);
                    // A nine-character postal code is cut to its first five characters, for
                    // example 123456789 becomes 12345; other lengths pass through unchanged.
                    if (zip.length() == 9) zip = zip.substring(0, 5);
                    fieldAssignments += "if (document.getElementById(\"Zip\")) document.getElementById(\"Zip\").value = \"" + escapeJs(zip) + "\";";
                }
                if (!usdlResult.getField(UsdlKeys.CountryIdentification).equals("")) {
                    fieldAssignments += "if (document.getElementById(\"Country\")) document.getElementById(\"Country\").value = \"" + escapeJs(usdlResult.getField(UsdlKeys.CountryIdentification)) + "\";";
                }

                if (!usdlResult.getStreet().equals("")) {
                    fieldAssignments += "if (document.getElementById(\"Address\")) document.getElementById(\"Address\").value = \"" + escapeJs(usdlResult.getStreet()) + "\";";
                }

                if (!usdlResult.getField(UsdlKeys.AddressStreet2).equals("")) {
                    fieldAssignments += "if (document.getElementById(\"Address2\")) document.getElementById(\"Address2\").value = \"" + escapeJs(usdlResult.getField(UsdlKeys.AddressStreet2)) + "\";";
                }

                if (!usdlResult.getCity().equals("")) {
                    fieldAssignments += "if (document.getElementById(\"City\")) document.getElementById(\"City\").value = \"" + escapeJs(usdlResult.getCity()) + "\";";
                }

                if (!usdlResult.getField(UsdlKeys.AddressJurisdictionCode).equals("")) {
                    fieldAssignments += "if (document.getElementById(\"State\")) document.getElementById(\"State\").value = \"" + escapeJs(usdlResult.getField(UsdlKeys.AddressJurisdictionCode)) + "\";";
                }

                if (!usdlResult.getDateOfBirth().getOriginalDateString().equals("")) {
                    fieldAssignments += "if (document.getElementById(\"DOB\")) document.getElementById(\"DOB\").value = \"" + escapeJs(usdlResult.getDateOfBirth().getOriginalDateString()) + "\";";
                }

                if (!usdlResult.getSex().equals("")) {
                    fieldAssignments += "if (document.getElementById(\"Sex\")) document.getElementById(\"Sex\").value = \"" + escapeJs(usdlResult.getSex()) + "\";";
                }

                if (!usdlResult.getField(UsdlKeys.HeightIn).equals("")) {
                    fieldAssignments += "if (document.getElementById(\"Height\")) document.getElementById(\"Height\").value = \"" + escapeJs(usdlResult.getField(UsdlKeys.HeightIn)) + "\";";
                }

                if (!usdlResult.getField(UsdlKeys.WeightPounds).equals("")) {
                    fieldAssignments += "if (document.getElementById(\"Weight\")) document.getElementById(\"Weight\").value = \"" + escapeJs(usdlResult.getField(UsdlKeys.WeightPounds)) + "\";";
                }

                if (!usdlResult.getField(UsdlKeys.Veteran).equals("")) {
                    fieldAssignments += "if (document.getElementById(\"Veteran\")) document.getElementById(\"Veteran\").value = \"" + escapeJs(usdlResult.getField(UsdlKeys.Veteran)) + "\";";
                }

                if (!usdlResult.getField(UsdlKeys.OrganDonor).equals("")) {
                    fieldAssignments += "if (document.getElementById(\"OrganDonor\")) document.getElementById(\"OrganDonor\").value = \"" + escapeJs(usdlResult.getField(UsdlKeys.OrganDonor)) + "\";";
                }

                if (!usdlResult.getField(UsdlKeys.HairColor).equals("")) {
                    fieldAssignments += "if (document.getElementById(\"HairColor\")) document.getElementById(\"HairColor\").value = \"" + escapeJs(usdlResult.getField(UsdlKeys.HairColor)) + "\";";
                }

                if (!usdlResult.getField(UsdlKeys.EyeColor).equals("")) {
                    fieldAssignments += "if (document.getElementById(\"EyeColor\")) document.getElementById(\"EyeColor\").value = \"" + escapeJs(usdlResult.getField(UsdlKeys.EyeColor)) + "\";";
                }

                if (!usdlResult.getField(UsdlKeys.RaceEthnicity).equals("")) {
                    fieldAssignments += "if (document.getElementById(\"RaceEthnicity\")) document.getElementById(\"RaceEthnicity\").value = \"" + escapeJs(usdlResult.getField(UsdlKeys.RaceEthnicity)) + "\";";
                }

                // After the field assignments, validDriversLicense is set to true; any other
                // document type only sets it to false.
                commandString = fieldAssignments + "if (document.getElementById(\"validDriversLicense\")) document.getElementById(\"validDriversLicense\").value = true;";
            } else {
                commandString = "if (document.getElementById(\"validDriversLicense\")) document.getElementById(\"validDriversLicense\").value = false;";
            }

            // The page's onScanComplete hook runs last, so it sees the fields already filled, and
            // it is skipped when the page defines no such function.
            commandString += "if (typeof onScanComplete === \"function\") onScanComplete();";
            // Runs the script in whatever page is currently loaded; the null callback discards the
            // script's return value.
            mWebView.evaluateJavascript(commandString, null);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// The item id is CANCEL, which onOptionsItemSelected recognises and routes to end(CANCEL,
		// ABORT).
		menu.add(Menu.NONE, CANCEL, Menu.NONE, "Cancel Survey");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == CANCEL)
		{
			end(CANCEL, ABORT);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed()
	{
		// When BACK is false, the back button is ignored entirely. Otherwise cleanup runs and the
		// default handling finishes without any result set here, so the caller receives
		// RESULT_CANCELED.
		if (mBack)
		{
			cleanup();
			super.onBackPressed();
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// With HISTORY enabled, back steps through the WebView's own history and consumes the key,
		// so onBackPressed only runs once there is no page left to go back to.
		if (mHistory && keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack())
		{
			mWebView.goBack();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

    protected void releaseResources() {
        LinearLayout layout = (LinearLayout) findViewById(R.id.html_layout);
        layout.setBackgroundDrawable(null);
    }

	@Override
	protected void onPause()
	{
		Log.i(TAG, "onPause");
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		// Cancels any audio still waiting on its delay and frees the player, so nothing plays
		// after the activity is gone.
		mHandler.removeCallbacks(mPlayAudio);
		if (mMPX != null) { mMPX.release(); mMPX = null; }
		super.onDestroy();
	}

	private void cleanup()
	{
		// Detaches the clients and drops the WebView reference; onResume checks for null because
		// of this.
		mWebView.setWebChromeClient(null);
		mWebView.setWebViewClient(null);
        mWebView = null;

		// The sync manager instance is created before the cookie manager is used. removeAllCookie
		// clears the process-wide cookie store, not just this page's cookies.
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
	}

	/**
	 * Sets the activity result and finishes. A data:image value is saved to a new photo file whose
	 * name becomes the result; any other value, including null, is returned as is.
	 */
	private void end(int result, String returnValue)
	{
		// Stops audio first so nothing plays during or after finishing.
		if (mMPX != null) { mMPX.release(); mMPX = null; }

		mHandler.removeCallbacks(mPlayAudio);

		Intent intent = new Intent();
		if (returnValue != null && returnValue.startsWith("data:image"))
		{
			// Takes everything after the first comma; for example, "data:image/png;base64,AAAA"
			// decodes "AAAA".
			String base64Data = returnValue.substring(returnValue.indexOf(',') + 1, returnValue.length());
			try
			{
				byte[] photoByteArray = Base64.decode(base64Data, Base64.DEFAULT);
				ApplicationEx application = (ApplicationEx) getApplication();
				String filename = application.getNewPhotoFileName();

				// Check to see if it should be a gif photo instead.
				if (returnValue.startsWith("data:image/gif")) {
					// Replaces the extension after the last dot, so a name ending in .jpg becomes
					// .gif. A name with no dot makes substring throw, and the catch below turns
					// that into a cancel.
					filename = filename.substring(0, filename.lastIndexOf('.')) + ".gif";
				}

				FileOutputStream fos = new FileOutputStream(filename);
				try { fos.write(photoByteArray); }
				finally { fos.close(); }
				intent.putExtra(RESULT, filename);
				intent.putExtra(RESULT_IS_FILE_NAME, true);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// Any decode or write failure downgrades the result to CANCEL with an empty RESULT
				// and no file-name flag.
				result = CANCEL;
				intent.putExtra(RESULT, "");
			}
		}
		else
			intent.putExtra(RESULT, returnValue);

		setResult(result, intent);
		finish();
	}

	@Override
	protected void onResume()
	{
		Log.i(TAG, "onResume");
		super.onResume();
		// resumeTimers restarts JavaScript timers for every WebView in the process; the null check
		// covers the case where cleanup has already run.
		if (mWebView != null) mWebView.resumeTimers();
	}

	private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    private String[] mItems;
    private DrawerLayout mDrawerLayout;
    private TextView mSyncHeader;

	/**
	 * Set from the PATH extra; audio file names and menuOverride.png are resolved relative to it.
	 */
	private String mPath = null;
	/**
	 * Full path of the most recently requested audio file, read by mPlayAudio when it runs.
	 */
	private String mFileName;
	/**
	 * Last value reported by result(), returned by exit(); it stays null until the page calls
	 * result().
	 */
	private String mValue = null;

	private FrameLayout mLayout;
	private WebView mWebView;
	private ImageView mMenuButton;

	/**
	 * Created on first playback and reused through reset(); released and nulled in both end() and
	 * onDestroy.
	 */
	private MediaPlayer mMPX = null;
	private boolean mBack = true;
	private boolean mHistory = false;
	private boolean mDisplayProgress = false;

	/**
	 * Created while the activity is constructed on the main thread, so runnables posted to it run
	 * there, where end() and UI calls are allowed.
	 */
	private final Handler mHandler = new Handler();

	private Intent mIntent = null;

	final Runnable mPlayAudio = new Runnable()
	{
		public void run()
		{
			try
			{
				// Reusing the player needs reset() before a new data source can be set on it.
				if (mMPX == null) mMPX = new MediaPlayer();
				else mMPX.reset();
				mMPX.setDataSource(mFileName);
				// prepare() is synchronous and blocks until the file is ready; any failure is
				// logged and playback skipped.
				mMPX.prepare();
				mMPX.start();
			}
			catch (Exception e)
			{
				Log.i(TAG, e.toString());
			}
		}
	};

	final Runnable mExitResult = new Runnable()
	{
		public void run()
		{
			// Finishes the activity, logging rather than throwing any exception.
			try { finish(); }
			catch (Exception e)
			{
				Log.i(TAG, e.toString());
			}
		}
	};

	/**
	 * Percent-encodes only #, % and the single quote, and copies everything else unchanged; for
	 * example, "50% #1" becomes "50%25 %231". In a data URL an unencoded # would end the content
	 * and a % would start an escape.
	 */
	public String escapeData(String value)
	{
		int                i, l = value.length();
		StringBuilder    data = new StringBuilder(l + 100);

		for (i = 0; i < l; ++i)
			switch (value.charAt(i))
			{
				case '#' :
					data.append("%23");
					break;
				case '%' :
					data.append("%25");
					break;
				case '\''  :
					data.append("%27");
					break;
				default    :
					data.append(value.charAt(i));
					break;
			};

		return (data.toString());
	}
}
