/*
 * Device-specific ConfigHelper whose static block, run once at class initialization, overwrites
 * the inherited output and input frequency lists.
 */
package com.zallatia.unimag.autoconfig;

public class MotorolaConfigHelper extends ConfigHelper {

	// replaces the frequency lists inherited from ConfigHelper
	static {
		OUTPUT_FREQUENCY_LIST = new int[] {
			24000,
			48000,
			44100,
		};
		INPUT_FREQUENCY_LIST = new int[] {
				32000,
				24000,
				22050,
				48000,
				44100,
		};
	}
	
	public MotorolaConfigHelper(String model, String id) {
		super(model, id);
	}

}
