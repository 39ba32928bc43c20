/*
 * Decodes one sample, made of a time, a temperature, a humidity and an environment temperature,
 * from the device's byte layouts. The byte-array constructor reads a history-style record: 4 time
 * bytes, then three 16-bit readings stored low byte first. parseDeviceBroadcast reads the same
 * readings from offsets 13–18 of a broadcast packet and stamps the current time.
 * broadcastData2HistoryData repacks those broadcast bytes into the record layout the constructor
 * reads. The static parse helpers convert each reading, and enable marks whether enough bytes were
 * present.
 */
package com.renmenia.common.blecore.mh80n;

import android.util.Log;

import com.renmenia.common.blecore.interfaces.ISamplingData;
import com.renmenia.common.blecore.model.DeviceType;
import com.renmenia.common.blecore.utils.BKit;

import java.io.Serializable;

/**
 * 每次采样数据，包括普通广播、实时数据(Notify)、历史数据	
 * 
 */
public class SamplingData_MH80N implements ISamplingData, Serializable {

	private static final long serialVersionUID = 4264166102019493378L;

	/**
	 * Seconds after BKit's base time, read from record bytes 0–3; left at 0 for broadcast samples.
	 */
	private long second = 0;//秒数(> 0)
    private long samplingTime;//此样本的采样时刻(ms)
    private double temperature = 0;//原始温度
    private double humidity = 0.0;//湿度
    private double envTemp = 0.0;//环境温度
    /**
     * Not computed here; stays 0 until setShowTemperature is called.
     */
    private double showTemperature = 0;//修正后可显示温度
    private byte[] rawData = null;//数据对象
    private boolean enable = false;//是否有效(true = 有效)

    public SamplingData_MH80N() {
		super();
	}
    
    /**
     * 构造方法
     * @param bytes 原始数据对象
     */
    public SamplingData_MH80N(byte[] bytes) {
    	super();
    	this.rawData = bytes;
    	// A null array or one shorter than 8 bytes gives a disabled sample with every reading 0;
    	// bytes 8–9 are optional.
    	if(this.rawData == null || this.rawData.length < 8) {
    		this.enable = false;
    		Log.e("【SamplingData_MH80N】", "Error rawData:" + BKit.byte2List(this.rawData));
    		return;
    	}
		for(int i = 0; i < this.rawData.length; i++) {
			this.rawData[i] = (byte)(this.rawData[i] & 0xFF);
		}

		//正常逻辑
    	this.second = ((this.rawData[3] & 0xFF) * 0x10000 * 0x100 + (this.rawData[2] & 0xFF) * 0x10000 + (this.rawData[1] & 0xFF) * 0x100 + (this.rawData[0] & 0xFF));//低位在前
    	this.samplingTime = BKit.getBaseTime() + this.second * 1000;
		// Arguments are passed high byte first, so record bytes 4–5 form the value low byte first.
		this.temperature = parseTemperature(this.rawData[5], this.rawData[4]); //高位在后
		this.humidity = parseHumidity(this.rawData[7], this.rawData[6]);
		// Environment temperature needs 10 bytes; 8- or 9-byte records get 0.0.
		if(this.rawData.length >= 10) {
			this.envTemp = parseEnvTemp(this.rawData[9], this.rawData[8]);
		} else {
			this.envTemp = 0.0;
		}
		this.enable = true;
	}

	/**
	 * 从原始数据里解析出温度
	 * @param bTemperatureHigh
	 * @param bTemperatureLow
	 */
	private static double parseTemperature(byte bTemperatureHigh, byte bTemperatureLow) {
		// Cubic polynomial in the 16-bit raw value, rounded to two decimals by BKit.formatDouble;
		// raw 0 gives 45.537 before rounding.
		int tempRaw = (bTemperatureLow & 0xFF) + (bTemperatureHigh & 0xFF) * 0x100;//转元素温度
		return BKit.formatDouble(-0.00000000020013 * Math.pow(tempRaw, 3) + 0.0000016283 * Math.pow(tempRaw, 2) -0.012402 * tempRaw + 45.537, "#.00");
	}
	
