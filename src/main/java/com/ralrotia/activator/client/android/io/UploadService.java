/*
 * Runs as a foreground Android service that sends locally stored image, video, signature, survey
 * and MMS records to a remote API, or to an FTP server over a named Wi-Fi network when FTP details
 * with an address are configured. onStartCommand reads settings from the application object, arms
 * a repeating 10-second alarm once per running period, counts pending records from static per-type
 * counters, and starts a single UploadServiceTask thread when that count is non-zero. The task
 * loops, fetching one record of each kind and uploading at most one of image, video, signature or
 * survey per pass, plus an MMS record, until nothing is returned and it stops the service. Image,
 * video and signature files go to Azure blob staging under a SAS string fetched from the API, then
 * an admin request is sent whose reply lands on mRequestHandler, which marks the record uploaded
 * and deletes its file. The worker thread and that handler share the current record fields, the
 * error flags and mAdminReplyPending.
 */
package com.ralrotia.activator.client.android.io;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.microsoft.azure.storage.StorageException;
import com.microsoft.azure.storage.blob.BlobRequestOptions;
import com.microsoft.azure.storage.blob.CloudBlobContainer;
import com.microsoft.azure.storage.blob.CloudBlockBlob;
import com.ralrotia.activator.client.android.ApplicationEx;
import com.ralrotia.activator.client.android.MZConfig;
import com.ralrotia.activator.client.android.MZHttpRequest;
import com.ralrotia.activator.client.android.R;
import com.ralrotia.activator.client.android.db.DBRecord;
import com.ralrotia.activator.client.android.db.ImageRecord;
import com.ralrotia.activator.client.android.db.MMSRecord;
import com.ralrotia.activator.client.android.db.SignatureRecord;
import com.ralrotia.activator.client.android.db.SurveyRecord;
import com.ralrotia.activator.client.android.db.VideoRecord;
import com.ralrotia.activator.client.ftp.FtpInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadService extends Service {
    private static final String TAG = "UploadService";
    /**
     * Device id and registration key are used only by httpSurvey for HTTP survey uploads.
     */
    private String mDeviceID;
    private String mRegistrationKey;
    /**
     * Base URL that every endpoint path in this class is appended to; filled in on each
     * onStartCommand.
     */
    private String mServiceUrl;
    /**
     * Only dereferenced in FTP code paths, which are reached only when mFTP is true, and mFTP is
     * only set true after this was checked non-null.
     */
    private FtpInfo mFtpInfo = null;
    /**
     * Gates whether the worker fetches MMS records at all; mMMSMMSC is passed through to
     * MMSGateway.upload.
     */
    private boolean mMMSInternal = false;
    private String mMMSMMSC = null;
    /**
     * Set true in onStartCommand when the FTP details carry an address; no code in this class sets
     * it back to false.
     */
    private boolean mFTP = false;
    private boolean mUpload = true;
    private int mTemp = 0;
    /**
     * Written by onStartCommand on the main thread and re-computed by the worker on each pass; the
     * worker loop runs while it is non-zero.
     */
    private int mFileCount = 0;
    /**
     * Created once and reused, so its SAS string, error flags and handler survive later
     * onStartCommand calls.
     */
    private UploadServiceTask mUploadServiceTask;
    private Context mContext;

    /**
     * Guards against a second worker thread: set true on the main thread just before the thread
     * starts, cleared by the worker when it finishes or finds nothing to send.
     */
    private boolean isTaskRunning = false;
    /**
     * Public static result of the last isOnline probe, readable from elsewhere in the app.
     */
    public static Boolean online = false;
    /**
     * setSASString only fetches a SAS while this is true; the worker sets it true before each
     * upload and false once no records remain.
     */
    public static boolean filesToUpload = false;
    /**
     * Keeps the repeating alarm from being re-armed on every start; reset to false when a start
     * finds nothing to upload.
     */
    private boolean isServiceRunning;
    AlarmManager alarms;
    PendingIntent alarmIntent;
    NotificationManagerCompat mNotificationManager;
    /**
     * One id is used for the foreground, progress and completion notifications, so each replaces
     * the one before.
     */
    public static final int NOTIFICATION_ID = 1;

    public UploadService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        isServiceRunning = false;
    }

    /**
     * Called on every start, including those from the alarm; re-reads all settings, so a changed
     * URL or FTP setting takes effect on the next start.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs first so the connectivity checks later in the upload pass are not made with the
        // radio off.
        disableAirplaneMode();

        ApplicationEx application = (ApplicationEx) getApplication();

        mContext = getApplicationContext();

        mRegistrationKey = application.getRegistrationKey();
        mDeviceID = application.getDeviceID();
        String uploadServiceUrl = MZConfig.getInstance().getSetting("uploadServiceUrl");
        // Falls back to a fixed base URL when no uploadServiceUrl setting exists.
        mServiceUrl = (uploadServiceUrl != null) ? uploadServiceUrl : "https://api.media-sync.example";
        mFtpInfo = application.getFtpInfo();
        if ((mFtpInfo != null) && (mFtpInfo.getAddress() != null)) {
            mFTP = true;
        }

        mMMSInternal = application.getMMSInternal();
        mMMSMMSC = application.getMMSC();
        mUpload = application.getUpload();

        mNotificationManager = NotificationManagerCompat.from(mContext);

        // The alarm is armed only when this flag is false; re-arming with an equal PendingIntent
        // would replace the existing alarm.
        if (!isServiceRunning) {
            isServiceRunning = true;
            // Start alarm manager to look for additional files every 10 seconds
            alarms = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
            Intent alarmIntent = new Intent(mContext, UploadAlarmReceiver.class);
            // API 23 and later accept FLAG_IMMUTABLE; older levels get no flags.
            if(Build.VERSION.SDK_INT < 23) {
                this.alarmIntent = PendingIntent.getBroadcast(this, 0, alarmIntent, 0);
            } else {
                this.alarmIntent = PendingIntent.getBroadcast(this, 0, alarmIntent, PendingIntent.FLAG_IMMUTABLE);
            }
            long interval = 10000;
            // First fire is one interval after now on the elapsed-realtime clock, then every 10000
            // ms; started at 50000 ms elapsed, it fires at 60000, 70000 and so on, and wakes the
            // device.
            long delay = SystemClock.elapsedRealtime() + interval;
            alarms.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, delay, interval, this.alarmIntent);
        }

        // Count files to upload
        if(mFTP) {
            getSurveyToFTPUpload();
            getImageToFTPUpload();
            getVideoToFTPUpload();
            mFileCount = numFTPFiles();
        } else {
            getSurveyToUpload();
            getImageToUpload();
            getVideoToUpload();
            getSignatureToUpload();
            mFileCount = numUploadFiles();
        }

        // Runs before the branch, so the service enters the foreground even when there turns out
        // to be nothing to send.
        this.startMyForegroundService();

        if (mFileCount != 0) {
            // Start uploads
            if (mUploadServiceTask == null) {
                mUploadServiceTask = new UploadServiceTask();
            }
            // A start that arrives while the worker is still looping does not start another
            // thread; the running loop picks up new records on its next pass.
            if(!this.isTaskRunning) {
                Log.i(TAG, "Starting Upload Service");
                this.isTaskRunning = true;
                Thread t = new Thread(mUploadServiceTask);
                t.start();
            }
        } else {
            // With nothing to send the service leaves the foreground and stops itself, then posts
            // a plain notification under the same id.
            stopForeground(true);
            stopSelf();

            // Update notification
            String notificationChannelId = "1";
            NotificationCompat.Builder notification = new NotificationCompat.Builder(mContext, notificationChannelId)
                    .setSmallIcon(R.drawable.logo_ralrotia_60_2x)
                    .setContentText("No files to upload...")
                    .setContentTitle("SmartActivator")
                    .setWhen(System.currentTimeMillis());
            mNotificationManager.notify(NOTIFICATION_ID, notification.build());
            // Cleared so the next start re-arms the alarm.
            isServiceRunning = false;
        }

        // The system does not recreate the service after it is killed.
        return START_NOT_STICKY;
    }

    /**
     * API 26 and later build the notification with the platform builder on channel "1"; older
     * levels use the compat builder, where the channel id is ignored.
     */
    private void startMyForegroundService() {
        long millis = System.currentTimeMillis();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Oreo requires channel
            Notification.Builder builder = new Notification.Builder(mContext, "1")
                    .setSmallIcon(R.drawable.logo_ralrotia_60_2x)
                    .setContentText("SmartActivator Upload Service started...")
                    .setContentTitle("SmartActivator")
                    .setWhen(millis);
            Notification notification = builder.build();
            startForeground(NOTIFICATION_ID, notification);
        } else {
            NotificationCompat.Builder notification = new NotificationCompat.Builder(mContext, "1")
                    .setSmallIcon(R.drawable.logo_ralrotia_60_2x)
                    .setContentText("SmartActivator Upload Service started...")
                    .setContentTitle("SmartActivator")
                    .setWhen(millis);
            startForeground(NOTIFICATION_ID, notification.build());
        }
    }

    /**
     * The FTP total covers images, videos and surveys only; signatures and MMS are not counted in
     * FTP mode.
     */
    private int numFTPFiles() {
        return ImageRecord.uploadFTPCount + VideoRecord.uploadFTPCount + SurveyRecord.uploadFTPCount;
    }

    /**
     * The HTTP total includes MMS records even though the worker fetches MMS only when
     * mMMSInternal is true.
     */
    private int numUploadFiles() {
        return ImageRecord.uploadCount + VideoRecord.uploadCount + SignatureRecord.uploadCount + MMSRecord.uploadCount + SurveyRecord.uploadCount;
    }

    /**
     * Reads the airplane-mode flag and, when it is on, writes 0 and broadcasts
     * ACTION_AIRPLANE_MODE_CHANGED so listeners reload; when it is off nothing is written or sent.
     */
    private void disableAirplaneMode() {
        try {
            boolean isEnabled = false;

            // Read Airplane Mode setting
            isEnabled = Settings.System.getInt(
                    getApplicationContext().getContentResolver(),
                    Settings.Global.AIRPLANE_MODE_ON, 0) == 1;

            // Toggle airplane mode.
            if(isEnabled) {
                Settings.System.putInt(
                        getApplicationContext().getContentResolver(), Settings.Global.AIRPLANE_MODE_ON,
                        isEnabled ? 0 : 0);

                // Post an intent to reload.
                Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
                // Carries the new state, which is false here because this branch runs only when
                // airplane mode was on.
                intent.putExtra("state", !isEnabled);
                sendBroadcast(intent);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Order matters: airplane mode is turned off first, since mobile data cannot come up while it
     * is on.
     */
    private void enableConnection(){
        //first disable airplane mode if enabled
        disableAirplaneMode();

        //then enable mobile data
        setMobileDataEnabled();
    }

    /**
     * Uses reflection to read ConnectivityManager's private mService field and call its
     * setMobileDataEnabled(boolean) with true; if the field or method is absent or access is
     * refused, the exception is logged and nothing else happens.
     */
    private void setMobileDataEnabled() {
        try {
            final ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            final Class conmanClass = Class.forName(cm.getClass().getName());
            final Field connectivityManagerField = conmanClass.getDeclaredField("mService");
            connectivityManagerField.setAccessible(true);
            final Object connectivityManager = connectivityManagerField.get(cm);
            final Class connectivityManagerClass = Class.forName(connectivityManager.getClass().getName());
            final Method setMobileDataEnabledMethod = connectivityManagerClass.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
            setMobileDataEnabledMethod.setAccessible(true);
            setMobileDataEnabledMethod.invoke(connectivityManager, true);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Each getter below passes the application context to its gateway; a null result means no
     * record of that kind is pending, which the worker treats as nothing to send.
     */
    private ImageRecord getImageToFTPUpload() {
        return ImageGateway.getImageToFTPUpload(mContext);
    }

    private ImageRecord getImageToUpload() {
        return ImageGateway.getImageToUpload(mContext);
    }

    private VideoRecord getVideoToFTPUpload() {
        return VideoGateway.getVideoToFTPUpload(mContext);
    }

    private VideoRecord getVideoToUpload() { return VideoGateway.getVideoToUpload(mContext); }

    private SurveyRecord getSurveyToFTPUpload() {
        return SurveyGateway.getSurveyToFTPUpload(mContext);
    }

    private SurveyRecord getSurveyToUpload() { return SurveyGateway.getSurveyToUpload(mContext); }

    private SignatureRecord getSignatureToUpload() { return SignatureGateway.getSignatureToUpload(mContext); }

    private MMSRecord getMMSToUpload() {
        return MMSGateway.getMMSToUpload(mContext);
    }

    /**
     * The service is only started, never bound, so no binder is returned.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Runs on its own thread at background priority, but its mRequestHandler is created while the
     * task is constructed in onStartCommand, so replies are handled on the main thread.
     */
    class UploadServiceTask implements Runnable {
        /**
         * 262144 bytes is 256 × 1024; it is only reported to the admin API as chunkSize, while
         * uploadToStaging sends the whole file in one call.
         */
        private static final int MAX_CHUNK_SIZE = 262144;
        /**
         * Null or empty makes setSASString fetch a new one; cleared after authentication or
         * container errors, after a reused rejected value, and on any pass without a blob upload.
         */
        private String sasString;
        /**
         * Starts empty so a freshly fetched non-empty SAS never matches it; set to the SAS that
         * failed authentication so that value is not used again.
         */
        private String expiredSASString = "";
        private boolean azureError;
        // If Azure block upload gets an error, then we cannot re-use the currently generated SAS
        // A new SAS needs to be generated via API call to UploadError endpoint.
        private boolean ralrotiaError;
        // This will be set to true if there is an error with the API via the callback Handler

        private ImageRecord mImageRecord = null;
        /**
         * These three hold the record whose admin request is in flight; they stay set afterwards,
         * and the handler picks which one to use from msg.what.
         */
        private VideoRecord mVideoRecord = null;
        private SignatureRecord mSignatureRecord = null;
        // Set while an admin record's reply has not been handled, so the record is not sent again.
        private volatile boolean mAdminReplyPending = false;

        /**
         * The switch handles msg.what 101, 102 and 103, the codes upload() passes to MZHttpRequest
         * as apiType, and reads the reply body from msg.obj.
         */
        Handler mRequestHandler = new Handler() {
            public void handleMessage(Message msg) {
                String response = (String) msg.obj;
                // Starts at -1 so a reply that is not JSON or lacks "status" falls into the
                // failure branch.
                int status = -1;
                try {
                    JSONObject json = new JSONObject(response);
                    status = json.getInt("status");
                } catch(JSONException ex) {
                    Log.i(TAG, "JSON Exception on reading upload result");
                }
                // Only a status of 0 counts as success; any other value, including the -1 default,
                // is reported as an error.
                if(status == 0) {
                    Log.i(TAG, "API upload call success");

                    switch (msg.what) {
                        case 101:
                            if((status == 0) && (mImageRecord != null)) {
                                //Set uploaded to true
                                mImageRecord.setUploaded(1);
                                mImageRecord.setFTPUploaded(1); // images never go by FTP: done for the FTP pass too
                                ImageGateway.updateImage(mContext, mImageRecord);
                                // The local file is deleted only after the record has been saved
                                // as uploaded, so a failed save leaves the file for the next pass.
                                File file = new File(mImageRecord.getFileName());
                                if (file.exists()) {
                                    file.delete();
                                }

                                ImageGateway.deleteOldImages(mContext);
                            }
                            break;
                        case 102:
                            if((status == 0) && (mVideoRecord != null)) {
                                //Set uploaded to true
                                mVideoRecord.setUploaded(1);
                                // Videos, like images, are also marked FTP-uploaded so the FTP
                                // pass does not pick them up.
                                mVideoRecord.setFTPUploaded(1);
                                VideoGateway.updateVideo(mContext, mVideoRecord);
                                File file = new File(mVideoRecord.getFileName());
                                if (file.exists()) {
                                    file.delete();
                                }

                                VideoGateway.deleteOldVideos(mContext);
                            }
                            break;
                        case 103:
                            if((status == 0) && (mSignatureRecord != null)) {
                                //Set uploaded to true
                                mSignatureRecord.setUploaded(1);
                                // Signatures have only the HTTP uploaded flag, since they are
                                // never fetched in FTP mode.
                                SignatureGateway.updateSignature(mContext, mSignatureRecord);
                                File file = new File(mSignatureRecord.getFileName());
                                if (file.exists()) {
                                    file.delete();
                                }

                                SignatureGateway.deleteOldSignatures(mContext);
                            }
                            break;
                    }
                } else {
                    // notifyError also sets azureError, so the next blob upload waits 20 s,
                    // because azureError is checked before ralrotiaError.
                    ralrotiaError = true;
                    // This handler runs on the main thread, where network I/O is refused.
                    new Thread(new Runnable() {
                        public void run() {
                            // Passing an empty code makes notifyError report UNSPECIFIED_ERROR
                            // with the reply body as its message.
                            notifyError("", response);
                        }
                    }).start();
                }
                // Cleared on both the success and the failure path; the worker polls this every
                // 100 ms after upload(), so every reply must reach this line to release it.
                mAdminReplyPending = false;
            }
        };

        /**
         * Fetches a SAS only while files are pending and none is cached: a bodyless POST to
         * /Device/StageSAS, with a bearer token when licenseToken is set, storing "sas" when the
         * reply has status 0.
         */
        private void setSASString() {
            if (UploadService.filesToUpload) {
                if(sasString == null || sasString.isEmpty()) {
                    String restUrl = mServiceUrl + "/Device/StageSAS";
                    HttpURLConnection connection = null;
                    try {
                        URL url = new URL(restUrl);
                        connection = (HttpURLConnection) url.openConnection();
                        connection.setRequestProperty("Content-Type", "application/json");
                        connection.setRequestProperty("Accept", "application/json");
                        connection.setRequestMethod("POST");
                        connection.setDoInput(true);
                        connection.setDoOutput(true);
                        String token = MZConfig.getInstance().getSetting("licenseToken");
                        if (token != null && !token.equals("")) {
                            connection.setRequestProperty("Authorization","Bearer " + token);
                        }
                        // The request is sent on getResponseCode; a non-200 code is thrown so it
                        // is logged by the shared catch, and sasString stays empty.
                        int responseCode = connection.getResponseCode();
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
                            StringBuilder response = new StringBuilder();
                            String responseLine = null;
                            while ((responseLine = br.readLine()) != null) {
                                response.append(responseLine);
                            }
                            JSONObject json = new JSONObject(response.toString());
                            if (json.getInt("status") == 0) {
                                sasString = json.getString("sas");
                            }
                        }
                        else {
                            throw new Exception("HTTP status code " + responseCode);
                        }
                    }
                    catch (JSONException ex) {
                        Log.i(TAG, "Call to get SAS String failed: " + ex.toString());
                    }
                    catch (Exception ex) {
                        Log.i(TAG, "Call to get SAS String failed: " + ex.toString());
                    }
                    finally {
                        if(connection != null){
                            connection.disconnect();
                        }
                    }
                }
            } else {
                // With nothing pending the cached SAS is dropped, so the next batch starts with a
                // freshly fetched one.
                sasString = null;
            }
        }

        /**
         * Sets azureError so the next blob upload waits 20 s, maps the code to an MZUploadError
         * and posts it to /device/error; azureErrorCode must not be null, and callers without a
         * code pass "".
         */
        private void notifyError(String azureErrorCode, String azureMessage) {
            azureError = true;
            String details = "";
            MZUploadError uploadError;
            if(azureErrorCode.equals("AuthenticationFailed")) {
                uploadError = MZUploadError.AUTHENTICATION_ERROR;
                // On AuthenticationFailed the rejected SAS is sent as Details and remembered as
                // expired, and the cache is cleared so the next pass fetches a new one.
                details = sasString;
                expiredSASString = sasString;
                sasString = null;
            } else if(azureErrorCode.equals("ContainerNotFound")) {
                uploadError = MZUploadError.CONTAINER_NOT_FOUND;
                // A missing container also invalidates the cached SAS, but unlike authentication
                // failures it is not remembered as expired.
                sasString = null;
            } else if(azureErrorCode.equals("MissingSASString")) {
                uploadError = MZUploadError.MISSING_SAS_STRING;
            } else {
                uploadError = MZUploadError.UNSPECIFIED_ERROR;
                uploadError.setMessage(azureMessage);
            }

            HttpURLConnection connection = null;
            try {
                String restUrl = mServiceUrl + "/device/error";
                URL url = new URL(restUrl);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setRequestProperty("Accept", "application/json");
                connection.setRequestMethod("POST");
                connection.setDoInput(true);
                connection.setDoOutput(true);
                String token = MZConfig.getInstance().getSetting("licenseToken");
                if (token != null && !token.equals("")) {
                    connection.setRequestProperty("Authorization","Bearer " + token);
                }
                HashMap<String, Object> params = new HashMap<>();
                // The error code is sent as an integer; a code that does not parse throws, the
                // outer catch ignores it, and no report is sent.
                params.put("ErrorCode", Integer.parseInt(uploadError.getCode()));
                params.put("ErrorMessage", uploadError.getMessage());
                params.put("Details", details);

                JSONObject json = new JSONObject(params);
                byte[] input = json.toString().getBytes(StandardCharsets.UTF_8);
                // The stream is closed before the response code is read, which completes the
                // request body.
                try (OutputStream os = connection.getOutputStream()) {
                    os.write(input);
                }

                int responseCode = connection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    Log.i(TAG, "Upload error API call success");
                } else {
                    Log.i(TAG, "Upload error API call failure. HTTP code: " + responseCode);
                }

            } catch (Exception e) {

            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        @Override
        public void run() {

            // Background priority keeps the upload loop from competing with the UI thread.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

            // After stopService the continue jumps back here, and the count re-computed on that
            // pass (0 when nothing is pending) ends the loop.
            while (mFileCount != 0) {
                SurveyRecord surveyRecord = null;
                ImageRecord imageRecord = null;
                VideoRecord videoRecord = null;
                SignatureRecord signatureRecord = null;
                MMSRecord mmsRecord = null;

                // Records are fetched again on every pass, so files queued while the loop runs are
                // picked up without a new start.
                if (mFTP) {
                    surveyRecord = getSurveyToFTPUpload();
                    imageRecord = getImageToFTPUpload();
                    videoRecord = getVideoToFTPUpload();
                    mFileCount = numFTPFiles();
                } else {
                    surveyRecord = getSurveyToUpload();
                    imageRecord = getImageToUpload();
                    videoRecord = getVideoToUpload();
                    signatureRecord = getSignatureToUpload();
                    mFileCount = numUploadFiles();
                }

                if(mMMSInternal) {
                    mmsRecord = getMMSToUpload();
                }

                // update service notification
                if(mFTP && !ftpTimeoutElapsed() && mFileCount == 0) {
                    updateNotification("Waiting on FTP Timeout...");
                } else if(mFileCount != 0) {
                    updateNotification("");
                }

                // Only when every kind returns null is the batch finished; a pass that uploads
                // nothing still loops while the count is non-zero.
                if (imageRecord == null && videoRecord == null && signatureRecord == null && surveyRecord == null && mmsRecord == null) {
                    Log.i(TAG, "File uploads complete");
                    // File upload complete
                    filesToUpload = false;
                    UploadService.this.isTaskRunning = false;
                    // Refreshes the static online flag before the service stops.
                    isOnline();

                    // Stop service
                    stopService();
                    continue;
                }

                try {
                    // Set before each upload so setSASString will fetch a SAS if none is cached.
                    filesToUpload = true;
                    upload(imageRecord, videoRecord, surveyRecord, signatureRecord, mmsRecord);
                    // A 1 s pause between passes, then the worker waits for the admin reply so the
                    // same record is not fetched and sent again before the handler marks it.
                    Thread.sleep(1000);
                    while (mAdminReplyPending) {
                        Thread.sleep(100);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            UploadService.this.isTaskRunning = false;
            Log.i(TAG, "Thread finished executing. Stopping uploads");
        }

        /**
         * Checks connectivity, then handles at most one of image, video, signature or survey, in
         * that order, and then any MMS record.
         */
        private void upload(ImageRecord imageRecord, VideoRecord videoRecord, SurveyRecord surveyRecord, SignatureRecord signatureRecord, MMSRecord mmsRecord) {
            int apiType = -1;
            String requestUrl = mServiceUrl;
            String containerPath;
            DBRecord dbRecord = new DBRecord();
            boolean uploaded = false;
            boolean s3request = false;

            // In FTP mode with FTP files pending and the wait timeout not over, the pass returns
            // at once; for example, with a 30 s timeout and the last transfer 10 s ago, 10000 <
            // 30000, so nothing is sent.
            if (!mFTP || numFTPFiles() == 0 || ftpTimeoutElapsed()) {
                // Pending FTP files need the configured Wi-Fi network and a reachable FTP host;
                // otherwise the pass needs the API base URL to answer.
                if (mFTP && (numFTPFiles() != 0)) {
                    if (!setupFTP()) {
                        updateNotification("FTP Offline...");
                        return;
                    }
                } else if(!isOnline()) {
                    updateNotification("Offline...");
                    return;
                }
            } else {
                return;
            }

            // Images come before videos and signatures, and surveys go only when no blob record
            // was fetched, so a queue of images holds back the others.
            if (imageRecord != null) {
                requestUrl += "/image/uploadstaging";
                apiType = 101;
                dbRecord = imageRecord;
                mImageRecord = imageRecord;
                s3request = true;
            } else if (videoRecord != null) {
                requestUrl += "/video/uploadstaging";
                apiType = 102;
                dbRecord = videoRecord;
                mVideoRecord = videoRecord;
                s3request = true;
            } else if (signatureRecord != null) {
                // Signature Upload
                requestUrl += "/signature/uploadstaging";
                apiType = 103;
                dbRecord = signatureRecord;
                mSignatureRecord = signatureRecord;
                s3request = true;
            } else if (surveyRecord != null) {
                uploaded = processSurvey(surveyRecord);
                if (!uploaded) {
                    updateNotification("Error uploading survey...");
                }
            }

            // Set only for image, video and signature, which go through blob staging and then the
            // admin API.
            if (s3request) {
                // Process Azure SAS String
                try {
                    // Back off after a previous error
                    if (azureError)
                        Thread.sleep(20000); // 20 seconds after an upload error
                    else if (ralrotiaError)
                        Thread.sleep(60000); // 1 minute after a Ralrotia API error

                } catch (InterruptedException e) {
                    Log.i(TAG, "Upload error occurred. Thread interrupted on sleep when attempting to re-upload");
                }

                setSASString();
                // A null SAS is reported as missing, which sets azureError for the next pass; a
                // SAS equal to the one last rejected is discarded without an upload so that
                // setSASString fetches again.
                if ((sasString == null) || (sasString.equals(expiredSASString))) {
                    // No usable SAS string for this upload
                    if (sasString == null) {
                        notifyError("MissingSASString", "");
                    }
                    else {
                        sasString = null; // Setting it to null so the next time around, setSASString() will attempt to fetch a new SAS String
                    }
                } else {
                    // A usable SAS clears both back-off flags and the expired marker before
                    // uploading.
                    azureError = false;
                    ralrotiaError = false;
                    expiredSASString = "";
                    containerPath = createContainerPath(dbRecord.getDate());

                    // The admin call is made only after the blob upload succeeds; its path is
                    // containerPath plus the local file name, giving device id/yyyy/MM/dd/name.
                    if (uploadToStaging(containerPath, dbRecord)) {
                        uploadToAdmin(requestUrl, apiType, containerPath + "/" + Uri.parse(dbRecord.getFileName()).getLastPathSegment(), dbRecord, ApplicationEx.getDate(dbRecord.getDate(), "MM-dd-yyyy HH:mm:ss"));
                    }
                }
            } else {
                // A pass without a blob upload drops the cached SAS, so the next blob upload
                // fetches a fresh one.
                sasString = null;
            }

            // MMS is processed on every pass that gets this far, whichever other record was
            // handled.
            if (mmsRecord != null) {
                processMMS(mmsRecord);
                MMSGateway.deleteOldMMS(mContext);
            }
        }

        /**
         * Takes no arguments, unlike Context.stopService(Intent); it posts the completion text
         * under the shared id, leaves the foreground and stops the service.
         */
        private void stopService() {
            NotificationCompat.Builder notification = new NotificationCompat.Builder(mContext, "1")
                    .setSmallIcon(R.drawable.logo_ralrotia_60_2x)
                    .setContentText("File uploads complete!")
                    .setContentTitle("SmartActivator")
                    .setWhen(System.currentTimeMillis());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notification.setChannelId("1");
            }

            mNotificationManager.notify(NOTIFICATION_ID, notification.build());
            stopForeground(true);
            stopSelf();
        }

        /**
         * An empty message becomes the progress text; with mFileCount 3 it reads "Uploading... 3
         * remaining".
         */
        private void updateNotification(String msg) {
            long millis = System.currentTimeMillis();

            if(msg.equals("")) msg = "Uploading... " + mFileCount + " remaining";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Oreo requires channel
                Notification.Builder builder = new Notification.Builder(mContext, "1")
                        .setSmallIcon(R.drawable.logo_ralrotia_60_2x)
                        .setContentText(msg)
                        .setContentTitle("SmartActivator")
                        .setWhen(millis)
                        .setChannelId("1");
                mNotificationManager.notify(UploadService.NOTIFICATION_ID, builder.build());
            } else {
                NotificationCompat.Builder notification = new NotificationCompat.Builder(mContext, "1")
                        .setSmallIcon(R.drawable.logo_ralrotia_60_2x)
                        .setContentText(msg)
                        .setContentTitle("SmartActivator")
                        .setWhen(millis);
                mNotificationManager.notify(UploadService.NOTIFICATION_ID, notification.build());
            }
        }

        /**
         * Any HTTP response from the base URL within 5 s to connect and 10 s to read counts as
         * online, since the status code is not checked; any exception means offline, and the
         * result is stored in the static flag.
         */
        public boolean isOnline() {
            try {
                URL url = new URL(mServiceUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();

                connection.setReadTimeout(10000);
                connection.setConnectTimeout(5000);
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.connect();
                connection.disconnect();
                online = true;
            } catch (Exception e) {
                Log.e(TAG, "EXCEPTION: " + e);
                online = false;
            }
            return online;
        }

        /**
         * Builds the container from the SAS URI and uploads the whole file as blob
         * containerPath/file name; returns true only when that upload completes.
         */
        private boolean uploadToStaging(String containerPath, DBRecord dbRecord) {
            BlobRequestOptions options = new BlobRequestOptions();

            try {
                File file = new File(dbRecord.getFileName());
                String absolutePath = containerPath + "/" + file.getName();
                CloudBlobContainer container = new CloudBlobContainer(new URI(sasString));
                CloudBlockBlob blob = container.getBlockBlobReference(absolutePath);
                try (FileInputStream in = new FileInputStream(file)) {
                    blob.upload(in, file.length(), null, options, null);
                }
                return true;
            } catch (URISyntaxException urise) {
                Log.i(TAG, "Exception while creating URI for SAS string");
            } catch (Exception e) {
                // A StorageException, whether thrown directly or wrapped as the cause, is reported
                // with its own error code; an exception with no cause is reported as unspecified,
                // and one whose cause is not a StorageException is not reported.
                if (e.getCause() != null) {
                    if (e.getCause().getClass().equals(StorageException.class)) {
                        StorageException se = (StorageException) e.getCause();
                        notifyError(se.getErrorCode(), se.getLocalizedMessage());
                    }
                }
                else {
                    if (e.getClass().equals(StorageException.class)) {
                        StorageException se = (StorageException) e;
                        notifyError(se.getErrorCode(), se.getLocalizedMessage());
                    }
                    else {
                        String empty = "";
                        notifyError(empty, e.getLocalizedMessage());
                    }
                }
            }

            return false;
        }

        /**
         * Sends the staged file's details to the admin endpoint as POST values; the reply goes to
         * mRequestHandler under apiType.
         */
        private void uploadToAdmin(String requestUrl, int apiType, String containerPath, DBRecord dbRecord, String creationDate) {
            File file  =new File(dbRecord.getFileName());
            String floodPath = containerPath;
            Uri uri = Uri.parse(containerPath);

            HashMap<String, String> values = new HashMap<>();
            values.put("creationDate", creationDate);
            values.put("userID", dbRecord.getUserGuid());
            // fileSize and uploadedBytes are both the full local file length, because the blob
            // upload has already sent the whole file.
            values.put("fileSize", String.valueOf(file.length()));
            values.put("chunkSize", String.valueOf(MAX_CHUNK_SIZE));
            values.put("uploadedBytes", String.valueOf(file.length()));
            values.put("eventID", String.valueOf(dbRecord.getEventID()));
            // overlayID is sent only for images and videos, and only when it is non-zero.
            if((dbRecord.getClass() == ImageRecord.class) || (dbRecord.getClass() == VideoRecord.class)) {
                if(dbRecord.getOverlayID() != 0) {
                    values.put("overlayID", String.valueOf(dbRecord.getOverlayID()));
                }
            }
            // With containerPath ending in the file name, this is the file name alone, while
            // stagingURI carries the full path.
            values.put("fileName", uri.getLastPathSegment());  // Last segment of the staging path
            values.put("stagingURI", floodPath);
            if(dbRecord.getClass() == ImageRecord.class) {
                if (((ImageRecord) dbRecord).getStagingFGS()) {
                    values.put("stagingFGS", "true");
                }
            }

            // apiType picks mediaType: 101 gives 1, 102 gives 4 and 103 gives 3.
            if (apiType == 101) {
                values.put("mediaType", String.valueOf(1));
            }
            else if (apiType == 102) {
                values.put("mediaType", String.valueOf(4));
            }
            else if (apiType == 103) {
                values.put("mediaType", String.valueOf(3));
            }
            // Set before the request starts, so a fast reply clearing it cannot be overwritten by
            // this line.
            mAdminReplyPending = true;
            new MZHttpRequest(apiType, requestUrl, "POST", values, mRequestHandler).start();
        }

        /**
         * Joins the device_id config value and the record date as yyyy/MM/dd, giving device
         * id/yyyy/MM/dd.
         */
        private String createContainerPath(long creationDate) {
            String containerPath = ConfigGateway.getConfigSetting(mContext, "device_id").getValue();
            String slash = "/";
            return containerPath + slash + ApplicationEx.getDate(creationDate, "yyyy/MM/dd");
        }

        /**
         * A timeout of -1 turns the wait off; otherwise it is in seconds, so with 30 and the last
         * transfer 25 s ago, 25000 >= 30000 is false and the wait goes on.
         */
        private boolean ftpTimeoutElapsed() {
            if (-1 == mFtpInfo.getWaitTimeout())
                return true;
            return (System.currentTimeMillis() - mFtpInfo.getLastTime()) >= mFtpInfo.getWaitTimeout() * 1000L ? true : false;
        }

        /**
         * The FTP host is pinged only after the device is on, or switching to, the configured
         * network.
         */
        private boolean setupFTP() {
            if (!findWifiNetwork())
                return false;

            return FtpUploader.ping(mFtpInfo.getAddress());
        }

        private boolean ftpFile(String filePath) {
            // The timestamp is set before the transfer, so the wait timeout counts from each
            // attempt, whether it succeeds or not.
            mFtpInfo.setLastTime(System.currentTimeMillis());
            return FtpUploader.upload(mFtpInfo.getAddress(), mFtpInfo.getUser(), mFtpInfo.getPassword(), filePath, mFtpInfo.getDirectory());
        }

        private boolean httpSurvey(SurveyRecord surveyRecord) {
            boolean uploaded;
            // A file path containing "programs" goes to ProgramGateway, which is not given the
            // registration key.
            if (surveyRecord.getFileName().contains("programs")) {
                uploaded = ProgramGateway.upload(mServiceUrl, mDeviceID, surveyRecord.getFileName());
            } else {
                uploaded = SurveyGateway.upload(mServiceUrl, mDeviceID, mRegistrationKey, surveyRecord);
            }
            return uploaded;
        }

        /**
         * If Wi-Fi is off it is switched on and false is returned, so this pass is skipped and the
         * next pass checks again.
         */
        private boolean findWifiNetwork() {
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (!wifiManager.isWifiEnabled()) {
                wifiManager.setWifiEnabled(true);
                return false;
            }
            if (wifiManager.isWifiEnabled()) {
                String ssid = wifiManager.getConnectionInfo().getSSID();
                if (ssid != null && ssid.compareTo(mFtpInfo.getSSID()) == 0) {
                    return true;
                }
                List<WifiConfiguration> configuredWifiNetworks = wifiManager.getConfiguredNetworks();
                for (int i = 0; i < configuredWifiNetworks.size(); i++) {
                    // Saved configurations hold the SSID in double quotes, so the name is quoted
                    // before comparing.
                    if (configuredWifiNetworks.get(i).SSID.compareTo("\"" + mFtpInfo.getSSID() + "\"") == 0) {
                        wifiManager.enableNetwork(configuredWifiNetworks.get(i).networkId, true);
                        return true;
                    }
                }
            }
            // If no saved configuration matches, the network is added from the FTP details.
            return addWifiNetwork();
        }

        /**
         * Builds a WPA/WPA2 pre-shared-key configuration with the SSID and key in quotes;
         * addNetwork returns -1 on failure, giving false, otherwise the result of enabling that
         * network is returned.
         */
        private boolean addWifiNetwork() {

            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiConfiguration wifiConfig = new WifiConfiguration();

            wifiConfig.SSID = "\"" + mFtpInfo.getSSID() + "\"";
            wifiConfig.preSharedKey = "\"" + mFtpInfo.getKey() + "\"";
            wifiConfig.status = WifiConfiguration.Status.ENABLED;
            wifiConfig.priority = 1;
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
            wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);

            boolean result = false;
            int netId = wifiManager.addNetwork(wifiConfig);
            if (-1 != netId) {
                wifiManager.saveConfiguration();
                result = wifiManager.enableNetwork(netId, true);
            }
            return result;
        }

        /**
         * The record is marked uploaded and saved only when the gateway reports success; otherwise
         * it stays pending for the next pass.
         */
        private boolean processMMS(MMSRecord record) {
            if(MMSGateway.upload(mContext, mMMSMMSC, record)) {
                record.setUploaded(1);
                MMSGateway.updateMMS(mContext, record);
                return true;
            }
            return false;
        }

        /**
         * In FTP mode a survey not yet sent by FTP goes by FTP; every other case goes by HTTP and
         * sets the HTTP uploaded flag instead.
         */
        private boolean processSurvey(SurveyRecord surveyRecord) {
            boolean uploaded;

            if (mFTP && (surveyRecord.getFTPUploaded() == 0)) {
                if((uploaded = ftpFile(surveyRecord.getFileName()))) {
                    //Set FTP uploaded to true
                    surveyRecord.setFTPUploaded(1);
                }
            } else {
                if ((uploaded = httpSurvey(surveyRecord))) {
                    surveyRecord.setUploaded(1);
                }
            }

            // On success the local file is deleted and the record saved; on failure nothing
            // changes, so the same survey comes back on the next pass.
            if(uploaded) {
                File file = new File(surveyRecord.getFileName());
                if (file.exists()) {
                    file.delete();
                }

                SurveyGateway.updateSurvey(mContext, surveyRecord);
            }

            return uploaded;
        }
    }
}
