/*
 * Wraps the app's server API in one lazily created singleton. Each public method builds a URL
 * through ConstHttp, packs any payload into a body and queues the request on a shared asynchronous
 * executor, which later calls the caller's handler with the parsed response. Overloaded builders
 * choose the body format: model objects and lists go as JSON, name-value lists as URL-encoded
 * forms, a File as raw bytes, and image or talk uploads as multipart. Passwords pass through
 * getHttpToken before they are sent. The static client and executor are shared state, and every
 * construction of BLL resets them.
 */
package com.renmenia.pediatrics.net;

import android.text.TextUtils;
import android.util.Log;

import com.litesuits.http.LiteHttpClient;
import com.litesuits.http.async.HttpAsyncExecutor;
import com.litesuits.http.data.NameValuePair;
import com.litesuits.http.parser.BinaryParser;
import com.litesuits.http.request.Request;
import com.litesuits.http.request.content.ByteArrayBody;
import com.litesuits.http.request.content.JsonBody;
import com.litesuits.http.request.content.MultipartBody;
import com.litesuits.http.request.content.UrlEncodedFormBody;
import com.litesuits.http.request.content.multi.FilePart;
import com.litesuits.http.request.content.multi.StringPart;
import com.litesuits.http.request.param.HttpMethod;
import com.litesuits.http.response.InternalResponse;
import com.litesuits.http.response.handler.HttpModelHandler;
import com.litesuits.http.response.handler.HttpResponseHandler;
import com.renmenia.pediatrics.App;
import com.renmenia.pediatrics.net.model.AccountInfo;
import com.renmenia.pediatrics.net.model.Child;
import com.renmenia.pediatrics.net.model.Feedback;
import com.renmenia.pediatrics.net.model.HelpContent;
import com.renmenia.pediatrics.net.model.Mark;
import com.renmenia.pediatrics.net.model.Medicine;
import com.renmenia.pediatrics.net.model.MissCountResponse;
import com.renmenia.pediatrics.net.model.OfflineData;
import com.renmenia.pediatrics.net.model.RealtimeStatistics;
import com.renmenia.pediatrics.net.model.Temperature;
import com.renmenia.pediatrics.net.response.AddChildResponse;
import com.renmenia.pediatrics.net.response.BaseResponse;
import com.renmenia.pediatrics.net.response.BooleanResponse;
import com.renmenia.pediatrics.net.response.CheckAppUpdateResponse;
import com.renmenia.pediatrics.net.response.CheckFirmwareResponse;
import com.renmenia.pediatrics.net.response.DoctorGroupResponse;
import com.renmenia.pediatrics.net.response.GetChildrenResponse;
import com.renmenia.pediatrics.net.response.GetCityResponse;
import com.renmenia.pediatrics.net.response.GetConvulsionResponse;
import com.renmenia.pediatrics.net.response.GetDailyGroupHistoryResponse;
import com.renmenia.pediatrics.net.response.GetDailyHistoryResponse;
import com.renmenia.pediatrics.net.response.GetDoctorInfoResponse;
import com.renmenia.pediatrics.net.response.GetDoctorNotificationResponse;
import com.renmenia.pediatrics.net.response.GetDoctorScheduleResponse;
import com.renmenia.pediatrics.net.response.GetFeverHistoryResponse;
import com.renmenia.pediatrics.net.response.GetHospitalResponse;
import com.renmenia.pediatrics.net.response.GetMarkHistoryResponse;
import com.renmenia.pediatrics.net.response.GetMedicineResponse;
import com.renmenia.pediatrics.net.response.GetMsgResponse;
import com.renmenia.pediatrics.net.response.GetMyDoctorResponse;
import com.renmenia.pediatrics.net.response.GetMyStudioResponse;
import com.renmenia.pediatrics.net.response.GetPushMessageResponse;
import com.renmenia.pediatrics.net.response.GetSelecteDiseaseResponse;
import com.renmenia.pediatrics.net.response.GetServerInfoResponse;
import com.renmenia.pediatrics.net.response.GetServerTimeResponse;
import com.renmenia.pediatrics.net.response.HistoryResponse;
import com.renmenia.pediatrics.net.response.IntegerResponse;
import com.renmenia.pediatrics.net.response.KickingQuiltParamResponse;
import com.renmenia.pediatrics.net.response.LoginResponse;
import com.renmenia.pediatrics.net.response.MarkResponse;
import com.renmenia.pediatrics.net.response.MaxTempAndHeatIntervalResponse;
import com.renmenia.pediatrics.net.response.MedicineResponse;
import com.renmenia.pediatrics.net.response.RealTimeResponse;
import com.renmenia.pediatrics.net.response.RegisterResponse;
import com.renmenia.pediatrics.net.response.RelatedProblemsResponse;
import com.renmenia.pediatrics.net.response.SearchDoctorResponse;
import com.renmenia.pediatrics.net.response.TalkInfoResponse;
import com.renmenia.pediatrics.net.response.TalkListResponse;
import com.renmenia.pediatrics.net.response.UrineTrousersParamsResponse;
import com.renmenia.pediatrics.utilities.Kit;
import com.renmenia.pediatrics.utilities.Settings;
import com.renmenia.pediatrics.utilities.TimeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

public class BLL {

    /**
     * Shared HTTP client behind the executor. The constructor assigns it, and it is static, so
     * every request sent through requestByHttp uses the same client.
     */
    private static LiteHttpClient client;

    /**
     * Asynchronous executor built on client. Every requestByHttp call goes through its execute
     * method, which calls back the given handler. The constructor replaces it each time it runs.
     */
    private static HttpAsyncExecutor httpHelper;

    /**
     * The single instance that getInstance hands out. It stays null until the first call.
     */
    private static BLL bll;

    /**
     * Builds the instance on the first call and returns the same object afterwards. Construction
     * goes through init, which needs App.getInstance() to be available.
     */
    public static BLL getInstance() {
        if (bll == null) {
            bll = init();
        }
        return bll;
    }

