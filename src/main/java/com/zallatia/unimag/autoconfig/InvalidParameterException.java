package com.zallatia.unimag.autoconfig;

/**
 * A required argument is missing or unusable.
 */
public class InvalidParameterException extends Exception {

	public InvalidParameterException(String message) {
		super(message);
	}
}
