/*
 * Holds one survey definition, with its prompts keyed by step number, and walks one run through it
 * before writing out what was captured. The static load methods parse a survey document:
 * load(Node) reads the survey attributes and builds each prompt with loadPrompt, which attaches
 * branching rules through loadPromptResults and its type-specific helpers. At run time, start()
 * resets all per-run state and returns the prompt at step 1. Each nextPrompt call appends the
 * finished prompt to the recorded path mSteps, chooses the next prompt from per-type rules, and
 * trims the path when a rule jumps back. save() serializes the recorded path as XML, leaving out
 * four prompt types. start() must run before any method that reads mSteps or the media lists,
 * because those lists are created there.
 */
package com.ralrotia.activator.client.android;

import android.graphics.Color;
import android.util.Log;
import android.util.Xml;

import com.ralrotia.activator.client.android.ar.ARPrompt;
import com.ralrotia.activator.client.android.bluetooth.BluetoothScanPrompt;
import com.ralrotia.activator.client.android.consumer.ConsumerInfoDisplayPrompt;
import com.ralrotia.activator.client.android.driverslicense.DriversLicenseScanPrompt;
import com.ralrotia.activator.client.android.events.Event;
import com.ralrotia.activator.client.android.facebook.FacebookPrompt;
import com.ralrotia.activator.client.android.filteredscan.FilterScanPrompt;
import com.ralrotia.activator.client.android.languages.Language;
import com.ralrotia.activator.client.android.languages.LanguagePrompt;
import com.ralrotia.activator.client.android.languages.Languages;
import com.ralrotia.activator.client.android.nfc.NfcPrompt;
import com.ralrotia.activator.client.android.stats.MZStatsManager;
import com.ralrotia.activator.client.android.swipe.IDTechSwipePrompt;
import com.ralrotia.activator.client.android.swipe.RoamSwipePrompt;
import com.ralrotia.activator.client.android.utils.ResultStepNumberComparator;
import com.ralrotia.activator.client.android.utils.Security;
import com.ralrotia.activator.client.android.video.SAVideo;
import com.ralrotia.activator.client.android.video.VideoPlaybackPrompt;
import com.ralrotia.activator.client.ftp.FtpInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

/**
 * Survey structure that holds the hierarchy of prompts/steps/results
 */
public class Survey implements Serializable {

    /**
     * Log tag used by every error path in this class, so all parse and save failures appear under
     * one tag.
     */
    private final static String TAG = "Survey";

    // XML Tags
    private static final String XML_ROOT = "CapturedSurvey";
    /**
     * XML_ROOT and XML_STEP are the two element names save() writes: one root element holding
     * survey-level attributes, and one child element for each recorded step that is not skipped.
     */
    private static final String XML_STEP = "Step";

    /**
     * Attribute names for the captured output written by save(XmlSerializer, ...). XML_PROGRAM_ID
     * uses the same string as LICENSE_ID, which load(Node) reads, so the program identifier has
     * one attribute name on the input side and the output side.
     */
    private static final String XML_PROMPT_ID = "promptID";
    private static final String XML_RESULT_ID = "resultID";
    private static final String XML_STEP_NUMBER = "stepNumber";
    private static final String XML_SCORE = "score";
    private static final String XML_TIME = "time";
    private static final String XML_USER_ID = "userID";
    private static final String XML_PROGRAM_ID = "licenseID";
    private static final String XML_ORIGIN_SURVEY_ID = "originSurveyID";
    private static final String XML_DATE_STARTED = "dateStarted";
    private static final String XML_DATE_CAPTURED = "dateCaptured";
    private static final String XML_SURVEY_ID = "surveyID";
    private static final String XML_DEVICE_CODE = "deviceCode";
    private static final String XML_CULTURE = "culture";
    private static final String XML_VERSION = "version";
    private static final String XML_RESULT = "result";
    private static final String XML_CORRECT = "correct";
    private static final String XML_PROMPT_TYPE = "promptType";
    private static final String XML_CONSUMER_ID = "consumerID";
    private static final String XML_CONSUMER_ATTRIBUTE = "consumerAttribute";
    private static final String XML_CIRCUIT_ATTRIBUTE = "circuitAttribute";
    /**
     * XML_NOTIFICATION_POINTS, XML_NOTIF and NOTIFICATION_POINTS all hold the same string. save()
     * writes through XML_NOTIF and the result loaders read through NOTIFICATION_POINTS, so
     * changing one without the others would split input from output.
     */
    private static final String XML_NOTIFICATION_POINTS = "notificationPoints";
    private static final String XML_EVENT_REG_ID = "eventRegID";

    // XML Tags
    private final static String SURVEY = "Survey";
    /**
     * Element names in the survey definition that the load methods read. Survey is the root that
     * load(Document) looks up, each Prompt element becomes one prompt, and the various Result
     * elements hold the branching rules that loadPromptResults attaches to a prompt.
     */
    private final static String PROMPT = "Prompt";
    private final static String RESULT = "Result";
    /**
     * WIN_RESULT is shared by instant-win and prize-inventory prompts, while VERIFICATION_RESULT,
     * QUIZ_RESULT and CULTURE_RESULT each feed one specialized loader. getElementsByTagName
     * matches tag names exactly, so a WinResult element is never picked up by a lookup for Result.
     */
    private final static String WIN_RESULT = "WinResult";
    private final static String VERIFICATION_RESULT = "VerificationResult";
    private final static String QUIZ_RESULT = "ScoreResult";
    private final static String CULTURE_RESULT = "CultureResult";
    private final static String H_RATE = "rate";
    /**
     * MMS names an optional element. Once that element exists, load(Node) requires its body and
     * subject attributes. The H_ names are the attributes of that element, and H_RATE is reused as
     * the rate attribute of animated GIF prompts.
     */
    private final static String MMS = "MMS";
    private final static String H_BODY = "body";
    private final static String H_SUBJECT = "subject";
    private final static String H_FROM = "from";
    private final static String H_INTERNAL = "internal";
    private final static String H_MMSC = "mmsc";

    /**
     * ROAM_RESULT and PRE_REGISTERED_CONSUMER_RESULT name the rule elements read by
     * loadPromptRoamResults and loadPreRegisteredConsumerResult.
     */
    private final static String ROAM_RESULT = "RoamResult";
    private final static String PRE_REGISTERED_CONSUMER_RESULT = "RegResult";

    private final static String XML_NOTIF = "notificationPoints";

    // Common Attributes
    private final static String ID = "id";
    /**
     * Attributes common to every Prompt element. ID, TYPE, TEXT and STEP_NUMBER are mandatory in
     * loadPrompt: a missing one makes getNamedItem return null, the dereference throws, and
     * loadPrompt returns null for that prompt.
     */
    private final static String TYPE = "type";
    private final static String TEXT = "text";
    private final static String BACKGROUND = "background";
    private final static String LOGO_ALIGNMENT = "logoAlign";
    /**
     * RED, GREEN and BLUE are read together by getColor, and all three must be present for a
     * colour to be built from them.
     */
    private final static String RED = "red";
    private final static String GREEN = "green";
    private final static String BLUE = "blue";
    private final static String NAME = "name";
    private final static String LICENSE_ID = "licenseID";
    private final static String STEP_NUMBER = "stepNumber";
    private final static String REQUIRED = "required";
    private final static String SCORE = "score";
    private final static String OPERAND = "operand";
    /**
     * RESULT_STEP_NUMBER appears in two places. On a prompt it is a next-step override; on a
     * result element it is the step that choosing that result leads to. In both places -1 means
     * unset.
     */
    private final static String RESULT_STEP_NUMBER = "resultStepNumber";
    private final static String CORRECT_ANSWER = "correctAnswer";

    /**
     * CONSUMER_ID and EVENT_REG_ID are public, unlike the other attribute names. loadPrompt treats
     * their mere presence as true whatever the value, while save writes them only as the literal
     * true, and only for flagged steps.
     */
    public final static String CONSUMER_ID = "consumerID";
    public final static String EVENT_REG_ID = "eventRegID";
    private final static String CONSUMER_ATTRIBUTE = "consumerAttribute";
    private final static String CIRCUIT_ATTRIBUTE = "circuitAttribute";
    private final static String GROUP_POINTS = "groupPoints";
    private final static String SCORE_DISPLAY = "scoreDisplay";
    private final static String INSTANT_WIN_KEY = "instantWinKey";
    private final static String LOCATION = "location";
    private final static String ADDRESS = "address";
    private final static String STATE = "state";
    private final static String POSTAL_CODE = "postalCode";
    private final static String EMAIL = "email";
    private final static String FILTER = "filter";

    private final static String VALUE = "value";
    private final static String HINT = "hint";
    private final static String HINT_URL = "hintUrl";
    private final static String REQUIRED_MESSAGE = "requiredMsg";
    private final static String REAL_TIME = "realTime";
    private final static String USE_TAGS = "useTags";
    private final static String USE_EVENT_SUFFIX = "useEventSuffix";

    /**
     * Attributes of CODE prompts. allowMultiple defaults to true and manualEntry to false when
     * absent; both go through Boolean.parseBoolean.
     */
    private final static String ALLOW_MULTIPLE = "allowMultiple";
    private final static String MANUAL_ENTRY = "manualEntry";

    /**
     * COMPUTE_MATCH switches a verification rule from plain equality to the bit-mask test in
     * nextPromptProgramVerification.
     */
    private final static String COMPUTE_MATCH = "computeMatch";

    // Form Like Prompts
    private static final String STATE_DISPLAY = "stateDisplay";

    // BarCode Prompt
    private static final String BARCODE_TYPE = "barcodeType";

    private static final String KEYBOARD = "keyboard";

    private static final String LONG_TEXT = "longText";

    // Validation
    private static final String MAX_LENGTH = "maxLength";
    /**
     * Length limits default to -1 when absent. LENGTH is read only for Bluetooth scan prompts, as
     * their own length parameter.
     */
    private static final String MIN_LENGTH = "minLength";
    private static final String LENGTH = "length";

    /**
     * EXPIRATION is only written, never read. save() formats it from the like-URL prompt's
     * expiration time with ApplicationEx.getDate.
     */
    private static final String EXPIRATION = "expiration";

    // Prompt attributes
    private static final String IMAGE = "image";
    private static final String LANDSCAPE_IMAGE = "landscapeImage";
    /**
     * WORKFLOW_TYPE, VERSION and UPLOAD are survey-level attributes read by load(Node). The other
     * names in this block are prompt attributes read by loadPrompt for particular prompt types.
     */
    private static final String WORKFLOW_TYPE = "workFlowType";
    private static final String VERSION = "version";
    private static final String UPLOAD = "upload";
    /**
     * END is honoured only when its value is exactly true. BACK works the other way round: it
     * turns the back button off only on exactly false.
     */
    private static final String END = "end";
    private static final String BACK = "back";
    private static final String OVERVIEW_MODE = "overviewMode";
    private static final String DISPLAY_TEMPLATE = "displayTemplate";
    private static final String COMPLETED = "completed";
    private static final String FORM_FILL = "formFill";
    private static final String FILTER_FORM_FILL = "filterFormFill";
    private static final String SCAN_DL_MENU = "scanDLMenu";
    private static final String SCAN_DL_ON_LOAD = "scanDLOnLoad";
    private static final String DISPLAY_TYPE = "display";
    private static final String TITLE = "title";
    private static final String TOAST = "toast";
    /**
     * MAX_VIDEO_LENGTH is read only for video capture prompts and defaults to 30 when absent.
     */
    private static final String MAX_VIDEO_LENGTH = "maxVideoLength";
    private static final String VIDEO_QUALITY_HIGH = "videoQualityHigh";
    private static final String DISPLAY_OVERLAYS = "displayOverlays";
    private static final String VIDEO_RESOLUTION = "videoResolution";
    private static final String VIDEO_ENCODER = "videoEncoder";
    private static final String FRONT = "front";
    private static final String GIF_TAG = "gifTag";
    private static final String VIDEO_TAG = "videoTag";
    private static final String OVERLAY_X = "overlayX";
    private static final String OVERLAY_Y = "overlayY";
    private static final String OVERLAY_WIDTH = "overlayWidth";
    private static final String OVERLAY_HEIGHT = "overlayHeight";
    private static final String INTERNAL = "internal";
    private static final String WIDTH = "width";
    private static final String HEIGHT = "height";
    private static final String VALIDATE_ORIENTATION = "validateOrientation";
    private static final String OVERLAY_ONLY = "overlayOnly";
    private static final String CONSUMER_PHOTO = "consumerPhoto";
    private static final String HTML_COMPOSITE = "htmlComposite";
    private static final String APPLY_OVERLAY = "applyOverlay";
    private static final String FILE_TYPE = "fileType";
    /**
     * PRIZE_GROUP is mandatory on prize inventory prompts. PRIZE_INSTANCE, the prize attribute, is
     * optional and defaults to 0. PRIZE_ID is only written, by save.
     */
    private static final String PRIZE_GROUP = "prizeGroup";
    private static final String PRIZE_INSTANCE = "prize";
    private static final String PRIZE_ID = "prizeID";
    private static final String TRACKING_DATA_FILE_NAME = "trackingDataFileName";
    /**
     * The augmented reality attributes: the tracking data file, geometry file and geometry type
     * are mandatory, while rotations, scale and the photo flag are optional.
     */
    private static final String GEOMETRY_FILE_NAME = "geometryFileName";
    private static final String GEOMETRY_TYPE = "geometryType";
    private static final String ROTATION_X = "rotationX";
    private static final String ROTATION_Y = "rotationY";
    private static final String ROTATION_Z = "rotationZ";
    private static final String SCALE = "scale";
    private static final String COMPONENT = "component";
    /**
     * ACTIVATION_KEY, USER_NAME and PASSWORD are mandatory on payment swipe prompts, so a prompt
     * of that type without them fails to load.
     */
    private static final String ACTIVATION_KEY = "activationKey";
    private static final String USER_NAME = "userName";
    private static final String PASSWORD = "password";
    private static final String QA = "qa";
    private static final String CASH = "cash";
    private static final String TRANSACTION_LABEL = "txnLabel";
    private static final String TRANSACTION_ID = "txnId";
    private static final String CONTENT_TYPE = "contentType";
    private static final String LIKE_URL = "likeUrl";
    private static final String TOKEN = "token";
    private static final String GROUP_ID = "groupID";
    private static final String PRE_REG_PROMPT_ID = "preRegPromptID";
    private static final String CONFIG = "config";
    /**
     * ENTRY_ID is mandatory on vote results, and save writes it back next to the chosen result of
     * a vote step.
     */
    private static final String ENTRY_ID = "entryID";
    private static final String ERROR = "error";
    private static final String AUTH_CODE = "authCode";
    private static final String CLERK_DISPLAY = "clerkDisplay";
    private static final String SUCCESS = "success";
    /**
     * REGISTERED, VALID and YEARS are attributes of result elements, not of prompts; the result
     * loaders read them when building rule objects.
     */
    private static final String REGISTERED = "registered";
    private static final String VALID = "valid";
    private static final String YEARS = "years";

    // MMS
    private boolean mMMSEnabled = false;
    private String mMMSSubject = null;
    private String mMMSBody = null;
    private String mMMSFrom = null;
    private String mMMSMMSC = null;
    private boolean mMMSInternal = false;
    private boolean mAutoStart = false;
    private boolean mVerifySave = false;
    private boolean mUpload = true;
    /**
     * Coordinates stay empty strings until they are set, and save() writes them unconditionally,
     * so an unset position appears as empty attribute values.
     */
    private String mLatitude = "";
    private String mLongitude = "";
    /**
     * -1 means no parent survey. save() writes originSurveyID only when setParentSurvey has stored
     * another value.
     */
    private int mParentSurvey = -1;
    /**
     * -1 suppresses the version attribute in save(). load(Node) passes 0 when the document has no
     * version attribute, so a loaded survey writes version 0 in that case.
     */
    private int mVersion = -1;
    private boolean mRequiresUpload = false;
    /**
     * Set by start() and setCurrentPrompt, and cleared by every nextPrompt call, so it stays null
     * between steps until the caller sets it again.
     */
    private Prompt mCurrentPrompt = null;
    private FtpInfo mFtpInfo = null;
    private boolean mFTP = false;
    private boolean mEventRequired = false;
    /**
     * When an event is set, save() writes its ID as the eventID attribute of the root element.
     */
    private Event mEvent = null;
    private String mEventList = null;

    public static final int ROOT_SURVEY = 3;

    // Survey attributes
    private int mID = 0;

    private String mName = null;
    private String mLicenseID = null;
    /**
     * mCulture is the survey default from the document. mCurrentCulture stays null until
     * setCulture picks a different culture, and both getCurrentCulture and save fall back to
     * mCulture while it is null.
     */
    private String mCulture = null;
    private String mCurrentCulture = null;
    private String mLogo = null;
    private int mWorkFlowType = 0;
    /**
     * Recorded path of answered prompts in visit order. It is null until start() creates it;
     * nextPrompt appends to it and trims it on backward jumps, previousPrompt pops it, and save
     * writes it out.
     */
    private LinkedList<Prompt> mSteps = null;

    /**
     * Languages come from the same document as the survey through load(Document); mLanguage is the
     * entry setCulture last chose, and start() clears it.
     */
    private Languages mLanguages = null;
    private Language mLanguage = null;
    private boolean mNoUpload = false;
    private String mBackground = null;
    /**
     * Defaults to Color.WHITE. load(Node) replaces it with the result of getColor, which is -1
     * when a component is missing; -1 is the same int as Color.WHITE.
     */
    private int mColor = Color.WHITE;

    /**
     * Every prompt of the survey, keyed by step number. Adding a second prompt with the same step
     * number replaces the first, and navigation resolves each next step by looking it up here.
     */
    private Map<Integer, Prompt> mPrompts = new HashMap<Integer, Prompt>();
    /**
     * The media lists are null until start() creates them empty, so addPhoto, addVideo and
     * addSignature throw if they are called before the first start().
     */
    private LinkedList<Photo> mPhotos = null;
    private LinkedList<SAVideo> mVideos = null;
    private LinkedList<String> mSignatures = null;
    private DataOverlays mDataOverlays = null;
    /**
     * -1 until a quiz computation step runs. save writes the score only when it is not -1, and
     * start() resets it.
     */
    private int mScore = -1;
    /**
     * Reset to true by start(). It is cleared when a date, verification or pre-registered rule
     * marked invalid is taken, and canSave then refuses.
     */
    private boolean mSave = true;
    private boolean mGPS;

    // XML tags
    private static final String TIMEOUT = "timeout";
    private static final String OVERRIDE = "override";
    private static final String FTP_ADDRESS = "ftpAddress";
    private static final String FTP_SSID = "ftpSSID";
    private static final String FTP_KEY = "ftpKey";
    private static final String FTP_WAIT_TIMEOUT = "ftpWaitTimeout";
    private static final String FTP_USER = "ftpUser";
    private static final String FTP_PASSWORD = "ftpPassword";
    private static final String FTP_DIRECTORY = "ftpDirectory";
    private static final String LOGO = "logo";
    /**
     * FLASH_ID and GAME_ID hold the same string; loadPrompt and save both go through GAME_ID.
     */
    private static final String FLASH_ID = "gameID";
    private static final String HTML_TAG = "htmlTag";
    private static final String CULTURE = "culture";
    private static final String EVENT_ID = "eventID";
    private static final String VALUE_TYPE = "valueType";
    private static final String IMAGE_TYPE = "imageType";
    private static final String EFFECT = "effect";
    private static final String OVERLAY_PREFIX = "overlayPrefix";
    private static final String PHOTO = "photo";
    private static final String PROGRESS = "progress";
    private static final String BACKGROUND_PREFIX = "backgroundPrefix";
    private static final String DISPLAY_FILTERS = "filters";
    private static final String FILTER_LIST = "filterList";
    private static final String DEFAULT_FILTER = "defaultFilter";
    private static final String DEFAULT_FILTER_LEVEL = "defaultFilterLevel";
    private static final String REQUIRES_UPLOAD = "requiresUpload";
    private static final String VERIFY_SAVE = "verifySave";
    private static final String GPS = "gps";
    private static final String TIMER = "timer";
    private static final String DELAY = "delay";
    private static final String AUTO_START = "autoStart";
    private static final String READ_NFC_ATTRIBUTE = "readAttribute";
    private static final String WRITE_NFC_ATTRIBUTE = "writeAttribute";
    private static final String FTP = "ftp";
    private static final String EVENT_REQUIRED = "eventRequired";
    private static final String BALLET_ID = "ballotID";
    private static final String AGGREGATE_ID = "aggregateID";
    private static final String CIRCUIT = "circuit";
    private static final String IGNORE_FAIL = "ignoreFail";
    private static final String GAME_ID = "gameID";
    private static final String MODE = "mode";
    private static final String SURVEY_ID = "surveyID";
    private static final String ABORT = "abort";
    private static final String VISIBLE = "visible";
    private static final String HISTORY = "history";
    private static final String NOTIFICATION_POINTS = "notificationPoints";

