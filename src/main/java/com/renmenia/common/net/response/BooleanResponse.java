/*
 * Success here depends only on the boolean result, and errorCode is ignored.
 */
package com.renmenia.common.net.response;

public class BooleanResponse extends BaseResponse {

	private static final long serialVersionUID = -1235572220769239815L;
	public boolean result = false;

	@Override
	public boolean isSuccess() {
		return result;
	}
}
