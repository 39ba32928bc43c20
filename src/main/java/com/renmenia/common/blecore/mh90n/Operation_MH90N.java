/*
 * Builds the request frames written to the device. Each frame is a nine-byte header, then a
 * command code at byte 9, then any arguments from byte 10. The length-taking build allocates the
 * frame and fills the header. The code-taking build wraps it for ten-byte commands with no
 * arguments. Commands with arguments call build with their own length and write the code and the
 * argument bytes themselves.
 */
package com.renmenia.common.blecore.mh90n;

import android.util.Log;

import com.renmenia.common.blecore.utils.BKit;

/**
 * Write操作指令
 *
 */

public class Operation_MH90N {

	/* Magic Number */
	public static final byte MagicNumber = (byte)0xFE;
	
	/* 版本号 */
	public static final byte Version = (byte)0x01;
	
	/* 最小长度 */
	public static final int CommandLength = 10;
	
	/* 命令代码位置 */
	public static final int CommandCodeIndex = 9;

	/* 命令编号1 */
	public static final byte CommandId1 = (byte)0x75;

	/* 命令编号2 */
	public static final byte CommandId2 = (byte)0x31;

	/* 数据序列1 */
	public static final byte Sequence1 = (byte)0x00;

	/* 数据序列2 */
	public static final byte Sequence2 = (byte)0x01;

	/* 任务ID */
	public static final byte Mission_ID = (byte)(0x00);

	/* 命令：校准时间 */
	public static final byte Code_SetCalibrationTime = (byte)(0x01);

	/* 命令：历史数据 */
	public static final byte Code_GetHistoryData = (byte)(0x02);

	/* 命令：固件版本、硬件版本 */
	public static final byte Code_GetFirmwareHardwareVersion = (byte)(0x04);
	
	/* 命令：电池电量 */
	public static final byte Code_GetBattry = (byte)(0x05);
	
	/* 命令：校准温度 */
	public static final byte Code_GetCalibrationTemp = (byte)(0x06);
	
	/* 命令：系统识别号 */
	public static final byte Code_GetSystemId = (byte)(0x09);
	
	/* 命令：获取蓝牙名称 */
	public static final byte Code_GetDeviceName = (byte)(0x08);
	
	/* 使用长连接 */
	public static final byte Code_GetConnectionStatus = (byte)(0x0A);
	
	/* 低频连接 */
	public static final byte Code_SetLowFrequency = (byte)(0x0B);
	
	public static final byte Code_SetCalibrationTemp = (byte)(0x07);
	
	/* 获得探头状态 */
	public static final byte Code_GetProbeStatus = (byte)(0x0C);
	
	/* 设置灯光闪烁 */
	public static final byte Code_SetLightFlicker = (byte)(0x58);
	
	/* 获得有效温度 */
	public static final byte Code_GetValidTemp = (byte)(0x0E);
	
	/* 获得探头ID */
	public static final byte Code_GetProbeId = (byte)(0x5A);
	
	/* 设置批次号 */
	public static final byte Code_SetBatchNumber = (byte)(0x5B);
	
	/* 获得批次号 */
	public static final byte Code_GetBatchNumber = (byte)(0x5C);
	
	/* 长度15位 */
	public static final int BatchNumberLength = 15;
	
	/* 测试背光 */
	public static final byte Code_TestBacklight = (byte)(0x0F);
	
	/* 测试蜂鸣器 */
	public static final byte Code_TestBuzzer = (byte)(0x10);
	
	/* 测试显示屏 */
	public static final byte Code_TestScreen = (byte)(0x11);

	/**
	 * Any length below 10 is raised to 10, so index 9 for the code always exists. Bytes 2-3 hold
	 * the final length as split by BKit.short2Byte, and every byte after the header starts at
	 * zero; for example, build(12) gives a 12-byte frame whose length field encodes 12.
	 */
	private static byte[] build(int length) {

		int nRealLength = length < CommandLength ? CommandLength : length;

		byte[] bLength = BKit.short2Byte((short)nRealLength);

		byte[] result = new byte[nRealLength];
		result[0] = MagicNumber;
		result[1] = Version;
		result[2] = bLength[0];
		result[3] = bLength[1];
		result[4] = CommandId1;
		result[5] = CommandId2;
		result[6] = Sequence1;
		result[7] = Sequence2;
		result[8] = Mission_ID;

		return result;
	}

	/**
	 * Ten-byte frame for commands without arguments: the header plus the code at index 9.
	 */
	private static byte[] build(byte code) {

		byte[] result = build(CommandLength);
		result[CommandCodeIndex] = code;

		return result;
	}

	/**
	 * 设置校准时间
	 * 
	 * @param serverTimeOffset 服务器时间偏移
	 * @return 设置的值
	 */
	public static byte[] setCalibrationTime(long serverTimeOffset) {
		
		// Seconds since BKit's base time, adjusted by the server offset.
		int second = BKit.getSecondWithBaseTime(serverTimeOffset);
		
		byte[] bCalibration = BKit.secondToBytes(second);
		
		byte[] result = build(14);
		result[9] = Code_SetCalibrationTime;
		// The four bytes from secondToBytes go into bytes 10-13 in reverse order, index 3 first.
		result[10] = bCalibration[3];
		result[11] = bCalibration[2];
		result[12] = bCalibration[1];
		result[13] = bCalibration[0];
		
		return result;
	}

