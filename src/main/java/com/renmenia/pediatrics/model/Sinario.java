/*
 * Integer codes 1 to 3 for the usage scenario; RealtimeData and OfflineData default to Normal.
 */
package com.renmenia.pediatrics.model;

/*
* 使用情景
* 
*/
public class Sinario {

	public static final int Normal = 1; // 一般使用
	public static final int KickingQuilt = 2; // 退被子
	public static final int WettingPants = 3; // 尿湿裤子
}
