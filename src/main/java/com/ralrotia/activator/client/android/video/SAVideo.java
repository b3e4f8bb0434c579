/*
 * Serializable record of one video: its file name, an overlay index, a time value and an event ID.
 * Only the event ID can change after construction.
 */
package com.ralrotia.activator.client.android.video;

import java.io.Serializable;

public class SAVideo implements Serializable
{
	/**
	 * Constant named VIDEO_DATA that holds the same text as its name.
	 */
	public static final String VIDEO_DATA = "VIDEO_DATA";
	private String mFileName =""; 
	/**
	 * A value of -1 means no overlay or time was given; the constructor always overwrites both.
	 */
	private int mOverlay=-1;
	private long mTime=-1;			
	/**
	 * Stays 0 until setEventID is called.
	 */
	private int mEventID =0;
	
	public SAVideo( String fileName, int overlay, long time )
	{
		mFileName = fileName;
		mOverlay = overlay;
		mTime = time;
	}
	
	public String getFileName()
	{
		return mFileName;
	}
	
	public int getOverlay()
	{
		return mOverlay;
	}
	
	
	public long getTime()
	{
		return mTime;
	}
	
	
	public int getEventID() {
		return mEventID;
	}

	public void setEventID(int eventID) {
		this.mEventID = eventID;
	}
	

}
