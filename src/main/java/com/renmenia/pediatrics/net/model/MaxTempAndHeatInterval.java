/*
 * Pairs a peak temperature with an integer fever interval, both zero by default.
 */
package com.renmenia.pediatrics.net.model;

/*
* 某一段时间内（如：1小时）最高温度的数据
* 
*/
public class MaxTempAndHeatInterval {
	public double maxTemp = 0.0; // 最高体温
	public int heatInterval = 0; // 发烧间隔
}
