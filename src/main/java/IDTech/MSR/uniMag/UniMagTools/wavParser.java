/*
 * Decodes bytes from a buffer of audio samples: wavDataParser first has wavSearchData cut out the
 * stretch that leaves the quiet band, then hands it to wavgetDataFromWaveParser. That method
 * locates a preamble with wavPreAmbleProcess, decodes the samples after it with one of two
 * pulse-length decoders, and passes any bytes to the helper's ProcessCommandReturn. Signal cut off
 * at a buffer edge is held in _listData across calls and joined when the rest arrives, so buffers
 * must be fed in recording order. The helper set by setMsgReceiver is used for logging on these
 * paths, and the thresholds and run bounds must be set before decoding. Optional WAV dumps of each
 * buffer and their pruning, plus a square-wave converter, sit beside the decoder.
 */
package IDTech.MSR.uniMag.UniMagTools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Instances keep fragment state (_listData, _LastFlag) and a learned amplitude base between calls,
 * so one instance should serve one stream of buffers.
 */
public class wavParser {

	/**
	 * Also flips which edge starts the first preamble bit and how run signs map to 0/1 in
	 * wavPreAmbleProcess; any value other than 0 or 1 makes wavgetDataFromWaveParser decode
	 * nothing.
	 */
	private int iParserSwithch = 0; // 0 -> up/down parser;
	// 1 -> 2S parser
	private short _Low = 0, _High = 0, __Low = 0, __High = 0, highThreshold = 0,
			lowThreshold = 0;
	/**
	 * Reference amplitude for the preamble test: samples between 0.6 and 1.4 times it count as
	 * positive, and the mirrored band counts as negative. wavgetDataFromWaveParser may overwrite
	 * it, and the new value stays for later buffers.
	 */
	private double device_Apm_Base = 0.0f;
	/**
	 * _LeftFlag means the signal starts within 10 samples of the buffer start, _RightFlag means it
	 * runs to within 15 samples of the end, and _LastFlag means the previous call left a fragment
	 * in _listData waiting for its continuation.
	 */
	private boolean _LeftFlag = false, _RightFlag = false, _LastFlag = false;
	/**
	 * A run strictly between minNum and maxNum samples long is a short pulse, and anything else is
	 * long. With both at their default 0 no run can be short, so setMin and setMax must be called
	 * first.
	 */
	private int minNum = 0, maxNum = 0, sampleRate = 48000, baudRate = 9600;
	/**
	 * Divides the 30 ms preamble offset: at 48000 Hz, 48*30 = 1440 samples, and 1440/10 = 144
	 * samples from the peak to the test window; a value of 0 throws ArithmeticException there.
	 */
	private short preAmbleFactor = 10;
	/**
	 * Only written into the WAV file name and header rate fields; decoding uses sampleRate
	 * instead.
	 */
	private int frequenceAudio = 32000;
	/**
	 * Appended to dump file names so files from the same second differ; it runs 0..1000 and then
	 * wraps to 0.
	 */
	private int fileIndex = 0;

	private String _strSaveLogFilePath = null;
	private boolean _bSaveLog = false;
	/**
	 * Signal fragments in arrival order; they are concatenated and cleared once the signal ends or
	 * a buffer without signal arrives.
	 */
	private List<short[]> _listData = new ArrayList<short[]>();
	private uniMagSDKToolsHelper _mReaderHelper = null;	

