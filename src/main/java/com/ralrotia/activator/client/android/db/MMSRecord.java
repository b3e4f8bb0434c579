package com.ralrotia.activator.client.android.db;

/**
 * MMSRecord is the database object used to store MMS records.
 * Includes the necessary getters and setters for the values.
 */
public class MMSRecord {
	/**
	 * Unlike ImageRecord, this class does not extend DBRecord, so it cannot be passed where a
	 * DBRecord is expected.
	 */
	private int mID;
	private String mFileName;
	private long mDate;
	private int mUploaded;
	private String mFrom;
	private String mTo;
	private String mSubject;
	private String mBody;

	/**
	 * This counter is static, so all MMSRecord instances share it. This class never reads or
	 * changes it.
	 */
	public static int uploadCount = 0;
	/**
	 * Constructor for MMSRecord
	 * 
	 * @param ID
	 * @param fileName
	 * @param date
	 * @param uploaded
	 * @param from
	 * @param to
	 * @param subject
	 * @param body
	 */
	public MMSRecord(int ID, String fileName, long date, int uploaded, String from, 
					 String to, String subject, String body) {
		// fileName, from, to, subject and body are all Strings. A swapped argument therefore
		// compiles without error.
		mID = ID;
		mFileName = fileName;
		mDate = date;
		mUploaded = uploaded;
		mFrom = from;
		mTo = to;
		mSubject = subject;
		mBody = body;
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
	 * Set the uploaded value
	 * 
	 * @param uploaded
	 */
	public void setUploaded(int uploaded) {
		// This is the only mutator; all other fields keep their constructor values.
		mUploaded = uploaded;
	}
	
	/**
	 * Retrieve the from value
	 * 
	 * @return from value
	 */
	public String getFrom() {
		return mFrom;
	}
	
	/**
	 * Retrieve the to value
	 * 
	 * @return to value
	 */
	public String getTo() {
		return mTo;
	}
	
	/**
	 * Retrieve the subject value
	 * 
	 * @return subject value
	 */
	public String getSubject() {
		return mSubject;
	}
	
	/**
	 * Retrieve the body value
	 * 
	 * @return body value
	 */
	public String getBody() {
		return mBody;
	}	
}
