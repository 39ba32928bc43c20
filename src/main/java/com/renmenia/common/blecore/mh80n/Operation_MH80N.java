/*
 * Builds command packets to send to the device, one static method per command, with no shared
 * state. Each packet starts with the same 8-byte header: marker byte, protocol version, a two-byte
 * total length whose high byte is fixed at 0, two command-id bytes and two sequence bytes. The
 * command code follows at index 8. Parameterless commands are 9 bytes; the history and time
 * commands use 13 bytes with parameters from index 9, and setDeviceName grows the packet by the
 * encoded name length.
 */
package com.renmenia.common.blecore.mh80n;

import com.renmenia.common.blecore.utils.BKit;

/**
 * 控制命令
 */
public class Operation_MH80N {

	/**
	 * Same marker value that Event_MH80N expects at byte 0 of a reply.
	 */
	public final static byte MagicNumber = (byte)0xFE;
	public final static byte Version = 0x01;
	public final static byte Sequence1 = 0x00;
	public final static byte Sequence2 = 0x01;
	public final static byte CommandId1 = 0x75;
	public final static byte CommandId2 = 0x31;

	/**
	 * The high length byte is always 0 here, so a packet's declared length can only be its low
	 * byte, 0–255.
	 */
	public final static byte Length_UpperByte = 0x00;//固定
	/**
	 * Base covers the header plus the command byte (indexes 0–8), which is also the full size of a
	 * parameterless packet.
	 */
	public final static byte Length_LowerByte_Base = 9;//基数
	/**
	 * 13 = 9 header bytes + 4 parameter bytes at indexes 9–12.
	 */
	public final static byte Length_LowerByte_Param4 = 13;//第四个参数的长度
	
	/**
	 * Command codes written at index 8; they are numbered separately from Event_MH80N's event
	 * codes, e.g. battery is 0x07 here but BATT_PERCENT is 0x02 there.
	 */
	public final static byte SET_DEVICE_NAME = 0x01;
	public final static byte SET_DATETIME = 0x02;
	public final static byte SET_TEMP_MODIF = 0x03;
	public final static byte GET_TEMP_MODIF = 0x04;
	public final static byte GET_HIS_TOTAL = 0x05;
	public final static byte GET_HIS_DATA = 0x06;
	
	/**
	 * Codes 0x80–0x83 have the same values as Event_MH80N's SYSTEM_ID through HARDWARE_VER_NEW.
	 */
	public final static byte GET_SYSTEM_ID = (byte)0x80;
	public final static byte GET_FIRMWARE_VER = (byte)0x81;
	public final static byte GET_HARDWARE_VER = (byte)0x82;
	public final static byte GET_HARDWARE_VER_NEW = (byte)0x83;
	public final static byte BATT_PERCENT = 0x07;//电量(%)
	public final static byte CLOSE_DEVICES = 0x30;
	public final static byte CLEAR_DATA = 0x31;
	public final static byte TEST = (byte)0xF0;
	public final static byte SET_LED_FLICKER = 0x0A;
	public final static byte GET_CONN_STATUS = 0x08;
	public final static byte DEGRADE_CONN_FREQ = 0x09;//降频
	public final static byte GET_DEVICE_NAME = 0x0B;

	//一次最多只能接收40条数据,则一次性传递数据长度的最大值
	public final static int Max_HistoryData_Length = 40;
    	    
    /**
     * 获取系统ID数据包
     */
    public static byte[] getSystemId() {
    	// The length written at index 3 is the array size itself, so each packet declares its own
    	// total length.
    	int operateLength = Length_LowerByte_Base;
    	byte[] result = new byte[operateLength];
    	result[0] = MagicNumber;
		result[1] = Version;
		result[2] = Length_UpperByte;
		result[3] = (byte) operateLength;
		result[4] = CommandId1;
		result[5] = CommandId2;
		result[6] = Sequence1;
		result[7] = Sequence2;
		// Among the parameterless builders below, only this command byte differs.
		result[8] = GET_SYSTEM_ID;
    	return result;
    }

	/**
	 * 获取固件版本数据包
	 */
	public static byte[] getFirmwareVersion() {
		// Same 9-byte layout as getSystemId, carrying command 0x81.
		int operateLength = Length_LowerByte_Base;
		byte[] result = new byte[operateLength];
		result[0] = MagicNumber;
		result[1] = Version;
		result[2] = Length_UpperByte;
		result[3] = (byte) operateLength;
		result[4] = CommandId1;
		result[5] = CommandId2;
		result[6] = Sequence1;
		result[7] = Sequence2;
		result[8] = GET_FIRMWARE_VER;
		return result;
	}

