/*
 * Serializable account record holding the id, phone number, password and temperature unit and
 * alarm settings. Every field starts at zero or an empty string, and toString lists each one.
 */
package com.renmenia.common.net.model;

import java.io.Serializable;

/**
 * 账号信息实体。
 */
public class AccountInfo implements Serializable {

	public int accountId = 0;

	public String cellphone = "";

	public String password = "";

	public int temperatureUnit = 0;

	public int highTemperatureAlarm = 0;

	public float highTemperatureThreshold = 0;

	@Override
	public String toString() {
		return "AccountInfo [accountId=" + accountId + ", cellphone="
				+ cellphone + ", password=" + password + ", temperatureUnit="
				+ temperatureUnit + ", highTemperatureAlarm="
				+ highTemperatureAlarm + ", highTemperatureThreshold="
				+ highTemperatureThreshold + "]";
	}
}
