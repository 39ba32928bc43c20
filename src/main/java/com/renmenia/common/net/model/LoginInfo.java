/*
 * Serializable result of a login: the account, access token, children and their live measurements,
 * plus a refresh interval. Nested objects and lists are created up front, so readers get empty
 * values rather than null before data is filled in.
 */
package com.renmenia.common.net.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 登录信息实体。
 */
public class LoginInfo implements Serializable {

	public AccountInfo account = new AccountInfo();

	public String accessToken = "";

	public ArrayList<Family> children = new ArrayList<Family>();

	public ArrayList<RealtimeStatistics> measuring = new ArrayList<RealtimeStatistics>();

	/** 刷新间隔. */
	public int realTimeMonitRefreshRate = 0;

	@Override
	public String toString() {
		return "LoginInfo [account=" + account + ", accessToken="
				+ accessToken + ", children=" + children + ", measuring="
				+ measuring + ", realTimeMonitRefreshRate="
				+ realTimeMonitRefreshRate + "]";
	}
}
