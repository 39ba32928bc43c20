/*
 * Single-method callback that receives a selected start and end time as strings.
 */
package com.renmenia.pediatrics.interfaces;

public interface TimeSelectBack {
	public void timeCallBack(String starttime, String endtime);
}
