package com.zallatia.unimag.autoconfig;

import com.zallatia.unimag.util.Log;

import java.util.BitSet;

/**
 * Searches 16-bit samples for the preamble: 10-bit words where seven X_5 words are followed by two
 * X_6 words. Bits come from the sign and length of same-sign streaks, and the fields hold the
 * parameters of the current attempt.
 */
public class PreambleDetector
{

	private static final String LOG_TAG = "AutoConfig";

	public static final int PREAMBLE_DATA_COUNT = 30;

	public static final int DATA_LENGTH = 10;

	public static BitSet X_5;

	public static BitSet X_5_INVERTED;

	public static BitSet X_6;

	public static BitSet X_6_INVERTED;

	public static final double MINIMUM_SAMPLE_RATE = 0.78;

	public static final double START_RATIO = 0.6;

	public static final double END_RATIO = 0.6;

	private double amplitudeVariance = 0.5;

	private int amplitudeBase = 30000;

	private short inputWaveDirection = 0;

	private short outputWaveDirection = 1;

	private short startLowThreshold = (short) -10000;

	private short startHighThreshold = (short) 10000;

	private short endLowThreshold = (short) -5000;

	private short endHighThreshold = (short) 5000;

	private short dataLowThreshold = (short) -15000;

	private short dataHighThreshold = (short) 15000;

	private short minSampleCount = 2;

	private short maxSampleCount = 8;

	private short preambleFactor = 10;

	private int idealSampleCount = 5;

	private double sampleCountVariance = 0.6;

	private ConfigHelper configHelper;

	public PreambleDetector (ConfigHelper configHelper) throws InvalidParameterException
	{
		if (configHelper == null)
		{
			throw new InvalidParameterException("configuration Helper can not be null");
		}

		this.configHelper = configHelper;
	}

	/**
	 * Called only after a successful match, so the helper receives the thresholds and sample
	 * counts of the amplitude base that found the preamble.
	 */
	private void saveParameters ()
	{
		/* Save all of those parameter into the ConfigHelper. */
		configHelper.setCurrentMinSampleCount(minSampleCount);
		configHelper.setCurrentMaxSampleCount(maxSampleCount);
		configHelper.setCurrentInputWaveDirection(inputWaveDirection);
		configHelper.setCurrentStartLowThreshold(startLowThreshold);
		configHelper.setCurrentStartHighThreshold(startHighThreshold);
		configHelper.setCurrentEndLowThreshold(endLowThreshold);
		configHelper.setCurrentEndHighThreshold(endHighThreshold);
		configHelper.setCurrentDataLowThreshold(dataLowThreshold);
		configHelper.setCurrentDataHighThreshold(dataHighThreshold);
		configHelper.setCurrentPreambleFactor(preambleFactor);
	}

	static
	{
		X_5 = new BitSet(DATA_LENGTH);
		X_5.set(2);
		X_5.set(3);
		X_5.set(6);
		X_5.set(7);
		X_5.set(9);

		X_5_INVERTED = (BitSet) X_5.clone();
		// length() is one past the highest set bit. Bit 9 is set in both patterns, so the flip
		// covers all 10 bits; clearing bit 9 would shorten the inverted pattern.
		X_5_INVERTED.flip(0, X_5_INVERTED.length());

		X_6 = new BitSet(DATA_LENGTH);
		X_6.set(1);
		X_6.set(4);
		X_6.set(6);
		X_6.set(7);
		X_6.set(9);

		X_6_INVERTED = (BitSet) X_6.clone();
		X_6_INVERTED.flip(0, X_6_INVERTED.length());
	}

