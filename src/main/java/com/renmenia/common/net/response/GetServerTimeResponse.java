/*
 * Carries the server time as a long result, defaulting to 0.
 */
package com.renmenia.common.net.response;

/**获取服务时间
 * 
 */
public class GetServerTimeResponse extends BaseResponse {

	private static final long serialVersionUID = 1026374919513772796L;

	public long result = 0;
}