	/**
	 * Looks for the preamble in the samples.
	 * 
	 * @param inputBuf
	 * @param inputSize
	 * @return the index after the preamble, or -1 if none was found
	 */
	private int wavPreAmbleProcess(short inputBuf[], int inputSize) {
		final int PreambleCycleSearchedSize = 30;
		// sampleRate/1000 is integer division first, so 44100 Hz gives 44*30 = 1320, not 1323.
		int preAmbleOffset = sampleRate / 1000 * PreambleCycleSearchedSize;
		double device_Apm_Top = 1.4 * device_Apm_Base;
		double device_Apm_Bot = device_Apm_Base * (0.6);
		double device_Apm_Top_1 = device_Apm_Top * -1.0;

		_mReaderHelper.WriteLogIntoFile("----try device_Apm_Base = "
				+ device_Apm_Base);

		// Samples per bit and per ten bits: at 48000/9600 these are 5 and 50.
		int SignalDiffBitCount = (sampleRate / baudRate);
		int SignalSameBitCount = (sampleRate * 10 / baudRate);
		// Pattern 1 must match exactly (a mismatch of 1 already rejects it), while pattern 2 may
		// differ in one bit.
		double preAmbleTestValue = 1;
		double device_Apm_Bot_1 = -1.0 * device_Apm_Bot;

		// the two accepted preamble bit patterns
		short[] preAmblePattern1 = { 1, 1, 0, 0, 1, 1, 0, 0, 1, 0 };
		short[] parsedBits = new short[10];
		short[] preAmblePattern2 = { 1, 0, 1, 1, 0, 1, 0, 0, 1, 0 };

		int preAmbleStart = 0;
		// Start edge of the last accepted pattern-1 match; a repeat of it means the search made no
		// progress.
		int old_bit1StartPnt = 0;
		// Set only after a pattern-1 match, so a pattern-2 match is reported only when it follows
		// at least one pattern-1 match.
		boolean sawPreamble = false;

		while (true) {
			// skip samples until a big peak shows up
			if (inputBuf[preAmbleStart] <= 4000 && inputBuf[preAmbleStart] >= -4000) {
				preAmbleStart++;
				if (preAmbleStart >= inputSize)
					return -1;
				continue;
			}

			// The 30-sample test window begins preAmbleOffset/preAmbleFactor samples after the
			// peak, 144..174 past it at defaults.
			int preAmbleEnd = preAmbleStart + preAmbleOffset / preAmbleFactor;
			int checkEnd = preAmbleEnd + PreambleCycleSearchedSize;

			if (checkEnd >= inputSize)
				return -1;

			int preAmbleSame = 0;
			int preAmbleRight = 0;
			int preAmbleLeft = 0;
			// Sorts each window sample into the positive band, the negative band or neither.
			for (int k = preAmbleEnd; k < checkEnd; k++) {
				if (inputBuf[k] > device_Apm_Bot
						&& inputBuf[k] < device_Apm_Top) {
					preAmbleLeft++;
				} else if (inputBuf[k] > device_Apm_Top_1
						&& inputBuf[k] < device_Apm_Bot_1) {
					preAmbleRight++;
				} else {
					preAmbleSame++;
				}
			}

			// Needs at least 6 samples in each band and at most 6 elsewhere; e.g. 12 positive, 13
			// negative and 5 others passes, while 20 positive and 10 others fails.
			double min0_allnum = PreambleCycleSearchedSize * 0.2;
			if (preAmbleLeft >= min0_allnum && preAmbleRight >= min0_allnum
					&& preAmbleSame <= min0_allnum) {
				while (true) {
					// Looks back at most 100 samples at defaults (two ten-bit spans) for the start
					// edge.
					int searchBack = SignalSameBitCount * 2;
					int testcount = preAmbleEnd - 1;
					int Bit1StartPnt;

					// look backwards for the edge the first bit starts on
					while (true) {
						// No usable edge within the look-back, so the first bit is taken to start
						// at the window.
						if (testcount < preAmbleEnd - searchBack) {
							Bit1StartPnt = preAmbleEnd;
							break;
						}
						if (iParserSwithch == 0) {
							// In mode 0 the edge is negative-to-positive; diff is (negatives -
							// others) over the 10 earlier samples, and diff <= 5 means at most 7
							// of those 10 are negative.
							if (inputBuf[testcount] < 0) {
								Bit1StartPnt = testcount + 1;
								if (inputBuf[Bit1StartPnt] > 0) {
									int diff = 0;
									for (int testcount2 = testcount; testcount2 > testcount
											- SignalDiffBitCount * 2; testcount2--) {
										if (inputBuf[testcount2] < 0)
											diff++;
										else
											diff--;
									}
									if (diff <= SignalDiffBitCount)
										break;
								}
							}
						} else if (inputBuf[testcount] > 0) {
							Bit1StartPnt = testcount + 1;
							if (inputBuf[Bit1StartPnt] < 0) {
								int diff = 0;
								for (int testcount2 = testcount; testcount2 > testcount
										- SignalDiffBitCount * 2; testcount2--) {
									if (inputBuf[testcount2] > 0)
										diff++;
									else
										diff--;
								}
								if (diff < SignalDiffBitCount)
									break;
							}
						}
						testcount--;
					}

					// A repeat of the previous start edge means the last pass made no progress, so
					// the inner search ends and the outer search moves past this window.
					if (Bit1StartPnt == old_bit1StartPnt) {
						preAmbleStart = preAmbleEnd;
						break;
					}

					// Ten bits plus one spare bit: at defaults the decoded span is 55 samples from
					// the edge.
					int Bit1EndPnt = Bit1StartPnt + SignalSameBitCount + SignalDiffBitCount;
					if (Bit1EndPnt >= inputSize)
						return -1;

					int i = Bit1StartPnt;
					int bitCount = 0;

					// split the samples into runs of the same sign and turn them into bits
					while (i < Bit1EndPnt) {
						// A zero first sample gets sign -1, and zeros inside a run extend it
						// without adding to runLength.
						int sign = inputBuf[i] > 0 ? 1 : -1;
						int count = i;
						int runLength = 0;

						while (count <= inputBuf.length - 1
								&& (inputBuf[count] == 0 || inputBuf[count] * sign > 0)) {
							if (inputBuf[count] != 0)
								runLength++;
							count++;
						}

						// A run that reaches the end of the array adds no bits; i then just steps
						// one sample.
						if (count <= inputBuf.length - 1) {
							if (runLength > minNum && runLength < maxNum) {
								parsedBits[bitCount] = (short) sign;
								bitCount++;
							} else {
								// a long run holds two bits
								parsedBits[bitCount] = (short) sign;
								// A long run counts as two bits while fewer than 8 are stored, but
								// as one bit from 8 on, so the array never holds more than 10.
								if (bitCount + 2 < 10) {
									bitCount++;
									parsedBits[bitCount] = (short) sign;
									bitCount++;
								} else {
									bitCount++;
								}
							}
							// Together with the i++ below, this moves i to the first sample of the
							// next run.
							i = count - 1;
						}

						if (bitCount >= 10) {
							// Turns signs into bits: in mode 0, +1 becomes 1 and -1 becomes 0;
							// mode 1 inverts this.
							for (int j = 9; j >= 0; j--) {
								if (parsedBits[j] == 1) {
									parsedBits[j] = (short) (iParserSwithch == 0 ? 1 : 0);
								} else {
									parsedBits[j] = (short) (iParserSwithch == 0 ? 0 : 1);
								}
							}
							break;
						}
						i++;
					}

					if (bitCount < 10)
						return -1;

					int mismatch1 = 0;
					for (int j = 0; j < 10; j++) {
						// Bits are 0 or 1 here, so XOR counts the positions that differ.
						mismatch1 += preAmblePattern1[j] ^ parsedBits[j];
					}

					if (mismatch1 >= preAmbleTestValue) {
						int mismatch2 = 0;
						for (int j = 0; j < 10; j++) {
							mismatch2 += preAmblePattern2[j] ^ parsedBits[j];
						}
						if (mismatch2 > preAmbleTestValue)
							return -1;
						// On success the decode starts searchBack samples after the current
						// window, e.g. window 2000 and look-back 100 give 2100.
						if (sawPreamble)
							return preAmbleEnd + searchBack;
						return -1;
					}

					// the first pattern matched, check the next bits
					preAmbleEnd = i + 1;
					Arrays.fill(parsedBits, (short) 0);
					old_bit1StartPnt = Bit1StartPnt;
					sawPreamble = true;
				}
			} else {
				// this data is not preamble, erase the bits and update the start
				Arrays.fill(parsedBits, (short) 0);
				// Move the peak search past this window without changing the band thresholds.
				preAmbleStart = preAmbleEnd;
			}
		}
	}

	/**
	 * Returns the highest sample in the preamble area.
	 * 
	 * @param inputBuf
	 * @param inputSize
	 */
	private short wavAdjustDeviceApmBase(short inputBuf[], int inputSize) {

		final int PreambleCycleSearchedSize = 30;
		int preAmbleStart = (0);
		// Same window as the preamble test, but measured from index 0: samples 144..173 at
		// defaults.
		int preAmbleEnd = (sampleRate / 1000 * PreambleCycleSearchedSize)
				/ preAmbleFactor;
		preAmbleStart += preAmbleEnd;
		preAmbleEnd = preAmbleStart + PreambleCycleSearchedSize;

		if (preAmbleEnd >= inputSize)
			return -1;

		short Apm = 0;
		// Only positive maxima are kept, so an all-negative window returns 0, which the caller
		// ignores like the -1 for a short buffer.
		for (int k = preAmbleStart; k < preAmbleEnd; k++) {
			if (inputBuf[k] > Apm)
				Apm = inputBuf[k];
		}

		return Apm;
	}

