/*
 * Turns the newest sample of a time-keyed map into a RealtimeStatistics snapshot and grades its
 * body temperature into a warning level. isFever uses the same 37.6 threshold as the lowest
 * warning.
 */
package com.renmenia.pediatrics.utilities;

import com.renmenia.common.blecore.interfaces.ISamplingData;
import com.renmenia.pediatrics.net.model.RealtimeStatistics;

import java.util.TreeMap;

public class FeverAnalyzer {

	public static final int Warning_Normal = 0;
	public static final int Warning_Low = 1;
	public static final int Warning_Middle = 2;
	public static final int Warning_High = 3;
	public static final int Warning_Ultra = 4;
	public static final int Warning_Right = 5;

	
	
	/**
	 * 解析具体的数据
	 * 
	 * @param rawMap 
	 * @return
	 */
	public static RealtimeStatistics parse(TreeMap<Long, ISamplingData> rawMap) {
		// lastKey returns the greatest key, and TreeMap throws NoSuchElementException when the map
		// is empty.
		Long lastKey = rawMap.lastKey();
		ISamplingData data = rawMap.get(lastKey);

		RealtimeStatistics statistics = null;

		if (data != null) {
			statistics = new RealtimeStatistics();
			statistics.temperature = data.getTemperature();
			statistics.temperature_show = data.getShowTemperature();
			statistics.humidity=data.getHumidity();
			statistics.roomTemperature=data.getEnvTemp();
			// Thresholds are tested from the highest down, so the first match wins: 38.5 gives
			// Warning_Middle. Below 35.0 no warning is set here.
			if(statistics.temperature>=40.0){
				statistics.warning=Warning_Ultra;
			}else if(statistics.temperature>=39.0){
				statistics.warning=Warning_High;
			}else if(statistics.temperature>=38.0){
				statistics.warning=Warning_Middle;
			}else if(statistics.temperature>=37.6){
				statistics.warning=Warning_Low;
			}else if(statistics.temperature>=35.0){
				statistics.warning=Warning_Normal;
			}
			
		}
		return statistics;
	}
	
	public static boolean isFever(double temperature) {
		
		return temperature>=37.6;
	}
}
