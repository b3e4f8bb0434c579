package com.zallatia.unimag.autoconfig;

/**
 * Config helper for LGE devices; it tries the default lists of ConfigHelper.
 */
public class LGEConfigHelper extends ConfigHelper {

	public LGEConfigHelper(String manufacturer, String model) {
		super(manufacturer, model);
	}
}
