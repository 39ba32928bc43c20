/*
 * Single shared HTTP gateway that builds JSON requests and hands them to an asynchronous executor,
 * with results delivered to the caller's HttpModelHandler. Log and exception uploads build their
 * URLs here from BLL.getDomain and the static product name. The account calls (login, verify
 * codes, reset, register) take their URLs from ConstHttp, so ConstHttp.isTestMode picks their
 * server, not the isTestMode flag here. Every request goes through buildRequest and then
 * requestByHttp, which logs the request before sending it. Passwords are hashed by getHttpToken
 * before they reach any URL or body.
 */
package com.renmenia.common.net;

import android.content.Context;
import android.util.Log;

import com.litesuits.http.LiteHttpClient;
import com.litesuits.http.async.HttpAsyncExecutor;
import com.litesuits.http.request.Request;
import com.litesuits.http.request.content.JsonBody;
import com.litesuits.http.request.param.HttpMethod;
import com.litesuits.http.response.handler.HttpModelHandler;
import com.renmenia.common.model.BusinessLog;
import com.renmenia.common.model.ExceptionInfo;
import com.renmenia.common.net.model.AccountInfo;
import com.renmenia.common.net.response.BaseResponse;
import com.renmenia.common.net.response.BooleanResponse;
import com.renmenia.common.net.response.GetServerTimeResponse;
import com.renmenia.common.net.response.IntegerResponse;
import com.renmenia.common.net.response.LoginResponse;
import com.renmenia.common.net.response.RegisterResponse;
import com.renmenia.common.utilities.Kit;

import java.util.ArrayList;
import java.util.LinkedList;

public class BLL {
    private Context context;
    private HttpAsyncExecutor httpHelper ;
    private LiteHttpClient client;
    /**
     * Lazily created singleton. The constructor also overwrites the static product, so product is
     * set only after getInstance has run.
     */
    private static BLL bll;
    private static String product = "";
    /**
     * Independent of ConstHttp.isTestMode, and it starts true here while ConstHttp's starts false.
     */
    public static boolean isTestMode = true;
    public static String OnlineDomain = "http://203.0.113.1:50001";
    public static String TestDomain = "http://192.168.1.250:50001";

    public static String getDomain(){
        if(isTestMode){
            return TestDomain;
        }
        return OnlineDomain;
    }

    /**
     * For example, with product "demo" and appVersion "1.2" the result is the domain plus
     * "/logs?platform=android&product=demo&appVersion=1.2".
     */
    public final static String getUploadBusinessLogUrl(String appVersion){
        return String.format(getDomain()+"/logs?platform=android&product=%s&appVersion=%s",product,appVersion);
    }

    public final static String getUploadExceptionInfoUrl(String appVersion){
        return String.format(getDomain()+"/exceptions?platform=android&product=%s&appVersion=%s", product, appVersion);
    }

    /**
     * Serialises value as the JSON body whatever the method is. A retry count of zero means each
     * call is sent once, so a failure reaches the handler directly.
     */
    private Request buildRequest(String url, HttpMethod httpMethod, Object value){
        Request request = new Request(url);
        request.setHttpBody(new JsonBody(value));
        request.setMethod(httpMethod);
        request.setRetryMaxTimes(0);
        return request;
    }

    /**
     * Logs at DEBUG, then sends. The overload below takes the log level so exception uploads can
     * log at ERROR.
     */
    private <T> void requestByHttp(Request request, HttpModelHandler<T> UIHandler){
        Kit.logRequest(request, Log.DEBUG);
        if(httpHelper!=null) {
            httpHelper.execute(request, UIHandler);
        }
    }

    private <T> void requestByHttp(Request request, HttpModelHandler<T> UIHandler, int logLevel){
        Kit.logRequest(request, logLevel);
        if(httpHelper!=null) {
            httpHelper.execute(request, UIHandler);
        }
    }


    /**
     * Only the first call creates the instance. Later calls return it and ignore their context and
     * productName, so the product name cannot change afterwards.
     */
    public static BLL getInstance(Context context,String productName) {
        if (bll==null){
            bll = init(context, productName);
        }
        return bll;
    }

    private static BLL init(Context context,String productName) {
        return  new BLL(context,productName);
    }

    private BLL(Context context,String productName){
        this.context =context;
        product = productName;
        this.client = LiteHttpClient.newApacheHttpClient(context, "");
        this.httpHelper = HttpAsyncExecutor.newInstance(client);
    }

    /**
     * Posts the whole list as one JSON array. appVersion goes only into the query string.
     */
    public void uploadBusinessLog(ArrayList<BusinessLog> datas, String appVersion, HttpModelHandler<BaseResponse> UIHandler){
        String url = this.getUploadBusinessLogUrl(appVersion);
        Request request = buildRequest(url, HttpMethod.Post, datas);
        requestByHttp(request, UIHandler);
    }

