/*
 * Holds a PIN and a GUID string, both set only by the constructor and possibly null.
 */
package com.ralrotia.activator.client.android;

public class User {
	private String mPin  = null; 
	private String mGuid = null;
	
	public User(String pin, String guid) {
		mPin  = pin;
		mGuid = guid;
	}
	
	public String getPin() {
		return mPin;
	}
	
	public String getGuid() {
		return mGuid;
	}
}
