/*
 * Collects the raw bytes of one device reply and decodes them. The array constructor and
 * addResponse append bytes to rawList and re-run parseData. parseData checks the first byte, reads
 * the event code at index 8 and the 16-bit total length at indexes 2–3, and copies everything from
 * index 9 onward into dataArray once the byte count equals that length. Callers poll isFinish
 * between chunks, then call the getter that matches getCode; a getter whose code does not match
 * logs and returns an empty or zero value. clean resets all state so the same instance can collect
 * the next reply.
 */
package com.renmenia.common.blecore.mh80n;

import android.util.Log;

import com.renmenia.common.blecore.interfaces.IEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 事件信息（如系统ID）
 * 
 */
public class Event_MH80N implements IEvent{

	/**
	 * Expected value of byte 0; parseData sets isLegally from it but still parses a packet that
	 * fails the check.
	 */
	private final static byte MagicNumber = (byte)0xFE;
	private final static int Index_MagicNumber = 0;
	private final static int Index_LengthHigh = 2;
	private final static int Index_LengthLow = 3;
	/**
	 * Header occupies indexes 0–8 with the event code last, so result data starts at index 9.
	 */
	private final static int Index_Code = 8;
	private final static int Index_ResultData = 9;

	// Commend EvtCode
	public static final byte TEMP_MEAS = 0x01;
	public static final byte BATT_PERCENT = 0x02;
	public static final byte TEMP_MODIF = 0x03;
	public static final byte HIS_TOTAL = 0x04;
	public static final byte HIS_DATA = 0x05;
	public static final byte	EVTCODE_CONN_STATUS = 0x06;
	public static final byte GET_DEVICE_NAME = 0x07;
	/**
	 * Codes 0x80 and above are negative as bytes; code holds the sign-extended int, so comparing
	 * it with these byte constants still matches (0x80 is -128 on both sides).
	 */
	public static final byte SYSTEM_ID = (byte)0x80;
	public static final byte FIRMWARE_VER = (byte)0x81;
	public static final byte HARDWARE_VER = (byte)0x82;
	public static final byte HARDWARE_VER_NEW = (byte)0x83;
	public static final byte TEST = (byte)0xF0;

    private int length = 0;//返回包的有效长度(包括doc中的字节0~N-1)
    private ArrayList<Byte> rawList = new ArrayList<Byte>();//原始返回数据的集合

    /**
     * Starts true so an empty instance reads as finished; parseData sets it false while fewer
     * bytes than the declared length have arrived.
     */
    private boolean isFinish = true;//是否接收完毕(true = 接收完毕)
    private boolean isLegally = false;//数据包是否合法(true = 合法)
    private int code = 0;//EvtCode
    /**
     * Stays null until the packet is complete; getters that index into it need a finished packet
     * of the right code.
     */
    private byte[] dataArray;//RESULT_DATA

    /**
     * Leaves rawList empty; addResponse must then supply at least the 9 header bytes before
     * parseData can read index 8.
     */
    public Event_MH80N() {
    	code = 0;
    }
    
	/**
	 * 构造方法
	 * @param bResult 第一次返回的原始数据
	 */
	public Event_MH80N(byte[] bResult) {
		for(byte b : bResult) {
			this.rawList.add(b);
		}
		parseData();
	}

    /**
     * 是否接收完毕
     */
    @Override
    public boolean isFinish() {
    	return this.isFinish;
    }

    /**
     * 清空数据，以便于复用此实例
     */
    @Override
    public void clean() {
		this.isFinish = true;
		this.isLegally = false;
    	this.length = 0;
    	this.rawList = new ArrayList<Byte>();
    	this.dataArray = null;
    	this.code = 0;
    }
    
    /**
     * 数据包是否合法
     * @return 是否合法(true = 合法)
     */
    @Override
    public boolean isLegally() {
    	return this.isLegally;
    }
    
    @Override
    public int getCode() {
    	return this.code;
    }

    @Override
    public byte[] getData() {
    	return this.dataArray;
    }

    /**
     * 添加数据(包括第一次返回的以及余下的)
     * @param bResult
     */
    @Override
    public void addResponse(byte[] bResult) {
    	// Each chunk is appended and the whole list is re-parsed, so header fields always come
    	// from the first bytes and completeness is re-checked on every call.
    	for(byte b : bResult) {
    		this.rawList.add(b);
    	}
    	parseData();
    }
    