    /**
     * 获取硬件版本数据包
     */
    public static byte[] getHardwareVersion() {
    	// The old and new hardware-version requests differ only in the command byte; Event_MH80N
    	// accepts both reply codes.
    	int operateLength = Length_LowerByte_Base;
    	byte[] result = new byte[operateLength];
    	result[0] = MagicNumber;
		result[1] = Version;
		result[2] = Length_UpperByte;
		result[3] = (byte) operateLength;
		result[4] = CommandId1;
		result[5] = CommandId2;
		result[6] = Sequence1;
		result[7] = Sequence2;
		result[8] = GET_HARDWARE_VER;
    	return result;
    }
    
    /**
     * 获取新版硬件版本数据包
     */
    public static byte[] getHardwareVersionNew() {
    	int operateLength = Length_LowerByte_Base;
    	byte[] result = new byte[operateLength];
    	result[0] = MagicNumber;
		result[1] = Version;
		result[2] = Length_UpperByte;
		result[3] = (byte) operateLength;
		result[4] = CommandId1;
		result[5] = CommandId2;
		result[6] = Sequence1;
		result[7] = Sequence2;
		result[8] = GET_HARDWARE_VER_NEW;
    	return result;
    }

	/**
	 * 获取电池电量
	 */
	public static byte[] getBattery() {
		// Note that the battery request code here is 0x07, while Event_MH80N.getBattery checks its
		// own BATT_PERCENT value, 0x02.
		int operateLength = Length_LowerByte_Base;
		byte[] result = new byte[operateLength];
    	result[0] = MagicNumber;
		result[1] = Version;
		result[2] = Length_UpperByte;
		result[3] = (byte) operateLength;
		result[4] = CommandId1;
		result[5] = CommandId2;
		result[6] = Sequence1;
		result[7] = Sequence2;
		result[8] = BATT_PERCENT;
		return result;
	}
	
    /**
     * 获取校准温度
     */
    public static byte[] getCalibrateTemp() {
    	// Parameterless 9-byte read request carrying GET_TEMP_MODIF (0x04).
    	int operateLength = Length_LowerByte_Base;
    	byte[] result = new byte[operateLength];
    	result[0] = MagicNumber;
		result[1] = Version;
		result[2] = Length_UpperByte;
		result[3] = (byte) operateLength;
		result[4] = CommandId1;
		result[5] = CommandId2;
		result[6] = Sequence1;
		result[7] = Sequence2;
		result[8] = GET_TEMP_MODIF;

    	return result;
    }
    		
    /**
     * 获取历史总数据条数
     */
    public static byte[] getHistoryDataCount() {
    	// Parameterless 9-byte request carrying GET_HIS_TOTAL (0x05).
    	int operateLength = Length_LowerByte_Base;
    	byte[] result = new byte[operateLength];
    	result[0] = MagicNumber;
		result[1] = Version;
		result[2] = Length_UpperByte;
		result[3] = (byte) operateLength;
		result[4] = CommandId1;
		result[5] = CommandId2;
		result[6] = Sequence1;
		result[7] = Sequence2;
		result[8] = GET_HIS_TOTAL;
    	return result;
    }
    
    /**
     * 获取历史数据(每次最多只能获取40条)
     */
    public static byte[] getHistoryData(short startIndex) {
    	// The two bytes from BKit.short2Byte are written in reverse order: index 1 goes to
    	// result[9] and index 0 goes to result[10].
    	byte[] bStart = BKit.short2Byte(startIndex);//起始序号(注意2个字节的问题)

    	// The packet is declared as 13 bytes, but only indexes 9–10 are filled; indexes 11–12 keep
    	// Java's default 0.
    	int operateLength = Length_LowerByte_Param4;
    	byte[] result = new byte[operateLength];
    	result[0] = MagicNumber;
		result[1] = Version;
		result[2] = Length_UpperByte;
		result[3] = (byte) operateLength;
		result[4] = CommandId1;
		result[5] = CommandId2;
		result[6] = Sequence1;
		result[7] = Sequence2;
		result[8] = GET_HIS_DATA;
		result[9] = bStart[1];
		result[10] = bStart[0];
		return result;
    }

