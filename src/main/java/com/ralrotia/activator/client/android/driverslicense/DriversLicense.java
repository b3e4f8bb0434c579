/*
 * Contract for license parsers: process fills the fields from raw barcode text and reports
 * success, and afterwards the getters and getCommaDelimitedData read the results.
 */
package com.ralrotia.activator.client.android.driverslicense;

import java.io.Serializable;

public interface DriversLicense extends Serializable {
	boolean process(String in);
	
	String getAddress();
	String getBirthDate();
	String getCity();
	String getFirstName();
	String getID();
	String getLastName();
	String getPhoneNumber();
	String getState();
	String getPostalCode();
	
	String getCommaDelimitedData();
}
