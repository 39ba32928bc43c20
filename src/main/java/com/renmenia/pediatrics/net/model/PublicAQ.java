package com.renmenia.pediatrics.net.model;

/*
* 公共问答
*/
public class PublicAQ {
	/**
	 * Thumbnail may be an image or a video address.
	 */
	public int id = 0; // 表主键ID
	public String title = ""; // 标题
	public String thumbnail = ""; // 网络图片、视频
	public String summary = ""; // 内容摘要

}
