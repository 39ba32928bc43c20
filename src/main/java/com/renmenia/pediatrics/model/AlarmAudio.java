/*
 * Index-and-name pair, with both public fields set by the constructor.
 */
package com.renmenia.pediatrics.model;

public class AlarmAudio {

	public int index = 0;
	public String name = "";

	public AlarmAudio(int index, String name) {
		super();
		this.index = index;
		this.name = name;
	}

}
