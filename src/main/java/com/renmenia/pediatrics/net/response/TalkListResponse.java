/*
 * Carries a list of TalkList entries, starting empty so iteration needs no null check.
 */
package com.renmenia.pediatrics.net.response;

import com.renmenia.pediatrics.net.model.TalkList;

import java.util.ArrayList;

public class TalkListResponse   extends BaseResponse{
    //使用ArrayList
    public ArrayList<TalkList> result = new ArrayList<TalkList>();

}
