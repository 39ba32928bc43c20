package com.renmenia.pediatrics.model;

/**
 * Every field except medicine and type is text, so numbers such as age and weight must be parsed.
 */
public class ChildInfo {
	public String id = ""; // 表主键

	public String uid = ""; // 用户ID

	public String name = ""; // 姓名

	public String sex = ""; // 性别

	public String age = ""; // 年龄

	public String height = ""; // 身高

	public String weight = ""; // 体重

	public String birthday = ""; // 生日

	public String avatar = ""; // 图像原图地址

	public String thumb = ""; // 图像缩略图地址

	public String time = ""; // 修改时系统时间

	/**
	 * Holds "0" or "1" as text, not a boolean.
	 */
	public String defaults = ""; // 是否默认小孩(0:否 1:是 默认0)

	public int medicine = 0; // 上次所选药物

	public int type = 0; // 0:正常 1:惊觉 2:易抽筋
}
