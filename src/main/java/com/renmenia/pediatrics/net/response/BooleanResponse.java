/*
 * Judges success by its boolean result alone and ignores errorCode.
 */
package com.renmenia.pediatrics.net.response;

public class BooleanResponse extends BaseResponse {
    public boolean result = false;

    @Override
    public boolean isSuccess() {
        return result;
    }
}
