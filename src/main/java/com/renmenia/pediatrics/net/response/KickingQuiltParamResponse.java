/*
 * Wraps a KickingQuiltParam result, which is null until assigned.
 */
package com.renmenia.pediatrics.net.response;

import com.renmenia.pediatrics.net.model.KickingQuiltParam;

public class KickingQuiltParamResponse extends BaseResponse {

    public KickingQuiltParam result;
}
