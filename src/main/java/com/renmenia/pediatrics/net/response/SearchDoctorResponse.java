/*
 * Carries the Doctor records matched by a search in a list that starts empty.
 */
package com.renmenia.pediatrics.net.response;

import com.renmenia.pediatrics.net.model.Doctor;

import java.util.ArrayList;

public class SearchDoctorResponse extends BaseResponse {
    public ArrayList<Doctor> result = new ArrayList<Doctor>();


}
