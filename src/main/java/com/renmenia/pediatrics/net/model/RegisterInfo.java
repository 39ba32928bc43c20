package com.renmenia.pediatrics.net.model;

public class RegisterInfo {

	//@formatter:off
	/*
		手机号码
		账号密码（md5编码，32进制）
	 */
	//@formatter:on

	public String cellphone = ""; // 手机号码
	/**
	 * Holds the MD5-encoded password described in the note above.
	 */
	public String password = ""; // 密码

}
