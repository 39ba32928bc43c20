/*
 * Carries a list of Mark records, starting empty rather than null.
 */
package com.renmenia.pediatrics.net.response;

import com.renmenia.pediatrics.net.model.Mark;

import java.util.ArrayList;

public class GetMarkHistoryResponse extends BaseResponse {
    public ArrayList<Mark> result = new ArrayList<Mark>();
}