    /**
     * Creates a BLL from the application object. Its real effect is the constructor's side effect
     * of refreshing the static client and executor. requestByHttp calls it only for that effect
     * and discards the instance it returns.
     */
    private static BLL init() {

        return new BLL(App.getInstance());
    }

    /**
     * Private, so instances come only from init. It writes static fields rather than instance
     * fields, so the most recent construction decides the client and executor used by every
     * caller.
     */
    private BLL(App instance) {
        client = LiteHttpClient.newApacheHttpClient(instance, "");
        httpHelper = HttpAsyncExecutor.newInstance(client);
    }

    /**
     * Shorthand for a POST with a form body. A LinkedList<NameValuePair> is more specific than
     * Object, so Java selects the form-encoding overload here, not the JSON one.
     */
    private Request buildRequest(String path, LinkedList<NameValuePair> nameValues) {
        return buildRequest(path, HttpMethod.Post, nameValues);
    }

    /**
     * Serialises data as a JSON body. Java picks this overload for model objects and lists such as
     * AccountInfo, Child or ArrayList<Temperature>. A File or LinkedList argument goes to its own
     * more specific overload instead.
     */
    private Request buildRequest(String path, HttpMethod httpMethod, Object data) {
        Request request = new Request(path);
        request.setHttpBody(new JsonBody(data));
        request.setMethod(httpMethod);
        // With zero retries, a failed request is reported to the handler once and not sent again.
        // This covers adds and uploads as well as reads.
        request.setRetryMaxTimes(0);
        return request;
    }

    /**
     * Sends the whole file as a raw byte body. The server learns the file name only from the
     * File-Name header.
     */
    private Request buildRequest(String path, HttpMethod httpMethod, File data) {
        Request request = new Request(path);
        // Kit.getBytes reads the full file into memory before the body is built, so memory use
        // grows with the file size.
        byte[] bytes = Kit.getBytes(data);
        ByteArrayBody body = new ByteArrayBody(bytes);
        request.setHttpBody(body);
        request.addHeader("File-Name", data.getName());
        request.setMethod(httpMethod);
        request.setRetryMaxTimes(0);
        return request;
    }


    /**
     * Body-less request. It passes an empty list, which the next overload skips, so these GET,
     * PUT, POST and DELETE calls carry all their data in the URL.
     */
    private Request buildRequest(String url, HttpMethod method) {

        return buildRequest(url, method, new LinkedList<NameValuePair>());
    }

    private Request buildRequest(String url, HttpMethod method, LinkedList<NameValuePair> nameValues) {

        Request request = new Request(url);

        // A null or empty list leaves the request with no body at all, rather than an empty form.
        if (nameValues != null && !nameValues.isEmpty()) {
            request.setHttpBody(new UrlEncodedFormBody(nameValues));
        }
        request.setMethod(method);
        request.setRetryMaxTimes(0);

        return request;
    }


    /**
     * Logs the request at error level, makes sure an executor exists and queues the request. The
     * handler then receives the response mapped to model type T.
     */
    private <T> void requestByHttp(Request req, HttpModelHandler<T> UIHandler) {
        Kit.logRequest(req, Log.ERROR);
        // If the static executor is missing, init rebuilds it through the constructor. The
        // instance init returns is not kept.
        if (httpHelper == null) {
            init();
        }
        httpHelper.execute(req, UIHandler);
    }

    /**
     * Variant for raw response handlers. downloadFirmware uses it because its binary body is not
     * mapped to a model.
     */
    private <T> void requestByHttp(Request req, HttpResponseHandler UIHandler) {
        Kit.logRequest(req, Log.ERROR);
        if (httpHelper == null) {
            init();
        }
        httpHelper.execute(req, UIHandler);
    }

    /**
     * Same as the first variant, but the caller chooses the log level. uploadRealtimeStatistics
     * passes Log.DEBUG, so its frequent uploads are not logged at error level.
     */
    private <T> void requestByHttp(Request req, HttpModelHandler<T> UIHandler, int logLevel) {
        Kit.logRequest(req, logLevel);
        if (httpHelper == null) {
            init();
        }
        httpHelper.execute(req, UIHandler);
    }

    /**
     * Builds the signed base parameters: the current time and an MD5 of the time plus a shared secret.
     */
    private LinkedList<NameValuePair> buildParameters() {
        // The millisecond clock value is sent as sign1 and also mixed into sign2, so the signature
        // changes on every call.
        long time = System.currentTimeMillis();

        String sign = "SIGN_SECRET_PLACEHOLDER";

        // time + sign joins the decimal digits of time with the constant before hashing. For
        // example, time 1700 gives the text "1700" followed by the constant. A server that holds
        // the same constant can recompute sign2 from sign1.
        String sign2 = Kit.md5(time + sign);

        LinkedList<NameValuePair> paras = new LinkedList<NameValuePair>();

        // time + "" renders the long as decimal text, the same digits that went into the hash
        // input.
        paras.add(new NameValuePair("sign1", time + ""));
        paras.add(new NameValuePair("sign2", sign2));

        // Returns a new mutable list. feedbackForCrash, its only caller here, appends its own
        // fields after the two signature pairs.
        return paras;
    }

    /**
     * Hashes password + "child" with Kit.md5, so "abc" becomes the hash of "abcchild". register,
     * login, resetPassword, changePassword and changeAccount all pass passwords through this, so
     * the server only ever receives these hashes.
     */
    public static String getHttpToken(String password) {

        String token = Kit.md5(password + "child");

        return token;
    }

    /**
     * GET with no parameters. The handler receives a GetServerInfoResponse.
     */
    public void getServerInfo(HttpModelHandler<GetServerInfoResponse> UIHandler) {

        String url = ConstHttp.getServerInfo();

        Request request = buildRequest(url, HttpMethod.Get);

        requestByHttp(request, UIHandler);
    }

