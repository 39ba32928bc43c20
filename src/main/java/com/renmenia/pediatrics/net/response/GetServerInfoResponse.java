/*
 * Wraps the ServerInfo result, preset to an empty instance.
 */
package com.renmenia.pediatrics.net.response;

import com.renmenia.pediatrics.net.model.ServerInfo;

/**
 * 获取服务器信息的结果
 */
public class GetServerInfoResponse extends BaseResponse {
    public ServerInfo result = new ServerInfo();
}
