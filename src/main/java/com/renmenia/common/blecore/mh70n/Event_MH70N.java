/*
 * Reassembles and decodes one reply frame from the device. Byte chunks are appended to a list, and
 * after each append the header is read again: isLegally records whether byte 0 is 0xFE, bytes 2
 * and 3 give the total frame length big-endian, and byte 8 is the reply code. Once the accumulated
 * size equals that length, the bytes from index 9 on become the payload. Each getter decodes that
 * payload only when the code matches its reply type, and otherwise logs and returns an empty
 * value.
 */
package com.renmenia.common.blecore.mh70n;

import android.util.Log;

import com.renmenia.common.blecore.interfaces.IEvent;
import com.renmenia.common.blecore.utils.BKit;

import java.util.ArrayList;
import java.util.List;

public class Event_MH70N implements IEvent
{
	public final static byte MagicNumber = (byte) 0xFE;
	private final static int Index_MagicNumber = 0;
	private final static int Index_LengthHigh = 2;
	private final static int Index_LengthLow = 3;
	private final static int Index_Code = 8;
	private final static int Index_ResultData = 9;

	// 请求功能 回应功能码
	public final static byte SYSTEM_ID = (byte) 0x80;
	public final static byte FIRMWARE_VER = (byte) 0x81;
	public final static byte HARDWARE_VER = (byte) 0x82;
	public final static byte TEMP_MEAS = 0x01;
	public final static byte GET_CALIBRATION_1 = 0x03;
	public final static byte GET_CALIBRATION_2 = 0x06;
	public final static byte HIS_TOTAL = 0x04;
	public final static byte HIS_DATA = 0x05;
	public final static byte BATT_PERCENT = 0x02;
	
	public final static byte TEST = (byte) 0xF0;
	
	/**
	 * Declared total frame length, header included; for example, length bytes 0x00 0x0B mean 11
	 * bytes, which leaves 2 payload bytes.
	 */
	private int length = 0;
	private ArrayList<Byte> rawList = new ArrayList<>();
	private byte[] dataArray;
	/**
	 * Starts true with a null payload, so a new or cleaned event reads as finished before any
	 * bytes arrive.
	 */
	private boolean isFinish = true;
	private boolean isLegally = false;
	/**
	 * Holds the code byte sign-extended, so codes of 0x80 and above are negative, just like the
	 * byte constants they are compared with.
	 */
	private int code = 0;

	public Event_MH70N()
	{
		code = 0;
	}

	public Event_MH70N(byte[] bResult)
	{
		for (byte b : bResult)
		{
			rawList.add(b);
		}
		parseData();
	}

	@Override
	public boolean isFinish()
	{
		return isFinish;
	}
	@Override
	public void clean()
	{
		this.isFinish = true;
		this.isLegally = false;
		this.length = 0;
		this.rawList = new ArrayList<>();
		this.dataArray = null;
		this.code = 0;
	}

	@Override
	public boolean isLegally()
	{
		return this.isLegally;
	}

	@Override
	public int getCode()
	{
		return code;
	}

	@Override
	public byte[] getData()
	{
		return this.dataArray;
	}

	/**
	 * Chunks must arrive in order, because each call appends to the list and then parses the whole
	 * accumulated frame again.
	 */
	@Override
	public void addResponse(byte[] bResult)
	{
		for (byte b : bResult)
		{
			rawList.add(b);
		}
		parseData();
	}

