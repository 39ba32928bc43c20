/*
 * Carries BriefTemperature readings grouped into inner lists inside an outer list, which starts
 * empty.
 */
package com.renmenia.pediatrics.net.response;

import com.renmenia.pediatrics.net.model.BriefTemperature;

import java.util.ArrayList;

public class GetDailyGroupHistoryResponse extends BaseResponse{
    public ArrayList<ArrayList<BriefTemperature>> result = new ArrayList<ArrayList<BriefTemperature>>();
}
