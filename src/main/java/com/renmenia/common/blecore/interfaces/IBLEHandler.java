/*
 * Defines what a Bluetooth LE device handler offers: queuing raw command frames with addOperation
 * or addOperations, running them with excuteTask, connecting, downloading data, upgrading
 * firmware, and reporting connection and broadcast state.
 */
package com.renmenia.common.blecore.interfaces;

import com.renmenia.common.blecore.model.DeviceInfo;

import java.util.ArrayList;

public interface IBLEHandler
{
	void clean();

	void addOperation(byte[] operationByte);

	void addOperations(ArrayList<byte[]> operationByteList);

	void excuteTask();

	boolean connect();

	void startDataDownload();

	void setDisconnected(boolean isDisconnect);
	boolean isDisconnnected();
	void setEnableBroadcast(boolean isEnable);
	boolean isEnableBroadcast();

	DeviceInfo getDeviceInfo();

	void setLowFrequency();
	void upgradeFirmware(byte[] firmwareByte);

	void runTest();
}
