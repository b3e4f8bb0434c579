/*
 * Turns a buffer of signed audio samples into data bits in two stages. parseData drops samples
 * inside the noise band, measures how long the signal stays on one side of zero and writes one or
 * two raw bits per run, using thresholds and bounds read from the ConfigHelper on each call.
 * decodeRawBits then cuts the raw bits into ten-bit groups framed by a 0 start bit and a 1 end
 * bit, and maps each inner pair to one data bit through getRealDataBit.
 */
package com.zallatia.unimag.autoconfig;

import com.zallatia.unimag.util.Log;

import java.util.BitSet;

public class DataDecoder {
    private static final String LOG_TAG = "AutoConfig";
    
    private ConfigHelper configHelper;
    
    public DataDecoder(ConfigHelper configHelper) throws InvalidParameterException {
        if (configHelper == null) {
            throw new InvalidParameterException("Config Helper can not be null.");
        }
        this.configHelper = configHelper;
    }
    
    public BitSet parseData(short[] rawData) throws InvalidDataException, ConfigMinorAdjustmentException {
        if (rawData == null || rawData.length == 0) {
            // Empty or null input yields null rather than an empty set, so callers must handle
            // both.
            return null;
        }
        short dataLowThreshold = configHelper.getCurrentDataLowThreshold();
        short dataHighThreshold = configHelper.getCurrentDataHighThreshold();
        

        short differenceCount = 0;
        short minSampleCount = configHelper.getCurrentMinSampleCount();
        short maxSampleCount = configHelper.getCurrentMaxSampleCount();
        // Fallback run length uses integer division: bounds 7 and 10 give 8; when both rates are
        // non-zero their ratio replaces it, e.g. 48000 / 4800 = 10.
        int normalSampleCount = Math.round((minSampleCount + maxSampleCount) / 2);
        if (configHelper.getCurrentBaudRate() != 0 && configHelper.getCurrentInputFrequency() != 0) {
            normalSampleCount = configHelper.getCurrentInputFrequency() / configHelper.getCurrentBaudRate();
        }

        BitSet rawBits = new BitSet();
        boolean oneBit = false;
        boolean zeroBit = false;
        if (configHelper.getCurrentInputFrequency() == 1) {
            oneBit = true;
            zeroBit = false;
        } else {
            oneBit = false;
            zeroBit = true;
        }
        
        int currentBit = 0;
        short oldSample = 0;
        int currentNumSample = 0;
        int badNumSampleInRow = 0;
        for (int i = 0; i < rawData.length; i++) {
            // ignore the bad raw data (aka. noise)
            short data = rawData[i];
            // Samples strictly between the two thresholds count as noise; a run of them reaching
            // normalSampleCount stops the scan, and the bits gathered so far are still decoded.
            if (data > dataLowThreshold && data < dataHighThreshold) {
                // this is bad raw data
                badNumSampleInRow++;
                if (badNumSampleInRow >= normalSampleCount) {
                    Log.w(LOG_TAG, "Had " + badNumSampleInRow + " bad raw data in a row. Expect less than " + normalSampleCount);
                    Log.v(LOG_TAG, "Data Low Threshold [" + dataLowThreshold + "]");
                    Log.v(LOG_TAG, "Data High Threshold [" + dataHighThreshold + "]");
                    for (int j = 0; j < badNumSampleInRow; j++) {
                        Log.v(LOG_TAG, "  Bad data " + j + " (" + i + " : " + (i - badNumSampleInRow + j + 1) + ") is  [" + rawData[i - badNumSampleInRow + j + 1] + "]");
                    }
                    break;
                }
                continue;
            } else {
                // data is good
                badNumSampleInRow = 0;
            }
            
            if (currentNumSample == 0) {
                // initialization for the first bit

                oldSample = data;
                currentNumSample = 1;
            } else {
                // The absolute sums match only when both samples share a sign or one is zero, so a
                // sign change ends the current run.
                if (Math.abs(oldSample + data) == Math.abs(oldSample) + Math.abs(data)) {
                    // still the same wave direction
                    currentNumSample++;
                } else {
                    // direction is reversed
                    int totalBitToWrite = 0;
                    // With bounds 7 and 10 and a normal count of 10, a run of 8 writes one bit, 15
                    // writes two, 5 writes none and counts as a glitch, and 25 writes none.
                    if (currentNumSample >= minSampleCount && currentNumSample <= maxSampleCount) {
                        differenceCount = 0;
                        totalBitToWrite = 1;
                    } else if (currentNumSample > maxSampleCount + 0
                            && currentNumSample <= maxSampleCount + normalSampleCount) {
                        differenceCount = 0;
                        totalBitToWrite = 2;
                    } else if (currentNumSample < minSampleCount){
                        // sample count to small. could be noise. Ignore it. 
                        differenceCount++;
                        // Only a run that writes bits resets differenceCount, so more than ten
                        // short runs with no accepted run between them end the scan.
                        if (differenceCount > 10) {
                            Log.w(LOG_TAG, "Raw data change the directions too frequently.");
                            break;
                        }
                    } else if (currentNumSample > maxSampleCount + normalSampleCount) {
                        Log.w(LOG_TAG, "Raw data stay in the direction too long.");
                    }
                    for (int j = 0; j < totalBitToWrite; j++) {
                        // A run below zero writes the value in oneBit and a run at or above zero
                        // writes zeroBit.
                        rawBits.set(currentBit++, oldSample < 0 ? oneBit : zeroBit);
                    }
                    // The new run starts at the sample that broke the old one; a run still open
                    // when the data ends is never written.
                    oldSample = data;
                    currentNumSample = 1;
                }
            }
        }
        if (configHelper.getCurrentInputWaveDirection() == 0) {
            // An input wave direction of 0 inverts every raw bit written so far.
            rawBits.flip(0, currentBit);
        }
        Log.d(LOG_TAG, "Raw data:\n" + rawBits.toString());
        return decodeRawBits(rawBits, currentBit);
    }
    
