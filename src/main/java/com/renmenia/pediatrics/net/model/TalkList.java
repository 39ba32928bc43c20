package com.renmenia.pediatrics.net.model;

public class TalkList {

	public String doctor_id = ""; // 医生ID
	/**
	 * Unread count as text; parse it before comparing with zero.
	 */
	public String miss_show_count = ""; // 会话未读消息数量
	public String name = ""; // 医生姓名
	public String tx = ""; // 图像
	public String user_id = ""; // 发送对象
	public String hospital_name = ""; // 医院名称
	public String department_name = ""; // 科室名成

}
