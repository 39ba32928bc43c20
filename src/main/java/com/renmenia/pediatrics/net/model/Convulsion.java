package com.renmenia.pediatrics.net.model;

/*
* 抽搐接口
* 
*/
public class Convulsion {
	/**
	 * Begin and end times of one convulsion; both default to 0.
	 */
	public long beginTime = 0L; // 开始时间
	public long endTime = 0L; // 结束时间
}
