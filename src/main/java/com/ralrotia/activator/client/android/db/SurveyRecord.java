package com.ralrotia.activator.client.android.db;

/**
 * One stored survey entry. Unlike ImageRecord or VideoRecord, it does not extend DBRecord.
 */
public class SurveyRecord {
	private int mID;
	private String mUserGuid;
	private String mFileName;
	private long mDate;
	private int mUploaded;
	private int mFTPUploaded;
	
	/**
	 * Both counters are static, so all SurveyRecord instances share them. They are not tied to any
	 * single record.
	 */
	public static int uploadCount = 0;
	public static int uploadFTPCount = 0;
	
	/**
	 * Constructor for SurveyRecord
	 * 
	 * @param ID
	 * @param userGuid
	 * @param fileName
	 * @param date
	 * @param uploaded
	 * @param ftpUploaded
	 */
	public SurveyRecord(int ID, String userGuid, String fileName, long date, int uploaded, int ftpUploaded) {
		// uploaded and ftpUploaded are adjacent ints, so swapping them at a call site still
		// compiles.
		mID = ID;
		mUserGuid = userGuid;
		mFileName = fileName;
		mDate = date;
		mUploaded = uploaded;
		mFTPUploaded = ftpUploaded;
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
	 * Retrieve the FTP uploaded value
	 * 
	 * @return FTP uploaded value
	 */
	public int getFTPUploaded() {
		return mFTPUploaded;
	}
	
	/**
	 * Set the uploaded value
	 * 
	 * @param uploaded
	 */
	public void setUploaded(int uploaded) {
		// Only the uploaded and FTP uploaded values can change after construction.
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
