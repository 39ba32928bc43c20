/*
 * Higher-level address entry whose area list holds its child City entries. The list starts empty
 * rather than null, and toString prints it through each City's own toString.
 */
package com.renmenia.pediatrics.net.model;

import java.io.Serializable;
import java.util.ArrayList;

public class GetCity implements Serializable {

	public String city_id = ""; // 医院添加地址时，地址二级的ID
	public String parent_id = ""; // 城市的父ID或省的父ID
	public String name = ""; // 地址（湖北省、武汉市）
	public ArrayList<City> area = new ArrayList<>(); // 城市地址的二级集合

	public GetCity() {
		super();
	}

	@Override
	public String toString() {
		return "GetCity [city_id=" + city_id + ", parent_id=" + parent_id + ", name=" + name + ", area=" + area + "]";
	}

}
