/*
 * Serializable value object for one captured photo, returned in an Intent under PHOTO_DATA. The
 * constructor fixes the file name, overlay ID and time. Upload and FTP start as true, the event ID
 * as 0 and the staging flag as false, and only these four can be changed later through setters.
 */
package com.ralrotia.activator.client.android;

import java.io.Serializable;

public class Photo implements Serializable  {

    public static final String PHOTO_DATA = "PHOTO_DATA";

    private String mFileName = "";   
	/**
	 * These -1 defaults never survive, because the only constructor always overwrites both fields.
	 */
	private int mOverlay = -1; 
	private long mTime = -1; 
	private boolean mUpload = true;
	private boolean mFTP = true;
	private int mEventID = 0;
	private boolean mStagingFGS;
	
	public Photo(String fileName, int overlay, long time) {	
		mFileName = fileName;
		mOverlay = overlay;
		mTime = time; 
	}
	
	public String getFileName() {
		return mFileName;    	
	}
	
	public int getOverlay() {
		return mOverlay;    	
	}
	
	public long getTime() {
		return mTime;    	
	}
	
	public boolean getUpload() {
		return mUpload;    	
	}
	
	public boolean getFTP() {
		return mFTP;    	
	}
	
	public int getEventID() {
		return mEventID;    	
	}
	
	public boolean stagingFGS() {
		return mStagingFGS;    	
	}
	
	public void setUpload(boolean upload) {
		mUpload = upload;    	
	}
	
	public void setFTP(boolean ftp) {
		mFTP = ftp;    	
	}
	
	public void setEventID(int id) {
		mEventID = id;    	
	}
	
	public void setStagingFGS(boolean fgs) {
		mStagingFGS = fgs;    	
	}
	
}
