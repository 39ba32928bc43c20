/*
 * Wraps a LoginInfo along with server time, uid and time strings. It also implements Serializable
 * itself, and toString delegates to LoginInfo's own toString.
 */
package com.renmenia.common.net.response;

import com.renmenia.common.net.model.LoginInfo;

import java.io.Serializable;

/**
 * 登录返回。
 */
public class LoginResponse extends BaseResponse implements Serializable {

	public LoginInfo result = new LoginInfo();

	public String serverTime = "";

	public String uid = "";

	public String time = "";

	@Override
	public String toString() {
		return "LoginResponse [result=" + result + ", serverTime="
				+ serverTime + ", uid=" + uid + ", time=" + time + "]";
	}
}
