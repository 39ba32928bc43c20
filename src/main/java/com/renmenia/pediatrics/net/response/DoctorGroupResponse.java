/*
 * Carries a list of DoctorGroup entries; the list is empty until it is filled.
 */
package com.renmenia.pediatrics.net.response;

import com.renmenia.pediatrics.net.model.DoctorGroup;

import java.util.ArrayList;

public class DoctorGroupResponse  extends BaseResponse{
    public ArrayList<DoctorGroup> result = new ArrayList<DoctorGroup>();

}
