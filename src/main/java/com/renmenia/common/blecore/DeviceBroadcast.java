/*
 * Wraps one BLE advertisement. The constructors store the raw bytes, RSSI, device name and
 * address, and a timestamp corrected by a server offset. They then work out the device type,
 * either from a flag byte when the unified-protocol bit is set or from the advertised name, and
 * set enable from that result. getSamplingData and broadcastData2HistoryData pass the raw bytes
 * and the offset to the SamplingData class chosen by type. extendDevice can assign a type to a
 * name the built-in tables leave Unknown.
 */
package com.renmenia.common.blecore;

import android.bluetooth.BluetoothDevice;

import com.renmenia.common.blecore.mh70n.SamplingData_MH70N;
import com.renmenia.common.blecore.mh80n.SamplingData_MH80N;
import com.renmenia.common.blecore.mh90n.SamplingData_MH90N;
import com.renmenia.common.blecore.model.DeviceType;
import com.renmenia.common.blecore.utils.BKit;

import java.io.Serializable;
import java.util.Arrays;

public class DeviceBroadcast implements Serializable{
	private 				static final long 	serialVersionUID 	= -7906539918513421634L;

	private 				boolean 	enable  = false;
	private 				String 		address = "";
	private 				String 		name    = "";
	private 				int 		rssi    = 0;
	private 				long 		timestamp = 0;
	private 				byte[] 	rawData = null;
	public 				DeviceType 		type = DeviceType.Unknown;
	/**
	 * Kept so the per-model parsers can apply the same correction used for timestamp.
	 */
	private 			long 	serverTimeOffset = 0;
	private 	 Object	mExtra = "";
	  
	/**
	 * Byte offsets into rawData, so any input shorter than 13 bytes cannot be classified by flag.
	 */
	private static final int Index_DeviceType  = 12;
	private static final int Index_Flag   = 11;
	
	/**
	 * Any exception, such as null or short data, is printed and swallowed, leaving type Unknown
	 * and enable false, so callers should check isEnable.
	 */
	public DeviceBroadcast(byte[] data,BluetoothDevice dev, int rssi, long serverTimeOffset) {
		try {
			this.rawData = data;
			this.rssi = rssi;
			if (dev != null) {
				this.name = dev.getName();
				this.address = dev.getAddress();
			}		
			
			this.serverTimeOffset = serverTimeOffset;
			// Local clock plus offset, for example 1000 + (-200) = 800.
			this.timestamp = System.currentTimeMillis() + this.serverTimeOffset;					
			// Must follow the rawData assignment, because isUnifiedProtocol_1 reads rawData.
			if(this.isUnifiedProtocol_1()){
				
		        this.type = getDeviceTypeByFlag(this.rawData[Index_DeviceType]);	
				
			}else{
				// A missing device leaves name as "", which matches no entry and gives Unknown.
				this.type = getDeviceTypeByName(name);
			}
			
			this.enable = (this.type != DeviceType.Unknown);

		} catch (Exception e) {
			e.printStackTrace();
			
		}
	}
	/**
	 * Trusts the caller's type and sets enable without reading rawData.
	 */
	public DeviceBroadcast(byte[] data,BluetoothDevice dev, int rssi, long serverTimeOffset,DeviceType type) {
		try {
			this.rawData = data;
			this.rssi = rssi;
			if (dev != null) {
				this.name = dev.getName();
				this.address = dev.getAddress();
			}		
			
			this.serverTimeOffset = serverTimeOffset;
			this.timestamp = System.currentTimeMillis() + this.serverTimeOffset;	
			this.type = type;
			this.enable = true ;
		} catch (Exception e) {
			e.printStackTrace();
			
		}
	}
	public boolean isEnable() {
		return enable;
	}

	public String getAddress() {
		return address;
	}

	public String getName() {
		return name;
	}

	public int getRssi() {
		return rssi;
	}

