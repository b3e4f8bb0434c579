/*
 * Parses license barcode text into the same fields as DefaultDriversLicense, but strictly. process
 * requires the combined name, address, city, state, postal code and birth date, checks them in
 * that order, and fails at the first one missing. The birth date must be in yyyyMMdd form and is
 * rewritten as MM/dd/yyyy, while the ID is optional.
 */
package com.ralrotia.activator.client.android.driverslicense;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FloridaDriversLicense implements DriversLicense, Serializable {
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
	 * These codes have no leading newline, so each one matches its first occurrence anywhere in
	 * the text.
	 */
	private static final String NAME = "DAA";
	private static final String ADDRESS = "DAG";
	private static final String CITY = "DAI";
	private static final String STATE = "DAJ";
	private static final String POSTAL_CODE = "DAK";
	private static final String ID = "DAQ";
	private static final String BIRTH_DATE = "DBB";
	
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
		
		// Each break leaves the fields set so far in place and returns false.
		do {
			String name = getData(in, NAME);
			if (null == name) {
				break;
			}
			
			// "SMITH,JOHN" gives the last name SMITH and the first name JOHN, and a name without a
			// comma fails the parse.
			String[] names = name.split("\\,");
			if (2 > names.length) {
				break;
			}
			
			mLastName = names[0];
			mFirstName = names[1];
			
			String address = getData(in, ADDRESS);
			if (null == address) {
				break;
			}
			
			mAddress = address;
			
			String city = getData(in, CITY);
			if (null == city) {
				break;
			}
			
			mCity = city;
			
			String state = getData(in, STATE);
			if (null == state) {
				break;
			}
			
			mState = state;
			
			String postalCode = getData(in, POSTAL_CODE);
			if (null == postalCode) {
				break;
			}
			
			mPostalCode = postalCode;
			
			String bday = getData(in, BIRTH_DATE);
			if (null == bday) {
				break;
			}
			mBirthDate = bday;
			
			// Only yyyyMMdd is tried here: "19850312" becomes "03/12/1985", and a value that
			// cannot be parsed fails the whole parse.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			try {
				Date dt = sdf.parse(mBirthDate);
				sdf = new SimpleDateFormat("MM/dd/yyyy");
				mBirthDate = sdf.format(dt);
			} catch (ParseException e) {
				e.printStackTrace();
				break;
			}
			
			
			
			
			// The ID is read last and set only when present, and its absence does not fail the
			// parse.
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
		
		// The newline search starts at the match itself, since these keys have no leading newline
		// to skip.
		int newline = in.indexOf('\n', idx);
		if (-1 == newline)
		{
			return null;
		}
		
		out = in.substring(idx + key.length(), newline);
		
		return out;
	}
	
	public String getCommaDelimitedData() {
		// Same field order as DefaultDriversLicense, and unset fields print as "null".
		return mID + "," + mFirstName + "," + mLastName + "," + 
				mAddress + "," + mCity + "," + mState + "," + mPostalCode + "," + mBirthDate;
	}
}
