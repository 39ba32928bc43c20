/*
 * Holds the state of one BLE thermometer: a connection status code, identity strings, battery
 * level, firmware image slot, calibration and probe bytes, history-download progress and firmware
 * flags. The is* queries compare connectStatus with the Status_ constants. isInstable combines the
 * status with connectCount. clean() resets the per-connection fields and forwards to sEvent, and
 * it keeps identity, battery, device type and counters as they are.
 */
package com.renmenia.common.blecore.model;

import com.renmenia.common.blecore.interfaces.IEvent;
import com.renmenia.common.blecore.utils.BKit;

public class DeviceInfo {
	/**
	 * connectStatus holds one of these codes. clean() returns it to Status_Disconnect, and
	 * isConnected is true only for Status_Connected, so Discovered and Unobstructed do not count
	 * as connected.
	 */
	public final static int Status_Disconnect = 0;
	public final static int Status_Connecting = 1;
	public final static int Status_Connected = 2;
	public final static int Status_Discovered = 3;
	public final static int Status_Unobstructed = 4;

	public DeviceInfo() {

	}

	public DeviceInfo(DeviceType deviceType) {
		this.deviceType = deviceType;
	}

	private DeviceType deviceType = DeviceType.Unknown;
	
	public DeviceType getDeviceType() {
		return deviceType;
	}
	
	public void setDeviceType(DeviceType deviceType) {
		this.deviceType = deviceType;
	}

	/**
	 * Resets only per-connection state. It leaves name, address, systemID, both versions, battery,
	 * deviceType, calibrationTemp2, connectCount, blockCount, startConnectTime, the
	 * calibration-time flag and test mode unchanged.
	 */
	public void clean() {
		this.connectStatus = Status_Disconnect;
		this.setBaseInfoLoaded(false);

		this.imageId = "";
		this.historyDataCount = 0;
		this.historyDataSize = 0;
		this.historyDataDownloadIndex = 0;

		// Empty arrays match the field defaults, so the getters still return non-null arrays after
		// a reset.
		this.calibrationTemp = new byte[0];
		this.probeId = new byte[0];
		this.batchNumber = new byte[0];

		this.calibrationValueUpload = false;
		this.dataDownloaded = false;

		// sEvent is a public field that callers assign, so its clean() runs only once a handler
		// has been set.
		if (sEvent != null) {
			sEvent.clean();
		}
		this.setHistoryDataDownloaded(false);
		this.setCheckFirmware(false);
		this.setUpgradingFirmware(false);
	}

	/**
	 * The comparison includes the threshold, so 10 is low and 11 is not. Because battery starts at
	 * -1, a level that was never set also counts as low.
	 */
	public boolean isLowBattery() {
		return this.battery <= this.LowBattery;
	}

	/**
	 * Returns the opposite slot, ignoring case: "A" or "a" gives "B", and "B" or "b" gives "A".
	 * Any other value, including the one clean() sets, gives an empty string.
	 */
	public String getUpdateImageId() {
		return imageId.toUpperCase().equals("A") ? "B"
				: imageId.toUpperCase().equals("B") ? "A" : "";
	}

	@Override
	public String toString() {
		return "设备名称:" + this.name + " 电量:" + this.battery + " 系统ID:"
				+ this.systemID + " 固件版本号:" + this.firmwareVersion
				+ " 硬件版本号:" + this.hardwareVersion;
	}

	public boolean isBaseInfoLoaded() {
		return baseInfoLoaded;
	}

