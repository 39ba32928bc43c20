/*
 * Carries a list of Doctor records for the my-doctor query, empty by default.
 */
package com.renmenia.pediatrics.net.response;

import com.renmenia.pediatrics.net.model.Doctor;

import java.util.ArrayList;

/**
 * 获取我的医生的结果
 */
public class GetMyDoctorResponse extends BaseResponse {
    public ArrayList<Doctor> result = new ArrayList<Doctor>();
}
