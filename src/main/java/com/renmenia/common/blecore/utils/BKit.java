/*
 * Stateless static helpers for the BLE layer. They convert integers to and from byte arrays in
 * both byte orders, print byte arrays as hex, count seconds from the fixed time in getBaseTime,
 * format numbers, pick the broadcast with the strongest signal, and start bonding through
 * reflection.
 */
package com.renmenia.common.blecore.utils;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.renmenia.common.blecore.DeviceBroadcast;

import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.Collection;

public class BKit {
    /**
     * Adds serverTimeOffset in milliseconds to the time elapsed since getBaseTime, divides by 1000
     * with truncation toward zero, and narrows the result to int.
     */
    public static int getSecondWithBaseTime(long serverTimeOffset) {
        long nowTime = System.currentTimeMillis();
        long baseTime = getBaseTime();
        int result = (int) ((nowTime - baseTime + serverTimeOffset) / 1000);
        return result;
    }

    public static long getBaseTime() {
        // 2000-01-01 00:00:00.00
        long baseTime = 946656000000l;
        return baseTime;
    }

    /**
     * Byte array parsed into a substring
     *
     * @param src
     *            Byte array and the source
     * @param start
     *            Substring of the starting position
     * @param size
     *            The length of the substring
     */
    public static byte[] subBytes(byte[] src, int start, int size) {
        // Copies src[start] through src[start+size-1]. An out-of-range span throws
        // ArrayIndexOutOfBoundsException, and a negative size throws NegativeArraySizeException.
        byte[] bs = new byte[size];

        for (int i = start; i < start + size; i++) {
            bs[i - start] = src[i];
        }

        return bs;
    }

    /**
     * 获取距离 2000-01-01 00:00:00.00的秒数 byte数组
     *
     * @param second
     * @return 小端 低地址为低位
     */
    public static byte[] secondToBytes(int second) {
        // Finds how many low-order bytes are needed to hold the value. For example, 300 (0x12C)
        // gives (40-23)/8 = 2, so the result is [0x2C,0x01,0,0]. The array always has four bytes,
        // and unwritten bytes stay zero.
        int byteNum = (40 - Integer.numberOfLeadingZeros(second < 0 ? ~second
                : second)) / 8;
        byte[] byteArray = new byte[4];
        for (int n = 0; n < byteNum; n++)
            byteArray[n] = (byte) (second >>> (n * 8));

        return byteArray;
    }

    /**
     * 转uint16
     * @param value
     * @return 大端 低地址为高位
     */
    public static byte[] short2Byte(short value){
        byte[] result = new byte[2];
        // Big-endian: 0x1234 gives [0x12,0x34].
        result[0] = (byte) (value >> 8);
        result[1] = (byte) value;
        return result;
    }

    public static byte loUint16(short v) {
        return (byte) (v & 0xFF);
    }
    public static byte hiUint16(short v)
    {
        return (byte) (v >> 8);
    }
    // buil uint16 大端 高字节在前 低字节在后
    public static short buildUint16(byte hi, byte lo)
    {
        // Masking lo stops sign extension of a negative low byte, and the cast drops any sign bits
        // from hi. For example, hi 0x01 with lo 0xFF gives 0x01FF.
        return (short) ((hi << 8) + (lo & 0xFF));
    }

    /**
     * byte数组转字符串hex
     * @param byteArray 如：[50,06,ca,b6,d6,01]
     * @return
     */
    public static String byte2List(byte[] byteArray){
        if (byteArray == null || byteArray.length == 0) return "";
        String result = "[";
        for (byte b : byteArray) {
            // The mask makes negative bytes print as two hex digits, and single digits get a
            // leading zero. For example, [0x0A,0xFF] gives "[0a,ff]".
            String temp = Integer.toHexString(b & 0xff);
            temp = temp.length() == 1 ? "0" + temp : temp;
            result += temp + ",";
        }
        result = result.substring(0, result.length() - 1) + "]";
        return result;
    }

    /**
     * 单字节转int
     * @param b
     * @return
     */
    public static int byte2Int(byte b){
        return b & 0xFF;
    }

