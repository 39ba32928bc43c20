/*
 * Carries a list of SelecteDisease entries, initialised empty so callers need no null check.
 */
package com.renmenia.pediatrics.net.response;

import com.renmenia.pediatrics.net.model.SelecteDisease;

import java.util.ArrayList;

public class GetSelecteDiseaseResponse  extends BaseResponse{
    public ArrayList<SelecteDisease> result = new ArrayList<SelecteDisease>();

}
