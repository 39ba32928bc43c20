package com.renmenia.pediatrics.view.model;

/**
 * A dot of the fever chart: its position in the view and the temperature it stands for.
 */
public class TempPoint {

	private float x;
	private float y;
	private double tempValue;

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	public double getTempValue() {
		return tempValue;
	}

	public void setTempValue(double tempValue) {
		this.tempValue = tempValue;
	}
}
