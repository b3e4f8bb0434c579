package com.zallatia.unimag.autoconfig;

/**
 * Config helper with the input frequency list used for Samsung devices.
 */
public class SamsungConfigHelper extends ConfigHelper {

	/*
	 * The input frequencies to try: 22050, 44100 and 48000.
	 */
	static {
		// Assigns the static list inherited from ConfigHelper; once this class loads, every helper
		// shares it.
		INPUT_FREQUENCY_LIST = new int[]{22050, 44100, 48000};
	}

	public SamsungConfigHelper(String manufacturer, String model) {
		super(manufacturer, model);
	}
}
