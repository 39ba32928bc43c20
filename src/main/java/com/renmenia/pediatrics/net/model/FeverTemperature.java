/*
 * One chart point; toTempDot passes measureTime and temperature to TempDot.create to build the dot
 * that is drawn.
 */
package com.renmenia.pediatrics.net.model;

import com.renmenia.pediatrics.view.model.TempDot;

/*
* 退烧模式下的图表上的显示的一个点
* 
*/
public class FeverTemperature {
	public long measureTime = 0L; // 测量时间
	public double temperature = 0.0; // 体温值

	public TempDot toTempDot() {
		return TempDot.create(measureTime, temperature);
	}

}