	public void set_Low(short value) {
		_Low = value;
	}

	public void set_High(short value) {
		_High = value;
	}

	public void set__Low(short value) {
		__Low = value;
	}

	public void set__High(short value) {
		__High = value;
	}

	public void sethighThreshold(short value) {
		highThreshold = value;
	}

	public void setlowThreshold(short value) {
		lowThreshold = value;
	}

	public void setdevice_Apm_Base(double value) {
		device_Apm_Base = value;
	}

	public void setMin(short value) {
		minNum = value;
	}

	public void setMax(short value) {
		maxNum = value;
	}

	public void setSampleRate(int value) {
		sampleRate = value;
	}

	public void setBaudRate(int value) {
		baudRate = value;
	}

	public void setPreAmbleFactor(short value) {
		preAmbleFactor = value;
	}

	/**
	 * Cuts the signal out of the recorded buffer, joining parts that were
	 * split over several buffers.
	 * 
	 * @param wavfile
	 * @return the complete signal, or null if it is not complete yet
	 */
	private short[] wavSearchData(short[] wavfile, int size) {
		int count = 0;
		boolean bContinue = true, bInputBuffWhole = true;
		int startPnt, lengthOfData, searchPnt, lastPnt;

		// count is incremented before the first test, so index 0 is never examined.
		count = startPnt = 0;
		lengthOfData = 0;

		while (bContinue) {
			if (bContinue)
				count++;

			// Fewer than 10 samples left with no loud sample found: this buffer holds no signal.
			if (count + 10 > size) {
				bInputBuffWhole = true;
				bContinue = false;
				continue;
			} else {
				// The first sample outside [_Low, _High] marks the signal; the cut starts one
				// sample before it.
				if (!(wavfile[count] < _Low || wavfile[count] > _High))
					continue;

				startPnt = count - 1;
				// The end search steps 8 samples at a time from 28 past the start, looking for 8
				// samples all strictly inside (__Low, __High); e.g. start 100 tests 128..135, then
				// 136..143.
				searchPnt = startPnt + 20;
				boolean bSearchContinue = true;

				while (bSearchContinue) {
					if (bSearchContinue)
						searchPnt = searchPnt + 8;
					if (searchPnt + 10 > size) {
						// No quiet block before the end, so the signal is taken to run to the
						// buffer end.
						lengthOfData = size - startPnt;
					} else if (wavfile[searchPnt] >= __High
							|| wavfile[searchPnt] <= __Low
							|| wavfile[searchPnt + 1] >= __High
							|| wavfile[searchPnt + 1] <= __Low
							|| wavfile[searchPnt + 2] >= __High
							|| wavfile[searchPnt + 2] <= __Low
							|| wavfile[searchPnt + 3] >= __High
							|| wavfile[searchPnt + 3] <= __Low
							|| wavfile[searchPnt + 4] >= __High
							|| wavfile[searchPnt + 4] <= __Low
							|| wavfile[searchPnt + 5] >= __High
							|| wavfile[searchPnt + 5] <= __Low
							|| wavfile[searchPnt + 6] >= __High
							|| wavfile[searchPnt + 6] <= __Low
							|| wavfile[searchPnt + 7] >= __High
							|| wavfile[searchPnt + 7] <= __Low) {
						continue;
					} else {
						lengthOfData = searchPnt - startPnt;
					}
					// Exit the search loop
					bInputBuffWhole = false;
					bSearchContinue = false;
				}

				// Exit the large while loop
				bContinue = false;
			}
		}

		if (!bInputBuffWhole) {
			boolean bSearchEnd = true;
			lastPnt = size - 1;

			// Walks back from the buffer end over quiet samples to find the last loud one,
			// stopping at startPnt.
			while (bSearchEnd) {
				if (wavfile[lastPnt] >= _Low && wavfile[lastPnt] <= _High) {
					lastPnt--;
					if (lastPnt <= startPnt) {
						bSearchEnd = false;
					}
				} else {
					bSearchEnd = false;
				}
			}

			// Later loud samples extend the cut; e.g. startPnt 100, lengthOfData 60 and lastPnt
			// 400 give 300.
			if ((lastPnt > startPnt + lengthOfData) && (lastPnt < size)) {
				lengthOfData = lastPnt - startPnt;
			}

			if (startPnt < 10)
				_LeftFlag = true;
			else
				_LeftFlag = false;

			// Ending within 15 samples of the end counts as cut off: with size 4096, start plus
			// length above 4081 extends to the end.
			if (lengthOfData + startPnt > size - 15) {
				lengthOfData = size - startPnt;
				_RightFlag = true;
			} else {
				_RightFlag = false;
			}

			// A stands for a pending fragment from the last call and B for none; touching the left
			// edge means this signal continues that fragment, and touching the right edge means it
			// continues in the next buffer.
			if (_LastFlag) {
				if (_LeftFlag) {
					if (_RightFlag) {
						// A->AA-AAA: we got middle part of the data, copy data
						// to temp
						short wavBuffer[] = new short[lengthOfData];
						System.arraycopy(wavfile, startPnt, wavBuffer, 0,
								lengthOfData);
						_listData.add(wavBuffer);
						_mReaderHelper.WriteLogIntoFile("A->AA-AAA: size=+"
								+ _listData.size());
						_LastFlag = true;
						return null;
					} else {
						// A->AA-BBB: Left first part of the data, we can start
						// parsing the data now
						short wavBuffer[] = new short[lengthOfData];
						System.arraycopy(wavfile, startPnt, wavBuffer, 0,
								lengthOfData);
						_listData.add(wavBuffer);
						_mReaderHelper.WriteLogIntoFile("A->AA-BBB: size=+"
								+ _listData.size());

						// The held fragments, which now include this buffer's part, are joined in
						// order into one array.
						int totalLength = 0;
						for (int i = 0; i < _listData.size(); i++) {
							totalLength += _listData.get(i).length;
						}

						_LastFlag = false;

						if (totalLength > 0) {
							// copy the whole packet
							short wavBuffer2[] = new short[totalLength];
							int offset = 0;

							for (int i = 0; i < _listData.size(); i++) {
								System.arraycopy(
										_listData.get(i), 0,
										wavBuffer2, offset,
										_listData.get(i).length);
								offset += _listData.get(i).length;
							}

							_mReaderHelper
									.WriteLogIntoFile("A->AA-BBB: data return, clear size = "
											+ _listData.size());
							_listData.clear();
							return wavBuffer2;
						}
					}
				} else {
					_LastFlag = false;
					// A->BB: delete old data, parser the old data
					int totalLength = 0;
					for (int i = 0; i < _listData.size(); i++) {
						totalLength += _listData.get(i).length;
					}

					if (totalLength > 0) {
						// copy the whole packet
						short wavBuffer[] = new short[totalLength];
						int offset = 0;

						for (int i = 0; i < _listData.size(); i++) {
							System.arraycopy(_listData.get(i), 0,
									wavBuffer, offset,
									_listData.get(i).length);
							offset += _listData.get(i).length;
						}

						// bSaveToFile false gives its dump file the "X_" prefix; the list is
						// cleared only afterwards.
						wavgetDataFromWaveParser(wavBuffer, totalLength, false);
						_mReaderHelper.WriteLogIntoFile("A->BB: data return, clear size = "
								+ _listData.size());
						_listData.clear();
					}

					if (_RightFlag) {
						// A->BB-AAA: we got right part of the data, copy data
						// to temp
						short wavBuffer[] = new short[lengthOfData];
						System.arraycopy(wavfile, startPnt, wavBuffer, 0,
								lengthOfData);
						_listData.add(wavBuffer);
						_mReaderHelper.WriteLogIntoFile("A->BB-AAA: size=+"
								+ _listData.size());
						_LastFlag = true;
						return null;
					} else {
						// A->BB-BBB: we got entire the data, start parser it
						// now
						short wavBuffer[] = new short[lengthOfData];
						System.arraycopy(wavfile, startPnt, wavBuffer, 0,
								lengthOfData);
						_LastFlag = false;
						_mReaderHelper.WriteLogIntoFile("## A->BB-BBB: data return, size="
								+ _listData.size());
						return wavBuffer;
					}
				}
			} else {
				if (_RightFlag) {
					// B->BB: we got right part of the data, copy data to temp
					short wavBuffer[] = new short[lengthOfData];
					System.arraycopy(wavfile, startPnt, wavBuffer, 0,
							lengthOfData);
					_listData.add(wavBuffer);
					_mReaderHelper
							.WriteLogIntoFile("B->BB: size=+" + _listData.size());
					_LastFlag = true;
					return null;
				} else {
					// B->CC: we got entire the data, start parser it now
					short wavBuffer[] = new short[lengthOfData];
					System.arraycopy(wavfile, startPnt, wavBuffer, 0,
							lengthOfData);
					_LastFlag = false;
					_mReaderHelper.WriteLogIntoFile("B->CC: data return, size="
							+ _listData.size());
					return wavBuffer;
				}
			}
		} else {
			// no signal in this buffer: return the buffered old data
			int totalLength = 0;
			if (_listData.size() > 0) {
				for (int i = 0; i < _listData.size(); i++) {
					totalLength += _listData.get(i).length;
				}
			} else {
				return null;
			}

			if (totalLength > 0) {
				// copy the whole packet
				short wavBuffer[] = new short[totalLength];
				int offset = 0;

				for (int i = 0; i < _listData.size(); i++) {
					System.arraycopy(_listData.get(i), 0,
							wavBuffer, offset, _listData.get(i).length);
					offset += _listData.get(i).length;
				}

				_LastFlag = false;
				_mReaderHelper.WriteLogIntoFile("No string: old data return= "
						+ _listData.size());
				_listData.clear();
				return wavBuffer;
			}
		}

		return null;
	}