    public static BitSet decodeRawBits(BitSet rawBits, int numOfData) throws ConfigMinorAdjustmentException {
        if (rawBits == null || rawBits.length() <= 0 || numOfData <= 0) {
            return null;
        }
        BitSet decodedData = new BitSet(rawBits.size()/2);
        int byteStart = 0;
        int index = 0;
        int dataIndex = 0;
        int byteEnd = 0;
        // A group must start below numOfData - 10: with 25 raw bits, groups at 0 and 10 are
        // decoded and the one at 20 is not.
        while (byteStart < (numOfData - 10)) {
            byteEnd = byteStart + 10;
            BitSet dataInByte = rawBits.get(byteStart, byteEnd);
            // A group with bit 0 set or bit 9 clear stops decoding, and the data decoded so far is
            // returned.
            if (dataInByte.get(0) || !dataInByte.get(9)) {
                Log.w(LOG_TAG, "The padding bit is incorrect.");
                break;
            }
            // Arguments are evaluated left to right, so pairs (8,7), (6,5), (4,3), (2,1) are read,
            // four data bits per group; pairs 1,0 then 0,1 add data bits 1 and 0 in that order.
            index = 8;
            while (index > 0) {
                // extract the last bit in the raw data
                Boolean realDataBit = getRealDataBit(dataInByte.get(index--), dataInByte.get(index--));
                // this is the real data string
                if (realDataBit == null) {
                    Log.w(LOG_TAG, "Card data format invalid. Should be 01 or 10.");
                    throw new ConfigMinorAdjustmentException("Card data format invalid. Should be 01 or 10.");

                } else if (realDataBit) {
                    // a bit of data is good.
                    decodedData.set(dataIndex++);
                } else {
                    // that's fine, skip this bit.
                    dataIndex++;
                }
            }
            byteStart = byteEnd;
        }
        return decodedData;
    }
    
    /**
     * Decode a single bit of data.
     * 
     * @param b1 the first raw bit
     * @param b2 the second raw bit
     * 
     * @return true if the data decoded construes to 1; false for 0. A null
     *         indicates error during parsing.
     */
    public static Boolean getRealDataBit(boolean b1, boolean b2) {
        // Only 0,1 and 1,0 are valid; 0,0 or 1,1 gives null, which decodeRawBits turns into
        // ConfigMinorAdjustmentException.
        if (!b1 && b2) {
            return false;
        } else if (b1 && !b2) {
            return true;
        } else {
            // Error. This bit does not make sense
           return null;
        }
    }
}
