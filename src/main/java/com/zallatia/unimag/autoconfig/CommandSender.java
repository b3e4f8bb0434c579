/*
 * Turns a command string into waveform bytes and plays them at a given output frequency, either
 * directly through executeCommand or, when run as a thread, with the output frequency and wave
 * direction currently held by the config helper.
 */
package com.zallatia.unimag.autoconfig;

import com.zallatia.unimag.util.CommUtil;
import com.zallatia.unimag.util.Log;

public class CommandSender extends PlayThread{
	
	private String command;
	
	public CommandSender(String command, ConfigHelper configHelper){
		this.command = command;
		this.configHelper = configHelper;
	}
	
	public synchronized void executeCommand( int frequency, int direction ){
		// A null or empty command plays nothing.
		if ( command != null && command.length() > 0 ){						
			byte[] commandWaveformData = CommUtil.createCommandWaveData(command, frequency, direction);				
			try {
				playStaticAudio(frequency, commandWaveformData);
				Thread.sleep(200);
			} catch ( ConfigRetryException e ){
				Log.d(AutoConfig.LOG_TAG, "Invalid parameter. Try another one");
			} catch (InterruptedException e) { ; }						
		}
	}

	@Override public void run() {
		if ( configHelper != null ){
			int frequency = configHelper.getCurrentOutputFrequency();
			int waveDirection = configHelper.getCurrentOutputWaveDirection();
			executeCommand( frequency, waveDirection);
		}
	}

}