    /**
     * GET whose app version and product name are put into the URL by ConstHttp.checkAppUpdate.
     */
    public void checkAppUpdate(String appVersion, String productName, HttpModelHandler<CheckAppUpdateResponse> UIHandler) {

        String url = ConstHttp.checkAppUpdate(appVersion, productName);

        Request request = buildRequest(url, HttpMethod.Get);

        requestByHttp(request, UIHandler);
    }

    /**
     * The only method that signs its form with buildParameters. Its five fields follow sign1 and
     * sign2 in one POST form, and the key "hareware" is sent as written.
     */
    public void feedbackForCrash(String userId, String hardware, String content, String version, String type, HttpModelHandler<BaseResponse> UIHandler) {
        LinkedList<NameValuePair> nameValues = buildParameters();
        nameValues.add(new NameValuePair("uid", userId));
        nameValues.add(new NameValuePair("hareware", hardware));
        nameValues.add(new NameValuePair("content", content));
        nameValues.add(new NameValuePair("version", version));
        nameValues.add(new NameValuePair("type", type));

        // The two-argument buildRequest makes this a POST with a URL-encoded form.
        Request request = buildRequest(ConstHttp.logFeedback(), nameValues);

        requestByHttp(request, UIHandler);
    }

    /**
     * GET for the server clock. The account id is part of the URL.
     */
    public void getServerTime(int accountId, HttpModelHandler<GetServerTimeResponse> UIHandler) {

        String url = ConstHttp.getServerTime(accountId);

        Request request = buildRequest(url, HttpMethod.Get);

        requestByHttp(request, UIHandler);
    }


    /**
     * GET with account, firmware, hardware and MAC all in the URL. The response says whether an
     * image is available.
     */
    public void checkFirmware(String account, String firmware, String hardware, String mac, HttpModelHandler<CheckFirmwareResponse> UIHandler) {

        String url = ConstHttp.checkFirmware(account, firmware, hardware, mac);

        Request request = buildRequest(url, HttpMethod.Get);

        requestByHttp(request, UIHandler);
    }


    /**
     * GET that streams firmware bytes. The update token and image id go into the URL.
     */
    public void downloadFirmware(String account, String firmware, String hardware, String imageId, String updateToken, HttpResponseHandler UIHandler) {

        String url = ConstHttp.downloadFirmware(account, firmware, hardware, imageId, updateToken);

        Request request = buildRequest(url, HttpMethod.Get);
        // BinaryParser delivers the body as bytes to the HttpResponseHandler instead of parsing it
        // as JSON.
        request.setDataParser(new BinaryParser());

        requestByHttp(request, UIHandler);
    }

    /**
     * PUT with no body. The account and update token are carried only in the URL.
     */
    public void upgradeFirmware(String account, String updateToken, HttpModelHandler<BooleanResponse> UIHandler) {

        String url = ConstHttp.upgradeFirmware(account, updateToken);

        Request request = buildRequest(url, HttpMethod.Put);

        requestByHttp(request, UIHandler);
    }

    /**
     * GET checking the image code. The answer comes back as an IntegerResponse.
     */
    public void checkImageCode(String account, String imageCode, HttpModelHandler<IntegerResponse> UIHandler) {

        String url = ConstHttp.checkImageCode(account, imageCode);

        Request request = buildRequest(url, HttpMethod.Get);

        requestByHttp(request, UIHandler);
    }

    /**
     * The hashed password and the phone number travel in a JSON AccountInfo body. The verify code
     * and international code go into the URL.
     */
    public void register(String account, String password, String verifyCode, String internationalCode, HttpModelHandler<RegisterResponse> UIHandler) {

        String pwd = getHttpToken(password);

        AccountInfo info = new AccountInfo();
        info.cellphone = account;
        info.password = pwd;

        String url = ConstHttp.register(verifyCode, internationalCode);

        Request request = buildRequest(url, HttpMethod.Post, info);

        requestByHttp(request, UIHandler);
    }


    /**
     * GET requesting an SMS-style code. The image check code is passed along in the URL.
     */
    public void getVerifyCodeForRegister(String account, String internationalCode, String imageCheckCode, HttpModelHandler<BaseResponse> UIHandler) {

        String url = ConstHttp.getVerifyCodeForRegister(account, internationalCode, imageCheckCode);

        Request request = buildRequest(url, HttpMethod.Get);

        requestByHttp(request, UIHandler);
    }


    /**
     * GET that checks a registration code. The result comes back as a BooleanResponse.
     */
    public void verifyCodeForRegister(String account, String verifyCode, HttpModelHandler<BooleanResponse> UIHandler) {

        String url = ConstHttp.checkVerifyCodeForRegister(account, verifyCode);

        Request request = buildRequest(url, HttpMethod.Get);

        requestByHttp(request, UIHandler);
    }


    /**
     * Same pattern as the registration code request, but on the forgotten-password URL.
     */
    public void getVerifyCodeForForgotPassword(String account, String internationalCode, String imageCheckCode, HttpModelHandler<BooleanResponse> UIHandler) {

        String url = ConstHttp.getVerifyCodeForForgotPassword(account, internationalCode, imageCheckCode);

        Request request = buildRequest(url, HttpMethod.Get);

        requestByHttp(request, UIHandler);
    }


    public void verifyCodeForForgotPassword(String account, String verifyCode, HttpModelHandler<BooleanResponse> UIHandler) {

        String url = ConstHttp.checkVerifyCodeForForgotPassword(account, verifyCode);

        Request request = buildRequest(url, HttpMethod.Get);

        requestByHttp(request, UIHandler);
    }


    /**
     * Replaces the password parameter with its hash before building the URL, so ConstHttp never
     * receives the typed text. It is a PUT with no body.
     */
    public void resetPassword(String account, String verifyCode, String password, HttpModelHandler<BooleanResponse> UIHandler) {

        password = getHttpToken(password);
        String url = ConstHttp.resetPassword(account, password, verifyCode);

        Request request = buildRequest(url, HttpMethod.Put);

        requestByHttp(request, UIHandler);
    }


