/*
 * Serializable live-measurement record for one child: current, highest and efficacious
 * temperatures, their times, warning and interval values, all starting at zero.
 */
package com.renmenia.common.net.model;

import java.io.Serializable;

public class RealtimeStatistics implements Serializable {

	public int id = 0;
	public Family child = new Family();
	public double temperature = 0;
	public int heatInterval = 0;
	public double maxTemperature = 0;
	public int warning = 0;
	public long measureTime = 0;
	public int sinario = 0;
	public double efficaciousTemperature = 0;
	public long efficaciousTemperatureTime = 0;

}
