package com.zallatia.unimag.autoconfig;

import com.zallatia.unimag.util.DataUtil;
import com.zallatia.unimag.util.FileUtil;
import com.zallatia.unimag.util.Log;
import com.zallatia.unimag.util.SaveWorker;

import java.util.AbstractQueue;
import java.util.BitSet;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Collects recorded chunks from the record thread. parseData joins them, searches for the preamble
 * and checks the decoded payload.
 */
public class WaveformParser
{

	public static final String LOG_TAG = "AutoConfig";

	private String manufacturer = "Unknown Manufacturer";

	private String model = "Unknown Model";

	private boolean saveWaveformData = false;

	private boolean saveWaveSampleData = false;

	private boolean saveWorkerStarted = false;

	private SaveWorker saveWorker;

	private AbstractQueue<byte[]> byteArrayQueue;

	// Declaration of an instance of class for the configuration helper
	// that holds the desired parameters and their retrieval process
	private ConfigHelper configHelper;

	// The constructor that takes in all 3 parameters
	public WaveformParser(String manufacturer, String model, ConfigHelper configHelper) throws Exception 
	{
		// A thread-safe queue, since addByteArray runs on the record thread.
		byteArrayQueue = new ConcurrentLinkedQueue<byte[]>();
		
		this.manufacturer = manufacturer;
		this.model = model;

		// If the ConfigHelper argument is null, throw an exception.
		if (configHelper == null)
		{
			throw new Exception("ConfigParamter can not be null");
		}
			
		this.configHelper = configHelper;
	}

	/**
	 * Add a byte array which contains the audio data.
	 * 
	 * @param buffer the recorded audio bytes
	 * @param frequency the input frequency
	 * @param audioBufferSize the AudioRecord buffer size
	 * @param readBufferSize the read buffer size
	 */
	public void addByteArray(byte[] buffer, int frequency, int audioBufferSize, int readBufferSize)
	{
		if (buffer != null)
		{
			/*
			 * Store all of cached data into a array. Check whether the SD card is
			 * present. If it is present and the flag, saveWaveformData or
			 * saveWaveSampleData, is true, save the audio data into files.
			 */
			byteArrayQueue.add(buffer);

			if (FileUtil.isSDCardPresent() && (saveWaveformData || saveWaveSampleData))
			{
				// The worker is created once and started once, and later chunks go to the same
				// worker.
				if (saveWorker == null)
				{
					saveWorker = new SaveWorker(manufacturer, model);
				}
				saveWorker.addByteArray(buffer, frequency, audioBufferSize, readBufferSize,
										configHelper.getCurrentOutputFrequency(), configHelper.getCurrentBaudRate());
				if (!saveWorkerStarted)
				{
					saveWorker.start();
					saveWorkerStarted = true;
				}
			}
		}
	}

	/**
	 * This method looks for the preamble in the recorded data. If no data was
	 * recorded, it returns without doing anything.
	 * 
	 * For each preamble found, it decodes the data behind the preamble. If the
	 * decoded data starts with "IDT", the configuration is reported as found.
	 * 
	 * If no valid preamble is found, it throws a ConfigRetryException.
	 * 
	 * @throws ConfigMinorAdjustmentException
	 * 
	 */
	public void parseData() throws ConfigRetryException, InvalidDataException, 
		InvalidParameterException, ConfigMinorAdjustmentException
	{

		// Takes a snapshot of the queued chunks, which are joined in order into one byte array.
		Object[] byteObjectArray = this.byteArrayQueue.toArray();
		byte[][] byteArray = new byte[byteObjectArray.length][];
		int arrayLength = 0;

		/* Convert the array into 2-dimension byte array. */
		for (int i = 0; i < byteObjectArray.length; i++)
		{
			byteArray[i] = (byte[]) byteObjectArray[i];
			arrayLength += byteArray[i].length;
		}

		/* Copy 2-dimension byte array into a line. */
		byte[] data = new byte[arrayLength];
		int index = 0;
		for (int i = 0; i < byteArray.length; i++)
		{
			byte[] temp = byteArray[i];
			System.arraycopy(temp, 0, data, index, temp.length);
			index += temp.length;
		}

		// clear() also drops chunks added after the toArray snapshot.
		byteArrayQueue.clear();

		// data is never null here; it is empty when nothing was queued.
		if (data == null || data.length <= 0)
		{
			Log.w(LOG_TAG, "No data was read from the recorder thread.");
			return;
		}

		Log.d(LOG_TAG, "Detecting preamble for the array size [" + data.length + "]");

		/* Convert byte array to short array. */
		short[] shortArray = DataUtil.convertByteArrayToShortArray(data);

		PreambleDetector pd = new PreambleDetector(configHelper);

		/*
		 * Query whether input has preamble. If the preamble found, parse data. If
		 * the data is invalid, search preamble again.
		 */
		int preAmblePos = 0;

		// A result of 0 counts as not found, like -1. Each call runs the amplitude base loop
		// again, and a decode failure or wrong prefix comes back here.
		while ((preAmblePos = pd.findPreamble(shortArray)) > 0)
		{
			Log.i(LOG_TAG, "===> FOUND PREAMBLE");

			// This is useful for debugging.
			Log.d(LOG_TAG, "PreAmblePosition = " + preAmblePos);

			DataDecoder dd = new DataDecoder(configHelper);

			/*
			 * Pass all of data behind the preamble to DataDecoder to get the real
			 * data.
			 */
			short[] dataOnly = new short[shortArray.length - preAmblePos];
			System.arraycopy(shortArray, preAmblePos, dataOnly, 0,
				shortArray.length - preAmblePos);

			BitSet realData;
			try 
			{
				realData = dd.parseData(dataOnly);
			}
			catch (ConfigMinorAdjustmentException cmae)
			{
				// Do nothing and search for the next preamble position.
				continue;
			}

			if (realData != null && realData.size() > 0)
			{
				Log.i(LOG_TAG, "Real Data:\n" + realData.toString());

				byte[] realByteArray = DataUtil.convertBitSetToByteArray(realData);

				if (realByteArray != null && realByteArray.length > 0)
				{
					Log.i(LOG_TAG, "Config Parameter:\n"
						+ configHelper.getCurrentConfigParameter());
					
					// Uses the platform default charset; the "IDT" prefix is ASCII.
					String realString = new String(realByteArray);
					Log.w(LOG_TAG, "Real Data String:\n" + realString);
					
					if(!realString.startsWith("IDT")){
						Log.w(LOG_TAG, "Real Data String is incorrect! Try the next amplitude value!");
						continue;
					}

					/*
					 * Notify that a working configuration has been found.
					 */
					AutoConfig.notifyConfigFound();

					return;
				}
			}

		}
		
		Log.i(LOG_TAG, "PREAMBLE NOT FOUND");

		/*
		 * The preamble is not found. Request a retry with the next input
		 * frequency.
		 */
		throw new ConfigRetryException("InputFrequency");
	}
}
