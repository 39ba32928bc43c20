package com.renmenia.pediatrics.net.model;

// 推送消息数据
public class PushMessage {

	//@formatter:off
	/*
		推送消息标题
		推送消息内容
		推送时间（单位：毫秒）
	 */
	//@formatter:on

	public String title = ""; // 标题
	public String content = ""; // 内容
	/**
	 * In milliseconds, per the note above.
	 */
	public long pushTime = 0L; // 推送时间

}