    /**
     * 降低连接频率
     */
    public static byte[] setLowFrequency() {
    	// Parameterless 9-byte packet carrying DEGRADE_CONN_FREQ (0x09).
    	int operateLength = Length_LowerByte_Base;
    	byte[] result = new byte[operateLength];
    	result[0] = MagicNumber;
		result[1] = Version;
		result[2] = Length_UpperByte;
		result[3] = (byte) operateLength;
		result[4] = CommandId1;
		result[5] = CommandId2;
		result[6] = Sequence1;
		result[7] = Sequence2;
		result[8] = DEGRADE_CONN_FREQ;

        return result;
    }   
       
    /**
     * 获取校准时间
     */
    public static byte[] getCalibrateTime(long serverTimeOffset) {
    	// Seconds since BKit's base time, shifted by the given server offset; the four bytes from
    	// secondToBytes go unchanged into indexes 9–12.
    	int currTime = BKit.getSecondWithBaseTime(serverTimeOffset);
    	byte[] bCalibration = BKit.secondToBytes(currTime);
    	
    	// Uses the 13-byte length so all four time bytes fit after the command byte.
    	int operateLength = Length_LowerByte_Param4;
    	byte[] result = new byte[operateLength];
    	result[0] = MagicNumber;
		result[1] = Version;
		result[2] = Length_UpperByte;
		result[3] = (byte) operateLength;
		result[4] = CommandId1;
		result[5] = CommandId2;
		result[6] = Sequence1;
		result[7] = Sequence2;
		result[8] = SET_DATETIME;
		result[9] = bCalibration[0];
		result[10] = bCalibration[1];
		result[11] = bCalibration[2];
		result[12] = bCalibration[3];
    	return result;
    }
    
    /**
     * 关闭设备
     */
    public static byte[] closeDevices() {
    	// Parameterless 9-byte packet carrying CLOSE_DEVICES (0x30).
    	int operateLength = Length_LowerByte_Base;
    	byte[] result = new byte[operateLength];
    	result[0] = MagicNumber;
		result[1] = Version;
		result[2] = Length_UpperByte;
		result[3] = (byte) operateLength;
		result[4] = CommandId1;
		result[5] = CommandId2;
		result[6] = Sequence1;
		result[7] = Sequence2;
		result[8] = CLOSE_DEVICES;

        return result;
    }
    
    /**
     * 清除芯片数据
     */
    public static byte[] clearData() {
    	// Parameterless 9-byte packet; CLEAR_DATA and CommandId2 share the value 0x31 but sit at
    	// indexes 8 and 5.
    	int operateLength = Length_LowerByte_Base;
    	byte[] result = new byte[operateLength];
    	result[0] = MagicNumber;
		result[1] = Version;
		result[2] = Length_UpperByte;
		result[3] = (byte) operateLength;
		result[4] = CommandId1;
		result[5] = CommandId2;
		result[6] = Sequence1;
		result[7] = Sequence2;
		result[8] = CLEAR_DATA;

        return result;
    }
    
    /**
     * 获取设备名称
     */
    public static byte[] getDeviceName() {
    	// Requests with 0x0B, while Event_MH80N.getDeviceName expects its own GET_DEVICE_NAME
    	// value, 0x07, in the reply.
    	int operateLength = Length_LowerByte_Base;
    	byte[] result = new byte[operateLength];
    	result[0] = MagicNumber;
		result[1] = Version;
		result[2] = Length_UpperByte;
		result[3] = (byte) operateLength;
		result[4] = CommandId1;
		result[5] = CommandId2;
		result[6] = Sequence1;
		result[7] = Sequence2;
		result[8] = GET_DEVICE_NAME;

        return result;
    }
    
    /**
	 * 设置设备名称
	 */
	public static byte[] setDeviceName(String newDeviceName) {
		// getBytes uses the platform default charset, so the byte count, not the character count,
		// sets the packet size; a null name throws NullPointerException.
		byte[] bDeviceName = newDeviceName.getBytes();
		int operateLength = Length_LowerByte_Base + bDeviceName.length;
    	byte[] result = new byte[operateLength];
    	result[0] = MagicNumber;
		result[1] = Version;
		result[2] = Length_UpperByte;
		// Only the low 8 bits of the length are kept and the high byte stays 0: a 250-byte name
		// gives 259, which is written as 3.
		result[3] = (byte) operateLength;
		result[4] = CommandId1;
		result[5] = CommandId2;
		result[6] = Sequence1;
		result[7] = Sequence2;
		result[8] = SET_DEVICE_NAME;

		// Name bytes follow the command byte, starting at index 9.
		for(int it = 0; it < bDeviceName.length; it++) {
			result[it + Length_LowerByte_Base] = bDeviceName[it];
		}
		return result;
	}

}
