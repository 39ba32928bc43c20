/*
 * Reassembles a device notification frame from one or more byte chunks and reads typed results
 * from the finished frame. The byte constructor and addResponse each append a chunk to rawList and
 * parse the whole buffer again. Once the ten-byte header is present, parseData reads the code from
 * byte 9 and the declared total length from bytes 2-3. It copies bytes 10 onward into dataArray
 * only when the buffered size equals that length. Each getter checks the code against its response
 * constant and decodes dataArray, logging and returning false, 0, an empty string or an empty
 * array on a mismatch. Chunks keep piling up, so clean must run before a new frame is fed in.
 */
package com.renmenia.common.blecore.mh90n;

import android.util.Log;

import com.renmenia.common.blecore.interfaces.IEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Notify接收数据处理
 *
 */

public class Event_MH90N implements IEvent {
	
	/**
	 * Starts true, so an event with no bytes added reports finished; parseData sets it false until
	 * the declared length is reached.
	 */
	private boolean isFinish = true;
	
	/**
	 * True only when byte 0 of the buffer is 0xFE; neither parsing nor the getters check it.
	 */
	private boolean isLegally = false;
	
	/**
	 * Declared frame length, header included, read big-endian from bytes 2-3.
	 */
	private int length = 0;
	
	/**
	 * Holds byte 9 sign-extended, so 0x80 is stored as -128. It still equals Code_SamplingNotify,
	 * because that byte constant is widened the same way in the comparison.
	 */
	private int code = 0;
	
	/**
	 * Every byte received since construction or the last clean, header included, in arrival order.
	 */
	private ArrayList<Byte> rawList = new ArrayList<Byte>();
	
	/**
	 * Payload after the ten-byte header; stays null until a frame completes.
	 */
	private byte[] dataArray;
	
	private static final byte MagicNumber = (byte)0xFE;

	//长度高位
	private static final int Index_LengthHigh = 2;
	
	//长度低位
	private static final int Index_LengthLow = 3;
	
	//Magic Number
	private static final int Index_MagicNumber = 0;
	
	//指令编号
	private static final int Index_Code = 9;

	//响应数据开始
	private static final int Index_ResultData = 10;
	
	/* 任务ID */
	public static final byte Mission_ID = (byte)(0x00);

	/* 应答命令：校准时间 */
	public static final byte Code_SetCalibrationTime = (byte)(0x01);

	/* 应答命令：历史数据 */
	public static final byte Code_GetHistoryData = (byte)(0x02);
	
	/* 应答命令：实时采样数据（温度上报数据） */
	public static final byte Code_SamplingNotify = (byte)(0x80);
	
	/* 应答命令：固件版本、硬件版本 */
	public static final byte Code_GetFirmwareHardwareVersion = (byte)(0x04);
	
	/* 应答命令：电池电量 */
	public static final byte Code_GetBattery = (byte)(0x05);
	
	/* 应答命令：注册码 */
	public static final byte Code_GetSystemId = (byte)(0x09);
	
	/* 应答命令：出厂校准温度 */
	public static final byte Code_GetCalibrationTemp = (byte)(0x06);
	
	/* 应答命令：电池电量通知 */
	public static final byte Code_BatteryNotify = (byte)(0x81);
	
	/* 应答命令：探头状态 */
	public static final byte Code_ProbeNotify = (byte)(0x82);
	
	/* 应答命令：低频连接 */
	public static final byte Code_SetLowFrequency = (byte)(0x0B);
	
	/* 应答命令：设置灯光闪烁 */
	public static final byte Code_SetLightFlicker = (byte)(0x58);
	
	/* 应答命令：手机端有效温度 */
	public static final byte Code_GetValidTemp = (byte)(0x84);
	
	/* 应答命令：获得探头ID */
	public static final byte Code_GetProbeId = (byte)(0x5A);
	
	/* 应答命令：设置批次号 */
	public static final byte Code_SetBatchNumber = (byte)(0x5B);
	
	/* 应答命令：获得批次号 */
	public static final byte Code_GetBatchNumber = (byte)(0x5C);
	
	public Event_MH90N() {
		this.code = 0;
	}
	
	public Event_MH90N(byte[] bResult) {
		for (byte rByte : bResult) {
			this.rawList.add(rByte);
		}
		
		parseData();
	}
	
