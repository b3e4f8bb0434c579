package com.zallatia.unimag.autoconfig;

/**
 * Config helper for Toshiba devices; it tries the default lists of ConfigHelper.
 */
public class ToshibaConfigHelper extends ConfigHelper {

	public ToshibaConfigHelper(String manufacturer, String model) {
		super(manufacturer, model);
	}
}
