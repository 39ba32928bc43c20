package com.renmenia.pediatrics.net.model;

public class RealtimeStatistics {

	//@formatter:off
	/*
		儿童信息
		儿童的体温
		儿童的湿度
		儿童的环境温度
		发烧间隔
		儿童的最高体温
		儿童的警告程度（0：绿色  1：橙色  2：红色）
		儿童的测量时间
		儿童ID
	 */
	//@formatter:on

	public int id = 0; // 儿童的主键ID
	public Child child = new Child(); // 儿童的信息
	public double temperature = 0.0; // 体温原始值
	public double temperature_show = 0.0; // 体温显示值
	public double humidity = 0.0; // 湿度
	public double roomTemperature = 0.0; // 环境温度
	public int heatInterval = 0; // 发烧间隔
	public double maxTemperature = 0.0; // 儿童的最高体温
	/**
	 * Maps 0, 1, 2 to green, orange, red; the default 0 is green.
	 */
	public int warning = 0; // 儿童的警告程度（0:绿色  1:橙色  2:红色）
	public long measureTime = 0L; // 儿童的测量时间

}
