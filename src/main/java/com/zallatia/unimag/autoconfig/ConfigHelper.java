/*
 * Enumerates candidate audio settings as nested queues, from baud rate through output frequency,
 * input frequency, audio buffer factor and read buffer factor down to amplitude base. Each
 * populate method refills its queue from a static array and then refills the next inner level, so
 * resetting one level restarts every level below it. The getNext methods keep the current value of
 * a level while its inner queue still has entries, return 0 once a level is exhausted, and record
 * each chosen value in one shared ConfigParameter that the getCurrent methods read back. A counter
 * bumped by every amplitude poll drives the progress percentage.
 */
package com.zallatia.unimag.autoconfig;

import java.util.AbstractQueue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ConfigHelper {
	/**
	 * Counts calls to getNextAmplitudeBase, including those that find the queue empty; nothing in
	 * this class resets it, so progress only grows over the helper's life.
	 */
	private int currentPermutationPosition;
	private int totalPermutationCount;
	private AbstractQueue<Integer> outputFrequencyQueue = new ConcurrentLinkedQueue<Integer>();	
	private AbstractQueue<Integer> inputFrequencyQueue = new ConcurrentLinkedQueue<Integer>();
	private AbstractQueue<Integer> audioBufferFactorQueue = new ConcurrentLinkedQueue<Integer>();
	private AbstractQueue<Integer> readBufferFactorQueue = new ConcurrentLinkedQueue<Integer>();
	private AbstractQueue<Integer> amplitudeBaseQueue = new ConcurrentLinkedQueue<Integer>();
	private AbstractQueue<Integer> baudRateQueue = new ConcurrentLinkedQueue<Integer>();
	
	/**
	 * A null current value means that level has no selection yet, which the getNext methods use to
	 * decide whether to keep the value or advance.
	 */
	private Integer currentOutputFrequency;
	private Integer currentInputFrequency;
	private Integer currentAudioBufferFactor;
	
	private String manufacturer = "Unknown";
	private String model = "Unknown";
	private ConfigParameter currentConfigParameter;
		
	// ### static members ###########################################################################
	protected static int[] OUTPUT_FREQUENCY_LIST =  { 48000, 44100, 24000 };	
	/**
	 * The queues are refilled from these arrays in array order, so earlier entries are tried
	 * first; the array lengths are multiplied into the permutation total.
	 */
	protected static int[] INPUT_FREQUENCY_LIST = 	{ 48000, 44100, 32000, 24000, 22050, 8000 };
	protected static int[] AUDIO_BUFFER_FACTOR = 	{ 8, 16, 64 };
	protected static int[] READ_BUFFER_FACOR =  { 4, 8 };
	protected static int BUFFER_SIZE_UNIT = 1024;
	protected static int[] AMPLITUDE_SET = { 30000, 25000, 20000, 17500, 15000, 12500, 10000, 7500, 5000, 3500 };
	protected static int[] BAUD_RATE_LIST = { 9600, 4800, 2400 };
	
	public ConfigHelper(String manufacturer, String model){
		this.manufacturer = manufacturer;
		this.model = model;
		
		currentConfigParameter = new ConfigParameter(manufacturer,model);
		
		populateOutputFrequencyQueue();
		populateInputFrequencyQueue();
		populateBaudRateQueue();
		
		// With the arrays as declared the total is 3 * 6 * 3 * 3 * 2 * 10 = 3240, the denominator
		// of the progress percentage.
		totalPermutationCount = 
			BAUD_RATE_LIST.length * INPUT_FREQUENCY_LIST.length *
			OUTPUT_FREQUENCY_LIST.length * AUDIO_BUFFER_FACTOR.length *
			READ_BUFFER_FACOR.length * AMPLITUDE_SET.length;
	}
	
	public int getAllPermutationCount(){
		return totalPermutationCount;
	}
	
	public int getCurrentExecutionPercent(){
		int percentComplete = 0;
		if ( totalPermutationCount!=0 ){
			// Clamped to 1..99 so a running search never shows 0 or 100: with a total of 3240,
			// position 10 gives 1000 / 3240 = 0 and is raised to 1, and position 3240 gives 100
			// and is lowered to 99. The result is 0 only when the total is 0.
			percentComplete = 100 * currentPermutationPosition / totalPermutationCount;
			if ( percentComplete == 0 ){
				percentComplete = 1;
			} else if ( percentComplete >= 100 ){
				percentComplete = 99;
			}
		}
		return percentComplete;
	}
	
	public void populateOutputFrequencyQueue(){
		outputFrequencyQueue.clear();
		// Clears the chosen output frequency but leaves the value recorded in the parameter
		// object, which getCurrentOutputFrequency keeps returning.
		currentOutputFrequency = null;
		for(int index = 0; index < OUTPUT_FREQUENCY_LIST.length; index++ ){
			outputFrequencyQueue.add( new Integer(OUTPUT_FREQUENCY_LIST[index]) );
		}
	}
	
	/**
	 * @return int next output frequency or 0 if there's no more available. The input frequency queue is
	 * 			refilled if no input frequency is currently set
	 */
	public int getNextOutputFreuqncy(){
		// keep the current output frequency while an input frequency is still being tried
		if ( currentInputFrequency != null && currentOutputFrequency != null ){
			currentConfigParameter.setOutputFrequency(currentOutputFrequency);
			return currentOutputFrequency;
		}
		
		// otherwise move on to the next output frequency
		currentOutputFrequency = outputFrequencyQueue.poll();
		if (currentOutputFrequency==null){
			// no more output frequency to try
			return 0;
		}

		currentConfigParameter.setOutputFrequency(currentOutputFrequency);
		
		// Only a missing input frequency triggers the refill, so if an input frequency is still
		// set, the new output frequency continues with whatever remains of the input queue.
		if ( currentInputFrequency == null ){
			populateInputFrequencyQueue();
		}
		return currentOutputFrequency;
	}
	
	public int getCurrentOutputFrequency(){
		// Reads back the value last written to the shared parameter object rather than the queue
		// cursor; AutoConfig substitutes 48000 when this is 0.
		return currentConfigParameter.getOutputFrequency();
	}
	
	/**
	 * AutoConfig calls this on a retry when an output frequency is set but no input frequency, and
	 * again before each new baud rate.
	 */
	protected void populateInputFrequencyQueue(){
		inputFrequencyQueue.clear();
		currentInputFrequency = null;
		for(int index = 0; index < INPUT_FREQUENCY_LIST.length; index++ ){
			inputFrequencyQueue.add( new Integer(INPUT_FREQUENCY_LIST[index]) );
		}
		populateAudioBufferFactor();
	}
	
	/**
	 * Keeps the current input frequency while audio buffer factors are left to test,
	 * otherwise takes the next input frequency
	 * @return int next input frequency or 0 if there's no more output frequency to try
	 */
	public int getNextInputFrequency(){
		// Peeking the buffer factor queue keeps the same input frequency while any audio buffer
		// factor remains; only when that queue is empty is the next input frequency taken.
		if ( audioBufferFactorQueue.peek()!=null && currentInputFrequency != null ){
			return currentInputFrequency;
		}
		
		currentInputFrequency = inputFrequencyQueue.poll();
		// Once the input frequencies are used up, the next output frequency is taken and the input
		// list restarts at its first entry; 0 means every output and input pairing has been tried.
		if (currentInputFrequency==null){
			// then try the next output frequency
			currentOutputFrequency = outputFrequencyQueue.poll();
			if (currentOutputFrequency==null){
				return 0;
			}
			currentConfigParameter.setOutputFrequency(currentOutputFrequency);
			// Create a new input frequency list from the INPUT_FREQUENCY_LIST
			populateInputFrequencyQueue();
			
			// now get the FIRST value in this new list
			currentInputFrequency = inputFrequencyQueue.poll();
			if (currentInputFrequency==null){
				return 0;
			}
			currentConfigParameter.setInputFrequency(currentInputFrequency);
			return currentInputFrequency;
        }

		currentConfigParameter.setInputFrequency(currentInputFrequency);
		// Refills the audio buffer factors, and through them the levels below, for the newly taken
		// input frequency.
		populateAudioBufferFactor();
		return currentInputFrequency;
	}

	
	/**
	 * @return the currentInputFrequency
	 */
	public int getCurrentInputFrequency() {
		return currentConfigParameter.getInputFrequency();
	}
	
	private void populateAudioBufferFactor(){
		audioBufferFactorQueue.clear();
		currentAudioBufferFactor = null;
		for(int index = 0; index < AUDIO_BUFFER_FACTOR.length; index++ ){
			audioBufferFactorQueue.add( new Integer(AUDIO_BUFFER_FACTOR[index]) );
		}
		populateReadBufferFactor();
	}
	
	/**
	 * Keeps the current audio buffer factor while read buffer factors are left to test,
	 * otherwise takes the next audio buffer factor
	 * @return int next audio buffer factor or 0 if there's no more to try
	 */
	private int getNextAudioBufferFactor(){
		// The same pattern one level down: an audio buffer factor is held while read buffer
		// factors remain.
		if ( readBufferFactorQueue.peek()!=null && currentAudioBufferFactor != null ){
			return currentAudioBufferFactor;
		}
		
		currentAudioBufferFactor = audioBufferFactorQueue.poll();
		if (currentAudioBufferFactor==null){
			return 0;
		}
		
		populateReadBufferFactor();
		return currentAudioBufferFactor;
	}
	
	/**
	 * @return int next audio buffer size, a multiple of BUFFER_SIZE_UNIT based on baseSize,
	 * 			or 0 if there's no more audio buffer size to try
	 */
	public int getNextAudioBufferSize( int baseSize ){
		int factor = getNextAudioBufferFactor();		
		if ( factor != 0 ){
			// Integer division rounds down to a whole multiple of 1024: baseSize 3000 with factor
			// 8 gives 24000 / 1024 = 23, times 1024 = 23552, and a product under 1024 rounds to 0
			// and is raised to one unit.
			int bufferSize = baseSize*currentAudioBufferFactor/BUFFER_SIZE_UNIT*BUFFER_SIZE_UNIT;
			if ( bufferSize == 0 ){
				bufferSize = BUFFER_SIZE_UNIT;
			}	
			currentConfigParameter.setAudioRecordBufferSize(bufferSize);
			return bufferSize;
		}
		
		return 0;

	} 
	
	
	private void populateReadBufferFactor(){
		readBufferFactorQueue.clear();
		for(int index = 0; index < READ_BUFFER_FACOR.length; index++ ){
			readBufferFactorQueue.add( new Integer(READ_BUFFER_FACOR[index]) );
		}
		populateAmplitudeBase();
	}

	/**
	 * @return int next read buffer factor or 0 if there's no more to try
	 */
	private int getNextReadBufferFactor(){
		Integer factor = readBufferFactorQueue.poll();
		if (factor==null){
			return 0;
		}
		// Every new read buffer factor restarts the amplitude list, so each read factor is tried
		// at every amplitude.
		populateAmplitudeBase();
		return factor.intValue();
	}
	
	public int getNextReadBufferSize(){
		int factor = getNextReadBufferFactor();
		if ( factor != 0 ){
			// Derives the read size from the audio record size last set by getNextAudioBufferSize:
			// 23552 / 4 = 5888 rounds down to 5120, and 23552 / 8 = 2944 rounds down to 2048.
			int temp = currentConfigParameter.getAudioRecordBufferSize() / factor;
			int bufferSize = temp/BUFFER_SIZE_UNIT*BUFFER_SIZE_UNIT;
			if ( bufferSize == 0 ){
				bufferSize = BUFFER_SIZE_UNIT;
			}	
			currentConfigParameter.setReadBufferSize(bufferSize);
			return bufferSize;
		}
		
		return 0;
	}
	
	private void populateAmplitudeBase(){
		amplitudeBaseQueue.clear();
		for(int index = 0; index < AMPLITUDE_SET.length; index++ ){
			amplitudeBaseQueue.add( new Integer(AMPLITUDE_SET[index]) );
		}
	}
	
	/**
	 * Also advances the permutation position used for the progress percentage
	 * @return int next audio amplitude base or 0 if there's no more to try
	 */
	public int getNextAmplitudeBase(){
		// Incremented before polling, so a call on an exhausted queue still advances progress.
		currentPermutationPosition++;
		Integer amp = amplitudeBaseQueue.poll();
		if ( amp == null ){
			return 0;
		} else {
			currentConfigParameter.setAmplitudeBase(amp);
			return amp.intValue();
		}
	}

	/**
	 * @return the currentAmplitudeBase
	 */
	public int getCurrentAmplitudeBase() {
		return currentConfigParameter.getAmplitudeBase();
	}
	
	/**
	 * Called from the constructor; once getNextBaudRate has drained it, each later call returns 0,
	 * which ends the outer loop in AutoConfig.configUniMag.
	 */
	protected void populateBaudRateQueue(){
		baudRateQueue.clear();
		for(int index = 0; index < BAUD_RATE_LIST.length; index++ ){
			baudRateQueue.add( new Integer(BAUD_RATE_LIST[index]) );
		}
	}
	
	public int getNextBaudRate(){
		Integer baudRate = baudRateQueue.poll();
		if ( baudRate == null ){
			return 0;
		} else {
			currentConfigParameter.setBaudRate(baudRate.intValue());
			return baudRate.intValue();
		}
	}
	
	public int getCurrentBaudRate(){
		return currentConfigParameter.getBaudRate();
	}
	
	/**
	 * These setter and getter pairs pass straight through to the shared parameter object and keep
	 * no copy here.
	 */
	public void setCurrentMinSampleCount( short minSampleCount){
		currentConfigParameter.setMinSampleCount(minSampleCount);
	}

	public short getCurrentMinSampleCount(){
		return currentConfigParameter.getMinSampleCount();
	}
	
	public void setCurrentMaxSampleCount( short maxSampleCount){
		currentConfigParameter.setMaxSampleCount(maxSampleCount);	
	}

	public short getCurrentMaxSampleCount(){
		return currentConfigParameter.getMaxSampleCount();
	}
	
	public void setCurrentInputWaveDirection( short direction ){
		currentConfigParameter.setInputWaveDirection(direction);
	}

	public short getCurrentInputWaveDirection(){
		return currentConfigParameter.getInputWaveDirection();
	}
	
	public void setCurrentOutputWaveDirection( short direction ){
		currentConfigParameter.setOutputWaveDirection(direction);
	}

	public short getCurrentOutputWaveDirection(){
		return currentConfigParameter.getOutputWaveDirection();
	}
	
	public void setCurrentStartLowThreshold( short startLowThreshold ){
		currentConfigParameter.setStartLowThreshold(startLowThreshold);
	}

	public short getCurrentStartLowThreshold(){
		return currentConfigParameter.getStartLowThreshold();
	}
	
	public void setCurrentStartHighThreshold( short startHighThreshold ){
		currentConfigParameter.setStartHighThreshold( startHighThreshold );
	}

	public short getCurrentStartHighThreshold(){
		return currentConfigParameter.getStartHighThreshold();
	}

	public void setCurrentEndLowThreshold( short endLowThreshold ){
		currentConfigParameter.setEndLowThreshold(endLowThreshold);
	}

	public short getCurrentEndLowThreshold(){
		return currentConfigParameter.getEndLowThreshold();
	}

	public void setCurrentEndHighThreshold( short endHighThreshold ){
		currentConfigParameter.setEndHighThreshold(endHighThreshold);
	}

	public short getCurrentEndHighThreshold(){
		return currentConfigParameter.getEndHighThreshold();
	}
	

	public void setCurrentDataLowThreshold( short dataLowThreshold ){
		currentConfigParameter.setDataLowThreshold(dataLowThreshold);
	}

	public short getCurrentDataLowThreshold(){
		return currentConfigParameter.getDataLowThreshold();
	}
	
	public void setCurrentDataHighThreshold( short dataHighThreshold ){
		currentConfigParameter.setDataHighThreshold(dataHighThreshold);
	}

	public short getCurrentDataHighThreshold(){
		return currentConfigParameter.getDataHighThreshold();
	}
	
	public void setCurrentPreambleFactor( short preambleFactor ){
		currentConfigParameter.setPreambleFactor(preambleFactor);
	}

	public short getCurrentPreambleFactor(){
		return currentConfigParameter.getPreambleFactor();
	}
	
	/**
	 * Returns the same instance every setter writes to, so the caller sees later changes;
	 * AutoConfig saves and reports this object when a config is found.
	 */
	ConfigParameter getCurrentConfigParameter(){
		return currentConfigParameter;
	}
}
