/*
 * Carries the Long values returned after sampling data is uploaded.
 */
package com.renmenia.pediatrics.net.response;

import java.util.ArrayList;

/**
 * 上传采样数据的结果
 */
public class UploadSamplingDataResponse extends BaseResponse {

    public ArrayList<Long> result = new ArrayList<Long>();
}
