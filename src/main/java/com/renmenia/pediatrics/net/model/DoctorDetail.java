/*
 * Doctor detail response in which doctor_id is an int, unlike the String id in Doctor; the other
 * fields are Strings. toString prints every field.
 */
package com.renmenia.pediatrics.net.model;

/*
* 查看医生详情出的Json
* 
*/
public class DoctorDetail {
	/**
	 * Defaults to 0, so a missing id can't be told apart from an id of 0.
	 */
	public int doctor_id = 0; // ID;
	public String name = ""; // 姓名
	public String tx = ""; // 用户图像
	public String department_name = ""; // 科室名
	public String hospital_name = ""; // 医院名
	public String remark = ""; // 备注
	public String goodat = ""; // 擅长
	public String is_focus = ""; // 是否已经关注，0表示未关注，1表示已经关注

	public DoctorDetail() {
		super();
	}

	@Override
	public String toString() {
		return "DoctorDetail [doctor_id=" + doctor_id + ", name=" + name + ", tx=" + tx + ", department_name="
				+ department_name + ", hospital_name=" + hospital_name + ", remark=" + remark + ", goodat=" + goodat
				+ ", is_focus=" + is_focus + "]";
	}
}