    /**
     * ORIENTATION defaults differ by prompt type: 1 for HTML prompts and 0 for video playback
     * prompts. LATITUDE and LONGITUDE are only written, by save.
     */
    private static final String ORIENTATION = "orientation";
    private static final String LATITUDE = "latitude";
    private static final String LONGITUDE = "longitude";
    private static final String STAGING_FGS = "stagingFGS";

    private String mLogoAlignment = null;

    // Photos
    public static final String PHOTO_MODE = "PHOTO_MODE";
    public static final int PHOTO_MODE_OVERLAY = 1;
    public static final int PHOTO_MODE_GREEN_SCREEN = 2;
    public static final int PHOTO_MODE_NOT_CHOSEN = 3;
    public static final int PHOTO_AUGMENTED_REALITY = 4;
    public static final int PHOTO_MODE_CLIP = 8;
    public static final int PHOTO_MODE_OVERLAY_CLIP_ART = 16;

    /**
     * Path of the last file save(String, String) wrote. It is set only after the XML has been
     * written and the stream closed.
     */
    private String mFileName = null;

    /**
     * Changed only through setUploaded and starts false; nothing in this class sets it on its own.
     */
    private boolean mUploaded = false;

    /**
     * Full constructor used by load(Node). It only copies its arguments, leaving prompts, MMS
     * settings and run-time state for load and start() to fill in.
     */
    private Survey(int id, String name, String licenseID,
                  String logo, String culture, int workFlowType,
                  boolean upload, String background, int color, String logoAlignment,
                  boolean autoStart, FtpInfo ftpInfo,
                  int version, boolean requiresUpload, boolean verifySave,
                  boolean gps, boolean ftp, boolean eventRequired) {

        mID = id;
        mName = name;
        mLicenseID = licenseID;
        mLogo = logo;
        mCulture = culture;
        mWorkFlowType = workFlowType;
        mUpload = upload;
        mBackground = background;
        mColor = color;
        mLogoAlignment = logoAlignment;
        mAutoStart = autoStart;
        mVersion = version;
        mRequiresUpload = requiresUpload;
        mVerifySave = verifySave;
        mGPS = gps;
        mFtpInfo = ftpInfo;
        mFTP = ftp;
        mEventRequired = eventRequired;
    }

    /**
     * Constructor
     *
     * @param id       ID for survey
     * @param name     Name of survey
     * @param culture  Culture
     * @param licenseID _id of program
     */
    private Survey(int id, String name, String licenseID,
                   String logo, String culture) {

        // Fields not passed to this constructor keep their declared defaults, for example upload
        // true, color white and version -1.
        mID = id;
        mName = name;
        mLicenseID = licenseID;
        mLogo = logo;
        mCulture = culture;

    }

    /**
     * Keys the prompt by its step number, so step numbers act as the addresses that every
     * next-step rule looks up. A duplicate step number quietly replaces the earlier prompt.
     */
    public void addPrompt(Prompt prompt) {

        mPrompts.put(prompt.getStepNumber(), prompt);
    }

    public void addPhoto(Photo photo) {
        // Appends to the list that start() created; before the first start() the list is null.
        mPhotos.addLast(photo);
    }

    public LinkedList<Photo> getPhotos() {
        return mPhotos;
    }

    public void addVideo(SAVideo video) { mVideos.addLast(video); }

    public LinkedList<SAVideo> getVideos() {
        return mVideos;
    }

    public void addSignature(String signature) {
        mSignatures.addLast(signature);
        // Besides storing the signature, each call bumps a statistics counter through
        // MZStatsManager, passing the survey name.
        MZStatsManager.getInstance().increment(4, 1, getName());
    }

    public LinkedList<String> getSignatures() {
        return mSignatures;
    }

    public int getID() {
        return mID;
    }

    public String getName() {
        return mName;
    }

    public String getLicenseID() {
        return mLicenseID;
    }

    public String getCulture() {
        return mCulture;
    }

    public String getLogo() {
        return mLogo;
    }

    public int getWorkFlowType() {
        return mWorkFlowType;
    }

    public boolean isMMSEnabled() {
        return mMMSEnabled;
    }

    public String getMMSBody() {
        return mMMSBody;
    }

    public String getMMSSubject() {
        return mMMSSubject;
    }

    public String getMMSMMSC() {
        return mMMSMMSC;
    }

    public boolean getMMSInternal() {
        return mMMSInternal;
    }

    public String getMMSFrom() {
        return mMMSFrom;
    }

    /**
     * Returns the live map, not a copy, so changes made by the caller alter navigation.
     */
    public Map<Integer, Prompt> getPrompts() {
        return mPrompts;
    }

    /**
     * Returns the recorded path itself, null before start(). It is the same list that navigation
     * trims and save writes.
     */
    public LinkedList<Prompt> getResults() {
        return mSteps;
    }

    /**
     * -1 means no quiz computation has run in the current run.
     */
    public int getScore() {
        return mScore;
    }

    public boolean getGPS() {
        return mGPS;
    }

    public FtpInfo getFtpInfo() {
        return mFtpInfo;
    }

    public boolean getFTP() {
        return mFTP;
    }

    public boolean getEventRequired() {
        return mEventRequired;
    }

    public Event getEvent() {
        return mEvent;
    }

    public void setEvent(Event event) {
        mEvent = event;
    }

    public String getEventList() {
        return mEventList;
    }

    public void setEventList(String eventList) {
        mEventList = eventList;
    }

    public String getBackground() {
        return mBackground;
    }

    public int getColor() {
        return mColor;
    }

    public String getLogoAlignment() {
        return mLogoAlignment;
    }

    public boolean getAutoStart() {
        return mAutoStart;
    }

    public boolean getUpload() {
        return mUpload;
    }

    public int getParentSurvey() {
        return mParentSurvey;
    }

    /**
     * Any value other than -1 makes save() write it as originSurveyID.
     */
    public void setParentSurvey(int parentID) {
        mParentSurvey = parentID;
    }

    public int getVersion() {
        return mVersion;
    }

    public boolean getRequiresUpload() {
        return mRequiresUpload;
    }

    public String getFileName() {
        return mFileName;
    }

    public boolean getUploaded() {
        return mUploaded;
    }

    /**
     * Only a flag for callers; nothing in this class reads it.
     */
    public void setUploaded(boolean up) {
        mUploaded = up;
    }

    /**
     * Stored as given and written by save() through String.valueOf, so a null set here is written
     * as the text null.
     */
    public void setLatitude(String latitude) {
        mLatitude = latitude;
    }

    public void setLongitude(String longitude) {
        mLongitude = longitude;
    }

    public Prompt start() {

        // A survey with no prompts cannot start. The caller gets null and no run-time state is
        // reset.
        if (0 == mPrompts.size()) {
            return null;
        }

        // The first screen is always the prompt keyed by step 1. If the survey has prompts but
        // none at step 1, the reset below still runs and null is returned.
        Prompt prompt = mPrompts.get(1);

        // Everything from the previous run is discarded here: the recorded path, the quiz score,
        // the save permission, the chosen culture and language, and, through clear(), each
        // prompt's stored state.
        mSteps = new LinkedList<>();
        mScore = -1;
        mSave = true;
        mCurrentCulture = null;
        mLanguage = null;
        clear();

        // The start time, the media lists and the overlay text are reset as well, so a Survey
        // object reused for another run carries nothing over from the last one.
        mStartTime = System.currentTimeMillis();
        mPhotos = new LinkedList<>();
        mVideos = new LinkedList<>();
        mSignatures = new LinkedList<>();
        if (null != mDataOverlays) {
            mDataOverlays.clearText();
        }

        // mCurrentPrompt tracks the prompt being shown; nextPrompt clears it again.
        mCurrentPrompt = prompt;

        return prompt;
    }

    /**
     * True as soon as a PHOTO_PRINT step is on the recorded path. It reads mSteps, so start() must
     * have run first.
     */
    public boolean autoUpload() {
        return getStep(Prompt.PHOTO_PRINT) != null;
    }

    public void setLanguages(Languages languages) {
        mLanguages = languages;
    }

    public void setDataOverlays(DataOverlays dataOverlays) {
        mDataOverlays = dataOverlays;
    }

    public DataOverlays getDataOverlays() {
        if (null == mDataOverlays) {
            return null;
        }

        // Each overlay names a prompt ID, and its text is refreshed from that prompt's current
        // answer every time the overlays are fetched.
        ArrayList<DataOverlay> dataOverlays = mDataOverlays.getOverlays();

        for (int index = 0; index < dataOverlays.size(); index++) {
            DataOverlay dataOverlay = dataOverlays.get(index);

            // The lookup is by prompt ID among recorded steps only. An overlay whose prompt was
            // not visited, or was trimmed off by a backward jump, keeps whatever text it already
            // had.
            Prompt prompt = getStepById(dataOverlay.getPromptId());
            if (null != prompt) {
                // Multiple-choice prompts contribute the text of the chosen result; if no result
                // is chosen, the overlay text is left unchanged.
                if (true == prompt.isMultipleChoice()) {
                    PromptResult result = prompt.getResultAnswer();
                    if (null != result) {
                        dataOverlay.setText(result.getText());
                    }
                }
                else {
                    // Other prompts contribute their raw answer as it is, even when it is empty.
                    dataOverlay.setText(prompt.getAnswer());
                }
            }
        }

        return mDataOverlays;
    }

    public boolean canSave() {
        // A rule marked invalid that was taken during navigation blocks saving outright, whatever
        // verifySave says.
        if (!mSave) {
            return false;
        }
        // Without verifySave any run may be saved. With it, a step of type 56 must be on the
        // recorded path.
        if (!mVerifySave) {
            return true;
        }
        Prompt prompt = getResultByType(56);
        return prompt != null;
    }

    public String getCurrentCulture() {
        if (mCurrentCulture != null) {
            return mCurrentCulture;
        } else {
            return mCulture;
        }
    }

    public Language getLanguage() {
        return mLanguage;
    }

    public void setCulture(String culture) {
        // Null is ignored, and so is the survey's own default culture: choosing the default leaves
        // mCurrentCulture and the MMS settings as they already are.
        if (culture == null) { return; }
        if (mCulture.compareTo(culture) == 0) { return; }

        mCurrentCulture = culture;

        // When languages were loaded, the matching Language replaces the MMS enabled flag, subject
        // and body. An unknown culture leaves mLanguage null and the MMS settings untouched, but
        // mCurrentCulture still changes.
        if (null != mLanguages) {
            mLanguage = mLanguages.getLanguage(culture);

            if (null != mLanguage) {
                mMMSEnabled = mLanguage.isMMSEnabled();
                mMMSSubject = mLanguage.getMMSSubject();
                mMMSBody = mLanguage.getMMSBody();
            }
        }
    }

    /**
     * Returns the first recorded step of the given type in visit order, or null. It walks mSteps,
     * so start() must have run.
     */
    public Prompt getStep(int type) {

        for (Prompt prompt : mSteps) {

            if (type == prompt.getType()) {
                return prompt;
            }
        }

        return null;
    }

    /**
     * Matches on prompt ID, not step number, and only among recorded steps.
     */
    public Prompt getStepById(int stepId) {

        for (Prompt prompt : mSteps) {

            if (stepId == prompt.getID()) {
                return prompt;
            }
        }

        return null;
    }

    public ArrayList<QuizPrompt> getQuizSteps() {
        ArrayList<QuizPrompt> quizPrompts = new ArrayList<>();
        for (Prompt prompt : mSteps) {
            // Every step of type QUIZ_QUESTION is cast to QuizPrompt, which holds because
            // loadPrompt builds that type as a QuizPrompt.
            if (Prompt.QUIZ_QUESTION == prompt.getType()) {
                quizPrompts.add((QuizPrompt) prompt);
            }
        }

        return quizPrompts;
    }

    private int calculateQuizScore() {
        double score = 0;

        // Scores are summed as doubles over recorded quiz questions whose chosen result ID equals
        // the correct answer. A question with no chosen result adds nothing. Example: correct
        // answers worth 2.5 and 1.0 give 3.5.
        for (Prompt prompt : mSteps) {
            if (Prompt.QUIZ_QUESTION == prompt.getType()) {
                QuizPrompt quizPrompt = (QuizPrompt) prompt;
                PromptResult promptresult = prompt.getResultAnswer();
                if (null != promptresult && quizPrompt.getCorrectAnswer() == promptresult.getID()) {
                    score += quizPrompt.getScore();
                }
            }
        }

        // Rounding happens once, on the total. Math.round rounds half up, so 3.5 becomes 4 and 2.4
        // becomes 2.
        return (int) Math.round(score);
    }

    private Prompt nextPromptQuizComputation(Prompt prompt) {

        // Guard for direct calls; both dispatchers route only QUIZ_COMPUTATION prompts here.
        if (Prompt.QUIZ_COMPUTATION != prompt.getType()) {
            return null;
        }

        int resultStepNumber = -1;

        // The computed score is kept in mScore for save() and is also stored as this prompt's
        // answer override.
        mScore = calculateQuizScore();
        prompt.saveAnswerOverride(String.valueOf(mScore));

        Map<Integer, PromptResult> promptResults = prompt.getPromptResults();

        // Every score rule is tested and there is no break, so when several rules match, the one
        // visited last in the map's iteration order decides. Example: score 7 with rules >= 5 to
        // step 10 and = 7 to step 12 ends on whichever of the two comes later. Operands other than
        // the five listed never match.
        Set mapSet = promptResults.entrySet();
        Iterator mapIterator = mapSet.iterator();
        while (mapIterator.hasNext()) {

            Map.Entry entry = (Map.Entry) mapIterator.next();
            PromptScoreResult promptScoreResult = (PromptScoreResult) entry.getValue();

            if (promptScoreResult.getOperand().compareTo("=") == 0 &&
                    mScore == promptScoreResult.getScore()) {
                resultStepNumber = promptScoreResult.getRestulStepNumber();
            } else if (promptScoreResult.getOperand().compareTo("<") == 0 &&
                    mScore < promptScoreResult.getScore()) {
                resultStepNumber = promptScoreResult.getRestulStepNumber();
            } else if (promptScoreResult.getOperand().compareTo("<=") == 0 &&
                    mScore <= promptScoreResult.getScore()) {
                resultStepNumber = promptScoreResult.getRestulStepNumber();
            } else if (promptScoreResult.getOperand().compareTo(">") == 0 &&
                    mScore > promptScoreResult.getScore()) {
                resultStepNumber = promptScoreResult.getRestulStepNumber();
            } else if (promptScoreResult.getOperand().compareTo(">=") == 0 &&
                    mScore >= promptScoreResult.getScore()) {
                resultStepNumber = promptScoreResult.getRestulStepNumber();
            }
        } // while

        // With no matching rule the value stays -1 and the path ends with null. A rule naming a
        // step missing from mPrompts also yields null.
        if (-1 == resultStepNumber) {
            return null;
        }

        return mPrompts.get(resultStepNumber);
    }

    private int getAge(Date date1, Date date2) {

        // Subtracts the year fields, then takes one year off when the first date's month comes
        // before the second's, or the months are equal and its day is earlier. In other words, one
        // year is taken off when the anniversary has not yet come. Example: year fields 30 apart,
        // same month, day 10 against day 15 gives 29. The deprecated Date getters read fields in
        // the default time zone.
        int year1 = date1.getYear();
        int year2 = date2.getYear();
        int years = year1 - year2;

        int month1 = date1.getMonth();
        int month2 = date2.getMonth();

        if (month1 < month2) {
            years -= 1;
        }
        else if (month1 == month2) {
            int day1 = date1.getDate();
            int day2 = date2.getDate();
            if (day1 < day2) {
                years -= 1;
            }
        }

        return years;
    }

    private Prompt nextPromptDateComputation(Prompt prompt) {

        if (Prompt.DATE != prompt.getType()) {
            return null;
        }

        // A next-step override on the prompt wins over every age rule.
        int resultStepNumber = prompt.getResultStepNumber();

        if (-1 != resultStepNumber) {
            return mPrompts.get(resultStepNumber);
        }

        // Reset to -1 so that from here on only an age rule can choose the step.
        resultStepNumber = -1;

        Map<Integer, PromptResult> promptResults = prompt.getPromptResults();

        // Answers must be month, day and four-digit year separated by slashes. SimpleDateFormat is
        // lenient by default, so out-of-range fields roll over into later dates rather than
        // failing.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        Date date = null;
        try {
            date = sdf.parse(prompt.getAnswer());
        } catch (ParseException e) {
            // An answer that cannot be parsed ends navigation with null.
            return null;
        }

        // Age is measured from the parsed date to the current device time.
        int age = getAge(Calendar.getInstance().getTime(), date);

        // Rules are tried in the order ResultStepNumberComparator gives, and the first match wins.
        // Only < and >= are understood. Example: age 17 with < 18 to step 5 and >= 18 to step 6
        // picks step 5; if that rule is marked invalid, mSave turns false and canSave later
        // refuses.
        PromptResult[] details = prompt.getPromptResultsArray();
        Arrays.sort(details, new ResultStepNumberComparator());

        for (PromptResult promptResult : details) {
            PromptDateResult promptDateResult = (PromptDateResult) promptResult;
            int years = promptDateResult.getYears();

            if (promptDateResult.getOperand().compareTo("<") == 0 &&
                    age < years) {
                resultStepNumber = promptDateResult.getRestulStepNumber();
                if (!promptDateResult.getValid()) {
                    mSave = false;
                }
                break;
            } else if (promptDateResult.getOperand().compareTo(">=") == 0 &&
                    age >= years) {
                resultStepNumber = promptDateResult.getRestulStepNumber();
                if (!promptDateResult.getValid()) {
                    mSave = false;
                }
                break;
            }
        }

        if (-1 == resultStepNumber) {
            return null;
        }

        return mPrompts.get(resultStepNumber);
    }

    private Prompt nextPromptInstantWin(Prompt prompt) {

        if (Prompt.INSTANT_WIN != prompt.getType()) {
            return null;
        }

        // A prompt-level next-step override wins over the outcome rules.
        int resultStepNumber = prompt.getResultStepNumber();

        // See if there is a next step override
        if (-1 != resultStepNumber) {
            return mPrompts.get(resultStepNumber);
        }

        resultStepNumber = -1;

        Map<Integer, PromptResult> promptResults = prompt.getPromptResults();

        int win = 0;

        // The answer counts as a win only when it is exactly WIN; anything else is a loss. win is
        // then 1 or 0 and is compared with each WinResult value. Example: the answer LOSE gives 0
        // and selects the result whose value is 0.
        String winOrLose = prompt.getAnswer();
        if (winOrLose.compareTo("WIN") == 0) {
            win = 1;
        }

        Set mapSet = promptResults.entrySet();
        Iterator mapIterator = mapSet.iterator();
        while (mapIterator.hasNext()) {

            Map.Entry entry = (Map.Entry) mapIterator.next();
            PromptWinResult promptWinResult = (PromptWinResult) entry.getValue();

            if (win == promptWinResult.getValue()) {
                resultStepNumber = promptWinResult.getRestulStepNumber();
                // The loop stops at the first result with the same win value, so when values
                // repeat, the map's iteration order decides.
                break;
            }
        } // while

        if (-1 == resultStepNumber) {
            return null;
        }

        return mPrompts.get(resultStepNumber);
    }