    /**
     * DELETE with no body. The account id and push id are both in the URL.
     */
    public void logout(int accountId, String pushId, HttpModelHandler<BooleanResponse> UIHandler) {

        String url = ConstHttp.logout(accountId, pushId);

        Request request = buildRequest(url, HttpMethod.Delete);

        requestByHttp(request, UIHandler);
    }


    /**
     * POST with no body. Account, hashed password and app version all go to ConstHttp.login to
     * form the URL.
     */
    public void login(String account, String password, String appVersion, HttpModelHandler<LoginResponse> UIHandler) {

        password = getHttpToken(password);

        String url = ConstHttp.login(account, password, appVersion);

        Request request = buildRequest(url, HttpMethod.Post);

        requestByHttp(request, UIHandler);
    }


    /**
     * GET listing the account's children.
     */
    public void getChildren(int accountId, HttpModelHandler<GetChildrenResponse> UIHandler) {

        String url = ConstHttp.getChildren(accountId);

        Request request = buildRequest(url, HttpMethod.Get);

        requestByHttp(request, UIHandler);
    }


    /**
     * The new Child is serialised as JSON. The reply is an AddChildResponse.
     */
    public void addChild(int accountId, Child newChild, HttpModelHandler<AddChildResponse> UIHandler) {

        String url = ConstHttp.addChild(accountId);

        Request request = buildRequest(url, HttpMethod.Post, newChild);

        requestByHttp(request, UIHandler);
    }


    /**
     * The child's own childId selects the URL, and the same object is the JSON body, so childId
     * must be set before calling.
     */
    public void modifyChild(int accountId, Child modifiedChild, HttpModelHandler<BooleanResponse> UIHandler) {

        String url = ConstHttp.modifyChild(accountId, modifiedChild.childId);

        Request request = buildRequest(url, HttpMethod.Put, modifiedChild);

        requestByHttp(request, UIHandler);
    }

    /**
     * Reuses the modifyChild URL for the same child, but sends DELETE instead of PUT and has no
     * body.
     */
    public void deleteChild(int accountId, int childId, HttpModelHandler<BooleanResponse> UIHandler) {

        String url = ConstHttp.modifyChild(accountId, childId);

        Request request = buildRequest(url, HttpMethod.Delete);

        requestByHttp(request, UIHandler);
    }


    /**
     * A File argument selects the raw-bytes overload, so the image is the whole body with its name
     * in File-Name, not a multipart part.
     */
    public void updateChildAvatar(int accountId, int childId, File image, HttpModelHandler<BooleanResponse> UIHandler) {

        String url = ConstHttp.updateChildAvatar(accountId, childId);

        Request request = buildRequest(url, HttpMethod.Post, image);

        requestByHttp(request, UIHandler);
    }


    /**
     * POST with no body. Both the new and the old push id go into the URL, along with the app
     * version.
     */
    public void commitPushId(int accountId, String pushId, String oldPushId, String appVersion, HttpModelHandler<BooleanResponse> UIHandler) {

        String url = ConstHttp.getCommitPushId(accountId, pushId, oldPushId, appVersion);

        Request request = buildRequest(url, HttpMethod.Post);

        requestByHttp(request, UIHandler);
    }

    /**
     * GET for help text of the given type. The reply maps directly onto HelpContent.
     */
    public void helpContent(String helpType, HttpModelHandler<HelpContent> UIHandler) {

        String url = ConstHttp.getHelpContentUrl(helpType);

        Request request = buildRequest(url, HttpMethod.Get);

        requestByHttp(request, UIHandler);
    }

    /**
     * The ArrayList resolves to the JSON overload, so the readings are sent as a JSON array.
     */
    public void uploadRealtimeData(int accountId, int childId, ArrayList<Temperature> temperatures, HttpModelHandler<BooleanResponse> UIHandler) {

        String url = ConstHttp.uploadRealtimeData(accountId, childId);

        Request request = buildRequest(url, HttpMethod.Post, temperatures);

        requestByHttp(request, UIHandler);
    }

    /**
     * childId, hardwareProduct and dataLength are read from data to build the URL, and the same
     * object is sent as the JSON body, so data must not be null.
     */
    public void uploadOfflineData(int accountId, OfflineData data, HttpModelHandler<BooleanResponse> UIHandler) {

        String url = ConstHttp.uploadOfflineData(accountId, data.childId, data.hardwareProduct, data.dataLength);

        Request request = buildRequest(url, HttpMethod.Post, data);

        requestByHttp(request, UIHandler);
    }

    /**
     * statistics.child must not be null, because its childId is part of the URL. This request is
     * logged at DEBUG.
     */
    public void uploadRealtimeStatistics(int accountId, RealtimeStatistics statistics, HttpModelHandler<BooleanResponse> UIHandler) {

        String url = ConstHttp.uploadRealtimeStatistics(accountId, statistics.child.childId);

        Request request = buildRequest(url, HttpMethod.Post, statistics);

        requestByHttp(request, UIHandler, Log.DEBUG);
    }

    /**
     * GET for the children currently being monitored under the account.
     */
    public void getMonitoringChildren(int accountId, HttpModelHandler<RealTimeResponse> UIHandler) {
        String url = ConstHttp.monitoringChildren(accountId);

        Request request = buildRequest(url, HttpMethod.Get);

        requestByHttp(request, UIHandler);
    }

    /**
     * Feedback object posted as JSON.
     */
    public void feedBacks(int accountId, Feedback feedback, HttpModelHandler<BooleanResponse> UIHandler) {

        String url = ConstHttp.getFeedBacks(accountId);

        Request request = buildRequest(url, HttpMethod.Post, feedback);

        requestByHttp(request, UIHandler);
    }