	/**
	 * 获得系统识别号
	 * 
	 * @return
	 */
	public static byte[] getSystemId() {
		return build(Code_GetSystemId);
	}
	
	/**
	 * 获得固件、硬件版本
	 * 
	 * @return
	 */
	public static byte[] getFirmwareHardwareVersion() {
		return build(Code_GetFirmwareHardwareVersion);
	}
	
	/**
	 * 获得出厂校准温度
	 * 
	 * @return
	 */
	public static byte[] getCalibrationTemp() {
		return build(Code_GetCalibrationTemp);
	}
	
	/**
	 * 获得电池电量
	 * 
	 * @return
	 */
	public static byte[] getBattery() {
		return build(Code_GetBattry);
	}
	
	/**
	 * 获得采样数据全文长度
	 * 
	 * @return
	 */
	public static byte[] getHistoryDataCount() {
		// Uses the same code as getHistoryData, but in a ten-byte frame with no start position.
		return build(Code_GetHistoryData);
	}
	
	/**
	 * 获取历史数据.
	 * 
	 * @param start	起始位置
	 * @return
	 */
	public static byte[] getHistoryData(short start) {
		
		byte[] bStart = BKit.short2Byte(start);
		
		// Twelve-byte frame: the code at 9, then the start position, as split by BKit.short2Byte,
		// at 10-11.
		byte[] result = build(12);
		result[9] = Code_GetHistoryData;
		result[10] = bStart[0];
		result[11] = bStart[1];
		
		Log.e("getHistoryData", "data:" + BKit.byte2List(result));
		
		return result;
	}
	
	/**
	 * 低频连接.
	 * 
	 * @return
	 */
	public static byte[] setLowFrequency() {
		
		return build(Code_SetLowFrequency);
	}
	
	/**
	 * 设置灯光闪烁
	 * 
	 * @param nLevel
	 * @return
	 */
	public static byte[] setLightFlicker(byte nLevel) {
		
		// Eleven bytes: the code at 9 and the level byte, unchanged, at 10.
		byte[] result = build(11);
		result[9] = Code_SetLightFlicker;
		result[10] = nLevel;
		
		return result;
	}

	/**
	 * 获得有效温度
	 * 
	 * @return
	 */
	public static byte[] getValidTemp() {
		return build(Code_GetValidTemp);
	}

	/**
	 * 获得探头状态
	 * 
	 * @return
	 */
	public static byte[] getProbeStatus() {
		return build(Code_GetProbeStatus);
	}

	/**
	 * 获得探头ID
	 * 
	 * @return
	 */
	public static byte[] getProbeId() {
		return build(Code_GetProbeId);
	}
	
	/**
	 * 获取批次号
	 * 
	 * @return
	 */
	public static byte[] getBatchNumber() {
		return build(Code_GetBatchNumber);
	}
	
	/**
	 * 设置批次号
	 * 
	 * @return
	 */
	public static byte[] setBatchNumber(String strNumber) {
		
		// The frame is always 25 bytes. The number is cut to 15 characters, encoded with the
		// platform default charset and copied to bytes 10-24; unused bytes stay zero, so "ABC"
		// fills bytes 10-12 and leaves 13-24 zero.
		int nLength = strNumber.length();
		
		String strRealNumber = strNumber;
		
		if (nLength > BatchNumberLength) {
			strRealNumber = strNumber.substring(0, BatchNumberLength);
		}
		
		byte[] bBatchNumber = strRealNumber.getBytes();
		
		byte[] result = build(CommandLength + BatchNumberLength);
		result[9] = Code_SetBatchNumber;
		
		// The byte count is capped again because multi-byte characters can make 15 characters
		// encode to more than 15 bytes, which would run past the frame.
		System.arraycopy(bBatchNumber, 0, result, 10, Math.min(bBatchNumber.length, BatchNumberLength));
		
		return result;
	}

	/**
	 * 测试背光
	 * 
	 * @param isOn true.开  false.关
	 * @return
	 */
	public static byte[] testBacklight(boolean isOn) {
		
		// The switch byte at index 10 is 0x01 for on and 0x00 for off.
		byte bSwitch = isOn ? (byte)0x01 : (byte)0x00;

		byte[] result = build(11);
		result[9] = Code_TestBacklight;
		result[10] = bSwitch;

		return result;
	}
	
	/**
	 * 测试蜂鸣器
	 * 
	 * @return
	 */
	public static byte[] testBuzzer() {

		// Takes no argument, so this is the plain ten-byte frame.
		byte[] result = build(10);
		result[9] = Code_TestBuzzer;

		return result;
	}
	
	/**
	 * 测试显示屏
	 * 
	 * @param isOn true.开  false.关
	 * @return
	 */
	public static byte[] testScreen(boolean isOn) {
		
		byte bSwitch = isOn ? (byte)0x01 : (byte)0x00;

		// Same layout as testBacklight, with the screen test code at index 9.
		byte[] result = build(11);
		result[9] = Code_TestScreen;
		result[10] = bSwitch;

		return result;
	}

}
