/*
 * Holds one child's highest temperature with its time as a string; the no-arg constructor leaves
 * the defaults 0, empty string and 0.0.
 */
package com.renmenia.pediatrics.model;

/*
* 最高体温、时间
* 
*/
public class MaxTempstamp {
	public int childId = 0; // 孩子id
	public String time = ""; // 测量时间
	public double temp = 0.0; // 体温值

	public MaxTempstamp() {
		super();
	}

	public MaxTempstamp(int childId, String time, double temp) {
		super();
		this.childId = childId;
		this.time = time;
		this.temp = temp;
	}

}
