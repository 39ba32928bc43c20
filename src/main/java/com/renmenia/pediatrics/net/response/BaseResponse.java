/*
 * Holds the status fields that every response shares; a response counts as successful when
 * errorCode equals zero, which is also its default.
 */
package com.renmenia.pediatrics.net.response;

public class BaseResponse {
    public static final int SUCCESS = 0;//服务器返回成功的标记值

    public int errorCode = 0; //如果等于0，表示数据获取正常，没有问题
    public String errorMsg = "";
    public String exceptionMsg = "";

    public boolean isSuccess() {
        return errorCode == SUCCESS;
    }
}
