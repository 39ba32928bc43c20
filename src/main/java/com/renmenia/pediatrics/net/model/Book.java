package com.renmenia.pediatrics.net.model;

/*
* 育幼宝典、文献、专业视频
* 
*/
public class Book {
	/**
	 * Same field set as PublicAQ, Thesis and Video, plus authors.
	 */
	public int id = 0; // 表主键ID
	public String title = ""; // 标题
	public String thumbnail = ""; // 网络图片、视频
	public String summary = ""; // 内容摘要
	public String authors = ""; // 作者

}
