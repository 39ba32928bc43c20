package com.renmenia.pediatrics.net.model;

import java.io.Serializable;

/**
 * Server parameters of kick-quilt monitoring, cached in ACache "KickQuiltInfo". The defaults are
 * the monitors' own.
 */
public class KickingQuiltParam implements Serializable {

	public int param1 = 5; // 稳定所需分钟数
	public int param2 = 30; // 修正温度值 ℃
	public int param3 = 10; // 取温度值的组数
	public double param4 = 0.1; // 稳定时允许的温度差
	public double param5 = 2.0; // 低于最高值多少度算蹬被

	public KickingQuiltParam() {
		super();
	}

	@Override
	public String toString() {
		return "KickingQuiltParam [param1=" + param1 + ", param2=" + param2 + ", param3=" + param3 + ", param4="
				+ param4 + ", param5=" + param5 + "]";
	}

}