	public void setSaveLogEnable(boolean bEnable) {
		_bSaveLog = bEnable;
	}

	private byte[] wavDataParser2SUpDown(short[] wavBuffer2, int size) {

		// Decodes from a copy so that zeroing the last sample does not alter the caller's buffer.
		short[] wavBuffer = new short[size];
		System.arraycopy(wavBuffer2, 0, wavBuffer, 0, size);

		List<Byte> mData = new ArrayList<Byte>();

		wavBuffer[size - 1] = 0;

		int bit2 = 0;
		int bit3 = 0;
		int bit4 = 0;
		int bit5 = 0;

		int BitCount = -1;
		int changeTime = 1;
		boolean bUp = true;
		boolean b5Byte = false;
		boolean bODByteTmp = true;
		boolean bODByte = true;
		int temp = 0;
		int i;

		// Sample starting from the first positive peak
		for (i = 0; i < size; i++) {
			if (wavBuffer[i] <= highThreshold) {
				continue;
			} else {
				break;
			}
		}

		int bit1 = i - 1;

		if (bit1 >= size)
			return null;

		// BitCount counts samples since the last transition, and changeTime counts half-bit
		// positions in the current nibble: a short run adds 1 and a long run adds 2, and bits are
		// read at positions 2, 4, 6 and 8.
		for (i = bit1 + 1; i < size; i++) {
			BitCount++;

			// Past position 10 the stream is out of step, so decoding stops.
			if (changeTime > 10) {
				break;
			}

			short sample = wavBuffer[i];

			// In this state the level is high, and the code waits for a sample below lowThreshold.
			if (bUp) {
				if (sample < lowThreshold) {
					if (BitCount > minNum && BitCount < maxNum) {
						// short pulse
						if (changeTime == 0) {
							bODByteTmp = false;
						} else if (changeTime == 2) {
							bit2 = 1;
						} else if (changeTime == 4) {
							bit3 = 1;
						} else if (changeTime == 6) {
							bit4 = 1;
						} else if (changeTime == 8) {
							// At the last bit position it counts low samples in the next maxNum+2;
							// at least maxNum means the nibble ends here, so it skips half of
							// them, e.g. maxNum 8 and 9 lows move i by 4.
							int down7 = 0;
							for (int tmpI = 0; tmpI < maxNum + 2; tmpI++) {
								if (i + tmpI < size && wavBuffer[i + tmpI] < lowThreshold)
									down7++;
							}
							if (down7 >= maxNum) {
								i += down7 / 2;
								changeTime++;
								b5Byte = true;
							}
							bit5 = 1;
						} else if (changeTime == 9) {
							b5Byte = true;
						}
						changeTime++;
					} else {
						// long pulse
						switch (changeTime) {
						case 0:
							bODByteTmp = true;
							break;
						case 1:
							bit2 = 1;
							break;
						case 2:
							bit2 = 0;
							break;
						case 3:
							bit3 = 1;
							break;
						case 4:
							bit3 = 0;
							break;
						case 5:
							bit4 = 1;
							break;
						case 6:
							bit4 = 0;
							break;
						case 7: {
							int down7 = 0;
							for (int tmpI = 0; tmpI < maxNum + 2; tmpI++) {
								if (i + tmpI < size && wavBuffer[i + tmpI] < lowThreshold)
									down7++;
							}
							if (down7 >= maxNum) {
								i += down7 / 2;
								changeTime++;
								b5Byte = true;
							}
							bit5 = 1;
							break;
						}
						case 8:
							b5Byte = true;
							bit5 = 0;
							break;
						default:
							// A position past the table ends the loop after this sample.
							i = size;
							break;
						}
						changeTime += 2;
					}

					// A nibble is stored only if its first transition set bODByteTmp and its last
					// set b5Byte; nibbles alternate high then low.
					if (bODByteTmp && b5Byte) {
						if (bODByte) {
							// high nibble
							if (bit2 != 0)
								temp = 16;
							else
								temp = 0;
							if (bit3 != 0)
								temp += 32;
							if (bit4 != 0)
								temp += 64;
							if (bit5 != 0)
								temp += 128;
							BitCount = 0;
							changeTime = 0;
							bUp = false;
							b5Byte = false;
							bODByteTmp = false;
							bODByte = false;
						} else {
							// low nibble completes the byte
							int nByteTmp = bit2;
							if (bit3 != 0)
								nByteTmp += 2;
							if (bit4 != 0)
								nByteTmp += 4;
							if (bit5 != 0)
								nByteTmp += 8;
							mData.add(Byte.valueOf((byte) ((nByteTmp + temp) & 0x00FF)));
							BitCount = 0;
							changeTime = 0;
							bUp = false;
							b5Byte = false;
							bODByteTmp = false;
							bODByte = true;
						}
						bit2 = 0;
						bit3 = 0;
						bit4 = 0;
						bit5 = 0;
					} else {
						// not a complete byte
						BitCount = 0;
						bUp = false;
					}
				}
			} else if (sample > highThreshold) {
				if (BitCount > minNum && BitCount < maxNum) {
					switch (changeTime) {
					case 0:
						bODByteTmp = true;
						break;
					case 1:
					case 3:
					case 5:
					case 7:
						break;
					case 2:
						bit2 = 0;
						break;
					case 4:
						bit3 = 0;
						break;
					case 6:
						bit4 = 0;
						break;
					case 8:
						bit5 = 0;
						break;
					default:
						i = size;
						break;
					}
					changeTime++;
				} else {
					switch (changeTime) {
					case 0:
						bODByteTmp = false;
						// falls through
					case 1:
						bit2 = 0;
						break;
					case 2:
						bit2 = 1;
						break;
					case 3:
						bit3 = 0;
						break;
					case 4:
						bit3 = 1;
						break;
					case 5:
						bit4 = 0;
						break;
					case 6:
						bit4 = 1;
						break;
					case 7:
						bit5 = 0;
						break;
					default:
						i = size;
						break;
					}
					changeTime += 2;
				}
				BitCount = 0;
				bUp = true;
			}
		}

		// Null when no full byte was assembled.
		int size2 = mData.size();
		if (size2 > 0) {
			byte tempData[] = new byte[size2];
			for (int j = 0; j < size2; j++)
				tempData[j] = mData.get(j);
			mData.clear();
			return tempData;
		}

		return null;
	}

