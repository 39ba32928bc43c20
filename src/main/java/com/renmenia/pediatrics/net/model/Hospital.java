/*
 * Serializable hospital entry keyed by own_id and placed by province and city ids. All four values
 * are Strings that default to empty, and toString prints all four.
 */
package com.renmenia.pediatrics.net.model;

import java.io.Serializable;

public class Hospital implements Serializable {

	public String own_id = ""; // 医院ID
	public String shen_id = ""; // 省ID
	public String city_id = ""; // 市ID
	public String hospital_name = ""; // 医院名

	public Hospital() {
		super();
	}

	@Override
	public String toString() {
		return "Hospital [own_id=" + own_id + ", shen_id=" + shen_id + ", city_id=" + city_id + ", hospital_name="
				+ hospital_name + "]";
	}

}
