package com.renmenia.pediatrics.net.model;

/*
* 一系列的体温
* 
*/
public class BriefTemperature {
	public long measureTime = 0L; // 测量时间
	public double temperature = 0.0; // 体温值
	public double humidity = 0.0; // 湿度
	public double oldTemperature = 0.0; // 体温原始值
	public boolean isJinJueStart; // 是否惊觉模式的开始
	public boolean isJinJueEnd; // 是否惊觉模式的结束
	/**
	 * -1 marks a point outside any run; isJinJueStart and isJinJueEnd flag its edges.
	 */
	public int jinjueIndex = -1; // 表示惊觉模式中的第几个点，从0开始
}
