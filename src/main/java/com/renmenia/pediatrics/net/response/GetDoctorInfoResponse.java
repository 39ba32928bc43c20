/*
 * Carries a list of Doctor records, empty rather than null by default.
 */
package com.renmenia.pediatrics.net.response;

import com.renmenia.pediatrics.net.model.Doctor;

import java.util.ArrayList;

public class GetDoctorInfoResponse extends BaseResponse {

    public ArrayList<Doctor> result = new ArrayList<Doctor>();

}
