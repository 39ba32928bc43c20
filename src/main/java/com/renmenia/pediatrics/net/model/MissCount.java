/*
 * Unread counts are held as strings that default to "0", not as ints.
 */
package com.renmenia.pediatrics.net.model;

/*
* 未读医院和系统推送消息的个数
* 
*/
public class MissCount {
	public String system_count = "0";
	public String talk_count = "0";
}
