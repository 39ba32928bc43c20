/*
 * Base addresses for the account, temperature, remarks, history, update, knowledge, about and log
 * services; each defaults to an empty string until it is filled.
 */
package com.renmenia.pediatrics.net.model;

/*
* 服务器的相关信息
* 
*/
public class ServerInfo {
	public String account_base_url = ""; // 帐户服务器的地址
	public String temperature_base_url = ""; // 体温记录服务器的地址
	public String remarks_base_url = ""; // 备注记录服务器的地址
	public String history_base_url = ""; // 历史数据服务器的地址
	public String app_update_base_url = ""; // app升级服务器的地址
	public String firmware_update_base_url = ""; // 固件升级服务器的地址
	public String knowledge_url = ""; // 人文关怀的地址
	public String about_us_url = ""; // 关于我们的地址
	public String app_log_base_url = ""; // app日志记录服务器的地址

}
