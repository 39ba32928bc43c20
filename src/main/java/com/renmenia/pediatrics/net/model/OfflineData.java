/*
 * Offline data queued for upload: the child, phone number, device MAC, usage scenario and a base64
 * payload. setProduct maps a DeviceType to one of three product codes. hardwareProduct and
 * dataLength are transient, so Java serialization skips them.
 */
package com.renmenia.pediatrics.net.model;

import com.renmenia.common.blecore.model.DeviceType;
import com.renmenia.pediatrics.model.Sinario;

/*
* 要上传的离线数据
* 
*/
public class OfflineData {

	public static final String Product_70 = "70";
	public static final String Product_80 = "80";
	public static final String Product_90 = "90";

	public int id = 0; // 离线数据表里的主键ID
	public int childId = 0; // 幼儿ID
	public String cellphone = ""; // 手机号码
	public String mac = ""; // MAC地址，格式：xxxxxxxxxxxx
	public int sinario = Sinario.Normal; // 使用场景（1：一般使用 2：退被子 3：尿湿）
	public String base64RawData = ""; // 离线数据包

	// transient：不参与序列化
	public transient String hardwareProduct = ""; // 硬件版本
	public transient int dataLength = 0; // 数据长度

	public void setProduct(DeviceType type) {
		if (type == DeviceType.MH70N) {
			this.hardwareProduct = OfflineData.Product_70;
		} else if (type == DeviceType.MH80N) {
			this.hardwareProduct = OfflineData.Product_80;
		} else if (type == DeviceType.MH90N) {
			this.hardwareProduct = OfflineData.Product_90;
		} else {
			// Any other type, including null, sets the code to an empty string, because the ==
			// comparisons cannot throw.
			this.hardwareProduct = "";
		}
	}

}
