/*
 * Root of every response type. A call counts as successful only when errorCode equals SUCCESS (0).
 * Subclasses add a result field and may redefine success.
 */
package com.renmenia.common.net.response;

import java.io.Serializable;

/**
 * 所有返回的根(父)类。
 */
public class BaseResponse implements Serializable {

	private static final long serialVersionUID = -3646530366454263572L;

	public static final int SUCCESS = 0;
	/** 错误码，参见常量BusinessCode。 */
	public int errorCode = 0;

	/** 错误信息。 */
	public String errorMsg = "";

	/** 获取当前对象是成功还是失败。 */
	public boolean isSuccess() {
		return errorCode == SUCCESS;
	}
}
