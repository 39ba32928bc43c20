/*
 * One stored search history entry with an id and a doctor id; toString prints all three fields.
 */
package com.renmenia.pediatrics.model;

public class SearchHistoryInfo {
	public int id = 0;
	public String history = "";
	public int doctorId = 0;

	public SearchHistoryInfo() {
		super();
	}

	@Override
	public String toString() {
		return "SearchHistoryInfo [id=" + id + ", history=" + history + ", doctorId=" + doctorId + "]";
	}

}
