/*
 * Holds one point of a curve: the sampling object it came from, float copies of its temperature
 * clamped to 34..42 and its humidity clamped to 20..100, and public fields for convulsion start
 * and end flags, draw mode, history time and history lists.
 */
package com.renmenia.pediatrics.view.curve;

import com.renmenia.common.blecore.interfaces.ISamplingData;
import com.renmenia.pediatrics.net.model.BriefTemperature;

import java.util.ArrayList;

public class CurveData {
	private ISamplingData samplingData;
	private float temp;
	private float humidity;
	public boolean isJinJueStart;
	public boolean isJinJueEnd;
	public CurveConfig.DrawMode drawMode;
	public int historyTime;
	public ArrayList<ArrayList<BriefTemperature>> briefTemperatures;

	public ISamplingData getSamplingData() {
		return samplingData;
	}

	/**
	 * Reads both readings from the sample and clamps them; a reading of 43.2 is stored as 42 and a
	 * humidity of 15 as 20. A null sample throws NullPointerException.
	 */
	public void setSamplingData(ISamplingData samplingData) {
		this.samplingData = samplingData;
		temp = (float) samplingData.getShowTemperature();
		humidity = (float) samplingData.getHumidity();

		if (samplingData.getShowTemperature() < 34) {
			temp = 34;
		}
		if (samplingData.getShowTemperature() > 42) {
			temp = 42;
		}
		if (samplingData.getHumidity() < 20) {
			humidity = 20;
		}
		if (samplingData.getHumidity() > 100) {
			humidity = 100;
		}
	}

	public float getTemp() {
		return temp;
	}

	public float getHumidity() {
		return humidity;
	}

	/**
	 * Same clamp as setSamplingData; 33.5 becomes 34 and 40.1 is kept as is.
	 */
	public void setTemp(float temp) {
		if (temp < 34) {
			temp = 34;
		}
		if (temp > 42) {
			temp = 42;
		}
		this.temp = temp;
	}

	public void setHumidity(float humidity) {
		if (humidity < 20) {
			humidity = 20;
		}
		if (humidity > 100) {
			humidity = 100;
		}
		this.humidity = humidity;
	}

	/**
	 * 设置历史曲线
	 *
	 * @param bt the bt
	 */
	public void setBriefTemperatures(ArrayList<ArrayList<BriefTemperature>> bt) {
		// Makes a new outer list on each call and copies into it the inner-list references from
		// bt. Later changes to bt's outer list do not show up here, but changes inside the inner
		// lists do.
		briefTemperatures = new ArrayList<>();
		briefTemperatures.addAll(bt);
	}
}
