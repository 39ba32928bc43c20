/*
 * Drives one MH80N device over Bluetooth LE. It connects, finds the serial-port and OAD services,
 * turns on notifications, then runs a queue of serial-port commands and sends each response to the
 * app as a broadcast limited to this package. Setup is a fixed chain of callbacks: connectGatt,
 * discoverServices, the OAD identify descriptor write, the serial-port indication descriptor
 * write, and only then the first queued tasks. The queue issues one GATT operation at a time:
 * excuteTask sets mBusy and starts a read or write, and the matching callback starts the next
 * task. History records are paged by index up to the count the device reports, and firmware blocks
 * are sent only when the device asks for a block number.
 */
package com.renmenia.common.blecore.mh80n;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.renmenia.common.blecore.BLEManager;
import com.renmenia.common.blecore.DeviceBroadcast;
import com.renmenia.common.blecore.interfaces.IBLEHandler;
import com.renmenia.common.blecore.interfaces.IEvent;
import com.renmenia.common.blecore.model.DeviceInfo;
import com.renmenia.common.blecore.model.DeviceType;
import com.renmenia.common.blecore.model.TaskInfo;
import com.renmenia.common.blecore.utils.BKit;
import com.renmenia.common.blecore.utils.CRC16;
import com.renmenia.common.blecore.utils.ReadWriteHandler;
import com.renmenia.common.blecore.utils.TaskQueue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

@TargetApi(18)
public class BLEHandler_MH80N implements IBLEHandler {

	private Context mContext;
	/**
	 * Holds every pending read and write for this device; both setDisconnected and
	 * onServicesDiscoverFinish empty it.
	 */
	private TaskQueue taskQueue = new TaskQueue(this);
	/**
	 * The connect status stored here uses the codes set by setStatus: 0 disconnected, 1
	 * connecting, 2 connected, 3 services discovered, 4 notifications open; most commands run only
	 * at 4.
	 */
	private DeviceInfo deviceInfo = new DeviceInfo(DeviceType.MH80N);
	private boolean enableBroadcast = false;
	public boolean isUpdatingFirmware = false;
	/**
	 * Passed to Operation_MH80N.getCalibrateTime to build the first command queued after setup.
	 */
	private long serverTimeOffset = 0;
	/**
	 * Every broadcast here calls setPackage with this value, so only this app's receivers get the
	 * intents.
	 */
	private String packageName = "";
	
	@Override
	public DeviceInfo getDeviceInfo() {
		return deviceInfo;
	}

	@Override
	public boolean isEnableBroadcast() {
		return enableBroadcast;
	}

    @Override
	public void setEnableBroadcast(boolean enableBroadcast) {
		// Turning broadcasting on tears the current link down through setDisconnected(false);
		// turning it off changes only the flag.
		this.enableBroadcast = enableBroadcast;
		if (this.enableBroadcast) {
			setDisconnected(false);
		}
	}

	/**
	 * Stays null until initService finds the OAD service after discovery; every OAD task is built
	 * against it.
	 */
	public BluetoothGattService getServiceOAD() {
		return serviceOAD;
	}

	/**
	 * Only the name and address are copied from the advertisement; no link is opened until connect
	 * is called.
	 */
	public BLEHandler_MH80N(Context context, DeviceBroadcast deviceBroadcast, long serverTimeOffset, boolean isTestMode) {
		this.mContext = context;
		this.packageName = mContext.getPackageName();
		this.deviceInfo.setName(deviceBroadcast.getName());
		this.deviceInfo.setAddress(deviceBroadcast.getAddress());
		this.serverTimeOffset = serverTimeOffset;
        this.deviceInfo.setTestMode(isTestMode);
	}

