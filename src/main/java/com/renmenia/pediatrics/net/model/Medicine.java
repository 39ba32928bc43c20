package com.renmenia.pediatrics.net.model;

//@formatter:off
/*
	 药物的id
	 药物的名字
	 是否选中（0：否 1：是）
	 是否自定义的药物（0：否 1：是）
 */
//@formatter:on
public class Medicine {
	public int medId = 0; // 药物ID
	/**
	 * No default, so name is null until set, unlike most fields here.
	 */
	public String name; // 药物的名字
	public boolean isCheck = false; // 是否选中这个药物
	public int buildIn = 0; // 是否自定义的药物（0：否 1：是）
}
