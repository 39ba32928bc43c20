package com.renmenia.pediatrics.net.model;

import java.io.Serializable;

public class Msg implements Serializable {

	/*
	 OwnID：消息接收人ID
	 Type：消息类型（user：用户  system:系统 ）
	 Title：消息标题
	 System_id：系统推送ID
	 Content：消息内容
	 status：状态(1：已读 0：未读)
	 Time：消息时间
	 */

	public String own_id = ""; // 消息接收人ID
	public String type = ""; // 消息类型
	public String title = ""; // 消息标题
	/**
	 * Holds the System_id from the note above.
	 */
	public String release_id = ""; // System_id ：系统推送ID
	public String content = ""; // 消息内容
	/**
	 * Text, "1" for read and "0" for unread.
	 */
	public String status = ""; // 状态 ，1：已读 ，0：未读
	public String time = ""; // 消息时间

	public Msg() {
		super();
	}

}
