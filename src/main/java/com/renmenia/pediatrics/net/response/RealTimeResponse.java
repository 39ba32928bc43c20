/*
 * Carries RealtimeStatistics measurements for the real-time curve in a list that starts empty.
 */
package com.renmenia.pediatrics.net.response;

import com.renmenia.pediatrics.net.model.RealtimeStatistics;

import java.util.ArrayList;

/**
 * 获取实时曲线的测量数据
 */
public class RealTimeResponse extends BaseResponse {
    public ArrayList<RealtimeStatistics> result = new ArrayList<RealtimeStatistics>();
}