    private Prompt nextPromptPrizeInventory(Prompt prompt) {

        int resultStepNumber = prompt.getResultStepNumber();

        // See if there is a next step override
        if (-1 != resultStepNumber) {
            return mPrompts.get(resultStepNumber);
        }

        resultStepNumber = -1;

        // Works like the instant-win rule, but takes the win value from the prompt's own
        // getWinResult instead of parsing the answer. The cast holds because loadPrompt builds
        // PRIZE_INVENTORY as a PrizeInventoryPrompt, and only that case routes here.
        PrizeInventoryPrompt prizeInventoryPrompt = (PrizeInventoryPrompt) prompt;
        int win = prizeInventoryPrompt.getWinResult();

        Map<Integer, PromptResult> promptResults = prompt.getPromptResults();

        Set mapSet = promptResults.entrySet();
        Iterator mapIterator = mapSet.iterator();
        while (mapIterator.hasNext()) {

            Map.Entry entry = (Map.Entry) mapIterator.next();
            PromptWinResult promptWinResult = (PromptWinResult) entry.getValue();

            if (win == promptWinResult.getValue()) {
                resultStepNumber = promptWinResult.getRestulStepNumber();
                break;
            }
        } // while

        if (-1 == resultStepNumber) {
            return null;
        }

        return mPrompts.get(resultStepNumber);
    }

    private Prompt nextPromptSignature(Prompt prompt) {

        int resultStepNumber = prompt.getResultStepNumber();

        if (-1 != resultStepNumber) {
            return mPrompts.get(resultStepNumber);
        }

        resultStepNumber = -1;

        Map<Integer, PromptResult> promptResults = prompt.getPromptResults();
        // An empty answer counts as Decline and any other answer as Accept. The first result whose
        // text equals that word exactly supplies the next step. Example: results texted Accept to
        // step 8 and Decline to step 9, with an empty answer, lead to step 9; without results
        // texted that way the path ends with null.
        String answer = "Accept";
        if (prompt.getAnswer().length() == 0) {
            answer = "Decline";
        }

        Set mapSet = promptResults.entrySet();
        Iterator mapIterator = mapSet.iterator();
        while (mapIterator.hasNext()) {

            Map.Entry entry = (Map.Entry) mapIterator.next();
            PromptResult promptResult = (PromptResult) entry.getValue();

            if (promptResult.getText().compareTo(answer) == 0) {
                resultStepNumber = promptResult.getRestulStepNumber();
                break;
            }
        } // while

        if (-1 == resultStepNumber) {
            return null;
        } else {
            return mPrompts.get(resultStepNumber);
        }
    }

    private Prompt nextPromptRoam(Prompt prompt) {

        int resultStepNumber = prompt.getResultStepNumber();

        // See if there is a next step override
        if (-1 != resultStepNumber) {
            return mPrompts.get(resultStepNumber);
        }

        resultStepNumber = -1;

        Map<Integer, PromptResult> promptResults = prompt.getPromptResults();

        // After any override, the swipe outcome from getSuccess is compared with each rule's
        // success flag, and the first rule that agrees supplies the step.
        RoamSwipePrompt roamPrompt = (RoamSwipePrompt) prompt;
        boolean success = roamPrompt.getSuccess();

        Set mapSet = promptResults.entrySet();
        Iterator mapIterator = mapSet.iterator();
        while (mapIterator.hasNext()) {

            Map.Entry entry = (Map.Entry) mapIterator.next();
            PromptRoamResult promptRoamResult = (PromptRoamResult) entry.getValue();

            if (success == promptRoamResult.getSuccess()) {
                resultStepNumber = promptRoamResult.getRestulStepNumber();
                break;
            }
        } // while

        if (-1 == resultStepNumber) {
            return null;
        }

        return mPrompts.get(resultStepNumber);
    }

    private Prompt nextPromptProgramVerification(Prompt prompt) {

        int type = prompt.getType();

        if (Prompt.PROGRAM_VERIFICATION != type) {
            return null;
        }

        // resultStepNumber starts from the prompt's own override. If no rule matches, that
        // override is returned before the fallback rule is considered; a matching rule replaces
        // it.
        int resultStepNumber = prompt.getResultStepNumber();

        // The answer must be an integer string; anything else throws NumberFormatException out of
        // this method.
        int licensID = Integer.parseInt(prompt.getAnswer());

        Map<Integer, PromptResult> promptResults = prompt.getPromptResults();
        PromptVerificationResult elseResult = null;

        // Results are fetched with the keys 0 up to size minus 1.
        // loadPromptProgramVerificationResults creates them with those same indices as their IDs.
        for (int i = 0; i < promptResults.size(); i++) {

            PromptVerificationResult promptVerificationResult =
                    (PromptVerificationResult) promptResults.get(i);

            int cmpLicenseID = promptVerificationResult.getValue();

            // Plain rules need an exact match. computeMatch rules match when every bit set in the
            // rule value is also set in the answer. Example: answer 13, binary 1101, matches a
            // mask of 5, binary 0101, since 13 & 5 is 5, but not a mask of 2, since 13 & 2 is 0.
            // The first match wins and clears mSave if that rule is not valid.
            if (!promptVerificationResult.getComputeMatch()) {
                if (licensID == cmpLicenseID) {
                    resultStepNumber = promptVerificationResult.getRestulStepNumber();
                    if (!promptVerificationResult.getValid()) {
                        mSave = false;
                    }
                    break;
                }
            }
            else {
                if ((licensID & cmpLicenseID) == cmpLicenseID) {
                    resultStepNumber = promptVerificationResult.getRestulStepNumber();
                    if (!promptVerificationResult.getValid()) {
                        mSave = false;
                    }
                    break;
                }
            }

            // A rule whose value is -1 is remembered as the fallback. It is used only when no rule
            // matched and the prompt had no override.
            if (-1 == cmpLicenseID) {
                elseResult = promptVerificationResult;
            }
        }

        if (-1 != resultStepNumber) {
            return mPrompts.get(resultStepNumber);
        }

        if (null != elseResult) {
            if (!elseResult.getValid()) {
                mSave = false;
            }
            resultStepNumber = elseResult.getRestulStepNumber();
            return mPrompts.get(resultStepNumber);
        }

        return null;
    }

