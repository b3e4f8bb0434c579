package com.zallatia.unimag.autoconfig;

import android.content.Context;
import android.os.Build;

import com.zallatia.unimag.util.AudioHelper;
import com.zallatia.unimag.util.CommUtil;
import com.zallatia.unimag.util.ConfigFileUtil;
import com.zallatia.unimag.util.Log;

import java.io.IOException;
import java.lang.reflect.Field;

/**
 * This AutoConfig class tries to automatically determine the best audio config in order to
 * get the reader to work with the Android device
 *
 */
public class AutoConfig extends Thread {

	/**
	 * Static so the package-level notify and setter methods can change them without an instance
	 * reference. Every instance shares them, and run() resets them before each search.
	 */
	public final static String LOG_TAG = "AutoConfig";
	private Object recordMutex = new Object(), playMutex = new Object(), mutex;
	private ConfigHelper configHelper;
	private WaveformParser waveformParser;
	private static AutoConfigClient client;
	private Context context;
	private volatile boolean done = false;
	private static String manufacturer = "Unknown Manufacturer";
	private static String model = "Unknown Model";
	
	private static boolean stillPlayingAudio, configFound;
	private static boolean hasMoreConfig = true;

	static{
		stillPlayingAudio = true;
		
		try {
			// If a lookup throws, the placeholder names stay. If MANUFACTURER is read but MODEL
			// fails, only the model keeps its placeholder.
			Field field = Build.class.getField("MANUFACTURER");
			manufacturer = (String) field.get( new Build() );
			
			field = Build.class.getField("MODEL");
			model = (String) field.get( new Build() );
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	};

    /** 
     * Class Constructor that picks the config helper for the device manufacturer
     * 
     * @param context The Android Context (e.g. Application) 
     */
	public AutoConfig(AutoConfigClient client, Context context, Object mutex){
		// The client is static, so the most recently constructed AutoConfig decides who receives
		// every report.
		AutoConfig.client = client;
		this.context = context;
		this.mutex = mutex;
		
		// Matching is case-insensitive. A null manufacturer, or any one not listed, gets the
		// generic ConfigHelper.
		if ( manufacturer != null ){
			if ( manufacturer.equalsIgnoreCase("Samsung") ){
				configHelper = new SamsungConfigHelper(manufacturer, model);
			} else if ( manufacturer.equalsIgnoreCase("LGE") ){
				configHelper = new LGEConfigHelper(manufacturer, model);
			} else if ( manufacturer.equalsIgnoreCase("Motorola") ){
				configHelper = new MotorolaConfigHelper(manufacturer, model);
			} else if ( manufacturer.equalsIgnoreCase("Toshiba") ){
				configHelper = new ToshibaConfigHelper(manufacturer, model);
			} else {
				configHelper = new ConfigHelper(manufacturer, model);	
			}
		} else {
			configHelper = new ConfigHelper(manufacturer, model);
		}	
		this.setName(LOG_TAG);
	}
	
	/**
	 * A saved config is reported at once unless forceToAutoConfig is set. Otherwise the search
	 * thread starts, and a Thread can be started only once per instance.
	 */
	public void startAutoConfig(boolean forceToAutoConfig){
		if ( !forceToAutoConfig ){
			ConfigParameter config = ConfigFileUtil.getConfigFromSavedFile(context);
			if ( config != null ){
				client.reportConfig(config);	
				return;
			}		
		}
		start();	
	}

	@Override public void run(){
		// The flags are static and outlive earlier runs, so reset them before searching.
		configFound = false;
		hasMoreConfig = true;
		
		// ### set up the audio helper ###############################################################
		// if it can't be created, then abort automatic audio config
		AudioHelper audioHelper = null;
		
		try {
			audioHelper = new AudioHelper(context); 
		} catch (InvalidParameterException ex) { ; }
		
		// Without an AudioHelper the run reports a null config, wakes the waiting thread and ends.
		if ( audioHelper == null ){
			client.reportConfig(null);
			if (mutex != null) {
				synchronized (mutex) {
					mutex.notifyAll();
				}
			}
			return;
		}
		
		// set the device volume for the config run
		audioHelper.setVolume();
		
		// ### try to determine the config by looping through the frequency and baud rate permutations
		configUniMag( );
		
		// restore the volume
		audioHelper.resetVolume();
		
		// ### clean up wrap-up ######################################################################
		Log.d(LOG_TAG, "MainThread is done. Notify the calling thread.");	
		// Wakes a thread waiting on the constructor's mutex, after the volume has been restored.
		if (mutex != null) {
			try {			
				synchronized (mutex) {
					mutex.notifyAll();
				}
			} catch (IllegalMonitorStateException e) { ; }
		}	
	}
	
	private void configUniMag(){
		int baudRate;
		int lastBaudRate = 0;
		int frequency;
		int lastFrequency = 0;
		String initialCommand;
		
		Log.i(LOG_TAG, "Start to configure " + model + " by " + manufacturer );
		
		// The outer loop makes one pass per baud rate. The inner loop captures and parses once per
		// config until one is found, none remain, or safeStop is called.
		while( true ){
			baudRate = configHelper.getNextBaudRate();
			// A baud rate of 0 means the queue is exhausted, and the client receives a null
			// config.
			if ( baudRate == 0 ){
				client.reportConfig(null);
				Log.d(LOG_TAG, "MainThread completes processing audio data");
				break;
			} else {
				Log.i(LOG_TAG, "AutoConfig: Trying baud rate [" + baudRate + "]");
			}
			
			initialCommand = CommUtil.packageCommandSetBaudRate(
					200,
					"02534101",
					Integer.toString(baudRate),
					50000);
			
			// ### base on the baud rate, try adjusting frequency, amplitude, and threshold ###
			while( !configFound && hasMoreConfig && !done ){
				frequency = configHelper.getCurrentOutputFrequency();
				if( frequency == 0 ){
					// if the frequency is 0, then try 48000
					frequency = 48000;
				}
				
				// The set-baud-rate command is replayed, with direction values 0 and 1, only when
				// the baud rate or output frequency differs from the last send.
				if (( baudRate != lastBaudRate ) || ( frequency != lastFrequency )) {
					CommandSender commandSender = new CommandSender(initialCommand, configHelper);					
					Log.d(LOG_TAG, "AutoConfig: Setting baud rate [" + baudRate + "] using output frequency [" + frequency + "]");
					commandSender.executeCommand(frequency, 0);
					commandSender.executeCommand(frequency, 1);
					lastBaudRate = baudRate;
					lastFrequency = frequency;
				}
				
				int percent = configHelper.getCurrentExecutionPercent();			
				client.reportProgress(percent);
				try {
					// If construction fails, the field keeps its previous parser, which is null on
					// the first pass.
					waveformParser = new WaveformParser( manufacturer, model, configHelper );
				} catch ( Exception e1 ){
					Log.e(LOG_TAG,"AutoConfig.run() (wave parser): " + e1.getMessage());
				}

				try {
					// we start the record thread FIRST. Once it's ready to record, it will locked 
					// on recordMutex. Then the main thread would start the PowerupThread to play
					RecordThread recordThread = new RecordThread(waveformParser, recordMutex, playMutex, configHelper);
					recordThread.start();
					Log.v(LOG_TAG, "MainThread starts the RecordThread and waits for RecordThread to initialize");

					// First notification: the recorder is ready to capture, or hasMoreConfig has
					// been cleared.
					synchronized (recordMutex) {
						try {							
							Log.v(LOG_TAG, "AutoConfig: before the wait [" + hasMoreConfig + "]");
							recordMutex.wait();
							Log.v(LOG_TAG, "AutoConfig: after the wait [" + hasMoreConfig + "]");								} 
						catch (InterruptedException e) { 
							Log.v(LOG_TAG, "AutoConfig: interrupted [" + hasMoreConfig + "]");
						}
					}
					
					if ( !hasMoreConfig ){
						Log.v(LOG_TAG, "AutoConfig: no more config to try");
						break;
					}
					
					// now start the PowerUp Thread
					stillPlayingAudio = true;
					Log.v(LOG_TAG, "MainThread starts the PlayThread");
					new PowerUpThread(playMutex, CommUtil.PowerUpFrequency.PowerupWith2_4K, configHelper).start();

					// Second notification: the recorded audio is ready to parse.
					synchronized (recordMutex) {
						try {
							Log.d(LOG_TAG, "MainThread waits for the audio to be read");
							recordMutex.wait();
						} 
						catch (InterruptedException e) {
							Log.d(LOG_TAG, "MainThread is notified. Start to process read audio");
						}
					}

					ConfigParameter parm = configHelper.getCurrentConfigParameter();
					client.reportCurrentTestingConfig(parm);

					Log.v(LOG_TAG, "MainThread starts processing audio data");
					waveformParser.parseData();
				}  catch (ConfigMinorAdjustmentException e) {
					// a minor adjustment means something minor was wrong
					stillPlayingAudio = true;
					Log.d(LOG_TAG, e.getMessage());
					continue;
				} catch (ConfigRetryException e) {                  
					// a retry exception indicates the calling thread needs to do some 
					// modification to the current configuration
					if ( (configHelper.getCurrentOutputFrequency() != 0) && (configHelper.getCurrentInputFrequency() == 0) ){
						Log.d(LOG_TAG, e.getMessage());
						configHelper.populateInputFrequencyQueue();
					}
					stillPlayingAudio = true;
					continue;
				} catch (Exception e1) {
					// Any other exception ends the search and reports a null config. run() still
					// restores the volume and notifies the mutex.
					Log.e(LOG_TAG, "AutoConfig.run() (catch): " + e1.getMessage() );
					client.reportConfig(null);
					return;
				}
			} //end of trying different audio frequency and threshoid for a given baud rate
			
			// if a config has been found, update the client and exit
			if ( configFound ){
				try {
					// A failed save is ignored, and the client still receives the config.
					ConfigFileUtil.saveConfigToFile(context, configHelper.getCurrentConfigParameter());;	
				} catch (IOException e) {
					// do nothing
				}				
				client.reportConfig( configHelper.getCurrentConfigParameter() );	
				break;
			} else {
				// if we are here, it indicates no more config to try for the given baud rate. Add the frequency lists
				// back for the next baud rate
				hasMoreConfig = true;
				configFound = false;
				configHelper.populateInputFrequencyQueue();
				configHelper.populateOutputFrequencyQueue();
			}
			
		}// end of while loop for trying different baud rate
	}
	
	public void safeStop(){
		// Only the inner loop checks this flag. The outer loop then drains the remaining baud
		// rates without playing anything and reports a null config.
		done = true;
	}
	
	// ### static getters/setters ###################################################################
	static boolean isStillPlayingAudio() {
		return stillPlayingAudio;
	}

	static void setStillPlayingAudio(boolean stillPlayingAudio) {
		AutoConfig.stillPlayingAudio = stillPlayingAudio;
	}
	
	static void notifyConfigFound(){
		configFound = true;
	}
	
	static void notifyNoMoreConfig(){
		hasMoreConfig = false;
	}
	
	/**
	 * @return the device manufacturer
	 */
	public static String getManufacturer() {
		return manufacturer;
	}

	/**
	 * @return the device model
	 */
	public static String getModel() {
		return model;
	}
}
