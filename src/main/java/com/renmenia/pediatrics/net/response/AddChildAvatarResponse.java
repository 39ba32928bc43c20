/*
 * Carries the text result of a child avatar upload, empty by default.
 */
package com.renmenia.pediatrics.net.response;

/**
 * 上传儿童头像的结果
 */
public class AddChildAvatarResponse extends BaseResponse {
    public String result = "";
}
