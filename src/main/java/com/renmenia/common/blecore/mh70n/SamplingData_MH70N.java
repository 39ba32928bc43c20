/*
 * Turns device bytes into temperature readings. A raw reading is two bytes, least significant
 * first, converted through a cubic polynomial. A time is four bytes of seconds, least significant
 * first, added to BKit's base time. Static helpers split history records and advertising packets
 * into readings, and broadcastData2HistoryData rewrites a packet into the record layout that
 * parseDatas and the byte-array constructor read.
 */
package com.renmenia.common.blecore.mh70n;

import android.util.Log;

import com.renmenia.common.blecore.interfaces.ISamplingData;
import com.renmenia.common.blecore.model.DeviceType;
import com.renmenia.common.blecore.utils.BKit;

import java.io.Serializable;
import java.util.ArrayList;

public class SamplingData_MH70N implements ISamplingData, Serializable
{
	private static final long serialVersionUID = 4136830976198428071L;
	/**
	 * Packet type values tested at byte 7 of an advertising packet.
	 */
	private static final byte SamplingCount1 = 20;
	private static final byte SamplingCount2 = 22;

	private double temperature = 0.0;
	private double showTemperature = 0.0;
	private byte[] rawData = null;
	private boolean enable = false;
	private long samplingTime;

	/**
	 * Expects exactly 2 bytes; any other length leaves enable false and temperature 0.0, and the
	 * bytes are still kept as given.
	 */
	public SamplingData_MH70N(long time, byte[] bData)
	{
		this.samplingTime = time;
		this.rawData = bData;

		if (rawData.length == 2)
		{
			temperature = parseTemperature(rawData[1], rawData[0]);
			enable = true;
		} else
		{
			enable = false;
			logDataError();
		}
	}

	/**
	 * Reads a 6-byte history record, bytes 0 to 3 being the time and bytes 4 and 5 the reading.
	 * Shorter or null input is stored as is, marked disabled, and leaves samplingTime at 0.
	 */
	public SamplingData_MH70N(byte[] bResult)
	{
		if (bResult == null || bResult.length < 6)
		{
			this.rawData = bResult;
			enable = false;
			logDataError();
		} else
		{
			rawData = BKit.subBytes(bResult, 4, 2);
			this.samplingTime = bytesToTime(BKit.subBytes(bResult, 0, 4));
			temperature = parseTemperature(rawData[1], rawData[0]);
			enable = true;
		}
	}

	private void logDataError()
	{
		Log.e("【SamplingData_MH70N Error】", "rawData:" + BKit.byte2List(rawData));
	}

	private static double parseTemperature(byte bHigh, byte bLow)
	{
		// Example: bytes E8 03 give 232 + 3 * 256 = 1000.
		int temperature0 = (bLow & 0xFF) + (bHigh & 0xFF) * 256;
		
		// 原始值按三次多项式换算为温度
		double t = -5.7117E-10 * Math.pow(temperature0, 3) +  3.7949E-6 * Math.pow(temperature0, 2) +  -0.015284 * temperature0 + 44.491;
		// For 1000 the polynomial gives about 32.43 before BKit.formatDouble applies the #.00
		// pattern.
		Double result = (Double)BKit.formatDouble(t, "#.00");
		
		return result;
	}

	@Override
	public boolean isEnable()
	{
		return enable;
	}

	@Override
	public double getTemperature()
	{
		return temperature;
	}

	/**
	 * Both humidity and environment temperature always return 0 for this device.
	 */
	@Override
	public double getHumidity()
	{
		return 0;
	}

	@Override
	public double getEnvTemp()
	{
		return 0;
	}

	@Override
	public long getSamplingTime()
	{
		return samplingTime;
	}

	@Override
	public byte[] getRawData()
	{
		return rawData;
	}

	@Override
	public DeviceType getDeviceType()
	{
		return DeviceType.MH70N;
	}

	/**
	 * @param bTime
	 *            4个字节的时间（自基准时间起的秒数）
	 * @return 时间戳（毫秒）
	 */
	private static long bytesToTime(byte[] bTime)
	{
		// Example: bytes 10 0E 00 00 give 3600 seconds, returned as the base time plus 3,600,000
		// ms.
		long second = (bTime[3] & 0xFF) * 256 * 256 * 256 + (bTime[2] & 0xFF) * 256 * 256 + (bTime[1] & 0xFF) * 256 + (bTime[0] & 0xFF);
		long t = BKit.getBaseTime() + second * 1000;
		return t;
	}

	/**
	 * An 8-byte record holds one time and two readings, at bytes 4-5 and 6-7, and both readings
	 * get that same time.
	 */
	public static ArrayList<SamplingData_MH70N> parseDatas(byte[] rawData)
	{
		ArrayList<SamplingData_MH70N> result = new ArrayList<SamplingData_MH70N>();
		// 时间设备端为4个字节
		long samplingTime = bytesToTime(BKit.subBytes(rawData, 0, 4));

		{
			SamplingData_MH70N data = new SamplingData_MH70N(samplingTime, BKit.subBytes(rawData, 4, 2));
			result.add(data);
		}
		{
			SamplingData_MH70N data = new SamplingData_MH70N(samplingTime, BKit.subBytes(rawData, 6, 2));
			result.add(data);
		}
		return result;
	}

	public static Serializable parseDeviceBroadcast(byte[] bData, long serverTimeOffset)
	{
		// Byte 7 selects the layout: 20 carries one reading at bytes 15-16, and 22 carries two, at
		// 13-14 and 15-16. Any other value yields an empty list.
		byte bType = bData[7];
		ArrayList<SamplingData_MH70N> result = new ArrayList<SamplingData_MH70N>();
		// Timed by the local clock shifted by serverTimeOffset rather than by a time from the
		// packet.
		long samplingTime = System.currentTimeMillis() + serverTimeOffset;

		if (bType == SamplingCount1)
		{
			SamplingData_MH70N data = new SamplingData_MH70N(samplingTime, BKit.subBytes(bData, 15, 2));
			result.add(data);
		} else if (bType == SamplingCount2)
		{
			{
				SamplingData_MH70N data = new SamplingData_MH70N(samplingTime, BKit.subBytes(bData, 13, 2));
				result.add(data);
			}
			{
				SamplingData_MH70N data = new SamplingData_MH70N(samplingTime, BKit.subBytes(bData, 15, 2));
				result.add(data);
			}
		}
		return result;
	}

	/**
	 * Gives 6 bytes for type 20 and 8 bytes for type 22, which fit the byte-array constructor and
	 * parseDatas; any other type returns null.
	 */
	public static byte[] broadcastData2HistoryData(byte[] bData, long serverTimeOffset)
	{
		byte bType = bData[7];
		byte[] result = null;
		int second = BKit.getSecondWithBaseTime(serverTimeOffset);
		byte[] bSecond = BKit.secondToBytes(second);
		if (bType == SamplingCount1)
		{
			result = new byte[] { bSecond[0], bSecond[1], bSecond[2], bSecond[3], bData[15], bData[16] };
		} else if (bType == SamplingCount2)
		{
			result = new byte[] { bSecond[0], bSecond[1], bSecond[2], bSecond[3], bData[13], bData[14], bData[15], bData[16] };
		}
		return result;
	}
	/**
	 * Display value, kept apart from the parsed temperature; it starts at 0.0 until set.
	 */
	@Override
	public double getShowTemperature()
	{
		return showTemperature;
	}
	@Override
	public void setShowTemperature(double value)
	{
		this.showTemperature = value;
	}
}
