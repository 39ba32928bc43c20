/*
 * BaseResponse whose result starts as an empty MissCount, not null.
 */
package com.renmenia.pediatrics.net.model;

import com.renmenia.pediatrics.net.response.BaseResponse;

/*
* 未读医院和系统推送消息的个数的Json
* 
*/
public class MissCountResponse extends BaseResponse {
	public MissCount result = new MissCount();
}
