/*
 * Serializable doctor profile with every field held as a String, including ids, gender and the
 * focus and patient flags. Every field defaults to an empty string, so an absent value reads as ""
 * rather than null. toString output begins with "Search" and does not include department_id or
 * level_name, so those two never appear in printed output.
 */
package com.renmenia.pediatrics.net.model;

import java.io.Serializable;

public class Doctor implements Serializable {
	//@formatter:off
	/*
		医生姓名，或者登录名
		医生头像
		医生是否已经加关注，1： 表示已关注，0：表示未关注，-1表示本人，或者不存在用户id，如果为空的话，表示未登录状态
	 */
	//@formatter:on

	public String name = ""; // 用户姓名（医生姓名）
	public String doctor_id = ""; // 医生ID
	public String tx = ""; // 医生头像
	public String remark = ""; // 备注
	public String gender = ""; // 性别（1：男 ，2，女）
	public String department_name = ""; // 科室名
	public String department_id = "";
	public String hospital_name = ""; // 医院名称
	public String shen_id = ""; // 省
	public String city_id = ""; // 市
	public String good_at = ""; // 擅长
	public String erweima = ""; // 二维码
	/**
	 * Kept apart from good_at; both fields exist side by side and toString prints both.
	 */
	public String goodat = "";
	public String is_focus = "";
	public String is_patient = "";
	public String true_name = "";
	public String level_name = "";

	public Doctor() {
		super();
	}

	@Override
	public String toString() {
		return "Search [name=" + name + ", doctor_id=" + doctor_id + ", tx=" + tx + ", remark=" + remark + ", gender="
				+ gender + ", department_name=" + department_name + ", hospital_name=" + hospital_name + ", shen_id="
				+ shen_id + ", city_id=" + city_id + ", good_at=" + good_at + ", erweima=" + erweima + ", goodat="
				+ goodat + ", is_focus=" + is_focus + ", is_patient=" + is_patient + ", True_name=" + true_name + "]";
	}

}
