package com.renmenia.pediatrics.net.model;

// 登陆帐户的详情
public class AccountInfo {

	//@formatter:off
	/*
		账号ID
		手机号
		账号密码
		显示 华氏度 / 摄氏度（0：摄氏度， 1：华氏度）
		高温提醒（0：关闭 1：开启）
		高温报警阀值（保留一位小数点）
	 */
	//@formatter:on

	public int accountId = 0; // 用户ID
	public String cellphone = ""; // 手机号码
	public String password = ""; // 密码
	public int temperatureUnit = 0; // 温度单位（0：摄氏度， 1：华氏度）
	public int highTemperatureAlarm = 0; // 温度告警（0：关闭 1：开启）
	/**
	 * Kept to one decimal place, e.g. 38.5; it is a float, so compare with a tolerance.
	 */
	public float highTemperatureThreshold = 0f; // 温度告警阀值（保留一位小数点）

}
