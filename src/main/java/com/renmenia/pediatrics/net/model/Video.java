package com.renmenia.pediatrics.net.model;

/*
* 视频、公共问答、科学育儿
* 
*/
public class Video {
	/**
	 * Same field set as Thesis and PublicAQ; id starts at 0.
	 */
	public int id = 0; // 表主键ID
	public String title = ""; // 标题
	public String thumbnail = ""; // 网络图片、视频
	public String summary = ""; // 内容摘要
}
