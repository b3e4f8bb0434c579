/*
 * Always returns a new DefaultDriversLicense and ignores the extra argument.
 */
package com.ralrotia.activator.client.android.driverslicense;

public class DriversLicenseFactory {
	public static DriversLicense getDriversLicense(String extra)
	{
		return new DefaultDriversLicense();
	}
}
