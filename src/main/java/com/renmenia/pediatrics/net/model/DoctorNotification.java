/*
 * Title, summary and time for one doctor push notice.
 */
package com.renmenia.pediatrics.net.model;

/*
* 医生推送过来的推送消息数据
* 
*/
public class DoctorNotification {
	public String title = ""; // 文章或视频标题
	public String content = ""; // 文章或续聘摘要
	public long time = 0L; // 消息发送离现在的相差的时间（单位：毫秒）
}
