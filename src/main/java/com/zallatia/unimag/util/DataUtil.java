package com.zallatia.unimag.util;

import java.util.BitSet;

public class DataUtil {

	/**
	 * 16-bit little-endian PCM bytes to samples, like DataRetrieve: bytes 0x34, 0x12 give 0x1234.
	 * An odd last byte is dropped.
	 */
	public static short[] convertByteArrayToShortArray(byte[] data) {
		short[] samples = new short[data.length / 2];
		for (int i = 0; i < samples.length; i++) {
			samples[i] = (short) ((data[2 * i] & 0xFF) | (data[2 * i + 1] << 8));
		}
		return samples;
	}

	/**
	 * Decoded bits to bytes, eight bits a byte, first bit in the high bit: bits 0,1,0,0,1,0,0,1
	 * give 0x49 ('I'). The length runs to the last set bit.
	 */
	public static byte[] convertBitSetToByteArray(BitSet bits) {
		byte[] data = new byte[(bits.length() + 7) / 8];
		for (int i = bits.nextSetBit(0); i >= 0; i = bits.nextSetBit(i + 1)) {
			data[i / 8] |= (byte) (0x80 >> (i % 8));
		}
		return data;
	}
}
