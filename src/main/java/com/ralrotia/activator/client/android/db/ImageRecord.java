package com.ralrotia.activator.client.android.db;

/**
 * One stored image entry. Only the uploaded and FTP uploaded values can change after construction.
 * uploadCount and uploadFTPCount are static, so every ImageRecord shares them.
 */
public class ImageRecord extends DBRecord {
	private int mID;
	private String mUserGuid;
	private String mFileName;
	private long mDate;
	private int mUploaded;
	private int mOverlayID;
	private int mFTPUploaded;
	/**
	 * The 0 default is always overwritten, because the only constructor assigns eventID.
	 */
	private int mEventID = 0;
	private boolean mStagingFGS;
	
	/**
	 * These counters are static. They are shared by all ImageRecord instances, separate from the
	 * counters of the other record classes, and nothing here resets them.
	 */
	public static int uploadCount = 0;
	public static int uploadFTPCount = 0;

	/**
	 * Constructor for ImageRecord
	 * 
	 * @param ID
	 * @param userGuid
	 * @param fileName
	 * @param date
	 * @param uploaded
	 * @param overlayID
	 * @param ftpUploaded
	 * @param eventID
	 * @param stagingFGS
	 */
	public ImageRecord(int ID, String userGuid, String fileName, long date, int uploaded, int overlayID, int ftpUploaded, int eventID, boolean stagingFGS) {
		// uploaded, overlayID, ftpUploaded and eventID are all ints, so passing them in the wrong
		// order still compiles.
		mID = ID;
		mUserGuid = userGuid;
		mFileName = fileName;
		mDate = date;
		mUploaded = uploaded;
		mOverlayID = overlayID;
		mFTPUploaded = ftpUploaded;
		mEventID = eventID;
		mStagingFGS = stagingFGS;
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
	 * Retrieve the User GUID value
	 * 
	 * @return User GUID value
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
	 * Retrieve the eventID value
	 * 
	 * @return eventID value
	 */
	public int getEventID() {
		return mEventID;
	}
	
	/**
	 * Retrieve the staging FGS value
	 * 
	 * @return staging FGS value
	 */
	public boolean getStagingFGS() {
		return mStagingFGS;
	}
	
	/**
	 * Set the uploaded value
	 * 
	 * @param uploaded
	 */
	public void setUploaded(int uploaded) {
		// This is one of only two mutators; every other field is fixed at construction.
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
