/*
 * Carries a list of PushMessage items; the list is empty, not null, until it is populated.
 */
package com.renmenia.pediatrics.net.response;

import com.renmenia.pediatrics.net.model.PushMessage;

import java.util.ArrayList;

/**
 * 获取推送消息的结果
 */
public class GetPushMessageResponse extends BaseResponse {
    public ArrayList<PushMessage> result = new ArrayList<PushMessage>();
}
