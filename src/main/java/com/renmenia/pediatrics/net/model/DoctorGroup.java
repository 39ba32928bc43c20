package com.renmenia.pediatrics.net.model;

/*
* 备注的医生分组
* 
*/
public class DoctorGroup {
	public String group_name = ""; // 组名
	/**
	 * own_id identifies the group; there is no separate id field.
	 */
	public String own_id = ""; // 组ID
}
