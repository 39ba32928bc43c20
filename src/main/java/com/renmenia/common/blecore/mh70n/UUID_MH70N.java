/*
 * Holds the fixed Bluetooth LE identifiers used to reach the device: a serial-port service with
 * three characteristics, the standard client characteristic configuration descriptor, and a
 * separate service with two characteristics used for firmware upgrade.
 */
package com.renmenia.common.blecore.mh70n;

import java.util.UUID;

public class UUID_MH70N
{
	public static final UUID Service_Serialport = UUID.fromString("0000fee7-0000-1000-8000-00805f9b34fb");
	public static final UUID Charact_Serialport01 = UUID.fromString("0000fec7-0000-1000-8000-00805f9b34fb");
	public static final UUID Charact_Serialport02 = UUID.fromString("0000fec8-0000-1000-8000-00805f9b34fb");
	public static final UUID Charact_Serialport03 = UUID.fromString("0000fec9-0000-1000-8000-00805f9b34fb");
	
	/**
	 * Standard 0x2902 descriptor, which a client writes to turn on notifications.
	 */
	public static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	
	//升级相关
	public static final UUID Service_OAD = UUID.fromString("f000ffc0-0451-4000-b000-000000000000");
	public static final UUID Charact_Identify = UUID.fromString("f000ffc1-0451-4000-b000-000000000000");
	public static final UUID Charact_Block = UUID.fromString("f000ffc2-0451-4000-b000-000000000000");
}
