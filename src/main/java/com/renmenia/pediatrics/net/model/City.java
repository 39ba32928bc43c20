/*
 * Serializable address entry linked to its parent through parent_id; GetCity nests a list of these
 * under a higher-level entry. toString prints all three fields.
 */
package com.renmenia.pediatrics.net.model;

import java.io.Serializable;

public class City implements Serializable {

	public String city_id = ""; // 医院添加地址时，地址二级的ID
	public String parent_id = ""; // 城市的父ID或省的父ID
	public String name = ""; // 地址（湖北省、武汉市）

	public City() {
		super();
	}

	@Override
	public String toString() {
		return "City [city_id=" + city_id + ", parent_id=" + parent_id + ", name=" + name + "]";
	}

}
