/*
 * Parses the decoded text of a license barcode into name, address, birth date and ID fields.
 * process looks up each field by its element code with getData and keeps the previous value when a
 * code is absent. It also rewrites the birth date as MM/dd/yyyy and returns true unless the input
 * is empty or the birth date fails to parse.
 */
package com.ralrotia.activator.client.android.driverslicense;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DefaultDriversLicense implements DriversLicense, Serializable {
	private String mID = null;
	private String mFirstName = null;
	private String mLastName = null;
	private String mAddress = null;
	private String mCity = null;
	private String mState = null;
	private String mPostalCode = null;
	private String mPhoneNumber = null;
	private String mBirthDate = null;
	
	/**
	 * Codes that start with a newline only match at the beginning of a line. NAME and ID have no
	 * leading newline and can match anywhere in the text.
	 */
	private static final String NAME = "DAA";
	private static final String LAST_NAME = "\nDCS";
	/**
	 * Tried in order, and the first code found supplies the first name.
	 */
	private static final String[] FIRST_NAMES = new String[] {"\nDCT", "\nDAC"};
	private static final String ADDRESS = "\nDAG";
	private static final String CITY = "\nDAI";
	private static final String STATE = "\nDAJ";
	private static final String POSTAL_CODE = "\nDAK";
	private static final String ID = "DAQ";
	private static final String BIRTH_DATE = "\nDBB";
	
	@Override
	public String getAddress() {
		return mAddress;
	}

	@Override
	public String getBirthDate() {
		return mBirthDate;
	}

	@Override
	public String getCity() {
		return mCity;
	}

	@Override
	public String getFirstName() {
		return mFirstName;
	}

	@Override
	public String getID() {
		return mID;
	}

	@Override
	public String getLastName() {
		return mLastName;
	}

	@Override
	public String getPhoneNumber() {
		return mPhoneNumber;
	}

	@Override
	public String getState() {
		return mState;
	}
	
	@Override
	public String getPostalCode() {
		return mPostalCode;
	}
	
	@Override
	public boolean process(String in) {
		
		if (in == null || in.length() == 0){
			return false;
		} 
		
		// do/while(false) serves as a block that break can leave. A break jumps to return false,
		// and any fields set earlier keep their values.
		do {
			String name = getData(in, NAME);
			if (null == name) {
				
				//	No combined name field; use the separate last and first name fields
				String lastName = getData(in, LAST_NAME);
				if (null != lastName)
				{
					mLastName = lastName;
				}
				
				for (String first : FIRST_NAMES)
				{
					String firstName = getData(in, first);
					if (null != firstName)
					{
						mFirstName = firstName;
						// Only the text before the first space is kept, so "JOHN PAUL" becomes
						// "JOHN".
						if (mFirstName.contains(" "))
						{	
							mFirstName = mFirstName.substring(0, mFirstName.indexOf(' '));
						}
						break;
					}
				}
			} else {
				// A combined name is read as last,first: "SMITH,JOHN" sets the last name to SMITH
				// and the first name to JOHN. With no comma, both stay unchanged.
				String[] names = name.split("\\,");
				if (names.length >= 2) {
					mLastName = names[0];
					mFirstName = names[1];
				}
			}
			
			String address = getData(in, ADDRESS);
			if (null != address)
			{
				mAddress = address;
			}
			
			String city = getData(in, CITY);
			if (null != city)
			{	
				mCity = city;
			}
			
			String state = getData(in, STATE);
			if (null != state)
			{	
				mState = state;
			}
			
			String postalCode = getData(in, POSTAL_CODE);
			if (null != postalCode)
			{	
				mPostalCode = postalCode;
			}
			
			String bday = getData(in, BIRTH_DATE);
			if (null != bday)
			{
				mBirthDate = bday;
				
				// The first four characters choose the layout. "19850312" gives 1985 > 1900, so
				// yyyyMMdd is used, while "03121985" gives 312, so MMddyyyy is used; both become
				// "03/12/1985".
				SimpleDateFormat sdf = Integer.parseInt(mBirthDate.substring(0,4)) > 1900 ? new SimpleDateFormat("yyyyMMdd"): new SimpleDateFormat("MMddyyyy");
				try {
					Date dt = sdf.parse(mBirthDate);
					sdf = new SimpleDateFormat("MM/dd/yyyy");
					mBirthDate = sdf.format(dt);
				} catch (ParseException e) {
					e.printStackTrace();
					break;
				}
			}
			
			String id = getData(in, ID);
			if (null != id)
			{	
				mID = id;
			}
			
			return true;
		} while (false);
		
		return false;
	}
	
	private String getData(String in, String key)
	{
		String out = null;
		int idx = in.indexOf(key);
		if (-1 == idx)
		{
			return null;
		}
		
		// The search starts past idx so the key's own leading newline is not taken as the end of
		// the value. For example, key "\nDCS" in "\nDCSSMITH\n" yields "SMITH".
		int newline = in.indexOf('\n', idx+1);
		// A value with no newline after it, such as the final line of the text, yields null.
		if (-1 == newline)
		{
			return null;
		}
		
		out = in.substring(idx + key.length(), newline);
		
		return out;
	}
	
	public String getCommaDelimitedData() {
		// Fields never set appear as the text "null" through string concatenation, and the phone
		// number is not included.
		return mID + "," + mFirstName + "," + mLastName + "," + 
				mAddress + "," + mCity + "," + mState + "," + mPostalCode + "," + mBirthDate;
	}
}
