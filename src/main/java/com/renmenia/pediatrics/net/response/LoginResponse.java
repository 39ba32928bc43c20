/*
 * Carries login data plus serverTime, uid and time as strings, each empty by default.
 */
package com.renmenia.pediatrics.net.response;

import com.renmenia.pediatrics.net.model.LoginInfo;

public class LoginResponse extends BaseResponse {
    public LoginInfo result = new LoginInfo();
    public String serverTime = "";
    public String uid = "";
    public String time = "";

}
