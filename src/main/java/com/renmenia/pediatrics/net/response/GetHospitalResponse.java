/*
 * Carries Hospital entries; Java serialization writes the list but skips errorCode and the message
 * fields, because BaseResponse is not Serializable.
 */
package com.renmenia.pediatrics.net.response;

import com.renmenia.pediatrics.net.model.Hospital;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 获取医院列表的结果
 */
public class GetHospitalResponse extends BaseResponse implements Serializable {
    public ArrayList<Hospital> result = new ArrayList<Hospital>();

}