    /**
     * GET listing the account's medicines.
     */
    public void getQueryMedicine(int accountId, HttpModelHandler<GetMedicineResponse> UIHandler) {

        String url = ConstHttp.getMedicine(accountId);

        Request request = buildRequest(url, HttpMethod.Get);

        requestByHttp(request, UIHandler);
    }


    /**
     * Medicine posted as JSON. The reply, a MedicineResponse, differs from the plain boolean used
     * by delete.
     */
    public void addMedicine(int accountId, Medicine medicine, HttpModelHandler<MedicineResponse> UIHandler) {

        String url = ConstHttp.addMedicine(accountId);

        Request request = buildRequest(url, HttpMethod.Post, medicine);

        requestByHttp(request, UIHandler);
    }

    /**
     * DELETE with no body. The medicine id is in the URL.
     */
    public void delMedicine(int accountId, int medicineId, HttpModelHandler<BooleanResponse> UIHandler) {

        String url = ConstHttp.delMedicine(accountId, medicineId);

        Request request = buildRequest(url, HttpMethod.Delete);

        requestByHttp(request, UIHandler);
    }

    /**
     * GET with child and start time in the URL.
     */
    public void getMaxTemperatureAndHeatInterval(int accountId, int childId, long startTime, HttpModelHandler<MaxTempAndHeatIntervalResponse> UIHandler) {
        String url = ConstHttp.getMaxTemperatureAndHeatInterval(accountId, childId, startTime);

        Request request = buildRequest(url, HttpMethod.Get);

        requestByHttp(request, UIHandler);
    }

    /**
     * GET fever history from startTime for one child.
     */
    public void getFeverHistory(int accountId, int childId, long startTime, HttpModelHandler<GetFeverHistoryResponse> UIHandler) {
        String url = ConstHttp.getFeverHistory(accountId, childId, startTime);

        Request request = buildRequest(url, HttpMethod.Get);

        requestByHttp(request, UIHandler);
    }

    /**
     * GET mark history from startTime. The reply type is GetMarkHistoryResponse.
     */
    public void getEventHistory(int accountId, int childId, long startTime, HttpModelHandler<GetMarkHistoryResponse> UIHandler) {
        String url = ConstHttp.getEventHistory(accountId, childId, startTime);

        Request request = buildRequest(url, HttpMethod.Get);

        requestByHttp(request, UIHandler);
    }

    /**
     * The URL is built from accountId, startTime and days.
     */
    public void getHistory(int accountId, String password, long startTime, int days, HttpModelHandler<HistoryResponse> UIHandler) {
        String url = ConstHttp.getHistory(accountId, startTime, days);

        Request request = buildRequest(url, HttpMethod.Get);

        requestByHttp(request, UIHandler);
    }

    /**
     * Hashes both the new and the old password before they go into the URL of a body-less PUT.
     */
    public void changePassword(int accountId, String newPwd, String oldPwd, HttpModelHandler<BooleanResponse> UIHandler) {

        String url = ConstHttp.changePassword(accountId, getHttpToken(newPwd), getHttpToken(oldPwd));

        Request request = buildRequest(url, HttpMethod.Put);

        requestByHttp(request, UIHandler);
    }

    /**
     * The end of the window comes from TimeUtil.getDailyEndTime(startTime), so the caller supplies
     * only the start.
     */
    public void getDailyHistory(int accountId, int childId, long startTime, HttpModelHandler<GetDailyHistoryResponse> UIHandler) {

        long endTime = TimeUtil.getDailyEndTime(startTime);

        String url = ConstHttp.getDailyHistory(accountId, childId, startTime, endTime);

        Request request = buildRequest(url, HttpMethod.Get);

        requestByHttp(request, UIHandler);
    }

    /**
     * Derives the end time the same way as getDailyHistory and passes interval through in the URL.
     */
    public void getDailyGroupHistory(int accountId, int childId, long startTime, long interval, HttpModelHandler<GetDailyGroupHistoryResponse> UIHandler) {

        long endTime = TimeUtil.getDailyEndTime(startTime);

        String url = ConstHttp.getDailyGroupHistory(accountId, childId, startTime, endTime, interval);

        Request request = buildRequest(url, HttpMethod.Get);

        requestByHttp(request, UIHandler);
    }

    /**
     * Overload for callers that already have an end time. It skips TimeUtil and sends the given
     * range unchanged.
     */
    public void getDailyGroupHistory(int accountId, int childId, long startTime, long endTime, long interval, HttpModelHandler<GetDailyGroupHistoryResponse> UIHandler) {

        String url = ConstHttp.getDailyGroupHistory(accountId, childId, startTime, endTime, interval);

        Request request = buildRequest(url, HttpMethod.Get);

        requestByHttp(request, UIHandler);
    }

    /**
     * GET for push messages from startTime over the given number of days.
     */
    public void getPushMessage(int accountId, long startTime, int days, HttpModelHandler<GetPushMessageResponse> UIHandler) {

        String url = ConstHttp.getPushMessage(accountId, startTime, days);

        Request request = buildRequest(url, HttpMethod.Get);

        requestByHttp(request, UIHandler);
    }

    /**
     * Collects account id, phone and password from App, and alert settings from Settings, then
     * hashes the password and sends everything as JSON via PUT. The caller passes only the
     * handler.
     */
    public void changeAccount(HttpModelHandler<BooleanResponse> UIHandler) {

        AccountInfo info = new AccountInfo();
        info.accountId = App.getInstance().getAccountId();
        info.cellphone = App.getInstance().getAccount();
        String password = App.getInstance().getPassword();
        password = getHttpToken(password);
        info.password = password;

        // 0: Celsius, 1: Fahrenheit
        if (App.getInstance().isTempUnitC()) {
            info.temperatureUnit = 0;
        } else {
            info.temperatureUnit = 1;
        }

        // Maps the boolean setting to 1 when the fever alert is on and 0 when it is off.
        if (Settings.isOpenFeverAlert()) {
            info.highTemperatureAlarm = 1;
        } else {
            info.highTemperatureAlarm = 0;
        }

        // The threshold is copied unchanged from Settings.
        info.highTemperatureThreshold = Settings.getFeverAlertTemp();

        String url = ConstHttp.changeAccount(App.getInstance().getAccountId());

        Request request = buildRequest(url, HttpMethod.Put, info);

        requestByHttp(request, UIHandler);
    }

