/*
 * Carries an integer result; an image code check passes only when that result equals 1.
 */
package com.renmenia.pediatrics.net.response;

public class IntegerResponse extends BaseResponse {
    public int result = 0;

    public boolean checkImageCodeSuccess() {
        return result == 1;
    }
}