    public void uploadExceptionInfo(ArrayList<ExceptionInfo> datas, String appVersion, HttpModelHandler<BaseResponse> UIHandler){
        String url = getUploadExceptionInfoUrl(appVersion);
        Request request = buildRequest(url, HttpMethod.Post, datas);
        requestByHttp(request, UIHandler, Log.ERROR);
    }

    /**
     * Sets both domains, so BLL.getDomain returns url whichever way isTestMode is set. ConstHttp's
     * domains are not touched.
     */
    public void setAppLogURL(String url){
        OnlineDomain = url;
        TestDomain = url;
    }

    /**
     * Used for bodiless calls. It still attaches an empty list as the JSON body, even for GET and
     * PUT.
     */
    private Request buildRequest(String url, HttpMethod httpMethod){
        return buildRequest(url, httpMethod, new LinkedList<Object>());
    }

    /**
     * Appends the literal "child" to the password before handing it to Kit.md5. login,
     * resetPassword and register all send this token and never the raw password, so the server
     * must expect the same derivation.
     */
    public static String getHttpToken(String password) {
        String token = Kit.md5(password + "child");
        return token;
    }

    /**login*/
    public void login(String account, String password, String appVersion, HttpModelHandler<LoginResponse> UIHandler){
        String token = getHttpToken(password);
        String url = ConstHttp.login(account, token, appVersion);
        // Rebuilds the URL with "***" in place of the token so the hashed password is not written
        // to the log.
        Log.e("url","url="+ConstHttp.login(account, "***", appVersion));
        Request request = buildRequest(url, HttpMethod.Post);
        requestByHttp(request, UIHandler);
    }

    /**getServerTime*/
    public void getServerTime(int accountId,HttpModelHandler<GetServerTimeResponse> UIHandler){
        String url = ConstHttp.getServerTime(context, accountId);
        Request request = buildRequest(url, HttpMethod.Get);
        requestByHttp(request, UIHandler);
    }

    /**
     * check image check code
     * @param account account cellphone
     * @param imageCode image check code
     */
    public void checkImageCode(String account, String imageCode, HttpModelHandler<IntegerResponse> UIHandler){
        String url = ConstHttp.checkImageCode(account, imageCode);
        Request request = buildRequest(url, HttpMethod.Get);
        requestByHttp(request, UIHandler);
    }

    public void getVerifyCodeForForgotPassword(String account, String internationalCode, String imageCheckCode, HttpModelHandler<BooleanResponse> UIHandler){
        String url = ConstHttp.getVerifyCodeForForgotPassword(account, internationalCode, imageCheckCode);
        Request request = buildRequest(url, HttpMethod.Get);
        requestByHttp(request, UIHandler);
    }

    public void verifyCodeForForgotPassword(String account, String verifyCode, HttpModelHandler<BooleanResponse> UIHandler){
        String url = ConstHttp.checkVerifyCodeForForgotPassword(account, verifyCode);
        Request request = buildRequest(url, HttpMethod.Get);
        requestByHttp(request, UIHandler);
    }

    public void resetPassword(String account, String verifyCode, String password, HttpModelHandler<BooleanResponse> UIHandler){
        // Hashed the same way as at login, so the new password can be checked by later login
        // calls.
        String newPassword = getHttpToken(password);
        String url = ConstHttp.resetPassword(account, newPassword, verifyCode);
        Request request = buildRequest(url, HttpMethod.Put);
        requestByHttp(request, UIHandler);
    }

    public void getVerifyCodeForRegister(String account, String internationalCode, String imageCheckCode, HttpModelHandler<BaseResponse> UIHandler){
        String url = ConstHttp.getVerifyCodeForRegister(account, internationalCode, imageCheckCode);
        Request request = buildRequest(url, HttpMethod.Get);
        requestByHttp(request, UIHandler);
    }

    public void verifyCodeForRegister(String account, String verifyCode, HttpModelHandler<BooleanResponse> UIHandler){
        String url = ConstHttp.checkVerifyCodeForRegister(account, verifyCode);
        Request request = buildRequest(url, HttpMethod.Get);
        requestByHttp(request, UIHandler);
    }

    public void register(String account, String password, String verifyCode, String internationalCode, HttpModelHandler<RegisterResponse> UIHandler){
        String token = getHttpToken(password);
        // Unlike the other account calls, the credentials travel in the JSON body rather than the
        // URL, and only the verify code and international code are in the query.
        AccountInfo accountInfo = new AccountInfo();
        accountInfo.cellphone = account;
        accountInfo.password = token;
        String url = ConstHttp.register(verifyCode, internationalCode);
        Request request = buildRequest(url, HttpMethod.Post, accountInfo);
        requestByHttp(request, UIHandler);
    }
}
