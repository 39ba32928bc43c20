/*
 * Static helpers that look up a GATT characteristic by UUID in a given service, optionally set its
 * value, and pass it to BluetoothGatt for an asynchronous read or write. readDeviceBaseInfo and
 * writeCommCharstic resolve the characteristic and delegate to readCharstic and writeCharstic,
 * which check only for null arguments.
 */
package com.renmenia.common.blecore.utils;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Build;

import java.util.UUID;

/**  
* @Description: 
*  蓝牙的读写操作
*/
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class ReadWriteHandler {

    /**
     * 自定义读的方法,也可以用系统提供的方法:mBluetoothGatt.readCharacteristic();
     * 只要参数不为空就返回true，不看系统方法的返回值
     */
	public static boolean readCharstic(BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic readCharacteristic) {
		boolean status = false;
		if (mBluetoothGatt != null && readCharacteristic != null) {
			// The platform call's own boolean result is not kept, so true means only that the
			// request was issued; the data itself arrives later through the GATT callback.
			mBluetoothGatt.readCharacteristic(readCharacteristic);
			status = true;
		}
		return status;
	}

    /**
     * 读取设备基本信息
     */
	public static boolean readDeviceBaseInfo(BluetoothGatt mBluetoothGatt, BluetoothGattService mBaseService, UUID deviceServiceUUID) {

		// If the service has no characteristic with this UUID, the null result makes readCharstic
		// return false.
		BluetoothGattCharacteristic mReadService = mBaseService.getCharacteristic(deviceServiceUUID);
		return readCharstic(mBluetoothGatt, mReadService);
	}

    /**
     * 自定义写的方法,也可以用系统提供的方法:mBluetoothGatt.writeCharacteristic(mWriteCommCharacteristic);
     * 只要参数不为空就返回true，不看系统方法的返回值
     *
     * @param characteristic
     */
	public static boolean writeCharstic(BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic characteristic) {
		boolean status = false;
		if (mBluetoothGatt != null && characteristic != null) {
			mBluetoothGatt.writeCharacteristic(characteristic);
			status = true;
		}
		return status;
	}

    /**
     * 写不同的值
     *
     * @Description:用于写与设备通信的指令
     */
	public static boolean writeCommCharstic(BluetoothGatt mBluetoothGatt, BluetoothGattService mWriteService, UUID writeServiceUUID, byte[] value) {
		BluetoothGattCharacteristic mWriteCommCharacteristic = mWriteService.getCharacteristic(writeServiceUUID);
		// The value is stored on the characteristic first because writeCharacteristic sends
		// whatever value the characteristic holds at that moment.
		mWriteCommCharacteristic.setValue(value);
		return writeCharstic(mBluetoothGatt, mWriteCommCharacteristic);
	}


}