    /**
     * byte[] 转int
     * @param b    大端序  低地址存放数据高位
     *             若b长度为3  则0xFFFFFF即为返回的最大值 0x00FFFFFF 最小值 0x00000000
     * @return
     */
    public static int bytes2Int(byte[] b) {
        // Folds the bytes in big-endian order, so [0x01,0x02,0x03] gives 0x010203. With more than
        // four bytes, only the last four remain.
        int res = 0;
        for (int i = 0; i < b.length; i++) {
            res <<= 8; // 左移8位
            int temp = 0xFF & b[i];
            res |= temp;
        }
        return res;
    }
    /**
     * byte[] 转int
     * @param b    地址存放数据
     * @param hl   true = 小端序  false = 大端序
     * @return
     */
    public static int bytes2Int(byte[] b , boolean hl){
        int n = 0;
        // Shorter input is padded with zeros at the high indices, and more than four bytes throws.
        // With hl true, [0x01,0x02] gives 0x0201; with hl false, it gives 0x01020000.
        byte[] oldBytes = new byte[4];
        for (int i = 0; i<b.length;i++){
            oldBytes[i] = b[i];
        }
        if(hl){
            n = ((oldBytes[0] & 0xff) | ((oldBytes[1] << 8) & 0xff00) | ((oldBytes[2] << 16) & 0xff0000)
                    | ((oldBytes[3] << 24) & 0xffffffff));
        }else{
            n = (((oldBytes[0] << 24) & 0xffffffff) | ((oldBytes[1] << 16) & 0xff0000) | ((oldBytes[2] << 8) & 0xff00)
                    | (oldBytes[3] & 0xff));
        }
        return n;
    }




    /**
     * byte[] 转long
     * @param b
     * @return
     */
    public static long bytes2long(byte[] b) {
        long res = 0l;
        // Always reads exactly the first 8 bytes in big-endian order, so a shorter array throws.
        for (int i = 0; i < 8; i++) {
            res <<= 8; // 左移8位
            long temp = 0xFF & b[i];
            res |= temp;
        }
        return res;
    }


    public static void createBond(BluetoothDevice device) {
        try {
            // 未配对时为10
            if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                // BluetoothDevice.createBond is called through reflection, and only when the
                // device is not bonded. Any exception is printed and swallowed, so callers get no
                // failure signal.
                Method createBondMethod = BluetoothDevice.class
                        .getMethod("createBond");
                Boolean returnValue = (Boolean) createBondMethod
                        .invoke(device);
                Log.e("【createBond】", "开始配对 returnValue:" + returnValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 格式化数值
     * @param paramname
     * @param format  format为"0.00"  保留俩位小数
     * @return
     */
    public static String formatDouble(String paramname, String format) {
        double money;
        try {
            // If parsing or formatting fails, the input string is returned unchanged.
            // DecimalFormat rounds half-even by default, so "3.14159" with "0.00" gives "3.14".
            money = Double.parseDouble(paramname);
            DecimalFormat df = new DecimalFormat(format);
            paramname = df.format(money);

        } catch (Exception e) {
        }
        return paramname;
    }
    /**
     * 格式化数值
     * @param value
     * @param format  format为"0.00"  保留俩位小数
     * @return
     */
    public static Double formatDouble(Double value, String format) {
        try {
            DecimalFormat df = new DecimalFormat(format);
            // Formats and then parses back to round the value. Any exception leaves the original
            // value unchanged.
            value = Double.valueOf(df.format(value));
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * 取信号强度最大的设备
     * @param deviceBroadcasts
     * @return
     */
    public static DeviceBroadcast getHighRssiDevice(Collection<DeviceBroadcast> deviceBroadcasts) {
        // Returns the first element with the highest RSSI; a later equal RSSI does not replace it.
        // An empty collection gives null.
        DeviceBroadcast result = null;
        for (DeviceBroadcast deviceBroadcast : deviceBroadcasts) {
            if (result == null) {
                result = deviceBroadcast;
            } else {
                if (result.getRssi() < deviceBroadcast.getRssi()) {
                    result = deviceBroadcast;
                }
            }
        }
        return result;
    }

    // 一个字节转8位数组，高位在前
    public static byte[] getBooleanArray(byte b)
    {
        byte[] array = new byte[8];
        // Fills the array from the last index, so index 0 is the most significant bit: 0x05 gives
        // [0,0,0,0,0,1,0,1]. The arithmetic shift only fills bits that have already been read, so
        // negative bytes decode correctly.
        for (int i = 7; i >= 0; i--) {
            array[i] = (byte)(b & 1);
            b = (byte) (b >> 1);
        }
        return array;
    }
}
