package com.zallatia.unimag.util;

import IDTech.MSR.XMLManager.StructConfigParameters;
import IDTech.MSR.uniMag.CommandManageHelper;
import IDTech.MSR.uniMag.CommandManageXCommHelper;

/**
 * Command framing and wave data for the auto-config, done by the uniMag SDK's own helpers
 * (CommandManageHelper, CommandManageXCommHelper).
 */
public class CommUtil {

	/**
	 * Power-up tone frequencies, the same values as CommandManageHelper's.
	 */
	public static class PowerUpFrequency {
		public static final int PowerupWith2_4K = 1;
		public static final int PowerupWith2K = 2;
	}

	/**
	 * nLeadTail/20 "KK" pairs, the preamble, the command with the baud-rate code, "03" and the
	 * LRC, then nTail/20 "KK" pairs; null when nLeadTail is under 20.
	 */
	public static String packageCommandSetBaudRate(int nLeadTail, String strCommand, String strBaudRate, int nTail) {
		return new CommandManageHelper(null).packageCommandSetBaudRate(nLeadTail, strCommand, strBaudRate, nTail);
	}

	/**
	 * 8-bit stereo wave data of a packaged command for the given output rate and wave direction
	 * (1 swaps the polarity); null when the command gives no symbols.
	 */
	public static byte[] createCommandWaveData(String strCommand, int nFrequency, int nDirection) {
		StructConfigParameters params = new StructConfigParameters();
		params.setFrequenceOutput(nFrequency);
		params.setDirectionOutputWave(nDirection);
		CommandManageXCommHelper helper = new CommandManageXCommHelper();
		helper.setConfigParams(params);
		return helper.createWaveData(strCommand);
	}

	/**
	 * Frames per half cycle of the power-up tone at an output rate.
	 */
	public static int getPowerupFrames(int nOutputFreq, int nWaveFreq) {
		return new CommandManageHelper(null).getPowerupFrames(nOutputFreq, nWaveFreq);
	}
}
