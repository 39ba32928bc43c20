/*
 * Carries the server time as a long, zero when absent.
 */
package com.renmenia.pediatrics.net.response;

public class GetServerTimeResponse extends BaseResponse {
    public long result = 0;
}
