/*
 * Runs one Bluetooth LE session with an MH90N device: it opens a GATT connection, finds the
 * serial-port and OAD services, turns on their notifications, and then sends queued serial-port
 * commands one at a time. Connection progress is stored in deviceInfo as a status from 0 to 4. The
 * status moves forward only in this order: connect, connection callback, service discovery, OAD
 * notification descriptor write, serial-port indication descriptor write. After that, tasks are
 * built and started. Each successful read or write callback starts the next task through
 * excuteTask. The volatile mBusy flag is shared between the GATT callbacks and waitIdle, and it
 * keeps two operations from being in flight at once. Serial-port notifications are reassembled
 * into events, dispatched by response code, and published as broadcasts limited to this app's
 * package.
 */
package com.renmenia.common.blecore.mh90n;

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
import com.renmenia.common.blecore.utils.ReadWriteHandler;
import com.renmenia.common.blecore.utils.TaskQueue;

import java.util.ArrayList;
import java.util.UUID;

@TargetApi(18)
public class BLEHandler_MH90N implements IBLEHandler {
	private static final int GATT_WRITE_TIMEOUT = 3000;
	/**
	 * Holds pending serial-port commands. It is cleared when services are discovered and whenever
	 * the connection drops. It is filled after the serial-port indication is on, and it is drained
	 * one task per successful read or write callback.
	 */
	private TaskQueue taskQueue = new TaskQueue(this);
	/**
	 * Shared record of connection status, connect count, history-download progress and parsed
	 * device values; it also keeps sEvent, the response currently being reassembled.
	 */
	private DeviceInfo deviceInfo = new DeviceInfo(DeviceType.MH90N);
	private boolean enableBroadcast = false;
	private BluetoothGatt gatt;
	/**
	 * These service and characteristic fields are filled by initService after discovery. A service
	 * field is null when the device does not expose that service.
	 */
	private BluetoothGattService serviceSerialport;
	private BluetoothGattService serviceOAD;
	private BluetoothGattCharacteristic charSerialport01;
	private BluetoothGattCharacteristic charSerialport02;
	private BluetoothGattCharacteristic charIdentify;
	private BluetoothGattCharacteristic charBlock;
	/**
	 * Passed to Operation_MH90N.setCalibrationTime, which builds the first task queued in both the
	 * test and the normal command lists.
	 */
	private long serverTimeOffset = 0;
	/**
	 * Given to setPackage on every broadcast, so only this application receives them.
	 */
	private String packageName = "";
	private Context mContext;

