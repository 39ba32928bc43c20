/*
 * Carries a list of RelatedProblems entries, empty rather than null until it is populated.
 */
package com.renmenia.pediatrics.net.response;

import com.renmenia.pediatrics.net.model.RelatedProblems;

import java.util.ArrayList;

public class RelatedProblemsResponse extends BaseResponse{

    //使用ArrayList
    public ArrayList<RelatedProblems> result=new ArrayList<RelatedProblems>();
}