	@Override
	public boolean isFinish() {
		return this.isFinish;
	}

	@Override
	public void clean() {
		this.isFinish = true;
		this.isLegally = false;
		this.length = 0;
		this.rawList = new ArrayList<Byte>();
		this.dataArray = null;
		this.code = 0;
	}

	@Override
	public boolean isLegally() {
		return this.isLegally;
	}

	@Override
	public int getCode() {
		return this.code;
	}

	@Override
	public byte[] getData() {
		return this.dataArray;
	}

	@Override
	public void addResponse(byte[] bResult) {
		
		for (byte rByte : bResult) {
			this.rawList.add(rByte);
		}
		
		parseData();
	}
	
	private static final String FHSplit = "-";
	
	
	/**
	 * 解析数据
	 */
	private void parseData() {
		
		// 包头未收全时继续等待后续数据
		if (this.rawList.size() < Index_ResultData) {
			this.isLegally = false;
			this.isFinish = false;
			return;
		}
		
		// Only records the magic check; parsing continues even when it fails.
		this.isLegally = this.rawList.get(Index_MagicNumber).equals(MagicNumber);
		
		this.code = this.rawList.get(Index_Code);
		
		// Example: bytes 2-3 of 0x00,0x0E give 0*256+14 = 14, so a 14-byte frame carries a 4-byte
		// payload.
		this.length = ((int)(this.rawList.get(Index_LengthHigh) & 0xFF) * 256) + (int)(this.rawList.get(Index_LengthLow) & 0xFF);
		
		// 收到的字节数达到包头声明的长度时才算完整
		this.isFinish = this.rawList.size() == this.length;

		if (this.isFinish) {
			// subList is a view over rawList, so the payload bytes are copied out into a new array
			// here.
			List<Byte> dataList = this.rawList.subList(Index_ResultData, this.rawList.size());
			this.dataArray = new byte[dataList.size()];
			for (int j = 0; j < dataList.size(); j++) {
				Byte bData = dataList.get(j);
				this.dataArray[j] = bData;
			}
		}
	}

	@Override
	public boolean getCalibrationTimeSuccess() {
		boolean result = false;

		if (this.code == Code_SetCalibrationTime) {
			// Success means the payload is exactly two bytes and both are zero; any other length
			// is logged and fails.
			if (this.dataArray.length == 2) {
				if (this.dataArray[0] == 0 && this.dataArray[1] == 0) {
					result = true;
				}
				else {
					result = false;
				}
			}
			else {
				Log.e("【getCalibrationTimeSuccess Error】", "length:" + this.dataArray.length);
				
				result = false;
			}
		}
		else {
			Log.e("【getCalibrationTimeSuccess Error】", "code:" + this.code);
		}

		return result;
	}
	
	@Override
	public String getSystemId() {
		String result = "";
		
		if (this.code == Code_GetSystemId) {
			
			StringBuffer sb = new StringBuffer();
			
			String str;
			// Bytes are written last to first as two-digit lowercase hex joined by colons, so a
			// payload 0x01,0xAB yields "ab:01".
			for (int i = this.dataArray.length-1; i >= 0; i--) {
				str = Integer.toHexString(this.dataArray[i] & 0xFF);
				
				if (str.length() == 1) {
					str = "0" + str;
				}
				
				if (i > 0) {
					sb.append(str + ":");
				}
				else {
					sb.append(str);
				}
			}
			
			result = sb.toString();
		}
		else {
			Log.e("【getSystemId Error】", "code:" + this.code);
		}

		return result;
	}
	
	@Override
	public String getFirmwareVersion() {
		String result = "";
		
		if (this.code == Code_GetFirmwareHardwareVersion) {
			// The payload is decoded with the platform default charset and trimmed. For "1.2-3.4"
			// the firmware part is "1.2"; without a hyphen the whole string is returned.
			result = new String(this.dataArray).trim();

			Log.e("【getFirmwareVersion】", "result:" + result);
			
			if (result.contains(FHSplit)) {
				result = result.substring(0, result.indexOf(FHSplit));
			}
		}
		else {
			Log.e("【getFirmwareVersion Error】", "code:" + this.code);
		}
		
		return result;
	}
	
