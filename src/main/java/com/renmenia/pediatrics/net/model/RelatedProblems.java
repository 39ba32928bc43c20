/*
 * Symptom group with its selectable Problem options in data, starting empty. choose_type is an
 * integer mode; toString prints it as titleMode and leaves out own_id.
 */
package com.renmenia.pediatrics.net.model;

import java.io.Serializable;
import java.util.ArrayList;

public class RelatedProblems implements Serializable {

	public String symptoms_name = "";
	public String own_id = "";
	public int choose_type = 0;
	public ArrayList<Problem> data = new ArrayList<>();

	public RelatedProblems() {
		super();
	}

	@Override
	public String toString() {
		return "RelatedProblems [title=" + symptoms_name + ", titleMode=" + choose_type + ", data=" + data + "]";
	}

}
