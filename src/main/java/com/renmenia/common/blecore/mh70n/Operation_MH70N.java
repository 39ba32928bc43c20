/*
 * Builds the request frames sent to the device, with one static method per command. All frames
 * share one header: byte 0 is 0xFE, byte 1 the version, bytes 2 and 3 the total length, bytes 4
 * and 5 the two command ids, byte 7 the sequence and byte 8 the function code. Any parameters
 * start at byte 9. Bytes 2 and 6 are never written and keep the zero they get when the array is
 * created. Each builder returns a new array, so a caller may keep or change it.
 */
package com.renmenia.common.blecore.mh70n;

import com.renmenia.common.blecore.utils.BKit;

public class Operation_MH70N
{
	/**
	 * Same marker that Event_MH70N checks at byte 0 of replies.
	 */
	public final static byte MagicNumber = (byte) 0xFE;
	public final static byte Version = 0x01;
	public final static byte Sequence1 = 0x00;
	public final static byte Sequence2 = 0x01;
	public final static byte CommandId1 = 0x75;
	public final static byte CommandId2 = 0x31;
	
	public final static int Max_HistoryData_Length = 40;
	
	//请求功能 回应功能码
	public final static byte GET_SYSTEM_ID = (byte)0x80;
	public final static byte GET_FIRMWARE_VER = (byte)0x81;
	public final static byte GET_HARDWARE_VER = (byte)0x82;
	/**
	 * Request codes do not all equal the reply codes Event_MH70N tests: this class sends
	 * GET_CALIBRATION_1 as 0x04, GET_HIS_TOTAL as 0x05 and BATT_PERCENT as 0x07, while replies are
	 * checked for 0x03, 0x04 and 0x02.
	 */
	public final static byte GET_CALIBRATION_1 = 0x04;
	public final static byte SET_CALIBRATION_1= 0x03;
	public final static byte GET_CALIBRATION_2= 0x0D;
	public final static byte SET_CALIBRATION_2= 0x0C;
	public final static byte GET_HIS_TOTAL = 0x05;
	public final static byte GET_HIS_DATA = 0x06;
	public final static byte DEGRADE_CONN_FREQ = 0x09;
	public final static byte GET_CONN_STATUS = 0x08;
	//校准时间
	public final static byte SET_DATETIME = 0x02;
	public final static byte BATT_PERCENT = 0x07;
	//关闭模块
	public final static byte CLOSE_WITH_SOFT = 0x73;
	public final static byte CLEAR_OFFLINE_DATA = 0x7C;
	// 设备命名
	public final static byte SET_DEVICE_NAME = (byte) 0x01;
	//在线测试
	public final static byte TEST = (byte) 0xF0;


	/**
	 * High length byte; the builders leave byte 2 at its zero default, so every frame length must
	 * fit in byte 3 alone.
	 */
	public final static byte Length_UpperByte = 0x00;
	/**
	 * Total frame lengths are 9 for a bare command, 11 with a 2-byte parameter and 13 with room
	 * for 4 parameter bytes. Each value is also the array size, so byte 3 always matches the real
	 * frame length.
	 */
	public final static byte Length_LowerByte_Base = 0x09;
	public final static byte Length_LowerByte_Param2 = 0x0B;
	public final static byte Length_LowerByte_Param4 = 0x0D;
	