    /**
     * 解析数据包
     */
	private void parseData() {
    	//合法性
    	this.isLegally = (this.rawList.get(Index_MagicNumber).equals(MagicNumber));
    	
    	// Needs at least 9 collected bytes, or get throws IndexOutOfBoundsException; Byte unboxing
    	// to int keeps the sign.
    	this.code = this.rawList.get(Index_Code);

    	//完整性
    	this.length = (this.rawList.get(Index_LengthHigh) & 0xFF) * 0x100 + (this.rawList.get(Index_LengthLow) & 0xFF);
    	// Length counts the whole packet, header included: bytes 2–3 = 0x00,0x0D give 13, so a
    	// 9-byte first chunk leaves isFinish false and 4 more bytes make it true with a 4-byte
    	// dataArray. Only an exact match counts; a longer list stays unfinished.
    	this.isFinish = (this.rawList.size() == this.length);
    	
    	//如果完整就解析RESULT_DATA
    	if(this.isFinish) {
    		// subList is a view over rawList, so its bytes are copied into a fresh array here.
    		List<Byte> dataList = this.rawList.subList(Index_ResultData, this.rawList.size());
    		this.dataArray = new byte[dataList.size()];
    		for(int it = 0; it < dataList.size(); it++) {
    			byte bData = dataList.get(it);
    			this.dataArray[it] = bData;
    		}
    	}
    }
    
    /**
     * id
     */
    @Override
    public String getSystemId() {
    	String result = "";
    	if(this.code == SYSTEM_ID) {
        	StringBuffer sb = new StringBuffer();
    		// Walks dataArray from its end, writing each byte as two lowercase hex digits joined
    		// by colons: data {0x01, 0xAB} gives "ab:01".
    		for(int it = this.dataArray.length - 1; it >= 0; it--) {
    			String hex = Integer.toHexString((int)(dataArray[it] & 0xFF));
    			if(hex.length() == 1) {
    				hex = "0" + hex;
    			}
    			if(it > 0) {
	    			sb.append(hex + ":");
    			} else {
	    			sb.append(hex);
    			}
    		}
    		result = sb.toString();
    	} else {
    		Log.e("【getSystemId Error】", "code:" + this.code);
    	}
    	return result;
    }

    @Override
    public String getFirmwareVersion() {
		String result = "";
    	if(this.code == FIRMWARE_VER) {
    		// Decodes with the platform default charset and trims surrounding whitespace.
    		result = new String(dataArray).trim();
    	} else {
    		Log.e("【getFirmwareVersion Error】", "code:" + this.code);
    	}
    	return result;
    }

	@Override
	public String getHardwareVersion() {
		String result = "";
    	// 旧版暂时兼容
    	if(this.code == HARDWARE_VER || this.code == HARDWARE_VER_NEW) {
    		// Both the old and the new hardware-version codes are accepted.
    		result = new String(dataArray).trim();
    	} else {
    		Log.e("【getHardwareVersion Error】", "code:" + this.code);
    	}
    	return result;
	}

    @Override
	public byte[] getCalibrationTemp() {
		byte[] result = new byte[0];
    	if(this.code == TEMP_MODIF) {
    		result = dataArray;
    	} else {
    		Log.e("【getCalibrateTemp Error】", "code:" + this.code);
    	}
    	return result;
	}

	@Override
	public int getHistoryDataCount() {
		int result = 0;
    	if(this.code == HIS_TOTAL) {
    		// Count is little-endian in bytes 0–1: {0x2C, 0x01} gives 0x012C = 300; needs at least
    		// 2 data bytes.
    		result = (dataArray[1] & 0xFF) * 0x100 + (dataArray[0] & 0xFF);
    	} else {
    		Log.e("【getHistoryDataCount Error】", "code:" + this.code);
    	}
    	return result;
	}
	
	@Override
	public int getHistoryDataSize() {
		int result = 0;
    	if(this.code == HIS_TOTAL) {
    		// Same little-endian layout in bytes 2–3, so a HIS_TOTAL payload needs at least 4
    		// bytes.
    		result = (dataArray[3] & 0xFF) * 0x100 + (dataArray[2] & 0xFF);
    	} else {
    		Log.e("【getHistoryDataSize Error】", "code:" + this.code);
    	}
    	return result;
	}
    
    @Override
	public int getBattery() {
		int result = 0;
    	if(this.code == BATT_PERCENT) {
    		// Masked to 0–255 so a byte above 127 is not read as negative.
    		result = dataArray[0] & 0xFF;
    	} else {
    		Log.e("【getBattery Error】", "code:" + this.code);
    	}
    	return result;
	}
    
    @Override
	public byte[] getSamplingRawData() {
		byte[] result = new byte[0];
		// Returns data only for code 0, a value none of the named event codes use.
		if(this.code == 0) {
    		result = dataArray;
    	} else {
    		Log.e("【getSamplingRawData Error】", "code:" + this.code);
    	}
    	return result;
	}

	@Override
	public boolean getCalibrationTimeSuccess() {
		// Always reports success without looking at the packet.
		return true;
	}

	@Override
	public String getDeviceName() {
		String result = "";
		if(this.code == GET_DEVICE_NAME) {
    		result = new String(dataArray).trim();
    	} else {
    		Log.e("【getDeviceName Error】", "code:" + this.code);
    	}
    	return result;
	}

}