	/**
	 * Callbacks arrive from the Bluetooth stack and drive the whole connection sequence. Every
	 * failure path goes through setDisconnected(false), which also restarts scanning.
	 */
	private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
				int newState) {
			Log.e(getTag("【onStateChange】"), "status:" + status + " newState:"
					+ newState);
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				// A status of 133 is treated as a failed connection even though the new state says
				// connected. The handler tears down instead of discovering services.
				if (status == 133) {
					setDisconnected(false);
				} else {
					// Status 2 means connected, and service discovery is started now. Its result
					// arrives in onServicesDiscovered.
					setStatus(2);
					Log.e(getTag("【onStateChange】"), "discoverServices begin");
					gatt.discoverServices();
				}
			} else {
				setDisconnected(false);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				Log.e(getTag("【onServicesDiscovered】"), "GATT_SUCCESS");
				setStatus(3);
				// onServicesDiscoverFinish returns false when the GATT lists no services or
				// throws; in that case the link is dropped.
				if (!onServicesDiscoverFinish()) {
					setDisconnected(false);
				}
			} else {
				Log.e(getTag("【onServicesDiscovered Error】"), "status:" + status);
				setDisconnected(false);
				// After the local teardown, status 129 also asks the manager to disable Bluetooth
				// for this device.
				if (status == 129) {
					BLEManager.getInstance(mContext).disableBluetooth(
							gatt.getDevice());
				}
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			// Besides publishing the read, broadcastUpdate clears mBusy, because this
			// characteristic is not Serialport02.
			broadcastUpdate(
					"com.renmenia.common.blecore.Action_onRead",
					characteristic, status);
			Log.e("【onCRead】", "status:" + status + " uuid:"
					+ characteristic.getUuid().toString());

			if (status == BluetoothGatt.GATT_SUCCESS) {
				// A successful read starts the next queued task. This callback chain is what moves
				// the queue forward.
				excuteTask();
			} else {
				Log.e("【Error onCRead】", "status:" + status + " uuid:"
						+ characteristic.getUuid().toString() + " value:"
						+ BKit.byte2List(characteristic.getValue()));
				// Any failed read ends the session; setDisconnected also clears the pending tasks.
				setDisconnected(false);
			}
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			broadcastUpdate(
					"com.renmenia.common.blecore.Action_onWrite",
					characteristic, status);
			if (status == BluetoothGatt.GATT_SUCCESS) {
				// Only writes to Serialport01 are logged here, but every successful write moves
				// the queue forward.
				if (characteristic.getUuid().equals(
						UUID_MH90N.Charact_Serialport01)) {
					Log.e("【onCWrite】", "status:" + status + " uuid:"
							+ characteristic.getUuid().toString());
				}
				excuteTask();
			} else {
				Log.e(getTag("【Error onCWrite】"), "status:" + status + " uuid:"
						+ characteristic.getUuid().toString());
				setDisconnected(false);
			}
		}

		// onCharacteristicChanged回调，有两类，一是串口数据的回调，二是OAD的回调。
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			// Notifications carry no status, so 0 is broadcast in its place. mBusy stays set for
			// Serialport02, because its data is a response and not the completion of a request.
			broadcastUpdate(
					"com.renmenia.common.blecore.Action_onNotify",
					characteristic, 0);
			byte[] bResult = characteristic.getValue();
			UUID uuid = characteristic.getUuid();
			// Serialport02 carries command responses. Identify carries OAD replies: a 3-byte reply
			// starting with 0xFA gives a block count, and replies of any other length are stored
			// as the image id.
			if (uuid.equals(UUID_MH90N.Charact_Serialport02)) {
				onSerialportResponse(bResult);
			} else if (uuid.equals(UUID_MH90N.Charact_Identify)) {
				if (bResult.length == 3) {
					if (bResult[0] == (byte) 0xFA) {
						// The block count is built by BKit.buildUint16 from byte 2 and byte 1,
						// passed in that order.
						int blockCount = BKit.buildUint16(bResult[2],
								bResult[1]);
						Log.e(getTag("【onCChanged】"), "blockCount:" + blockCount);
						deviceInfo.setBlockCount(blockCount);
					} else if (bResult[0] == (byte) 0xFC) {
						Log.e("【FFC1】", "0xFC result:" + BKit.byte2List(bResult));
					}
				} else {
					deviceInfo.setImageId(bResult);
					Log.e(getTag("【getImageId】"), "result:" + deviceInfo.getImageId());
				}
			}
		}

		@Override
		public void onDescriptorRead(BluetoothGatt gatt,
				BluetoothGattDescriptor descriptor, int status) {
			Log.e(getTag("【onDescriptorRead】"), "uuid:"
					+ descriptor.getUuid().toString() + " status:" + status);
			super.onDescriptorRead(gatt, descriptor, status);
			// Clears the flag that waitIdle polls, so a caller waiting on this descriptor can go
			// on.
			mBusy = false;
		}

		/**
		 * 打开消息通知回调
		 */
		@Override
		public void onDescriptorWrite(BluetoothGatt gatt,
				BluetoothGattDescriptor descriptor, int status) {
			Log.e(getTag("【onDescriptorWrite】"), "uuid:"
					+ descriptor.getUuid().toString() + " status:" + status);
			super.onDescriptorWrite(gatt, descriptor, status);
			// Releases the busy flag before the next descriptor write is issued from this same
			// callback.
			mBusy = false;
			// The current status tells which descriptor write just finished. At status 3 it was
			// the OAD notification, so the status moves to 4, scanning stops, and the serial-port
			// indication is requested. At status 4 it was that indication, so setup is complete.
			if (deviceInfo.getConnectStatus() == 3) {
				setStatus(4);
				BLEManager.getInstance(mContext).stopDisScan();
				enableSerialportIndication();
			} else if (deviceInfo.getConnectStatus() == 4) {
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
	 * Copies the name and address from the scan broadcast; the GATT connection is not opened until
	 * connect is called.
	 */
	public BLEHandler_MH90N(Context context, DeviceBroadcast deviceBroadcast,
			long serverTimeOffset, boolean isTestMode) {
		mContext = context;
		packageName = context.getPackageName();
		deviceInfo.setName(deviceBroadcast.getName());
		deviceInfo.setAddress(deviceBroadcast.getAddress());
		this.serverTimeOffset = serverTimeOffset;
		deviceInfo.setTestMode(isTestMode);
	}

	@Override
	public DeviceInfo getDeviceInfo() {
		return deviceInfo;
	}

	@Override
	public boolean isEnableBroadcast() {
		return enableBroadcast;
	}

	@Override
	public void setEnableBroadcast(boolean enable) {
		enableBroadcast = enable;
		// Turning broadcast on drops the connection as a non-deliberate disconnect, so scanning
		// restarts.
		if (enableBroadcast) {
			setDisconnected(false);
		}
	}

	public BluetoothGattService getServiceOAD() {
		return serviceOAD;
	}

	@Override
	public boolean connect() {
		Log.e(getTag("【connect】"), "begin state:" + deviceInfo.getConnectStatus());
		BLEManager.getInstance(mContext).saveLog(218,
				"connectCount:" + deviceInfo.getConnectCount(),
				deviceInfo.getAddress());
		deviceInfo.clean();
		deviceInfo.setStartConnectTime(System.currentTimeMillis());
		boolean connect = false;
		if (TextUtils.isEmpty(deviceInfo.getAddress())) {
			Log.e(getTag("_connect"), "--- address = null");
		} else {
			// The old link is dropped and closed first, so callbacks from an earlier GATT do not
			// mix with the new one.
			disconnect(deviceInfo.getAddress());
			if (gatt != null) {
				try {
					gatt.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			BluetoothDevice btDevice = BluetoothAdapter.getDefaultAdapter()
					.getRemoteDevice(deviceInfo.getAddress());
			if (btDevice == null) {
				Log.e(getTag("_connect"), "not found connect fail");
			} else {
				deviceInfo.setConnectCount(deviceInfo.getConnectCount() + 1);
				gatt = btDevice.connectGatt(mContext, false, mGattCallback);
				// Status 1 means connecting. Status 2 follows only after the connected callback
				// arrives with a status other than 133.
				setStatus(1);
				connect = true;
			}
		}
		return connect;
	}

	@Override
	public void setDisconnected(boolean isAnthropogenic) {
		Log.e(getTag("【setDisconnectedStatus】"), "begin：" + isAnthropogenic);
		setStatus(0);
		if (!isAnthropogenic) {
			BLEManager.getInstance(mContext).startDisScan();
			BLEManager.getInstance(mContext).saveLog(217,
					"taskQueue:" + taskQueue.getSize(),
					deviceInfo.getAddress());
		}
		taskQueue.clear();
		disconnect(deviceInfo.getAddress());
		if (gatt != null) {
			try {
				gatt.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Log.e(getTag("【setDisconnectedStatus】"), "end");
	}

	private void disconnect(String address) {
		// gatt.disconnect is called only when the system reports the GATT link as not
		// disconnected. Exceptions from the manager lookup are swallowed.
		if (!TextUtils.isEmpty(address)) {
			try {
				BluetoothManager mBtManager = (BluetoothManager) mContext
						.getSystemService(Context.BLUETOOTH_SERVICE);
				BluetoothAdapter mBtAdapter = mBtManager.getAdapter();
				if (mBtAdapter != null) {
					BluetoothDevice device = mBtAdapter
							.getRemoteDevice(address);
					int connectionState = mBtManager.getConnectionState(device,
							BluetoothProfile.GATT);
					if (gatt != null
							&& connectionState != BluetoothProfile.STATE_DISCONNECTED) {
						gatt.disconnect();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void setDataDownloadFinish() {
		// Marks both download flags done and broadcasts the finish with the remaining queue size
		// as its data. The firmware-check broadcast is sent at most once while the check flag
		// stays set, and never during an upgrade.
		deviceInfo.setDataDownloaded(true);
		deviceInfo.setHistoryDataDownloaded(true);
		broadcastUpdate(
				"com.renmenia.common.blecore.Action_HistoryDataDownloadFinish",
				deviceInfo.getName(), deviceInfo.getAddress(),
				taskQueue.getSize());
		if (!deviceInfo.isUpgradingFirmware() && !deviceInfo.isCheckFirmware()) {
			deviceInfo.setCheckFirmware(true);
			intentCheckFirmware(deviceInfo.getName());
		}
	}

	private void onSerialportNotifyOpened() {
		// Hands the queue the serial-port service and the characteristic UUIDs that its tasks
		// address. This runs only after both descriptor writes, so both services were found by
		// initService.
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
		// Test-mode command list. It calibrates the time first, reads the device values, and ends
		// by asking for a light flicker with the value 10.
		byte[] operation = Operation_MH90N.setCalibrationTime(serverTimeOffset);
		taskQueue.addTaskForSerialport(operation);
		BLEManager.getInstance(mContext).saveLog(204,
				"operation:" + BKit.byte2List(operation) + " offset:"
						+ serverTimeOffset, deviceInfo.getAddress());
		taskQueue.addTaskForSerialport(Operation_MH90N.getValidTemp());
		taskQueue.addTaskForSerialport(Operation_MH90N
				.getFirmwareHardwareVersion());
		taskQueue.addTaskForSerialport(Operation_MH90N.getCalibrationTemp());
		taskQueue.addTaskForSerialport(Operation_MH90N.getProbeStatus());
		taskQueue.addTaskForSerialport(Operation_MH90N.getProbeId());
		taskQueue.addTaskForSerialport(Operation_MH90N.getBatchNumber());
		taskQueue.addTaskForSerialport(Operation_MH90N.getBattery());
		taskQueue.addTaskForSerialport(Operation_MH90N.setLightFlicker((byte) 10));
	}

	private void buildCommonTask() {
		// Normal command list. It is the same time calibration and reads, plus the system id, and
		// ends with a history-count request whose code 2 response starts the download.
		byte[] operation = Operation_MH90N.setCalibrationTime(serverTimeOffset);
		taskQueue.addTaskForSerialport(operation);
		BLEManager.getInstance(mContext).saveLog(204,
				"operation:" + BKit.byte2List(operation) + " offset:"
						+ serverTimeOffset, deviceInfo.getAddress());
		taskQueue.addTaskForSerialport(Operation_MH90N.getSystemId());
		taskQueue.addTaskForSerialport(Operation_MH90N
				.getFirmwareHardwareVersion());
		taskQueue.addTaskForSerialport(Operation_MH90N.getCalibrationTemp());
		taskQueue.addTaskForSerialport(Operation_MH90N.getValidTemp());
		taskQueue.addTaskForSerialport(Operation_MH90N.getProbeStatus());
		taskQueue.addTaskForSerialport(Operation_MH90N.getProbeId());
		taskQueue.addTaskForSerialport(Operation_MH90N.getBatchNumber());
		taskQueue.addTaskForSerialport(Operation_MH90N.getBattery());
		if (!deviceInfo.isTestMode()) {
			taskQueue.addTaskForSerialport(Operation_MH90N
					.getHistoryDataCount());
		}
	}

	private void onSerialportResponse(byte[] result) {
		Log.d(getTag("【onSerialportResponse】"), "bytes:" + BKit.byte2List(result));
		// A new event is started when there is none or the last one is complete; otherwise the
		// bytes extend the current event. Dispatch happens only once Event_MH90N reports it is
		// finished.
		if (deviceInfo.sEvent == null || deviceInfo.sEvent.isFinish()) {
			deviceInfo.sEvent = new Event_MH90N(result);
		} else {
			deviceInfo.sEvent.addResponse(result);
		}
		if (deviceInfo.sEvent.isFinish()) {
			processSerialportResponse(deviceInfo.sEvent);
		}
	}

	// 按应答码分发串口应答
	private void processSerialportResponse(IEvent sEvent) {
		switch (sEvent.getCode()) {
		case -127:
			deviceInfo.setBattery(sEvent.getBattery());
			Log.e(getTag("_BatteryNotify"), "result:" + deviceInfo.getBattery());
			BLEManager.getInstance(mContext).saveLog(208,
					"" + BKit.byte2List(sEvent.getData()),
					deviceInfo.getAddress());
			break;
		case -126:
		case 12:
			String probeInfo = "result:" + BKit.byte2List(sEvent.getData())
					+ " code:" + sEvent.getCode();
			Log.e(getTag("_ProbeInfo"), probeInfo);
			BLEManager.getInstance(mContext).saveLog(251, probeInfo,
					deviceInfo.getAddress());
			// Probe info is broadcast only for exactly 2 data bytes. Each byte is masked to
			// 0..255, so the data {0x01, 0xFE} gives status 1 and type 254.
			if (sEvent.getData().length == 2) {
				int probeStatus = sEvent.getData()[0] & 0xff;
				int probeType = sEvent.getData()[1] & 0xff;
				broadcastProbeInfo(probeStatus, probeType,
						deviceInfo.getAddress());
			}
			break;
		case -128:
			SamplingData_MH90N samplingData = new SamplingData_MH90N(
					sEvent.getData());
			broadcastSamplingData(samplingData, deviceInfo.getAddress());
			BLEManager.getInstance(mContext).saveLog(216,
					samplingData.getTemperature() + " "
							+ BKit.byte2List(sEvent.getData()),
					deviceInfo.getAddress());
			break;
		case -124:
		case 14:
			String message = "result:" + BKit.byte2List(sEvent.getData())
					+ " code:" + sEvent.getCode();
			Log.e(getTag("_GetValidTemp"), message);
			BLEManager.getInstance(mContext).saveLog(250, message,
					deviceInfo.getAddress());
			// Needs more than 2 bytes before ValidTemp is built from the data.
			if (sEvent.getData().length > 2) {
				ValidTemp validTemp = new ValidTemp(sEvent.getData());
				broadcastValidTemp(validTemp, deviceInfo.getAddress());
			}
			break;
		case 92:
			byte[] batchNumber = sEvent.getData();
			// The batch number is broadcast as the text from BKit.byte2List, not as raw bytes.
			String sBatchNumber = BKit.byte2List(batchNumber);
			Log.e(getTag("_BatchNumber"), sBatchNumber);
			broadcastBatchNumber(sBatchNumber, deviceInfo.getAddress());
			break;
		case 91:
			break;
		case 9:
			deviceInfo.setSystemID(sEvent.getSystemId());
			Log.e(getTag("_SystemID"), "result:" + deviceInfo.getSystemID());
			BLEManager.getInstance(mContext).saveLog(207,
					"" + BKit.byte2List(sEvent.getData()), deviceInfo.getAddress());
			break;
		case 1:
			deviceInfo.setCalibrationTimeSuccess(sEvent
					.getCalibrationTimeSuccess());
			BLEManager.getInstance(mContext).saveLog(
					204,
					"result:" + deviceInfo.isCalibrationTimeSuccess()
							+ " event:" + BKit.byte2List(sEvent.getData()),
					deviceInfo.getAddress());
			break;
		case 4:
			deviceInfo.setFirmwareVersion(sEvent.getFirmwareVersion());
			deviceInfo.setHardwareVersion(sEvent.getHardwareVersion());
			Log.e(getTag(("_GetFirmwareHardwareVersion")), "Firmware:"
					+ deviceInfo.getFirmwareVersion() + " Hardware:"
					+ deviceInfo.getHardwareVersion());
			BLEManager.getInstance(mContext).saveLog(209,
					"" + BKit.byte2List(sEvent.getData()),
					deviceInfo.getAddress());
			break;
			case 5:
				deviceInfo.setBattery(sEvent.getBattery());
				Log.e(getTag("_GetBattery"), "result:" + deviceInfo.getBattery());
				BLEManager.getInstance(mContext).saveLog(208,
						"" + BKit.byte2List(sEvent.getData()),
						deviceInfo.getAddress());
				break;
			case 6:
				deviceInfo.setCalibrationTemp(sEvent.getCalibrationTemp());
				deviceInfo.setCalibrationValueUpload(false);
				Log.e(getTag("_GetCalibrationTemp"), "result:" + BKit.byte2List(deviceInfo.getCalibrationTemp()));

				BLEManager.getInstance(mContext).saveLog(
						205,
						"" + BKit.byte2List(deviceInfo.getCalibrationTemp() ), deviceInfo.getAddress());
				if (!deviceInfo.isCalibrationValueUpload()) {
					deviceInfo.setCalibrationValueUpload(true);
				}
				break;
		case 90:
			byte[] probeId = sEvent.getData();
			Log.e(getTag("_ProbeId"), BKit.byte2List(probeId));
			deviceInfo.setProbeId(probeId);
			break;
		case 88:
			Log.e(getTag("_SetLightFlicker"), "result:" + BKit.byte2List(sEvent.getData()));
			break;
		// History responses are told apart by data length. 4 bytes is the count-and-size header,
		// more than 4 is a record chunk, and 2 bytes is the end marker. Any other length is only
		// logged and queues no further request.
		case 2:
			if (sEvent.getData().length == 4) {
				deviceInfo.setHistoryDataCount(sEvent.getHistoryDataCount());
				deviceInfo.setHistoryDataSize(sEvent.getHistoryDataSize());
				message = "Count:" + deviceInfo.getHistoryDataCount()
						+ " Size:" + deviceInfo.getHistoryDataSize()
						+ " rawData:" + BKit.byte2List(sEvent.getData());
				Log.e(getTag("_HistoryData"), message);
				BLEManager.getInstance(mContext).saveLog(206, message,
						deviceInfo.getAddress());
				broadcastForDebug("response:", sEvent.getData(), message);
				// The header sets the count and size, then checkHistoryData either finishes at
				// once for a zero count or queues the first record request.
				checkHistoryData();
			} else if (sEvent.getData().length > 4) {
				message = "index:" + deviceInfo.getHistoryDataDownloadIndex()
						+ " rawData:" + BKit.byte2List(sEvent.getData());
				Log.e(getTag("_HistoryData"), message);
				BLEManager.getInstance(mContext).saveLog(212, message,
						deviceInfo.getAddress());
				broadcastForDebug("response:", sEvent.getData(), message);
				// The chunk is parsed first, so the next request uses the advanced index.
				parseHistoryData(sEvent.getData());
				checkHistoryData();
			} else if (sEvent.getData().length == 2) {
				message = "end index:"
						+ deviceInfo.getHistoryDataDownloadIndex() + " rawData:"
						+ BKit.byte2List(sEvent.getData());
				Log.e(getTag("_HistoryData"), message);
				BLEManager.getInstance(mContext).saveLog(212, message,
						deviceInfo.getAddress());
				broadcastForDebug("response:", sEvent.getData(), message);
				// The 2-byte end marker finishes the download without queuing another request.
				setDataDownloadFinish();
			} else {
				message = "Error length, Index:"
						+ deviceInfo.getHistoryDataDownloadIndex()
						+ " rawData:" + BKit.byte2List(sEvent.getData());
				Log.e(getTag("_HistoryData"), message);
				BLEManager.getInstance(mContext).saveLog(212, message,
						deviceInfo.getAddress());
				broadcastForDebug("response:", sEvent.getData(), message);
			}
			break;
		case 11:
			Log.e(getTag("_SetLowFrequency"), "result:" + BKit.byte2List(sEvent.getData()));
			break;
		default:
			Log.e(getTag("_unknown_response"), "code:" + sEvent.getCode());
			break;
		}
	}

	private void parseHistoryData(byte[] rawData) {
		// Called only for chunks longer than 4 bytes, so both index bytes exist. The first two
		// bytes give the record index and the rest is data. The next index is that index plus one,
		// cast to short: a 10-byte chunk with index 5 broadcasts 8 data bytes and stores 6. An
		// index of 65535 wraps the stored value to 0.
		short newDownloadIndex;
		if (rawData.length > 0) {
			newDownloadIndex = (short) (BKit.buildUint16(rawData[0],
					rawData[1]) + 1);
			byte[] historyData = new byte[rawData.length - 2];
			System.arraycopy(rawData, 2, historyData, 0, historyData.length);
			Log.e("parseHistoryData", "length:" + historyData.length
					+ " newDownloadIndex:" + newDownloadIndex);
			broadcastUpdate(historyData, deviceInfo.getAddress(),
					deviceInfo.getHistoryDataSize());
		} else {
			newDownloadIndex = (short) (deviceInfo.getHistoryDataDownloadIndex() + 1);
			Log.e(getTag("_parseHistoryData"), "rawData.length == 0, newDownloadIndex:"
					+ newDownloadIndex);
		}
		deviceInfo.setHistoryDataDownloadIndex(newDownloadIndex);
	}

	private void checkHistoryData() {
		// A count of 0 means there is nothing to fetch, so the download is marked finished without
		// any request.
		if (deviceInfo.getHistoryDataCount() == 0) {
			setDataDownloadFinish();
			return;
		}

		// Index 0 is what startDataDownload resets to. Promoting it to 1 makes the first request
		// ask for index 1.
		if (deviceInfo.getHistoryDataDownloadIndex() == 0) {
			deviceInfo.setHistoryDataDownloadIndex((short) 1);
		}

		taskQueue.addTaskForSerialport(Operation_MH90N
				.getHistoryData(deviceInfo.getHistoryDataDownloadIndex()));

		// 告诉外边
		// (HistoryDataCount - HistoryDataDownloadIndex*HistoryDataSize)
		int subCount = deviceInfo.getHistoryDataCount()
				- deviceInfo.getHistoryDataDownloadIndex()
				* deviceInfo.getHistoryDataSize();
		broadcastUpdate(
				"com.renmenia.common.blecore.Action_DownloadIndexChanged",
				deviceInfo.getName(), deviceInfo.getAddress(), subCount);
		// The queue is restarted only if the previous operation cleared mBusy within about 3
		// seconds; otherwise the request stays queued.
		if (waitIdle()) {
			taskQueue.startTask();
		}
	}

	// 广播每一条历史数据
	private void broadcastUpdate(byte[] rawData, String deviceName,
			int dataSize) {
		final Intent intent = new Intent(
				"com.renmenia.common.blecore.Action_HistoryDataDownload");
		intent.putExtra("com.renmenia.common.blecore.Extra_Name",
				deviceName);
		intent.putExtra("com.renmenia.common.blecore.Extra_Size",
				dataSize);
		intent.putExtra("com.renmenia.common.blecore.Extra_Data",
				rawData);
		intent.putExtra("com.renmenia.common.blecore.Extra_IsRealTime",
				deviceInfo.isHistoryDataDownloaded());
		intent.setPackage(packageName);
		mContext.sendBroadcast(intent);
	}

	private void broadcastForDebug(String tag, byte[] rawData, String message) {
		// Mirrors raw request and response bytes with a text message, for debugging listeners.
		final Intent intent = new Intent(
				"com.renmenia.common.blecore.Action_BLECommunication");
		intent.putExtra("com.renmenia.common.blecore.Extra_Tag", tag);
		intent.putExtra("com.renmenia.common.blecore.Extra_Data",
				rawData);
		intent.putExtra("com.renmenia.common.blecore.Extra_Message",
				message);
		intent.putExtra("com.renmenia.common.blecore.Extra_Address",
				deviceInfo.getAddress());
		intent.setPackage(packageName);
		mContext.sendBroadcast(intent);
	}

	private void intentCheckFirmware(String deviceName) {
		final Intent intent = new Intent(
				"com.renmenia.common.blecore.Action_CheckFirmware");
		intent.putExtra("com.renmenia.common.blecore.Extra_Name",
				deviceName);
		intent.setPackage(packageName);
		mContext.sendBroadcast(intent);
	}

	/**
	 * return True 有服务 False 没服务
	 */
	private boolean onServicesDiscoverFinish() {
		try {
			if (gatt.getServices().size() > 0) {
				Log.e(getTag("【onServicesDiscoverFinish】"), "Service size = "
						+ gatt.getServices().size());
				initService();
				// Tasks left from a previous session are dropped before setup restarts.
				taskQueue.clear();
				if (enableSerialport()) {
					enableOADNotify();
				}
				deviceInfo.setDataDownloaded(false);
				return true;
			} else {
				Log.e(getTag("【onServicesDiscoverFinish】"),
						"mBluetoothGatt.getServices().size() == 0");
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private void setStatus(int status) {
		// Stores the status before broadcasting it. Listeners get the raw number 0 to 4, and the
		// text label is used only in the log.
		deviceInfo.setConnectStatus(status);
		String statusDesc;
		switch (status) {
		case 0:
			statusDesc = "Disconnect";
			break;
		case 1:
			statusDesc = "Connecting";
			break;
		case 2:
			statusDesc = "Connected";
			break;
		case 3:
			statusDesc = "Discovered";
			break;
		case 4:
			statusDesc = "Unobstructed";
			break;
		default:
			statusDesc = "unknown";
			break;
		}
		Log.e(getTag("_SetStatus"), "status:" + status + " desc:" + statusDesc);
		final Intent intent = new Intent(
				"com.renmenia.common.blecore.Action_StatusChanged");
		intent.putExtra("com.renmenia.common.blecore.Extra_Name",
				deviceInfo.getName());
		intent.putExtra("com.renmenia.common.blecore.Extra_Status",
				status);
		intent.setPackage(packageName);
		mContext.sendBroadcast(intent);
	}

	private boolean enableNotification(BluetoothGattCharacteristic characteristic, boolean enable) {
		// Three steps, each gated on the one before: enable locally, set the client configuration
		// descriptor value, write it, then wait for idle. A missing descriptor or any failed step
		// returns false, and the descriptor-write callback continues the setup.
		boolean ok = false;
		boolean success = gatt.setCharacteristicNotification(characteristic, enable);
		if(success){
			BluetoothGattDescriptor clientConfig = characteristic.getDescriptor(UUID_MH90N.CLIENT_CHARACTERISTIC_CONFIG);
			if(clientConfig != null) {
				if(enable) {
					ok = clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				} else {
					ok = clientConfig.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
				}
				if(ok) {
					ok = gatt.writeDescriptor(clientConfig);
					if(ok) {
						ok = waitIdle();
					}
				}
			}
		}
		return ok;
	}
	private boolean enableIndication(BluetoothGattCharacteristic characteristic, boolean enable) {
		// Same steps as enableNotification, but it requests indications. Disabling writes the
		// shared disable value, which per the Bluetooth spec turns off both notifications and
		// indications.
		boolean ok = false;
		boolean success = gatt.setCharacteristicNotification(characteristic, enable);
		if(success){
			BluetoothGattDescriptor clientConfig = characteristic.getDescriptor(UUID_MH90N.CLIENT_CHARACTERISTIC_CONFIG);
			if(clientConfig != null) {
				if(enable) {
					ok = clientConfig.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
				} else {
					ok = clientConfig.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
				}
				if(ok) {
					ok = gatt.writeDescriptor(clientConfig);
					if(ok) {
						ok = waitIdle();
					}
				}
			}
		}
		return ok;
	}
	/**
	 * 打开OAD的消息通知
	 */
	private void enableOADNotify() {
		if (enableOAD()) {
			Log.e(getTag("_enableOADNotify"), "begin");
			enableNotification(charIdentify, true);
			Log.e(getTag("_enableOADNotify"), "end");
		}
	}

	/**
	 * 打开Serialport的Indication
	 */
	private void enableSerialportIndication() {
		if (enableSerialport()) {
			Log.e(getTag("_enableSerialportIndication"), "begin");
			enableIndication(charSerialport02, true);
			Log.e(getTag("_enableSerialportIndication"), "end");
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
		return deviceInfo == null || !deviceInfo.isUnobstructed();
	}

	// Service的数据和Characteristic的数据
	private void initService() {
		// A characteristic field is reassigned only when its service is found, so otherwise it
		// keeps its earlier value.
		if (gatt != null) {
			serviceSerialport = gatt
					.getService(UUID_MH90N.Service_Serialport);
			if (enableSerialport()) {
				charSerialport01 = serviceSerialport
						.getCharacteristic(UUID_MH90N.Charact_Serialport01);
				charSerialport02 = serviceSerialport
						.getCharacteristic(UUID_MH90N.Charact_Serialport02);
			}
			serviceOAD = gatt.getService(UUID_MH90N.Service_OAD);
			if (enableOAD()) {
				charIdentify = serviceOAD
						.getCharacteristic(UUID_MH90N.Charact_Identify);
				charBlock = serviceOAD
						.getCharacteristic(UUID_MH90N.Charact_Block);
			}
		}
	}

	/**
	 * 取得任务中的值进行处理
	 */
	@Override
	public void excuteTask() {
		// Takes the next task; an empty queue ends the chain. A read or write that starts returns
		// here, and its callback calls this method again for the next task. A task with a null
		// UUID, or one whose call returns false, clears mBusy and moves straight on, so failing
		// tasks are skipped by recursion, one level per failure.
		TaskInfo taskinfo = taskQueue.getTask();
		try {
			if (taskinfo != null) {
				boolean result = false;
				if (taskinfo.getUuid() == null) {
					Log.e(getTag("_excuteTask_"), "uuid = null");
				} else {
					// Waits up to about 3 seconds for the previous callback to clear mBusy, then
					// proceeds whatever the result. mBusy is set before the request so the next
					// waiter blocks until this task's callback arrives.
					waitIdle();
					mBusy = true;
					broadcastForDebug("request :", taskinfo.getValue(), "");
					if (taskinfo.isWrite) {
						Log.e(getTag("_WriteTask"), "uuid:" + taskinfo.getUuid()
								+ " values:" + BKit.byte2List(taskinfo.getValue()));
						result = ReadWriteHandler.writeCommCharstic(gatt,
								taskinfo.getGattService(), taskinfo.getUuid(),
								taskinfo.getValue());
					} else {
						Log.e(getTag("_ReadTask"), "uuid:" + taskinfo.getUuid());
						result = ReadWriteHandler.readDeviceBaseInfo(gatt,
								taskinfo.getGattService(), taskinfo.getUuid());
					}
					Log.e(getTag("_TaskEnd"), "result:" + result);
				}
				if (!result) {
					mBusy = false;
					excuteTask();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void broadcastSamplingData(SamplingData_MH90N samplingData,
			String address) {
		final Intent intent = new Intent(
				"com.renmenia.common.blecore.Action_onNotify_SamplingData");
		intent.putExtra("com.renmenia.common.blecore.Extra_Data",
				samplingData);
		intent.putExtra("com.renmenia.common.blecore.Extra_Address",
				address);
		intent.setPackage(packageName);
		mContext.sendBroadcast(intent);
	}

	private void broadcastValidTemp(ValidTemp validTemp, String address) {
		// Sends the parsed ValidTemp object itself as the data extra, together with the device
		// address.
		final Intent intent = new Intent(
				"com.renmenia.common.blecore.Action_onNotify_ValidTemp");
		intent.putExtra("com.renmenia.common.blecore.Extra_Data",
				validTemp);
		intent.putExtra("com.renmenia.common.blecore.Extra_Address",
				address);
		intent.setPackage(packageName);
		mContext.sendBroadcast(intent);
	}

	private void broadcastProbeInfo(int probeStatus, int probeType,
			String address) {
		final Intent intent = new Intent(
				"com.renmenia.common.blecore.Action_onNotify_ProbeInfo");
		intent.putExtra("com.renmenia.common.blecore.Extra_Status",
				probeStatus);
		intent.putExtra("com.renmenia.common.blecore.Extra_Data",
				probeType);
		intent.putExtra("com.renmenia.common.blecore.Extra_Address",
				address);
		intent.setPackage(packageName);
		mContext.sendBroadcast(intent);
	}

	private void broadcastBatchNumber(String batchNumber, String address) {
		// The batch number arrives here already turned into BKit.byte2List text.
		final Intent intent = new Intent(
				"com.renmenia.common.blecore.Action_onNotify_BatchNumber");
		intent.putExtra("com.renmenia.common.blecore.Extra_Data",
				batchNumber);
		intent.putExtra("com.renmenia.common.blecore.Extra_Address",
				address);
		intent.setPackage(packageName);
		mContext.sendBroadcast(intent);
	}

	private void broadcastUpdate(final String action, final String name,
			final String address, final int data) {
		final Intent intent = new Intent(action);
		intent.putExtra("com.renmenia.common.blecore.Extra_Name", name);
		intent.putExtra("com.renmenia.common.blecore.Extra_Address",
				address);
		intent.putExtra("com.renmenia.common.blecore.Extra_Data", data);
		intent.setPackage(packageName);
		mContext.sendBroadcast(intent);
	}

	private boolean waitIdle() {
		// Polls mBusy every 10 ms. The counter starts at 300 and is decremented before each check,
		// so there are at most 299 sleeps, about 3 seconds. It returns true if mBusy was clear on
		// some check, and false only when the counter reaches 0. It blocks the calling thread
		// while it waits.
		int timeout = 300;
		while (--timeout > 0 && mBusy) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return (timeout > 0);
	}

	private void broadcastUpdate(final String action,
			final BluetoothGattCharacteristic characteristic, int status) {
		final Intent intent = new Intent(action);
		intent.putExtra("com.renmenia.common.blecore.Extra_Name",
				deviceInfo.getName());
		intent.putExtra("com.renmenia.common.blecore.Extra_Uuid",
				characteristic.getUuid().toString());
		intent.putExtra("com.renmenia.common.blecore.Extra_Data",
				characteristic.getValue());
		intent.putExtra("com.renmenia.common.blecore.Extra_Status",
				status);
		intent.setPackage(packageName);
		mContext.sendBroadcast(intent);

		// Serialport02 notifications are responses, not completions, so only read, write and other
		// notification events release mBusy.
		if (!characteristic.getUuid().equals(
				UUID_MH90N.Charact_Serialport02)) {
			mBusy = false;
		}
	}

	/**
	 * Set just before a GATT read or write and cleared by its callback. It is volatile because
	 * callback threads write it and other threads poll it in waitIdle.
	 */
	private volatile boolean mBusy = false;

	private String getTag(String tag) {
		// Prefixes log tags with the device name, so logs from several devices can be told apart.
		return deviceInfo.getName() + tag;
	}

	@Override
	public void runTest() {
	}

	// 下载数据是需要判断状态的
	@Override
	public synchronized void startDataDownload() {
		try {
			if (!deviceInfo.isUpgradingFirmware()
					&& deviceInfo.isDataDownloaded()
					&& deviceInfo.getConnectStatus() == 4) {
				deviceInfo.setDataDownloaded(false);
				deviceInfo.setHistoryDataDownloadIndex((short) 0);
				taskQueue.addTaskForSerialport(Operation_MH90N
						.getHistoryDataCount());
				BLEManager.getInstance(mContext).saveLog(212,
						"" + taskQueue.getSize(), deviceInfo.getAddress());
				taskQueue.startTask();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void clean() {
		setDisconnected(true);
		deviceInfo.setConnectCount(0);
	}

	@Override
	public void setLowFrequency() {
		// Queued only while the link is at status 4; at any other status the call is ignored.
		try {
			if (deviceInfo.getConnectStatus() == 4) {
				taskQueue.addTaskForSerialport(Operation_MH90N
						.setLowFrequency());
				BLEManager.getInstance(mContext).saveLog(
						215,
						"status:" + deviceInfo.getConnectStatus() + " size:"
								+ taskQueue.getSize(), deviceInfo.getAddress());
				taskQueue.startTask();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void upgradeFirmware(byte[] firmwareBytes) {
		deviceInfo.setUpgradingFirmware(true);
	}

	@Override
	public void addOperation(byte[] operation) {
		// The operation is queued only if mBusy clears within about 3 seconds and no tasks are
		// pending; otherwise it is dropped.
		if (waitIdle()) {
			if (taskQueue.getSize() == 0) {
				taskQueue.addTaskForSerialport(operation);
				taskQueue.startTask();
			}
		}
	}

	@Override
	public void addOperations(ArrayList<byte[]> operations) {
		// Appends every operation after any pending tasks and restarts the queue. An empty list
		// does nothing.
		if (operations.size() > 0) {
			for (byte[] operation : operations) {
				taskQueue.addTaskForSerialport(operation);
			}
			taskQueue.startTask();
		}
	}
}