	// 请求1点的校准值
	public static byte[] getCalibrateTemp1()
	{
		// Bare request: 9 bytes, no parameters, with only the function code in byte 8 setting it
		// apart from the other bare builders.
		byte[] result = new byte[Length_LowerByte_Base];
		result[0] = Operation_MH70N.MagicNumber;
		result[1] = Operation_MH70N.Version;
		result[3] = Length_LowerByte_Base;
		result[4] = Operation_MH70N.CommandId1;
		result[5] = Operation_MH70N.CommandId2;
		result[7] = Operation_MH70N.Sequence2;
		result[8] = GET_CALIBRATION_1; 
		return result;
	}
	// 设置1点的校准值
	public static byte[] setCalibrateTemp1(short value)
	{
		// The two bytes from BKit.short2Byte are written in reverse order, bValue[1] to byte 9 and
		// bValue[0] to byte 10.
		byte[] bValue = BKit.short2Byte(value);
		byte[] result = new byte[Length_LowerByte_Param2];
		result[0] = Operation_MH70N.MagicNumber;
		result[1] = Operation_MH70N.Version;
		result[3] = Length_LowerByte_Param2;
		result[4] = Operation_MH70N.CommandId1;
		result[5] = Operation_MH70N.CommandId2;
		result[7] = Operation_MH70N.Sequence2;
		result[8] = SET_CALIBRATION_1; 
		result[9] = bValue[1];
		result[10] = bValue[0];
		return result;
	}
	// 请求2点的校准值
	public static byte[] getCalibrateTemp2()
	{
		byte[] result = new byte[Length_LowerByte_Base];
		result[0] = Operation_MH70N.MagicNumber;
		result[1] = Operation_MH70N.Version;
		result[3] = Length_LowerByte_Base;
		result[4] = Operation_MH70N.CommandId1;
		result[5] = Operation_MH70N.CommandId2;
		result[7] = Operation_MH70N.Sequence2;
		result[8] = GET_CALIBRATION_2; 
		return result;
	}
	// 设置2点的校准值
	public static byte[] setCalibrateTemp2(short value)
	{
		// Same layout and byte order as setCalibrateTemp1; only the function code differs.
		byte[] bValue = BKit.short2Byte(value);
		byte[] result = new byte[Length_LowerByte_Param2];
		result[0] = Operation_MH70N.MagicNumber;
		result[1] = Operation_MH70N.Version;
		result[3] = Length_LowerByte_Param2;
		result[4] = Operation_MH70N.CommandId1;
		result[5] = Operation_MH70N.CommandId2;
		result[7] = Operation_MH70N.Sequence2;
		result[8] = SET_CALIBRATION_2;
		result[9] = bValue[1];
		result[10] = bValue[0];
		return result;
	}
	
	// 获取历史数据总数
	public static byte[] getHistoryDataCount()
	{
		byte[] result = new byte[Length_LowerByte_Base];
		result[0] = Operation_MH70N.MagicNumber;
		result[1] = Operation_MH70N.Version;
		result[3] = Length_LowerByte_Base;
		result[4] = Operation_MH70N.CommandId1;
		result[5] = Operation_MH70N.CommandId2;
		result[7] = Operation_MH70N.Sequence2;
		result[8] = GET_HIS_TOTAL; 
		return result;
	}
	
	// 从起始Index开始获取历史数据
	public static byte[] getHistoryData(short startIndex)
	{
		// The index bytes follow the same reversed order as in the calibration setters.
		byte[] bStart = BKit.short2Byte(startIndex);
		// Sized 13 and declared as 13 in byte 3, but only bytes 9 and 10 carry the start index, so
		// bytes 11 and 12 are sent as zero.
		byte[] result = new byte[Length_LowerByte_Param4];
		result[0] = Operation_MH70N.MagicNumber;
		result[1] = Operation_MH70N.Version;
		result[3] = Length_LowerByte_Param4;
		result[4] = Operation_MH70N.CommandId1;
		result[5] = Operation_MH70N.CommandId2;
		result[7] = Operation_MH70N.Sequence2;
		result[8] = GET_HIS_DATA;
		result[9] = bStart[1];
		result[10] = bStart[0];
		return result;
	}

	
	// 获取系统id
	public static byte[] getSystemId()
	{
		byte[] result = new byte[Length_LowerByte_Base];
		result[0] = Operation_MH70N.MagicNumber;
		result[1] = Operation_MH70N.Version;
		result[3] = Length_LowerByte_Base;
		result[4] = Operation_MH70N.CommandId1;
		result[5] = Operation_MH70N.CommandId2;
		result[7] = Operation_MH70N.Sequence2;
		result[8] = GET_SYSTEM_ID; // 系统id
		return result;
	}
	
	// 获取固件版本
	public static byte[] getFirmwareVersion()
	{
		byte[] result = new byte[Length_LowerByte_Base];
		result[0] = Operation_MH70N.MagicNumber;
		result[1] = Operation_MH70N.Version;
		result[3] = Length_LowerByte_Base;
		result[4] = Operation_MH70N.CommandId1;
		result[5] = Operation_MH70N.CommandId2;
		result[7] = Operation_MH70N.Sequence2;
		result[8] = GET_FIRMWARE_VER; // 固件版本
		return result;
	}

