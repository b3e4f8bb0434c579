package com.ralrotia.activator.client.android;

import java.io.Serializable;

/**
 * One synced asset: an overlay, background, clip art or survey file listed by the server.
 * fileName is the leaf name (the last segment of the url), filePath the full path in the asset
 * folder. orientation is BitmapUtils.PORTRAIT (1), LANDSCAPE (2) or -1 when not known.
 */
public class Asset implements Serializable {

    private static final long serialVersionUID = 1L;

    private int mID;
    private String mType;
    private String mUrl;
    private String mFileName;
    private String mFilePath;
    private String mTimeStamp;
    private String mEvents;
    private int mOrientation;

    public Asset(int id, String type, String url, String fileName, String filePath, String timeStamp, String events, int orientation) {
        mID = id;
        mType = type;
        mUrl = url;
        mFileName = fileName;
        mFilePath = filePath;
        mTimeStamp = timeStamp;
        mEvents = events;
        mOrientation = orientation;
    }

    public int getID() {
        return mID;
    }

    public String getType() {
        return mType;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getFileName() {
        return mFileName;
    }

    public void setFileName(String fileName) {
        mFileName = fileName;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public void setFilePath(String filePath) {
        mFilePath = filePath;
    }

    public String getTimeStamp() {
        return mTimeStamp;
    }

    /**
     * Comma separated event ids, as sent by the server.
     */
    public String getEvents() {
        return mEvents;
    }

    public int getOrientation() {
        return mOrientation;
    }

    public void setOrientation(int orientation) {
        mOrientation = orientation;
    }
}
