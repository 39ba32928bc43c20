/*
 * Builds the URL strings for the account endpoints from mutable static settings: the language, the
 * test-mode flag and the active domain. Each builder reads getDomain and Lang at the moment it is
 * called, so a change to isTestMode, setDomain or Lang affects every URL built after it. BLL calls
 * these builders and sends the results.
 */
package com.renmenia.common.net;

import android.content.Context;

import com.renmenia.common.utilities.Settings;

public class ConstHttp {
    public static final String Lang_EN = "en";
    public static final String Lang_CN = "zh-cn";
    public static final String Lang_HK= "zh-hk";
    /**
     * Read on every URL build. Reassigning it, for example to Lang_EN, switches the lang parameter
     * of all later requests.
     */
    public static String Lang = Lang_CN;
    public static final String OnlineServerInfoDomain = "http://www.server.example:8000";
    public static final String TestServerInfoDomain = "http://192.168.121.250:20000";
    public static boolean isTestMode = false;
    public static String OnlineDomain = "http://203.0.113.1:20000";
    public static String TestDomain = "http://192.168.121.250:20001";
    public static String PHPTestDomain = "http://www.server.example:9003";
    public static String PHPOnlineDomain = "http://www.server.example:9003";
    /**
     * Starts with "&" because it is appended after a query that already has "?" and at least one
     * parameter.
     */
    public static final String PlatformSuffix = "&platform=android";

    public static String getPHPDomain() {
        if (isTestMode) {
            return PHPTestDomain;
        }
        return PHPOnlineDomain;
    }

    public static String getDomain() {
        if (isTestMode) {
            return TestDomain;
        }
        return OnlineDomain;
    }

    /**
     * Replaces only the domain that getDomain currently returns. Flipping isTestMode afterwards
     * returns the other, unchanged domain.
     */
    public static void setDomain(String serverDomain) {
        if (isTestMode) {
            TestDomain = serverDomain;
        }else {
            OnlineDomain = serverDomain;
        }
    }

    /**
     * For example, account "138", token "abc", Lang "zh-cn" and appVersion "1.0" give the domain
     * plus "/accounts/138/login?token=abc&lang=zh-cn&appVersion=1.0&platform=android".
     */
    public final static String login(String account, String token,String appVersion){
        return String.format(getDomain()+"/accounts/%s/login?token=%s&lang=%s&appVersion=%s"+PlatformSuffix,account,token,Lang,appVersion);
    }

    public static String getServerTime(Context context,int accountId){
        // The access token is read from Settings at call time, so it must be stored before the
        // server-time request is built.
        return String.format(getDomain()+"/accounts/%s/servertime?accessToken=%s&lang=%s"+PlatformSuffix,String.valueOf(accountId), Settings.getAccessToken(context),Lang);
    }

    // get image check code url
    public static String getImageCode(String account) {
        // Carries no lang or platform parameters, unlike the other builders.
        return String.format(getDomain()+"/accounts/%s/imageCheckCode",account);
    }

    public static String checkImageCode(String account,String imageCode){
        return String.format(getDomain()+"/accounts/%s/validition/imageCheckCode/%s?lang=%s"+PlatformSuffix,account,imageCode,Lang);
    }

    public static String getVerifyCodeForForgotPassword(String account,String internationalCode,String imageCheckCode){
        return String.format(getDomain()+"/accounts/%s/verifyCode/forgetPassword?internationalCode=%s&lang=%s&imageCheckCode=%s"+PlatformSuffix,account,internationalCode,Lang,imageCheckCode);
    }

    public static String checkVerifyCodeForForgotPassword(String account,String verifyCode){
        return String.format(getDomain()+"/accounts/%s/checkVerifyCode/forgetPassword/%s?lang=%s"+PlatformSuffix,account,verifyCode,Lang);
    }

    /**
     * The new password, already hashed by BLL.getHttpToken, is placed in the path and the verify
     * code in the query.
     */
    public static String resetPassword(String account,String newPassword,String verifyCode){
        return String.format(getDomain()+"/accounts/%s/forgetPassword/%s?verifyCode=%s&lang=%s"+PlatformSuffix,account,newPassword,verifyCode,Lang);
    }

    public final static String getVerifyCodeForRegister(String account,String internationalCode,String imageCheckCode){
        return String.format(getDomain()+"/accounts/%s/verifyCode/register?internationalCode=%s&lang=%s&imageCheckCode=%s"+PlatformSuffix,account,internationalCode,Lang,imageCheckCode);
    }

    public final static String checkVerifyCodeForRegister(String account,String verifyCode){
        return String.format(getDomain()+"/accounts/%s/checkVerifyCode/register/%s?lang=%s"+PlatformSuffix,account,verifyCode,Lang);
    }

    /**
     * The account itself is not in this URL; BLL.register sends it in the request body.
     */
    public final static String register(String verifyCode,String internationalCode){
        return String.format(getDomain()+"/accounts?verifyCode=%s&lang=%s&internationalCode=%s"+PlatformSuffix,verifyCode,Lang,internationalCode);
    }

}