	public void setBaseInfoLoaded(boolean baseInfoLoaded) {
		this.baseInfoLoaded = baseInfoLoaded;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getSystemID() {
		return systemID;
	}

	public void setSystemID(String systemID) {
		this.systemID = systemID;
	}

	public String getFirmwareVersion() {
		return firmwareVersion;
	}

	public void setFirmwareVersion(String firmwareVersion) {
		this.firmwareVersion = firmwareVersion;
	}

	public String getHardwareVersion() {
		return hardwareVersion;
	}

	public void setHardwareVersion(String hardwareVersion) {
		this.hardwareVersion = hardwareVersion;
	}

	public int getBattery() {
		return battery;
	}

	public void setBattery(int battery) {
		this.battery = battery;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public byte[] getCalibrationTemp() {
		return calibrationTemp;
	}

	public void setCalibrationTemp(byte[] value) {
		this.calibrationTemp = value;
	}

	public byte[] getCalibrationTemp2() {
		return calibrationTemp2;
	}

	public void setCalibrationTemp2(byte[] value) {
		this.calibrationTemp2 = value;
	}

	public byte[] getProbeId() {
		return probeId;
	}

	public void setProbeId(byte[] probeId) {
		this.probeId = probeId;
	}

	public byte[] getBatchNumber() {
		return batchNumber;
	}

	public void setBatchNumber(byte[] batchNumber) {
		this.batchNumber = batchNumber;
	}

	public boolean isCalibrationValueUpload() {
		return calibrationValueUpload;
	}

	public void setCalibrationValueUpload(boolean calibrationValueUpload) {
		this.calibrationValueUpload = calibrationValueUpload;
	}

	public boolean isDataDownloaded() {
		return this.dataDownloaded;
	}

	public void setDataDownloaded(boolean dataDownloaded) {
		this.dataDownloaded = dataDownloaded;
	}

	public int getHistoryDataCount() {
		return historyDataCount;
	}

	public void setHistoryDataCount(int historyDataCount) {
		this.historyDataCount = historyDataCount;
	}

	public int getHistoryDataSize() {
		return historyDataSize;
	}

	public void setHistoryDataSize(int historyDataSize) {
		this.historyDataSize = historyDataSize;
	}

	public short getHistoryDataDownloadIndex() {
		return historyDataDownloadIndex;
	}

	public void setHistoryDataDownloadIndex(short historyDataDownloadIndex) {
		this.historyDataDownloadIndex = historyDataDownloadIndex;
	}

	public int getConnectStatus() {
		return connectStatus;
	}

	public void setConnectStatus(int connectStatus) {
		this.connectStatus = connectStatus;
	}

	public boolean isConnected() {
		return this.connectStatus == Status_Connected;
	}

	public boolean isConnecting() {
		return this.connectStatus == Status_Connecting;
	}

	public boolean isDisconnect() {
		return this.connectStatus == Status_Disconnect;
	}

	public boolean isUnobstructed() {
		return connectStatus == Status_Unobstructed;
	}

	public int getBlockCount() {
		return blockCount;
	}

	public void setBlockCount(int blockCount) {
		this.blockCount = blockCount;
	}

	/**
	 * Builds a 16-bit value with bResult[1] as the high byte and bResult[0] as the low byte, and
	 * takes its lowest bit: odd gives "B", even gives "A". For example, [0x03,0x00] gives 3 and so
	 * "B". The array needs at least two bytes, and only bit 0 of bResult[0] decides the result.
	 */
	public void setImageId(byte[] bResult) {
		short ver = BKit.buildUint16(bResult[1], bResult[0]);
		this.imageId = (ver & 1) == 1 ? "B" : "A";
	}

	public int getConnectCount() {
		return connectCount;
	}

	public void setConnectCount(int connectCount) {
		this.connectCount = connectCount;
	}

	/**
	 * True only when more than one connection has been counted and the device is now connecting or
	 * disconnected. For example, connectCount 2 with Status_Connecting gives true, while
	 * connectCount 1 gives false in any state.
	 */
	public boolean isInstable() {
		return this.connectCount > 1
				&& (this.isConnecting() || this.isDisconnect());
	}

	public boolean isHistoryDataDownloaded() {
		return historyDataDownloaded;
	}

	public void setHistoryDataDownloaded(boolean historyDataDownloaded) {
		this.historyDataDownloaded = historyDataDownloaded;
	}

	public long getStartConnectTime() {
		return startConnectTime;
	}

	public void setStartConnectTime(long startConnectTime) {
		this.startConnectTime = startConnectTime;
	}

	public void setCalibrationTimeSuccess(boolean value) {
		this.setCalibrationTimeSuccess = value;
	}

	public boolean isCalibrationTimeSuccess() {
		return this.setCalibrationTimeSuccess;
	}

	public boolean isCheckFirmware() {
		return checkFirmware;
	}

	public void setCheckFirmware(boolean checkFirmware) {
		this.checkFirmware = checkFirmware;
	}

	public boolean isUpgradingFirmware() {
		return upgradingFirmware;
	}

	public void setUpgradingFirmware(boolean value) {
		this.upgradingFirmware = value;
	}

	public boolean isTestMode() {
		return isTestMode;
	}

	public void setTestMode(boolean isTestMode) {
		this.isTestMode = isTestMode;
	}

	/**
	 * Inclusive threshold used by isLowBattery.
	 */
	private final int LowBattery = 10;

	private boolean baseInfoLoaded = false;

	private int connectStatus = Status_Disconnect;
	private int connectCount = 0;// 连接次数统计
	private String name = "";
	private String address = "";
	private String systemID = "";
	private String firmwareVersion = "";
	private String hardwareVersion = "";
	/**
	 * Stays -1 until setBattery is called, and clean() does not reset it.
	 */
	private int battery = -1;
	private String imageId = "";
	private byte[] calibrationTemp = new byte[0];
	private byte[] calibrationTemp2 = new byte[0];
	private byte[] probeId = new byte[0];
	private byte[] batchNumber = new byte[0];
	private boolean calibrationValueUpload = false;
	private boolean dataDownloaded = false;
	private boolean historyDataDownloaded = false;
	private int historyDataCount = 0;
	private int historyDataSize = 0;
	private short historyDataDownloadIndex = 0;

	private boolean checkFirmware = false;
	private int blockCount = 0;
	private boolean upgradingFirmware = false;
	/**
	 * Public and assigned from outside; clean() calls its clean() when it is non-null.
	 */
	public IEvent sEvent;

	private long startConnectTime = 0;
	/**
	 * Starts true, unlike the other flags, and clean() leaves it as it is.
	 */
	private boolean setCalibrationTimeSuccess = true;
	private boolean isTestMode = false;
}
