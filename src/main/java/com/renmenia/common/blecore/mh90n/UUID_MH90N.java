package com.renmenia.common.blecore.mh90n;

import java.util.UUID;

/**
 * 服务与特征值
 */

public class UUID_MH90N {

	/* 串口服务 */
	public static final UUID Service_Serialport = UUID.fromString("0000FFF0-0000-1000-8000-00805f9b34fb");

	/* Read特征值 */
	public static final UUID Charact_Serialport01 = UUID.fromString("0000FFF7-0000-1000-8000-00805f9b34fb");

	/* Notify特征值 */
	public static final UUID Charact_Serialport02 = UUID.fromString("0000FFF8-0000-1000-8000-00805f9b34fb");
	
	// 客户特征配置
	public static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	
	/* OAD服务 */
	public static final UUID Service_OAD = UUID.fromString("f000ffc0-0451-4000-b000-000000000000");

	/* identify */
	public static final UUID Charact_Identify = UUID.fromString("f000ffc1-0451-4000-b000-000000000000");
	
	/* block */
	public static final UUID Charact_Block = UUID.fromString("f000ffc2-0451-4000-b000-000000000000");
}
