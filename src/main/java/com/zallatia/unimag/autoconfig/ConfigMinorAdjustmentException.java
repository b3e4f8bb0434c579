package com.zallatia.unimag.autoconfig;

/**
 * A small fault in the decoded data; the search goes on with the next value.
 */
public class ConfigMinorAdjustmentException extends Exception {

	public ConfigMinorAdjustmentException(String message) {
		super(message);
	}
}
