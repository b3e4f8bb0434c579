package com.zallatia.unimag.autoconfig;

/**
 * The recorded data cannot be decoded.
 */
public class InvalidDataException extends Exception {

	public InvalidDataException(String message) {
		super(message);
	}
}
