package com.renmenia.pediatrics.net.model;

public class Talk {

	/**
	 * Text, "1" for a user message and "2" for a doctor's.
	 */
	public String author = ""; // (1:用户的聊天 2:医生的聊天)
	public String doctor_name = ""; // 医生姓名
	public String doctor_id = ""; // 医生ID
	public String tx = ""; // 图像
	public String type = ""; // 聊天类型（img, word）
	public String content = ""; // 返回的图片url地址， 返回的文字
	public String user_name = ""; // 用权限的姓名
	public String user_id = ""; // 用户权限的ID
	public String avatar = ""; // 图像

}
