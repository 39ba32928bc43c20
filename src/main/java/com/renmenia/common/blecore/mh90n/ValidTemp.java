/*
 * Holds a probe's valid-temperature reading decoded from a response payload, with setters for
 * filling one in by hand. The byte constructor enables it only when the payload has at least 12
 * bytes and byte 0, a declared length, does not exceed the real size. Otherwise every field except
 * rawData keeps its default. Temperature and time are decoded as in the sampling record, and two
 * flag bytes become booleans.
 */
package com.renmenia.common.blecore.mh90n;

import com.renmenia.common.blecore.utils.BKit;

import java.io.Serializable;

/**
 * 探头有效温度
 *
 */

public class ValidTemp implements Serializable {

	private static final long serialVersionUID = -6504682778045223591L;

	private boolean enable = false;

	private int dataLength = 0;

	private int probeType = 0;

	private double temperature = 0;

	private int vaildSecond = 0;

	private long samplingTime = 0;

	private boolean historyData = false;

	private boolean calibratedTime = false;

	private byte[] rawData = null;

	public ValidTemp() {

	}

	public ValidTemp(byte[] bytes) {

		this.rawData = bytes;

		if (this.rawData != null && this.rawData.length > 0) {

			this.dataLength = BKit.byte2Int(this.rawData[0]);

			// Layout: byte 1 probe type, 2-3 temperature, 4-7 seconds since base time, 8-9
			// vaildSecond, 10 history flag, 11 calibrated-time flag. All multi-byte fields are
			// big-endian.
			if (this.dataLength <= this.rawData.length && this.rawData.length >= 12) {
				this.probeType = BKit.byte2Int(this.rawData[1]);
				this.temperature = parseTemperature(this.rawData[2], this.rawData[3]);

				long second = (BKit.byte2Int(this.rawData[4]) * 256 * 256 * 256) + (BKit.byte2Int(this.rawData[5]) * 256 * 256) + (BKit.byte2Int(this.rawData[6]) * 256) + BKit.byte2Int(this.rawData[7]);

				this.samplingTime = BKit.getBaseTime() + (second * 1000l);
				// Example: 0x00,0x3C gives 60.
				this.vaildSecond = (BKit.byte2Int(this.rawData[8]) * 256) + BKit.byte2Int(this.rawData[9]);

				// Only the value 1 counts as true; 0, 2 or any other byte is false.
				this.historyData = BKit.byte2Int(this.rawData[10]) == 1 ? true : false;
				this.calibratedTime = BKit.byte2Int(this.rawData[11]) == 1 ? true : false;

				this.enable = true;
			} else {
				this.enable = false;
			}

		} else {
			this.enable = false;
		}
	}

	/**
	 * Example: 0x0A,0x28 is 2600, which gives 26.00.
	 */
	private static double parseTemperature(byte bHigh, byte bLow) {

		int rawTemp = BKit.byte2Int(bHigh) * 256 + BKit.byte2Int(bLow);

		return rawTemp / 100.0;
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public int getDataLength() {
		return dataLength;
	}

	public void setDataLength(int dataLength) {
		this.dataLength = dataLength;
	}

	public int getProbeType() {
		return probeType;
	}

	public void setProbeType(int probeType) {
		this.probeType = probeType;
	}

	/**
	 * Returns the value rounded to two decimals by BKit.formatDouble, while setTemperature stores
	 * it unrounded.
	 */
	public double getTemperature() {
		
		return BKit.formatDouble(this.temperature, "#.00");
	}

	public void setTemperature(double temperature) {
		this.temperature = temperature;
	}

	public int getVaildSecond() {
		return vaildSecond;
	}

	public void setVaildSecond(int vaildSecond) {
		this.vaildSecond = vaildSecond;
	}

	public long getSamplingTime() {
		return samplingTime;
	}

	public void setSamplingTime(long samplingTime) {
		this.samplingTime = samplingTime;
	}

	public boolean isHistoryData() {
		return historyData;
	}

	public void setHistoryData(boolean historyData) {
		this.historyData = historyData;
	}

	public boolean isCalibratedTime() {
		return calibratedTime;
	}

	public void setCalibratedTime(boolean calibratedTime) {
		this.calibratedTime = calibratedTime;
	}

	public byte[] getRawData() {
		return rawData;
	}

	public void setRawData(byte[] rawData) {
		this.rawData = rawData;
	}

}
