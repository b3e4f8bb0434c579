package com.ralrotia.activator.client.android.db;

/**
 * One stored video entry. Only the uploaded and FTP uploaded values can change after construction.
 */
public class VideoRecord extends DBRecord {
	private int mID;
	private String mUserGuid;
	private String mFileName;
	private long mDate;
	private int mUploaded;
	private int mFTPUploaded;
	private int mOverlayID;
	/**
	 * The 0 default is always overwritten, because the only constructor assigns eventID.
	 */
	private int mEventID = 0;

	/**
	 * Both counters are static and shared by every VideoRecord, separate from those of the other
	 * record classes.
	 */
	public static int uploadCount = 0;
	public static int uploadFTPCount = 0;

	/**
	 * Constructor for VideoRecord
	 * 
	 * @param ID
	 * @param userGuid
	 * @param fileName
	 * @param date
	 * @param uploaded
	 * @param overlayID
	 * @param ftpUploaded
	 * @param eventID
	 */
	public VideoRecord(int ID, String userGuid, String fileName, long date, 
						int uploaded, int overlayID, int ftpUploaded, int eventID) {
		// The parameters arrive as overlayID then ftpUploaded, the reverse of the field order.
		// Both are ints, so a swapped argument compiles silently.
		mID = ID;
		mUserGuid = userGuid;
		mFileName = fileName;
		mDate = date;
		mUploaded = uploaded;
		mOverlayID = overlayID;
		mFTPUploaded = ftpUploaded;
		mEventID = eventID;
	}
	
	/**
	 * Retrieve the ID value
	 * 
	 * @return ID value
	 */
	public int getID() {
		return mID;
	}

	/**
	 * Retrieve the user GUID value
	 * 
	 * @return user GUID value
	 */
	public String getUserGuid() {
		return mUserGuid;
	}

	/**
	 * Retrieve the file name value
	 * 
	 * @return file name value
	 */
	public String getFileName() {
		return mFileName;
	}
	
	/**
	 * Retrieve the date value
	 * 
	 * @return date value
	 */
	public long getDate() {
		return mDate;
	}
	
	/**
	 * Retrieve the uploaded value
	 * 
	 * @return uploaded value
	 */
	public int getUploaded() {
		return mUploaded;
	}
	
	/**
	 * Retrieve the overlay ID value
	 * 
	 * @return overlay ID value
	 */
	public int getOverlayID() {
		return mOverlayID;
	}
	
	/**
	 * Retrieve the FTP uploaded value
	 * 
	 * @return FTP uploaded value
	 */
	public int getFTPUploaded() {
		return mFTPUploaded;
	}
	
	/**
	 * Retrieve the event ID
	 * 
	 * @return event ID value
	 */
	public int getEventID() {
		return mEventID;
	}
	
	/**
	 * Set the uploaded value
	 * 
	 * @param uploaded
	 */
	public void setUploaded(int uploaded) {
		mUploaded = uploaded;
	}
	
	/**
	 * Set the FTP uploaded value
	 * 
	 * @param ftpUploaded
	 */
	public void setFTPUploaded(int ftpUploaded) {
		mFTPUploaded = ftpUploaded;
	}
}