    /**
     * DELETE with no body. It clears the account's push messages on the server.
     */
    public void cleanPushMessage(int accountId, HttpModelHandler<BooleanResponse> UIHandler) {

        String url = ConstHttp.cleanPushMessage(accountId);

        Request request = buildRequest(url, HttpMethod.Delete);

        requestByHttp(request, UIHandler);
    }

    /**
     * POST with no body. The ids are in the URL.
     */
    public void feverAlert(int accountId, int childId, HttpModelHandler<BooleanResponse> UIHandler) {

        String url = ConstHttp.feverAlert(accountId, childId);

        Request request = buildRequest(url, HttpMethod.Post);

        requestByHttp(request, UIHandler);
    }

    /**
     * The mark body keeps the caller's time, but the URL uses the current account, current child
     * and today's start from TimeUtil, not mark.time. A mark dated yesterday is therefore still
     * posted under today's URL.
     */
    public void addMark(int type, String content, long time, HttpModelHandler<MarkResponse> UIHandler) {
        Mark mark = new Mark();
        mark.type = type;
        mark.time = time;
        mark.content = content;

        String url = ConstHttp.addMark(App.getInstance().getAccountId(), App.getInstance().getCurrentChildId(), TimeUtil.getTodayStartTime().getTime());

        Request request = buildRequest(url, HttpMethod.Post, mark);

        requestByHttp(request, UIHandler);
    }

    /**
     * POST with no body.
     */
    public void getKickQuilt(int accountId, int currentChildId, HttpModelHandler<BooleanResponse> UIHandler) {
        String url = ConstHttp.getKickQuilt(accountId, currentChildId);
        Request request = buildRequest(url, HttpMethod.Post);

        requestByHttp(request, UIHandler);
    }

    /**
     * GET with the ids in the URL.
     */
    public void getKickingQuiltParam(int accountId, int currentChildId, HttpModelHandler<KickingQuiltParamResponse> UIHandler) {
        String url = ConstHttp.getKickingQuiltParam(accountId, currentChildId);
        Request request = buildRequest(url, HttpMethod.Get);

        requestByHttp(request, UIHandler);
    }

    /**
     * POST with no body. The value goes into the URL.
     */
    public void getWhetherKickQuilt(int accountId, int currentChildId, int value, HttpModelHandler<BooleanResponse> UIHandler) {
        String url = ConstHttp.getWhetherKickQuilt(accountId, currentChildId, value);
        Request request = buildRequest(url, HttpMethod.Post);

        requestByHttp(request, UIHandler);
    }

    /**
     * GET with no parameters.
     */
    public void getWetPantsParams(HttpModelHandler<UrineTrousersParamsResponse> UIHandler) {
        String url = ConstHttp.getWetPantsParams();
        Request request = buildRequest(url, HttpMethod.Get);

        requestByHttp(request, UIHandler);
    }

    /**
     * POST with no body. The ids are in the URL.
     */
    public void getWetPants(int accountId, int currentChildId, HttpModelHandler<BooleanResponse> UIHandler) {
        String url = ConstHttp.getWetPants(accountId, currentChildId);
        Request request = buildRequest(url, HttpMethod.Post);

        requestByHttp(request, UIHandler);
    }

    /**
     * POST with no body. The value goes into the URL.
     */
    public void getWhetherWetPants(int accountId, int currentChildId, int value, HttpModelHandler<BooleanResponse> UIHandler) {
        String url = ConstHttp.getWhetherWetPants(accountId, currentChildId, value);
        Request request = buildRequest(url, HttpMethod.Post);

        requestByHttp(request, UIHandler);
    }

    /**
     * POST with no body that reports a disconnect for the current child.
     */
    public void deviceDisconnect(int accountId, int currentChildId, HttpModelHandler<BooleanResponse> UIHandler) {
        String url = ConstHttp.getDeviceDisconnect(accountId, currentChildId);
        Request request = buildRequest(url, HttpMethod.Post);

        requestByHttp(request, UIHandler);
    }


    /**
     * Single-argument ConstHttp.getMyDoctor builds the URL from the child id only.
     */
    public void getMyDoctor(int chlidId, HttpModelHandler<GetMyDoctorResponse> UIHandler) {

        String url = ConstHttp.getMyDoctor(chlidId);

        Request request = buildRequest(url, HttpMethod.Get);

        requestByHttp(request, UIHandler);
    }

    /**
     * Sends nothing. It builds the response locally with GetMyStudioResponse.buildTest, wraps it
     * with a new InternalResponse and calls handleModelData directly, so the handler runs on the
     * caller's thread before this method returns.
     */
    public void getMyStudio(int accountId, HttpModelHandler<GetMyStudioResponse> UIHandler) {
        GetMyStudioResponse data = GetMyStudioResponse.buildTest();
        InternalResponse res = new InternalResponse();
        UIHandler.handleModelData(data, res);
    }

    /**
     * GET with the department id in the URL.
     */
    public void getSelecteDisease(int department_id, HttpModelHandler<GetSelecteDiseaseResponse> UIHandler) {
        String url = ConstHttp.getSelecteDisease(department_id);
        Request request = buildRequest(url, HttpMethod.Get);

        requestByHttp(request, UIHandler);
    }

    /**
     * GET with the id passed as a string in the URL.
     */
    public void getRelatedProblems(String id, HttpModelHandler<RelatedProblemsResponse> UIHandler) {
        String url = ConstHttp.getRelatedProblems(id);
        Request request = buildRequest(url, HttpMethod.Get);

        requestByHttp(request, UIHandler);
    }

