/*
 * Carries FeverTemperature records grouped into inner lists inside an outer list that starts
 * empty.
 */
package com.renmenia.pediatrics.net.response;

import com.renmenia.pediatrics.net.model.FeverTemperature;

import java.util.ArrayList;

/**
 * 获取发热降温记录的结果
 */
public class GetFeverHistoryResponse extends BaseResponse {
    public ArrayList<ArrayList<FeverTemperature>> result = new ArrayList<ArrayList<FeverTemperature>>();
}
