/*
 * Carries a list of GetCity entries, empty by default rather than null.
 */
package com.renmenia.pediatrics.net.response;

import com.renmenia.pediatrics.net.model.GetCity;

import java.util.ArrayList;

public class GetCityResponse  extends BaseResponse{
    public ArrayList<GetCity> result = new ArrayList<GetCity>();

}
