/*
 * Wraps the AccountInfo returned on registration, preset to an empty instance.
 */
package com.renmenia.pediatrics.net.response;

import com.renmenia.pediatrics.net.model.AccountInfo;

public class RegisterResponse extends BaseResponse {
    public AccountInfo result = new AccountInfo();

}
