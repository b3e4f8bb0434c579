package com.ralrotia.activator.client.android;

import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ralrotia.activator.client.android.events.EventManager;
import com.ralrotia.activator.client.android.utils.Constants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Singleton that keeps the local asset folder in step with the server's list. It loads the local
 * manifest, posts the device versions to the sync URL, downloads new or changed assets, and
 * reports progress and the outcome to the handler given to init().
 */
public class MZAssetManager {
    private static final String TAG = "MZAssetManager";
    private static final String SW_VERSION = "swVersion";
    private static final String OS_VERSION = "osVersion";

    private int mode;
    private static final int GET_ASSETS = 0;          // Request code for getting the asset list from the endpoint
    private static final int DOWNLOAD_ASSETS = 1;     // Request code for downloading assets

    private volatile static MZAssetManager sharedConfig = null;
    private boolean syncSuccess;
    private Handler startupHandler;
    /**
     * Percentage from 0 to 100 for the current batch. It is static, so it can be read without the
     * instance.
     */
    public static int downloadProgress;
    private int numAssetsToDownload;
    private int numAssetsDownloaded;
    private String assetDir;
    private String assetsFileName;
    private String syncURL;

    private HashMap<String, Asset> manifestAssets;
    private HashMap<String, Asset> serviceAssets;
    private JSONObject jsonResponse;

    private MZAssetManager() {
        // Making constructor private so that this class is singleton
    }

    /**
     * The first call has to happen on a thread with a Looper, because the handler field binds to
     * the Looper of the creating thread. ApplicationEx.instance must already be set.
     */
    public static MZAssetManager getInstance() {
        if (sharedConfig == null) {
            synchronized (MZAssetManager.class) {
                if (sharedConfig == null) {
                    MZAssetManager manager = new MZAssetManager();
                    manager.internalInit();  // This is really a constructor
                    sharedConfig = manager;
                }
            }
        }
        return sharedConfig;
    }

    private void internalInit() {
        syncSuccess = false;
        // Fixed at first use, so later changes to the service URL do not affect it.
        syncURL = ApplicationEx.instance.getServiceJsonURL() + "/device/sync";
        assetDir = ApplicationEx.ASSETS_BUCKET_NAME;
        assetsFileName = assetDir + "/assetManifest.xml";
        jsonResponse = new JSONObject();
        manifestAssets = new HashMap<>();
        serviceAssets = new HashMap<>();
    }

