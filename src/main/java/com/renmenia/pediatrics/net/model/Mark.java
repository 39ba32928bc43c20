package com.renmenia.pediatrics.net.model;

/*
* 备注
* 
*/
public class Mark {
	/**
	 * These constants are the values for type below; the default 0 matches none.
	 */
	public static final int Type_Take_Medicine = 1; // 吃药
	public static final int Type_Physical_Cooling = 2; // 物理退热
	public static final int Type_Remark = 3; // 普通备注

	//@formatter:off
	/*
		备注ID
		备注内容
		备注时间（单位：毫秒）
		类型（1：吃药  2：物理退热  3：备注）
	 */
	//@formatter:on

	public int markId = 0; // 备注的ID
	public String content = ""; // 备注的内容
	public long time = 0L; // 备注的时间
	public int type = 0; // 备注的类型（1：吃药 2：物理退热 3：备注）

}
