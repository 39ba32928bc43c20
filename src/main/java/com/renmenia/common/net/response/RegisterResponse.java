/*
 * The AccountInfo result is preset to an empty instance, so it is non-null until replaced.
 */
package com.renmenia.common.net.response;

import com.renmenia.common.net.model.AccountInfo;

/**
 * 账号注册或者密码修改。
 */
public class RegisterResponse extends BaseResponse {

	private static final long serialVersionUID = -270518581038058747L;

	public AccountInfo result = new AccountInfo();
}
