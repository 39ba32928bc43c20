/*
 * Holds one temperature sample, decoded from a stored record or from an advertisement payload. The
 * byte constructor reads a status byte, a temperature in hundredths of a degree and a seconds
 * offset added to BKit's base time. parseDeviceBroadcast instead stamps the phone time plus the
 * server offset and reads bytes 17-19 of a payload of at least 21 bytes. broadcastData2HistoryData
 * packs the current time and the same two temperature bytes into a six-byte record.
 */
package com.renmenia.common.blecore.mh90n;

import android.util.Log;

import com.renmenia.common.blecore.interfaces.ISamplingData;
import com.renmenia.common.blecore.model.DeviceType;
import com.renmenia.common.blecore.utils.BKit;

import java.io.Serializable;

/**
 * 采样数据
 *
 */

public class SamplingData_MH90N implements ISamplingData, Serializable {
	
	private static final long serialVersionUID = -7906539918513421634L;

	private long samplingTime;

	private boolean enable;

	private byte[] rawData;
	
	private double temperature;
	
	private double showTemperature;
	
	public SamplingData_MH90N() {
		this.temperature = 0;
		this.showTemperature = 0;
		this.rawData = null;
		this.enable = false;
	}
	
	public SamplingData_MH90N(byte[] bytes) {
		
		this.temperature = 0;
		this.showTemperature = 0;
		this.rawData = null;
		this.enable = false;
		
		this.rawData = bytes;
		
		if (this.rawData != null && this.rawData.length >= 8) {
			
			for (int i = 0; i < this.rawData.length; i++) {
				rawData[i] = (byte)(this.rawData[i] & 0xFF);
			}
			
			// Big-endian seconds at bytes 4-7: 0x00,0x00,0x01,0x00 is 256 s, so samplingTime is
			// the base time plus 256000 ms.
			long second = ((this.rawData[4] & 0xFF) * 256 * 256 * 256) + 
					((this.rawData[5] & 0xFF) * 256 * 256) + 
					((this.rawData[6] & 0xFF) * 256) + 
					(this.rawData[7] & 0xFF);
			
			this.temperature = parseTemperature(this.rawData[2], this.rawData[3]);
			this.samplingTime = BKit.getBaseTime() + (second * 1000l);
			
			// A status byte of 0 marks the sample usable; any other value, or a record shorter
			// than eight bytes, leaves it disabled.
			this.enable = (this.rawData[0] & 0xFF) == 0 ? true : false;
		} else {
			this.enable = false;
			Log.e("【SamplingData_MH90N】", "Error rawData:" + BKit.byte2List(rawData));
		}
	}
	
	private static double parseTemperature(byte bHigh, byte bLow) {
		
		// Unsigned big-endian hundredths of a degree: 0x09,0xC4 is 2500, which gives 25.00. The
		// range is 0 to 655.35, so no negative temperature can come out.
		int rawTemp = (int)((bHigh & 0xFF) * 256) + (int)(bLow & 0xFF);

		return (double)rawTemp / 100.0;
	}

	@Override
	public boolean isEnable() {
		return this.enable;
	}

	@Override
	public double getTemperature() {
		
		return BKit.formatDouble(this.temperature, "#.00");
	}

	@Override
	public double getHumidity() {
		return 0;
	}

	@Override
	public double getEnvTemp() {
		return 0;
	}

	@Override
	public long getSamplingTime() {
		return this.samplingTime;
	}

	@Override
	public byte[] getRawData() {
		return this.rawData;
	}

	@Override
	public DeviceType getDeviceType() {
		return DeviceType.MH90N;
	}

	public static Serializable parseDeviceBroadcast(byte[] bytes, long serverTimeOffset) {

		SamplingData_MH90N result = new SamplingData_MH90N();
		// The time comes from the phone clock plus the server offset, not from the payload.
		result.samplingTime = System.currentTimeMillis() + serverTimeOffset;
		
		result.rawData = bytes;
		
		if (result.rawData.length >= 21) {
			
			result.temperature = parseTemperature(bytes[17], bytes[18]);
			result.enable = (bytes[19] & 0xFF) == 0 ? true : false;
			
		} else {
			result.enable = false;
		}

		return result;
	}

	public static byte[] broadcastData2HistoryData(byte[] bytes, long serverTimeOffset) {

		int second = BKit.getSecondWithBaseTime(serverTimeOffset);
		
		byte[] bSecond = BKit.secondToBytes(second);
		
		byte[] result = null;

		// Payloads shorter than 21 bytes return null.
		if (bytes.length >= 21) {
			// 4字节时间 + 2字节温度
			result = new byte[] {
					bSecond[0], bSecond[1], bSecond[2], bSecond[3],
					bytes[17], bytes[18] };
		}

		return result;
	}

	@Override
	public double getShowTemperature() {
		// Stays 0 until setShowTemperature is called; nothing here derives it from the raw data.
		return this.showTemperature;
	}

	@Override
	public void setShowTemperature(double showTemperature) {
		this.showTemperature = showTemperature;
	}

}
