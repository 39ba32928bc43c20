/*
 * Carries a flat list of BriefTemperature readings, unlike the grouped form, and starts as an
 * empty list.
 */
package com.renmenia.pediatrics.net.response;

import com.renmenia.pediatrics.net.model.BriefTemperature;

import java.util.ArrayList;

public class GetDailyHistoryResponse  extends BaseResponse{
    public ArrayList<BriefTemperature> result = new ArrayList<BriefTemperature>();
}
