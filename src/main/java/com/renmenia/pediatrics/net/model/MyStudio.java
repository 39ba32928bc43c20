package com.renmenia.pediatrics.net.model;

/*
* 我的工作室
* 
*/
public class MyStudio {
	/**
	 * Id starts at 0 and every string starts empty.
	 */
	public int id = 0; // 工作室ID
	public String name = ""; // 姓名
	public String avatarUrl = ""; // 图像
	public String summary = ""; // 摘要

}
