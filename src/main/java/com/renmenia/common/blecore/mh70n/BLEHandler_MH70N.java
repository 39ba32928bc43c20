/*
 * Drives one BLE connection to a device through its whole life: connect, service discovery,
 * enabling notifications, running a queue of reads and writes, decoding serial-port responses,
 * downloading stored history records and preparing firmware blocks. Control flows from the
 * BluetoothGattCallback methods into the handler: each finished step triggers the next, and each
 * finished characteristic read or write pulls the next TaskQueue entry through excuteTask. The
 * volatile mBusy flag and waitIdle share state between the callbacks and the code that issues GATT
 * operations, so only one operation is outstanding at a time. Results go to the app as broadcasts
 * restricted to its own package.
 */
package com.renmenia.common.blecore.mh70n;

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
import android.os.Build;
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

/**
 * Handler for a single device. deviceInfo holds the connection status, which runs 0
 * (disconnected), 1, 2, 3 and 4 (notifications open), plus all decoded values. The gatt field is
 * replaced on each connect and closed on each disconnect.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BLEHandler_MH70N implements IBLEHandler {

    /**
     * The one live GATT client. It is set by connect and closed by connect and setDisconnected,
     * and the callbacks, the enable helpers and excuteTask all use it.
     */
    private BluetoothGatt gatt;
    /**
     * Pending GATT operations. It is cleared after service discovery and on every disconnect, so
     * tasks from an earlier connection never run on a new one.
     */
    private TaskQueue taskQueue = new TaskQueue(this);
    private Context mContext = null;
    private DeviceInfo deviceInfo = new DeviceInfo(DeviceType.MH70N);
    private boolean enableBroadcast = false;
    public boolean isUpdatingFirmware = false;
    /**
     * Offset handed to the calibrate-time command, which is the first task queued after
     * notifications open.
     */
    private long serverTimeOffset = 0;
    private String packageName = "";
    /**
     * Once set to true it is never reset in this class, so every later disconnect also counts as
     * user-initiated and skips the rescan.
     */
    boolean mIsAnthropogenic = false;

    /**
     * GATT client callbacks
     */
    private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        // Connection step: a connected event starts service discovery and sets status 2. Any other
        // new state tears the connection down as a non-user disconnect, which restarts scanning.
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Log.e(getTag("【onStateChange】"), "status:" + status + " newState:" + newState);

            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // A connected state reported with status 133 is treated as a failed connection: it
                // is torn down and the device is passed to the bonding helper.
                if (status == 133) {
                    setDisconnected(false);
                    removeBLEInfoByBond();
                } else {
                    setStatus(2);
                    Log.e(getTag("【onStateChange】"), "discoverServices begin");
                    gatt.discoverServices();
                }
            } else {
                setDisconnected(false);
            }
        }

        //发现GATT服务器及其服务的回调函数
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Discovery succeeded: set status 3, then look up services and enable the first
            // notification. If no services were found or a lookup threw, onServicesDiscoverFinish
            // returns false and the link is torn down.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.e(getTag("【onServicesDiscovered】"), "GATT_SUCCESS");
                setStatus(3);
                if (!onServicesDiscoverFinish()) {
                    setDisconnected(false);
                    removeBLEInfoByBond();
                }
            } else {
                Log.e(getTag("【onServicesDiscovered Error】"), "status:" + status);
                setDisconnected(false);
                // A discovery failure with status 129 is routed to BLEManager.disableBluetooth for
                // this device. Every other failure status goes through the bonding helper instead.
                if (status == 129) {
                    BLEManager.getInstance(mContext).disableBluetooth(gatt.getDevice());
                } else {
                    removeBLEInfoByBond();
                }
            }
        }

        //对GATT服务器上的指定特征进行读操作
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic chr, int status) {
            // The broadcast comes first because broadcastUpdate also clears mBusy. Without that,
            // excuteTask's waitIdle would stall for about three seconds before issuing the next
            // task.
            broadcastUpdate("com.renmenia.common.blecore.Action_onRead", chr, status);
            Log.e("【onCRead】", "status:" + status + " uuid:" + chr.getUuid().toString());
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // A successful read chains straight to the next queued task. A failed read drops
                // the connection instead.
                excuteTask();
            } else {
                Log.e("【Error onCRead】", "status:" + status + " uuid:" + chr.getUuid().toString() + " value:" + BKit.byte2List(chr.getValue()));
                setDisconnected(false);
            }
        }

        //对GATT服务器上的指定特征进行写操作
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic chr, int status) {
            broadcastUpdate("com.renmenia.common.blecore.Action_onWrite", chr, status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Only writes to Serialport01 are logged, but every successful write advances the
                // queue.
                if (chr.getUuid().equals(UUID_MH70N.Charact_Serialport01)) {
                    Log.e("【onCWrite】", "status:" + status + " uuid:" + chr.getUuid().toString());
                }
                excuteTask();
            } else {
                Log.e(getTag("【Error onCWrite】"), "status:" + status + " uuid:" + chr.getUuid().toString());
                setDisconnected(false);
                removeBLEInfoByBond();
            }
        }

        // Looks the device up by its stored address and hands it to BKit.createBond. Every failure
        // path that tears down the link for a protocol error calls this after setDisconnected.
        private void removeBLEInfoByBond() {
            BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
            BluetoothDevice device = mAdapter.getRemoteDevice(deviceInfo.getAddress());
            if (device == null) {
                Log.e(getTag("【Error onCWrite】"), "device == null");
            } else {
                BKit.createBond(device);
                Log.e(getTag("【Error onCWrite】"), "createBond end");
            }
        }

        //远程设备上对应的指定特征值发生改变时的回调函数
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            broadcastUpdate("com.renmenia.common.blecore.Action_onNotify", characteristic, BluetoothGatt.GATT_SUCCESS);
            byte[] bResult = characteristic.getValue();
            UUID uuid = characteristic.getUuid();
            // Serial responses come in as notifications on Serialport02 and may span several
            // packets. onSerialportResponse reassembles them.
            if (uuid.equals(UUID_MH70N.Charact_Serialport02)) {
                onSerialportResponse(bResult);
                // Set by upgradeFirmware. The first serial notification after that consumes the
                // flag and kicks the task queue once.
                if (isFirmwareTaskLoaded) {
                    isFirmwareTaskLoaded = false;
                    excuteTask();
                }
            } else if (uuid.equals(UUID_MH70N.Charact_Identify)) {
                //0XFA
                if (bResult.length == 3) {
                    if (bResult[0] == (byte) 0xFA) {
                        // The block count is built from bytes 2 and 1 with BKit.buildUint16 and
                        // stored on deviceInfo.
                        int blockCount = BKit.buildUint16(bResult[2], bResult[1]);
                        Log.e(getTag("【onCChanged】"), "blockCount:" + blockCount);
                        deviceInfo.setBlockCount(blockCount);
                    } else if (bResult[0] == (byte) 0xFC) {
                        Log.e("【FFC1】", "0xFC result:" + BKit.byte2List(bResult));
                    }
                }
                //镜像文件信息
                else {
                    deviceInfo.setImageId(bResult);
                    Log.e(getTag("【getImageId】"), "result:" + deviceInfo.getImageId());
                }
            }
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            Log.e(getTag("【onDescriptorRead】"), "uuid:" + descriptor.getUuid().toString() + " status:" + status);
            super.onDescriptorRead(gatt, descriptor, status);
            // A finished descriptor read or write ends the outstanding operation, so mBusy is
            // cleared here rather than in broadcastUpdate.
            mBusy = false;
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            Log.e(getTag("【onDescriptorWrite】"), "uuid:" + descriptor.getUuid().toString() + " status:" + status);
            super.onDescriptorWrite(gatt, descriptor, status);
            mBusy = false;
            // The descriptor writes form a two-step chain. The identify descriptor finishing at
            // status 3 moves to status 4, stops scanning and enables serial indications. The
            // serial descriptor finishing at status 4 then starts the task queue. Status 4 is
            // reached only after a descriptor write completes.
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
     * Copies the name and address from the scan broadcast. The address must be non-empty or
     * connect refuses to start.
     */
    public BLEHandler_MH70N(Context mContext, DeviceBroadcast deviceBroadcast, long serverTimeOffset, boolean testMode) {
        this.mContext = mContext;
        packageName = mContext.getPackageName();
        deviceInfo.setName(deviceBroadcast.getName());
        deviceInfo.setAddress(deviceBroadcast.getAddress());
        this.serverTimeOffset = serverTimeOffset;
        deviceInfo.setTestMode(testMode);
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
    public void setEnableBroadcast(boolean isEnable) {
        // Turning broadcasting on forces a non-user disconnect, which also restarts scanning.
        this.enableBroadcast = isEnable;
        if (enableBroadcast) {
            setDisconnected(false);
        }
    }

    public BluetoothGattService getServiceOAD() {
        return serviceOAD;
    }

    @Override
    public boolean connect() {
        boolean res = false;
        Log.e(getTag("【connect】"), "begin state:" + deviceInfo.getConnectStatus());
        BLEManager.getInstance(mContext).saveLog(218, "connectCount:" + deviceInfo.getConnectCount(), deviceInfo.getAddress());
        // deviceInfo.clean runs before the start time is stamped, so the new connection attempt
        // begins from cleared state.
        deviceInfo.clean();
        deviceInfo.setStartConnectTime(System.currentTimeMillis());
        if (TextUtils.isEmpty(deviceInfo.getAddress())) {
            Log.e(getTag("_connect"), "--- address = null");
        } else {
            //检测蓝牙是否已经连接，如果连接，先断开
            disconnect(deviceInfo.getAddress());
            //如果有GATT连接，释放资源
            if (gatt != null) {
                // A previous client is closed before a new one is created, so only one client
                // exists per handler.
                try {
                    gatt.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            //获取BluetoothAdapter
            BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();
            BluetoothDevice device = mBtAdapter.getRemoteDevice(deviceInfo.getAddress());
            if (device == null) {
                Log.e(getTag("_connect"), "not found connect fail");
            } else {
                // The attempt counter rises only when a device object was obtained and connectGatt
                // is actually called.
                deviceInfo.setConnectCount(deviceInfo.getConnectCount() + 1);
                //通过GATT协议连接到远程设备
                gatt = device.connectGatt(mContext, false, mGattCallback);
                // Status 1 is set as soon as the connect request is issued, before any callback
                // arrives.
                setStatus(1);
                res = true;
            }
        }
        return res;
    }

    @Override
    public void setDisconnected(boolean isAnthropogenic) {

        // This flag can only move from false to true. A later call with false cannot undo an
        // earlier user-initiated disconnect.
        if (!mIsAnthropogenic) {
            mIsAnthropogenic = isAnthropogenic;
        }
        Log.e(getTag("【setDisconnectedStatus】"), "begin：" + mIsAnthropogenic);

        setStatus(0);
        // Only unexpected disconnects restart the scan and write a log entry with the pending task
        // count.
        if (!mIsAnthropogenic) {
            BLEManager.getInstance(mContext).startDisScan();
            BLEManager.getInstance(mContext).saveLog(217, "taskQueue:" + taskQueue.getSize(), deviceInfo.getAddress());
        }
        // The queue is cleared before the link is closed, so no callback can pull a stale task.
        taskQueue.clear();
        disconnect(deviceInfo.getAddress());
        //如果有GATT连接，释放资源
        if (gatt != null) {
            try {
                gatt.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.e(getTag("【setDisconnectedStatus】"), "end");
    }

    //断开蓝牙连接
    private void disconnect(String address) {
        // An empty address makes this a no-op. The client is told to disconnect only when the
        // system reports a GATT state other than disconnected, and any exception is swallowed.
        if (!TextUtils.isEmpty(address)) {
            try {
                BluetoothManager mBtManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
                BluetoothAdapter mBtAdapter = mBtManager.getAdapter();
                if (mBtAdapter != null) {
                    BluetoothDevice device = mBtAdapter.getRemoteDevice(address);
                    int connectionState = mBtManager.getConnectionState(device, BluetoothProfile.GATT);
                    if (gatt != null && connectionState != BluetoothProfile.STATE_DISCONNECTED) {
                        gatt.disconnect();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Marks both download flags done and broadcasts the remaining queue size. A firmware check is
     * requested only when no upgrade is in progress.
     */
    private void setDataDownloadFinish() {
        deviceInfo.setDataDownloaded(true);
        deviceInfo.setHistoryDataDownloaded(true);
        broadcastUpdate("com.renmenia.common.blecore.Action_HistoryDataDownloadFinish", deviceInfo.getName(), deviceInfo.getAddress(), taskQueue.getSize());
        if (!deviceInfo.isUpgradingFirmware()) {
            intentCheckFirmware(deviceInfo.getName());
        }
    }

    /**
     * Runs after both descriptor writes. It requires initService to have found charSerialport01,
     * charIdentify and charBlock; a missing one throws here.
     */
    private void onSerialportNotifyOpened() {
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

    //验证串口固件系统时间，uuid
    private void buildTestTask() {
        // Queues the same commands in the same order as buildCommonTask, starting with the time
        // calibration, but leaves starting the queue to the caller.
        taskQueue.addTaskForSerialport(Operation_MH70N.getCalibrateTime(serverTimeOffset));
        BLEManager.getInstance(mContext).saveLog(204, "serverTimeOffset:" + serverTimeOffset, deviceInfo.getAddress());
        taskQueue.addTaskForSerialport(Operation_MH70N.getSystemId());
        taskQueue.addTaskForSerialport(Operation_MH70N.getFirmwareVersion());
        taskQueue.addTaskForSerialport(Operation_MH70N.getHardwareVersion());
        taskQueue.buildTaskForReadImageInfo(serviceOAD);
        taskQueue.addTaskForSerialport(Operation_MH70N.getCalibrateTemp1());
        taskQueue.addTaskForSerialport(Operation_MH70N.getCalibrateTemp2());
        taskQueue.addTaskForSerialport(Operation_MH70N.getBattery());
        taskQueue.addTaskForSerialport(Operation_MH70N.getHistoryDataCount());
    }

    //获取系统id，uuid
    private void buildCommonTask() {
        // The history count request goes last. Its response (code 4) starts the record download
        // through checkHistoryData.
        taskQueue.addTaskForSerialport(Operation_MH70N.getCalibrateTime(serverTimeOffset));
        BLEManager.getInstance(mContext).saveLog(204, "serverTimeOffset:" + serverTimeOffset, deviceInfo.getAddress());
        taskQueue.addTaskForSerialport(Operation_MH70N.getSystemId());
        taskQueue.addTaskForSerialport(Operation_MH70N.getFirmwareVersion());
        taskQueue.addTaskForSerialport(Operation_MH70N.getHardwareVersion());
        taskQueue.buildTaskForReadImageInfo(serviceOAD);
        taskQueue.addTaskForSerialport(Operation_MH70N.getCalibrateTemp1());
        taskQueue.addTaskForSerialport(Operation_MH70N.getCalibrateTemp2());
        taskQueue.addTaskForSerialport(Operation_MH70N.getBattery());
        taskQueue.addTaskForSerialport(Operation_MH70N.getHistoryDataCount());
        taskQueue.startTask();
    }

    /**
     * A record whose first four bytes are all 0xFF is treated as empty and is not broadcast by
     * parseHistoryData.
     */
    byte[] invalidTimeData = new byte[]{-1, -1, -1, -1};


    //兼容了实时和存储数据
    private void onSerialportResponse(byte[] bResult) {
        Log.d(getTag("【onSerialportResponse】"), "bytes:" + BKit.byte2List(bResult));
        // An unfinished event absorbs the next packet. Otherwise the packet starts a new
        // Event_MH70N. Only a completed event is dispatched.
        if (deviceInfo.sEvent != null && !deviceInfo.sEvent.isFinish()) {
            deviceInfo.sEvent.addResponse(bResult);
        } else {
            deviceInfo.sEvent = new Event_MH70N(bResult);
        }
        if (deviceInfo.sEvent.isFinish()) {
            processSerialportResponse(deviceInfo.sEvent);
        }
    }

    /**
     * Response codes are compared as Java signed bytes, so -128, -127 and -126 correspond to 0x80,
     * 0x81 and 0x82. Codes without a case are only logged, and code -16 is accepted silently.
     */
    private void processSerialportResponse(IEvent mEvent) {
        Log.e(getTag("_response"), "code:" + mEvent.getCode());
        switch (mEvent.getCode()) {
            case -128:
                deviceInfo.setSystemID(mEvent.getSystemId());
                Log.e(getTag("_SystemID"), "result:" + deviceInfo.getSystemID());
                BLEManager.getInstance(mContext).saveLog(207, "" + BKit.byte2List(mEvent.getData()), deviceInfo.getAddress());
                break;
            case -127:
                deviceInfo.setFirmwareVersion(mEvent.getFirmwareVersion());
                Log.e(getTag("_FirmwareVersion"), "result:" + deviceInfo.getFirmwareVersion());
                BLEManager.getInstance(mContext).saveLog(209, "" + BKit.byte2List(mEvent.getData()), deviceInfo.getAddress());
                break;
            case -126:
                deviceInfo.setHardwareVersion(mEvent.getHardwareVersion());
                Log.e(getTag("_HardwareVersion"), "result:" + deviceInfo.getHardwareVersion());
                BLEManager.getInstance(mContext).saveLog(210, "" + BKit.byte2List(mEvent.getData()), deviceInfo.getAddress());
                break;
            case 2:
                deviceInfo.setBattery(mEvent.getBattery());
                Log.e(getTag("_Battery"), "result:" + deviceInfo.getBattery());
                BLEManager.getInstance(mContext).saveLog(208, "" + BKit.byte2List(mEvent.getData()), deviceInfo.getAddress());
                break;
            case -16:
                break;
            // Live samples: a 6-byte payload is one sample and an 8-byte payload goes to
            // parseDatas. Any other length broadcasts an empty list.
            case 1:
                Log.e(getTag("_SamplingData"), "result:" + BKit.byte2List(mEvent.getData()));
                ArrayList<SamplingData_MH70N> samplingDatas = new ArrayList<SamplingData_MH70N>();
                if (mEvent.getData().length == 6) {
                    samplingDatas.add(new SamplingData_MH70N(mEvent.getData()));
                } else if (mEvent.getData().length == 8) {
                    samplingDatas.addAll(SamplingData_MH70N.parseDatas(mEvent.getData()));
                }
                broadcastSamplingDatas(samplingDatas, deviceInfo.getAddress());
                BLEManager.getInstance(mContext).saveLog(216, "samplingDatas.size:" + samplingDatas.size() + " " + BKit.byte2List(mEvent.getData()), deviceInfo.getAddress());
                break;
            case 3:
                // The upload flag is set to false and then immediately back to true, so after this
                // case it is always true.
                deviceInfo.setCalibrationTemp(mEvent.getCalibrationTemp());
                deviceInfo.setCalibrationValueUpload(false);
                Log.e(getTag("_CalibrateTemp1"), "result:" + BKit.byte2List(deviceInfo.getCalibrationTemp()));
                BLEManager.getInstance(mContext).saveLog(205, "CalibrateTemp1:" + BKit.byte2List(mEvent.getData()), deviceInfo.getAddress());
                if (!deviceInfo.isCalibrationValueUpload()) {
                    deviceInfo.setCalibrationValueUpload(true);
                }
                break;
            case 6:
                deviceInfo.setCalibrationTemp2(mEvent.getCalibrationTemp());
                deviceInfo.setCalibrationValueUpload(false);
                Log.e(getTag("_CalibrateTemp2"), "result:" + BKit.byte2List(deviceInfo.getCalibrationTemp2()));
                BLEManager.getInstance(mContext).saveLog(205, "CalibrateTemp2:" + BKit.byte2List(mEvent.getData()), deviceInfo.getAddress());
                if (!deviceInfo.isCalibrationValueUpload()) {
                    deviceInfo.setCalibrationValueUpload(true);
                }
                break;
            case 4:
                // The record count and record size set here drive both parseHistoryData and
                // checkHistoryData.
                deviceInfo.setHistoryDataCount(mEvent.getHistoryDataCount());
                deviceInfo.setHistoryDataSize(mEvent.getHistoryDataSize());
                String msg = "Count:" + deviceInfo.getHistoryDataCount()
                        + " Size:" + deviceInfo.getHistoryDataSize() + " ";
                Log.e(getTag("_HistoryData"), msg);
                this.broadcastForDebug("response:", mEvent.getData(), msg);
                BLEManager.getInstance(mContext).saveLog(206, "" + BKit.byte2List(mEvent.getData()), deviceInfo.getAddress());
                checkHistoryData();
                break;
            // The downloaded chunk is parsed first so the index has advanced before
            // checkHistoryData decides whether to request more.
            case 5:
                msg = "Index:" + deviceInfo.getHistoryDataDownloadIndex() + " ";
                this.broadcastForDebug("response:", mEvent.getData(), msg);
                BLEManager.getInstance(mContext).saveLog(212, "" + BKit.byte2List(mEvent.getData()), deviceInfo.getAddress());
                parseHistoryData(mEvent.getData());
                checkHistoryData();
                break;
            default:
                Log.d(getTag("【Unknown Response】"), "data:" + BKit.byte2List(mEvent.getData()));
                break;
        }
    }

    /**
     * Counts whole records in the chunk and advances the download index by that many. Example:
     * record size 10 with 30 bytes gives count 3, moving the index from 5 to 8. A chunk with no
     * whole record, or a record size of 0, sets the index to the total count, which ends the
     * download. The index is kept as a short.
     */
    private void parseHistoryData(byte[] data) {
        int historyDataSize = deviceInfo.getHistoryDataSize();
        int count = historyDataSize > 0 ? data.length / historyDataSize : 0;
        short currentDownloadIndex = (short) deviceInfo.getHistoryDataDownloadIndex();
        if (count > 0) {
            currentDownloadIndex = (short) (currentDownloadIndex + count);
            boolean isUpdate = true;
            byte[] timeData = BKit.subBytes(data, 0, 4);
            // Only a single-record chunk is checked for the empty marker. Multi-record chunks are
            // always broadcast.
            if (count == 1 && Arrays.equals(timeData, invalidTimeData)) {
                isUpdate = false;
            }
            if (isUpdate) {
                broadcastUpdate(data, deviceInfo.getAddress(), deviceInfo.getHistoryDataSize());
            }
        } else {
            currentDownloadIndex = (short) deviceInfo.getHistoryDataCount();
        }
        Log.e(getTag("_parseHistoryData"), "newDownloadIndex:" + currentDownloadIndex);
        deviceInfo.setHistoryDataDownloadIndex(currentDownloadIndex);
    }

    /**
     * The device address is sent under the Extra_Name key. Extra_IsRealTime reflects whether the
     * history download had already finished.
     */
    private void broadcastUpdate(byte[] data, String address, int size) {
        Intent intent = new Intent("com.renmenia.common.blecore.Action_HistoryDataDownload");
        intent.putExtra("com.renmenia.common.blecore.Extra_Name", address);
        intent.putExtra("com.renmenia.common.blecore.Extra_Size", size);
        intent.putExtra("com.renmenia.common.blecore.Extra_Data", data);
        intent.putExtra("com.renmenia.common.blecore.Extra_IsRealTime", deviceInfo.isHistoryDataDownloaded());
        intent.setPackage(packageName);
        mContext.sendBroadcast(intent);
    }

    /**
     * Debug broadcast of raw request or response bytes, tagged with the device address.
     */
    private void broadcastForDebug(String tag, byte[] bytes, String msg) {
        Intent intent = new Intent("com.renmenia.common.blecore.Action_BLECommunication");
        intent.putExtra("com.renmenia.common.blecore.Extra_Tag", tag);
        intent.putExtra("com.renmenia.common.blecore.Extra_Data", bytes);
        intent.putExtra("com.renmenia.common.blecore.Extra_Message", msg);
        intent.putExtra("com.renmenia.common.blecore.Extra_Address", deviceInfo.getAddress());
        intent.setPackage(packageName);
        mContext.sendBroadcast(intent);
    }

    private void checkHistoryData() {
        // An empty device store finishes at once and nothing below runs.
        if (deviceInfo.getHistoryDataCount() == 0) {
            setDataDownloadFinish();
            return;
        }
        // Example: with a count of 20 and an index of 8, it queues a request starting at record 8
        // and broadcasts 12 remaining. The queue is restarted only if the link goes idle within
        // waitIdle's limit.
        if (deviceInfo.getHistoryDataCount() > deviceInfo.getHistoryDataDownloadIndex()) {
            taskQueue.addTaskForSerialport(Operation_MH70N.getHistoryData(deviceInfo.getHistoryDataDownloadIndex()));
            int subCount = deviceInfo.getHistoryDataCount() - deviceInfo.getHistoryDataDownloadIndex();
            broadcastUpdate("com.renmenia.common.blecore.Action_DownloadIndexChanged", deviceInfo.getName(), deviceInfo.getAddress(), subCount);
            if (waitIdle()) {
                taskQueue.startTask();
            }
        } else {
            // Once the index reaches the count, one more request is queued if the done flag is
            // still false, and then the download is marked finished regardless.
            if (!deviceInfo.isDataDownloaded()) {//如果没有发送完，命名再发一次
                taskQueue.addTaskForSerialport(Operation_MH70N.getHistoryData(deviceInfo.getHistoryDataDownloadIndex()));
                if (waitIdle()) {
                    taskQueue.startTask();
                }
            }
            setDataDownloadFinish();
        }
    }

    /**
     * Asks the app to check firmware for the given device name.
     */
    private void intentCheckFirmware(String device) {
        Intent intent = new Intent("com.renmenia.common.blecore.Action_CheckFirmware");
        intent.putExtra("com.renmenia.common.blecore.Extra_Name", device);
        intent.setPackage(packageName);
        mContext.sendBroadcast(intent);
    }

    /**
     * Returns true only when at least one service exists. The OAD identify notification is enabled
     * only if the serial service was also found, and its descriptor write drives the next step in
     * onDescriptorWrite.
     */
    private boolean onServicesDiscoverFinish() {
        boolean res = false;
        try {
            if (gatt.getServices().size() > 0) {
                Log.e(getTag("【onServicesDiscoverFinish】"), "Service size = " + gatt.getServices().size());
                initService();
                taskQueue.clear();
                if (enableSerialport()) {
                    enableOADNotify();
                }
                deviceInfo.setDataDownloaded(false);
                res = true;
            } else {
                Log.e(getTag("【onServicesDiscoverFinish】"), "mBluetoothGatt.getServices().size() == 0");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    //同步连接进度
    private void setStatus(int status) {
        // Stores the numeric status and broadcasts it. The text form is used only in the log, and
        // numbers outside 0 to 4 log as "unknown".
        deviceInfo.setConnectStatus(status);
        String s = "unknown";

        switch (status) {
            case 0:
                s = "Disconnect";
                break;
            case 1:
                s = "Connecting";
                break;
            case 2:
                s = "Connected";
                break;
            case 3:
                s = "Discovered";
                break;
            case 4:
                s = "Unobstructed";
                break;
        }

        Log.e(getTag("_SetStatus"), "status:" + status + " desc:" + s);
        Intent intent = new Intent("com.renmenia.common.blecore.Action_StatusChanged");
        intent.putExtra("com.renmenia.common.blecore.Extra_Name", deviceInfo.getName());
        intent.putExtra("com.renmenia.common.blecore.Extra_Status", status);
        intent.setPackage(packageName);
        mContext.sendBroadcast(intent);
    }

    /**
     * Enables or disables the local notification and then writes the client configuration
     * descriptor. It returns false if any step fails or the descriptor is missing. The true result
     * comes from waitIdle, so it reports idleness, not descriptor completion.
     */
    private boolean enableNotification(BluetoothGattCharacteristic characteristic, boolean isEnable) {
        boolean res = false;

        if (gatt.setCharacteristicNotification(characteristic, isEnable)) {
            BluetoothGattDescriptor clientConfig = characteristic.getDescriptor(UUID_MH70N.CLIENT_CHARACTERISTIC_CONFIG);
            if (clientConfig != null) {
                if (isEnable) {
                    res = clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                } else {
                    res = clientConfig.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                }
                if (res) {
                    res = gatt.writeDescriptor(clientConfig);
                    if (res) {
                        res = waitIdle();
                    }
                }
            }
        }
        return res;
    }

    /**
     * Same flow as enableNotification, except that enabling writes the indication value. Disabling
     * writes the same value as disabling notifications.
     */
    private boolean enableIndication(BluetoothGattCharacteristic characteristic, boolean isEnable) {
        boolean res = false;

        if (gatt.setCharacteristicNotification(characteristic, isEnable)) {
            BluetoothGattDescriptor clientConfig = characteristic.getDescriptor(UUID_MH70N.CLIENT_CHARACTERISTIC_CONFIG);
            if (clientConfig != null) {
                if (isEnable) {
                    res = clientConfig.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                } else {
                    res = clientConfig.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                }
                if (res) {
                    res = gatt.writeDescriptor(clientConfig);
                    if (res) {
                        res = waitIdle();
                    }
                }
            }
        }
        return res;
    }

    /**
     * Does nothing when the OAD service is missing.
     */
    private void enableOADNotify() {
        if (enableOAD()) {
            Log.e(getTag("_enableOADNotify"), "begin");
            enableNotification(charIdentify, true);
            Log.e(getTag("_enableOADNotify"), "end");
        }
    }

    /**
     * Called from upgradeFirmware so block notifications are on before the upgrade writes are
     * queued.
     */
    private void registerOADBlockNotify() {
        if (enableOAD()) {
            Log.e(getTag("BlockNotify"), "begin");
            enableNotification(charBlock, true);
            Log.e(getTag("BlockNotify"), "end");
        }
    }

    /**
     * Second step of the descriptor chain, reached from onDescriptorWrite at status 3.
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

    /**
     * Any status other than the one deviceInfo reports as unobstructed counts as disconnected.
     */
    @Override
    public boolean isDisconnnected() {
        return deviceInfo == null || !deviceInfo.isUnobstructed();
    }

    //from oad , serial UUID
    private BluetoothGattService serviceOAD;
    /**
     * These characteristic fields stay null when their service is absent. initService refills them
     * after each discovery.
     */
    private BluetoothGattCharacteristic charIdentify;
    private BluetoothGattCharacteristic charBlock;
    private BluetoothGattService serviceSerialport;
    private BluetoothGattCharacteristic charSerialport01;
    private BluetoothGattCharacteristic charSerialport02;

    /**
     * Looks up both services by UUID. Characteristics are fetched only for services that exist.
     */
    private void initService() {
        if (gatt != null) {
            serviceSerialport = gatt.getService(UUID_MH70N.Service_Serialport);
            if (enableSerialport()) {
                charSerialport01 = serviceSerialport.getCharacteristic(UUID_MH70N.Charact_Serialport01);
                charSerialport02 = serviceSerialport.getCharacteristic(UUID_MH70N.Charact_Serialport02);
            }
            serviceOAD = gatt.getService(UUID_MH70N.Service_OAD);
            if (enableOAD()) {
                charIdentify = serviceOAD.getCharacteristic(UUID_MH70N.Charact_Identify);
                charBlock = serviceOAD.getCharacteristic(UUID_MH70N.Charact_Block);
            }
        }

    }


    /**
     * Issues the next queued operation. It waits for the previous one to end, marks busy, and lets
     * the matching callback clear busy and recurse. If an operation cannot be issued, or the task
     * has no UUID, it clears busy and moves straight on to the next task. An empty queue ends the
     * chain, and any exception stops it.
     */
    @Override
    public void excuteTask() {
        TaskInfo taskinfo = taskQueue.getTask();
        try {
            if (taskinfo != null) {
                boolean result = false;
                if (taskinfo.getUuid() == null) {
                    Log.e(getTag("_excuteTask_"), "uuid = null");
                } else {
                    waitIdle();
                    mBusy = true;
                    broadcastForDebug("request :", taskinfo.getValue(), "");
                    if (taskinfo.isWrite) {
                        Log.e(getTag("_WriteTask"), "uuid:" + taskinfo.getUuid() + " values:" + BKit.byte2List(taskinfo.getValue()));
                        result = ReadWriteHandler.writeCommCharstic(gatt, taskinfo.getGattService(), taskinfo.getUuid(), taskinfo.getValue());
                    } else {
                        Log.e(getTag("_ReadTask"), "uuid:" + taskinfo.getUuid());
                        result = ReadWriteHandler.readDeviceBaseInfo(gatt, taskinfo.getGattService(), taskinfo.getUuid());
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

    private void broadcastSamplingDatas(ArrayList<SamplingData_MH70N> samplingDatas, String address) {
        Intent intent = new Intent("com.renmenia.common.blecore.Action_onNotify_SamplingData");
        intent.putExtra("com.renmenia.common.blecore.Extra_Datas", samplingDatas);
        intent.putExtra("com.renmenia.common.blecore.Extra_Address", address);
        intent.setPackage(packageName);
        mContext.sendBroadcast(intent);
    }

    private void broadcastUpdate(String intentAction, String name, String address, int data) {
        Intent intent = new Intent(intentAction);
        intent.putExtra("com.renmenia.common.blecore.Extra_Name", name);
        intent.putExtra("com.renmenia.common.blecore.Extra_Address", address);
        intent.putExtra("com.renmenia.common.blecore.Extra_Data", data);
        intent.setPackage(packageName);
        mContext.sendBroadcast(intent);
    }

    /**
     * Volatile so that changes made on GATT callback threads are seen by the waitIdle polling
     * loop.
     */
    private volatile boolean mBusy = false;

    /**
     * Polls every 10 ms. i starts at 300 and is decremented before each test, so there are at most
     * 299 sleeps, about 2.99 s. It returns true if mBusy cleared in time and false once i reaches
     * 0.
     */
    private boolean waitIdle() {
        int i = 300;
        while (--i > 0) {
            if (mBusy)
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            else
                break;
        }
        return i > 0;
    }

    /**
     * Broadcasts the characteristic value and status. It also ends the busy period for every
     * characteristic except Serialport02, whose notifications are responses rather than
     * completions of an issued operation.
     */
    private void broadcastUpdate(String action, BluetoothGattCharacteristic chr, int status) {
        Intent intent = new Intent(action);
        intent.putExtra("com.renmenia.common.blecore.Extra_Name", deviceInfo.getName());
        intent.putExtra("com.renmenia.common.blecore.Extra_Uuid", chr.getUuid().toString());
        intent.putExtra("com.renmenia.common.blecore.Extra_Data", chr.getValue());
        intent.putExtra("com.renmenia.common.blecore.Extra_Status", status);
        intent.setPackage(packageName);
        mContext.sendBroadcast(intent);
        if (!chr.getUuid().equals(UUID_MH70N.Charact_Serialport02)) {
            mBusy = false;
        }
    }

    /**
     * String.valueOf turns a null name into "null" rather than throwing.
     */
    private String getTag(String tag) {
        return new StringBuilder(String.valueOf(deviceInfo.getName())).append(tag).toString();
    }

    /**
     * Restarts the history download only when the previous one is done and notifications are open.
     * The index is reset to 0 and the count is requested again, and the count response then drives
     * the record requests.
     */
    @Override
    public synchronized void startDataDownload() {
        try {
            if (deviceInfo.isDataDownloaded() && deviceInfo.getConnectStatus() == 4) {
                deviceInfo.setDataDownloaded(false);
                deviceInfo.setHistoryDataDownloadIndex((short) 0);
                taskQueue.addTaskForSerialport(Operation_MH70N.getHistoryDataCount());
                BLEManager.getInstance(mContext).saveLog(212, "" + taskQueue.getSize(), deviceInfo.getAddress());
                taskQueue.startTask();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A user-initiated disconnect, so no rescan, followed by resetting the attempt counter.
     */
    @Override
    public void clean() {
        setDisconnected(true);
        deviceInfo.setConnectCount(0);
    }


    @Override
    public void setLowFrequency() {
        try {
            deviceInfo.getConnectStatus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void runTest() {
    }

    private final static int GATT_WRITE_TIMEOUT = 3 * 1000; // Milliseconds
    private static final int HAL_FLASH_WORD_SIZE = 4;
    private static final int OAD_BLOCK_SIZE = 16;
    private static final int OAD_BUFFER_CRC_SIZE = 2;
    private static final int OAD_BUFFER_INDEX_SIZE = 2;
    /**
     * Each OAD packet is 20 bytes: a 2-byte block index, 16 image bytes and a 2-byte CRC. The
     * image header copied for the identify write is 12 bytes.
     */
    private static final int OAD_BUFFER_SIZE = (OAD_BLOCK_SIZE + OAD_BUFFER_CRC_SIZE + OAD_BUFFER_INDEX_SIZE);
    private static final int OAD_IMG_HDR_BUFFER_SIZE = (HAL_FLASH_WORD_SIZE * 3);
    private static final int OAD_IMG_HDR_SIZE = 8;

    /**
     * Tracks firmware block progress: iBlocks is the next block to build and nBlocks is the total.
     */
    private class ProgInfo {

        short iBlocks, nBlocks;

        /**
         * The block total is the length divided by 4. Example: a length of 64 gives 16 blocks,
         * which read image bytes 0 to 255.
         */
        void reset(short len) {
            iBlocks = 0;
            nBlocks = (short) (len / HAL_FLASH_WORD_SIZE);
        }
    }

    private ProgInfo mProgInfo = new ProgInfo();
    private boolean isFirmwareTaskLoaded = false;
    private ArrayList<byte[]> firmwarePackage = new ArrayList<byte[]>();
    private ArrayList<Integer> finishBlocks = new ArrayList<Integer>();

    /**
     * Builds the firmware packets in memory. It queues two identify writes (a clear command and
     * the image header) and fills firmwarePackage with one 20-byte packet per block. The queue is
     * kicked later, when the next serial notification sees isFirmwareTaskLoaded.
     */
    @Override
    public void upgradeFirmware(byte[] mImgBuf) {
        deviceInfo.setUpgradingFirmware(true);
        registerOADBlockNotify();
        firmwarePackage.clear();
        finishBlocks.clear();

        //Clean Block 清除分块信息
        byte[] bCleanBlock = new byte[]{(byte) 0xFF};
        taskQueue.buildTaskForSetIdentify(serviceOAD, bCleanBlock);

        //Set New Image	设置新的文件
        byte[] bSetNewImage = new byte[OAD_IMG_HDR_BUFFER_SIZE];
        // The image must hold at least 16 bytes for the header copy and at least nBlocks times 16
        // bytes for the block loop, or arraycopy throws.
        System.arraycopy(mImgBuf, 4, bSetNewImage, 0, OAD_IMG_HDR_BUFFER_SIZE);
        taskQueue.buildTaskForSetIdentify(serviceOAD, bSetNewImage);

        //Get Length of Binary
        short imgSize = BKit.buildUint16(mImgBuf[7], mImgBuf[6]);
        //Load New Image
        mProgInfo.reset(imgSize);
        Log.e("【upgradeFirmware】", "nBlocks:" + mProgInfo.nBlocks);
        // Each packet stores the block index low byte first, then the 16 image bytes at offset
        // iBlocks times 16.
        while (mProgInfo.iBlocks < mProgInfo.nBlocks) {
            byte[] mOadBuffer = new byte[OAD_BUFFER_SIZE];
            mOadBuffer[0] = BKit.loUint16(mProgInfo.iBlocks);
            mOadBuffer[1] = BKit.hiUint16(mProgInfo.iBlocks);
            System.arraycopy(mImgBuf, mProgInfo.iBlocks * OAD_BLOCK_SIZE, mOadBuffer, OAD_BUFFER_INDEX_SIZE, OAD_BLOCK_SIZE);
            Log.e("【programBlock】", "blockCount = " + mProgInfo.iBlocks + " " + BKit.byte2List(mOadBuffer));
            CRC16 crc16 = new CRC16();
            // The CRC covers only the 16 image bytes (offsets 2 to 17), not the index, and its two
            // bytes go in offsets 18 and 19.
            for (int ic = OAD_BUFFER_INDEX_SIZE; ic < (OAD_BLOCK_SIZE + OAD_BUFFER_INDEX_SIZE); ic++) {
                crc16.update(mOadBuffer[ic]);
            }
            mOadBuffer[OAD_BUFFER_INDEX_SIZE + OAD_BLOCK_SIZE] = crc16.getByte1();
            mOadBuffer[OAD_BUFFER_INDEX_SIZE + OAD_BLOCK_SIZE + 1] = crc16.getByte2();
            firmwarePackage.add(mOadBuffer);
            mProgInfo.iBlocks++;
        }
        Log.e("【upgradeFirmware】", "Size:" + taskQueue.getSize());
        // Arms the one-time queue kick in onCharacteristicChanged.
        isFirmwareTaskLoaded = true;
    }

    /**
     * Queues one serial command and restarts the queue at once.
     */
    @Override
    public void addOperation(byte[] bOperation) {
        taskQueue.addTaskForSerialport(bOperation);
        taskQueue.startTask();
    }

    @Override
    public void addOperations(ArrayList<byte[]> bOperations) {
        // An empty list neither queues nor starts anything. Otherwise all commands are queued
        // before a single start.
        if (bOperations.size() > 0) {
            for (byte[] bOperation : bOperations) {
                taskQueue.addTaskForSerialport(bOperation);
            }
            taskQueue.startTask();
        }
    }


}