    // Receives the results of the asset list request and of every asset file download.
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case GET_ASSETS:
                    // Received the asset list from the server
                    try {
                        // An empty list or an unparsable response is reported to startupHandler as
                        // 400, and the stored manifest is left alone.
                        jsonResponse = new JSONObject((String)msg.obj);
                        JSONArray assetsJson = jsonResponse.getJSONArray("assets");
                        if (assetsJson.length() == 0) {
                            reportSuccess(false); // Notify the initializer that syncing didn't succeed
                            startupHandler.sendEmptyMessage(400);
                        } else {
                            serviceAssets = parseJsonArray(assetsJson);
                            updateAssetFileNames(serviceAssets);
                            checkForDownloads();
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                        reportSuccess(false); // Notify the initializer that syncing didn't succeed
                        startupHandler.sendEmptyMessage(400);
                    }
                    break;

                case DOWNLOAD_ASSETS:
                    // Reporting a successful file download. Update progress and report messages
                    Log.i(TAG, (String)msg.obj);
                    // Each successful file advances the count, e.g. 3 of 4 done gives 75. On the
                    // last file the counters reset and success is reported before the 100 progress
                    // message is sent.
                    numAssetsDownloaded++;
                    downloadProgress = (int)(((float)numAssetsDownloaded / (float)numAssetsToDownload) * 100);
                    if (numAssetsDownloaded == numAssetsToDownload) {
                        numAssetsDownloaded = 0;
                        numAssetsToDownload = 0;
                        reportSuccess(true);
                    }
                    Message progressMsg = Message.obtain(startupHandler, 200, downloadProgress);
                    startupHandler.sendMessage(progressMsg);
                    break;

                case MZHttpRequest.FILE_DOWNLOAD_ERROR:
                    // Any failed file marks the sync as failed and falls back to the assets of the
                    // previous manifest.
                    reportSuccess(false); // Notify the initializer that syncing didn't succeed
                    startupHandler.sendEmptyMessage(400);
                    Log.e(TAG, (String)msg.obj);
                    break;

                // doRequest sends 1001 when the list request throws, and it is passed on to
                // startupHandler unchanged.
                case Constants.REQUEST_FAILED:
                    reportSuccess(false); // Notify the initializer that syncing didn't succeed
                    startupHandler.sendEmptyMessage(Constants.REQUEST_FAILED);
                    Log.e(TAG, (String)msg.obj);
                    break;

                default:
                   super.handleMessage(msg);
            }
        }
    };

    /**
     * Must be called before sync(), because every result is sent to this handler.
     */
    public void init(Handler initializer) {
        this.startupHandler = initializer;
    }

    public boolean didSync() { return syncSuccess; }

    /**
     * didSync() returns true from here until reportSuccess stores the real outcome.
     */
    public void sync() {
        syncSuccess = true;
        // Create the asset folder if needed, load the local manifest if there is one,
        // then ask the server for the current asset list.
        File directory = new File(assetDir);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        File assetListFile = new File(assetsFileName);
        if (assetListFile.exists()) {
            // Fill in manifestAssets with the assets in the manifest file
            manifestAssets = loadManifestAssets(assetListFile);
            if (manifestAssets == null) {
                manifestAssets = new HashMap<>();
            }
            updateAssetFileNames(manifestAssets);
        }
        retrieveAssetsFromServer();
    }

    /**
     * Reads the whole file as one string, dropping line breaks. Returns null if the file is
     * unreadable or is not JSON with an "assets" array.
     */
    private HashMap<String, Asset> loadManifestAssets(File assetListFile) {
        // First load up the manifest file into a string
        BufferedReader reader = null;
        HashMap<String, Asset> assets = null;
        try {
            reader = new BufferedReader(new FileReader(assetListFile));
            final StringBuilder stringBuilder = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
            }
            String assetListFileContents = stringBuilder.toString();
            // This also replaces jsonResponse, so the manifest's events are loaded if the server
            // request later fails.
            jsonResponse = new JSONObject(assetListFileContents);
            JSONArray assetsJson = jsonResponse.getJSONArray("assets");
            assets = parseJsonArray(assetsJson);
        } catch (Exception e) {
            Log.e(TAG, "Exception thrown when reading from manifest assets file", e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.e(TAG, e.toString());
                }
            }
        }
        return assets;
    }

    private void retrieveAssetsFromServer() {
        HashMap<String, String> args = new HashMap<String, String>();
        // Sent to the server as the JSON body of a POST.
        args.put(SW_VERSION, ApplicationEx.instance.getVersionName());
        args.put(OS_VERSION, Build.VERSION.RELEASE);
        MZHttpRequest getAssetsList = new MZHttpRequest(GET_ASSETS, syncURL, MZHttpRequest.POST, args, handler);
        getAssetsList.start();
    }

    /**
     * This helper method simply parses out from a JSON structure all the elements corresponding to Asset.java's fields and is used
     * by both parsing the serverList (coming from the endpoint) and the manifestFile (stored in a local json file)
     *
     * @param assetsJson
     */
    private HashMap<String, Asset> parseJsonArray(JSONArray assetsJson) {
        // Entries are keyed by uri, so a later entry with the same uri replaces an earlier one. A
        // parse error stops the loop and returns only the entries read so far.
        String url;
        String fileName;
        String filePath;
        String timestamp;
        String events;
        int id;
        String type;
        HashMap<String, Asset> assets = new HashMap<>();

        try {
            for (int i = 0; i < assetsJson.length(); i++) {
                JSONObject object = assetsJson.getJSONObject(i);
                id = object.getInt("id");
                url = object.getString("uri");
                // File names are derived from the URL
                fileName = Uri.parse(url).getLastPathSegment();
                // Entries whose last path segment resolves outside assetDir, such as "..", are
                // skipped, so no file path points outside the folder.
                if (!isInAssetDir(fileName)) {
                    Log.w(TAG, "Skipping asset with a file name outside the asset folder: " + url);
                    continue;
                }
                filePath = assetDir + "/" + fileName;
                events = object.getString("events");
                timestamp = object.getString("timestamp");
                type = object.getString("type");
                assets.put(url, new Asset(id, type, url, fileName, filePath, timestamp, events, -1));
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception when parsing JSON assets array", e);
        }
        return assets;
    }

    private boolean isInAssetDir(String fileName) {
        if (fileName == null) {
            return true;
        }
        try {
            // Canonical paths resolve ".." and symbolic links. For example, "a.png" passes, but a
            // name resolving to assetDir itself or to its parent fails.
            String base = new File(assetDir).getCanonicalPath();
            String target = new File(assetDir, fileName).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            Log.e(TAG, "Could not resolve asset file path", e);
            return false;
        }
    }

    /**
     * This method compares the timestamps of assets from the service with those in the manifest.
     * An asset is downloaded unless its file exists and the manifest lists it with the same time stamp.
     */
    private void checkForDownloads() {
        ArrayList<Asset> assetsToDownload = new ArrayList<>();
        // An asset is skipped only when its file exists and the manifest holds the same uri with
        // an identical timestamp string.
        for (java.util.Map.Entry<String, Asset> asset : serviceAssets.entrySet()) {
            Asset serviceAsset = asset.getValue();
            Asset manifestAsset = manifestAssets.get(serviceAsset.getUrl());
            boolean doDownload = true;
            File file = new File(assetDir + "/" + serviceAsset.getFileName());
            if (file.exists() && manifestAsset != null
                    && manifestAsset.getTimeStamp().compareTo(serviceAsset.getTimeStamp()) == 0) {
                // File is present and its time stamp is unchanged, no need to download.
                doDownload = false;
            }
            if (doDownload) {
                assetsToDownload.add(serviceAsset);
            }
        }
        // With nothing to fetch, success is reported at once with a single 100 progress message.
        if (assetsToDownload.size() == 0) {
            reportSuccess(true); // Nothing to download, the sync is complete
            startupHandler.sendMessage(Message.obtain(startupHandler, 200, 100));
        } else {
            // Must be set before any download starts, because each completion message divides by
            // it.
            numAssetsDownloaded = 0;
            numAssetsToDownload = assetsToDownload.size();
            downloadAssets(assetsToDownload);
        }
    }

    /**
     * Starts one thread per asset, all at once, so completions arrive in any order.
     */
    private void downloadAssets(ArrayList<Asset> assets) {
        for (Asset asset : assets) {
            MZHttpRequest getThisAsset = new MZHttpRequest(DOWNLOAD_ASSETS, asset.getUrl(), "",
                    null, true, asset, handler);
            getThisAsset.start();
        }
    }

    /**
     * Sets each asset's file name and path from its URL, so that they point into the current asset folder.
     *
     * @param assets
     */
    private void updateAssetFileNames(HashMap<String, Asset> assets) {
        for (java.util.Map.Entry<String, Asset> asset : assets.entrySet()) {
            String key = asset.getKey();
            Asset manifestAsset = asset.getValue();
            // The map key is the asset's uri.
            String fileName = Uri.parse(key).getLastPathSegment();
            if (!isInAssetDir(fileName)) {
                continue;
            }
            manifestAsset.setFileName(fileName);
            manifestAsset.setFilePath(assetDir + "/" + fileName);
        }
    }
    /**
     * Loads events from whatever JSON jsonResponse last held. On success, that response becomes
     * the manifest and the service list replaces manifestAssets. On failure, the previous
     * manifest's assets are kept if there are any.
     */
    private void reportSuccess(boolean isAllDownloadsSuccessful) {
        syncSuccess = isAllDownloadsSuccessful;
        // Get the events from the response as well
        if (jsonResponse.length() != 0) {
            try {
                JSONArray eventsJson = jsonResponse.getJSONArray("events");
                EventManager.getInstance().loadEvents(eventsJson);
            } catch (Exception e) {
                Log.e(TAG, "Exception when retrieving JSON events array", e);
            }
        }
        if (isAllDownloadsSuccessful) {
            // The manifest is written from jsonResponse, so jsonResponse must still hold the
            // server response at this point.
            saveManifestFile();
            // The service's list is now the accurate one
            manifestAssets = serviceAssets;
            ApplicationEx.instance.saveAssets(manifestAssets);
        } else if (!isAllDownloadsSuccessful) {
            if (manifestAssets != null && !manifestAssets.isEmpty()) {
                // Fall back to the assets from the previous manifest
                ApplicationEx.instance.saveAssets(manifestAssets);
            }
        }
    }

    private void saveManifestFile() {
        // Write the last response to the local manifest file
        FileOutputStream outputStream = null;
        OutputStreamWriter outputStreamWriter = null;
        try {
            // Overwrites the manifest file. Despite the .xml name, it holds JSON.
            outputStream = new FileOutputStream(assetsFileName);
            outputStreamWriter = new OutputStreamWriter(outputStream);
            outputStreamWriter.write(jsonResponse.toString());
            outputStreamWriter.flush();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        } finally {
            try {
                if (outputStreamWriter != null) {
                    outputStreamWriter.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                Log.e(TAG, e.toString());
            }
        }
    }
}
