package com.renmenia.pediatrics.net.model;

import java.io.Serializable;

public class Child implements Serializable {

	/**
	 * Fixed id; changing it stops previously serialized Child objects from being read back.
	 */
	private static final long serialVersionUID = 4943074043566208413L;

	//@formatter:off
	/*
		 儿童ID
		 儿童姓名
		 儿童性别（0：保密  1：男  2：女）
		 出生日期（单位：毫秒）
		 身高
		 体重
		 头像  如果为空，使用默认头像
		 高温惊觉模式（联网用的）
		 易抽筋模式（联网用的）
	 */
	//@formatter:on
	public int childId = 0; // 儿童的ID
	public String name = ""; // 儿童的姓名
	public int sex = 0; // 性别（0：保密 1：男 2:女）
	public long birthday = 0L; // 出生日期（毫秒）
	public double height = 0.0; // 身高
	public double weight = 0.0; // 体重
	public String avatarUrl = ""; // 头像

	public boolean jingJueLishi = false; // 惊觉历史（联网用）
	public boolean jingJueYiChuanShi = false; // 是否易抽搐（联网用）

	@Override
	public String toString() {
		// Leaves out the two jingJue flags.
		return "Child [childId=" + childId + ", name=" + name + ", sex=" + sex + ", birthday=" + birthday + ", height="
				+ height + ", weight=" + weight + ", avatarUrl=" + avatarUrl + "]";
	}

}
