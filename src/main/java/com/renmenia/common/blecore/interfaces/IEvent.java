/*
 * Describes a device reply frame: addResponse appends received bytes until isFinish reports the
 * frame whole, isLegally and getCode expose its header, and typed getters decode getData for
 * matching codes.
 */
package com.renmenia.common.blecore.interfaces;

public interface IEvent
{
	public int getCode();
	public byte[] getData();
	public boolean isFinish();
	public boolean isLegally();
	public void addResponse(byte[] bResult);
	public void clean();
	
	String getDeviceName();
	public String getSystemId();
	public String getFirmwareVersion();
	public String getHardwareVersion();
	
	public byte[] getCalibrationTemp();
	public int getHistoryDataCount();
	public int getHistoryDataSize();
	public int getBattery();
	public byte[] getSamplingRawData();
	public boolean getCalibrationTimeSuccess();
}
