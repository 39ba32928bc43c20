package com.renmenia.common.blecore.utils;

/**  
* @Description: 
*  CRC16校验位的计算
*/
public class CRC16 {
	// CCITT polynomial: x^16 + x^12 + x^5 + 1 (0x1021)
	public int value;

	public CRC16() {
		value = 0;
	}

	/**
	 * 已知前几个字节计算一个Byte的crc16
	 */
	public void update(byte aByte) {
		value = value ^ (aByte << 8);
		for (int i = 0; i < 8; i++) {
			if ((value & 0x8000) != 0) {
				value = (value << 1) ^ 0x1021;
			} else {
				value = value << 1;
			}
			//左移1位，相当于乘以2
		}
		// The shifts in the loop can push bits above bit 15, so masking here keeps value within
		// 0..0xFFFF before the next byte.
		value &= 0xFFFF;
		//取最后面的16位
	}

	/**
	 * 重置crc16的值为0
	 */
	public void reset() {
		value = 0;
	}

	/**
	 * 返回crc16
	 */
	public int getValue() {
		return value;
	}
	
	//取最后面的8位的值
	public byte getByte1() {
		return (byte) (value & 0xFF);
	}
	
	//右移8位，取出高8位
	public byte getByte2() {
		return (byte) (value >> 8);
	}
}
