/*
 * Decides whether a scanned BLE advertisement is rejected. A set bond MAC address decides alone;
 * otherwise an RSSI floor applies and then name matching, either exact ignoring case or by
 * substring, against one name or a list. The static builders preset the name, threshold and scan
 * time for each model family. setScanTime clamps the duration to between 5 and 60 seconds.
 */
package com.renmenia.common.blecore.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class BLEScanFilter {

	private final long Min_ScanTime = 5000l;
	private final long Max_ScanTime = 60000l;
	/**
	 * The 15-second default applies until setScanTime is called, and every builder except
	 * buildCommon calls it.
	 */
	private long scanTime = 15000l;
	public String name = "";
	public ArrayList<String> names = new ArrayList<String>();
	public boolean isNameEqual = false;
	/**
	 * Zero or positive disables the signal check; only a negative value acts as a floor in
	 * isFiltered.
	 */
	public int rssiLimit = 0;
	public static final String Name_MH70N_Release = "TemperatureSensor";
	public static final String Name_MH70N_Test = "renmenia";

	public static final String Name_MH80N = "well_baby";
	public static final String Name_MH80N_CCR = "Thermometer_R";
	public static final String Name_MH80N_Apple = "baby";
	public static final String Name_MH80N_CCL = "Thermometer_L";
	public static final String Name_MH90N = "well_doctor";
	public static final int Default_RSSI_MH70N = -60;
	public static final int Default_RSSI_MH80N = -70;
	public static final int Default_RSSI_MH90N = -60;
	public static final long Default_ScanTime_MH70N = 15000l;
	public static final long Default_ScanTime_MH80N = 15000l;
	public static final long Default_ScanTime_MH90N = 10000l;

	public void setBondDeviceMac(String bondDeviceMac){
		this.bondDeviceMac = bondDeviceMac;
		return;
	}

	public String getBondDeviceMac(){
		return this.bondDeviceMac;
	}

	private String bondDeviceMac = "";

	/**
	 * Clamps and returns the stored value: 3000 becomes 5000, 90000 becomes 60000, and 10000 is
	 * kept.
	 */
	public long setScanTime(long millisecond) {
		if (millisecond < Min_ScanTime) {
			millisecond = Min_ScanTime;
		} else if (millisecond > Max_ScanTime) {
			millisecond = Max_ScanTime;
		}
		this.scanTime = millisecond;
		return this.scanTime;
	}

	public long getScanTime() {
		return scanTime;
	}

	public static BLEScanFilter buildCommon() {
		BLEScanFilter result = new BLEScanFilter();
		result.name = "";
		result.isNameEqual = false;
		result.rssiLimit = 0;
		return result;
	}

	public static BLEScanFilter buildMN90N() {
		return buildMN90N(Name_MH90N);
	}

	/**
	 * A null or empty name falls back to Name_MH90N. The filter uses exact matching ignoring case,
	 * a -60 dBm floor and 10 seconds.
	 */
	public static BLEScanFilter buildMN90N(String deviceName) {
		BLEScanFilter result = new BLEScanFilter();
		if(!TextUtils.isEmpty(deviceName)) {
			result.name = deviceName;
		} else {
			result.name = BLEScanFilter.Name_MH90N;
		}
		result.isNameEqual = true;
		result.rssiLimit = Default_RSSI_MH90N;
		result.setScanTime(Default_ScanTime_MH90N);
		return result;
	}

	public static BLEScanFilter buildMN80N() {
		return buildMN80N(Name_MH80N);
	}

	public static BLEScanFilter buildMN80N(String deviceName) {
		BLEScanFilter result = new BLEScanFilter();
		if(!TextUtils.isEmpty(deviceName)) {
			result.name = deviceName;
		} else {
			result.name = BLEScanFilter.Name_MH80N;
		}
		result.isNameEqual = true;
		result.rssiLimit = Default_RSSI_MH80N;
		result.setScanTime(Default_ScanTime_MH80N);
		return result;
	}

	/**
	 * name stays empty, so isFiltered uses the list. The list check uses names.contains, which is
	 * case-sensitive, unlike the single-name path.
	 */
	public static BLEScanFilter buildMN80NAll() {
		BLEScanFilter result = new BLEScanFilter();
		result.names.add(Name_MH80N);
		result.names.add(Name_MH80N_CCL);
		result.names.add(Name_MH80N_CCR);
		result.names.add(Name_MH80N_Apple);
		result.isNameEqual = true;
		result.rssiLimit = Default_RSSI_MH80N;
		result.setScanTime(Default_ScanTime_MH80N);
		return result;
	}

	public static BLEScanFilter buildMN70N() {
		return buildMN70N(Name_MH70N_Release);
	}

	public static BLEScanFilter buildMN70N(String deviceName) {
		BLEScanFilter result = new BLEScanFilter();
		if(!TextUtils.isEmpty(deviceName)) {
			result.name = deviceName;
		} else {
			result.name = BLEScanFilter.Name_MH70N_Release;
		}
		result.isNameEqual = true;
		result.rssiLimit = Default_RSSI_MH70N;
		result.setScanTime(Default_ScanTime_MH70N);
		return result;
	}

	/**
	 * 是否被过滤
	 */
	public boolean isFiltered(String deviceMac, String deviceName, int rssi) {
		// true means the device is rejected. Starting at true rejects any device whose name is
		// null or empty.
		boolean result = true;

		/** 排除空 */
		if (!TextUtils.isEmpty(deviceName)) {

			// A set bond MAC skips the RSSI and name checks entirely; the match uses
			// case-sensitive String.equals.
			if(!TextUtils.isEmpty(bondDeviceMac)){
				result = !bondDeviceMac.equals(deviceMac);
				return result;
			}else {
				/** 实现信号阀值 */
				if (this.rssiLimit < 0) {
					// With a limit of -70, an RSSI of -75 is rejected and -70 passes.
					if (rssi < this.rssiLimit) {
						return result;
					}
				}

				// A non-empty single name takes precedence, so the names list is ignored while
				// name is set.
				if (!TextUtils.isEmpty(this.name)) {
					if (this.isNameEqual) {
						/** 等值 */
						result = !deviceName
								.equalsIgnoreCase(this.name);
					} else {
						/** 关键字 */
						result = !deviceName.contains(name);
					}
				} else {
					// 支持多个过滤
					if(!names.isEmpty()){
						if (this.isNameEqual) {
							/** 等值 */
							result = !names.contains(deviceName);
						} else {
							/** 关键字 */
							Iterator<String> iterator = names.iterator();
							while (iterator.hasNext()){
								String filterName = iterator.next();
								// In substring mode, the first list entry found inside the device
								// name accepts the device.
								if (deviceName.contains(filterName)){
									result = false;
									break;
								}
							}
						}
					}

				}
			}
		}

		return result;
	}

}
