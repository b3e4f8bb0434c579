package com.ralrotia.activator.client.android.db;

/**
 * SignatureRecord is the database object used to store signature records.
 * Includes the necessary getters and setters for the values.
 */
public class SignatureRecord extends DBRecord {
	private int mID;
	private String mUserGuid;
	private String mFileName;
	private long mDate;
	private int mUploaded;
	/**
	 * The 0 default is always overwritten, because the only constructor assigns eventID.
	 */
	private int mEventID = 0;

	/**
	 * Both counters are static and shared by every SignatureRecord. They are separate from the
	 * same-named counters in the other record classes.
	 */
	public static int uploadCount = 0;
	public static int uploadFTPCount = 0;

	/**
	 * Constructor for SignatureRecord
	 * 
	 * @param ID
	 * @param userGuid
	 * @param fileName
	 * @param date
	 * @param uploaded
	 * @param eventID
	 */
	public SignatureRecord(int ID, String userGuid, String fileName, long date, int uploaded, int eventID) {
		mID = ID;
		mUserGuid = userGuid;
		mFileName = fileName;
		mDate = date;
		mUploaded = uploaded;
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
		// This is the only mutator; all other fields keep their constructor values.
		mUploaded = uploaded;
	}



}
