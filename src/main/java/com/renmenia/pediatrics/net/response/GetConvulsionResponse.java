/*
 * Carries a list of Convulsion records; the list is empty, not null, unless it is populated.
 */
package com.renmenia.pediatrics.net.response;

import com.renmenia.pediatrics.net.model.Convulsion;

import java.util.ArrayList;

public class GetConvulsionResponse extends BaseResponse {

    //使用ArrayList
    public ArrayList<Convulsion> result = new ArrayList<Convulsion>();
}
