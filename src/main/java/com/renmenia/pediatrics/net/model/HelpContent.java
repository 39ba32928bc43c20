/*
 * Help document response: the BaseResponse fields plus the content in result, which starts as
 * null.
 */
package com.renmenia.pediatrics.net.model;

import com.renmenia.pediatrics.net.response.BaseResponse;

/*
* 帮助文档的具体内容
* 
*/
public class HelpContent extends BaseResponse {
	public String result;
}
