package com.renmenia.common.blecore.mh80n;

import java.util.UUID;

/**
 * 所有UUID
 * 
 */
public class UUID_MH80N {
	
	/**
	 * Service Serialport
	 */
	public static final UUID Service_Serialport = UUID.fromString("0000fee7-0000-1000-8000-00805f9b34fb");
	
	/**
	 * Charact Serialport 01
	 * UUID Profile End
	 */
	public static final UUID Charact_Serialport01 = UUID.fromString("0000fec7-0000-1000-8000-00805f9b34fb");
	
	/**
	 * Charact Serialport 02
	 * UUID Profile TX
	 */
	public static final UUID Charact_Serialport02 = UUID.fromString("0000fec8-0000-1000-8000-00805f9b34fb");

	/**
	 * Charact Serialport 03
	 * UUID Profile RX
	 */
	public static final UUID Charact_Serialport03 = UUID.fromString("0000fec9-0000-1000-8000-00805f9b34fb");
	
	/**
	 * Data Transfer FEC9 Notify Open
	 */
	public static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Service OAD
     */
    public static final UUID Service_OAD = UUID.fromString("f000ffc0-0451-4000-b000-000000000000");

    /**
     * Charact OAD Identify
     */
    public static final UUID Charact_Identify = UUID.fromString("f000ffc1-0451-4000-b000-000000000000");

    /**
     * Charact OAD Block
     */
    public static final UUID Charact_Block = UUID.fromString("f000ffc2-0451-4000-b000-000000000000");

}