	@Override
	public String getHardwareVersion() {
		String result = "";
		
		if (this.code == Code_GetFirmwareHardwareVersion) {
			result = new String(this.dataArray).trim();
			
			Log.e("【getHardwareVersion】", "result:" + result);
			
			if (result.contains(FHSplit)) {
				// Takes everything after the first hyphen of the same string getFirmwareVersion
				// splits, so "1.2-3.4" gives "3.4".
				result = result.substring(result.indexOf(FHSplit) + 1);
			}
		}
		else {
			Log.e("【getHardwareVersion Error】", "code:" + this.code);
		}

		return result;
	}
	
	@Override
	public byte[] getCalibrationTemp() {
		byte[] result = new byte[0];
		
		if (this.code == Code_GetCalibrationTemp) {
			// Returns the payload array itself, not a copy.
			result = this.dataArray;
		}
		else {
			Log.e("【getCalibrationTemp Error】", "code:" + this.code);
		}

		return result;
	}
	
	@Override
	public int getHistoryDataCount() {
		int result = 0;
		
		if (this.code == Code_GetHistoryData) {
			if (this.dataArray != null && this.dataArray.length >= 2) {
				// First two payload bytes, big-endian: 0x01,0x2C give 256+44 = 300.
				result = ((int)(this.dataArray[0] & 0xFF) * 256) + (int)(this.dataArray[1] & 0xFF);
			}
			else {
				Log.e("【getHistoryDataCount Error】", "length:" + (this.dataArray == null ? 0 : this.dataArray.length));
			}
		}
		else {
			Log.e("【getHistoryDataCount Error】", "code:" + this.code);
		}

		return result;
	}
	
	@Override
	public int getHistoryDataSize() {
		int result = 0;
		
		if (this.code == Code_GetHistoryData) {
			if (this.dataArray != null && this.dataArray.length >= 4) {
				// Reads bytes 2-3 of the same payload whose bytes 0-1 getHistoryDataCount reads.
				result = ((int)(this.dataArray[2] & 0xFF) * 256) + (int)(this.dataArray[3] & 0xFF);
			}
			else {
				Log.e("【getHistoryDataSize Error】", "length:" + (this.dataArray == null ? 0 : this.dataArray.length));
			}
		}
		else {
			Log.e("【getHistoryDataSize Error】", "code:" + this.code);
		}

		return result;
	}
	
	@Override
	public int getBattery() {
		int result = 0;
		
		// The polled battery reply and the battery notification are decoded the same way.
		if (this.code == Code_GetBattery || this.code == Code_BatteryNotify) {
			if (this.dataArray != null && this.dataArray.length >= 2) {
				// Only payload byte 1 is read and byte 0 is ignored. A code or length mismatch
				// gives 0, while an over-range value gives -1, so callers see two different
				// failure values.
				result = (int)(this.dataArray[1] & 0xFF);

				// 超过100视为无效电量
				if (result > 100) {
					result = -1;
				}
			}
			else {
				Log.e("【getBattery Error】", "length:" + (this.dataArray == null ? 0 : this.dataArray.length));
			}
			
		}
		else {
			Log.e("【getBattery Error】", "code:" + this.code);
		}

		return result;
	}
	
	@Override
	public byte[] getSamplingRawData() {
		byte[] result = new byte[0];
		
		// Only the sampling-notify code yields the payload. Any other code gives an empty array.
		if (this.code == Code_SamplingNotify) {
			result = this.dataArray;
		}
		else {
			Log.e("【getSamplingRawData Error】", "code:" + this.code);
		}

		return result;
	}

	@Override
	public String getDeviceName() {
		// Always null for this device; no response frame is read.
		return null;
	}

	public boolean setLowFrequencySuccess() {
		boolean result = false;

		if (this.code == Code_SetLowFrequency) {
			// Same rule as getCalibrationTimeSuccess: the payload must be exactly two zero bytes.
			if (this.dataArray.length == 2) {
				if (this.dataArray[0] == 0 && this.dataArray[1] == 0) {
					result = true;
				}
				else {
					result = false;
				}
			}
			else {
				Log.e("【setLowFrequencySuccess Error】", "length:" + this.dataArray.length);
				
				result = false;
			}
		}
		else {
			Log.e("【setLowFrequencySuccess Error】", "code:" + this.code);
		}

		return result;
	}

}
