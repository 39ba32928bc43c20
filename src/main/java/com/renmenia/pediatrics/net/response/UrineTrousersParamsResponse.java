/*
 * Wraps a UrineTrousersParams result that stays null until assigned.
 */
package com.renmenia.pediatrics.net.response;

import com.renmenia.pediatrics.net.model.UrineTrousersParams;

public class UrineTrousersParamsResponse extends BaseResponse {

    public UrineTrousersParams result;
}