	// 获取硬件版本
	public static byte[] getHardwareVersion()
	{
		byte[] result = new byte[Length_LowerByte_Base];
		result[0] = Operation_MH70N.MagicNumber;
		result[1] = Operation_MH70N.Version;
		result[3] = Length_LowerByte_Base;
		result[4] = Operation_MH70N.CommandId1;
		result[5] = Operation_MH70N.CommandId2;
		result[7] = Operation_MH70N.Sequence2;
		result[8] = GET_HARDWARE_VER; // 硬件版本
		return result;
	}
	
	//降低连接频率
	public static byte[] getLowFrequency()
	{
		// Another bare 9-byte request; the device receives the function code in byte 8 and no
		// parameters.
		byte[] result = new byte[Length_LowerByte_Base];
		result[0] = Operation_MH70N.MagicNumber;
		result[1] = Operation_MH70N.Version;
		result[3] = Length_LowerByte_Base;
		result[4] = Operation_MH70N.CommandId1;
		result[5] = Operation_MH70N.CommandId2;
		result[7] = Operation_MH70N.Sequence2;
		result[8] = DEGRADE_CONN_FREQ; // 降低连接频率
		return result;
	}


	// 校准时间：参数为自基准时间起的秒数（4字节）
	public static byte[] getCalibrateTime(long serverTimeOffset)
	{
		// Seconds since BKit's base time, computed from serverTimeOffset. The four bytes from
		// secondToBytes are copied in the order returned to bytes 9 through 12.
		int second = BKit.getSecondWithBaseTime(serverTimeOffset);
		byte[] bCalibration = BKit.secondToBytes(second);
		
		// Uses the literal 13, which equals Length_LowerByte_Param4, for both the array size and
		// byte 3.
		byte[] result = new byte[13];
		result[0] = Operation_MH70N.MagicNumber;
		result[1] = Operation_MH70N.Version;
		result[3] = (byte)13;
		result[4] = Operation_MH70N.CommandId1;
		result[5] = Operation_MH70N.CommandId2;
		result[7] = Operation_MH70N.Sequence2;
		result[8] = SET_DATETIME;
		result[9] = bCalibration[0];
		result[10] = bCalibration[1];
		result[11] = bCalibration[2];
		result[12] = bCalibration[3];
		return result;
	}

	////获取电量
	public static byte[] getBattery()
	{
		// Bare request; its function code 0x07 is not the 0x02 that Event_MH70N.getBattery expects
		// in the reply.
		byte[] result = new byte[Length_LowerByte_Base];
		result[0] = Operation_MH70N.MagicNumber;
		result[1] = Operation_MH70N.Version;
		result[3] = Length_LowerByte_Base;
		result[4] = Operation_MH70N.CommandId1;
		result[5] = Operation_MH70N.CommandId2;
		result[7] = Operation_MH70N.Sequence2;
		result[8] = BATT_PERCENT; // 电量
		return result;
	}
	
	
	////关闭模块
	public static byte[] closeWithSoft()
	{
		byte[] result = new byte[Length_LowerByte_Base];
		result[0] = Operation_MH70N.MagicNumber;
		result[1] = Operation_MH70N.Version;
		result[3] = Length_LowerByte_Base;
		result[4] = Operation_MH70N.CommandId1;
		result[5] = Operation_MH70N.CommandId2;
		result[7] = Operation_MH70N.Sequence2;
		result[8] = CLOSE_WITH_SOFT; // 关闭模块
		return result;
	}
	//清除离线存储的数据
	public static byte[] clearOfflineData()
	{
		byte[] result = new byte[Length_LowerByte_Base];
		result[0] = Operation_MH70N.MagicNumber;
		result[1] = Operation_MH70N.Version;
		result[3] = Length_LowerByte_Base;
		result[4] = Operation_MH70N.CommandId1;
		result[5] = Operation_MH70N.CommandId2;
		result[7] = Operation_MH70N.Sequence2;
		result[8] = CLEAR_OFFLINE_DATA; // 清除离线存储的数据
		return result;
	}
}