	public long getTimestamp() {
		return timestamp;
	}
	/**
	 * 获取附加数据
	 * @return
	 */
	public  Object getExtra() {
		return mExtra;
	}
	/**
	 * Fills the value that getExtra returns, which is "" until this is called.
	 */
	public  void setObject(Object obj) {
		mExtra = obj;
	}
	/**
	 * 根据广播中的类型标志 区分设备型号
	 * @param  typeFlag
	 * @return
	 */
	private DeviceType getDeviceTypeByFlag(int typeFlag) {
		DeviceType rDevice = DeviceType.Unknown ;
		// Receives a signed byte, so flag values above 127 arrive negative and fall to Unknown.
		switch (typeFlag){
		case 1:
			rDevice = DeviceType.MH70N1 ;
			break;
		case 2:
			rDevice = DeviceType.MH70N2 ;
			break;
		case 3:
			rDevice = DeviceType.MH70N3 ;
			break;
		case 4:
			rDevice = DeviceType.MH70N4 ;
			break;
		case 5:
			rDevice = DeviceType.MH80N1 ;
			break;
		case 6:
			rDevice = DeviceType.MH80N2 ;
			break;
		case 7:
			rDevice = DeviceType.MH90N1 ;
			break;
		case 8:
			rDevice = DeviceType.MH90N2 ;
			break;
		case 9:
			rDevice = DeviceType.MH90N3 ;
			break;
			default:
				rDevice =  DeviceType.Unknown ;
				break;
		}
		
		return rDevice;
	}
	/**
	 * 根据设备名称 区分 设备型号
	 * @param deviceName
	 * @return
	 */
	private DeviceType getDeviceTypeByName(String deviceName){
		DeviceType rDevice = DeviceType.Unknown ;
		// Matching is exact and case-sensitive, so "Baby" gives Unknown.
		if(deviceName.equals("well_doctor")){
			rDevice = DeviceType.MH90N ;					
		}else if(deviceName.equals("well_baby")||deviceName.equals("baby") || deviceName.equals("Thermometer_L") || deviceName.equals("Thermometer_R")){
			rDevice = DeviceType.MH80N ;				
		}else if( deviceName.equals("TemperatureSensor") || deviceName.equals("renmenia") ){
			rDevice = DeviceType.MH70N ;				
		}		
		return rDevice ;
	}
	public void extendDevice(String renmenia , DeviceType extend){
		// Only an exact name match changes the type, and it forces enable on even if parsing had
		// failed.
		if(this.name != null && this.name.equals(renmenia)){
			this.type = extend ;
			this.enable = true ;
		}
	}

	public DeviceType getDeviceType() {
		// Disabled broadcasts report Unknown even when type holds another value.
		if (this.enable) {
			return this.type;
		} else {
			return DeviceType.Unknown;
		}
	}
	public Serializable getSamplingData() {
		Serializable sd = null;
		
		// Switches on the raw type and ignores enable. Only MH70N, MH80N and MH90N have parsers
		// here, so flag-derived types such as MH70N1 return null.
		switch (this.type) {
		case MH70N:
			sd = SamplingData_MH70N.parseDeviceBroadcast(this.rawData,this.serverTimeOffset);
			break;
			
		case MH80N:
			sd = SamplingData_MH80N.parseDeviceBroadcast(this.rawData,this.serverTimeOffset) ;
			break;
			
		case MH90N:
			sd = SamplingData_MH90N.parseDeviceBroadcast(this.rawData, this.serverTimeOffset);
			break;	
		default:
			break;
		}
		
		return sd;
	}
	
	
	/**
	 * 将实时广播数据转换为历史数据
	 * @return
	 */
	public byte[] broadcastData2HistoryData(){
		byte[] historyData=null;
		// Uses the same dispatch as getSamplingData, so any other type returns null.
		switch (this.type){
			case MH70N:
				historyData = SamplingData_MH70N.broadcastData2HistoryData(rawData,this.serverTimeOffset) ;
				break;
			case MH80N:
				historyData = SamplingData_MH80N.broadcastData2HistoryData(this.rawData,this.serverTimeOffset) ;
				break;
			case MH90N:
				historyData = SamplingData_MH90N.broadcastData2HistoryData(rawData, this.serverTimeOffset) ;
				break;	
			default:
				break;
		}
		return historyData ;
	}
	public byte[] getRawData(){
		return rawData;
	}
	/**
	 * 判断该广播数据是否为 统一协议
	 * @return
	 */
	public boolean isUnifiedProtocol_1(){
		boolean is = true ;
		/**
		 * 标志字节的第 0 位为 1 代表该广播为统一协议的广播数据
		 */
		byte flag = this.rawData[Index_Flag] ;
		// The existing comment treats bit[0] as bit 0 of the flag byte. A value of 1 selects the
		// flag-byte lookup.
		byte[] bit = BKit.getBooleanArray(flag) ;
		is = (bit[0]==1) ;
		
		return is;
	}
	@Override
	public String toString() {
		return "DeviceBroadcast [enable=" + enable + ", address=" + address
				+ ", name=" + name + ", rssi=" + rssi + ", timestamp="
				+ timestamp + ", rawData=" + Arrays.toString(rawData)
				+ ", type=" + type + ", serverTimeOffset=" + serverTimeOffset
				+ "]";
	}
	
}
