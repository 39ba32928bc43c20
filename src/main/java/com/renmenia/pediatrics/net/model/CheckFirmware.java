package com.renmenia.pediatrics.net.model;

public class CheckFirmware {
	public boolean mustUpdate = false; // 是否必须升级
	public String latestFirmwareVersion = "";
	/**
	 * Lowercase hex digests; Kit.checkSectorByMD5 compares them ignoring case.
	 */
	public String aSectorMD5 = ""; // 升级固件A扇区的md5（已小写表示）
	public String bSectorMD5 = ""; // 升级固件B扇区的md5（已小写表示）
	public String updateToken = ""; // 升级的token，固件下载的时候需要放进post中
}
