/*
 * Carries a list of HistoryInfo records, starting as an empty list.
 */
package com.renmenia.pediatrics.net.response;

import com.renmenia.pediatrics.net.model.HistoryInfo;

import java.util.ArrayList;

public class HistoryResponse  extends BaseResponse{
    public ArrayList<HistoryInfo> result = new ArrayList<HistoryInfo>();
}
