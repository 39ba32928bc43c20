/*
 * Per-day history summary for one child: the child, the day's highest temperature, a fever flag
 * and count, and whether marks exist. Because it is Serializable, the Child it holds must be too,
 * and Child implements Serializable. The getters and setters read and write the same public
 * fields, so both ways of access see the same values. jingJue has no accessor and toString leaves
 * it out.
 */
package com.renmenia.pediatrics.net.model;

import java.io.Serializable;

// 历史里面需要的一些数据
public class HistoryInfo implements Serializable {
	private static final long serialVersionUID = 4884526592151584008L;
	public Child child = new Child(); // 孩子
	public double maxTemperature = 0.0; // 最高体温
	public int fevered = 0; // 是否发烧，0否，1是
	public long timeOfDayStart = 0L; // 当天时间
	public int hasMarks = 0; // 是否有备注 , 0 否，1是
	public int feveredCount = 0; // 发烧次数
	public boolean jingJue = false; // 惊觉模式

	public Child getChild() {
		return child;
	}

	public void setChild(Child child) {
		this.child = child;
	}

	public double getMaxTemperature() {
		return maxTemperature;
	}

	public void setMaxTemperature(double maxTemperature) {
		this.maxTemperature = maxTemperature;
	}

	public int getFevered() {
		return fevered;
	}

	public void setFevered(int fevered) {
		this.fevered = fevered;
	}

	public long getTimeOfDayStart() {
		return timeOfDayStart;
	}

	public void setTimeOfDayStart(long timeOfDayStart) {
		this.timeOfDayStart = timeOfDayStart;
	}

	public int getHasMarks() {
		return hasMarks;
	}

	public void setHasMarks(int hasMarks) {
		this.hasMarks = hasMarks;
	}

	public int getFeveredCount() {
		return feveredCount;
	}

	public void setFeveredCount(int feveredCount) {
		this.feveredCount = feveredCount;
	}

	@Override
	public String toString() {
		return "HistoryInfo [child=" + child + ", maxTemperature=" + maxTemperature + ", fevered=" + fevered
				+ ", timeOfDayStart=" + timeOfDayStart + ", hasMarks=" + hasMarks + ", feveredCount=" + feveredCount
				+ "]";
	}

}
