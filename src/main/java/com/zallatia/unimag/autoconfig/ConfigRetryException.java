package com.zallatia.unimag.autoconfig;

/**
 * The current setting gave no usable data; the caller tries another one.
 */
public class ConfigRetryException extends Exception {

	public ConfigRetryException(String message) {
		super(message);
	}
}
