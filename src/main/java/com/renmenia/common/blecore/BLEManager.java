/*
 * Runs Bluetooth LE scanning and device connections through one process-wide instance. A timed
 * search registers a filtered scan callback and collects advertisements by MAC. A background
 * thread then waits out the filter's scan time, stops the scan and reports to OnSearchReturn
 * either the bond device, the other devices or a failure code. connectDevice builds a handler from
 * the advertised device type, stores it by device name and starts a loop that checks disconnected
 * handlers every 12 seconds. A separate listening scan turns advertisements from one watched MAC
 * into app-local broadcasts and records when that MAC was last seen, which reconnection requires.
 */
package com.renmenia.common.blecore;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.renmenia.common.CommonHelper;
import com.renmenia.common.blecore.interfaces.IBLEHandler;
import com.renmenia.common.blecore.mh70n.BLEHandler_MH70N;
import com.renmenia.common.blecore.mh80n.BLEHandler_MH80N;
import com.renmenia.common.blecore.mh90n.BLEHandler_MH90N;
import com.renmenia.common.blecore.model.DeviceInfo;
import com.renmenia.common.blecore.model.DeviceType;
import com.renmenia.common.blecore.model.OnSearchReturn;
import com.renmenia.common.blecore.utils.BKit;
import com.renmenia.common.blecore.utils.BLEScanFilter;
import com.renmenia.common.utilities.ThreadPool;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.TreeMap;
import java.util.UUID;

/**
 * API level 18 is where BluetoothAdapter.LeScanCallback and startLeScan, used throughout, first
 * appear.
 */
@TargetApi(18)
public class BLEManager {

	/**
	 * Sent by disableBluetooth on the call after its one allowed adapter disable.
	 */
	public static final String Action_ShowResetSystemDialog = "com.renmenia.common.blecore.Action_ShowResetSystemDialog";

	/**
	 * Twelve seconds, used three ways: the minimum gap between status checks, the sleep of the
	 * reconnect loop, and the grace period after a connect starts before a reconnect is tried.
	 */
	public static final long BLE_ReconnectTime = 12 * 1000;

	/**
	 * Created lazily by getInstance and kept for the life of the process.
	 */
	private static BLEManager bleManager = null;
	private BluetoothAdapter mBluetoothAdapter = null;
	private Context mContext = null;
	/**
	 * Callbacks that currently hold a scan. It has its own monitor because the timed-search thread
	 * and scan callbacks reach it outside the manager's lock.
	 */
	private final HashSet<BluetoothAdapter.LeScanCallback> runningScanCallbacks = new HashSet<BluetoothAdapter.LeScanCallback>();

	/**
	 * Lets disableBluetooth turn the adapter off once, then send the reset-dialog broadcast once,
	 * then do nothing.
	 */
	private final int Max_BluetoothDisableCount = 1;
	private int bluetoothDisableCount = 0;

	/**
	 * Keyed by device name, not MAC, so a second device with the same name replaces the first.
	 */
	private HashMap<String, IBLEHandler> handlerMap = new HashMap<String, IBLEHandler>();

	/**
	 * MAC to the last time in ms it was seen by connectDevice or the listening scan;
	 * checkReconnect reconnects only addresses present here.
	 */
	private HashMap<String, Long> scanedDeviceTimes = new HashMap<String, Long>();
	/**
	 * Keeps the HolterConnect loop running; startReconnectThread sets it and closeAll clears it.
	 */
	private boolean isRun = false;

	/**
	 * True between startDisScan and stopDisScan while onDisScanCallback holds a scan.
	 */
	private boolean isInsideScanRun = false;

	private CommonHelper commonHelper = null;

	public void setCommonHelper(CommonHelper commonHelper) {
		this.commonHelper = commonHelper;
	}

