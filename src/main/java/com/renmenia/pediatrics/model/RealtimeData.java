/*
 * Local record of one temperature reading from a device, with humidity, room temperature and a
 * Sinario scenario code. getTemperature turns it into the Temperature upload form by copying every
 * field except id and childId.
 */
package com.renmenia.pediatrics.model;

import com.renmenia.pediatrics.net.model.Temperature;

/*
* 实时数据（体温、时间）
* 
*/
public class RealtimeData {
	public int id = 0; // 表主键ID
	public int childId = 0; // 孩子的ID
	public String mac = ""; // 蓝牙地址
	public long measureTime = 0L; // 测量时间
	public double temperature = 0.00; // 体温原始值
	public double showTemperature = 0.00; // 用于图表显示的体温值
	public double humidity = 0.0; // 湿度
	public double roomTemperature = 0.0; // 环境温度
	public int sinario = Sinario.Normal; // 使用情景

	/**
	 * Builds a new Temperature on each call, so changing the result leaves this record as it was.
	 */
	public Temperature getTemperature() {
		Temperature temp = new Temperature();
		temp.mac = this.mac;
		temp.measureTime = this.measureTime;
		temp.temperature = this.temperature;
		temp.showTemperature = this.showTemperature;
		temp.humidity = this.humidity;
		temp.roomTemperature = this.roomTemperature;
		temp.sinario = this.sinario;
		return temp;
	}
}
