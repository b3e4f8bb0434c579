package IDTech.MSR.XMLManager;

/**
 * Audio settings of the uniMag reader, as read from the reader's config XML file. The XML elements
 * are the ones AutoConfig's ConfigParameter.toXMLString writes: directionOutputWave, InputFreq,
 * OutputFreq, WaveDirct, RecBuffSize, ReadRecBuffSize, _Low, _High, __Low, __High, highThreshold,
 * lowThreshold, device_Apm_Base, min, max, baudRate and preAmbleFactor. The power-up lead before a
 * command is not in the file and stays at its default.
 */
public class StructConfigParameters {

	private int directionOutputWave = 1;
	private int frequenceInput = 48000;
	private int frequenceOutput = 48000;
	private int waveDirection = 0;
	/**
	 * 0 means the recorder sizes come from the platform minimum (see DataRetrieve).
	 */
	private int recordBufferSize = 0;
	private int recordReadBufferSize = 0;
	private short _Low = 0;
	private short _High = 0;
	private short __Low = 0;
	private short __High = 0;
	private short highThreshold = 0;
	private short lowThreshold = 0;
	private double device_Apm_Base = 0.0;
	private short min = 0;
	private short max = 0;
	private int baudRate = 9600;
	private short preAmbleFactor = 10;
	/**
	 * Power-up time in ms played before a command; 1000 ms gives 50 "KK" frames.
	 */
	private int powerupLastBeforeCMD = 1000;

	public int getDirectionOutputWave() {
		return directionOutputWave;
	}
	public void setDirectionOutputWave(int value) {
		directionOutputWave = value;
	}
	public int getFrequenceInput() {
		return frequenceInput;
	}
	public void setFrequenceInput(int value) {
		frequenceInput = value;
	}
	public int getFrequenceOutput() {
		return frequenceOutput;
	}
	public void setFrequenceOutput(int value) {
		frequenceOutput = value;
	}
	public int getWaveDirection() {
		return waveDirection;
	}
	public void setWaveDirection(int value) {
		waveDirection = value;
	}
	public int getRecordBufferSize() {
		return recordBufferSize;
	}
	public void setRecordBufferSize(int value) {
		recordBufferSize = value;
	}
	public int getRecordReadBufferSize() {
		return recordReadBufferSize;
	}
	public void setRecordReadBufferSize(int value) {
		recordReadBufferSize = value;
	}
	public short get_Low() {
		return _Low;
	}
	public void set_Low(short value) {
		_Low = value;
	}
	public short get_High() {
		return _High;
	}
	public void set_High(short value) {
		_High = value;
	}
	public short get__Low() {
		return __Low;
	}
	public void set__Low(short value) {
		__Low = value;
	}
	public short get__High() {
		return __High;
	}
	public void set__High(short value) {
		__High = value;
	}
	public short gethighThreshold() {
		return highThreshold;
	}
	public void sethighThreshold(short value) {
		highThreshold = value;
	}
	public short getlowThreshold() {
		return lowThreshold;
	}
	public void setlowThreshold(short value) {
		lowThreshold = value;
	}
	public double getdevice_Apm_Base() {
		return device_Apm_Base;
	}
	public void setdevice_Apm_Base(double value) {
		device_Apm_Base = value;
	}
	public short getMin() {
		return min;
	}
	public void setMin(short value) {
		min = value;
	}
	public short getMax() {
		return max;
	}
	public void setMax(short value) {
		max = value;
	}
	public int getBaudRate() {
		return baudRate;
	}
	public void setBaudRate(int value) {
		baudRate = value;
	}
	public short getPreAmbleFactor() {
		return preAmbleFactor;
	}
	public void setPreAmbleFactor(short value) {
		preAmbleFactor = value;
	}
	public int getPowerupLastBeforeCMD() {
		return powerupLastBeforeCMD;
	}
}