	private byte[] wavDataParser2S(short[] wavBuffer2, int size) {
		// Mirror of wavDataParser2SUpDown with swapped polarity: decoding starts at the first
		// sample below lowThreshold, and bUp here waits for a sample above highThreshold.
		short[] wavBuffer = new short[size];
		System.arraycopy(wavBuffer2, 0, wavBuffer, 0, size);

		List<Byte> mData = new ArrayList<Byte>();

		wavBuffer[size - 1] = 0;

		int bit2 = 0;
		int bit3 = 0;
		int bit4 = 0;
		int bit5 = 0;

		int BitCount = -1;
		int changeTime = 1;
		boolean bUp = true;
		boolean b10Byte = false;
		boolean bODByteTmp = true;
		boolean bODByte = true;
		int temp = 0;
		int i;

		// Sample starting from the first negative peak
		for (i = 0; i < size; i++) {
			if (wavBuffer[i] >= lowThreshold) {
				continue;
			} else {
				break;
			}
		}

		int bit1 = i - 1;

		if (bit1 >= size)
			return null;

		for (i = bit1 + 1; i < size; i++) {
			BitCount++;

			// Past position 10 the stream is out of step, so decoding stops.
			if (changeTime > 10) {
				break;
			}

			short sample = wavBuffer[i];

			if (bUp) {
				if (sample > highThreshold) {
					if (BitCount > minNum && BitCount < maxNum) {
						// short pulse
						if (changeTime == 0) {
							bODByteTmp = false;
						} else if (changeTime == 2) {
							bit2 = 1;
						} else if (changeTime == 4) {
							bit3 = 1;
						} else if (changeTime == 6) {
							bit4 = 1;
						} else if (changeTime == 8) {
							// Same end-of-nibble look-ahead as the other decoder, but it counts
							// samples above highThreshold.
							int up7 = 0;
							for (int tmpI = 0; tmpI < maxNum + 2; tmpI++) {
								if (i + tmpI < size && wavBuffer[i + tmpI] > highThreshold)
									up7++;
							}
							if (up7 >= maxNum) {
								i += up7 / 2;
								changeTime++;
								b10Byte = true;
							}
							bit5 = 1;
						} else if (changeTime == 9) {
							b10Byte = true;
						}
						changeTime++;
					} else {
						// long pulse
						switch (changeTime) {
						case 0:
							bODByteTmp = true;
							break;
						case 1:
							bit2 = 1;
							break;
						case 2:
							bit2 = 0;
							break;
						case 3:
							bit3 = 1;
							break;
						case 4:
							bit3 = 0;
							break;
						case 5:
							bit4 = 1;
							break;
						case 6:
							bit4 = 0;
							break;
						case 7: {
							int up7 = 0;
							for (int tmpI = 0; tmpI < maxNum + 2; tmpI++) {
								if (i + tmpI < size && wavBuffer[i + tmpI] > highThreshold)
									up7++;
							}
							if (up7 >= maxNum) {
								i += up7 / 2;
								changeTime++;
								b10Byte = true;
							}
							bit5 = 1;
							break;
						}
						case 8:
							b10Byte = true;
							bit5 = 0;
							break;
						default:
							i = size;
							break;
						}
						changeTime += 2;
					}

					// A nibble is stored only once both its first and last transitions are
					// accepted; the first stored nibble supplies the high four bits.
					if (bODByteTmp && b10Byte) {
						if (bODByte) {
							// high nibble
							if (bit2 != 0)
								temp = 16;
							else
								temp = 0;
							if (bit3 != 0)
								temp += 32;
							if (bit4 != 0)
								temp += 64;
							if (bit5 != 0)
								temp += 128;
							BitCount = 0;
							changeTime = 0;
							bUp = false;
							b10Byte = false;
							bODByteTmp = false;
							bODByte = false;
						} else {
							// low nibble completes the byte
							int nByteTmp = bit2;
							if (bit3 != 0)
								nByteTmp += 2;
							if (bit4 != 0)
								nByteTmp += 4;
							if (bit5 != 0)
								nByteTmp += 8;
							mData.add(Byte.valueOf((byte) ((nByteTmp + temp) & 0x00FF)));
							BitCount = 0;
							changeTime = 0;
							bUp = false;
							b10Byte = false;
							bODByteTmp = false;
							bODByte = true;
						}
						bit2 = 0;
						bit3 = 0;
						bit4 = 0;
						bit5 = 0;
					} else {
						// not a complete byte
						BitCount = 0;
						bUp = false;
					}
				}
			} else if (sample < lowThreshold) {
				if (BitCount > minNum && BitCount < maxNum) {
					switch (changeTime) {
					case 0:
						bODByteTmp = true;
						break;
					case 1:
					case 3:
					case 5:
					case 7:
						break;
					case 2:
						bit2 = 0;
						break;
					case 4:
						bit3 = 0;
						break;
					case 6:
						bit4 = 0;
						break;
					case 8:
						bit5 = 0;
						break;
					default:
						i = size;
						break;
					}
					changeTime++;
				} else {
					switch (changeTime) {
					case 0:
						bODByteTmp = false;
						// falls through
					case 1:
						bit2 = 0;
						break;
					case 2:
						bit2 = 1;
						break;
					case 3:
						bit3 = 0;
						break;
					case 4:
						bit3 = 1;
						break;
					case 5:
						bit4 = 0;
						break;
					case 6:
						bit4 = 1;
						break;
					case 7:
						bit5 = 0;
						break;
					default:
						i = size;
						break;
					}
					changeTime += 2;
				}
				BitCount = 0;
				bUp = true;
			}
		}

		// Null when no full byte was assembled.
		int size2 = mData.size();
		if (size2 > 0) {
			byte tempData[] = new byte[size2];
			for (int j = 0; j < size2; j++)
				tempData[j] = mData.get(j);
			mData.clear();
			return tempData;
		}

		return null;
	}

