package com.renmenia.pediatrics.net.model;

import com.renmenia.pediatrics.model.Sinario;

/*
 * 需要上传到在线服务器的体温
 */
public class Temperature {

	//@formatter:off
	/*
		设备MAC地址，格式：xxxxxxxxxxxx
		测量时间（单位：毫秒）
		体温原始值（保留两位小数点）
		用于图表显示的体温值（保留两位小数点）
		湿度（保留两位小数点）
		环境温度（保留两位小数点）
		使用场景（1：一般使用 2：退被子 3：尿湿）
	 */
	//@formatter:on

	public String mac = ""; // 设备的MAC地址，格式：xxxxxxxxxxxx
	public long measureTime = 0L; // 测量时间
	/**
	 * Values keep two decimals, e.g. 37.25; RealtimeData.getTemperature fills every field here.
	 */
	public double temperature = 0.00; // 体温原始值
	public double showTemperature = 0.00;// 用于图表显示的体温值
	public double humidity = 0.0; // 湿度
	public double roomTemperature = 0.0; // 环境温度
	public int sinario = Sinario.Normal; // 使用情景

}