	/**
	 * Needs at least 9 accumulated bytes, since it reads index 8 for the code.
	 */
	private void parseData()
	{
		isLegally = rawList.get(Index_MagicNumber).equals(MagicNumber);
		code = rawList.get(Index_Code);
		int high = (rawList.get(Index_LengthHigh) & 0xFF) * 256;
		int low = (rawList.get(Index_LengthLow) & 0xFF);
		length = high + low;

		// The payload is built only when the size equals the declared length exactly; it stays
		// unset while the frame is shorter, and also if it grows past that length.
		isFinish = rawList.size() == length;
		if(isFinish)
		{
			// Example: an 11-byte frame gives a 2-byte payload taken from indices 9 and 10.
			List<Byte> dataList = rawList.subList(Index_ResultData, rawList.size());
			dataArray = new byte[dataList.size()];
			for(int it=0; it<dataList.size(); it++)
			{
				Byte bData = dataList.get(it);
				dataArray[it] = (byte)bData;
			}
		}
	}
	
	
	/**
	 * Like the other decoding getters, this needs the payload set, so call it only after isFinish
	 * turns true.
	 */
	@Override
	public String getSystemId()
	{
		String result = "";
		if(code == SYSTEM_ID)
		{
			StringBuffer sb = new StringBuffer();
			// Walks the payload backwards and prints each byte as two lowercase hex digits joined
			// by colons; payload 01 02 AB gives ab:02:01.
			for (int it = dataArray.length - 1; it >= 0; it--)
			{
				int iData = ((int) dataArray[it]) & 0xFF;
				String s = Integer.toHexString(iData);
				if (s.length() == 1)
				{
					s = "0" + s;
				}
				if (it > 0)
				{
					sb.append(s + ":");
				} else
				{
					sb.append(s);
				}
			}
			result = sb.toString();
		}
		else
		{
			logError("getSystemId");
		}
		return result;
	}
	@Override
	public String getFirmwareVersion()
	{
		String result = "";
		if(code == FIRMWARE_VER)
		{
			result = new String(dataArray).trim();
		}
		else
		{
			logError("getFirmwareVersion");
		}
		return result;
	}
	@Override
	public String getHardwareVersion()
	{
		String result = "";
		if(code == HARDWARE_VER)
		{
			result = new String(dataArray).trim();
		}
		else
		{
			logError("getHardwareVersion");
		}
		return result;
	}
	@Override
	public byte[] getCalibrationTemp()
	{
		byte[] result = new byte[]{};
		// Both calibration reply codes return the payload array itself, not a copy, so changing
		// the result changes this event's data.
		if(code == GET_CALIBRATION_1 || code == GET_CALIBRATION_2)
		{
			result = dataArray;
		}
		else
		{
			logError("getCalibrateTemp");
		}
		return result;
	}
	@Override
	public int getHistoryDataCount()
	{
		int result = 0;
		if(code == HIS_TOTAL)
		{
			// Payload bytes 0 and 1 hold the count with byte 0 least significant: 2C 01 gives 256
			// * 1 + 44 = 300.
			int low = dataArray[1] & 0xFF;
			int high = dataArray[0] & 0xFF;
			result = 256 * low + high;
		}
		else
		{
			logError("getHistoryDataCount");
		}
		return result;
	}
	@Override
	public int getHistoryDataSize()
	{
		int result = 0;
		if(code == HIS_TOTAL)
		{
			// Same byte order as the count, read from payload bytes 2 and 3.
			int low = dataArray[3] & 0xFF;
			int high = dataArray[2] & 0xFF;
			result = 256 * low + high;
		}
		else
		{
			logError("getHistoryDataSize");
		}
		return result;
	}
	@Override
	public int getBattery()
	{
		int result = 0;
		// Accepts only a 2-byte payload and takes its second byte, unsigned, as the percentage.
		if(code == BATT_PERCENT && dataArray.length == 2)
		{
			result = dataArray[1] & 0xFF;
		}
		else
		{
			logError("getBattery");
		}
		return result;
	}
	@Override
	public byte[] getSamplingRawData()
	{
		byte[] result = new byte[]{};
		if(code == 0x00)
		{
			result = dataArray;
		}
		else
		{
			logError("getSamplingRawData");
		}
		return result;
	}
	/**
	 * Always true, whatever the frame holds.
	 */
	@Override
	public boolean getCalibrationTimeSuccess()
	{
		return true;
	}
	
	/**
	 * Logs the calling getter's tag with the current code and payload.
	 */
	private void logError(String tag)
	{
		Log.e("【" + tag + " Error】", "code:" + code + " dataArray:" +BKit.byte2List(dataArray));
	}

	/**
	 * Always null for this device.
	 */
	@Override
	public String getDeviceName()
	{
		return null;
	}
}