	public void setParserSwitch(int iParser) {
		iParserSwithch = iParser;
	}

	public int getParserSwitch() {
		return iParserSwithch;
	}

	public void wavDataParser(short[] wavBufferIn, int iInputBufferSize) {

		// Null means the signal is incomplete and held for the next buffer, or that there was
		// nothing to decode.
		short[] wavBuffer = wavSearchData(wavBufferIn, iInputBufferSize);

		if (wavBuffer != null && wavBuffer.length > 0) {
			wavgetDataFromWaveParser(wavBuffer, wavBuffer.length, true);
		}
	}

	public void wavgetDataFromWaveParser(short[] wavBufferIn,
			int iInputBufferSize, boolean bSaveToFile) {

		String strFileName = null;
		int preAmbleEnd = 0;
		byte[] mData = null;
		int tempLength = 0;
		short[] tempBuff = null;
		
		// Uses the array length for every step below.
		preAmbleEnd = wavPreAmbleProcess(wavBufferIn, wavBufferIn.length);

		if (-1 == preAmbleEnd) {

			// On failure the base is rebuilt from the window peak: 14000/1.4+5 = 10005, giving
			// bands of about 6003..14007, and the search runs once more.
			short maxVal = wavAdjustDeviceApmBase(wavBufferIn, wavBufferIn.length);

			if (maxVal > 0) {
				setdevice_Apm_Base((maxVal / 1.4 + 5.0));
				preAmbleEnd = wavPreAmbleProcess(wavBufferIn, wavBufferIn.length);
			}
		}
		
		// Saved before the failure check, so buffers without a preamble are dumped as well.
		if (_bSaveLog) {
			strFileName = writethedata(wavBufferIn, wavBufferIn.length,
					bSaveToFile);
		}

		_mReaderHelper.WriteLogIntoFile("preAmbleEndPnt is "
				+ String.valueOf(preAmbleEnd) + ", total length is "
				+ wavBufferIn.length + ", iParserSwithch is "
				+ String.valueOf(iParserSwithch) + ", file is " + strFileName);

		if (-1 == preAmbleEnd)
			return;

		// Only samples after the preamble reach the decoders; nothing is decoded if none remain.
		tempLength = wavBufferIn.length - preAmbleEnd;

		if (tempLength > 0) {
			tempBuff = new short[tempLength];
			System.arraycopy(wavBufferIn, preAmbleEnd, tempBuff, 0, tempLength);
		}

		if (tempBuff != null) {
			switch (iParserSwithch) {
			case 0:
				mData = wavDataParser2SUpDown(tempBuff, tempBuff.length);
				break;
			case 1:
				mData = wavDataParser2S(tempBuff, tempBuff.length);
				break;
			default:
				// No valid parser is selected
				break;
			}
		}

		if (mData != null && mData.length > 0) {
			_mReaderHelper.ProcessCommandReturn(mData);
		}
	}

	public void setFrequenceAudio(int frequence) {
		frequenceAudio = frequence;
	}

