/*
 * Department entry with a parent id and a selection status held as a string.
 */
package com.renmenia.pediatrics.net.model;

public class SelecteDisease {

	public String department_name = ""; // 科室名
	public String parent_id = ""; // 科室父ID
	public String status = ""; // 选中状态
	public String own_id = ""; // 科室id

	public SelecteDisease() {
		super();
	}

}