	/**
	 * Find out the preamble position.
	 * 
	 * @param data the audio samples
	 * @return the sample index following the detected preamble, or -1 if no
	 * preamble is found
	 */
	public int findPreamble (short[] data)
	{
		if (data == null || data.length <= 0)
		{
			return -1;
		}

		// A value of 0 ends the search with -1. Every other value rebuilds all thresholds from
		// scratch.
		while ((amplitudeBase = configHelper.getNextAmplitudeBase()) != 0)
		{
			Log.d(LOG_TAG, "Trying amplitude base [" + amplitudeBase + "]");

			// With base 30000 and variance 0.5, low is 15000, high is 45000 and the data
			// thresholds are ±15000.
			int lowThreshold = (int) (amplitudeBase * (1 - amplitudeVariance));
			int highThreshold = (int) (amplitudeBase * (1 + amplitudeVariance));
			dataLowThreshold = (short) -lowThreshold;
			dataHighThreshold = (short) lowThreshold;

			// This is 0.6 of the data thresholds, ±9000 for base 30000.
			startLowThreshold = (short) (dataLowThreshold * START_RATIO);
			startHighThreshold = (short) (dataHighThreshold * START_RATIO);

			endLowThreshold = (short) (dataLowThreshold * START_RATIO);
			endHighThreshold = (short) (dataHighThreshold * START_RATIO);

			if (configHelper.getCurrentBaudRate() != 0 && configHelper.getCurrentInputFrequency() != 0)
			{
				// This is integer division, so 44100 / 9600 gives 4. Without both values the
				// previous count stays, initially 5.
				idealSampleCount = configHelper.getCurrentInputFrequency() / configHelper.getCurrentBaudRate();
			}

			// For 5 samples per bit, min is 2 and max is 8. The (short) cast truncates, so ideal 1
			// gives min 0.
			minSampleCount = (short) (idealSampleCount * (1 - sampleCountVariance));
			maxSampleCount = (short) (idealSampleCount * (1 + sampleCountVariance));

			// This keeps the streak rule usable and avoids dividing by zero in the BitSet size
			// below.
			if (minSampleCount <= 0)
			{
				minSampleCount = 1;
			}

			/*
			 * One byte takes 10 bits of idealSampleCount samples each. The
			 * 30 bytes of the preamble take 300 * idealSampleCount samples.
			 */
			int bitCount = 300 * idealSampleCount;

			Log.v(LOG_TAG, "   DATA START LOW : [" + startLowThreshold + "]");
			Log.v(LOG_TAG, "   DATA START HIGH: [" + startHighThreshold + "]");
			// This is a slow searching mechanism.
			BitSet bitSequence = new BitSet(data.length / minSampleCount);

			// Only every 100th sample is checked as a candidate start.
			int interval = 100;

			// A big loop to search for whole data stream.
			for (int searchIndex = 0; searchIndex < data.length; searchIndex += interval)
			{
				short currentValue = data[searchIndex];

				// Quick filter to rule out the waveform that is in the middle
				// of a START streak.
				if (currentValue > startLowThreshold && currentValue < startHighThreshold)
				{
					// A sample below 9000 in magnitude (base 30000) is not taken as a start, and
					// the next try is 100 samples on.
					continue;
				}

				// Skip the head part of waveform. The length for the head part
				// is the bitCount divided by preambleFactor.
				int len = (0 != preambleFactor) ? (bitCount / preambleFactor) : 0;

				// With 5 samples per bit, bitCount is 1500, len is 150, searchLen is 1350 and
				// startPoint is searchIndex + 150.
				int searchLen = bitCount - len;
				int startPoint = searchIndex + len;

				Log.v(LOG_TAG, "     Evaluating start position [" + startPoint + "] (" + currentValue + ") out of ["
					+ data.length + "]");

				// Check whether the search length is beyond the bounds.
				if (startPoint + searchLen > data.length)
				{
					// Later candidates start further on, so none fits either. This also ends the
					// call without trying further amplitude bases.
					return -1;
				}

				int dataCount = 0;

				// The main loop to search for valid data streams.
				for (int streamIndex = startPoint; streamIndex < (startPoint + searchLen); streamIndex++)
				{
					short value = data[streamIndex];

					// Counts samples whose magnitude is in range, for example 15000..45000.
					if (Math.abs(value) >= lowThreshold
						&& Math.abs(value) <= highThreshold)
					{
						dataCount++;
					}
				}

				// Skip the current position if the dataCount is 0.
				if (0 == dataCount || 0 == searchLen)
				{
					// The searchLen zero check has to come before the division below; searchLen is
					// 0 when idealSampleCount is 0.
					continue;
				}

				// Calculate the sample rate.
				double sampleRate = dataCount / (searchLen / DATA_LENGTH);

				// Check whether the sample rate is good enough to try the
				// following searching.
				if (sampleRate < MINIMUM_SAMPLE_RATE)
				{
					// The division is on ints, so sampleRate is whole: 134 / 135 gives 0. After a
					// jump the next candidate is startPoint + 100.
					if (sampleRate < (MINIMUM_SAMPLE_RATE / 2))
					{
						// There are too many bad samples, so skip a large
						// chunk for the next loop.
						searchIndex = startPoint;
					}
					continue;
				}

				// Bits and counters start fresh for each start position.
				bitSequence.clear();
				int repeatedCounter = 0;
				short preValue = 0;
				int bitIndex = 0;
				// The start of position of X_5 sequence.
				int x5StartIndex = 0;
				int x5Counter = 0;
				int x6Counter = 0;

				for (int checkIndex = startPoint; checkIndex < data.length; checkIndex++)
				{
					// Count the samples of a streak with the same sign. Each
					// finished streak yields one or two bits.
					if (0 != repeatedCounter)
					{
						short checkValue = data[checkIndex];

						// True when both samples share a sign or either is 0, so zero samples
						// extend the current streak.
						if (Math.abs(checkValue + preValue) == (Math.abs(preValue) + Math.abs(checkValue)))
						{
							repeatedCounter++;
							continue;
						}

						// With min 2, max 8 and ideal 5, a streak of 2..8 samples gives one bit
						// and 9..13 gives two.
						if (repeatedCounter >= minSampleCount
							&& repeatedCounter <= maxSampleCount)
						{
							repeatedCounter = 1;
						}
						else if (repeatedCounter > maxSampleCount
							&& repeatedCounter <= (maxSampleCount + idealSampleCount))
						{
							repeatedCounter = 2;
						}
						else if (repeatedCounter < minSampleCount)
						{
							// If the repeatedCounter is less than the
							// mininum ideal count of samples, which is the
							// mininum input sample count, the audio hw or
							// config is wrong, try a new config setting.
							Log.v(LOG_TAG, "   Not enough samples in the streak. count is ["
								+ repeatedCounter + "]");
							// Ends this candidate only; the outer loop moves on to the next start
							// position.
							break;
						}
						else if (repeatedCounter > (maxSampleCount + idealSampleCount))
						{
							// If the repeatedCounter is greater than the
							// maximum ideal count of samples, which is the
							// maximum input sample count, the audio hwd or
							// config is wrong, try a new config setting.
							Log.v(LOG_TAG, "   Too many samples in the streak. count is ["
								+ repeatedCounter + "]");
							break;
						}
						else
						{
							// No bit is recorded for this streak.
							repeatedCounter = 0;
						}

						for (int i = 0; i < repeatedCounter; i++)
						{

							// The bit is the sign of the finished streak: negative gives 0,
							// otherwise 1.
							if (preValue < 0)
							{
								bitSequence.set(bitIndex, false);

								bitIndex++;
							}
							else
							{
								bitSequence.set(bitIndex, true);

								bitIndex++;
							}

							// Until the first X_5, the last 10 bits are compared after every bit,
							// so the word may begin at any bit. The match fixes the polarity and
							// the word grid.
							if (x5Counter <= 0)
							{
								if (bitIndex >= DATA_LENGTH)
								{
									BitSet index5 = bitSequence.get(bitIndex - DATA_LENGTH, bitIndex);

									if (index5.equals(X_5))
									{
										inputWaveDirection = 1;
									}
									else if (index5.equals(X_5_INVERTED))
									{
										inputWaveDirection = 0;
									}
									else
									{
										// No match yet, so keep sliding one bit at a time.
										continue;
									}

									x5Counter++;

									x5StartIndex = bitIndex;
								}

							}
							else if (((bitIndex - x5StartIndex) % DATA_LENGTH) == 0)
							{
								// After the first X_5, words are checked only every 10 bits from
								// x5StartIndex.
								BitSet currentIndex = bitSequence.get(bitIndex - DATA_LENGTH, bitIndex);

								BitSet patten1 = X_5;
								BitSet patten2 = X_6;

								// Direction 0 means the signal arrived inverted, so both patterns
								// are compared inverted.
								if (inputWaveDirection == 0)
								{
									patten1 = X_5_INVERTED;
									patten2 = X_6_INVERTED;
								}

								// X_5 words are counted until the first X_6, and after that only
								// X_6 is accepted. Any other word drops this candidate.
								if (x6Counter > 0 || !currentIndex.equals(patten1))
								{
									if (currentIndex.equals(patten2))
									{
										x6Counter++;

										if (x6Counter != 2)
										{
											// This is the first X_6; the second must be the next
											// word.
											continue;
										}
										Log.d(LOG_TAG, "Number of 5: [" + x5Counter + "]");
										// x5Counter includes the first matched word, so seven X_5
										// words are needed in total.
										if (x5Counter >= 7)
										{
											/* save the acquired parameters. */
											saveParameters();

											// checkIndex is the first sample of the streak after
											// the last preamble bit.
											return checkIndex;
										}
									}
									x5Counter = 0;
									x6Counter = 0;
									break;
								}

								x5Counter++;
							}
						}
					}
					// Reached for the first sample of a candidate and after each finished streak.
					// It starts the new streak with this sample.
					preValue = data[checkIndex];
					repeatedCounter = 1;
				}
			}
		}

		return -1;
	}
}
