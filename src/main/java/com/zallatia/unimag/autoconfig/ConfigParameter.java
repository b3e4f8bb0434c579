/*
 * Holds one set of audio-link tuning values (sample rates, buffer sizes, wave directions, noise
 * and marker thresholds, sample-count bounds) together with the manufacturer and model they belong
 * to. Tuning values go through synchronized getters and setters, so a value set on one thread is
 * seen by a later getter on another; the manufacturer and model setters are not synchronized.
 * Three text forms are built from the fields: a labeled multi-line dump, a short progress message,
 * and an XML element that also carries manufacturer and model as attributes. Instances are
 * Serializable, so every field is part of the stored form.
 */
package com.zallatia.unimag.autoconfig;

import java.io.Serializable;

/**
 * A model containing configuration parameters.
 *
 */
public class ConfigParameter implements Serializable {

	/**
	 * Pinned so serialized instances stay readable after recompiling; adding, removing or retyping
	 * fields changes the stored form and may call for a new value.
	 */
	private static final long serialVersionUID = -1977574664243812180L;

	/**
	 * Rates, sizes, thresholds and sample-count bounds default to zero until a setter is called,
	 * so callers must set them before relying on them.
	 */
	private int inputFrequency;
    private int outputFrequency;
    private int baudRate;
    private int audioRecordBufferSize;
    private int readBufferSize;
    private int amplitudeBase;
    /**
     * Both wave directions start at 1 rather than 0, and preambleFactor starts at 10; these are
     * what any getter returns if no setter runs.
     */
    private short inputWaveDirection = 1;
    private short outputWaveDirection = 1;
    private short startLowThreshold;
    private short startHighThreshold;
    private short endLowThreshold;
    private short endHighThreshold;
    private short dataLowThreshold;
    private short dataHighThreshold;
    private short maxSampleCount;
    private short minSampleCount;
    private short preambleFactor = 10;
    
    /**
     * The only constructor overwrites both defaults, so a null passed there shows up as the text
     * null inside the XML attributes.
     */
    private String manufacturer = "";
    private String model = "";
    