	/**
	 * Saves the samples as a wave file in the log folder.
	 * 
	 * @param wavBufferIn
	 * @param iInputBufferSize
	 * @param bSaveToFile
	 * @return the name of the file
	 */
	private String writethedata(short[] wavBufferIn, int iInputBufferSize,
			boolean bSaveToFile) {

		// Runs on every dump, so only the current minute's files remain besides the one written
		// now.
		deleteOldLogFiles();

		Calendar rightNow = Calendar.getInstance();
		int iWhichDay = rightNow.get(Calendar.DATE);
		int iWhichHour = rightNow.get(Calendar.HOUR_OF_DAY);
		int iWhichMinute = rightNow.get(Calendar.MINUTE);
		int iWhichSecond = rightNow.get(Calendar.SECOND);

		// Name is day_hour_minute_second_rate_index, the layout that deleteOldLogFiles matches by
		// prefix.
		String strFileName = String.format("OOPCM_%d_%d_%d_%d_%d_%d.wav",
				iWhichDay, iWhichHour, iWhichMinute, iWhichSecond,
				frequenceAudio, fileIndex);

		_mReaderHelper.WriteLogIntoFile("FileName=" + strFileName);
		fileIndex++;
		if (fileIndex > 1000) {
			fileIndex = 0;
		}

		String strFilePath = "";

		if (bSaveToFile) {
			strFilePath = _strSaveLogFilePath + File.separator + strFileName;
		} else {
			strFilePath = _strSaveLogFilePath + File.separator + "X_"
					+ strFileName;
		}

		RandomAccessFile dataFile = null;
		try {
			// Mode "rw" creates the file if it is missing.
			dataFile = new RandomAccessFile(strFilePath, "rw");
		} catch (FileNotFoundException e) {

			e.printStackTrace();
			return strFileName;
		}

		try {
		try {
			// Bytes 40..43 stay zero here; the fields at 4, 24, 28 and 40 are rewritten once the
			// sample count is known.
			byte[] header = new byte[44];

			header[0] = 'R'; // RIFF
			header[1] = 'I';
			header[2] = 'F';
			header[3] = 'F';

			header[4] = 48; // chunk size, overwritten below
			header[5] = 0;
			header[6] = 0;
			header[7] = 0;

			header[8] = 'W'; // WAVE
			header[9] = 'A';
			header[10] = 'V';
			header[11] = 'E';

			header[12] = 'f'; // 'fmt '
			header[13] = 'm';
			header[14] = 't';
			header[15] = ' ';

			header[16] = 16; // 4 bytes: size of 'fmt '
			header[17] = 0;
			header[18] = 0;
			header[19] = 0;

			header[20] = 1; // format = 1
			header[21] = 0;

			header[22] = 1; // channel
			header[23] = 0;

			header[24] = (byte) 0x80; // sample rate 48000, overwritten below
			header[25] = (byte) 0xBB;
			header[26] = 0;
			header[27] = 0;

			header[28] = 0; // byte rate 96000, overwritten below
			header[29] = 0x77;
			header[30] = 1;
			header[31] = 0;

			header[32] = 2; // block align
			header[33] = 0;

			header[34] = 16; // bits per sample
			header[35] = 0;

			header[36] = 'd';
			header[37] = 'a';
			header[38] = 't';
			header[39] = 'a';

			dataFile.write(header);
		} catch (IOException e) {
			e.printStackTrace();
			// Returns from here still pass the outer finally, which closes the file.
			return strFileName;
		}

		int length = iInputBufferSize * 2;

		byte[] demo_data = new byte[length];

		// Stores each sample as 16-bit little-endian: -2 (0xFFFE) becomes FE then FF.
		for (int i = 0; i < iInputBufferSize; i++) {
			demo_data[i * 2] = (byte) (wavBufferIn[i] & 0xff);
			demo_data[(i * 2) + 1] = (byte) ((wavBufferIn[i] >> 8) & 0xff);
		}

		try {
			dataFile.write(demo_data);
		} catch (IOException e3) {
			e3.printStackTrace();
			return strFileName;
		}

		try {
			// If interrupted, the method returns before the size and rate fields are patched.
			Thread.sleep(10);
		} catch (InterruptedException e3) {
			e3.printStackTrace();
			return strFileName;
		}

		try {
			dataFile.seek(4);
		} catch (IOException e2) {
			e2.printStackTrace();
			return strFileName;
		}

		// RIFF size is file length minus 8: 1000 samples give 2000 data bytes and 44+2000-8 =
		// 2036.
		long trackLen = 44 + length - 8; 
		byte data[] = new byte[4];

		data[0] = (byte) (trackLen & 0xffL);
		data[1] = (byte) (trackLen >> 8 & 0xffL);
		data[2] = (byte) (trackLen >> 16 & 0xffL);
		data[3] = (byte) (trackLen >> 24 & 0xffL);
		try {
			dataFile.write(data);
		} catch (IOException e1) {
			e1.printStackTrace();
			return strFileName;
		}

		try {
			dataFile.seek(24);
		} catch (IOException e1) {
			e1.printStackTrace();
			return strFileName;
		}

		int frequence = frequenceAudio;

		data[0] = (byte) (frequence & 0xff);
		data[1] = (byte) ((frequence >> 8) & 0xff);
		data[2] = (byte) ((frequence >> 16) & 0xff);
		data[3] = (byte) ((frequence >> 24) & 0xff);

		try {
			dataFile.write(data);
		} catch (IOException e1) {
			e1.printStackTrace();
			return strFileName;
		}

		// Mono 16-bit uses two bytes per sample: 32000 Hz gives 64000.
		int rateByte = frequenceAudio * 2;

		try {
			dataFile.seek(28);
		} catch (IOException e1) {
			e1.printStackTrace();
			return strFileName;
		}

		data[0] = (byte) (rateByte & 0xff);
		data[1] = (byte) ((rateByte >> 8) & 0xff);
		data[2] = (byte) ((rateByte >> 16) & 0xff);
		data[3] = (byte) ((rateByte >> 24) & 0xff);

		try {
			dataFile.write(data);
		} catch (IOException e1) {
			e1.printStackTrace();
			return strFileName;
		}

		try {
			dataFile.seek(40);
		} catch (IOException e) {
			e.printStackTrace();
			return strFileName;
		}
		
		// Data chunk size is the sample byte count.
		data[0] = (byte) (length & 0xff);
		data[1] = (byte) ((length >> 8) & 0xff);
		data[2] = (byte) ((length >> 16) & 0xff);
		data[3] = (byte) ((length >> 24) & 0xff);

		try {
			dataFile.write(data);
		} catch (IOException e2) {
			e2.printStackTrace();
			return strFileName;
		}

		} finally {
			// Closes the file on every path after it opened, including the early returns.
			try {
				dataFile.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		return strFileName;
	}

	public void setMsgReceiver(uniMagSDKToolsHelper parent) {
		_mReaderHelper = parent;
	}

	public void setSaveLogFilePath(String filePath) {
		_strSaveLogFilePath = filePath;

	}

	// delete all of the saved wave and log files
	public void deleteLogFiles() {
		if (_strSaveLogFilePath == null)
			return;
		try {
			File file = new File(_strSaveLogFilePath);
			if (file.isDirectory()) {
				FilenameFilter filter = new FilenameFilter() {
					public boolean accept(File dir, String name) {
						// Removes dumps with and without the "X_" prefix and text files starting
						// "Log_"; other files are left alone.
						return (name.endsWith(".wav") && name.startsWith("OOP"))
								|| (name.endsWith(".wav") && name
										.startsWith("X_OOP"))
								|| (name.endsWith(".txt") && name
										.startsWith("Log_"));
					}
				};
				File[] files = file.listFiles(filter);

				for (int i = 0; i < files.length; i++) {
					files[i].delete();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	// delete the wave files older than the current minute
	public void deleteOldLogFiles() {
		if (_strSaveLogFilePath == null)
			return;
		try {
			File file = new File(_strSaveLogFilePath);
			if (file.isDirectory()) {
				FilenameFilter filter = new FilenameFilter() {
					public boolean accept(File dir, String name) {
						Calendar rightNow = Calendar.getInstance();
						int iWhichDay = rightNow.get(Calendar.DATE);
						int iWhichHour = rightNow.get(Calendar.HOUR_OF_DAY);
						int iWhichMinute = rightNow.get(Calendar.MINUTE);
						// The trailing "_" added below keeps minute 5 ("..._14_5_") from matching
						// files of minute 50 ("..._14_50_"); this filter does not check the
						// extension.
						String strMatch = String.format("OOPCM_%d_%d_%d",
								iWhichDay, iWhichHour, iWhichMinute);
						String strMatch2 = String.format("X_OOPCM_%d_%d_%d",
								iWhichDay, iWhichHour, iWhichMinute);

						// A name that does not begin with the current minute's prefix comes from
						// an earlier minute, so only the current minute's files are kept.
						return (name.startsWith("OOP") && !name
								.startsWith(strMatch + "_"))
								|| (name.startsWith("X_OOP") && !name
										.startsWith(strMatch2 + "_"));

					}
				};
				File[] files = file.listFiles(filter);

				for (int i = 0; i < files.length; i++) {
					files[i].delete();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Converts the wave into square pulses.
	 * 
	 * @param wavBuffer
	 * @param inputLength
	 * @return the converted data
	 */
	public short[] convertBBWave(short[] wavBuffer, int inputLength) {

		short[] outData = null;
		short inputBuf[] = wavBuffer;
		int Length = inputLength;

		try {
			short minWaveData = 0;
			int minIndex = 0;

			// start at the lowest of the first four samples
			for (int i = 0; i < 4; i++) {
				if (inputBuf[i] < minWaveData) {
					minWaveData = inputBuf[i];
					minIndex = i;
				}
			}

			int diff[] = new int[Length];
			int end = Length - minIndex - 1;

			for (int j = minIndex; j < end; j++) {
				diff[j] = inputBuf[j + 1] - inputBuf[j];
				// A flat step takes the previous direction (or -1 at the start), so flat stretches
				// are not seen as turns.
				if (diff[j] == 0) // over sample
					diff[j] = (j > minIndex && diff[j - 1] > 0) ? 1 : -1;
			}

			outData = new short[Length];

			int tmp1 = 1;		// length of the current slope
			int tmp2 = 0;		// one sample carried over from the last pulse
			int tmp3 = 0;		// write position in outData
			int lastLength = 0;

			// A sign change between consecutive differences marks a turn, and each turn writes one
			// square pulse.
			for (int i = minIndex; i < end; i++) {
				if (diff[i] * diff[i + 1] <= 0) {
					// the slope turns here, check the length
					int length2Check = (maxNum - 1) * 2 - tmp1 - tmp2;
					if (i + 2 + length2Check >= Length) {
						break;
					}

					// find the peak after the turn
					short pinData = 0;
					int mlen = 0;
					// After a rising slope, mlen becomes the last offset whose sample is above the
					// turning sample and at least the running maximum (starting from 0); falling
					// slopes mirror this, and mlen stays 0 if nothing qualifies.
					for (int j = 1; j <= length2Check; j++) {
						if (diff[i] > 0) {
							if (inputBuf[i + 1] < inputBuf[i + 1 + j]
									&& pinData <= inputBuf[i + 1 + j]) {
								pinData = inputBuf[i + 1 + j];
								mlen = j;
							}
						} else {
							if (inputBuf[i + 1] > inputBuf[i + 1 + j]
									&& pinData >= inputBuf[i + 1 + j]) {
								pinData = inputBuf[i + 1 + j];
								mlen = j;
							}
						}
					}

					int pulseLength = tmp1 + mlen;

					// count the flat samples after the peak
					float okMaxIndex = Math.abs(inputBuf[i + 1] * 20 / 100);
					int pinB = 0;
					for (int j = mlen + 1; j <= length2Check; j++) {
						if (i + 1 + j < Length
								&& Math.abs(inputBuf[i + 1 + j] - inputBuf[i + 1]) < okMaxIndex) {
							pinB++;
						}
					}

					if (pinB >= 3) {
						pulseLength += pinB;
						mlen += pinB;
					}

					// A rising slope writes a low pulse and a falling slope a high one, at ±30000.
					short level = (short) (diff[i] > 0 ? -30000 : 30000);

					for (int j = 0; j < pulseLength; j++) {
						outData[tmp3 + j] = level;
					}

					// check the blank size
					int baseDataValue = (maxNum - 1) * 2;
					// Pulses shorter than (maxNum-1)*2 other than maxNum may take over the last
					// sample of the previous pulse; other pulses either carry one sample into the
					// next search width or flip their own first sample.
					if (pulseLength != maxNum && pulseLength < baseDataValue) {
						if ((pulseLength == minNum + 1 || pulseLength >= baseDataValue)
								&& lastLength == maxNum) {
							outData[tmp3 - 1] = level;
						}
						tmp2 = 0;
					} else if (lastLength != minNum + 1) {
						tmp2 = 1;
					} else {
						outData[tmp3] = (short) (level * -1);
						tmp2 = 0;
					}

					// Moves the write position past this pulse and the input past the peak; the
					// loop's i++ steps one more.
					tmp3 += pulseLength;
					i += mlen;
					lastLength = pulseLength;
					tmp1 = 1;
				} else {
					tmp1++;
				}
			}

			// The output always has inputLength samples, and positions after the last pulse stay
			// 0.
			return outData;
		} finally {
			if (_bSaveLog) {
				_mReaderHelper.WriteLogIntoFile("Exiting Conversion. Converted Data Length is "
						+ String.valueOf(outData.length));
			}
		}
	}
}