	/**
	 * 创建单例BLEManager
	 * 
	 * @param context
	 * @return BLEManager
	 */
	public static BLEManager getInstance(Context context) {
		if (bleManager == null) {
			bleManager = new BLEManager();
			bleManager.init(context);
		}

		return bleManager;
	}

	/**
	 * 初始化
	 */
	public void init(Context context) {
		this.mContext = context;
		initBluetoothAdapter();
	}

	/**
	 * MAC of the bonded device, or empty for none; set from a filter's bond MAC or by
	 * connectDevice.
	 */
	private String bondDeviceMac = "";

	public boolean isBondDevice() {
		return TextUtils.isEmpty(bondDeviceMac) == false;
	}

	public void cleanBondDevice() {
		bondDeviceMac = "";
	}

	/**
	 * State of the current timed search, replaced on each searchDevices call and read by the
	 * waiting thread.
	 */
	BLEScanFilter bleScanFilter = null;
	/**
	 * Sorted by MAC, so result collections come in address order and a repeat advertisement
	 * replaces the earlier one.
	 */
	TreeMap<String, DeviceBroadcast> scanedDevices = new TreeMap<String, DeviceBroadcast>();
	DeviceBroadcast bondDevice = null;
	ArrayList<String> bondDeviceMacs = new ArrayList<String>();
	OnSearchReturn onSearchReturn = null;

	/**
	 * 扫描设备，回调函数有onFoundBond、onNoFoundBond、onFoundNew、onFailure。
	 */
	boolean isScanning = false;

	/**
	 * Failure codes are 1 when a search is already running, 0 when Bluetooth is off, and later 2
	 * when nothing matched. Returns true only when a scan was started. All success callbacks
	 * arrive on the waiting thread, not the caller's.
	 */
	public synchronized boolean searchDevices(BLEScanFilter bleScanFilter, OnSearchReturn onSearchReturn, long serverTimeOffset) {
		this.serverTimeOffset = serverTimeOffset;
		boolean success = false;
		if (isScanning) {
			onSearchReturn.onFailure(1);
		} else if (isEnable() == false) {
			onSearchReturn.onFailure(0);
		} else {
			if (bleScanFilter == null) {
				this.bleScanFilter = BLEScanFilter.buildCommon();
			} else {
				this.bleScanFilter = bleScanFilter;
			}

			this.onSearchReturn = onSearchReturn;
			isScanning = true;

			// A filter without a bond MAC keeps the previous bondDeviceMac, so a device set by
			// connectDevice stays the bond target.
			if (TextUtils.isEmpty(this.bleScanFilter.getBondDeviceMac()) == false) {
				bondDeviceMac = this.bleScanFilter.getBondDeviceMac();
			}

			updateBondDeviceMacList();

			scanDevice();

			delayStopScanDevice();
			success = true;
		}

		return success;
	}

	/**
	 * Rebuilds the list from bondDeviceMac, so it holds at most one address.
	 */
	private void updateBondDeviceMacList() {
		bondDeviceMacs.clear();
		if (TextUtils.isEmpty(bondDeviceMac) == false) {
			bondDeviceMacs.add(bondDeviceMac);
		}
	}

