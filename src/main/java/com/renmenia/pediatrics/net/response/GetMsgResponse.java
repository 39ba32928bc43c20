/*
 * Carries a list of Msg messages, empty rather than null by default.
 */
package com.renmenia.pediatrics.net.response;

import com.renmenia.pediatrics.net.model.Msg;

import java.util.ArrayList;

/**
 * 获取消息列表的结果
 */
public class GetMsgResponse extends BaseResponse {
    public ArrayList<Msg> result = new ArrayList<Msg>();
}
