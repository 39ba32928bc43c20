/*
 * checkImageCodeSuccess holds only when result equals 1, whatever errorCode is.
 */
package com.renmenia.common.net.response;

/**
 * 校验验证码是否正确。
 */
public class IntegerResponse extends BaseResponse {

	private static final long serialVersionUID = 6124955111982044283L;

	public int result = 0;

	public boolean checkImageCodeSuccess() {
		return result == 1;
	}

}