    /**
     * GET with the doctor id in the URL.
     */
    public void getDoctorSchedule(int doctorId, HttpModelHandler<GetDoctorScheduleResponse> UIHandler) {
        String url = ConstHttp.getDoctorSchedule(doctorId);
        Request request = buildRequest(url, HttpMethod.Get);

        requestByHttp(request, UIHandler);
    }

    /**
     * Like getMyStudio, it sends no request and passes locally built data straight to
     * handleModelData on the calling thread.
     */
    public void getDoctorNotification(int accountId, int doctorId, HttpModelHandler<GetDoctorNotificationResponse> UIHandler) {
        GetDoctorNotificationResponse data = GetDoctorNotificationResponse.buildTest();
        InternalResponse res = new InternalResponse();
        UIHandler.handleModelData(data, res);
    }

    /**
     * Uses the two-argument ConstHttp.getMyDoctor overload, which differs from the one in
     * getMyDoctor.
     */
    public void getDoctorDetail(int childId, int doctorId, HttpModelHandler<GetDoctorInfoResponse> UIHandler) {
        String url = ConstHttp.getMyDoctor(childId, doctorId);

        Request request = buildRequest(url, HttpMethod.Get);

        requestByHttp(request, UIHandler);
    }

    /**
     * GET with the search key and account in the URL.
     */
    public void getSearch(String key, int accountId, HttpModelHandler<SearchDoctorResponse> UIHandler) {
        String url = ConstHttp.getSearch(key, accountId);
        Request request = buildRequest(url, HttpMethod.Get);

        requestByHttp(request, UIHandler);
    }

    /**
     * GET with no parameters.
     */
    public void getCity(HttpModelHandler<GetCityResponse> UIHandler) {
        String url = ConstHttp.getCity();
        Request request = buildRequest(url, HttpMethod.Get);

        requestByHttp(request, UIHandler);
    }

    /**
     * Goes through buildFileRequest, so the image is sent as multipart, unlike updateChildAvatar's
     * raw body.
     */
    public void upLoadImage(File file, HttpModelHandler<BaseResponse> UIHandler) {
        String url = ConstHttp.upLoadImage();
        Request request = buildFileRequest(url, HttpMethod.Post, file);

        requestByHttp(request, UIHandler);
    }

    /**
     * The body holds a single multipart part named "file0". This code adds no File-Name header
     * here.
     */
    private Request buildFileRequest(String path, HttpMethod httpMethod, File data) {
        Request request = new Request(path);
        MultipartBody multipartBody = new MultipartBody();
        multipartBody.addPart(new FilePart("file0", data));

        request.setHttpBody(multipartBody);
        request.setMethod(httpMethod);
        request.setRetryMaxTimes(0);
        return request;
    }

