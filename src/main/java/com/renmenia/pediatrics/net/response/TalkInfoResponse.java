/*
 * Carries a list of Talk records, empty rather than null by default.
 */
package com.renmenia.pediatrics.net.response;

import com.renmenia.pediatrics.net.model.Talk;

import java.util.ArrayList;

public class TalkInfoResponse extends BaseResponse {
    public ArrayList<Talk> result = new ArrayList<Talk>();
}