    private Prompt nextPromptHtmlForm(Prompt prompt, boolean useTags) {

        Prompt lastPrompt = null;

        try {
            // The answer is a list of key=value pairs separated by semicolons, where each key is a
            // prompt ID or, with useTags, an HTML tag. Only the first = splits a pair, so values
            // may contain = but not ;. Example: 12=Yes;15=42 stores Yes on the prompt with ID 12
            // and 42 on the prompt with ID 15.
            String json = prompt.getAnswer();

            String[] tokens = json.split(";");

            if (!useTags) {
                for (int i = 0; i < tokens.length; i++) {
                    int index = tokens[i].indexOf('=');
                    int stepNumber = Integer.parseInt(tokens[i].substring(0, index));
                    String result = tokens[i].substring(index + 1, tokens[i].length());

                    // getPromptById searches all prompts by ID, not by step number. Each field
                    // prompt that accepts its value is appended to the recorded path, so form
                    // fields are saved as steps of their own; keys with no prompt are skipped.
                    Prompt resultPrompt = getPromptById(stepNumber);
                    if (null != resultPrompt) {
                        lastPrompt = resultPrompt;

                        if (resultPrompt.saveAnswer(result)) {
                            mSteps.addLast(resultPrompt);
                        }
                    }
                }
            }
            else {
                for (int i = 0; i < tokens.length; i++) {
                    int index = tokens[i].indexOf('=');
                    String tag = tokens[i].substring(0, index);
                    String result = tokens[i].substring(index + 1, tokens[i].length());

                    Prompt resultPrompt = getPromptByHtmlTag(tag);
                    if (null != resultPrompt) {
                        lastPrompt = resultPrompt;

                        if (resultPrompt.saveAnswer(result)) {
                            mSteps.addLast(resultPrompt);
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            // A malformed pair, such as one without =, throws and stops parsing at that pair.
            // Prompts filled before it stay recorded, and the navigation below still runs.
            Log.e(TAG, "nextPromptHtmlForm: " + e.toString());

        }

        try {
            // The end flag is honoured only after the fields have been recorded, which is why
            // nextPrompt lets form types past its own end check.
            if (prompt.getEnd()) {
                // Return null indicating that have reached the end
                return null;
            }

            // An override on the form prompt itself wins over routing driven by its fields.
            int resultStepNumber = prompt.getResultStepNumber();

            if (-1 != resultStepNumber) {

                Prompt resultPrompt = mPrompts.get(resultStepNumber);
                return resultPrompt;
            }

            // Without an override, the next step follows the last field prompt that matched,
            // routed by that prompt's own type through calcNextPrompt. Example: if the last key
            // was the plain prompt at step 6, the form leads to step 7. If no key matched, the
            // path ends with null.
            if (null == lastPrompt) {
                return null;
            }

            return calcNextPrompt(lastPrompt);
        }
        catch (Exception e) {
            Log.e(TAG, "nextPromptHtmlForm: " + e.toString());

        }

        return null;
    }

    private Prompt nextPromptPreRegisteredConsumer(Prompt prompt) {

        if (Prompt.PRE_REGISTERED_CONSUMER != prompt.getType()) {
            return null;
        }

        int resultStepNumber = -1;

        // Boolean.parseBoolean reads true without regard to case and treats everything else, null
        // included, as false. The first rule with the same registered flag decides, and it clears
        // mSave when it is not valid.
        boolean registered = Boolean.parseBoolean(prompt.getAnswer());

        Map<Integer, PromptResult> promptResults = prompt.getPromptResults();
        Set mapSet = promptResults.entrySet();
        Iterator mapIterator = mapSet.iterator();
        while (mapIterator.hasNext()) {
            Map.Entry entry = (Map.Entry) mapIterator.next();
            PromptPreRegisteredResult promptScoreResult = (PromptPreRegisteredResult) entry.getValue();

            if (registered == promptScoreResult.getRegistered()) {
                resultStepNumber = promptScoreResult.getRestulStepNumber();
                if (!promptScoreResult.getValid()) {
                    mSave = false;
                }
                break;
            }
        } // while

        if (-1 != resultStepNumber) {
            return mPrompts.get(resultStepNumber);
        }

        return null;
    }

    public Prompt getConsumerId() {
        // Returns the first recorded step flagged as carrying the consumer ID, in visit order, or
        // null.
        for (Prompt prompt : mSteps) {
            if (true == prompt.getConsumerId()) {
                return prompt;
            }
        }

        return null;
    }

    public Prompt getEventRegIdPrompt() {
        // Returns the first recorded step flagged for the event registration ID, in visit order,
        // or null.
        for (Prompt prompt : mSteps) {
            if (true == prompt.getEventRegId()) {
                return prompt;
            }
        }

        return null;
    }

    public ArrayList<Prompt> getConsumerAttributePrompts() {
        // Collects every recorded step that names a consumer attribute, keeping visit order; the
        // list is empty rather than null when there are none.
        ArrayList<Prompt> prompts = new ArrayList<>();

        for (Prompt prompt : mSteps) {
            if (null != prompt.getConsumerAttribute()) {
                prompts.add(prompt);
            }
        }

        return prompts;
    }

    public Prompt getConsumerAttributePrompt(String attribute) {
        // Returns the first recorded step whose consumer attribute equals the argument exactly. A
        // null argument throws once a step with an attribute is reached, because compareTo is
        // called with it.
        for (Prompt prompt : mSteps) {
            if ((null != prompt.getConsumerAttribute()) &&
                    (prompt.getConsumerAttribute().compareTo(attribute) == 0)) {
                return prompt;
            }
        }

        return null;
    }

    public Prompt previousPrompt() {
        // nextPrompt appends the prompt being left, so popping the tail returns the prompt shown
        // before the current one and forgets it as answered. An empty path gives null.
        if (0 == mSteps.size()) {
            return null;
        }

        return mSteps.removeLast();
    }

    public Prompt nextPromptDeviceModel(Prompt prompt) {
        Prompt next = nextPromptDefault(prompt);
        if (next != null) {
            return next;
        } else {
            // When the default rule finds nothing, the prompt's override is looked up directly;
            // with no override this looks up key -1, which finds nothing unless a prompt has step
            // number -1.
            return (this.mPrompts.get(prompt.getResultStepNumber()));
        }
    }

    public Prompt nextPromptDefault(Prompt prompt) {

        int resultStepNumber = -1;

        // Free-answer prompts go to their override, or to the next step number when none is set.
        // Example: step 4 without an override leads to step 5, and if no prompt has step 5 the
        // result is null, ending the path.
        if (false == prompt.isMultipleChoice()) {
            // See if there is a next step override
            resultStepNumber = prompt.getResultStepNumber();
            if (-1 == resultStepNumber) {
                resultStepNumber = prompt.getStepNumber() + 1;
            }
        } else {

            // Multiple-choice prompts follow the chosen result's step. No choice, or a step absent
            // from mPrompts, ends the path with null.
            PromptResult promptResult = prompt.getResultAnswer();
            if (null == promptResult) {
                return null;
            }

            resultStepNumber = promptResult.getRestulStepNumber();
            if (!mPrompts.containsKey(resultStepNumber)) {
                return null;
            }
        }

        return mPrompts.get(resultStepNumber);
    }

    private Prompt calcNextPrompt(Prompt prompt) {
        // Unlike nextPrompt, an end flag here stops form types too.
        if (prompt.getEnd()) {
            // Return null indicating that have reached the end
            return null;
        }

        // Routes a form's field prompt through the same type rules nextPrompt uses, but without
        // recording it or trimming the path, because nextPromptHtmlForm has already recorded it.
        // Types not listed, including signature, prize inventory and device model, fall to the
        // default rule here.
        int type = prompt.getType();
        switch (type) {
            case Prompt.INSTANT_WIN:
                return nextPromptInstantWin(prompt);

            case Prompt.PROGRAM_VERIFICATION:
                return nextPromptProgramVerification(prompt);

            case Prompt.QUIZ_COMPUTATION:
                return nextPromptQuizComputation(prompt);

            case Prompt.DATE:
                return nextPromptDateComputation(prompt);

            case Prompt.HTML_FORM:
                // The cast matches loadPrompt, which builds HTML_FORM as HtmlPrompt; FORM_TEMPLATE
                // below is built as FormTemplatePrompt.
                return nextPromptHtmlForm(prompt, ((HtmlPrompt) prompt).getUseTags());

            case Prompt.PRE_REGISTERED_CONSUMER:
                return nextPromptPreRegisteredConsumer(prompt);

            case Prompt.FORM_TEMPLATE:
                return nextPromptHtmlForm(prompt, ((FormTemplatePrompt) prompt).getUseTags());

            default:
                return nextPromptDefault(prompt);
        }
    }

    public Prompt getCurrentPrompt() {
        return mCurrentPrompt;
    }

    public void setCurrentPrompt(Prompt prompt) {
        mCurrentPrompt = prompt;
    }

    public Prompt nextPrompt(Prompt prompt) {

        // This will be the last step
        mSteps.addLast(prompt);
        Log.i("Survey", "Adding Step: " + prompt.getStepNumber());
        // The finished prompt is recorded before any rule runs, so even an end step is saved. The
        // current prompt is cleared for the caller to set once it shows the returned one.
        mCurrentPrompt = null;

        int type = prompt.getType();

        // HTML_FORM and FORM_TEMPLATE pass this check even with end set, because their fields must
        // first be unpacked into the path; nextPromptHtmlForm applies the end flag itself.
        if (prompt.getEnd() && (type != Prompt.HTML_FORM) && (type != Prompt.FORM_TEMPLATE)) {
            // Return null indicating that have reached the end
            return null;
        }

        Prompt retPrompt = null;

        switch (type) {

            case Prompt.SIGNATURE:
                // Signature steps branch on whether anything was signed, through the Accept and
                // Decline results.
                retPrompt = nextPromptSignature(prompt);
                break;

            case Prompt.INSTANT_WIN:
                retPrompt = nextPromptInstantWin(prompt);
                break;

            // Payment swipe steps route through the default rule here, like an ordinary prompt.
            case Prompt.ROAM_CREDIT:
                retPrompt = nextPromptDefault(prompt);
                break;

            case Prompt.PROGRAM_VERIFICATION:
                retPrompt = nextPromptProgramVerification(prompt);
                break;

            case Prompt.QUIZ_COMPUTATION:
                retPrompt = nextPromptQuizComputation(prompt);
                break;

            case Prompt.DATE:
                retPrompt = nextPromptDateComputation(prompt);
                break;

            case Prompt.FORM_TEMPLATE:
                retPrompt = nextPromptHtmlForm(prompt, ((FormTemplatePrompt) prompt).getUseTags());
                break;

            case Prompt.HTML_FORM:
                retPrompt = nextPromptHtmlForm(prompt, ((HtmlPrompt) prompt).getUseTags());
                break;

            case Prompt.PRE_REGISTERED_CONSUMER:
                retPrompt = nextPromptPreRegisteredConsumer(prompt);
                break;

            case Prompt.DEVICE_MODEL:
                // Device model steps fall back to their override when the default rule yields
                // null.
                retPrompt = nextPromptDeviceModel(prompt);
                break;

            case Prompt.PRIZE_INVENTORY:
                retPrompt = nextPromptPrizeInventory(prompt);
                break;

            default:
                retPrompt = nextPromptDefault(prompt);
                break;
        }

        if (null != retPrompt) {
            // A rule pointing at the same or an earlier step number is a jump back: the target and
            // everything recorded after it are dropped so the target can be answered again.
            // Example: a path of steps 1, 2 and 3, where step 3 leads to step 2, gives index 1 and
            // size 3, hence two removals, leaving only step 1.
            if (retPrompt.getStepNumber() <= prompt.getStepNumber()) {
                int index = mSteps.indexOf(retPrompt);

                // A backward target that was never visited cannot be reached this way, so the path
                // ends with null and the recorded steps stay as they are.
                if (-1 == index) {
                    return null;
                } else {

                    int size = mSteps.size();
                    for (int i = index; i < size; i++) {
                        mSteps.removeLast();
                    }
                }
            }
        }

        // Null here marks the end of the path for the caller.
        return retPrompt;
    }

    private Prompt getPromptById(int promptID) {
        // Linear scan of all prompts, visited or not, in HashMap order; if two prompts share an
        // ID, whichever is met first wins.
        Set promptsSet = mPrompts.entrySet();
        Iterator promptsIterator = promptsSet.iterator();
        while (promptsIterator.hasNext()) {
            Map.Entry entry = (Map.Entry) promptsIterator.next();
            Prompt prompt = (Prompt) entry.getValue();

            if (promptID == prompt.getID()) {
                return prompt;
            }
        }

        return null;
    }

    public Prompt getPromptByHtmlTag(String htmlTag) {
        Set promptsSet = mPrompts.entrySet();
        Iterator promptsIterator = promptsSet.iterator();
        while (promptsIterator.hasNext()) {
            Map.Entry entry = (Map.Entry) promptsIterator.next();
            Prompt prompt = (Prompt) entry.getValue();

            // Prompts without a tag are skipped, and the tag must match exactly, case included.
            String promptHtmlTag = prompt.getHtmlTag();
            if (null != promptHtmlTag) {
                if (promptHtmlTag.compareTo(htmlTag) == 0) {
                    return prompt;
                }
            }
        }

        return null;
    }

    public Prompt getResultByType(int type) {

        // Same search as getStep: the first recorded step of the type, or null.
        for (Prompt prompt : mSteps) {

            if (type == prompt.getType()) {
                return prompt;
            }
        }

        return null;
    }

    public ArrayList<Prompt> getResultsByType(int type) {

        // All recorded steps of the type, in visit order; the list is empty rather than null when
        // there are none.
        ArrayList<Prompt> prompts = new ArrayList<>();
        for (Prompt prompt : mSteps) {
            if (type == prompt.getType()) {
                prompts.add(prompt);
            }
        }

        return prompts;
    }

    /**
     * Wall-clock time of the last start() call, in milliseconds since the epoch.
     */
    private long mStartTime;

    private void clear() {
        // Asks every prompt of the survey, visited or not, to drop its stored state before a new
        // run.
        Iterator<Map.Entry<Integer, Prompt>> entries = mPrompts.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<Integer, Prompt> prompt = entries.next();
            prompt.getValue().clear();
        }
    }

    public String save(String userID, String deviceCode) {
        long time = System.currentTimeMillis();

        // The file is named from the device code and the current millisecond time under the survey
        // bucket directory. Example: device code D7 at time 1000 gives D7-1000.xml.
        String fileName = ApplicationEx.SURVEY_BUCKET_NAME + "/" + deviceCode + "-" + time + ".xml";
        File file = new File(fileName);
        FileOutputStream fileos = null;
        try {
            // createNewFile leaves an existing file in place; the FileOutputStream below truncates
            // it in any case.
            file.createNewFile();

            fileos = new FileOutputStream(file);

            final XmlSerializer xmlSerializer = Xml.newSerializer();
            xmlSerializer.setOutput(fileos, "UTF-8");
            // The declaration is written with the standalone flag set, and the indent feature
            // makes the output line-broken and indented.
            xmlSerializer.startDocument(null, Boolean.valueOf(true));
            xmlSerializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

            save(xmlSerializer, userID, deviceCode);

            xmlSerializer.endDocument();
            xmlSerializer.flush();
            fileos.close();

            // The path is recorded before Security.encrypt is called on the finished file. An
            // exception from any step lands in the catch, and the method then returns null.
            mFileName = fileName;
            Security.encrypt(fileName);
        }
        catch (Exception e) {
            Log.e(TAG, "saveSurvey(): " + e.toString());
            fileName = null;
        }
        finally {
            // The stream is closed again in finally, so an exception before the close above still
            // releases it; closing a FileOutputStream a second time has no effect.
            if (null != fileos) {
                try {
                    fileos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return fileName;
    }

    // A payment field the reader did not send (or a cash payment) is written empty; the serializer takes no null.
    private static String orEmpty(String value) {
        return null == value ? "" : value;
    }

    public boolean save(XmlSerializer xmlSerializer, String userID, String deviceCode) {

        long time = System.currentTimeMillis();

        try {
            // All data goes into attributes. The serializer accepts an attribute only directly
            // after its start tag, so every attribute of the root, and of each step, is written
            // before anything else is opened inside it.
            xmlSerializer.startTag(null, XML_ROOT);

            // Save the score if being used
            if (-1 != mScore) {
                // mScore stays -1 unless a quiz computation step ran during this run.
                xmlSerializer.attribute(null, XML_SCORE, String.valueOf(mScore));
            }

            xmlSerializer.attribute(null, XML_SURVEY_ID, String.valueOf(mID));

            // The origin survey ID appears only after setParentSurvey stored a value other than
            // -1.
            if (-1 != mParentSurvey) {
                xmlSerializer.attribute(null, XML_ORIGIN_SURVEY_ID, String.valueOf(mParentSurvey));
            }

            // The capture time is taken when this method runs and formatted by
            // ApplicationEx.getDate.
            xmlSerializer.attribute(null, XML_DATE_CAPTURED, ApplicationEx.getDate(time));
            xmlSerializer.attribute(null, XML_PROGRAM_ID, String.valueOf(mLicenseID));
            xmlSerializer.attribute(null, XML_USER_ID, userID);
            xmlSerializer.attribute(null, XML_DEVICE_CODE, deviceCode);
            // The culture written is the one chosen during the run, or the survey default when
            // none was chosen.
            if (null != mCurrentCulture) {
                xmlSerializer.attribute(null, XML_CULTURE, mCurrentCulture);
            }
            else {
                xmlSerializer.attribute(null, XML_CULTURE, mCulture);
            }
            // A survey loaded without a version attribute has version 0, not -1, so the attribute
            // is written for it.
            if (-1 != mVersion) {
                xmlSerializer.attribute(null, XML_VERSION, String.valueOf(mVersion));
            }

            xmlSerializer.attribute(null, LATITUDE, String.valueOf(mLatitude));
            xmlSerializer.attribute(null, LONGITUDE, String.valueOf(mLongitude));

            if (null != mEvent) {
                xmlSerializer.attribute(null, EVENT_ID, String.valueOf(mEvent.getID()));
            }

            // Save all the prompts
            for (Prompt prompt : mSteps) {

                int promptType = prompt.getType();

                // Steps of these four types stay on the path for navigation but are left out of
                // the output.
                if (Prompt.QUIZ_COMPUTATION == promptType ||
                        Prompt.QUIZ_SCORE_DISPLAY == promptType ||
                        Prompt.DRIVERS_LICENSE_SCAN == promptType ||
                        Prompt.PRE_REGISTERED_CONSUMER == promptType) {
                    continue;
                }

                xmlSerializer.startTag(null, XML_STEP);

                xmlSerializer.attribute(null, XML_PROMPT_ID, String.valueOf(prompt.getID()));
                xmlSerializer.attribute(null, XML_PROMPT_TYPE, String.valueOf(promptType));
                xmlSerializer.attribute(null, XML_STEP_NUMBER, String.valueOf(prompt.getStepNumber()));

                // A step time of 0 means none was recorded, and no time attribute is written.
                if (0 != prompt.getTime()) {
                    xmlSerializer.attribute(null, XML_TIME, ApplicationEx.getDate(prompt.getTime()));
                }
                if (null != prompt.getConsumerAttribute()) {
                    xmlSerializer.attribute(null, XML_CONSUMER_ATTRIBUTE, prompt.getConsumerAttribute());
                }
                if (true == prompt.getConsumerId()) {
                    xmlSerializer.attribute(null, XML_CONSUMER_ID, "true");
                }
                if (true == prompt.getEventRegId()) {
                    xmlSerializer.attribute(null, XML_EVENT_REG_ID, "true");
                }

                if (null != prompt.getCircuitAttribute()) {
                    xmlSerializer.attribute(null, XML_CIRCUIT_ATTRIBUTE, prompt.getCircuitAttribute());
                }

                if (null != prompt.getGroupPoints()) {
                    xmlSerializer.attribute(null, GROUP_POINTS, prompt.getGroupPoints());
                }
                // scoreDisplay is written for every step, true or false, unlike the optional
                // markers above.
                xmlSerializer.attribute(null, SCORE_DISPLAY, String.valueOf(prompt.getScoreDisplay()));

                // Chosen-result details are written for multiple-choice steps other than
                // instant-win and prize inventory; those two types write their raw answer in the
                // else branch instead.
                if ((true == prompt.isMultipleChoice()) &&
                        (Prompt.INSTANT_WIN != promptType) &&
                        (Prompt.PRIZE_INVENTORY != promptType)) {
                    PromptResult promptResult = prompt.getResultAnswer();
                    if (null != promptResult) {

                        // For the payment swipe type the result attribute carries the charge
                        // amount instead of the result text; the chosen result's ID is still
                        // written after it.
                        if (Prompt.ROAM_CREDIT == promptType) {
                            xmlSerializer.attribute(null, XML_RESULT, ((RoamSwipePrompt) prompt).getChargeAmount());
                        }
                        else {
                            xmlSerializer.attribute(null, XML_RESULT, promptResult.getText());
                        }
                        xmlSerializer.attribute(null, XML_RESULT_ID, String.valueOf(promptResult.getID()));

                        // The cast holds because loadPromptVoteResults builds every vote result as
                        // a PromptVoteResult.
                        if (Prompt.VOTE == promptType) {
                            xmlSerializer.attribute(null, ENTRY_ID, String.valueOf(((PromptVoteResult) promptResult).getEntryID()));
                        }

                        if (null != promptResult.getNotificationPoints()) {
                            xmlSerializer.attribute(null, XML_NOTIF, promptResult.getNotificationPoints());
                        }

                        if (null != promptResult.getGroupPoints()) {
                            xmlSerializer.attribute(null, GROUP_POINTS, promptResult.getGroupPoints());
                        }
                    }
                    else {
                        // A multiple-choice step with no chosen result falls back to its raw
                        // answer.
                        xmlSerializer.attribute(null, XML_RESULT, prompt.getAnswer());
                    }
                }
                else {
                    xmlSerializer.attribute(null, XML_RESULT, prompt.getAnswer());
                }

                switch (promptType) {
                    case Prompt.PHOTO: {
                        // A photo step with a non-empty answer bumps a statistics counter. The
                        // consumer-photo and apply-overlay flags are always written; the GIF and
                        // video tags only when set.
                        if (!prompt.getAnswer().isEmpty()) {
                            MZStatsManager.getInstance().increment(1, 1, getName());
                        }
                        PhotoPrompt photoPrompt = (PhotoPrompt) prompt;
                        xmlSerializer.attribute(null, CONSUMER_PHOTO, String.valueOf(photoPrompt.getConsumerPhoto()));
                        xmlSerializer.attribute(null, APPLY_OVERLAY, String.valueOf(photoPrompt.getApplyOverlay()));
                        if (null != photoPrompt.getGifTag()) {
                            xmlSerializer.attribute(null, GIF_TAG, photoPrompt.getGifTag());
                        }
                        if (null != photoPrompt.getVideoTag()) {
                            xmlSerializer.attribute(null, VIDEO_TAG, photoPrompt.getVideoTag());
                        }
                    }
                    break;

                    case Prompt.FLASH:
                        FlashPrompt flashPrompt = (FlashPrompt) prompt;
                        String gameId = flashPrompt.getFlashID();
                        // The game ID is omitted when it is null or empty.
                        if (gameId != null && gameId.length() > 0) {
                            xmlSerializer.attribute(null, GAME_ID, flashPrompt.getFlashID());
                        }
                        break;

                    case Prompt.COUPON_CODE:
                        CouponCodePrompt couponCodePrompt = (CouponCodePrompt) prompt;
                        String groupId = couponCodePrompt.getGroupID();
                        // The coupon group ID is written unconditionally, unlike the optional tags
                        // of the other types.
                        xmlSerializer.attribute(null, GROUP_ID, groupId);
                        break;

                    case Prompt.LANGUAGE:
                        // Language steps write the culture of their chosen result. A language step
                        // with no chosen result throws here, and the whole save returns false.
                        PromptCultureResult promptCultureResult = (PromptCultureResult) prompt.getResultAnswer();
                        xmlSerializer.attribute(null, CULTURE, promptCultureResult.getCulture());
                        break;

                    case Prompt.VIDEO_CAPTURE:
                        // Every recorded video capture step bumps a statistics counter, and the
                        // overlay geometry strings are written only when set.
                        MZStatsManager.getInstance().increment(2, 1, getName());
                        VideoPrompt videoPrompt = (VideoPrompt) prompt;
                        if (null != videoPrompt.getGifTag()) {
                            xmlSerializer.attribute(null, GIF_TAG, videoPrompt.getGifTag());
                        }
                        if (null != videoPrompt.getVideoTag()) {
                            xmlSerializer.attribute(null, VIDEO_TAG, videoPrompt.getVideoTag());
                        }
                        if (null != videoPrompt.getOverlayX()) {
                            xmlSerializer.attribute(null, OVERLAY_X, videoPrompt.getOverlayX());
                        }
                        if (null != videoPrompt.getOverlayY()) {
                            xmlSerializer.attribute(null, OVERLAY_Y, videoPrompt.getOverlayY());
                        }
                        if (null != videoPrompt.getOverlayWidth()) {
                            xmlSerializer.attribute(null, OVERLAY_WIDTH, videoPrompt.getOverlayWidth());
                        }
                        if (null != videoPrompt.getOverlayHeight()) {
                            xmlSerializer.attribute(null, OVERLAY_HEIGHT, videoPrompt.getOverlayHeight());
                        }
                        break;

                    case Prompt.ANIMATED_GIF:
                        // Each animated GIF attribute, from the tag through the overlay size, is
                        // optional and written only when set.
                        AnimatedGifPrompt animatedGifPrompt = (AnimatedGifPrompt) prompt;
                        if (null != animatedGifPrompt.getGifTag()) {
                            xmlSerializer.attribute(null, GIF_TAG, animatedGifPrompt.getGifTag());
                        }
                        if (null != animatedGifPrompt.getWidth()) {
                            xmlSerializer.attribute(null, WIDTH, animatedGifPrompt.getWidth());
                        }
                        if (null != animatedGifPrompt.getHeight()) {
                            xmlSerializer.attribute(null, HEIGHT, animatedGifPrompt.getHeight());
                        }
                        if (null != animatedGifPrompt.getOverlayX()) {
                            xmlSerializer.attribute(null, OVERLAY_X, animatedGifPrompt.getOverlayX());
                        }
                        if (null != animatedGifPrompt.getOverlayY()) {
                            xmlSerializer.attribute(null, OVERLAY_Y, animatedGifPrompt.getOverlayY());
                        }
                        if (null != animatedGifPrompt.getRate()) {
                            xmlSerializer.attribute(null, H_RATE, animatedGifPrompt.getRate());
                        }
                        if (null != animatedGifPrompt.getOverlayWidth()) {
                            xmlSerializer.attribute(null, OVERLAY_WIDTH, animatedGifPrompt.getOverlayWidth());
                        }
                        if (null != animatedGifPrompt.getOverlayHeight()) {
                            xmlSerializer.attribute(null, OVERLAY_HEIGHT, animatedGifPrompt.getOverlayHeight());
                        }
                        break;

                    case Prompt.GAME_ENTRY:
                        GameEntryPrompt gameEntryPrompt = (GameEntryPrompt) prompt;
                        String gameID = gameEntryPrompt.getGameID();
                        if (null != gameID && gameID.length() > 0) {
                            xmlSerializer.attribute(null, GAME_ID, gameEntryPrompt.getGameID());
                        }
                        break;

                    case Prompt.ROAM_CREDIT:
                        RoamSwipePrompt roamPrompt = (RoamSwipePrompt) prompt;
                        // Each payment field goes through orEmpty, and success is always written,
                        // as true or false.
                        xmlSerializer.attribute(null, TRANSACTION_ID, orEmpty(roamPrompt.getTxnId()));
                        xmlSerializer.attribute(null, NAME, orEmpty(roamPrompt.getName()));
                        xmlSerializer.attribute(null, ADDRESS, orEmpty(roamPrompt.getAddress()));
                        xmlSerializer.attribute(null, STATE, orEmpty(roamPrompt.getState()));
                        xmlSerializer.attribute(null, POSTAL_CODE, orEmpty(roamPrompt.getPostalCode()));
                        xmlSerializer.attribute(null, EMAIL, orEmpty(roamPrompt.getEmail()));
                        xmlSerializer.attribute(null, ERROR, orEmpty(roamPrompt.getError()));
                        xmlSerializer.attribute(null, AUTH_CODE, orEmpty(roamPrompt.getAuthCode()));
                        xmlSerializer.attribute(null, CLERK_DISPLAY, orEmpty(roamPrompt.getClerkDisplay()));
                        if (roamPrompt.getSuccess()) {
                            xmlSerializer.attribute(null, SUCCESS, "true");
                        }
                        else {
                            xmlSerializer.attribute(null, SUCCESS, "false");
                        }
                        break;

                    case Prompt.FACEBOOK:
                        FacebookPrompt facebookPrompt = (FacebookPrompt) prompt;
                        // The like-URL step writes its expiration formatted by
                        // ApplicationEx.getDate, and its like URL and token as they are.
                        xmlSerializer.attribute(null, EXPIRATION, ApplicationEx.getDate(facebookPrompt.getExpiration()));
                        xmlSerializer.attribute(null, LIKE_URL, facebookPrompt.getLikeUrl());
                        xmlSerializer.attribute(null, TOKEN, facebookPrompt.getToken());
                        break;

                    case Prompt.PRIZE_INVENTORY:
                        // The prize ID comes from the prize inventory prompt and is written as a
                        // number.
                        xmlSerializer.attribute(null, PRIZE_ID,
                                String.valueOf(((PrizeInventoryPrompt) prompt).getPrizeID()));
                        break;

                    case Prompt.CIRCUIT_AGGREGATE:
                        // Circuit aggregate and vote steps write their aggregate ID and ballot ID
                        // respectively.
                        xmlSerializer.attribute(null, AGGREGATE_ID, ((CircuitAggregatePrompt) prompt).getAggregateID());
                        break;

                    case Prompt.VOTE:
                        xmlSerializer.attribute(null, BALLET_ID, ((VotePrompt) prompt).getBalletID());
                        break;
                }

                xmlSerializer.endTag(null, XML_STEP);
            }

            // The counter for saved surveys moves only after the whole body was written without an
            // exception.
            xmlSerializer.endTag(null, XML_ROOT);
            MZStatsManager.getInstance().increment(3, 1, getName());
        } catch (Exception e) {
            // Any exception stops writing part-way and returns false, leaving the serializer with
            // open tags.
            Log.e(TAG, "saveSurvey(): " + e.toString());
            return false;
        }

        return true;
    }

    private static int getColor(NamedNodeMap attributes) {
        int red = -1;
        Node redAttribute = attributes.getNamedItem(RED);
        if (redAttribute != null) {
            red = Integer.parseInt(redAttribute.getNodeValue());
        }

        int green = -1;
        Node greenAttribute = attributes.getNamedItem(GREEN);
        if (greenAttribute != null) {
            green = Integer.parseInt(greenAttribute.getNodeValue());
        }

        int blue = -1;
        Node blueAttribute = attributes.getNamedItem(BLUE);
        if (blueAttribute != null) {
            blue = Integer.parseInt(blueAttribute.getNodeValue());
        }

        // A colour is built only when all three components are present. Otherwise -1 is returned,
        // the same int as Color.WHITE, the field's default. Example: red 255, green 0 and blue 0
        // give 0xFFFF0000; a missing blue gives -1.
        if (-1 != red && -1 != blue && -1 != green) {
            return Color.rgb(red, green, blue);
        }

        return -1;
    }

    public static Survey load(Node parentNode) {

        Survey survey = null;

        try {
            NamedNodeMap attributes = parentNode.getAttributes();

            // id, name, licenseID and culture are mandatory: getNamedItem returns null for a
            // missing one, and the exception makes load return null.
            int id = Integer.parseInt(attributes.getNamedItem(ID).getNodeValue());
            String name = attributes.getNamedItem(NAME).getNodeValue();
            String licenseID = attributes.getNamedItem(LICENSE_ID).getNodeValue();
            String culture = attributes.getNamedItem(CULTURE).getNodeValue();

            String logo = null;
            Node logoAttribute = attributes.getNamedItem(LOGO);
            if (null != logoAttribute) {
                logo = logoAttribute.getNodeValue();
            }

            // The survey background comes from the image attribute and is passed to the
            // constructor as background.
            String image = null;
            Node imageAttribute = attributes.getNamedItem(IMAGE);
            if (null != imageAttribute) {
                image = imageAttribute.getNodeValue();
            }
            String logoAlignment = null;
            Node logoAlignmentAttribute = attributes.getNamedItem(LOGO_ALIGNMENT);
            if (null != logoAlignmentAttribute) {
                logoAlignment = logoAlignmentAttribute.getNodeValue();
            }

            // eventRequired, ftp, autoStart, requiresUpload, verifySave and gps are true only for
            // the exact lowercase text true; upload works the other way round, true unless the
            // value is exactly false.
            boolean eventRequired = false;
            Node eventRequiredAttribute = attributes.getNamedItem(EVENT_REQUIRED);
            if ((null != eventRequiredAttribute) &&
                    (0 == eventRequiredAttribute.getNodeValue().compareTo("true"))) {
                eventRequired = true;
            }

            boolean ftp = false;
            Node ftpAttribute = attributes.getNamedItem(FTP);
            if ((null != ftpAttribute) &&
                    (0 == ftpAttribute.getNodeValue().compareTo("true"))) {
                ftp = true;
            }

            // The ftp attributes are optional and are gathered into one FtpInfo, which is built
            // even when all of them are absent.
            String ftpAddress = null;
            Node ftpAddressAttribute = attributes.getNamedItem(FTP_ADDRESS);
            if ((null != ftpAddressAttribute)) {
                ftpAddress = ftpAddressAttribute.getNodeValue();
            }

            String keystore = null;
            Node keystoreAttribute = attributes.getNamedItem(FTP_SSID);
            if ((null != keystoreAttribute)) {
                keystore = keystoreAttribute.getNodeValue();
            }

            String keyStorePassword = null;
            Node keyStorePasswordAttribute = attributes.getNamedItem(FTP_KEY);
            if ((null != keyStorePasswordAttribute)) {
                keyStorePassword = keyStorePasswordAttribute.getNodeValue();
            }

            String ftpUser = null;
            Node ftpUserAttribute = attributes.getNamedItem(FTP_USER);
            if ((null != ftpUserAttribute)) {
                ftpUser = ftpUserAttribute.getNodeValue();
            }

            String ftpPassword = null;
            Node ftpPasswordAttribute = attributes.getNamedItem(FTP_PASSWORD);
            if ((null != ftpPasswordAttribute)) {
                ftpPassword = ftpPasswordAttribute.getNodeValue();
            }

            String ftpDirectory = null;
            Node ftpDirectoryAttribute = attributes.getNamedItem(FTP_DIRECTORY);
            if ((null != ftpDirectoryAttribute)) {
                ftpDirectory = ftpDirectoryAttribute.getNodeValue();
            }

            long ftpWaitTimeout = -1;
            Node ftpWaitTimeoutAttribute = attributes.getNamedItem(FTP_WAIT_TIMEOUT);
            if ((null != ftpWaitTimeoutAttribute)) {
                // ftpWaitTimeout stays -1 when missing; when present it must fit an int, and the
                // parsed value is widened to long.
                ftpWaitTimeout = Integer.valueOf(ftpWaitTimeoutAttribute.getNodeValue());
            }

            FtpInfo ftpInfo = new FtpInfo(ftpAddress, keystore, keyStorePassword,
                    ftpUser, ftpPassword, ftpDirectory, ftpWaitTimeout);

            // workFlowType and version default to 0, so a survey without a version still writes
            // version 0 on save.
            int workFlowType = 0;
            Node workFlowTypeAttribute = attributes.getNamedItem(WORKFLOW_TYPE);
            if (null != workFlowTypeAttribute) {
                workFlowType = Integer.parseInt(workFlowTypeAttribute.getNodeValue());
            }

            int version = 0;
            Node versionAttribute = attributes.getNamedItem(VERSION);
            if (null != versionAttribute) {
                version = Integer.parseInt(versionAttribute.getNodeValue());
            }

            boolean autoStart = false;
            Node autoStartAttribute = attributes.getNamedItem(AUTO_START);
            if ((null != autoStartAttribute) &&
                    (0 == autoStartAttribute.getNodeValue().compareTo("true"))) {
                autoStart = true;
            }

            boolean upload = true;
            Node uploadAttribute = attributes.getNamedItem(UPLOAD);
            if ((uploadAttribute != null) && (0 == uploadAttribute.getNodeValue().compareTo("false"))) {
                upload = false;
            }

            boolean requiresUpload = false;
            Node requireUpoadAttribute = attributes.getNamedItem(REQUIRES_UPLOAD);
            if ((null != requireUpoadAttribute) &&
                    (0 == requireUpoadAttribute.getNodeValue().compareTo("true"))) {
                requiresUpload = true;
            }

            boolean verifySave = false;
            Node verifySaveAttribute = attributes.getNamedItem(VERIFY_SAVE);
            if ((null != verifySaveAttribute) &&
                    (0 == verifySaveAttribute.getNodeValue().compareTo("true"))) {
                verifySave = true;
            }

            boolean gps = false;
            Node gpsAttribute = attributes.getNamedItem(GPS);
            if ((null != gpsAttribute) &&
                    (0 == gpsAttribute.getNodeValue().compareTo("true"))) {
                gps = true;
            }

            int color = getColor(attributes);

            // The constructor only stores these values; prompts and MMS settings are filled in on
            // the new object below.
            survey = new Survey(id, name, licenseID, logo, culture, workFlowType,
                    upload, image, color, logoAlignment, autoStart,
                    ftpInfo, version, requiresUpload, verifySave, gps, ftp, eventRequired);

            // Process the Prompts
            Element elem = (Element) parentNode;
            // getElementsByTagName returns every descendant Prompt element in document order, not
            // only direct children. A prompt that fails to load comes back null, addPrompt then
            // throws, and the whole survey load returns null.
            NodeList prompts = elem.getElementsByTagName(PROMPT);

            for (int i = 0; i < prompts.getLength(); i++) {
                Prompt prompt = loadPrompt(prompts.item(i));
                survey.addPrompt(prompt);
                // Each prompt gets a back reference to its survey after it has been keyed in by
                // step number.
                prompt.setSurvey(survey);
            }

            // Get the MMS information
            NodeList mms = elem.getElementsByTagName(MMS);
            // Only the first MMS element is read. When it exists, body and subject are mandatory,
            // while from, internal and mmsc are optional, and internal is set only for the exact
            // text true.
            if (0 == mms.getLength()) {
                survey.mMMSEnabled = false;
            } else {
                survey.mMMSEnabled = true;

                attributes = mms.item(0).getAttributes();

                survey.mMMSBody = attributes.getNamedItem(H_BODY).getNodeValue();
                survey.mMMSSubject = attributes.getNamedItem(H_SUBJECT).getNodeValue();

                Node fromAttribute = attributes.getNamedItem(H_FROM);
                if (null != fromAttribute) {
                    survey.mMMSFrom = fromAttribute.getNodeValue();
                }

                fromAttribute = attributes.getNamedItem(H_INTERNAL);
                if (null != fromAttribute) {
                    if (0 == fromAttribute.getNodeValue().compareTo("true")) {
                        survey.mMMSInternal = true;
                    }
                }

                fromAttribute = attributes.getNamedItem(H_MMSC);
                if (null != fromAttribute) {
                    survey.mMMSMMSC = fromAttribute.getNodeValue();
                }
            }
        } catch (Exception e) {
            // A missing mandatory attribute or a bad number anywhere in the survey or its prompts
            // ends here with null.
            Log.e(TAG, e.toString());
            return null;
        }

        return survey;
    }

    public static Prompt loadPrompt(Node parentNode) {
        try {
            NamedNodeMap attributes = parentNode.getAttributes();

            // id, type, text and stepNumber are mandatory; a missing one throws and loadPrompt
            // returns null.
            int id = Integer.parseInt(attributes.getNamedItem(ID).getNodeValue());
            int type = Integer.parseInt(attributes.getNamedItem(TYPE).getNodeValue());
            String text = attributes.getNamedItem(TEXT).getNodeValue();
            int stepNumber = Integer.parseInt(attributes.getNamedItem(STEP_NUMBER).getNodeValue());

            boolean required = false;
            Node requiredAttribute = attributes.getNamedItem(REQUIRED);
            if ((null != requiredAttribute) &&
                    (0 == requiredAttribute.getNodeValue().compareTo("true"))) {
                required = true;
            }

            String image = null;
            Node imageAttribute = attributes.getNamedItem(IMAGE);
            if (null != imageAttribute) {
                image = imageAttribute.getNodeValue();
            }

            String landscapeImage = null;
            Node landscapeImageAttribute = attributes.getNamedItem(LANDSCAPE_IMAGE);
            if (null != landscapeImageAttribute) {
                landscapeImage = landscapeImageAttribute.getNodeValue();
            }

            boolean consumerID = false;
            Node consumerIDAttribute = attributes.getNamedItem(CONSUMER_ID);
            // consumerID is true when the attribute exists at all, even when its value is false;
            // eventRegId below works the same way.
            if (null != consumerIDAttribute) {
                consumerID = true;
            }

            boolean eventRegId = false;
            Node eventRegIdAttribute = attributes.getNamedItem(EVENT_REG_ID);
            if (null != eventRegIdAttribute) {
                eventRegId = true;
            }

            String cAttribute = null;
            Node cAttributeAttribute = attributes.getNamedItem(CONSUMER_ATTRIBUTE);
            if (null != cAttributeAttribute) {
                cAttribute = cAttributeAttribute.getNodeValue();
            }

            String circuitAttribute = null;
            Node circuitAttributeXml = attributes.getNamedItem(CIRCUIT_ATTRIBUTE);
            if (null != circuitAttributeXml) {
                circuitAttribute = circuitAttributeXml.getNodeValue();
            }

            String instantWinKey = null;
            Node instantWinKeyAttribute = attributes.getNamedItem(INSTANT_WIN_KEY);
            if (null != instantWinKeyAttribute) {
                instantWinKey = instantWinKeyAttribute.getNodeValue();
            }

            boolean end = false;
            // end is true only for the exact text true, while back keeps the back button unless
            // the value is exactly false.
            Node endAttribute = attributes.getNamedItem(END);
            if ((null != endAttribute) && (0 == endAttribute.getNodeValue().compareTo("true"))) {
                end = true;
            }

            String hint = null;
            Node hintAttribute = attributes.getNamedItem(HINT);
            if (null != hintAttribute) {
                hint = hintAttribute.getNodeValue();
            }

            String hintUrl = null;
            Node hintUrlAttribute = attributes.getNamedItem(HINT_URL);
            if (null != hintUrlAttribute) {
                hintUrl = hintUrlAttribute.getNodeValue();
            }

            String requiredMessage = null;
            Node requiredMessageAttributeAttribute = attributes.getNamedItem(REQUIRED_MESSAGE);
            if (null != requiredMessageAttributeAttribute) {
                requiredMessage = requiredMessageAttributeAttribute.getNodeValue();
            }

            int resultStepNumber = -1;
            Node resultPromptAttribute = attributes.getNamedItem(RESULT_STEP_NUMBER);
            // An empty resultStepNumber is treated like a missing one, leaving -1, which every
            // next-step rule reads as no override.
            if ((null != resultPromptAttribute) && (false == resultPromptAttribute.getNodeValue().isEmpty())) {
                resultStepNumber = Integer.parseInt(resultPromptAttribute.getNodeValue());
            }

            boolean backButton = true;
            Node backAttribute = attributes.getNamedItem(BACK);
            if ((null != backAttribute) && (0 == backAttribute.getNodeValue().compareTo("false"))) {
                backButton = false;
            }

            // Length limits and the timeout default to -1 when absent and must be integers when
            // present.
            int maxLength = -1;
            Node maxLengthAttribute = attributes.getNamedItem(MAX_LENGTH);
            if (null != maxLengthAttribute) {
                maxLength = Integer.parseInt(maxLengthAttribute.getNodeValue());
            }

            int minLength = -1;
            Node minLengthAttribute = attributes.getNamedItem(MIN_LENGTH);
            if (null != minLengthAttribute) {
                minLength = Integer.parseInt(minLengthAttribute.getNodeValue());
            }

            int timeout = -1;
            Node timeoutAttribute = attributes.getNamedItem(TIMEOUT);
            if (null != timeoutAttribute) {
                timeout = Integer.parseInt(timeoutAttribute.getNodeValue());
            }

            String override = null;
            Node overrideAttribute = attributes.getNamedItem(OVERRIDE);
            if (null != overrideAttribute) {
                override = overrideAttribute.getNodeValue();
            }

            boolean scoreDisplay = false;
            // scoreDisplay needs the exact lowercase text true.
            Node scoreDisplayAttribute = attributes.getNamedItem(SCORE_DISPLAY);
            if ((null != scoreDisplayAttribute) &&
                    (0 == scoreDisplayAttribute.getNodeValue().compareTo("true"))) {
                scoreDisplay = true;
            }

            String htmlTag = null;
            // The HTML tag is what getPromptByHtmlTag matches when a form answer uses tags as
            // keys.
            Node htmlTagAttribute = attributes.getNamedItem(HTML_TAG);
            if (null != htmlTagAttribute) {
                htmlTag = htmlTagAttribute.getNodeValue();
            }

            String groupPoints = null;
            Node groupPointsAttribute = attributes.getNamedItem(GROUP_POINTS);
            if (null != groupPointsAttribute) {
                groupPoints = groupPointsAttribute.getNodeValue();
            }

            Prompt prompt = null;

            // The type picks a Prompt subclass and reads that type's extra attributes; unknown
            // types become a plain Prompt. Navigation and save cast to these subclasses by type,
            // so each type must keep mapping to the class built here.
            switch (type) {
                case Prompt.STATE: {
                    String stateDisplay = null;
                    Node stateDisplayAttribute = attributes.getNamedItem(STATE_DISPLAY);
                    if (null != stateDisplayAttribute) {
                        stateDisplay = stateDisplayAttribute.getNodeValue();
                    }

                    prompt = new StatePrompt(id, type, text, stepNumber, required, image, landscapeImage,
                            consumerID, cAttribute, instantWinKey, end, backButton, resultStepNumber,
                            hint, requiredMessage, maxLength, minLength,
                            hintUrl, timeout, eventRegId, circuitAttribute, override, scoreDisplay, htmlTag,
                            groupPoints, stateDisplay);
                }
                break;

                case Prompt.GAME_ENTRY: {

                    // The game ID and value type default to empty strings rather than null.
                    String gameID = "";
                    Node gameIDAttribute = attributes.getNamedItem(GAME_ID);
                    if (gameIDAttribute != null) {
                        gameID = gameIDAttribute.getNodeValue();
                    }

                    String valueType = "";
                    Node valueTypeAttribute = attributes.getNamedItem(VALUE_TYPE);
                    if (valueTypeAttribute != null) {
                        valueType = valueTypeAttribute.getNodeValue();
                    }

                    prompt = new GameEntryPrompt(id, type, text, stepNumber, required, image, landscapeImage,
                            consumerID, cAttribute, instantWinKey,  end, backButton, resultStepNumber,
                            hint, requiredMessage, maxLength, minLength,
                            hintUrl, timeout, eventRegId, circuitAttribute, override, scoreDisplay,
                            htmlTag, groupPoints, gameID, valueType);
                    }
                    break;

                case Prompt.FLASH: {
                    String gameID = "";
                    Node gameIDAttribute = attributes.getNamedItem(GAME_ID);
                    if (gameIDAttribute != null) {
                        gameID = gameIDAttribute.getNodeValue();
                    }

                    prompt = new FlashPrompt(id, type, text, stepNumber, required, image, landscapeImage,
                            consumerID, cAttribute, instantWinKey,  end, backButton, resultStepNumber,
                            hint, requiredMessage, maxLength, minLength,
                            hintUrl, timeout, eventRegId, circuitAttribute, override, scoreDisplay,
                            htmlTag, groupPoints, gameID);
                }

                break;

                case Prompt.FORM_TEMPLATE: {
                    // Form templates default overviewMode to true and useTags to false. Both go
                    // through Boolean.parseBoolean, so any text other than true in any case
                    // becomes false.
                    boolean overviewMode = true;
                    Node overviewModeAttribute = attributes.getNamedItem(OVERVIEW_MODE);
                    if (overviewModeAttribute != null) {
                        overviewMode = Boolean.parseBoolean(overviewModeAttribute.getNodeValue());
                    }

                    String background = null;
                    Node backgroundAttribute = attributes.getNamedItem(BACKGROUND);
                    if (backgroundAttribute != null) {
                        background = backgroundAttribute.getNodeValue();
                    }

                    String displayTemplate = null;
                    Node displayTemplateAttribute = attributes.getNamedItem(DISPLAY_TEMPLATE);
                    if (displayTemplateAttribute != null) {
                        displayTemplate = displayTemplateAttribute.getNodeValue();
                    }

                    String completed = null;
                    Node completedAttribute = attributes.getNamedItem(COMPLETED);
                    if (completedAttribute != null) {
                        completed = completedAttribute.getNodeValue();
                    }

                    boolean useTags = false;
                    Node useTagsAttribute = attributes.getNamedItem(USE_TAGS);
                    if (useTagsAttribute != null) {
                        useTags = Boolean.parseBoolean(useTagsAttribute.getNodeValue());
                    }

                    prompt = new FormTemplatePrompt(id, type, text, stepNumber, required, image, landscapeImage,
                            consumerID, cAttribute, instantWinKey,  end, backButton, resultStepNumber,
                            hint, requiredMessage, maxLength, minLength,
                            hintUrl, timeout, eventRegId, circuitAttribute, override, scoreDisplay,
                            htmlTag, groupPoints, displayTemplate, completed, background, overviewMode, useTags);
                }
                break;
                case Prompt.HTML:
                // HTML and HTML_FORM share one builder. Only the type value differs, and
                // nextPrompt unpacks the answer as form fields only for HTML_FORM.
                case Prompt.HTML_FORM: {

                    // HTML specific props
                    boolean overviewMode = true;
                    Node overviewModeAttribute = attributes.getNamedItem(OVERVIEW_MODE);
                    if (null != overviewModeAttribute) {
                        overviewMode = Boolean.parseBoolean(overviewModeAttribute.getNodeValue());
                    }
                    String background = null;
                    Node backgroundAttribute = attributes.getNamedItem(BACKGROUND);
                    if (null != backgroundAttribute) {
                        background = backgroundAttribute.getNodeValue();
                    }
                    // support for form fill from text entry
                    boolean formFill = false;
                    Node formFillAttribute = attributes.getNamedItem(FORM_FILL);
                    if (null != formFillAttribute) {
                        formFill = Boolean.parseBoolean(formFillAttribute.getNodeValue());
                    }
                    boolean filterFormFill = false;
                    Node filterFormFillAttribute = attributes.getNamedItem(FILTER_FORM_FILL);
                    if (null != filterFormFillAttribute) {
                        filterFormFill = Boolean.parseBoolean(filterFormFillAttribute.getNodeValue());
                    }
                    boolean history = false;
                    Node historyAttribute = attributes.getNamedItem(HISTORY);
                    if (null != historyAttribute) {
                        history = Boolean.parseBoolean(historyAttribute.getNodeValue());
                    }
                    boolean progress = false;
                    Node progressAttribute = attributes.getNamedItem(PROGRESS);
                    if (null != progressAttribute) {
                        progress = Boolean.parseBoolean(progressAttribute.getNodeValue());
                    }
                    // Orientation defaults to 1 for HTML prompts and must be an integer when
                    // present.
                    int orientation = 1;
                    Node orientationAttribute = attributes.getNamedItem(ORIENTATION);
                    if (null != orientationAttribute) {
                        orientation = Integer.parseInt(orientationAttribute.getNodeValue());
                    }

                    boolean useTags = false;
                    // useTags decides whether nextPromptHtmlForm reads the keys of the form answer
                    // as HTML tags or as prompt IDs.
                    Node useTagsAttribute = attributes.getNamedItem(USE_TAGS);
                    if (null != useTagsAttribute) {
                        useTags = Boolean.parseBoolean(useTagsAttribute.getNodeValue());
                    }

                    boolean useEventSuffix = false;
                    Node useEventSuffixAttribute = attributes.getNamedItem(USE_EVENT_SUFFIX);
                    if (null != useEventSuffixAttribute) {
                        useEventSuffix = Boolean.parseBoolean(useEventSuffixAttribute.getNodeValue());
                    }

                    boolean scanDLMenu = false;
                    Node scanDLMenuAttribute = attributes.getNamedItem(SCAN_DL_MENU);
                    if (null != scanDLMenuAttribute) {
                        scanDLMenu = Boolean.parseBoolean(scanDLMenuAttribute.getNodeValue());
                    }

                    boolean scanDLOnLoad = false;
                    Node scanDLOnLoadAttribute = attributes.getNamedItem(SCAN_DL_ON_LOAD);
                    if (null != scanDLOnLoadAttribute) {
                        scanDLOnLoad = Boolean.parseBoolean(scanDLOnLoadAttribute.getNodeValue());
                    }

                    prompt = new HtmlPrompt(id, type, text, stepNumber, required, image, landscapeImage,
                            consumerID, cAttribute, instantWinKey,  end, backButton, resultStepNumber,
                            hint, requiredMessage, maxLength, minLength,
                            hintUrl, timeout, eventRegId, circuitAttribute, override, scoreDisplay, htmlTag,
                            groupPoints, overviewMode, background, formFill, filterFormFill, history, progress, orientation,
                            useTags, useEventSuffix, scanDLMenu, scanDLOnLoad);
                }
                break;
                case Prompt.CONSUMER_INFO_DISPLAY: {
                    String displayTemplate = null;
                    Node displayTemplateAttribute = attributes.getNamedItem(DISPLAY_TEMPLATE);
                    if (null != displayTemplateAttribute) {
                        displayTemplate = displayTemplateAttribute.getNodeValue();
                    }

                    String completed = null;
                    Node completedAttribute = attributes.getNamedItem(COMPLETED);
                    if (null != completedAttribute) {
                        completed = completedAttribute.getNodeValue();
                    }

                    // The background defaults to an empty string here, unlike the null default of
                    // the HTML types.
                    String background = "";
                    Node backgroundAttribute = attributes.getNamedItem(BACKGROUND);
                    if (null != backgroundAttribute) {
                        background = backgroundAttribute.getNodeValue();
                    }

                    prompt = new ConsumerInfoDisplayPrompt(id, type, text, stepNumber, required, image, landscapeImage,
                            consumerID, cAttribute, instantWinKey, end, backButton, resultStepNumber,
                            hint, requiredMessage, maxLength, minLength,
                            hintUrl, timeout, eventRegId, circuitAttribute, override, scoreDisplay, htmlTag,
                            groupPoints, displayTemplate, completed, background);
                }
                break;
                case Prompt.NOTIFICATION: {
                    // Notification prompts default delay to 0, the display value to 1, the title
                    // to an empty string and the toast to null.
                    int delay = 0;
                    Node delayAttribute = attributes.getNamedItem(DELAY);
                    if (null != delayAttribute) {
                        delay = Integer.parseInt(delayAttribute.getNodeValue());
                    }

                    int toastOrNot = 1;
                    Node displayAttribute = attributes.getNamedItem(DISPLAY_TYPE);
                    if (null != displayAttribute) {
                        toastOrNot = Integer.parseInt(displayAttribute.getNodeValue());
                    }

                    String title = "";
                    Node titleAttribute = attributes.getNamedItem(TITLE);
                    if (null != titleAttribute) {
                        title = titleAttribute.getNodeValue();
                    }

                    String toast = null;
                    Node toastAttribute = attributes.getNamedItem(TOAST);
                    if (null != toastAttribute) {
                        toast = toastAttribute.getNodeValue();
                    }

                    prompt = new NotificationPrompt(id, type, text, stepNumber, required, image, landscapeImage,
                            consumerID, cAttribute, instantWinKey,  end, backButton, resultStepNumber,
                            hint, requiredMessage, maxLength, minLength,
                            hintUrl, timeout, eventRegId, circuitAttribute, override, scoreDisplay, htmlTag,
                            groupPoints, delay, title, toast, toastOrNot);
                }
                break;
                case Prompt.VIDEO_CAPTURE: {

                    // maxVideoLength defaults to 30 and is passed twice, in place of the generic
                    // maxLength and as the video length argument, so the generic maxLength
                    // attribute does not reach this prompt.
                    int maxLength1 = 30;
                    Node maxLengthAttribute1 = attributes.getNamedItem(MAX_VIDEO_LENGTH);
                    if (null != maxLengthAttribute1) {
                        maxLength1 = Integer.parseInt(maxLengthAttribute1.getNodeValue());
                    }

                    boolean videoQualityHigh = false;
                    Node videoQualityHighAttribute = attributes.getNamedItem(VIDEO_QUALITY_HIGH);
                    if (null != videoQualityHighAttribute) {
                        videoQualityHigh = Boolean.parseBoolean(videoQualityHighAttribute.getNodeValue());
                    }

                    boolean displayOverlays = false;
                    Node displayOverlaysAttribute = attributes.getNamedItem(DISPLAY_OVERLAYS);
                    if (null != displayOverlaysAttribute) {
                        displayOverlays = Boolean.parseBoolean(displayOverlaysAttribute.getNodeValue());
                    }

                    String videoResolution = null;
                    Node videoResolutionAttribute = attributes.getNamedItem(VIDEO_RESOLUTION);
                    if (null != videoResolutionAttribute) {
                        videoResolution = videoResolutionAttribute.getNodeValue();
                    }

                    String videoEncoder = null;
                    Node videoEncoderAttribute = attributes.getNamedItem(VIDEO_ENCODER);
                    if (null != videoEncoderAttribute) {
                        videoEncoder = videoEncoderAttribute.getNodeValue();
                    }

                    boolean front = false;
                    Node frontAttribute = attributes.getNamedItem(FRONT);
                    // front is true only for the exact text true, while internal below defaults to
                    // true and goes through Boolean.parseBoolean.
                    if ((null != frontAttribute) && (0 == frontAttribute.getNodeValue().compareTo("true"))) {
                        front = true;
                    }

                    String overlayPrefix = null;
                    Node overlayPrefixAttribute = attributes.getNamedItem(OVERLAY_PREFIX);
                    if (null != overlayPrefixAttribute) {
                        overlayPrefix = overlayPrefixAttribute.getNodeValue();
                    }

                    String gifTag = null;
                    Node gifTagAttribute = attributes.getNamedItem(GIF_TAG);
                    if (null != gifTagAttribute) {
                        gifTag = gifTagAttribute.getNodeValue();
                    }

                    String videoTag = null;
                    Node videoTagAttribute = attributes.getNamedItem(VIDEO_TAG);
                    if (null != videoTagAttribute) {
                        videoTag = videoTagAttribute.getNodeValue();
                    }

                    String overlayX = null;
                    Node overlayXAttribute = attributes.getNamedItem(OVERLAY_X);
                    if (null != overlayXAttribute) {
                        overlayX = overlayXAttribute.getNodeValue();
                    }

                    String overlayY = null;
                    Node overlayYAttribute = attributes.getNamedItem(OVERLAY_Y);
                    if (null != overlayYAttribute) {
                        overlayY = overlayYAttribute.getNodeValue();
                    }

                    String overlayWidth = null;
                    Node overlayWidthAttribute = attributes.getNamedItem(OVERLAY_WIDTH);
                    if (null != overlayWidthAttribute) {
                        overlayWidth = overlayWidthAttribute.getNodeValue();
                    }

                    String overlayHeight = null;
                    Node overlayHeightAttribute = attributes.getNamedItem(OVERLAY_HEIGHT);
                    if (null != overlayHeightAttribute) {
                        overlayHeight = overlayHeightAttribute.getNodeValue();
                    }

                    boolean internal = true;
                    Node internalAttribute = attributes.getNamedItem(INTERNAL);
                    if (null != internalAttribute) {
                        internal = Boolean.parseBoolean(internalAttribute.getNodeValue());
                    }

                    String location = null;
                    Node locationAttribute = attributes.getNamedItem(LOCATION);
                    if (null != locationAttribute) {
                        location = locationAttribute.getNodeValue();
                    }

                    prompt = new VideoPrompt(id, type, text, stepNumber, required, image, landscapeImage,
                            consumerID, cAttribute, instantWinKey, end, backButton, resultStepNumber,
                            hint, requiredMessage, maxLength1, minLength,
                            hintUrl, timeout, eventRegId, circuitAttribute, override, scoreDisplay,
                            htmlTag, groupPoints, maxLength1, videoQualityHigh, displayOverlays, videoEncoder, front, overlayPrefix,
                            gifTag, overlayX, overlayY, overlayWidth, overlayHeight, internal, location, videoTag,
                            videoResolution);
                }
                break;
                case Prompt.ANIMATED_GIF: {
                    String gifTag = null;
                    Node gifTagAttribute = attributes.getNamedItem(GIF_TAG);
                    if (null != gifTagAttribute) {
                        gifTag = gifTagAttribute.getNodeValue();
                    }

                    // Width and height are kept as strings, exactly as in the document, and save
                    // writes them back unchanged.
                    String width = null;
                    Node widthAttribute = attributes.getNamedItem(WIDTH);
                    if (null != widthAttribute) {
                        width = widthAttribute.getNodeValue();
                    }

                    String height = null;
                    Node heightAttribute = attributes.getNamedItem(HEIGHT);
                    if (null != heightAttribute) {
                        height = heightAttribute.getNodeValue();
                    }

                    String overlayX = null;
                    Node overlayXAttribute = attributes.getNamedItem(OVERLAY_X);
                    if (null != overlayXAttribute) {
                        overlayX = overlayXAttribute.getNodeValue();
                    }

                    String overlayY = null;
                    Node overlayYAttribute = attributes.getNamedItem(OVERLAY_Y);
                    if (null != overlayYAttribute) {
                        overlayY = overlayYAttribute.getNodeValue();
                    }

                    String rate = null;
                    Node rateAttribute = attributes.getNamedItem(H_RATE);
                    if (null != rateAttribute) {
                        rate = rateAttribute.getNodeValue();
                    }

                    String overlayWidth = null;
                    Node overlayWidthAttribute = attributes.getNamedItem(OVERLAY_WIDTH);
                    if (null != overlayWidthAttribute) {
                        overlayWidth = overlayWidthAttribute.getNodeValue();
                    }

                    String overlayHeight = null;
                    Node overlayHeightAttribute = attributes.getNamedItem(OVERLAY_HEIGHT);
                    if (null != overlayHeightAttribute) {
                        overlayHeight = overlayHeightAttribute.getNodeValue();
                    }

                    prompt = new AnimatedGifPrompt(id, type, text, stepNumber, required, image, landscapeImage,
                            consumerID, cAttribute, instantWinKey, end, backButton, resultStepNumber,
                            hint, requiredMessage, maxLength, minLength,
                            hintUrl, timeout, eventRegId, circuitAttribute, override, scoreDisplay,
                            htmlTag, groupPoints, gifTag, width, height, overlayX, overlayY, rate, overlayWidth, overlayHeight);
                }
                break;
                case Prompt.CONSUMER_PHOTOS:
                    // Consumer photo prompts carry only the common attributes.
                    prompt = new ConsumerPhotosPrompt(id, type, text, stepNumber, required, image, landscapeImage,
                            consumerID, cAttribute, instantWinKey, end, backButton, resultStepNumber,
                            hint, requiredMessage, maxLength, minLength,
                            hintUrl, timeout, eventRegId, circuitAttribute, override, scoreDisplay, htmlTag,
                            groupPoints);
                    break;
                case Prompt.CODE: {

                    // Allow multiple selection indication
                    boolean allowMultiple = true;
                    Node allowMultipleAttribute = attributes.getNamedItem(ALLOW_MULTIPLE);
                    if (null != allowMultipleAttribute) {
                        allowMultiple = Boolean.parseBoolean(allowMultipleAttribute.getNodeValue());
                    }

                    // Manual data entry indication
                    boolean manualData = false;
                    Node manualDataAttribute = attributes.getNamedItem(MANUAL_ENTRY);
                    if (null != manualDataAttribute) {
                        manualData = Boolean.parseBoolean(manualDataAttribute.getNodeValue());
                    }

                    // Front or facing camera
                    boolean front = false;
                    Node frontAttribute = attributes.getNamedItem(FRONT);
                    if (null != frontAttribute) {
                        front = Boolean.parseBoolean(frontAttribute.getNodeValue());
                    }

                    // Type of barcodes
                    ArrayList<String> barCodeTypes = new ArrayList<String>();
                    // An absent barcodeType leaves the list empty rather than null.
                    Node barCodeTypeAttribute = attributes.getNamedItem(BARCODE_TYPE);
                    if (null != barCodeTypeAttribute) {
                        // Only a single barcode type is read
                        barCodeTypes.addAll(Collections.singletonList(barCodeTypeAttribute.getNodeValue()));
                    }

                    prompt = new ScanPrompt(id, type, text, stepNumber, required, image, landscapeImage,
                            consumerID, cAttribute, instantWinKey,  end, backButton, resultStepNumber,
                            hint, requiredMessage, maxLength, minLength,
                            hintUrl, timeout, eventRegId, circuitAttribute, override, scoreDisplay, htmlTag,
                            groupPoints, allowMultiple, manualData, front, barCodeTypes);
                }
                break;
                case Prompt.PHOTO: {

                    // Photo prompts read the most options. imageType defaults to 1; defaultFilter
                    // and defaultFilterLevel default to -1; upload, ftp, internal,
                    // validateOrientation, displayOverlays and applyOverlay default to true.
                    int imageType = 1;
                    Node imageTypeAttribute = attributes.getNamedItem(IMAGE_TYPE);
                    if (null != imageTypeAttribute) {
                        imageType = Integer.parseInt(imageTypeAttribute.getNodeValue());
                    }

                    String effect = null;
                    Node effectAttribute = attributes.getNamedItem(EFFECT);
                    if (null != effectAttribute) {
                        effect = effectAttribute.getNodeValue();
                    }

                    boolean internal = true;
                    Node internalAttribute = attributes.getNamedItem(INTERNAL);
                    if (null != internalAttribute) {
                        internal = Boolean.parseBoolean(internalAttribute.getNodeValue());
                    }

                    String location = null;
                    Node locationAttribute = attributes.getNamedItem(LOCATION);
                    if (null != locationAttribute) {
                        location = locationAttribute.getNodeValue();
                    }

                    String overlayPrefix = null;
                    Node overlayPrefixAttribute = attributes.getNamedItem(OVERLAY_PREFIX);
                    if (null != overlayPrefixAttribute) {
                        overlayPrefix = overlayPrefixAttribute.getNodeValue();
                    }

                    String backgroundPrefix = null;
                    Node backgroundPrefixAttribute = attributes.getNamedItem(BACKGROUND_PREFIX);
                    if (null != backgroundPrefixAttribute) {
                        backgroundPrefix = backgroundPrefixAttribute.getNodeValue();
                    }

                    boolean validateOrientation = true;
                    Node validateOrientationAttribute = attributes.getNamedItem(VALIDATE_ORIENTATION);
                    if (null != validateOrientationAttribute) {
                        validateOrientation = Boolean.parseBoolean(validateOrientationAttribute.getNodeValue());
                    }

                    boolean overlayOnly = false;
                    Node overlayOnlyAttribute = attributes.getNamedItem(OVERLAY_ONLY);
                    if (null != overlayOnlyAttribute) {
                        overlayOnly = Boolean.parseBoolean(overlayOnlyAttribute.getNodeValue());
                    }

                    boolean consumerPhoto = false;
                    Node consumerPhotoAttribute = attributes.getNamedItem(CONSUMER_PHOTO);
                    if (null != consumerPhotoAttribute) {
                        consumerPhoto = Boolean.parseBoolean(consumerPhotoAttribute.getNodeValue());
                    }

                    String htmlComposite = null;
                    Node htmlCompositeAttribute = attributes.getNamedItem(HTML_COMPOSITE);
                    if (null != htmlCompositeAttribute) {
                        htmlComposite = htmlCompositeAttribute.getNodeValue();
                    }

                    boolean front = false;
                    Node frontAttribute = attributes.getNamedItem(FRONT);
                    // front here needs the exact lowercase text true, whereas the other booleans
                    // in this block accept any case through Boolean.parseBoolean.
                    if ((null != frontAttribute) && (0 == frontAttribute.getNodeValue().compareTo("true"))) {
                        front = true;
                    }

                    int timer = 0;
                    Node timerAttribute = attributes.getNamedItem(TIMER);
                    if (null != timerAttribute) {
                        timer = Integer.parseInt(timerAttribute.getNodeValue());
                    }

                    // upload and ftp default to true, but any value other than true in some case,
                    // including an empty string, turns them off.
                    boolean upload = true;
                    Node uploadAttribute = attributes.getNamedItem(UPLOAD);
                    if (null != uploadAttribute) {
                        upload = Boolean.parseBoolean(uploadAttribute.getNodeValue());
                    }

                    boolean ftp = true;
                    Node ftpAttribute = attributes.getNamedItem(FTP);
                    if (null != ftpAttribute) {
                        ftp = Boolean.parseBoolean(ftpAttribute.getNodeValue());
                    }

                    boolean filters = false;
                    Node filtersUse = attributes.getNamedItem(DISPLAY_FILTERS);
                    if (null != filtersUse) {
                        filters = Boolean.parseBoolean(filtersUse.getNodeValue());
                    }

                    String filterList = null;
                    Node filterListAttribute = attributes.getNamedItem(FILTER_LIST);
                    if (null != filterListAttribute) {
                        filterList = filterListAttribute.getNodeValue();
                    }

                    int defaultFilter = -1;
                    Node defaultFilterAttribute = attributes.getNamedItem(DEFAULT_FILTER);
                    if (null != defaultFilterAttribute) {
                        defaultFilter = Integer.parseInt(defaultFilterAttribute.getNodeValue());
                    }

                    int defaultFilterLevel = -1;
                    Node defaultFilterLevelAttribute = attributes.getNamedItem(DEFAULT_FILTER_LEVEL);
                    if (null != defaultFilterLevelAttribute) {
                        defaultFilterLevel = Integer.parseInt(defaultFilterLevelAttribute.getNodeValue());
                    }

                    String gifTag = null;
                    Node gifTagAttribute = attributes.getNamedItem(GIF_TAG);
                    if (null != gifTagAttribute) {
                        gifTag = gifTagAttribute.getNodeValue();
                    }

                    String videoTag = null;
                    Node videoTagAttribute = attributes.getNamedItem(VIDEO_TAG);
                    if (null != videoTagAttribute) {
                        videoTag = videoTagAttribute.getNodeValue();
                    }

                    boolean displayOverlays = true;
                    Node displayOverlaysAttribute = attributes.getNamedItem(DISPLAY_OVERLAYS);
                    if (null != displayOverlaysAttribute) {
                        displayOverlays = Boolean.parseBoolean(displayOverlaysAttribute.getNodeValue());
                    }

                    boolean applyOverlay = true;
                    Node applyOverlayAttribute = attributes.getNamedItem(APPLY_OVERLAY);
                    if (null != applyOverlayAttribute) {
                        applyOverlay = Boolean.parseBoolean(applyOverlayAttribute.getNodeValue());
                    }

                    String fileType = null;
                    Node fileTypeAttribute = attributes.getNamedItem(FILE_TYPE);
                    if (null != fileTypeAttribute) {
                        fileType = fileTypeAttribute.getNodeValue();
                    }

                    boolean stagingFGS = false;
                    Node stagingFGSAttribute = attributes.getNamedItem(STAGING_FGS);
                    if (null != stagingFGSAttribute) {
                        stagingFGS = Boolean.parseBoolean(stagingFGSAttribute.getNodeValue());
                    }

                    prompt = new PhotoPrompt(id, type, text, stepNumber, required, image, landscapeImage,
                            consumerID, cAttribute, instantWinKey,  end, backButton, resultStepNumber,
                            hint, requiredMessage, maxLength, minLength, hintUrl, timeout, eventRegId, circuitAttribute,
                            override, scoreDisplay, htmlTag, groupPoints,
                            imageType, effect, internal, location, overlayPrefix, validateOrientation,
                            overlayOnly, consumerPhoto, htmlComposite, front, timer, backgroundPrefix,
                            upload, filters, filterList, defaultFilter, defaultFilterLevel, ftp, gifTag, displayOverlays,
                            applyOverlay, videoTag, fileType, stagingFGS);
                }
                break;

                case Prompt.QUIZ_QUESTION:
                    // Quiz questions must carry score, parsed as a double so fractional points are
                    // allowed, and correctAnswer, the result ID that calculateQuizScore compares
                    // with the chosen result.
                    double score = Double.parseDouble(attributes.getNamedItem(SCORE).getNodeValue());
                    int correctAnswer = Integer.parseInt(attributes.getNamedItem(CORRECT_ANSWER).getNodeValue());

                    prompt = new QuizPrompt(id, type, text, stepNumber, required, image, landscapeImage,
                            consumerID, cAttribute, instantWinKey, end, backButton, resultStepNumber,
                            hint, requiredMessage, maxLength, minLength,
                            hintUrl, timeout, eventRegId, circuitAttribute, override, scoreDisplay,
                            htmlTag, groupPoints, score, correctAnswer);
                    break;

                case Prompt.PROGRAM_VERIFICATION:
                    // circuit and ignoreFail are optional and default to false.
                    boolean circuit = false;
                    Node circuitAttributeNode = attributes.getNamedItem(CIRCUIT);
                    if (null != circuitAttributeNode) {
                        circuit = Boolean.parseBoolean(circuitAttributeNode.getNodeValue());
                    }

                    boolean ignoreFail = false;
                    Node ignoreFailAttribute = attributes.getNamedItem(IGNORE_FAIL);
                    if (null != ignoreFailAttribute) {
                        ignoreFail = Boolean.parseBoolean(ignoreFailAttribute.getNodeValue());
                    }

                    prompt = new ProgramVerificationPrompt(id, type, text, stepNumber, required, image, landscapeImage,
                            consumerID, cAttribute, instantWinKey, end, backButton, resultStepNumber,
                            hint, requiredMessage, maxLength, minLength,
                            hintUrl, timeout, eventRegId, circuitAttribute, override, scoreDisplay, htmlTag,
                            groupPoints, circuit, ignoreFail);
                    break;

                case Prompt.PRIZE_INVENTORY: {
                    // prizeGroup is mandatory; the prize attribute defaults to 0.
                    String group = attributes.getNamedItem(PRIZE_GROUP).getNodeValue();
                    int prizeID = 0;
                    Node prizeIDAttribute = attributes.getNamedItem(PRIZE_INSTANCE);
                    if (null != prizeIDAttribute) {
                        prizeID = Integer.parseInt(prizeIDAttribute.getNodeValue());
                    }

                    prompt = new PrizeInventoryPrompt(id, type, text, stepNumber, required, image, landscapeImage,
                            consumerID, cAttribute, instantWinKey,  end, backButton, resultStepNumber,
                            hint, requiredMessage, maxLength, minLength,
                            hintUrl, timeout, eventRegId, circuitAttribute, override, scoreDisplay,
                            htmlTag, groupPoints, group, prizeID);
                }
                break;

                case Prompt.PRIZE_DISPLAY_TEMPLATE: {
                    String background = null;

                    // Prize display templates default the prize to 0 and the background to null.
                    int prizeID = 0;
                    Node prizeIDAttribute = attributes.getNamedItem(PRIZE_INSTANCE);
                    if (null != prizeIDAttribute) {
                        prizeID = Integer.parseInt(prizeIDAttribute.getNodeValue());
                    }

                    Node backgroundAttributeNode = attributes.getNamedItem(BACKGROUND);
                    if (null != backgroundAttributeNode) {
                        background = backgroundAttributeNode.getNodeValue();
                    }

                    prompt = new PrizeDisplayTemplatePrompt(id, type, text, stepNumber, required, image, landscapeImage,
                            consumerID, cAttribute, instantWinKey,  end, backButton, resultStepNumber,
                            hint, requiredMessage, maxLength, minLength,
                            hintUrl, timeout, eventRegId, circuitAttribute, override, scoreDisplay,
                            htmlTag, groupPoints, prizeID, background);
                }
                break;

                case Prompt.DEVICE_MODEL: {

                    // visible defaults to false; device model prompts have no other extra
                    // attributes.
                    boolean visible = false;
                    Node visibleAttribute = attributes.getNamedItem(VISIBLE);
                    if (null != visibleAttribute) {
                        visible = Boolean.parseBoolean(visibleAttribute.getNodeValue());
                    }

                    prompt = new DeviceModelPrompt(id, type, text, stepNumber, required, image, landscapeImage,
                            consumerID, cAttribute, instantWinKey, end, backButton, resultStepNumber,
                            hint, requiredMessage, maxLength, minLength,
                            hintUrl, timeout, eventRegId, circuitAttribute, override, scoreDisplay, htmlTag,
                            groupPoints, visible);
                }
                break;

                case Prompt.SHAKE: {

                    String longText = null;
                    Node longTextAttribute = attributes.getNamedItem(LONG_TEXT);
                    if (null != longTextAttribute) {
                        longText = longTextAttribute.getNodeValue();
                    }

                    prompt = new ShakePrompt(id, type, text, stepNumber, required, image, landscapeImage,
                            consumerID, cAttribute, instantWinKey,  end, backButton, resultStepNumber,
                            hint, requiredMessage, maxLength, minLength,
                            hintUrl, timeout, eventRegId, circuitAttribute, override, scoreDisplay, htmlTag,
                            groupPoints, longText);
                }
                break;
                case Prompt.BLUETOOTH_SCAN: {

                    // length defaults to -1 and must be an integer when present.
                    int length = -1;
                    Node lengthAttribute = attributes.getNamedItem(LENGTH);
                    if (null != lengthAttribute) {
                        length = Integer.parseInt(lengthAttribute.getNodeValue());
                    }

                    prompt = new BluetoothScanPrompt(id, type, text, stepNumber, required, image, landscapeImage,
                            consumerID, cAttribute, instantWinKey, end, backButton, resultStepNumber,
                            hint, requiredMessage, maxLength,
                            minLength, hintUrl, timeout, eventRegId, circuitAttribute, override, scoreDisplay, htmlTag,
                            groupPoints, length);
                }
                break;
                case Prompt.DRIVERS_LICENSE_SCAN: {
                    // state is mandatory for license scans. filter and config values in this and
                    // later cases are prefixed with the assets bucket directory, so the attribute
                    // holds a name relative to it.
                    String state = attributes.getNamedItem(STATE).getNodeValue();

                    String filter = null;
                    Node filterItem = attributes.getNamedItem(FILTER);
                    if (filterItem != null) {
                        filter = ApplicationEx.ASSETS_BUCKET_NAME + "/" + filterItem.getNodeValue();
                    }

                    // keyboard is true only for the exact lowercase text true.
                    boolean keyboard = false;
                    Node keyboardUse = attributes.getNamedItem(KEYBOARD);
                    if (null != keyboardUse) {
                        if (0 == keyboardUse.getNodeValue().compareTo("true")) {
                            keyboard = true;
                        }
                    }

                    prompt = new DriversLicenseScanPrompt(id, type, text, stepNumber, required, image, landscapeImage,
                            consumerID, cAttribute, instantWinKey, end, backButton, resultStepNumber,
                            hint, requiredMessage, maxLength, minLength,
                            hintUrl, timeout, eventRegId, circuitAttribute, override, scoreDisplay,
                            htmlTag, groupPoints, state, filter, keyboard);
                }
                break;
                case Prompt.LANDING_PAGE:
                    // Landing pages are built as ImagePrompt with only the common attributes.
                    prompt = new ImagePrompt(id, type, text, stepNumber, required, image, landscapeImage,
                            consumerID, cAttribute, instantWinKey, end, backButton, resultStepNumber,
                            hint, requiredMessage, maxLength, minLength, hintUrl, timeout,
                            eventRegId, circuitAttribute, override, scoreDisplay, htmlTag,
                            groupPoints);
                    break;

                case Prompt.FILTER_SCAN: {
                    // Filter scan prompts require filter, unlike the optional filter of the
                    // license scan.
                    String filter = ApplicationEx.ASSETS_BUCKET_NAME + "/" +
                            attributes.getNamedItem(FILTER).getNodeValue();

                    prompt = new FilterScanPrompt(id, type, text, stepNumber, required, image, landscapeImage,
                            consumerID, cAttribute, instantWinKey,  end, backButton, resultStepNumber,
                            hint, requiredMessage, maxLength, minLength,
                            hintUrl, timeout, eventRegId, circuitAttribute, override, scoreDisplay,
                            htmlTag, groupPoints, filter);
                }
                break;

                case Prompt.AUGMENTED_REALITY: {
                    // Augmented reality prompts require the tracking data file, geometry file and
                    // geometry type; rotations default to 0, scale to 1 and photo to false.
                    String trackingDataFileName =
                            attributes.getNamedItem(TRACKING_DATA_FILE_NAME).getNodeValue();
                    String geometryFileName =
                            attributes.getNamedItem(GEOMETRY_FILE_NAME).getNodeValue();

                    int geometryType = Integer.parseInt(attributes.getNamedItem(GEOMETRY_TYPE).getNodeValue());

                    String arImage = null;
                    Node imageAttributeNode = attributes.getNamedItem(IMAGE);
                    if (null != imageAttributeNode) {
                        arImage = imageAttributeNode.getNodeValue();
                    }

                    float rotationX = 0.0f;
                    Node rotationXNode = attributes.getNamedItem(ROTATION_X);
                    if (null != rotationXNode) {
                        rotationX = Float.parseFloat(rotationXNode.getNodeValue());
                    }

                    float rotationY = 0.0f;
                    Node rotationYNode = attributes.getNamedItem(ROTATION_Y);
                    if (null != rotationYNode) {
                        rotationY = Float.parseFloat(rotationYNode.getNodeValue());
                    }

                    float rotationZ = 0.0f;
                    Node rotationZNode = attributes.getNamedItem(ROTATION_Z);
                    if (null != rotationZNode) {
                        rotationZ = Float.parseFloat(rotationZNode.getNodeValue());
                    }

                    // scale is parsed as an integer, while the rotations above are floats.
                    int scale = 1;
                    Node scaleNode = attributes.getNamedItem(SCALE);
                    if (null != scaleNode) {
                        scale = Integer.parseInt(scaleNode.getNodeValue());
                    }

                    boolean photo = false;
                    Node photoNode = attributes.getNamedItem(PHOTO);
                    if (null != photoNode) {
                        photo = Boolean.parseBoolean(photoNode.getNodeValue());
                    }

                    prompt = new ARPrompt(id, type, text, stepNumber, required, image, landscapeImage,
                            consumerID, cAttribute, instantWinKey,  end, backButton, resultStepNumber,
                            hint, requiredMessage, maxLength, minLength,
                            hintUrl, timeout, eventRegId, circuitAttribute, override, scoreDisplay, htmlTag,
                            groupPoints, trackingDataFileName, geometryFileName, geometryType,
                            arImage, scale, rotationX, rotationY, rotationZ, photo);
                }
                break;

                case Prompt.LANGUAGE:
                    prompt = new LanguagePrompt(id, type, text, stepNumber, required, image, landscapeImage,
                            consumerID, cAttribute, instantWinKey, end, backButton, resultStepNumber,
                            hint, requiredMessage,  maxLength, minLength,
                            hintUrl, timeout, eventRegId, circuitAttribute, override, scoreDisplay, htmlTag,
                            groupPoints);
                    break;

                case Prompt.LAUNCH_APP: {
                    String component = null;

                    Node componentAttribute = attributes.getNamedItem(COMPONENT);
                    if (null != componentAttribute) {
                        component = componentAttribute.getNodeValue();
                    }

                    prompt = new AppPrompt(id, type, text, stepNumber, required, image, landscapeImage,
                            consumerID, cAttribute, instantWinKey, end, backButton, resultStepNumber,
                            hint, requiredMessage, maxLength, minLength,
                            hintUrl, timeout, eventRegId, circuitAttribute, override, scoreDisplay, htmlTag,
                            groupPoints, component);
                }
                break;

                case Prompt.ROAM_CREDIT: {
                    // Payment swipe prompts require activationKey, userName and password. qa and
                    // cash default to false and the transaction label to an empty string.
                    String activationKey = attributes.getNamedItem(ACTIVATION_KEY).getNodeValue();
                    String userName = attributes.getNamedItem(USER_NAME).getNodeValue();
                    String password = attributes.getNamedItem(PASSWORD).getNodeValue();

                    boolean qa = false;
                    Node qaAttribute = attributes.getNamedItem(QA);
                    if (null != qaAttribute) {
                        qa = Boolean.parseBoolean(qaAttribute.getNodeValue());
                    }

                    boolean cash = false;
                    Node cashAttribute = attributes.getNamedItem(CASH);
                    if (null != cashAttribute) {
                        cash = Boolean.parseBoolean(cashAttribute.getNodeValue());
                    }

                    String txnLabel = "";
                    Node txnLabelAttribute = attributes.getNamedItem(TRANSACTION_LABEL);
                    if (null != txnLabelAttribute) {
                        txnLabel = txnLabelAttribute.getNodeValue();
                    }

                    prompt = new RoamSwipePrompt(id, type, text, stepNumber, required, image, landscapeImage,
                            consumerID, cAttribute, instantWinKey,  end, backButton, resultStepNumber,
                            hint, requiredMessage, maxLength, minLength,
                            hintUrl, timeout, eventRegId, circuitAttribute, override, scoreDisplay, htmlTag,
                            groupPoints, activationKey, userName, password, qa, txnLabel, cash);
                }
                break;

                case Prompt.SELECT_APP: {
                    // contentType is mandatory, so a prompt of this type without it fails to load.
                    String contentType = attributes.getNamedItem(CONTENT_TYPE).getNodeValue();

                    prompt = new SelectAppPrompt(id, type, text, stepNumber, required, image, landscapeImage,
                            consumerID, cAttribute, instantWinKey,  end, backButton, resultStepNumber,
                            hint, requiredMessage, maxLength, minLength, hintUrl, timeout,
                            eventRegId, circuitAttribute, override, scoreDisplay, htmlTag,
                            groupPoints, contentType);
                }
                break;

                case Prompt.FACEBOOK: {
                    // The like URL defaults to an empty string; the filter is optional and
                    // prefixed with the assets bucket directory when present.
                    String likeUrl = "";
                    Node likeUrlAttribute = attributes.getNamedItem(LIKE_URL);
                    if (null != likeUrlAttribute) {
                        likeUrl = likeUrlAttribute.getNodeValue();
                    }

                    String filter = null;
                    Node filterAttribute = attributes.getNamedItem(FILTER);
                    if (null != filterAttribute) {
                        filter = ApplicationEx.ASSETS_BUCKET_NAME + "/" + filterAttribute.getNodeValue();
                    }

                    prompt = new FacebookPrompt(id, type, text, stepNumber, required, image, landscapeImage,
                            consumerID, cAttribute, instantWinKey,  end, backButton, resultStepNumber,
                            hint, requiredMessage, maxLength, minLength, hintUrl, timeout,
                            eventRegId, circuitAttribute, override, scoreDisplay, htmlTag,
                            groupPoints, likeUrl, filter);
                }
                break;

                case Prompt.VIDEO: {
                    // Video playback defaults orientation to 0, unlike the HTML default of 1.
                    int orientation = 0;
                    Node orientationAttribute = attributes.getNamedItem(ORIENTATION);
                    if (null != orientationAttribute) {
                        orientation = Integer.parseInt(orientationAttribute.getNodeValue());
                    }

                    prompt = new VideoPlaybackPrompt(id, type, text, stepNumber, required, image, landscapeImage,
                            consumerID, cAttribute, instantWinKey,  end, backButton, resultStepNumber,
                            hint, requiredMessage, maxLength, minLength,
                            hintUrl, timeout, eventRegId, circuitAttribute, override, scoreDisplay, htmlTag,
                            groupPoints, orientation);
                }
                break;

                case Prompt.COUPON_CODE: {
                    // realTime defaults to false, but groupID below is mandatory.
                    boolean realTime = false;
                    Node realTimeAttribute = attributes.getNamedItem(REAL_TIME);
                    if (null != realTimeAttribute) {
                        realTime = Boolean.parseBoolean(realTimeAttribute.getNodeValue());
                    }

                    String groupID = attributes.getNamedItem(GROUP_ID).getNodeValue();

                    prompt = new CouponCodePrompt(id, type, text, stepNumber, required, image, landscapeImage,
                            consumerID, cAttribute, instantWinKey,  end, backButton, resultStepNumber,
                            hint, requiredMessage, maxLength, minLength,
                            hintUrl, timeout, eventRegId, circuitAttribute, override, scoreDisplay, htmlTag,
                            groupPoints, realTime, groupID);
                }
                break;

                case Prompt.RANDOM_SELECTION:             prompt = new RandomSelectionPrompt(id, type, text, stepNumber, required, image, landscapeImage,
                            consumerID, cAttribute, instantWinKey,  end, backButton, resultStepNumber,
                            hint, requiredMessage, maxLength, minLength,
                            hintUrl, timeout, eventRegId, circuitAttribute, override, scoreDisplay, htmlTag, groupPoints);
                    break;

                case Prompt.PRE_REGISTERED_CONSUMER:
                    // preRegPromptID defaults to -1 when absent, and ignoreFail to false.
                    Node preRegisteredConsumerNode = attributes.getNamedItem(PRE_REG_PROMPT_ID);
                    int preRegisteredConsumerId = -1;
                    if (null != preRegisteredConsumerNode) {
                        preRegisteredConsumerId = Integer.parseInt(preRegisteredConsumerNode.getNodeValue());
                    }

                    boolean ignoreFailPreReg = false;
                    Node ignoreFailAttributePreReg = attributes.getNamedItem(IGNORE_FAIL);
                    if (null != ignoreFailAttributePreReg) {
                        ignoreFailPreReg = Boolean.parseBoolean(ignoreFailAttributePreReg.getNodeValue());
                    }

                    prompt = new PreRegisteredConsumerPrompt(id, type, text, stepNumber, required, image, landscapeImage,
                            consumerID, cAttribute, instantWinKey,  end, backButton, resultStepNumber,
                            hint, requiredMessage, maxLength, minLength,
                            hintUrl, timeout, eventRegId, circuitAttribute, override, scoreDisplay, htmlTag,
                            groupPoints, preRegisteredConsumerId, ignoreFailPreReg);
                    break;

                case Prompt.SURVEY: {
                    // surveyID is mandatory for SURVEY-type steps; abort defaults to false.
                    int surveyID = Integer.parseInt(attributes.getNamedItem(SURVEY_ID).getNodeValue());

                    boolean abort = false;
                    Node abortNode = attributes.getNamedItem(ABORT);
                    if (null != abortNode) {
                        abort = Boolean.parseBoolean(abortNode.getNodeValue());
                    }

                    prompt = new SurveyPrompt(id, type, text, stepNumber, required, image, landscapeImage,
                            consumerID, cAttribute, instantWinKey,  end, backButton, resultStepNumber,
                            hint, requiredMessage, maxLength, minLength,
                            hintUrl, timeout, eventRegId, circuitAttribute, override, scoreDisplay, htmlTag,
                            groupPoints, surveyID, abort);
                }
                break;

                case Prompt.VOTE: {
                    // Ballot, aggregate and NFC mode, read and write attributes are all optional
                    // and stay null when absent.
                    String ballot = null;

                    Node ballotNode = attributes.getNamedItem(BALLET_ID);
                    if (null != ballotNode) {
                        ballot = ballotNode.getNodeValue();
                    }

                    prompt = new VotePrompt(id, type, text, stepNumber, required, image, landscapeImage,
                            consumerID, cAttribute, instantWinKey,  end, backButton, resultStepNumber,
                            hint, requiredMessage,  maxLength, minLength,
                            hintUrl, timeout, eventRegId, circuitAttribute, override, scoreDisplay, htmlTag,
                            groupPoints, ballot);
                }
                break;
                case Prompt.CIRCUIT_AGGREGATE: {
                    String aggregate = null;

                    Node aggregateNode = attributes.getNamedItem(AGGREGATE_ID);
                    if (null != aggregateNode) {
                        aggregate = aggregateNode.getNodeValue();
                    }

                    prompt = new CircuitAggregatePrompt(id, type, text, stepNumber, required, image, landscapeImage,
                            consumerID, cAttribute, instantWinKey,  end, backButton, resultStepNumber,
                            hint, requiredMessage,  maxLength, minLength,
                            hintUrl, timeout, eventRegId, circuitAttribute, override, scoreDisplay, htmlTag,
                            groupPoints, aggregate);
                }
                break;

                case Prompt.NFC: {
                    String mode = null;

                    Node modeNode = attributes.getNamedItem(MODE);
                    if (null != modeNode) {
                        mode = modeNode.getNodeValue();
                    }

                    String readAttribute = null;
                    Node readAttributeNode = attributes.getNamedItem(READ_NFC_ATTRIBUTE);
                    if (null != readAttributeNode) {
                        readAttribute = readAttributeNode.getNodeValue();
                    }

                    String writeAttribute = null;
                    Node writeAttributeNode = attributes.getNamedItem(WRITE_NFC_ATTRIBUTE);
                    if (null != writeAttributeNode) {
                        writeAttribute = writeAttributeNode.getNodeValue();
                    }

                    prompt = new NfcPrompt(id, type, text, stepNumber, required, image, landscapeImage,
                            consumerID, cAttribute, instantWinKey,  end, backButton, resultStepNumber,
                            hint, requiredMessage, maxLength, minLength,
                            hintUrl, timeout, eventRegId, circuitAttribute, override, scoreDisplay, htmlTag,
                            groupPoints, mode, writeAttribute, readAttribute);
                }
                break;

                case Prompt.IDTECH_SWIPE: {
                    // config is mandatory for this swipe prompt type and is prefixed with the
                    // assets bucket directory; filter is optional.
                    String configFile = ApplicationEx.ASSETS_BUCKET_NAME + "/"
                            + attributes.getNamedItem(CONFIG).getNodeValue();
                    String filter = null;
                    Node filterNode = attributes.getNamedItem(FILTER);
                    if (null != filterNode) {
                        filter = ApplicationEx.ASSETS_BUCKET_NAME + "/"
                                + filterNode.getNodeValue();
                    }

                    prompt = new IDTechSwipePrompt(id, type, text, stepNumber, required, image, landscapeImage,
                            consumerID, cAttribute, instantWinKey,  end, backButton, resultStepNumber,
                            hint, requiredMessage, maxLength, minLength,
                            hintUrl, timeout, eventRegId, circuitAttribute, override, scoreDisplay, htmlTag,
                            groupPoints, filter, configFile);
                }
                break;
                default:
                    // Any type not listed above gets a plain Prompt built from the common
                    // attributes alone.
                    prompt = new Prompt(id, type, text, stepNumber, required, image, landscapeImage,
                            consumerID, cAttribute, instantWinKey,  end, backButton, resultStepNumber,
                            hint, requiredMessage, maxLength, minLength, hintUrl, timeout,
                            eventRegId, circuitAttribute, override, scoreDisplay, htmlTag,
                            groupPoints);
                    break;
            }

            // Branching rules are attached after construction for every type. A failure there is
            // logged and returns false but does not fail the prompt.
            loadPromptResults(prompt, parentNode);

            return prompt;
        } catch (Exception e) {
            // A missing mandatory attribute or a bad number is logged here, and the prompt comes
            // back null.
            Log.e(TAG, e.toString());
        }

        return null;
    }

    public static boolean loadPromptResults(Prompt prompt, Node parentNode) {
        try {

            // The node must be an Element, because the result elements are found with
            // getElementsByTagName.
            Element elem = (Element) parentNode;

            // Seven types have their own result format and loader; all other types share the
            // generic reader below.
            if (Prompt.QUIZ_COMPUTATION == prompt.getType()) {
                // For Quiz Computation prompts load the result overrides
                return loadPromptScoreResults(prompt, parentNode);
            } else if (Prompt.DATE == prompt.getType()) {
                // For date computation prompts load the result overrides
                return loadPromptDateResults(prompt, parentNode);
            } else if (Prompt.PROGRAM_VERIFICATION == prompt.getType()) {
                // For program verification prompts load the result overrides
                return loadPromptProgramVerificationResults(prompt, parentNode);
            } else if (Prompt.LANGUAGE == prompt.getType()) {
                // For language prompts load the culture results
                return loadPromptCultureResults(prompt, parentNode);
            } else if (Prompt.PRE_REGISTERED_CONSUMER == prompt.getType()) {
                return loadPreRegisteredConsumerResult(prompt, parentNode);
            } else if (Prompt.VOTE == prompt.getType()) {
                return loadPromptVoteResults(prompt, parentNode);
            } else if (Prompt.ROAM_CREDIT == prompt.getType()) {
                return loadPromptRoamResults(prompt, parentNode);
            }

            NodeList results;
            // Instant-win and prize-inventory prompts read WinResult elements, and every other
            // type reads Result elements. The search covers all descendants of the Prompt element.
            if ((Prompt.INSTANT_WIN == prompt.getType()) || (Prompt.PRIZE_INVENTORY == prompt.getType())) {
                results = elem.getElementsByTagName(WIN_RESULT);
            } else {
                results = elem.getElementsByTagName(RESULT);
            }
            for (int j = 0; j < results.getLength(); j++) {

                NamedNodeMap resultAttribute = results.item(j).getAttributes();

                // Text defaults to empty and the next step to -1 when absent.
                String resultText = "";
                Node resultAttributeName = resultAttribute.getNamedItem(TEXT);
                if (null != resultAttributeName) {
                    resultText = resultAttribute.getNamedItem(TEXT).getNodeValue();
                }

                int nextStep = -1;
                Node stepAttribute = resultAttribute.getNamedItem(RESULT_STEP_NUMBER);
                if (null != stepAttribute) {
                    nextStep = Integer.parseInt(resultAttribute.getNamedItem(RESULT_STEP_NUMBER).getNodeValue());
                }

                String notificationPoints = null;
                Node notificationPointsAttribute = resultAttribute.getNamedItem(NOTIFICATION_POINTS);
                if (null != notificationPointsAttribute) {
                    notificationPoints = notificationPointsAttribute.getNodeValue();
                }

                String groupPoints = null;
                Node groupPointsAttribute = resultAttribute.getNamedItem(GROUP_POINTS);
                if (null != groupPointsAttribute) {
                    groupPoints = groupPointsAttribute.getNodeValue();
                }

                if (Prompt.INSTANT_WIN == prompt.getType() || Prompt.PRIZE_INVENTORY == prompt.getType()) {
                    // Win results need an integer value, which is passed both in the ID position
                    // and as the value; the display attribute is optional.
                    int value = Integer.parseInt(resultAttribute.getNamedItem(VALUE).getNodeValue());
                    String display = "";
                    if (null != resultAttribute.getNamedItem(DISPLAY_TYPE))
                        display = resultAttribute.getNamedItem(DISPLAY_TYPE).getNodeValue();
                    prompt.addResult(new PromptWinResult(value, resultText, nextStep,
                            notificationPoints, groupPoints, value, display));
                } else {
                    // Ordinary results need an ID. That ID is what save writes as resultID and
                    // what quiz questions compare with correctAnswer.
                    int id = Integer.parseInt(resultAttribute.getNamedItem(ID).getNodeValue());
                    prompt.addResult(new PromptResult(id, resultText, nextStep, notificationPoints, groupPoints));
                }
            }
        } catch (Exception e) {
            // A bad result stops loading at that element; results added before it stay on the
            // prompt.
            Log.e(TAG, e.toString());
            return false;
        }

        return true;
    }

    public static boolean loadPromptVoteResults(Prompt prompt, Node parentNode) {
        try {

            Element elem = (Element) parentNode;

            NodeList results = elem.getElementsByTagName(RESULT);
            for (int j = 0; j < results.getLength(); j++) {

                NamedNodeMap resultAttribute = results.item(j).getAttributes();

                // Vote results require id, text and entryID; the entry ID is written beside the
                // chosen result by save.
                int id = Integer.parseInt(resultAttribute.getNamedItem(ID).getNodeValue());

                String resultText = resultAttribute.getNamedItem(TEXT).getNodeValue();

                String entryId = resultAttribute.getNamedItem(ENTRY_ID).getNodeValue();

                int nextStep = -1;
                Node stepAttribute = resultAttribute.getNamedItem(RESULT_STEP_NUMBER);
                if (null != stepAttribute) {
                    nextStep = Integer.parseInt(resultAttribute.getNamedItem(RESULT_STEP_NUMBER).getNodeValue());
                }

                String notificationPoints = null;
                Node notificationPointsAttribute = resultAttribute.getNamedItem(NOTIFICATION_POINTS);
                if (null != notificationPointsAttribute) {
                    notificationPoints = notificationPointsAttribute.getNodeValue();
                }

                String groupPoints = null;
                Node groupPointsAttribute = resultAttribute.getNamedItem(GROUP_POINTS);
                if (null != groupPointsAttribute) {
                    groupPoints = groupPointsAttribute.getNodeValue();
                }

                prompt.addResult(new PromptVoteResult(id, resultText, nextStep, notificationPoints, groupPoints, entryId));
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            return false;
        }

        return true;
    }

    public static boolean loadPreRegisteredConsumerResult(Prompt prompt, Node parentNode) {
        try {
            Element elem = (Element) parentNode;

            NodeList results = elem.getElementsByTagName(PRE_REGISTERED_CONSUMER_RESULT);
            for (int j = 0; j < results.getLength(); j++) {

                NamedNodeMap resultAttribute = results.item(j).getAttributes();

                int nextStep = -1;
                Node stepAttribute = resultAttribute.getNamedItem(RESULT_STEP_NUMBER);
                if (null != stepAttribute) {
                    nextStep = Integer.parseInt(resultAttribute.getNamedItem(RESULT_STEP_NUMBER).getNodeValue());
                }

                boolean registered = false;
                Node registeredAttribute = resultAttribute.getNamedItem(REGISTERED);
                if ((null != registeredAttribute) && (0 == registeredAttribute.getNodeValue().compareTo("true"))) {
                    registered = true;
                }

                String notificationPoints = null;
                Node notificationPointsAttribute = resultAttribute.getNamedItem(NOTIFICATION_POINTS);
                if (null != notificationPointsAttribute) {
                    notificationPoints = notificationPointsAttribute.getNodeValue();
                }

                String groupPoints = null;
                Node groupPointsAttribute = resultAttribute.getNamedItem(GROUP_POINTS);
                if (null != groupPointsAttribute) {
                    groupPoints = groupPointsAttribute.getNodeValue();
                }

                boolean valid = true;
                Node validAttribute = resultAttribute.getNamedItem(VALID);
                if ((null != validAttribute) && (0 == validAttribute.getNodeValue().compareTo("false"))) {
                    valid = false;
                }

                // The element's position j becomes its ID and its text is empty. registered
                // defaults to false and valid to true, so only an explicit false blocks saving.
                PromptPreRegisteredResult result = new PromptPreRegisteredResult(j, "", nextStep,
                        notificationPoints, groupPoints, registered, valid);

                prompt.addResult(result);
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            return false;
        }

        return true;
    }

    public static boolean loadPromptScoreResults(Prompt prompt, Node parentNode) {
        try {
            Element elem = (Element) parentNode;

            NodeList results = elem.getElementsByTagName(QUIZ_RESULT);
            for (int j = 0; j < results.getLength(); j++) {

                NamedNodeMap resultAttribute = results.item(j).getAttributes();

                // score and operand are mandatory. The operand is one of the comparison strings
                // that nextPromptQuizComputation tests.
                int score = Integer.parseInt(resultAttribute.getNamedItem(SCORE).getNodeValue());

                String operand = resultAttribute.getNamedItem(OPERAND).getNodeValue();

                int nextStep = -1;
                Node stepAttribute = resultAttribute.getNamedItem(RESULT_STEP_NUMBER);
                if (null != stepAttribute) {
                    nextStep = Integer.parseInt(resultAttribute.getNamedItem(RESULT_STEP_NUMBER).getNodeValue());
                }

                String notificationPoints = null;
                Node notificationPointsAttribute = resultAttribute.getNamedItem(NOTIFICATION_POINTS);
                if (null != notificationPointsAttribute) {
                    notificationPoints = notificationPointsAttribute.getNodeValue();
                }

                String groupPoints = null;
                Node groupPointsAttribute = resultAttribute.getNamedItem(GROUP_POINTS);
                if (null != groupPointsAttribute) {
                    groupPoints = groupPointsAttribute.getNodeValue();
                }

                // The next step number is also used as the result ID here.
                PromptScoreResult result = new PromptScoreResult(nextStep, "", nextStep,
                        notificationPoints, groupPoints, score, operand);

                prompt.addResult(result);
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            return false;
        }

        return true;
    }

    public static boolean loadPromptProgramVerificationResults(Prompt prompt, Node parentNode) {

        try {
            Element elem = (Element) parentNode;

            NodeList results = elem.getElementsByTagName(VERIFICATION_RESULT);
            for (int j = 0; j < results.getLength(); j++) {

                NamedNodeMap resultAttribute = results.item(j).getAttributes();

                // value is mandatory. A value of -1 marks the fallback rule in
                // nextPromptProgramVerification.
                int value = Integer.parseInt(resultAttribute.getNamedItem(VALUE).getNodeValue());

                int nextStep = -1;
                Node stepAttribute = resultAttribute.getNamedItem(RESULT_STEP_NUMBER);
                if (null != stepAttribute) {
                    nextStep = Integer.parseInt(resultAttribute.getNamedItem(RESULT_STEP_NUMBER).getNodeValue());
                }

                // valid defaults to false for verification rules, the reverse of date and
                // pre-registered rules, so a rule not marked true clears mSave when it is taken.
                boolean valid = false;
                Node validAttribute = resultAttribute.getNamedItem(VALID);
                if ((null != validAttribute) && (0 == validAttribute.getNodeValue().compareTo("true"))) {
                    valid = true;
                }

                boolean computeMatch = false;
                Node computeMatchAttribute = resultAttribute.getNamedItem(COMPUTE_MATCH);
                if ((null != computeMatchAttribute) && (0 == computeMatchAttribute.getNodeValue().compareTo("true"))) {
                    computeMatch = true;
                }

                String notificationPoints = null;
                Node notificationPointsAttribute = resultAttribute.getNamedItem(NOTIFICATION_POINTS);
                if (null != notificationPointsAttribute) {
                    notificationPoints = notificationPointsAttribute.getNodeValue();
                }

                String groupPoints = null;
                Node groupPointsAttribute = resultAttribute.getNamedItem(GROUP_POINTS);
                if (null != groupPointsAttribute) {
                    groupPoints = groupPointsAttribute.getNodeValue();
                }

                // Position j becomes the ID; nextPromptProgramVerification fetches results with
                // keys 0 up to the count minus 1.
                PromptVerificationResult result = new PromptVerificationResult(j, "", nextStep,
                        notificationPoints, groupPoints, value, valid, computeMatch);

                prompt.addResult(result);
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            return false;
        }

        return true;
    }

    public static boolean loadPromptDateResults(Prompt prompt, Node parentNode) {

        try {
            Element elem = (Element) parentNode;

            NodeList results = elem.getElementsByTagName(RESULT);
            for (int j = 0; j < results.getLength(); j++) {

                NamedNodeMap resultAttribute = results.item(j).getAttributes();

                // Date rules need years and operand, and valid defaults to true. As with score
                // rules, the next step is also the ID.
                int years = Integer.parseInt(resultAttribute.getNamedItem(YEARS).getNodeValue());

                String operand = resultAttribute.getNamedItem(OPERAND).getNodeValue();
                int nextStep = -1;
                Node stepAttribute = resultAttribute.getNamedItem(RESULT_STEP_NUMBER);
                if (null != stepAttribute) {
                    nextStep = Integer.parseInt(resultAttribute.getNamedItem(RESULT_STEP_NUMBER).getNodeValue());
                }

                String notificationPoints = null;
                Node notificationPointsAttribute = resultAttribute.getNamedItem(NOTIFICATION_POINTS);
                if (null != notificationPointsAttribute) {
                    notificationPoints = notificationPointsAttribute.getNodeValue();
                }

                boolean valid = true;
                Node validAttribute = resultAttribute.getNamedItem(VALID);
                if ((null != validAttribute) && (0 == validAttribute.getNodeValue().compareTo("false"))) {
                    valid = false;
                }

                String groupPoints = null;
                Node groupPointsAttribute = resultAttribute.getNamedItem(GROUP_POINTS);
                if (null != groupPointsAttribute) {
                    groupPoints = groupPointsAttribute.getNodeValue();
                }

                PromptDateResult result = new PromptDateResult(nextStep, "", nextStep,
                        notificationPoints, groupPoints, years, operand, valid);

                prompt.addResult(result);
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            return false;
        }

        return true;
    }

    public static boolean loadPromptRoamResults(Prompt prompt, Node parentNode) {
        try {

            Element elem = (Element) parentNode;
            NodeList results = elem.getElementsByTagName(ROAM_RESULT);
            for (int j = 0; j < results.getLength(); j++) {

                NamedNodeMap resultAttribute = results.item(j).getAttributes();

                // These rules require text, and their ID is the next step number.
                String text = resultAttribute.getNamedItem(TEXT).getNodeValue();

                int nextStep = -1;
                Node stepAttribute = resultAttribute.getNamedItem(RESULT_STEP_NUMBER);
                if (null != stepAttribute) {
                    nextStep = Integer.parseInt(resultAttribute.getNamedItem(RESULT_STEP_NUMBER).getNodeValue());
                }

                String notificationPoints = null;
                Node notificationPointsAttribute = resultAttribute.getNamedItem(NOTIFICATION_POINTS);
                if (null != notificationPointsAttribute) {
                    notificationPoints = notificationPointsAttribute.getNodeValue();
                }

                String groupPoints = null;
                Node groupPointsAttribute = resultAttribute.getNamedItem(GROUP_POINTS);
                if (null != groupPointsAttribute) {
                    groupPoints = groupPointsAttribute.getNodeValue();
                }

                PromptResult result = new PromptResult(nextStep, text, nextStep,
                        notificationPoints, groupPoints);

                prompt.addResult(result);
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            return false;
        }

        return true;
    }

    public static boolean loadPromptCultureResults(Prompt prompt, Node parentNode) {
        try {
            Element elem = (Element) parentNode;

            NodeList results = elem.getElementsByTagName(CULTURE_RESULT);
            for (int j = 0; j < results.getLength(); j++) {

                NamedNodeMap resultAttribute = results.item(j).getAttributes();

                // Culture results need id, text and culture; save later writes the chosen result's
                // culture for language steps.
                int id = Integer.parseInt(resultAttribute.getNamedItem(ID).getNodeValue());
                String text = resultAttribute.getNamedItem(TEXT).getNodeValue();

                String notificationPoints = null;
                Node notificationPointsAttribute = resultAttribute.getNamedItem(NOTIFICATION_POINTS);
                if (null != notificationPointsAttribute) {
                    notificationPoints = notificationPointsAttribute.getNodeValue();
                }

                String groupPoints = null;
                Node groupPointsAttribute = resultAttribute.getNamedItem(GROUP_POINTS);
                if (null != groupPointsAttribute) {
                    groupPoints = groupPointsAttribute.getNodeValue();
                }

                String culture = resultAttribute.getNamedItem(CULTURE).getNodeValue();

                int nextStep = -1;
                Node stepAttribute = resultAttribute.getNamedItem(RESULT_STEP_NUMBER);
                if (null != stepAttribute) {
                    nextStep = Integer.parseInt(resultAttribute.getNamedItem(RESULT_STEP_NUMBER).getNodeValue());
                }

                PromptCultureResult result = new PromptCultureResult(id, text, nextStep,
                        notificationPoints, groupPoints, culture);

                prompt.addResult(result);
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            return false;
        }

        return true;
    }

    public static Survey load(Document doc) {

        Survey survey = null;

        try {
            NodeList surveyNode = doc.getElementsByTagName(SURVEY);

            // Only the first Survey element is used. With none, item(0) is null and the exception
            // turns the result into null.
            survey = Survey.load(surveyNode.item(0));
            // Overlays and languages are read from the whole document, not only from the Survey
            // element.
            survey.setDataOverlays(DataOverlays.load(doc));
            survey.setLanguages(Languages.load(doc));

        } catch (Exception e) {
            Log.e(TAG, e.toString());
            survey = null;
        }

        return survey;
    }

    public static Document loadDoc(String fileName) {

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        Document doc = null;
        FileInputStream fis = null;

        try {
            // The file is opened through Context.openFileInput, so the name is resolved in the
            // app's private files directory. Any failure, a parse error included, returns null.
            fis = ApplicationEx.getContext().openFileInput(fileName);
            DocumentBuilder db = dbf.newDocumentBuilder();
            doc = db.parse(fis);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            doc = null;
        } finally {

            if (null != fis) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return doc;
    }

    public static Survey load(String fileName) {

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        Document doc = null;
        FileInputStream fis = null;
        Survey survey = null;

        try {
            fis = ApplicationEx.getContext().openFileInput(fileName);

            DocumentBuilder db = dbf.newDocumentBuilder();
            doc = db.parse(fis);

            // Parsing and building share one try, so a missing file, a malformed document and a
            // survey that fails to build all return null. The stream is closed in finally in every
            // case.
            survey = Survey.load(doc);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            survey = null;
        } finally {

            if (null != fis) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return survey;
    }
}