    /**
     * Joins the image paths with commas. For example, ["a.jpg", "b.jpg"] gives "a.jpg,b.jpg", and
     * a single path comes through unchanged.
     */
    public void upLoadQuestion(int childId, String name, String age, String desease_id, String symptoms, String remark, ArrayList<String> data, HttpModelHandler<BaseResponse> UIHandler) {
        String pic_dataPath = "";

        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                // A comma follows every element except the last, so the joined string has no
                // trailing comma.
                if (i < data.size() - 1) {
                    pic_dataPath = pic_dataPath + data.get(i) + ",";
                } else {
                    pic_dataPath = pic_dataPath + data.get(i);
                }
            }
        }

        // Logs every field at error level, with the tag written as shown.
        Log.e("快速提问", "name=" + name + " age=" + age + " desease_id=" + desease_id + " symptoms=" + symptoms + " remark=" + remark + " pic_data=" + pic_dataPath);

        String url = ConstHttp.upLoadQuestion();

        // Starts from a plain list rather than buildParameters, so this form carries no sign1 or
        // sign2.
        LinkedList<NameValuePair> nameValues = new LinkedList<NameValuePair>();
        nameValues.add(new NameValuePair("name", name));
        nameValues.add(new NameValuePair("age", age));
        nameValues.add(new NameValuePair("desease_id", desease_id));
        nameValues.add(new NameValuePair("symptoms", symptoms));
        // The child id is sent under the key user_id, converted to text with + "".
        nameValues.add(new NameValuePair("user_id", childId + ""));
        // TextUtils.isEmpty is true for both null and "", so remark is omitted in either case.
        if (!TextUtils.isEmpty(remark)) {
            nameValues.add(new NameValuePair("remark", remark));
        }
        // pic_data is sent only for a non-empty list. An empty list leaves pic_dataPath as "" and
        // the key is absent.
        if (data != null && data.size() > 0) {
            nameValues.add(new NameValuePair("pic_data", pic_dataPath));
        }

        // The LinkedList argument selects the form-encoding overload, so this is a URL-encoded
        // POST.
        Request request = buildRequest(url, HttpMethod.Post, nameValues);

        requestByHttp(request, UIHandler);
    }

    /**
     * GET with no parameters.
     */
    public void getHospital(HttpModelHandler<GetHospitalResponse> UIHandler) {
        String url = ConstHttp.getHospital();
        Request request = buildRequest(url, HttpMethod.Get);

        requestByHttp(request, UIHandler);
    }

    /**
     * GET with city, hospital and account in the URL.
     */
    public void getDoctor(int city_id, int hospital_id, int accountId, HttpModelHandler<SearchDoctorResponse> UIHandler) {
        String url = ConstHttp.getDoctor(city_id, hospital_id, accountId);
        Request request = buildRequest(url, HttpMethod.Get);
        requestByHttp(request, UIHandler);
    }

    /**
     * GET with the type in the URL, even though it changes follow state.
     */
    public void follow(int currentChildId, int doctor_id, int type, HttpModelHandler<BaseResponse> UIHandler) {
        String url = ConstHttp.follow(currentChildId, doctor_id, type);
        Request request = buildRequest(url, HttpMethod.Get);
        requestByHttp(request, UIHandler);
    }

    /**
     * GET whose ownId goes into the URL as a string.
     */
    public void applyPatient(int currentChildId, int doctorId, String ownId, HttpModelHandler<BooleanResponse> UIHandler) {
        String url = ConstHttp.applyPatient(currentChildId, doctorId, ownId);
        Request request = buildRequest(url, HttpMethod.Get);
        requestByHttp(request, UIHandler);
    }

    /**
     * GET combining user and doctor ids through ConstHttp.getDoctorInfo.
     */
    public void getDoctorInfo(int user_id, int doctor_id, HttpModelHandler<GetDoctorInfoResponse> httpModelHandler) {
        String url = ConstHttp.getDoctorInfo(user_id, doctor_id);
        Request request = buildRequest(url, HttpMethod.Get);
        requestByHttp(request, httpModelHandler);
    }

    /**
     * Single-id overload. The reply is a TalkListResponse.
     */
    public void getTalkList(int childId, HttpModelHandler<TalkListResponse> httpModelHandler) {
        String url = ConstHttp.getTalkList(childId);
        Request request = buildRequest(url, HttpMethod.Get);
        requestByHttp(request, httpModelHandler);
    }

    /**
     * The multipart body from buildAddTalkRequest carries the ids, text, type and, for some types,
     * a file.
     */
    public void addTalk(int user_id, int doctor_id, int type, File file, String content, HttpModelHandler<BaseResponse> httpModelHandler) {
        String url = ConstHttp.addTalk();
        Request request = buildAddTalkRequest(url, user_id, doctor_id, type, file, content, HttpMethod.Post);
        requestByHttp(request, httpModelHandler);
    }

    /**
     * Each text field becomes a string part. The int fields are turned into text with + "".
     */
    private Request buildAddTalkRequest(String url, int user_id, int doctor_id, int type, File file, String content, HttpMethod httpMethod) {
        MultipartBody multipartBody = new MultipartBody();
        multipartBody.addPart(new StringPart("user_id", user_id + ""));
        multipartBody.addPart(new StringPart("doctor_id", doctor_id + ""));
        multipartBody.addPart(new StringPart("content", content));
        multipartBody.addPart(new StringPart("type", type + ""));
        // The author field is always "1" for talks sent from here.
        multipartBody.addPart(new StringPart("author", "1"));
        // The file is attached only when type is 2. For other types the file argument is ignored,
        // so it may be null.
        if (type == 2) {//图片
            multipartBody.addPart(new FilePart("file", file));
        }
        Request request = new Request(url);
        request.setHttpBody(multipartBody);
        request.setMethod(httpMethod);
        return request;
    }

    /**
     * Overload of getTalkList keyed by user and doctor. It replies with TalkInfoResponse rather
     * than a list.
     */
    public void getTalkList(int user_id, int doctor_id, HttpModelHandler<TalkInfoResponse> httpModelHandler) {
        String url = ConstHttp.getTalkList(user_id, doctor_id);
        Request request = buildRequest(url, HttpMethod.Get);
        requestByHttp(request, httpModelHandler);
    }

    /**
     * GET with the doctor id in the URL.
     */
    public void getDoctorGroup(int doctorId, HttpModelHandler<DoctorGroupResponse> httpModelHandler) {
        String url = ConstHttp.getDoctorGroup(doctorId);
        Request request = buildRequest(url, HttpMethod.Get);

        requestByHttp(request, httpModelHandler);
    }

    /**
     * GET for the count of unread messages.
     */
    public void getMissMsgCount(int user_id, HttpModelHandler<MissCountResponse> httpModelHandler) {
        String url = ConstHttp.getMissMsgCount(user_id);
        Request request = buildRequest(url, HttpMethod.Get);

        requestByHttp(request, httpModelHandler);
    }

    /**
     * GET for the user's messages.
     */
    public void getMsg(int user_id, HttpModelHandler<GetMsgResponse> httpModelHandler) {
        String url = ConstHttp.getMsg(user_id);
        Request request = buildRequest(url, HttpMethod.Get);

        requestByHttp(request, httpModelHandler);
    }

    /**
     * GET with the message id passed as a string.
     */
    public void showMsg(int user_id, String msg_id, HttpModelHandler<GetMsgResponse> httpModelHandler) {
        String url = ConstHttp.showMsg(user_id, msg_id);
        Request request = buildRequest(url, HttpMethod.Get);

        requestByHttp(request, httpModelHandler);
    }

    /**
     * The delete goes through GET, with the user and message ids in the URL.
     */
    public void delMsg(int user_id, String msg_id, HttpModelHandler<BaseResponse> httpModelHandler) {
        String url = ConstHttp.delMsg(user_id, msg_id);
        Request request = buildRequest(url, HttpMethod.Get);

        requestByHttp(request, httpModelHandler);
    }

    /**
     * Shares its URL with getConvulsion but uses POST with no body. String.valueOf turns every id
     * and time into text before ConstHttp.convulsion sees them.
     */
    public void remarkConvulsion(int accountId, int childId, long start_time, long end_time, HttpModelHandler<BooleanResponse> UIHandler) {
        String url = ConstHttp.convulsion(String.valueOf(accountId), String.valueOf(childId), String.valueOf(start_time), String.valueOf(end_time));
        Request request = buildRequest(url, HttpMethod.Post);

        requestByHttp(request, UIHandler);
    }

    /**
     * GET on the same URL as remarkConvulsion reads the stored range back as a
     * GetConvulsionResponse.
     */
    public void getConvulsion(int accountId, int childId, long start_time, long end_time, HttpModelHandler<GetConvulsionResponse> UIHandler) {
        String url = ConstHttp.convulsion(String.valueOf(accountId), String.valueOf(childId), String.valueOf(start_time), String.valueOf(end_time));
        Request request = buildRequest(url, HttpMethod.Get);

        requestByHttp(request, UIHandler);
    }
}
