/*
 * Plain in-memory holder for one file row: id, user guid, filename, date, upload flag, overlay id,
 * FTP flag and event id. All fields are set by a constructor, and only the upload flag can change
 * afterwards through setUploaded.
 */
package com.ralrotia.activator.client.android.db;

/**
 * DBRecord class.
 * Represents an individual image, survey, signature record.
 */
public class DBRecord {
    
    private int mID;
    private String mUserGuid, mFileName;
    private long mDate;
    private int mUploaded;
    private int mOverlayID;
    private int mFTPUploaded;
    private int mEventID = 0;
    
    /**
     * A single counter shared by every instance and by any class that can see it; nothing in this
     * class reads or changes it.
     */
    public static int uploadCount = 0;
    
    /**
     * Leaves numeric fields at 0 and both strings null.
     */
    public DBRecord() {
        
    }
    
    public DBRecord(int recordID, String userGuid, String filename, long date,
            int uploaded, int overlayID, int ftpUploaded, int eventID) {
        mID = recordID;
        mUserGuid = userGuid;
        mFileName = filename;
        mDate = date;
        mUploaded = uploaded;
        mEventID = eventID;
        mOverlayID = overlayID;
        mFTPUploaded = ftpUploaded;
    }

    /**
     * Delegates with overlay id and FTP flag set to 0, suiting rows such as signatures that have
     * an event id but neither of those columns.
     */
    public DBRecord(int recordID, String userGuid, String filename, long date,
        int uploaded, int eventID) {
        this(recordID, userGuid, filename, date, uploaded, 0, 0, eventID);
    }
    
    public int getID() {
        return mID;
    }
    
    public String getUserGuid() {
        return mUserGuid;
    }
    
    public String getFileName() {
        return mFileName;
    }
    
    public long getDate() {
        return mDate;
    }
    
    public int getUploaded() {
        return mUploaded;
    }

    public int getEventID() {
        return mEventID;
    }

    public int getOverlayID() {
        return mOverlayID;
    }

    public void setUploaded(int uploaded) {
        mUploaded = uploaded;
    }
}
