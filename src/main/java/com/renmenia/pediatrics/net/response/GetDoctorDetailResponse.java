/*
 * Wraps the DoctorDetail for one doctor, preset to an empty instance.
 */
package com.renmenia.pediatrics.net.response;

import com.renmenia.pediatrics.net.model.DoctorDetail;

/**
 * 获取某个医生的详细信息的结果
 */
public class GetDoctorDetailResponse extends BaseResponse {
    public DoctorDetail result = new DoctorDetail();
}