	/**
	 * 从原始数据里解析出湿度
	 * @param bRhHigh
	 * @param bRhLow
	 */
	private static double parseHumidity(byte bRhHigh, byte bRhLow) {
		// & binds looser than +, so the low two bits of the whole 16-bit value are cleared; the
		// factor equals 125/65536, so raw 0x8000 gives 62.5 - 6 = 56.5.
		int rhRaw = (bRhLow & 0xFF) + (bRhHigh & 0xFF) * 0x100 & 0xFFFC;
		return BKit.formatDouble(0.0019073486328125 * rhRaw - 6, "#.00");
	}
	
	/**
	 * 从原始数据里解析出环境温度
	 * @param bTemperatureHigh
	 * @param bTemperatureLow
	 */
	private static double parseEnvTemp(byte bTemperatureHigh, byte bTemperatureLow) {
		// Same masking as humidity; the factor times 65536 is 175.72, so raw 0x8000 gives 87.86 -
		// 46.85 = 41.01.
		int tempRaw = (bTemperatureLow & 0xFF) + (bTemperatureHigh & 0xFF) * 0x100 & 0xFFFC;//转元素温度
		return BKit.formatDouble(0.0026812744140625 * tempRaw - 46.85, "#.00");
	}
    
    /**
     * 是否有效
     */
    @Override
    public boolean isEnable() {
    	return this.enable;
    }
    
    /**
     * 获取原始温度
     */
    @Override
    public double getTemperature() {
    	return this.temperature;
    }
    
    /**
     * 获取湿度
     */
    @Override
    public double getHumidity() {
    	return this.humidity;
    }
    
    /**
     * 获取环境温度
     */
    @Override
	public double getEnvTemp() {
		return this.envTemp;
	}
    
    /**
     * 获取采样时刻
     */
    @Override
    public long getSamplingTime() {
    	return this.samplingTime;
    }
    
    @Override
    public byte[] getRawData() {
    	return this.rawData;
    }

	@Override
	public DeviceType getDeviceType() {
		return DeviceType.MH80N;
	}
    
    /**
     * MAC广播蓝牙接收数据处理
     * @param bytes
     * @param serverTimeOffset
     */
    public static Serializable parseDeviceBroadcast(byte[] bytes, long serverTimeOffset) {
    	SamplingData_MH80N result = new SamplingData_MH80N();
    	// A broadcast carries no timestamp, so the sample is stamped with the current clock plus
    	// the server offset, and second stays 0.
    	result.samplingTime = System.currentTimeMillis() + serverTimeOffset;
    	result.rawData = bytes;
    	// Needs at least 21 bytes although only 13–18 are read; a shorter packet gives a disabled
    	// sample that still keeps rawData.
    	if(result.rawData.length >= 21) {
    		result.temperature = parseTemperature(bytes[14], bytes[13]);
    		result.humidity = parseHumidity(bytes[16], bytes[15]);
    		result.envTemp = parseEnvTemp(bytes[18], bytes[17]);
    		result.enable = true;
    	} else {
    		result.enable = false;
    	}
    	return result;
    }
    
    /**
     * 将通过广播接收的数据转成类似获取历史数据格式的原始数据
     * @param bytes
     * @param serverTimeOffset
     */
    public static byte[] broadcastData2HistoryData(byte[] bytes, long serverTimeOffset) {
    	byte[] result = null;
    	// Current seconds since BKit's base time become record bytes 0–3, where the constructor
    	// reads the time low byte first.
    	int currentSecond = BKit.getSecondWithBaseTime(serverTimeOffset);
    	byte[] bCurrentSecond = BKit.secondToBytes(currentSecond);
    	// Returns null for packets under 21 bytes; otherwise a 10-byte record, so the constructor
    	// also decodes its environment temperature.
    	if(bytes.length >= 21) {
    		result = new byte[]{
    				bCurrentSecond[0],
    				bCurrentSecond[1],
    				bCurrentSecond[2],
    				bCurrentSecond[3],
    				bytes[13],
    				bytes[14],
    				bytes[15],
    				bytes[16],
    				bytes[17],
    				bytes[18]
    				};
    	}
    	return result;
    }

	@Override
	public double getShowTemperature() {
		return this.showTemperature;
	}

	@Override
	public void setShowTemperature(double temperature) {
		this.showTemperature = temperature;
	}
    
}
