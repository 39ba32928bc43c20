package com.renmenia.pediatrics.net.model;

public class PushMessageExtra {
	public int childId = 0; // 儿童ID
	public int isAlert = 0; // 是否警告（0：普通推送 1：警告）
	public String accessToken = ""; // 账户token

	/**
	 * Codes start at 1, so the default 0 matches neither.
	 */
	public int msgType = 0; // 推送消息类型（1：警告  2：完成物理退热）

}
