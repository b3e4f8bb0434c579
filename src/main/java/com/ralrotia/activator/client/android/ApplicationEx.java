/*
 * Android application object that holds process-wide state for the app's screens and services. The
 * folder paths are built once by the static initialiser. onCreate then publishes the instance and
 * context, creates the folders and the upload notification channel, and fixes the device id. The
 * registration key, license token and current user live only in memory; unregister clears them
 * together with their stored copies. saveAssets rebuilds the asset and survey lists as one set,
 * and setSurvey picks the current survey from them. The FTP, MMS and upload getters read that
 * current survey.
 */
package com.ralrotia.activator.client.android;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import com.ralrotia.activator.client.android.db.ConfigRecord;
import com.ralrotia.activator.client.android.io.ConfigGateway;
import com.ralrotia.activator.client.android.io.Registration;
import com.ralrotia.activator.client.android.io.UserGateway;
import com.ralrotia.activator.client.android.utils.BitmapUtils;
import com.ralrotia.activator.client.android.utils.Constants;
import com.ralrotia.activator.client.android.utils.Paths;
import com.ralrotia.activator.client.android.utils.Tags;
import com.ralrotia.activator.client.ftp.FtpInfo;

import java.io.File;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

/**
 * The application object. Holds the folders on external storage, the device identity, the
 * registration of the running session, the current user and the synced assets and surveys.
 */
public class ApplicationEx extends Application {

    private static final String TAG = "ApplicationEx";

    private static final String APP_FOLDER = "Activator";
    private static final String NOTIFICATION_CHANNEL_ID = "1";
    /**
     * Month-day-year with a 24-hour clock; getExcapedDate relies on this pattern's spaces and
     * colons being escaped for URLs.
     */
    private static final String DATE_FORMAT = "MM-dd-yyyy HH:mm:ss";

    /** MZConfig setting that overrides Constants.SERVICE_URL. */
    public static final String SERVICE_URL_SETTING = "serviceUrl";
    /** MZConfig setting holding the name of the last chosen survey. */
    public static final String SURVEY_PREFERENCE_SETTING = "surveyPreference";

    // Asset types sent by /device/sync. Survey files are stored in private storage by MZHttpRequest.
    public static final String ASSET_TYPE_SURVEY = "Survey";
    public static final String ASSET_TYPE_OVERLAY = "Overlay";
    public static final String ASSET_TYPE_BACKGROUND = "Background";
    public static final String ASSET_TYPE_CLIP_ART = "ClipArt";

    /**
     * isProgramMode compares mMode with this value; mMode starts at 0.
     */
    public static final int PROGRAM_MODE = 2;

    /**
     * Stays null until onCreate runs, so static callers must not use it earlier.
     */
    public static ApplicationEx instance = null;
    private static Context sContext = null;

    // Folders on external storage. Set here, not in onCreate, because other static initialisers
    // (EventManager) read them.
    public static String ROOT_BUCKET_NAME;
    public static String ASSETS_BUCKET_NAME;
    public static String PHOTO_BUCKET_NAME;
    public static String VIDEO_BUCKET_NAME;
    public static String TEMP_BUCKET_NAME;
    public static String SURVEY_BUCKET_NAME;
    public static String PROGRAM_BUCKET_NAME;
    public static String STATS_BUCKET_NAME;

    static {
        // Each folder is a child of this root, so all paths move together if the root changes.
        ROOT_BUCKET_NAME = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + APP_FOLDER;
        ASSETS_BUCKET_NAME = ROOT_BUCKET_NAME + "/assets";
        PHOTO_BUCKET_NAME = ROOT_BUCKET_NAME + "/photos";
        VIDEO_BUCKET_NAME = ROOT_BUCKET_NAME + "/videos";
        TEMP_BUCKET_NAME = ROOT_BUCKET_NAME + "/temp";
        SURVEY_BUCKET_NAME = ROOT_BUCKET_NAME + "/surveys";
        PROGRAM_BUCKET_NAME = ROOT_BUCKET_NAME + "/programs";
        STATS_BUCKET_NAME = ROOT_BUCKET_NAME + "/stats";
    }