	@Override
	public boolean connect() {
		Log.e(getSide("【connect】"), "begin state:" + deviceInfo.getConnectStatus());
		boolean success = false;
		// The connect count is logged before deviceInfo.clean() runs.
		BLEManager.getInstance(mContext).saveLog(218, "connectCount:" + deviceInfo.getConnectCount(), deviceInfo.getAddress());
		deviceInfo.clean();
		deviceInfo.setStartConnectTime(System.currentTimeMillis());
		if(TextUtils.isEmpty(deviceInfo.getAddress())){
			Log.e(getSide("_connect"), "--- address = null");
			return false;
		}
		// Any live link is dropped and the old gatt closed before connectGatt, so the handler
		// holds one client at a time.
		disconnect(deviceInfo.getAddress());
		if (gatt != null) {
			try {
				gatt.close();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		BluetoothDevice btDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(deviceInfo.getAddress());
		if (btDevice == null) {
			Log.e(getSide("_connect"), "not found connect fail");
		} else {
			deviceInfo.setConnectCount(deviceInfo.getConnectCount()+1);
			// autoConnect is false, so this is a direct attempt; its outcome arrives in
			// onConnectionStateChange and status 1 marks it as pending.
			gatt = btDevice.connectGatt(mContext, false, mGattCallback);
			setStatus(1);
			success = true;
		}
		return success;
	}

	/**
	 * Calls gatt.disconnect only when the system reports the device as not disconnected; closing
	 * the gatt is left to the callers, and any exception is printed and ignored.
	 */
	private void disconnect(String address){
		if (TextUtils.isEmpty(address)) {
			return;
		}
		try {
			BluetoothManager mBtManager = (BluetoothManager)mContext.getSystemService(Context.BLUETOOTH_SERVICE);
			BluetoothAdapter mBtAdapter = mBtManager.getAdapter();
			if (mBtAdapter != null) {
				BluetoothDevice device = mBtAdapter.getRemoteDevice(address);
				int connectionState = mBtManager.getConnectionState(device, BluetoothGatt.GATT);
				if (gatt != null && connectionState != BluetoothProfile.STATE_DISCONNECTED) {
					gatt.disconnect();
				}
			}
		} catch (Exception e2) {
			e2.printStackTrace();
		}
	}

	@Override
    public void setDisconnected(boolean isAnthropogenic) {
        // The flag is sticky: this is its only assignment, so once a call passes true it stays
        // true. After clean(), later drops neither restart the disconnect scan nor write log 217.
        if (!mIsAnthropogenic) {
            mIsAnthropogenic = isAnthropogenic;
        }
        Log.e(getSide("【setDisconnectedStatus】"), "begin m：" + mIsAnthropogenic + " i:" + isAnthropogenic);
        setStatus(0);
        if (!mIsAnthropogenic) {
            BLEManager.getInstance(mContext).startDisScan();
            BLEManager.getInstance(mContext).saveLog(217, "taskQueue:" + taskQueue.getSize(), deviceInfo.getAddress());
        }
		// The queue is emptied before the link is closed, so no pending task is sent through the
		// closed gatt.
		taskQueue.clear();
		disconnect(deviceInfo.getAddress());
		if (gatt != null) {
			try {
				gatt.close();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		Log.e(getSide("【setDisconnectedStatus】"), "end");
	}

    /**
     * Each callback moves the setup chain one step or advances the task queue; every failing
     * status ends in setDisconnected(false).
     */
    private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(final BluetoothGatt gatt, int status, int newState) {
			Log.e(getSide("【onStateChange】"), "status:" + status + " newState:" + newState);
            if (newState == BluetoothGatt.STATE_CONNECTED) {
				// Status 133 is treated as a failed connect even when newState is connected: the
				// link is torn down and removeBLEInfoByBond runs.
				if (status == 133){
					setDisconnected(false);
					removeBLEInfoByBond();
				}else {
					setStatus(2);
					Log.e(getSide("【onStateChange】"), "discoverServices begin");
					// Status 2 stays until onServicesDiscovered reports back.
					gatt.discoverServices();
				}
			} else{
				// Any other newState, disconnected included, tears the link down.
				setDisconnected(false);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.e(getSide("【onServicesDiscovered】"), "GATT_SUCCESS");
				setStatus(3);
				// False when discovery returned no services or setup threw.
				boolean isFinishDiscover = onServicesDiscoverFinish();
				if (!isFinishDiscover) {
					setDisconnected(false);
					removeBLEInfoByBond();
				}
			} else {
                Log.e(getSide("【onServicesDiscovered Error】"), "status:" + status);
				setDisconnected(false);
				// For status 129 BLEManager.disableBluetooth is called for the device; any other
				// discovery error goes to removeBLEInfoByBond.
				if (status == 129){
					BLEManager.getInstance(mContext).disableBluetooth(gatt.getDevice());
				}else{
					removeBLEInfoByBond();
				}
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			// This broadcast also clears mBusy for every UUID except Serialport02.
			broadcastUpdate("com.renmenia.common.blecore.Action_onRead", characteristic, status);
            Log.e("【onCRead】", "status:" + status + " uuid:" + characteristic.getUuid().toString());
            if (status == BluetoothGatt.GATT_SUCCESS){
                // A successful read starts the next queued task; this chaining is what drains the
                // queue, and a failed read tears the link down.
                excuteTask();
            }else{
                Log.e("【Error onCRead】", "status:" + status + " uuid:" + characteristic.getUuid().toString() + " value:" + BKit.byte2List(characteristic.getValue()));
                setDisconnected(false);
            }
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			broadcastUpdate("com.renmenia.common.blecore.Action_onWrite", characteristic, status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
				if (characteristic.getUuid().equals(UUID_MH80N.Charact_Serialport01)) {
					Log.e("【onCWrite】", "status:" + status + " uuid:" + characteristic.getUuid().toString());
				}
                // Writes to every characteristic chain the queue the same way; only Serialport01
                // writes are logged.
                excuteTask();
            } else {
                Log.e(getSide("【Error onCWrite】"), "status:" + status + " uuid:" + characteristic.getUuid().toString());
                setDisconnected(false);
                removeBLEInfoByBond();
            }
		}

        // Resolves the stored address to a device and calls BKit.createBond on it; used by each
        // failure path above except status 129.
        private void removeBLEInfoByBond() {
            BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(deviceInfo.getAddress());
            if (device == null) {
                Log.e(getSide("【Error onCWrite】"), "device == null");
            } else {
                BKit.createBond(device);
                Log.e(getSide("【Error onCWrite】"), "createBond end");
            }
        }

        /*
		 *接收
		 */
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			// Notifications are broadcast with status 0 before they are parsed.
			broadcastUpdate("com.renmenia.common.blecore.Action_onNotify", characteristic, 0);
			byte[] bResult = characteristic.getValue();
			UUID uuid = characteristic.getUuid();
			if (uuid.equals(UUID_MH80N.Charact_Serialport02)) {
				onSerialportResponse(bResult);
				// Tasks queued by upgradeFirmware sit unsent until the next serial-port
				// notification, which runs excuteTask once and clears the flag.
				if (isFirmwareTaskLoaded) {
                    isFirmwareTaskLoaded = false;
                    excuteTask();
                }
			} else if (uuid.equals(UUID_MH80N.Charact_Identify)){
				// Three-byte identify replies hold a tag: 0xfa carries the block count built from
				// bytes 2 and 1, and 0xfc carries the image check result in byte 1. A reply of any
				// other length is stored as the image id.
				if (bResult.length == 3) {
					if (bResult[0] == (byte)0xfa){
						int blockCount = BKit.buildUint16(bResult[2], bResult[1]);
                        Log.e(getSide("【onCChanged】"), "blockCount:" + blockCount);
						deviceInfo.setBlockCount(blockCount);
					} else if (bResult[0] == (byte)0xfc) {
                        Log.e("【FFC1】", "0xFC result:" + BKit.byte2List(bResult));
                        checkOADResult(bResult[1]);
                    }
				} else {
					deviceInfo.setImageId(bResult);
					Log.e(getSide("【getImageId】"), "result:" + deviceInfo.getImageId());
				}
			} else if(uuid.equals(UUID_MH80N.Charact_Block)) {
				if (bResult.length == 2) {
					// The block number is little-endian: bytes [0x05, 0x01] give 5 + 1 * 256 =
					// 261.
					int blockCount = ((bResult[0] & 0xff) + (bResult[1] & 0xff) * 256);
					// Requests past the end are dropped; with 100 blocks prepared, a request for
					// block 100 is logged and ignored.
					if (blockCount >= firmwarePackage.size()) {
						Log.e(getSide("【onCChanged】"), "block out of range:" + blockCount + " size:" + firmwarePackage.size());
						return;
					}
					// For the last block, a read of the block count and a 0xfc identify write are
					// queued after it, so the device checks the image and answers with a 0xfc
					// identify notification.
					if (firmwarePackage.size()-1 == blockCount) {
						buildTaskForSetBlock(blockCount);
						finishBlocks.add(blockCount);
						taskQueue.buildTaskForReadBlockCount(serviceOAD);
						byte[] bCheckImage = {(byte)0xfc};
						taskQueue.buildTaskForSetIdentify(serviceOAD, bCheckImage);
					} else {
						buildTaskForSetBlock(blockCount);
						finishBlocks.add(blockCount);
					}
					// Starts sending the block just queued; later blocks follow on the device's
					// next requests.
					excuteTask();
				}
			}
		}

        private void checkOADResult(byte result) {
            // Result 0 means the image passed; any other value is reported as a failure through
            // the same broadcast with false.
            if (result == 0) {
                 Log.e("checkOADResult", "设备升级成功，稍后设备会自动重启");
                 intentUpgradeFirmwareFinish(deviceInfo.getName(), true);
            } else {
                 Log.e("checkOADResult", "固件校验失败 " + result);
                 intentUpgradeFirmwareFinish(deviceInfo.getName(), false);
            }
        }

		@Override
		public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			Log.e(getSide("【onDescriptorRead】"), "uuid:" + descriptor.getUuid().toString() + " status:" + status);
			super.onDescriptorRead(gatt, descriptor, status);
			// A finished descriptor operation clears mBusy, which ends the wait in
			// enableNotification or enableIndication.
			mBusy = false;
		}
        
		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            Log.e(getSide("【onDescriptorWrite】"), "uuid:" + descriptor.getUuid().toString() + " status:" + status);
			super.onDescriptorWrite(gatt, descriptor, status);
			mBusy = false;
			// At status 3 this is the OAD identify descriptor from discovery: status becomes 4,
			// the disconnect scan stops and serial-port indication is enabled. The next write at
			// status 4 calls onSerialportNotifyOpened once; isBaseInfoLoaded keeps later
			// descriptor writes, such as the block notify at upgrade start, from building the
			// startup tasks again.
			if (deviceInfo.getConnectStatus() == 3) {
				setStatus(4);
				BLEManager.getInstance(mContext).stopDisScan();
				enableSerialportIndication();
			} else if (deviceInfo.getConnectStatus() == 4 && !deviceInfo.isBaseInfoLoaded()) {
                deviceInfo.setBaseInfoLoaded(true);
			    onSerialportNotifyOpened();
            }
		}
		
		@Override
		public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
			super.onReliableWriteCompleted(gatt, status);
		}

		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
			super.onReadRemoteRssi(gatt, rssi, status);
		}
	};
	
	/**
	 * Ten bytes of 0xFF; a one-record history page equal to this is not broadcast.
	 */
	byte[] invalidData = new byte[] {-1,-1,-1,-1,-1,-1,-1,-1,-1,-1};
	/**
	 * Volatile because GATT callbacks clear it while excuteTask and waitIdle read it on other
	 * threads.
	 */
	private volatile boolean mBusy = false;
	boolean mIsAnthropogenic = false;

	/**
	 * Marks both download flags and broadcasts the finish with the queue size as data. It then
	 * asks the app to check firmware unless an upgrade is running.
	 */
	private void setDataDownloadFinish() {
		deviceInfo.setDataDownloaded(true);
		deviceInfo.setHistoryDataDownloaded(true);
		broadcastUpdate("com.renmenia.common.blecore.Action_HistoryDataDownloadFinish", deviceInfo.getName(), deviceInfo.getAddress(), taskQueue.getSize());
		if (!deviceInfo.isUpgradingFirmware()) {
			intentCheckFirmware(deviceInfo.getName());
		}
	}
	
	private void onSerialportNotifyOpened() {
        // The queue needs the service and the characteristic UUIDs before it can build tasks, so
        // they are set before any task is added.
        taskQueue.setServiceSerialport(serviceSerialport);
        taskQueue.setSerialportUUID(charSerialport01.getUuid());
		taskQueue.setIdentifyUUID(charIdentify.getUuid());
		taskQueue.setBlockUUID(charBlock.getUuid());
        if (deviceInfo.isTestMode()) {
            buildTestTask();
        } else {
            buildCommonTask();
        }
        taskQueue.startTask();
	}
	
	private void buildTestTask() {
        // Test mode queues the same startup commands except the OAD image read and the history
        // count, so no history download starts.
        byte[] operation = Operation_MH80N.getCalibrateTime(serverTimeOffset);
        taskQueue.addTaskForSerialport(operation);
        BLEManager.getInstance(mContext).saveLog(204, "operation:" + BKit.byte2List(operation) + " offset:" + serverTimeOffset, deviceInfo.getAddress());
        taskQueue.addTaskForSerialport(Operation_MH80N.getSystemId());
        taskQueue.addTaskForSerialport(Operation_MH80N.getFirmwareVersion());
        taskQueue.addTaskForSerialport(Operation_MH80N.getHardwareVersion());
        taskQueue.addTaskForSerialport(Operation_MH80N.getHardwareVersionNew());
        taskQueue.addTaskForSerialport(Operation_MH80N.getCalibrateTemp());
        taskQueue.addTaskForSerialport(Operation_MH80N.getBattery());
	}

    private void buildCommonTask() {
        byte[] operation = Operation_MH80N.getCalibrateTime(serverTimeOffset);
        taskQueue.addTaskForSerialport(operation);
        BLEManager.getInstance(mContext).saveLog(204, "operation:" + BKit.byte2List(operation) + " offset:" + serverTimeOffset, deviceInfo.getAddress());
        taskQueue.addTaskForSerialport(Operation_MH80N.getSystemId());
        taskQueue.addTaskForSerialport(Operation_MH80N.getFirmwareVersion());
        taskQueue.addTaskForSerialport(Operation_MH80N.getHardwareVersion());
        taskQueue.addTaskForSerialport(Operation_MH80N.getHardwareVersionNew());
        // The only startup task that goes to the OAD service instead of the serial port.
        taskQueue.buildTaskForReadImageInfo(serviceOAD);
        taskQueue.addTaskForSerialport(Operation_MH80N.getCalibrateTemp());
		taskQueue.addTaskForSerialport(Operation_MH80N.getBattery());
        // Queued last; its reply, code 4, starts history paging through checkHistoryData.
        taskQueue.addTaskForSerialport(Operation_MH80N.getHistoryDataCount());
    }
	
	private void onSerialportResponse(byte[] bResult) {
        Log.d(getSide("【onSerialportResponse】"), "bytes:" + BKit.byte2List(bResult));
		// A reply can arrive in several notifications: a new event starts when none is open or the
		// last one finished, otherwise the bytes are appended, and the event is handled only once
		// it is complete.
		if (deviceInfo.sEvent == null || deviceInfo.sEvent.isFinish()) {
			deviceInfo.sEvent = new Event_MH80N(bResult);
		} else {
			deviceInfo.sEvent.addResponse(bResult);
        }
        if (deviceInfo.sEvent.isFinish()) {
        	processSerialportResponse(deviceInfo.sEvent);
        }	
	}

	private void processSerialportResponse(IEvent sEvent) {
		Log.d(getSide("_response"), "code:" + sEvent.getCode());
		switch (sEvent.getCode()) {
			case -128: // system id
				deviceInfo.setSystemID(sEvent.getSystemId());
				Log.e(getSide("_SystemID"), "result:" + deviceInfo.getSystemID());
				BLEManager.getInstance(mContext).saveLog(207, "" + BKit.byte2List(sEvent.getData()), deviceInfo.getAddress());
				break;
			case -127: // firmware version
				deviceInfo.setFirmwareVersion(sEvent.getFirmwareVersion());
				Log.e(getSide("_FirmwareVersion"), "result:" + deviceInfo.getFirmwareVersion());
				BLEManager.getInstance(mContext).saveLog(209, "" + BKit.byte2List(sEvent.getData()), deviceInfo.getAddress());
				break;
			case -126: // hardware version
				deviceInfo.setHardwareVersion(sEvent.getHardwareVersion());
				Log.e(getSide("_HardwareVersion"), "result:" + deviceInfo.getHardwareVersion());
				BLEManager.getInstance(mContext).saveLog(210, "" + BKit.byte2List(sEvent.getData()), deviceInfo.getAddress());
				break;
			case -125: // hardware version (new command)
				deviceInfo.setHardwareVersion(sEvent.getHardwareVersion());
				Log.e(getSide("_HardwareVersionNew"), "result:" + deviceInfo.getHardwareVersion());
				BLEManager.getInstance(mContext).saveLog(210, "" + BKit.byte2List(sEvent.getData()), deviceInfo.getAddress());
				break;
			// Stores the record count and record size; checkHistoryData then requests the first
			// page or finishes at once when the count is 0.
			case 4: // history data count
				deviceInfo.setHistoryDataCount(sEvent.getHistoryDataCount());
				deviceInfo.setHistoryDataSize(sEvent.getHistoryDataSize());
				String message = "Count:" + deviceInfo.getHistoryDataCount() + " Size:" + deviceInfo.getHistoryDataSize() + " ";
				Log.e(getSide("_HistoryData"), message);
				broadcastForDebug("response:", sEvent.getData(), message);
				BLEManager.getInstance(mContext).saveLog(206, "" + BKit.byte2List(sEvent.getData()), deviceInfo.getAddress());
				checkHistoryData();
				break;
			// parseHistoryData moves the download index forward before checkHistoryData asks for
			// the next page.
			case 5: // history data
				String index = "Index:" + deviceInfo.getHistoryDataDownloadIndex() + " ";
				broadcastForDebug("response:", sEvent.getData(), index);
                BLEManager.getInstance(mContext).saveLog(212, "" + BKit.byte2List(sEvent.getData()), deviceInfo.getAddress());
				parseHistoryData(sEvent.getData());
				checkHistoryData();
				break;
			case 1: // sampling data
                Log.d(getSide("_SamplingData"), "result:" + BKit.byte2List(sEvent.getData()));
				SamplingData_MH80N samplingData = new SamplingData_MH80N(sEvent.getData());
				broadcastSamplingData(samplingData, deviceInfo.getAddress());
				BLEManager.getInstance(mContext).saveLog(216, samplingData.getTemperature() + " " + samplingData.getHumidity() + " " + samplingData.getEnvTemp() + " " + BKit.byte2List(sEvent.getData()), deviceInfo.getAddress());
				break;
			case 2: // battery
				deviceInfo.setBattery(sEvent.getBattery());
				Log.e(getSide("_Battery"), "result:" + deviceInfo.getBattery());
				BLEManager.getInstance(mContext).saveLog(208, "" + BKit.byte2List(sEvent.getData()), deviceInfo.getAddress());
				break;
			// The upload flag is reset and then set again, so it is always true after a
			// calibration reply.
			case 3: // calibration temperature
				deviceInfo.setCalibrationTemp(sEvent.getCalibrationTemp());
				BLEManager.getInstance(mContext).saveLog(205, "" + BKit.byte2List(sEvent.getData()), deviceInfo.getAddress());
				deviceInfo.setCalibrationValueUpload(false);
				Log.e(getSide("_GetCalibrationTemp"), "result:" + BKit.byte2List(deviceInfo.getCalibrationTemp()));
				if (!deviceInfo.isCalibrationValueUpload()) {
					deviceInfo.setCalibrationValueUpload(true);
				}
				break;
			case 7: // device name
				String newDeviceName = sEvent.getDeviceName();
				Log.e(getSide("_getDeviceName"), "result:" + newDeviceName);
				broadcastGetDeviceName(newDeviceName);
				break;
		default:
			break;
		}
	}

	private void parseHistoryData(byte[] rawData) {
		// With 40 bytes and a record size of 10, dataCount is 4 and the index moves from, for
		// example, 8 to 12.
		int dataCount = rawData.length/deviceInfo.getHistoryDataSize();
		short newDownloadIndex;
		if (dataCount > 0) {
			newDownloadIndex = (short) (deviceInfo.getHistoryDataDownloadIndex() + dataCount);
			boolean isValid = true;
			if (dataCount == 1) {
				if (Arrays.equals(rawData, invalidData)) {
					isValid = false;
				}
			}
			if (isValid) {
				broadcastUpdate(rawData, deviceInfo.getAddress(), deviceInfo.getHistoryDataSize());
			}
		} else {
			// A reply shorter than one record jumps the index to the count, so the next check ends
			// paging.
			newDownloadIndex = (short) deviceInfo.getHistoryDataCount();
		}
        Log.e(getSide("_parseHistoryData"), "newDownloadIndex:" + newDownloadIndex);
		deviceInfo.setHistoryDataDownloadIndex(newDownloadIndex);
	}

	private void broadcastUpdate(final byte[] rawData, String deviceName, int dataSize) {
		Intent intent = new Intent("com.renmenia.common.blecore.Action_HistoryDataDownload");
		intent.putExtra("com.renmenia.common.blecore.Extra_Name", deviceName);
		intent.putExtra("com.renmenia.common.blecore.Extra_Size", dataSize);
		intent.putExtra("com.renmenia.common.blecore.Extra_Data", rawData);
		// False while the history download runs and true once setDataDownloadFinish has marked it,
		// so later records are flagged apart from history.
		intent.putExtra("com.renmenia.common.blecore.Extra_IsRealTime", deviceInfo.isHistoryDataDownloaded());
		intent.setPackage(packageName);
		mContext.sendBroadcast(intent);
	}

    private void broadcastForDebug(String tag, byte[] rawData, String message) {
        Intent intent = new Intent("com.renmenia.common.blecore.Action_BLECommunication");
        intent.putExtra("com.renmenia.common.blecore.Extra_Tag", tag);
        intent.putExtra("com.renmenia.common.blecore.Extra_Data", rawData);
        intent.putExtra("com.renmenia.common.blecore.Extra_Message", message);
		intent.putExtra("com.renmenia.common.blecore.Extra_Address", deviceInfo.getAddress());
		intent.setPackage(packageName);
        mContext.sendBroadcast(intent);
    }

	private void checkHistoryData() {
		// With a count of 0 the download is finished at once; the else branch below then finds it
		// already done and queues nothing.
		if (deviceInfo.getHistoryDataCount() == 0) {
			setDataDownloadFinish();
		}
        if (deviceInfo.getHistoryDataCount() > deviceInfo.getHistoryDataDownloadIndex()) {
            taskQueue.addTaskForSerialport(Operation_MH80N.getHistoryData(deviceInfo.getHistoryDataDownloadIndex()));
			// With a count of 5 and an index of 2, the page at index 2 is requested and 3
			// remaining records are broadcast.
			int subCount = deviceInfo.getHistoryDataCount() - deviceInfo.getHistoryDataDownloadIndex();
			broadcastUpdate("com.renmenia.common.blecore.Action_DownloadIndexChanged", deviceInfo.getName(), deviceInfo.getAddress() , subCount);
            // The queue is started only if no operation is pending within about 3 seconds;
            // otherwise the task waits for the next excuteTask.
            if (waitIdle()) {
                taskQueue.startTask();
            }
        } else {
			// Once the index reaches the count, the download is marked finished and one more
			// request at the final index is queued.
			if (!deviceInfo.isDataDownloaded()) {
				setDataDownloadFinish();
				taskQueue.addTaskForSerialport(Operation_MH80N.getHistoryData(deviceInfo.getHistoryDataDownloadIndex()));
				if (waitIdle()) {
					taskQueue.startTask();
				}
			}
        }
	}

    private void intentCheckFirmware(String deviceName) {
		Intent intent = new Intent("com.renmenia.common.blecore.Action_CheckFirmware");
		intent.putExtra("com.renmenia.common.blecore.Extra_Name", deviceName);
		intent.setPackage(packageName);
		mContext.sendBroadcast(intent);
	}

    private void intentUpgradeFirmwareFinish(String deviceName, boolean value) {
        Intent intent = new Intent("com.renmenia.common.blecore.Action_UpgradeFirmwareFinish");
        intent.putExtra("com.renmenia.common.blecore.Extra_Name", deviceName);
        intent.putExtra("com.renmenia.common.blecore.Extra_Data", value);
        intent.setPackage(packageName);
        mContext.sendBroadcast(intent);
    }
	
	private boolean onServicesDiscoverFinish() {
		boolean success = false;
		try {
			// Succeeds whenever any service was found, even if one of the two expected services is
			// missing.
			if(gatt.getServices().size() > 0){
                Log.e(getSide("【onServicesDiscoverFinish】"), "Service size = " + gatt.getServices().size());
				initService();
                taskQueue.clear();
                // If either service is missing, no descriptor write is made, so onDescriptorWrite
                // never moves the status to 4 and no tasks run.
                if (enableSerialport()) {
                    enableOADIdentifyNotify();
                }
				deviceInfo.setDataDownloaded(false);
				success = true;
			}else{
                Log.e(getSide("【onServicesDiscoverFinish】"), "mBluetoothGatt.getServices().size() == 0");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}
	
	/**
	 * Stores the code and broadcasts it by name; codes outside 0 to 4 are still stored and
	 * broadcast, with the log label unknown.
	 */
	private void setStatus(int status) {
		deviceInfo.setConnectStatus(status);
		String desc = "unknown";
		switch (status) {
		case 4:
			desc = "Unobstructed";
			break;
		case 0:
			desc = "Disconnect";
			break;
		case 1:
			desc = "Connecting";
			break;
		case 2:
			desc = "Connected";
			break;
		case 3:
			desc = "Discovered";
			break;
		default:
			break;
		}
        Log.e(getSide("_SetStatus"), "status:" + status + " desc:" + desc);
		Intent intent = new Intent("com.renmenia.common.blecore.Action_StatusChanged");
		intent.putExtra("com.renmenia.common.blecore.Extra_Name", deviceInfo.getName());
		intent.putExtra("com.renmenia.common.blecore.Extra_Status", status);
		intent.setPackage(packageName);
		mContext.sendBroadcast(intent);
	}

    /**
     * True only when setCharacteristicNotification, setting the config descriptor value and
     * writeDescriptor all succeed and waitIdle does not time out; the write finishes in
     * onDescriptorWrite, which drives the next setup step.
     */
    private boolean enableNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
		boolean result = false;
		if (gatt.setCharacteristicNotification(characteristic, enabled) == true) {
			BluetoothGattDescriptor clientConfig = characteristic.getDescriptor(UUID_MH80N.CLIENT_CHARACTERISTIC_CONFIG);
			if (clientConfig != null) {
				if (enabled == true) {
					result = clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				} else {
					result = clientConfig.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
				}
				if (result) {
					result = gatt.writeDescriptor(clientConfig);
					if (result) {
                        result = waitIdle();
                    }
				}
			}
		}
		return result;
	}

	/**
	 * Works like enableNotification but enables with the indication value; disabling writes the
	 * same disable value.
	 */
	private boolean enableIndication(BluetoothGattCharacteristic characteristic, boolean enabled) {
		boolean result = false;
		if (gatt.setCharacteristicNotification(characteristic, enabled) == true) {
			BluetoothGattDescriptor clientConfig = characteristic.getDescriptor(UUID_MH80N.CLIENT_CHARACTERISTIC_CONFIG);
			if (clientConfig != null) {
				if (enabled == true) {
					result = clientConfig.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
				} else {
					result = clientConfig.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
				}
				if (result) {
					result = gatt.writeDescriptor(clientConfig);
					if (result) {
						result = waitIdle();
					}
				}
			}
		}
		return result;
	}

    private void enableOADIdentifyNotify() {
        if (enableOAD()) {
            Log.e(getSide("_enableOADIdentifyNotify"), "begin");
            enableNotification(charIdentify, true);
            Log.e(getSide("_enableOADIdentifyNotify"), "end");
        }
    }

	/**
	 * Called at the start of an upgrade so the device's block requests arrive as Charact_Block
	 * notifications.
	 */
	private void registerOADBlockNotify() {
		if (enableOAD()) {
			Log.e(getSide("BlockNotify"), "begin");
			enableNotification(charBlock, true);
			Log.e(getSide("BlockNotify"), "end");
		}
	}

    private void enableSerialportIndication() {
        if (enableSerialport()) {
            Log.e(getSide("_enableSerialportIndication"), "begin");
            enableIndication(charSerialport02, true);
            Log.e(getSide("_enableSerialportIndication"), "end");
        }
    }

	private boolean enableOAD() {
		return serviceOAD != null;
	}
	
	private boolean enableSerialport() {
		return serviceSerialport != null;
	}
	
	@Override
	public boolean isDisconnnected() {
		// Anything short of status 4 counts as disconnected, as does a missing DeviceInfo.
		return ( deviceInfo == null || !deviceInfo.isUnobstructed());
	}
	
	
	private BluetoothGatt gatt;
	private BluetoothGattService serviceSerialport;
	private BluetoothGattService serviceOAD;
	private BluetoothGattCharacteristic charSerialport01;
	private BluetoothGattCharacteristic charSerialport02;
    private BluetoothGattCharacteristic charIdentify;
	private BluetoothGattCharacteristic charBlock;
	
	private void initService() {
		// Without a gatt the services and characteristics keep their previous values.
		if (gatt != null) {
			// Serialport 
			serviceSerialport = gatt.getService(UUID_MH80N.Service_Serialport);
			if (enableSerialport()) {
				charSerialport01 = serviceSerialport.getCharacteristic(UUID_MH80N.Charact_Serialport01);
				charSerialport02 = serviceSerialport.getCharacteristic(UUID_MH80N.Charact_Serialport02);			
			}
			// OAD
			serviceOAD = gatt.getService(UUID_MH80N.Service_OAD);
			if (enableOAD()) {
                charIdentify = serviceOAD.getCharacteristic(UUID_MH80N.Charact_Identify);
				charBlock = serviceOAD.getCharacteristic(UUID_MH80N.Charact_Block);
				// Block data is written without response.
				charBlock.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
			}
		}
	}
	
	@Override
	public void excuteTask() {
	    // Takes the next task; an empty queue ends the chain until something queues a task and
	    // starts it.
	    TaskInfo taskinfo = taskQueue.getTask();
	    try {
	    	if (taskinfo != null) {
	    		boolean result = false;
	    		if (taskinfo.getUuid() == null) {
	    			Log.e(getSide("_excuteTask_"), "uuid = null");
				} else {
			        // The result of waitIdle is ignored, so after about 3 seconds the task is sent
			        // even if the last one never finished.
			        waitIdle();
			        mBusy = true;
			        broadcastForDebug("request :", taskinfo.getValue(), "");
			        if(taskinfo.isWrite){
                        Log.e(getSide("_WriteTask"), "uuid:" + taskinfo.getUuid() + " values:" + BKit.byte2List(taskinfo.getValue()));
			        	result = ReadWriteHandler.writeCommCharstic(gatt, taskinfo.getGattService(), taskinfo.getUuid(), taskinfo.getValue());
			        } else {
                        Log.e(getSide("_ReadTask"), "uuid:" + taskinfo.getUuid());
			        	result = ReadWriteHandler.readDeviceBaseInfo(gatt, taskinfo.getGattService(), taskinfo.getUuid());
			        }
                    Log.e(getSide("_TaskEnd"), "result:" + result + " size:" + taskQueue.getSize());
				}
			    // A task with no UUID or a failed read or write call is skipped: busy is cleared
			    // and the next task is tried, repeating until one is sent or the queue is empty.
			    if (!result) {
			        mBusy = false;
		        	excuteTask();
				}
	    	}			
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
	}

    private void broadcastGetDeviceName(String deviceName) {
        Intent intent = new Intent("com.renmenia.common.blecore.Action_onNotify_DeviceName");
        intent.putExtra("com.renmenia.common.blecore.Extra_Name", deviceName);
		intent.setPackage(packageName);
        mContext.sendBroadcast(intent);
    }

	private void broadcastSamplingData(SamplingData_MH80N samplingData, String address) {
		Intent intent = new Intent("com.renmenia.common.blecore.Action_onNotify_SamplingData");
		intent.putExtra("com.renmenia.common.blecore.Extra_Data", samplingData);
		intent.putExtra("com.renmenia.common.blecore.Extra_Address", address);
		intent.setPackage(packageName);
		mContext.sendBroadcast(intent);
	}

	private void broadcastUpdate(final String action, String deviceName, String deviceProtocolId, int subCount) {
		final Intent intent = new Intent(action);
		intent.putExtra("com.renmenia.common.blecore.Extra_Name", deviceName);
		intent.putExtra("com.renmenia.common.blecore.Extra_Address", deviceProtocolId);
		intent.putExtra("com.renmenia.common.blecore.Extra_Data", subCount);
		intent.setPackage(packageName);
		mContext.sendBroadcast(intent);
	}

	/**
	 * Counts firmware blocks while upgradeFirmware builds them: iBlocks is the next block and
	 * nBlocks the total from the image length.
	 */
	private class ProgInfo {
		short iBlocks = 0;
		short nBlocks = 0;
		void reset(short imgLen) {
			iBlocks = 0;
			nBlocks = (short)(imgLen / HAL_FLASH_WORD_SIZE);
		}
	}
	
	private boolean waitIdle() {
		// The pre-decrement allows at most 299 checks of 10 ms; the result is true if mBusy
		// cleared first, and false when i reaches 0.
		int i = 300; // Interval 10, 3 seconds
		while (--i > 0) {
			if (mBusy) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else {
				break;
			}
		}
		return (i > 0);
	}
	
	private void broadcastUpdate(final String action, final BluetoothGattCharacteristic characteristic, final int status) {
		final Intent intent = new Intent(action);
		intent.putExtra("com.renmenia.common.blecore.Extra_Name", deviceInfo.getName());
		intent.putExtra("com.renmenia.common.blecore.Extra_Uuid", characteristic.getUuid().toString());
		intent.putExtra("com.renmenia.common.blecore.Extra_Data", characteristic.getValue());
		intent.putExtra("com.renmenia.common.blecore.Extra_Status", status);
		intent.setPackage(packageName);
		mContext.sendBroadcast(intent);
        // Serial-port notifications are replies, not ends of queued operations, so they leave
        // mBusy as it is.
        if (!characteristic.getUuid().equals(UUID_MH80N.Charact_Serialport02)) {
            mBusy = false;
        }
	}
	
	private String getSide(String tag){
		// Prefixes the log tag with the last character of the device name: name "AB" and tag "_x"
		// give "B_x"; with no name the prefix is "?".
		String name = deviceInfo.getName();
		if (!TextUtils.isEmpty(name)) {
			return new StringBuilder(name.substring(name.length()-1)).append(tag).toString();	
		}
		return "?" + tag;
	}
	
	// OAD 
	private static final int OAD_BUFFER_SIZE = 20;
	private static final int OAD_IMG_HDR_SIZE = 8;
	private static final int HAL_FLASH_WORD_SIZE = 4;
    private static final int OAD_BLOCK_SIZE = 16;
	private static final int OAD_BUFFER_INDEX_SIZE = 2;
	private static final int OAD_BUFFER_CRC_SIZE = 2;
	/**
	 * 8 + 4 = 12 bytes, the same as the header buffer built in upgradeFirmware from 8 + 2 + 2.
	 */
	private static final int OAD_IMG_HDR_BUFFER_SIZE = (OAD_IMG_HDR_SIZE + 4);
    private static final int GATT_WRITE_TIMEOUT = 3000;

    private ProgInfo mProgInfo = new ProgInfo();

	/**
	 * Set when upgradeFirmware has queued the identify writes; cleared by the next serial-port
	 * notification.
	 */
	private boolean isFirmwareTaskLoaded = false;
	/**
	 * Complete 20-byte block buffers indexed by block number, filled in upgradeFirmware and sent
	 * one at a time on request.
	 */
	private ArrayList<byte[]> firmwarePackage = new ArrayList<>();
	/**
	 * Block numbers in the order they were queued; only added to and cleared in this class.
	 */
	private ArrayList<Integer> finishBlocks = new ArrayList<>();

    @Override
    public synchronized void startDataDownload() {
        try {
            // A new download starts only when no upgrade is running, the last download finished
            // and the link is at status 4; the index goes back to 0 and the count is requested
            // again.
            if (deviceInfo.isUpgradingFirmware()) {
                Log.e("【startDataDownload】Abort", "isUpgradingFirmware:true isDataDownloaded:" + deviceInfo.isDataDownloaded());
            } else if (deviceInfo.isDataDownloaded() && deviceInfo.getConnectStatus() == 4) {
				deviceInfo.setDataDownloaded(false);
				deviceInfo.setHistoryDataDownloadIndex((short)0);
                taskQueue.addTaskForSerialport(Operation_MH80N.getHistoryDataCount());
                BLEManager.getInstance(mContext).saveLog(212, "" + taskQueue.getSize(), deviceInfo.getAddress());
                taskQueue.startTask();
            } else {
                Log.e("【startDataDownload】Abort", "ConnectStatus:" + deviceInfo.getConnectStatus() + "isDataDownloaded:" + deviceInfo.isDataDownloaded());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void clean() {
        // Marks the teardown as intentional, so later drops do not restart the disconnect scan.
        setDisconnected(true);
        deviceInfo.setConnectCount(0);
    }

    //Set serialport low freq
    @Override
    public void setLowFrequency() {
        try {
            // The command is queued only at status 4; in any other state the call does nothing.
            if (deviceInfo.getConnectStatus() == 4) {
                taskQueue.addTaskForSerialport(Operation_MH80N.setLowFrequency());
                BLEManager.getInstance(mContext).saveLog(215, "status:" + deviceInfo.getConnectStatus() + " size:" + taskQueue.getSize(), deviceInfo.getAddress());
                taskQueue.startTask();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	//Queue a serialport operation and start the queue
	@Override
	public void addOperation(byte[] bOperation) {
		taskQueue.addTaskForSerialport(bOperation);
		taskQueue.startTask();
	}
	//Queue serialport operations and start the queue
	@Override
	public void addOperations(ArrayList<byte[]> bOperations) {
		// An empty list neither queues anything nor starts the queue.
		if (bOperations.size() > 0) {
			for (byte[] bOperation : bOperations) {
				taskQueue.addTaskForSerialport(bOperation);
			}
			taskQueue.startTask();
		}

	}

    //Firmware
    @Override
    public void upgradeFirmware(byte[] bArray) {
		// Prepares an OAD upgrade: enables block notify, queues an identify write of 0xFF and then
		// the image header, and builds every 20-byte block up front. Nothing is sent until the
		// next serial-port notification runs the queue.
		deviceInfo.setUpgradingFirmware(true);
		registerOADBlockNotify();
        firmwarePackage.clear();
        finishBlocks.clear();
		byte[] bCleanBlock = new byte[]{(byte)0xFF};
        taskQueue.buildTaskForSetIdentify(serviceOAD, bCleanBlock);
        byte[] bSetNewImage;
		bSetNewImage = new byte[OAD_IMG_HDR_SIZE + OAD_BUFFER_INDEX_SIZE + OAD_BUFFER_CRC_SIZE];
        // The 12-byte header is copied from offset 4 of the image, so the image must hold at least
        // 16 bytes.
        System.arraycopy(bArray, 4, bSetNewImage, 0, OAD_IMG_HDR_BUFFER_SIZE);
        taskQueue.buildTaskForSetIdentify(serviceOAD, bSetNewImage);
        // The block count is the image length divided by 4; a length of 0x0400 gives 256 blocks,
        // each reading 16 bytes from offset block * 16, so the image must hold at least 4096 bytes
        // or arraycopy throws.
        short imgLen = BKit.buildUint16(bArray[7], bArray[6]);
		mProgInfo.reset(imgLen);
        Log.e("【upgradeFirmware】", "nBlocks:" + mProgInfo.nBlocks);
        while (mProgInfo.iBlocks < mProgInfo.nBlocks) {
            byte[] mOadBuffer = new byte[OAD_BUFFER_SIZE];
            // Buffer layout: bytes 0 and 1 hold the block number low byte first, bytes 2 to 17 the
            // 16 image bytes, and bytes 18 and 19 the CRC16.
            mOadBuffer[0] = BKit.loUint16(mProgInfo.iBlocks);
            mOadBuffer[1] = BKit.hiUint16(mProgInfo.iBlocks);
            System.arraycopy(bArray, mProgInfo.iBlocks * OAD_BLOCK_SIZE, mOadBuffer, 2, OAD_BLOCK_SIZE);
            Log.e("【programBlock】", "blockCount = " + mProgInfo.iBlocks + " " + BKit.byte2List(mOadBuffer));
            CRC16 crc16 = new CRC16();
            // The CRC covers only the 16 image bytes, not the block number.
            for (int ic = 2; ic < 18; ic++) {
                crc16.update(mOadBuffer[ic]);
            }
            mOadBuffer[18] = crc16.getByte1();
            mOadBuffer[19] = crc16.getByte2();
            firmwarePackage.add(mOadBuffer);
            mProgInfo.iBlocks++;
        }
        Log.e("【upgradeFirmware】", "Size:" + taskQueue.getSize());
        isFirmwareTaskLoaded = true;
    }

    private void buildTaskForSetBlock(int currentBlock) {
		// Callers check the block number against firmwarePackage.size() before calling, so get
		// does not go out of range.
		taskQueue.buildTaskForSetBlock(serviceOAD, firmwarePackage.get(currentBlock));
	}



    @Override
    public void runTest() {
		// Enables serial-port indication again; its descriptor write goes back through
		// onDescriptorWrite and the setup steps there.
		enableSerialportIndication();
    }

}
