/*
 * Serializable child profile that LoginInfo lists and RealtimeStatistics points to. The fixed
 * serialVersionUID keeps stored copies readable while it stays unchanged, and toString prints
 * every field.
 */
package com.renmenia.common.net.model;

import java.io.Serializable;

public class Family implements Serializable {
	private static final long serialVersionUID = 4943074043566208413L;

	public int childId = 0;
	public String name = "";
	public int sex = 0;
	public long birthday = 0;
	/** 身高 */
	public double height = 0;
	public double weight = 0;
	public String avatarUrl = "";
	public String idCard = "";

	@Override
	public String toString() {
		return "Family [childId=" + childId + ", name=" + name + ", sex=" + sex
				+ ", birthday=" + birthday + ", height=" + height + ", weight="
				+ weight + ", avatarUrl=" + avatarUrl + ", idCard=" + idCard
				+ "]";
	}
}