    private String mDeviceID = null;
    private String mRegistrationKey = null;
    private String mLicenseToken = null;
    private User mCurrentUser = null;

    private ArrayList<Asset> mOverlays = new ArrayList<Asset>();
    private ArrayList<Asset> mBackgrounds = new ArrayList<Asset>();
    private ArrayList<Asset> mClipArt = new ArrayList<Asset>();
    private ArrayList<Asset> mSurveyAssets = new ArrayList<Asset>();
    private ArrayList<Survey> mSurveys = new ArrayList<Survey>();
    private Survey mSurvey = null;

    private int mMode = 0;
    private Program mProgram = null;
    private String mProgramStep = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // Both statics are set before the steps below so that code those steps reach can already
        // use instance or getContext().
        instance = this;
        sContext = getApplicationContext();

        // Done before getDeviceID so the storage folders exist however early other code writes to
        // them.
        createBuckets();
        createNotificationChannel();
        // Also stores the id as the "device_id" config setting that UploadService reads.
        getDeviceID();
    }

    public static Context getContext() {
        return sContext;
    }

    private static void createBuckets() {
        // ROOT_BUCKET_NAME is not in the list; mkdirs creates it as the parent of the first
        // subfolder.
        String[] buckets = { ASSETS_BUCKET_NAME, PHOTO_BUCKET_NAME, VIDEO_BUCKET_NAME, TEMP_BUCKET_NAME,
                SURVEY_BUCKET_NAME, PROGRAM_BUCKET_NAME, STATS_BUCKET_NAME };
        for (String bucket : buckets) {
            File folder = new File(bucket);
            // exists is checked first because mkdirs also returns false for a folder that is
            // already there, which would otherwise be logged as a failure.
            if (!folder.exists() && !folder.mkdirs()) {
                Log.e(TAG, "Could not create " + bucket);
            }
        }
    }

    /**
     * UploadService posts all its notifications to channel "1".
     */
    private void createNotificationChannel() {
        // Notification channels exist only from API 26; below that nothing is registered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Activator Uploads",
                    NotificationManager.IMPORTANCE_LOW);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
        }
    }

    public static boolean isSDPresent() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getDate(long time) {
        return getDate(time, DATE_FORMAT);
    }

    public static String getDate(long time, String pattern) {
        // A new formatter per call, since SimpleDateFormat must not be shared between threads;
        // Locale.US keeps the digits ASCII.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(time));
    }

    /**
     * getDate(time) URL-encoded for a query string.
     */
    public static String getExcapedDate(long time) {
        try {
            // Spaces become "+" and colons "%3A", so "12-31-1999 23:59:00" turns into
            // "12-31-1999+23%3A59%3A00"; on any encoding error the unescaped text is returned.
            return URLEncoder.encode(getDate(time), "UTF-8");
        } catch (Exception e) {
            return getDate(time);
        }
    }

    /**
     * Settings.Secure.ANDROID_ID, or when the device has none, the id stored before (or a new
     * random one). The id is stored once as the "device_id" config setting.
     */
    public String getDeviceID() {
        // Computed once per process, then served from mDeviceID.
        if (mDeviceID == null) {
            String id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            ConfigRecord stored = ConfigGateway.getConfigSetting(this, Tags.DEVICE_ID);
            // Precedence: ANDROID_ID, then the stored id, then a new id made of the first 16 hex
            // characters of a random UUID with its dashes removed.
            if (id == null || id.length() == 0) {
                if (stored != null) {
                    id = stored.getValue();
                } else {
                    id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
                }
            }
            // A stored id is never overwritten, so if ANDROID_ID later differs from it, the stored
            // setting keeps the old value while mDeviceID uses the new one.
            if (stored == null) {
                ConfigGateway.insertConfigSetting(this, Tags.DEVICE_ID, id);
            }
            mDeviceID = id;
        }
        return mDeviceID;
    }

    public String getAppID() {
        return BuildConfig.APPLICATION_ID;
    }

    public String getVersionName() {
        return BuildConfig.VERSION_NAME;
    }

    public String getPlatform() {
        return "Android";
    }

    /**
     * The MZConfig setting "serviceUrl" when set, else Constants.SERVICE_URL; never ends in a slash.
     */
    public String getServiceJsonURL() {
        String url = MZConfig.getInstance().getSetting(SERVICE_URL_SETTING);
        // An empty setting counts as unset.
        if (url == null || url.length() == 0) {
            url = Constants.SERVICE_URL;
        }
        // Strips every trailing slash, so "host/api//" becomes "host/api" and callers can append
        // "/path" safely.
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    public String getRegistrationKey() {
        return mRegistrationKey;
    }

    public void setRegistrationKey(String registrationKey) {
        mRegistrationKey = registrationKey;
    }

    public void setLicenseToken(String licenseToken) {
        mLicenseToken = licenseToken;
    }

    public User getCurrentUser() {
        return mCurrentUser;
    }

    public void setCurrentUser(User user) {
        mCurrentUser = user;
    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network, or one that is not yet connected, counts as offline.
        return info != null && info.isConnected();
    }

    /**
     * Removes the stored registration, key, token and cached users, and logs the user out.
     */
    public void unregister() {
        // Stored data is removed before the in-memory fields are cleared.
        Registration.unregister(this);
        MZConfig.getInstance().deleteSetting("licenseKey");
        MZConfig.getInstance().deleteSetting("licenseToken");
        UserGateway.removeAllUsers(this);
        mRegistrationKey = null;
        mLicenseToken = null;
        mCurrentUser = null;
    }

    /**
     * Sorts the synced assets (keyed by uri) into overlays, backgrounds, clip art and surveys, and
     * loads the surveys. Each list is ordered by file name.
     */
    public void saveAssets(HashMap<String, Asset> assets) {
        // New lists are filled and assigned only at the end, so readers see either the old set or
        // the complete new one.
        ArrayList<Asset> overlays = new ArrayList<Asset>();
        ArrayList<Asset> backgrounds = new ArrayList<Asset>();
        ArrayList<Asset> clipArt = new ArrayList<Asset>();
        ArrayList<Asset> surveyAssets = new ArrayList<Asset>();

        for (Asset asset : assets.values()) {
            String type = asset.getType();
            // Survey assets skip the orientation step; the other three types have their image read
            // first.
            if (ASSET_TYPE_SURVEY.equals(type)) {
                surveyAssets.add(asset);
            } else if (ASSET_TYPE_OVERLAY.equals(type)) {
                setOrientation(asset);
                overlays.add(asset);
            } else if (ASSET_TYPE_BACKGROUND.equals(type)) {
                setOrientation(asset);
                backgrounds.add(asset);
            } else if (ASSET_TYPE_CLIP_ART.equals(type)) {
                setOrientation(asset);
                clipArt.add(asset);
            } else {
                // Unknown types are dropped from every list.
                Log.w(TAG, "Unknown asset type " + type + ": " + asset.getUrl());
            }
        }

        Comparator<Asset> byFileName = new Comparator<Asset>() {
            public int compare(Asset a, Asset b) {
                // String.valueOf turns a null name into "null", so sorting never throws and such
                // assets sort as that text.
                return String.valueOf(a.getFileName()).compareTo(String.valueOf(b.getFileName()));
            }
        };
        Collections.sort(overlays, byFileName);
        Collections.sort(backgrounds, byFileName);
        Collections.sort(clipArt, byFileName);
        Collections.sort(surveyAssets, byFileName);

        ArrayList<Survey> surveys = new ArrayList<Survey>();
        // Surveys keep the file-name order of their assets; any that fail to load are left out.
        for (Asset asset : surveyAssets) {
            Survey survey = loadSurvey(asset);
            if (survey != null) {
                surveys.add(survey);
            }
        }

        mOverlays = overlays;
        mBackgrounds = backgrounds;
        mClipArt = clipArt;
        mSurveyAssets = surveyAssets;
        mSurveys = surveys;
    }

    /**
     * The asset's image decides its orientation; it stays as it is when the file cannot be decoded.
     */
    private void setOrientation(Asset asset) {
        String path = asset.getFilePath();
        // A missing path or file leaves the asset's orientation unchanged.
        if (path == null || !new File(path).exists()) {
            return;
        }
        try {
            asset.setOrientation(BitmapUtils.getImageOrientation(path));
        } catch (Exception e) {
            Log.e(TAG, "Could not read the orientation of " + path, e);
        }
    }

    private Survey loadSurvey(Asset asset) {
        Survey survey = Survey.load(asset.getFileName());
        if (survey != null) {
            // The asset's comma-separated event ids are attached to the loaded survey.
            survey.setEventList(asset.getEvents());
        } else {
            Log.e(TAG, "Could not load survey " + asset.getFileName());
        }
        return survey;
    }

    public ArrayList<Asset> getOverlays() {
        return mOverlays;
    }

    public ArrayList<Asset> getBackgrounds() {
        return mBackgrounds;
    }

    public ArrayList<Asset> getClipArt() {
        return mClipArt;
    }

    public ArrayList<Asset> getOverlayFiles(String prefix) {
        return filterByPrefix(mOverlays, prefix);
    }

    public ArrayList<Asset> getBackgroundFiles(String prefix) {
        return filterByPrefix(mBackgrounds, prefix);
    }

    /**
     * Assets whose file name starts with prefix; all of them when prefix is null.
     */
    private ArrayList<Asset> filterByPrefix(ArrayList<Asset> assets, String prefix) {
        ArrayList<Asset> result = new ArrayList<Asset>();
        for (Asset asset : assets) {
            // An asset with a null file name is kept only when prefix is null.
            if (prefix == null || (asset.getFileName() != null && asset.getFileName().startsWith(prefix))) {
                result.add(asset);
            }
        }
        return result;
    }

    public ArrayList<Survey> getSurveys() {
        return mSurveys;
    }

    public Survey getSurvey() {
        return mSurvey;
    }

    /**
     * Makes the first survey with this name current and remembers the name.
     */
    public void setSurvey(String name) {
        // Cleared first, so an unknown or null name leaves no current survey, yet the name is
        // still saved.
        mSurvey = null;
        for (Survey survey : mSurveys) {
            if (name != null && name.equals(survey.getName())) {
                mSurvey = survey;
                break;
            }
        }
        MZConfig.getInstance().saveSetting(SURVEY_PREFERENCE_SETTING, name);
    }

    public String getSurveyPreference() {
        return MZConfig.getInstance().getSetting(SURVEY_PREFERENCE_SETTING);
    }

    /**
     * A newly loaded copy of the survey with this id, or null.
     */
    public Survey getSurveyByID(int id) {
        // Each survey file is read again in file-name order until one matches, so a call costs up
        // to one load per survey asset.
        for (Asset asset : mSurveyAssets) {
            Survey survey = loadSurvey(asset);
            if (survey != null && survey.getID() == id) {
                return survey;
            }
        }
        return null;
    }

    public String getNewPhotoFileName() {
        return Paths.getPhotoFileName(this, ".jpg");
    }

    public FtpInfo getFtpInfo() {
        // Null when no survey is current.
        return mSurvey == null ? null : mSurvey.getFtpInfo();
    }

    public boolean getMMSInternal() {
        // With no current survey, internal MMS is off but uploads are allowed.
        return mSurvey != null && mSurvey.getMMSInternal();
    }

    public String getMMSC() {
        return mSurvey == null ? null : mSurvey.getMMSMMSC();
    }

    public boolean getUpload() {
        return mSurvey == null || mSurvey.getUpload();
    }

    /**
     * Intent action used to hand an MMS to another app.
     */
    public String getMMSAction() {
        return Intent.ACTION_SEND;
    }

    public char getMMSDelimiter() {
        return ',';
    }

    public Intent getMMSIntent() {
        return new Intent(getMMSAction());
    }

    public int getMode() {
        return mMode;
    }

    public boolean isProgramMode() {
        return mMode == PROGRAM_MODE;
    }

    public Program getProgram() {
        return mProgram;
    }

    public String getProgramStep() {
        return mProgramStep;
    }

    public void setProgramStep(String step) {
        mProgramStep = step;
    }
}
