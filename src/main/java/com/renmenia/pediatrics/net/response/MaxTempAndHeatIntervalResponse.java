/*
 * Wraps a MaxTempAndHeatInterval result that has no default, so it is null until set.
 */
package com.renmenia.pediatrics.net.response;

import com.renmenia.pediatrics.net.model.MaxTempAndHeatInterval;

/**
 * 获取最高温度和发热间隔的结果
 */
public class MaxTempAndHeatIntervalResponse extends BaseResponse {

    public MaxTempAndHeatInterval result;
}
