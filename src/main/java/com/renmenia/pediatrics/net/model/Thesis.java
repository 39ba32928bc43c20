package com.renmenia.pediatrics.net.model;

/*
* 首页文献、研讨会、文库中精选文章
* 
*/
public class Thesis {
	/**
	 * Same field set as PublicAQ and Video.
	 */
	public int id = 0; // 表主键ID
	public String title = ""; // 标题
	public String thumbnail = ""; // 网络图片、视频
	public String summary = ""; // 内容摘要
}
