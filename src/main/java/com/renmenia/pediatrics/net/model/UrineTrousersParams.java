package com.renmenia.pediatrics.net.model;

import java.io.Serializable;

/**
 * Server parameters of wet-pants monitoring, cached in ACache "WetPantsInfo". The defaults are the
 * monitor's own.
 */
public class UrineTrousersParams implements Serializable {

	public int param1 = 5; // 稳定所需分钟数
	public int param2 = 10; // 取湿度值的组数
	public double param3 = 1; // 稳定时允许的湿度差
	public double param4 = 10; // 高于最低值多少算尿湿

	public UrineTrousersParams() {
		super();
	}

}