	/**
	 * Callback for timed searches; passes on only advertisements the current filter accepts.
	 */
	BluetoothAdapter.LeScanCallback onBLEScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
			Log.i("【onLeScan】", device.getAddress() + " " + device.getName() + " " + rssi);
			if (isFiltered(bleScanFilter, device, rssi, scanRecord) == false) {
				scanedValidDevice(scanRecord, device, rssi);
			}
		}

		/**
		 * 将广播解析成功而且条件过滤器检测成功的确认为有效设备
		 * 
		 * @param filter
		 * @param device
		 * @param rssi
		 * @param scanRecord
		 * @return
		 */

		private boolean isFiltered(BLEScanFilter filter, BluetoothDevice device, int rssi, byte[] scanRecord) {
			// Returns true to drop the device. A device with no name is always dropped. With
			// rssiLimit -80, rssi -90 is dropped and -70 kept; a limit of 0 or more skips the
			// check. A single name takes precedence over the names list, and with neither set any
			// named device passes.
			boolean needFilter = true;

			// rssiLimit >= 0 时不进行rssi检测
			if (filter.rssiLimit >= 0 || rssi >= filter.rssiLimit) {
				String srcName = device.getName();
				if (TextUtils.isEmpty(srcName) == false) {
					if (TextUtils.isEmpty(filter.name) == false) {
						// 根据name进行检测
						if (filter.isNameEqual) {
							needFilter = srcName.equalsIgnoreCase(filter.name) == false;
						} else {
							needFilter = srcName.contains(filter.name) == false;
						}
					} else if (filter.names.isEmpty() == false) {
						// 根据names进行检测
						if (filter.isNameEqual) {
							// Exact list matching uses case-sensitive equals, unlike the
							// single-name test above.
							needFilter = filter.names.contains(srcName) == false;
						} else {
							for (String name : filter.names) {
								if (srcName.contains(name)) {
									needFilter = false;
									break;
								}
							}
						}
					} else {
						needFilter = false;
					}
				}
			}

			return needFilter;
		}
	};

	long serverTimeOffset = 0;
	/**
	 * Volatile because the waiting thread reads it while scan callbacks and stopSearch overwrite
	 * it; holds the wait target in ms.
	 */
	private volatile long scanCount;

	/**
	 * Records every accepted advertisement; the first one from a bond MAC becomes bondDevice and
	 * ends the wait early.
	 */
	private void scanedValidDevice(final byte[] bytes, final BluetoothDevice device, final int rssi) {
		String mac = device.getAddress();
		Log.e("【scaned】" + rssi + " " + device.getName(), mac + " " + BKit.byte2List(bytes));

		DeviceBroadcast deviceBroadcast = new DeviceBroadcast(bytes, device, rssi, serverTimeOffset);
		scanedDevices.put(mac, deviceBroadcast);

		// The null check keeps the first bond advertisement and ignores later ones.
		if (bondDeviceMacs.contains(mac) && bondDevice == null) {
			Log.e("【bondDevice】", device.getName() + " now:" + System.currentTimeMillis() + " time:" + deviceBroadcast.getTimestamp());
			bondDevice = deviceBroadcast;
			// 找到绑定设备后提前结束扫描
			scanCount = 0;
		}
	}

	/**
	 * Clearing results first makes the report cover only this search. Emptying scanedDeviceTimes
	 * also means checkReconnect skips every handler until its MAC is seen again.
	 */
	private void scanDevice() {
		scanedDeviceTimes.clear();

		scanedDevices.clear();
		bondDevice = null;

		Log.e("scanDevice", "begin");
		scanBleDevice(null, onBLEScanCallback);
	}

	private void delayStopScanDevice() {
		// The wait runs on a new thread so searchDevices returns at once while the scan continues.
		scanCount = bleScanFilter.getScanTime();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					/*
					 * 按过滤器的扫描时间等待，然后结束扫描再分析数据。
					 */

					// Waits in 100 ms steps, so a scan time of 5000 waits about 5 s and 250
					// rounds up to 300 ms. stopSearch and a found bond device end it early by
					// zeroing scanCount.
					long waited = 0;
					while (scanCount > waited) {
						waited += 100;
						Thread.sleep(100);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				getInstance(mContext).saveBLog(222);
				stopScan(onBLEScanCallback);
				// isScanning clears only after the scan stops, so a search requested during the
				// wait fails with code 1.
				isScanning = false;

				// A zero lastCheckTime lets the next checkDeviceConnectStatus pass the 12 s gate,
				// but HolterConnect skips checks while it is zero, so periodic checks resume only
				// after a direct call such as connectDevice.
				lastCheckTime = 0;

				// Outcome order: bond found; else devices found while a bond MAC is set gives
				// onNoFoundBond; else devices give onFoundNew; else failure 2.
				if (bondDevice != null) {
					Log.e("StopScanDevice", "onFoundBond");
					onSearchReturn.onFoundBond(bondDevice);
				} else {
					if (scanedDevices.size() > 0) {
						if (TextUtils.isEmpty(bondDeviceMac) == false) {
							Log.e("StopScanDevice", "onNoFoundBond");
							onSearchReturn.onNoFoundBond(scanedDevices.values());
						} else {
							Log.e("StopScanDevice", "onFoundNew");
							onSearchReturn.onFoundNew(scanedDevices.values());
						}
					} else {
						Log.e("StopScanDevice", "onFailure NotFound");
						onSearchReturn.onFailure(2);
					}
				}
			}
		}).start();
	};

	/**
	 * 提前结束当前扫描。
	 */
	public void stopSearch() {
		scanCount = 0;
	}

	// ===========================================//
	// ======== 以下是最基本的蓝牙访问方法和属性 ========//
	// ===========================================//

	/**
	 * 初始化BluetoothAdapter
	 */
	private void initBluetoothAdapter() {
		// Replaces the adapter with the system service's current one; startDisScan calls it again
		// to refresh.
		final BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();
	}

	/**
	 * MAC the listening scan watches, set by connectDevice; emptying it makes the scan stop itself
	 * at its next advertisement.
	 */
	private String scanDeviceMac = "";

	/**
	 * Stops only a scan that startDisScan marked as running.
	 */
	public void stopDisScan() {
		if (isInsideScanRun) {
			stopScan(onDisScanCallback);
			isInsideScanRun = false;
		}
	}

	/**
	 * 开始自由扫描，监听scanDeviceMac对应设备的广播。
	 */
	public void startDisScan() {
		// Stopping first ends a running listening scan, without which scanBleDevice would stop this callback
		// instead of starting it.
		stopDisScan();
		initBluetoothAdapter();

		isInsideScanRun = true;
		scanBleDevice(null, onDisScanCallback);
	}

	private BluetoothAdapter.LeScanCallback onDisScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			// An empty watched MAC ends the listening scan from inside its own callback.
			if (TextUtils.isEmpty(scanDeviceMac)) {
				stopDisScan();
			} else {
				if (device.getAddress().equals(scanDeviceMac) == false) {
					Log.d("onBLEMScan", "src:" + scanDeviceMac + " dest:" + device.getAddress());
				} else {
					final DeviceBroadcast deviceBroadcast = new DeviceBroadcast(scanRecord, device, rssi, serverTimeOffset);

					Log.e("【DeviceBroadcast】", "enable:" + deviceBroadcast.isEnable() + " type:" + deviceBroadcast.getDeviceType() + " bytes:"
							+ BKit.byte2List(scanRecord) + " serverTimeOffset:" + serverTimeOffset);
					// Only enabled broadcasts are forwarded, but the seen time below is recorded
					// for any advertisement from the watched MAC and is what allows checkReconnect
					// to reconnect.
					if (deviceBroadcast.isEnable()) {
						broadcastScanData(deviceBroadcast.getSamplingData(), scanDeviceMac);
					}

					scanedDeviceTimes.put(scanDeviceMac, Long.valueOf(System.currentTimeMillis()));
				}
			}
		}
	};

	/**
	 * The broadcast is limited to this app's package.
	 */
	private void broadcastScanData(Serializable sampingData, String address) {
		Intent intent = new Intent("com.renmenia.common.blecore.Action_onScan");
		intent.putExtra("com.renmenia.common.blecore.Extra_Data", sampingData);
		intent.putExtra("com.renmenia.common.blecore.Extra_Address", address);
		intent.setPackage(mContext.getPackageName());
		mContext.sendBroadcast(intent);
	}

	/**
	 * An empty name or unknown type returns false and changes nothing. On success the address
	 * becomes both the watched and the bond MAC. Its seen time is recorded so checkReconnect can
	 * act on it. A status check then runs, and the reconnect loop starts if it is not already
	 * running.
	 */
	public synchronized boolean connectDevice(Context context, DeviceBroadcast deviceBroadcast, long serverTimeOffset, boolean isTestMode) {
		boolean doConnect = false;
		String deviceName = deviceBroadcast.getName();
		String address = deviceBroadcast.getAddress();

		if (TextUtils.isEmpty(deviceName)) {
			Log.e("【connectDevice】", "Error name:null" + ", address:" + address);
		} else {
			Log.e("【connectDevice】", "name:" + deviceName + " address:" + address);

			IBLEHandler device = null;

			DeviceType deviceType = deviceBroadcast.getDeviceType();
			if (deviceType.equals(DeviceType.MH90N)) {
				device = new BLEHandler_MH90N(context, deviceBroadcast, serverTimeOffset, isTestMode);
			} else if (deviceType.equals(DeviceType.MH80N)) {
				device = new BLEHandler_MH80N(context, deviceBroadcast, serverTimeOffset, isTestMode);
			} else if (deviceType.equals(DeviceType.MH70N)) {
				device = new BLEHandler_MH70N(context, deviceBroadcast, serverTimeOffset, isTestMode);
			} else {
				Log.e("【connectDevice】", "Error DeviceType:Unknown" + ", address:" + address);
				return false;
			}

			// An existing handler under the same name is marked disconnected and dropped; clean is
			// not called on it.
			if (handlerMap.containsKey(deviceName)) {
				Log.e("【connectDevice】", "setDisconnectedStatus");
				handlerMap.get(deviceName).setDisconnected(true);
				handlerMap.remove(deviceName);
			}

			scanedDeviceTimes.put(address, Long.valueOf(System.currentTimeMillis()));
			handlerMap.put(deviceBroadcast.getName(), device);
			scanDeviceMac = address;
			bondDeviceMac = address;
			doConnect = true;

			// Runs only if 12 s have passed since the previous check.
			checkDeviceConnectStatus();
			startReconnectThread();
		}

		return doConnect;
	}

	/**
	 * Besides the named handler, also cleans any handler stored under an empty or null name, since
	 * HashMap accepts both keys.
	 */
	public synchronized void cleanDevice(String deviceName) {
		String cleanedMac = "";
		if (handlerMap.isEmpty() == false) {
			if (handlerMap.containsKey(deviceName)) {
				IBLEHandler handler = handlerMap.remove(deviceName);
				if (handler != null) {
					Log.e("【cleanDevice】", "deviceName:" + deviceName);
					cleanedMac = handler.getDeviceInfo().getAddress();
					scanedDeviceTimes.remove(cleanedMac);
					handler.clean();
				}
			}

			if (handlerMap.containsKey("")) {
				IBLEHandler handler = handlerMap.remove("");
				if (handler != null) {
					Log.e("【cleanDevice】", "deviceName:Empty");
					handler.clean();
				}
			}

			if (handlerMap.containsKey(null)) {
				IBLEHandler handler = handlerMap.remove(null);
				if (handler != null) {
					Log.e("【cleanDevice】", "deviceName:null");
					handler.clean();
				}
			}
		}

		// The listening scan stops when no device is left or when it watched the cleaned one.
		if (handlerMap.isEmpty() || scanDeviceMac.equals(cleanedMac)) {
			scanDeviceMac = "";
			stopDisScan();
		}
		if (handlerMap.isEmpty()) {
			scanedDeviceTimes.clear();
		}
	}

	/**
	 * Clears the watched MAC and stops the listening callback; isInsideScanRun keeps its value, so
	 * checkReconnect still treats the listening scan as running.
	 */
	public synchronized void cleanDeviceByScan(String deviceMac) {
		scanDeviceMac = "";
		stopScan(onDisScanCallback);
	}

	/**
	 * 打开蓝牙
	 * 
	 * @return
	 */
	public boolean onBluetooth() {
		// enable only requests turning on; true means the request started, not that the adapter is
		// on yet.
		return mBluetoothAdapter == null ? false : mBluetoothAdapter.enable();
	}

	/**
	 * 检测蓝牙是否打开
	 * 
	 * @return
	 */
	public boolean isBluetoothEnable() {
		// Falls back to the default adapter when none was set at init.
		if (mBluetoothAdapter == null) {
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		}

		return mBluetoothAdapter == null ? false : mBluetoothAdapter.isEnabled();
	}

	/**
	 * 扫描设备服务
	 * 
	 * @param serviceUuids
	 */
	public void scanBleDevice(UUID[] serviceUuids, BluetoothAdapter.LeScanCallback leScanCallback) {
		// With no adapter, or Bluetooth off, the callback is neither started nor recorded.
		if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
			// Each callback is tracked on its own; a call while the given callback is scanning
			// stops that callback instead of starting a scan.
			boolean started;
			synchronized (runningScanCallbacks) {
				started = runningScanCallbacks.add(leScanCallback);
			}
			if (started) {
				if (serviceUuids == null) {
					Log.e("【scanBleDevice】", "mac:" + scanDeviceMac);
					mBluetoothAdapter.startLeScan(leScanCallback);
				} else {
					mBluetoothAdapter.startLeScan(serviceUuids, leScanCallback);
				}
			} else {
				stopScan(leScanCallback);
			}
		}
	}

	/**
	 * 停止扫描设备服务
	 */
	public void stopScan(BluetoothAdapter.LeScanCallback leScanCallback) {
		// Dropped before the call, so the callback counts as stopped even if stopLeScan throws;
		// the exception is only logged.
		synchronized (runningScanCallbacks) {
			runningScanCallbacks.remove(leScanCallback);
		}

		try {
			if (mBluetoothAdapter != null) {
				Log.e("【stopScan】", "mac:" + scanDeviceMac);
				mBluetoothAdapter.stopLeScan(leScanCallback);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 检测是否支持蓝牙
	 */
	public void isHasBle() {
		// 使用此检查确定BLE是否支持该设备，然后你可以有选择性禁用BLE相关的功能
		if (!mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			// Only shows a toast; callers get nothing back to act on.
			Toast.makeText(mContext, "不支付BLE", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 获取BluetoothAdapter
	 * 
	 * @return
	 */
	public BluetoothAdapter getmBluetoothAdapter() {
		return mBluetoothAdapter;
	}

	/**
	 * 返回是否正在扫描
	 * 
	 * @return boolean
	 */
	public boolean isScan() {
		// True while any callback, timed or listening, holds a scan.
		synchronized (runningScanCallbacks) {
			return runningScanCallbacks.isEmpty() == false;
		}
	}

	/**
	 * 蓝牙是否可用
	 * 
	 * @return
	 */
	public boolean isEnable() {
		return mBluetoothAdapter == null ? false : mBluetoothAdapter.isEnabled();
	}

	/**
	 * The device is used only for its name in logs; remove is always false and only logged.
	 */
	public void disableBluetooth(BluetoothDevice device) {
		String deviceName = device.getName();
		boolean remove = false;

		if (bluetoothDisableCount < Max_BluetoothDisableCount) {
			boolean disable = BluetoothAdapter.getDefaultAdapter().disable();
			Log.e("【Bluetooth disable】" + " for " + deviceName, "disable:" + disable + " remove:" + remove);
			bluetoothDisableCount++;
		} else if (bluetoothDisableCount == Max_BluetoothDisableCount) {
			// showResetSystemDialog
			Intent intent = new Intent(Action_ShowResetSystemDialog);
			// Sent without a package, unlike the other broadcasts here.
			mContext.sendBroadcast(intent);
			Log.e("【Bluetooth disable】" + " for " + deviceName, "bluetoothDisableCount:" + bluetoothDisableCount);
			bluetoothDisableCount++;
		}
	}

	/**
	 * Uses the default adapter rather than mBluetoothAdapter.
	 */
	public void enableBluetooth() {
		boolean result = BluetoothAdapter.getDefaultAdapter().enable();
		Log.e("【Bluetooth enable】", "result:" + result);
	}

	/**
	 * Name of the handler reconnected by the last check, used to rotate among several handlers.
	 */
	String lastReconnectDeviceName = "";
	long lastCheckTime = 0;

	/**
	 * With Bluetooth off, marks every handler disconnected and requests enable. Otherwise it
	 * reconnects at most one handler per check, in HashMap order. Example with A, B, C after B was
	 * reconnected: A is tried; B matches, so the name is cleared and B is skipped; C is then
	 * tried.
	 */
	public synchronized void checkDeviceConnectStatus() {
		Log.d("【checkDeviceConnectStatus】", "begin");

		if (lastCheckTime + BLE_ReconnectTime > System.currentTimeMillis()) {
			Log.d("【checkDeviceConnectStatus】", "break:" + lastCheckTime);
		} else {
			lastCheckTime = System.currentTimeMillis();

			// Exceptions are only logged, so a failing handler cannot break connectDevice or the
			// reconnect loop.
			try {
				if (isBluetoothEnable() == false) {
					for (String deviceName : handlerMap.keySet()) {
						IBLEHandler handler = handlerMap.get(deviceName);
						if (handler != null) {
							Log.e("【checkDeviceStatus】", "!isBluetoothEnable:setDisconnectedStatus");
							handler.setDisconnected(true);
						}
					}

					enableBluetooth();
				} else {
					boolean Reconnect = false;

					for (String deviceName : handlerMap.keySet()) {
						HashMap<String, IBLEHandler> handlerMap = this.handlerMap;
						IBLEHandler bleHandler = handlerMap.get(deviceName);
						// With a single handler the name is reset every pass, so that handler is
						// never skipped.
						if (handlerMap.size() == 1) {
							lastReconnectDeviceName = "";
						}

						if (TextUtils.isEmpty(lastReconnectDeviceName)) {
							// 上一次尝试连接的设备为空的时候
							Reconnect = checkReconnect(bleHandler);
							if (Reconnect) {
								lastReconnectDeviceName = deviceName;
								break;
							}
						} else {
							// 上一次尝试连接的设备不为空的时候
							if (deviceName.equals(lastReconnectDeviceName)) {
								// 如果是上次重连的设备，则将其清空，下次使用
								lastReconnectDeviceName = "";
								continue;
							} else {
								// 不是上次重连的设备，尝试重联，如果成功，记录这一次的设备，下次从下一个设备开始。
								Reconnect = checkReconnect(bleHandler);
								if (Reconnect) {
									lastReconnectDeviceName = deviceName;
									break;
								}
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 对单个手表设备进行检测，返回是否进行了重连。
	 * 
	 * @param handler
	 * @return
	 */
	private boolean checkReconnect(IBLEHandler handler) {
		boolean doReconnected = false;

		if (handler.isDisconnnected()) {
			/*
			 * 进行刚刚连接设备小于12秒的过滤。
			 */
			long firstReconnectLimitTime = handler.getDeviceInfo().getStartConnectTime() + BLE_ReconnectTime;
			if (firstReconnectLimitTime > System.currentTimeMillis()) {
				Log.e("【checkReconnect】", "firstReconnectLimitTime:" + firstReconnectLimitTime);
			} else if (handler.isEnableBroadcast()) {
				// 不进行重连
			} else {
				// 发送checkReconnect状态。
				String deviceAddress = handler.getDeviceInfo().getAddress();
				int connectStatus = handler.getDeviceInfo().getConnectStatus();
				// The status broadcast goes out even when the missing seen time then prevents the
				// reconnect.
				broadcastCheckReconnect(deviceAddress, connectStatus);

				if (scanedDeviceTimes.containsKey(deviceAddress) == false) {
					Log.e("【checkReconnect】", "!scanedDeviceMap.containsKey:" + deviceAddress);
				} else {
					handler.setDisconnected(true);

					Log.e("【checkReconnect】", "address:" + deviceAddress + " isInsideScanRun:" + isInsideScanRun + " time out:"
							+ String.valueOf(scanedDeviceTimes.get(deviceAddress)));

					// The disconnected flag is cleared before connect only when no listening scan
					// is running; otherwise the handler stays marked disconnected while it
					// connects.
					if (isInsideScanRun == false) {
						handler.setDisconnected(false);
					}

					handler.connect();
					doReconnected = true;
				}
			}
		}

		return doReconnected;
	}

	private void broadcastCheckReconnect(String deviceAddress, int connectStatus) {
		Intent intent = new Intent("com.renmenia.common.blecore.Action_onCheckReconnect");
		intent.putExtra("com.renmenia.common.blecore.Extra_Address", deviceAddress);
		intent.putExtra("com.renmenia.common.blecore.Extra_Status", connectStatus);
		intent.setPackage(mContext.getPackageName());
		mContext.sendBroadcast(intent);
	}

	/**
	 * Marks every handler disconnected and drops them without calling clean, and does not stop
	 * scans. Clearing isRun ends HolterConnect after its current sleep.
	 */
	public synchronized void closeAll() {
		scanedDeviceTimes.clear();
		isRun = false;

		for (String deviceName : handlerMap.keySet()) {
			IBLEHandler handler = handlerMap.get(deviceName);
			if (handler != null) {
				Log.e("【closeAll】", "setDisconnectedStatus");
				handler.setDisconnected(true);
			}
		}

		handlerMap.clear();
	}

	public int connectCount() {
		return handlerMap.size();
	}

	/**
	 * Checks status every 12 s while isRun holds; interrupts are swallowed and the loop continues.
	 */
	class HolterConnect extends Thread {
		@Override
		public void run() {
			while (isRun) {
				if (lastCheckTime > 0) {
					checkDeviceConnectStatus();
				}

				try {
					Thread.sleep(BLE_ReconnectTime);
				} catch (InterruptedException e) {
				}
			}
		}
	}

	public synchronized void startReconnectThread() {
		// The isRun flag keeps a second loop from starting while one is running.
		if (isRun == false) {
			isRun = true;
			ThreadPool.getInstace().exeRun(new HolterConnect());
		}
	}

	public IBLEHandler getHandler(String deviceName) {
		return handlerMap.get(deviceName);
	}

	/**
	 * Returns null for an unknown name.
	 */
	public DeviceInfo getDeviceInfo(String deviceName) {
		DeviceInfo deviceInfo = null;
		if (handlerMap.containsKey(deviceName)) {
			deviceInfo = handlerMap.get(deviceName).getDeviceInfo();
		}

		return deviceInfo;
	}

	public void startDataDownload(String deviceName) {
		// Does nothing for an unknown name.
		if (handlerMap.containsKey(deviceName)) {
			handlerMap.get(deviceName).startDataDownload();
		}
	}

	public void saveException(String message, String remark) {
		// Without a helper, the record goes only to logcat.
		if (commonHelper != null) {
			commonHelper.saveException(message, remark);
		} else {
			Log.e("【saveException】", "commonHelper == null");
		}
	}

	public void saveLog(int type, String mac, String remark) {
		if (commonHelper != null) {
			commonHelper.saveBusinessLog(type, mac, remark);
		} else {
			Log.e("【saveException】", "commonHelper == null");
		}
	}

	public void saveBLog(int type) {
		// Logs the type with an empty MAC and remark.
		saveLog(type, "", "");
	}
}
