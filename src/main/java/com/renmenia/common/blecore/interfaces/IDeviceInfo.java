/*
 * Declares the per-device state record: identity and versions, connection status and timing,
 * history download progress, calibration and firmware-upgrade flags, battery level and the latest
 * IEvent. Most members are getter and setter pairs; a few, such as isConnected, isConnecting and
 * isLowBattery, have no setter here, so the implementing class must derive their values.
 */
package com.renmenia.common.blecore.interfaces;

public interface IDeviceInfo
{
	void clean();

	void setAddress(String address);
	String getAddress();
	byte[] getCalibrationTemp();
	void setCalibrationTemp(byte[] calibrationTemp);
	int getConnectStatus();
	void setConnectStatus(int connectStatus);
	String getName();
	void setName(String name);
	int getHistoryDataSize();
	void setHistoryDataSize(int historyDataSize);
	/**
	 * A short, the same type as the start index Operation_MH70N.getHistoryData takes, so indices
	 * above 32767 cannot be held as positive values.
	 */
	short getHistoryDataDownloadIndex();
	void setHistoryDataDownloadIndex(short dataIndex);
	String getSystemID();
	void setSystemID(String systemID);
	String getFirmwareVersion();
	void setFirmwareVersion(String version);
	String getHardwareVersion();
	void setHardwareVersion(String version);
	int getBattery();
	void setBattery(int battery);
	boolean isConnected();
	boolean isCheckFirmware();
	void setCheckFirmware(boolean isCheckFirmware);
	boolean isTestMode();
	void setTestMode(boolean isTestMode);
	boolean isUpgradingFirmware();
	void setUpgradingFirmware(boolean isUpgradingFirmware);
	boolean isConnecting();
	boolean isHistoryDataDownloaded();
	void setHistoryDataDownloaded(boolean isHistoryDataDownloaded);
	boolean isBaseInfoLoaded();
	void setBaseInfoLoaded(boolean isBaseInfoLoaded);
	boolean isDataDownloaded();
	void setDataDownloaded(boolean isDataDownloaded);
	boolean isCalibrationValueUpload();
	void setCalibrationValueUpload(boolean isCalibrationValueUpload);
	boolean isCalibrationTimeSuccess();
	void setCalibrationTimeSuccess(boolean isCalibrationTimeSuccess);
	IEvent getEvent();
	void setEvent(IEvent eventData);
	String getImageId();
	void setImageId(String imageId);
	/**
	 * Overload taking raw bytes; how they become the string form is up to the implementing class.
	 */
	void setImageId(byte[] imageId);
	String getUpdateImageId();
	int getHistoryDataCount();
	void setHistoryDataCount(int historyDataCount);
	int getBlockCount();
	void setBlockCount(int blockCount);
	boolean isDisconnect();
	void setConnectCount(int connectCount);
	public int getConnectCount();
	long getStartConnectTime();
	void setStartConnectTime(long startConnectTime);
	boolean isUnobstructed();
	boolean isInstable();
	boolean isLowBattery();
}
