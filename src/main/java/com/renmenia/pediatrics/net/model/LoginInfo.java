package com.renmenia.pediatrics.net.model;

import java.util.ArrayList;

// 登陆成功后返回的数据
public class LoginInfo {

	//@formatter:off
	/*
		用户帐户详情
		访问令牌
		登陆帐户的儿童信息
	 */
	//@formatter:on

	public AccountInfo account = new AccountInfo(); // 用户帐户详情
	public String accessToken = ""; // 访问令牌
	public ArrayList<Child> children = new ArrayList<Child>(); // 孩子的数据集合
	/**
	 * Live statistics per child; both lists start empty rather than null.
	 */
	public ArrayList<RealtimeStatistics> measuring = new ArrayList<RealtimeStatistics>(); // 孩子当前实时统计数据集合
	public int realTimeMonitRefreshRate = 0;
}
