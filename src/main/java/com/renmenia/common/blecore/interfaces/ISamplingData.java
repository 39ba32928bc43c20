/*
 * One decoded sensor reading with its values, sampling time, raw bytes, validity flag and device
 * type, plus a display temperature the caller sets separately.
 */
package com.renmenia.common.blecore.interfaces;

import com.renmenia.common.blecore.model.DeviceType;

public interface ISamplingData
{
	double getTemperature();
	double getHumidity();
	double getEnvTemp();
	long getSamplingTime();
	byte[] getRawData();
	boolean isEnable();
	double getShowTemperature();
	void setShowTemperature(double showTemperature);
	DeviceType getDeviceType();
}
