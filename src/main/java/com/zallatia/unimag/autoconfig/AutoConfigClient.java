package com.zallatia.unimag.autoconfig;

/**
 * Receives AutoConfig's reports, on the AutoConfig thread.
 */
public interface AutoConfigClient {

	/**
	 * The config that works, or null when none was found. Its toXMLString() is the reader's config
	 * file.
	 */
	public void reportConfig(ConfigParameter config);

	/**
	 * Share of the settings tried so far, 1 to 99.
	 */
	public void reportProgress(int percent);

	/**
	 * The setting about to be checked.
	 */
	public void reportCurrentTestingConfig(ConfigParameter config);
}