    /**
     * Takes the identity only; every tuning value keeps its field default until set one by one.
     */
    public ConfigParameter(String manufacturer, String model) {
    	this.manufacturer = manufacturer;
    	this.model = model;
    }
    
    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }
    public void setModel(String model) {
        this.model = model;
    }


    /**
     * Each accessor below locks this instance, so a value written through a setter is visible to
     * another thread that later reads through the matching getter.
     */
    public synchronized int getInputFrequency() {
        return inputFrequency;
    }
    public synchronized void setInputFrequency(int inputFrequency) {
        this.inputFrequency = inputFrequency;
    }
    public synchronized int getOutputFrequency() {
        return outputFrequency;
    }
    public synchronized void setOutputFrequency(int outputFrequency) {
        this.outputFrequency = outputFrequency;
    }
    public synchronized int getAudioRecordBufferSize() {
        return audioRecordBufferSize;
    }
    public synchronized void setAudioRecordBufferSize(int audioRecordBufferSize) {
        this.audioRecordBufferSize = audioRecordBufferSize;
    }
    public synchronized int getReadBufferSize() {
        return readBufferSize;
    }
    public synchronized void setReadBufferSize(int readBufferSize) {
        this.readBufferSize = readBufferSize;
    }
    public synchronized int getBaudRate() {
        return baudRate;
    }
    public synchronized void setBaudRate(int baudRate) {
        this.baudRate = baudRate;
    }
    public synchronized int getAmplitudeBase() {
        return amplitudeBase;
    }
    public synchronized void setAmplitudeBase(int amplitudeBase) {
        this.amplitudeBase = amplitudeBase;
    }
    public synchronized short getInputWaveDirection() {
        return inputWaveDirection;
    }
    public synchronized void setInputWaveDirection(short inputWaveDirection) {
        this.inputWaveDirection = inputWaveDirection;
    }
    public synchronized short getOutputWaveDirection() {
        return outputWaveDirection;
    }
    public synchronized void setOutputWaveDirection(short outputWaveDirection) {
        this.outputWaveDirection = outputWaveDirection;
    }
    public synchronized short getStartLowThreshold() {
        return startLowThreshold;
    }
    public synchronized void setStartLowThreshold(short startLowThreshold) {
        this.startLowThreshold = startLowThreshold;
    }
    public synchronized short getStartHighThreshold() {
        return startHighThreshold;
    }
    public synchronized void setStartHighThreshold(short startHighThreshold) {
        this.startHighThreshold = startHighThreshold;
    }
    public synchronized short getEndLowThreshold() {
        return endLowThreshold;
    }
    public synchronized void setEndLowThreshold(short endLowThreshold) {
        this.endLowThreshold = endLowThreshold;
    }
    public synchronized short getEndHighThreshold() {
        return endHighThreshold;
    }
    public synchronized void setEndHighThreshold(short endHighThreshold) {
        this.endHighThreshold = endHighThreshold;
    }
    public synchronized short getDataLowThreshold() {
        return dataLowThreshold;
    }
    public synchronized void setDataLowThreshold(short dataLowThreshold) {
        this.dataLowThreshold = dataLowThreshold;
    }
    public synchronized short getDataHighThreshold() {
        return dataHighThreshold;
    }
    public synchronized void setDataHighThreshold(short dataHighThreshold) {
        this.dataHighThreshold = dataHighThreshold;
    }
    public synchronized short getMinSampleCount() {
        return minSampleCount;
    }
    public synchronized void setMinSampleCount(short minSampleCount) {
        this.minSampleCount = minSampleCount;
    }
    public synchronized short getMaxSampleCount() {
        return maxSampleCount;
    }
    public synchronized void setMaxSampleCount(short maxSampleCount) {
        this.maxSampleCount = maxSampleCount;
    }
    public synchronized short getPreambleFactor() {
        return preambleFactor;
    }
    public synchronized void setPreambleFactor(short preambleFactor) {
        this.preambleFactor = preambleFactor;
    }
    
    /**
     * Lists all seventeen tuning values, one per line as name [value], but leaves out manufacturer
     * and model; it reads the fields directly rather than through the synchronized getters.
     */
    public String toString() {
        
        return new StringBuffer().append("outputFrequency [").append(outputFrequency).append("]\n")
            .append("inputFrequency  [").append(inputFrequency).append("]\n")
            .append("baudRate        [").append(baudRate).append("]\n")
            .append("audioRecordBufferSize [").append(audioRecordBufferSize).append("]\n")
            .append("readBufferSize        [").append(readBufferSize).append("]\n")
            .append("amplitudeBase       [").append(amplitudeBase).append("]\n")
            .append("inputWaveDirection  [").append(inputWaveDirection).append("]\n")
            .append("outputWaveDirection [").append(outputWaveDirection).append("]\n")
            .append("startLowThreshold   [").append(startLowThreshold).append("]\n")
            .append("startHighThreshold  [").append(startHighThreshold).append("]\n")
            .append("endLowThreshold     [").append(endLowThreshold).append("]\n")
            .append("endHighThreshold    [").append(endHighThreshold).append("]\n")
            .append("dataLowThreshold    [").append(dataLowThreshold).append("]\n")
            .append("dataHighThreshold [").append(dataHighThreshold).append("]\n")
            .append("minSampleCount  [").append(minSampleCount).append("]\n")
            .append("maxSampleCount  [").append(maxSampleCount).append("]\n")
            .append("preambleFactor  [").append(preambleFactor).append("]\n")
        .toString();
    }
    
    
    /**
     * Reports only five values, baud rate, both sample rates and both buffer sizes, each on a
     * tab-indented line under a heading.
     */
    public String getTestingMessage() {
        return new StringBuffer().append("Currently testing ...\n")
            .append("\tbaudRate              :\t" + baudRate + "\n")
            .append("\toutputFrequency       :\t" + outputFrequency + "\n")
            .append("\tinputFrequency        :\t" + inputFrequency + "\n")
            .append("\taudioRecordBufferSize :\t" + audioRecordBufferSize + "\n")
            .append("\treadBufferSize        :\t" + readBufferSize + "\n")
        .toString();
        
    }
    
    
    
    /**
     * Tag names are fixed strings that differ from the field names: outputWaveDirection goes to
     * directionOutputWave, inputWaveDirection to WaveDirct, start thresholds to _Low and _High,
     * end thresholds to __Low and __High, data thresholds to lowThreshold and highThreshold,
     * amplitudeBase to device_Apm_Base and the sample-count bounds to min and max, so renaming a
     * field leaves its tag unchanged.
     */
    public String toXMLString() {
        return new StringBuffer()
            .append("<autoConfigResult manufacturer='" + manufacturer + "' model='" + model + "'>\n")
            .append("<directionOutputWave>" + outputWaveDirection + "</directionOutputWave>\n")
            .append("<InputFreq>" + inputFrequency + "</InputFreq>\n")
            .append("<OutputFreq>" + outputFrequency + "</OutputFreq>\n")
            .append("<WaveDirct>" + inputWaveDirection + "</WaveDirct>\n")
            .append("<RecBuffSize>" + audioRecordBufferSize + "</RecBuffSize>\n")
            .append("<ReadRecBuffSize>" + readBufferSize + "</ReadRecBuffSize>\n")
            .append("<_Low>" + startLowThreshold + "</_Low>\n")
            .append("<_High>" + startHighThreshold + "</_High>\n")
            .append("<__Low>" + endLowThreshold + "</__Low>\n")
            .append("<__High>" + endHighThreshold + "</__High>\n")
            .append("<highThreshold>" + dataHighThreshold + "</highThreshold>\n")
            .append("<lowThreshold>" + dataLowThreshold + "</lowThreshold>\n")
            
            .append("<device_Apm_Base>" + amplitudeBase + "</device_Apm_Base>\n")
            
            .append("<min>" + minSampleCount + "</min>\n")
            .append("<max>" + maxSampleCount + "</max>\n")
            
            .append("<baudRate>" + baudRate + "</baudRate>\n")
            
            .append("<preAmbleFactor>" + preambleFactor + "</preAmbleFactor>\n")
            
            .append("</autoConfigResult>" + "\n").toString();
    }
}
