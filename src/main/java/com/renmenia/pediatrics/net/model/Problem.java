/*
 * One selectable option with a checked flag; toString labels option_name as item.
 */
package com.renmenia.pediatrics.net.model;

import java.io.Serializable;

public class Problem implements Serializable {

	public String option_name = "";
	public boolean isItemChicked = false;

	public Problem() {
		super();
	}

	@Override
	public String toString() {
		return "Problem [item=" + option_name + ", isItemChicked=" + isItemChicked + "]";
	}

}
