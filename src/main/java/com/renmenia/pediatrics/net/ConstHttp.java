/*
 * Builds the request URLs the app sends to its servers, as plain strings. Each builder reads
 * shared static state at call time: the Lang code, the isTestMode switch and the mutable domain
 * fields, plus the access token from Settings for signed-in calls. Three host groups exist: the
 * main account and temperature API via getDomain, a second API via getPHPDomain, and a firmware
 * host that ignores isTestMode. Most builders join the domain and a path into a String.format
 * pattern, fill in ids, token and language, then add PlatformSuffix. Any change to Lang,
 * isTestMode or a domain must happen before the builder is called to affect its URL.
 */
package com.renmenia.pediatrics.net;

import com.renmenia.pediatrics.utilities.Settings;
import com.renmenia.pediatrics.utilities.TimeUtil;

/**
 * 网络链接
 */
public class ConstHttp {

	/**
	 * These three codes are the values Lang is set to, and the chosen one is sent as the lang
	 * query parameter.
	 */
	public static final String Lang_CN = "zh-cn";
	public static final String Lang_HK = "zh-hk";
	public static final String Lang_EN = "en";
	/**
	 * Read by every builder at the moment it runs, so changing it only affects URLs built
	 * afterwards; it starts as the simplified-Chinese code.
	 */
	public static String Lang = Lang_CN;
	// 是否为测试服务器
	public static boolean isTestMode = true;

	public static final String OnlineServerInfoDomain = "http://www.server.example:8000";
	public static final String TestServerInfoDomain = "http://192.168.121.250:20000";
	/**
	 * Starts with '&', so it can only follow a query that already has a '?'; for example
	 * "...?accessToken=t&lang=en" plus this suffix ends in "&lang=en&platform=android".
	 */
	public static final String PlatformSuffix = "&platform=android";

	/**
	 * Chooses the info host by isTestMode and fills Lang into the query, so with Lang set to "en"
	 * the URL ends in "lang=en"; unlike most builders it adds no PlatformSuffix.
	 */
	public static String getServerInfo() {
		return String.format(
				(isTestMode ? TestServerInfoDomain : OnlineServerInfoDomain)
						+ "/queryServer?softProduct=children&lang=%s", Lang);
	}

	/**
	 * Replaced at run time through setDomain, which writes either this field or TestDomain
	 * depending on the mode at that moment.
	 */
	public static String OnlineDomain = "http://203.0.113.10:20000";

	public static String TestDomain = "http://192.168.121.250:20001";
	/**
	 * Both PHP fields hold the same text, so isTestMode changes nothing for getPHPDomain unless
	 * one of them is reassigned.
	 */
	public static String PHPTestDomain = "http://www.server.example:9093";
	public static String PHPOnlineDomain = "http://www.server.example:9093";
	/**
	 * Knowledge and AboutUs are replaced through their setters; neither depends on isTestMode.
	 */
	public static String Knowledge = "http://203.0.113.10:5000/list.html";
	public static String AboutUs = "http://203.0.113.10:20001/about/us";

	public static void setKnowledge(String url) {
		Knowledge = url;
	}

	public static void setAboutUs(String url) {
		AboutUs = url;
	}

	public static String getAboutUs() {
		// A '?' is always appended here, so the stored url is expected to carry no query of its
		// own; with Lang "en" the result ends in "?&lang=en".
		return AboutUs + "?&lang=" + Lang;
	}

	/**
	 * Used only by the firmware builders and never switched by isTestMode.
	 */
	public static String FirmwareDomain = "http://203.0.113.10:3003";

	/**
	 * Every firmware builder reads the host through this getter, so the value at call time decides
	 * the host.
	 */
	private static String getFirmwareDomain() {
		return FirmwareDomain;
	}

	public static void setFirmwareDomain(String firmwareDomain) {
		FirmwareDomain = firmwareDomain;
	}

	public static String getDomain() {
		// Almost every account, child and temperature builder starts from this value, so flipping
		// isTestMode moves all of them at once.
		return isTestMode ? TestDomain : OnlineDomain;
	}

	public static String getPHPDomain() {
		// Host for the doctor, hospital, talk and message builders further down.
		return isTestMode ? PHPTestDomain : PHPOnlineDomain;
	}

	/**
	 * Writes into the slot of the current mode only. If isTestMode is flipped after this call,
	 * getDomain returns the other, untouched slot, so the mode must be set first.
	 */
	public static void setDomain(String serverDomain) {
		if (isTestMode) {
			TestDomain = serverDomain;
		} else {
			OnlineDomain = serverDomain;
		}
	}

	public final static String logFeedback() {
		// The host is picked from isTestMode alone, so setDomain has no effect on this URL.
		return "http://" + (isTestMode ? "test" : "www")
				+ ".vendor.example/interface/common/logFeedBack.php";
	}

	public final static String getVerifyCodeForRegister(String account,
			String internationalCode, String imageCheckCode) {
		// Lang is copied once, and these pre-login builders add no access token. The domain
		// becomes part of the format pattern, so a '%' in a domain set at run time would be read
		// as a format specifier.
		final String lang = Lang;
		return String
				.format(getDomain()
						+ "/accounts/%s/verifyCode/register?internationalCode=%s&lang=%s&imageCheckCode=%s"
						+ PlatformSuffix, account, internationalCode, lang,
						imageCheckCode);
	}

	public final static String checkVerifyCodeForRegister(String account,
			String verifyCode) {
		final String lang = Lang;
		return String
				.format(getDomain()
						+ "/accounts/%s/checkVerifyCode/register/%s?lang=%s"
						+ PlatformSuffix, account, verifyCode, lang);
	}

	public final static String register(String verifyCode,
			String internationalCode) {
		final String lang = Lang;
		return String.format(getDomain()
				+ "/accounts?verifyCode=%s&lang=%s&internationalCode=%s"
				+ PlatformSuffix, verifyCode, lang, internationalCode);
	}

	public static String getVerifyCodeForForgotPassword(String account,
			String internationalCode, String imageCheckCode) {
		final String lang = Lang;
		return String
				.format(getDomain()
						+ "/accounts/%s/verifyCode/forgetPassword?"
						+ "internationalCode=%s&lang=%s&imageCheckCode=%s"
						+ PlatformSuffix, account, internationalCode, lang,
						imageCheckCode);
	}

	public static String checkVerifyCodeForForgotPassword(String account,
			String verifyCode) {
		final String lang = Lang;
		return String
				.format(getDomain()
						+ "/accounts/%s/checkVerifyCode/forgetPassword/%s?lang=%s"
						+ PlatformSuffix, account, verifyCode, lang);
	}

	public static String resetPassword(String account, String newPassword,
			String verifyCode) {
		final String lang = Lang;
		return String
				.format(getDomain()
						+ "/accounts/%s/forgetPassword/%s?verifyCode=%s&lang=%s"
						+ PlatformSuffix, account, newPassword, verifyCode,
						lang);
	}

	public final static String logout(int accountId, String pushId) {
		// Uses the same path as login and is told apart only by its query: accessToken and pushId
		// here, token and appVersion in login.
		final String accessToken = Settings.getAccessToken();
		final String lang = Lang;
		return String.format(getDomain()
				+ "/accounts/%s/login?accessToken=%s&lang=%s&pushId=%s"
				+ PlatformSuffix, String.valueOf(accountId), accessToken,
				lang, pushId);
	}

   public final static String login(String account, String token, String appVersion) {
		// Sends a token parameter rather than accessToken, since no session token is needed before
		// signing in.
		final String lang = Lang;
		return String.format(getDomain()
				+ "/accounts/%s/login?token=%s&lang=%s&appVersion=%s"
				+ PlatformSuffix, account, token, lang,appVersion);
	}

	public static String getServerTime(int accountId) {
		// The access token is fetched fresh on each call, so a URL built before a token refresh
		// keeps the old token.
		final String accessToken = Settings.getAccessToken();
		final String lang = Lang;
		return String
				.format(getDomain()
						+ "/accounts/%s/servertime?accessToken=%s&lang=%s"
						+ PlatformSuffix, String.valueOf(accountId),
						accessToken, lang);
	}

	/**
	 * GET获取单个账号的所有孩子信息
	 */
	public static String getChildren(int accountId) {
		// accountId is turned into decimal text, so account 42 gives
		// "/accounts/42/children?accessToken=...".
		final String accessToken = Settings.getAccessToken();
		final String lang = Lang;
		return String
				.format(getDomain()
						+ "/accounts/%s/children?accessToken=%s&lang=%s"
						+ PlatformSuffix, String.valueOf(accountId),
						accessToken, lang);
	}

	/**
	 * POST新增孩子信息
	 */
	public static String addChild(int accountId) {
		// Produces exactly the same string as getChildren; the two differ only in the request
		// method the caller uses.
		final String accessToken = Settings.getAccessToken();
		final String lang = Lang;
		return String.format(getDomain()
				+ "/accounts/%s/children?accessToken=%s&lang=%s"
				+ PlatformSuffix, String.valueOf(accountId), accessToken,
				lang);
	}

	/**
	 * POST修改孩子信息
	 */
	public static String modifyChild(int accountId, int childId) {
		// childId follows accountId in the path, matching the two %s slots in order.
		final String accessToken = Settings.getAccessToken();
		final String lang = Lang;
		return String.format(getDomain()
				+ "/accounts/%s/children/%s?accessToken=%s&lang=%s"
				+ PlatformSuffix, String.valueOf(accountId),
				String.valueOf(childId), accessToken, lang);
	}

	/**
	 * POST更新孩子头像
	 */
	public static String updateChildAvatar(int accountId, int childId) {
		final String accessToken = Settings.getAccessToken();
		// Same account and child path as modifyChild with "/new/avatar" appended.
		final String lang = Lang;
		return String
				.format(getDomain()
						+ "/accounts/%s/children/%s/new/avatar?accessToken=%s&lang=%s"
						+ PlatformSuffix, String.valueOf(accountId),
						String.valueOf(childId), accessToken, lang);
	}

	/**
	 * @return GET用户孩子头像
	 */
	public static String getChildAvatar(int accountId, int childId) {
		// Carries only the access token and the platform suffix, with no lang parameter.
		final String accessToken = Settings.getAccessToken();
		return String.format(getDomain()
				+ "/accounts/%s/children/%s/avatar?accessToken=%s"
				+ PlatformSuffix, String.valueOf(accountId),
				String.valueOf(childId), accessToken);
	}

	/**
	 * @return POST上传离线数据到服务器
	 */
	public static String uploadOfflineData(int accountId, int childId,
			String hardwareProduct, int dataLength) {
		final String accessToken = Settings.getAccessToken();
		final String lang = Lang;
		// The start of today comes from TimeUtil, and its getTime() value is sent as text;
		// dataLength is formatted by %s, so 120 becomes "dataLength=120".
		final String beginingTimeOfToday = String.valueOf(TimeUtil
				.getTodayStartTime().getTime());
		return String
				.format(getDomain()
						+ "/temperatures/%s/children/%s/offlineData?"
						+ "accessToken=%s&lang=%s&beginingTimeOfToday=%s&"
						+ "hardwareProduct=%s&dataLength=%s" + PlatformSuffix,
						String.valueOf(accountId), String.valueOf(childId),
						accessToken, lang, beginingTimeOfToday,
						hardwareProduct, dataLength);
	}

	/**
	 * @return 上传实时体温统计信息
	 */
	public static String uploadRealtimeStatistics(int accountId, int childId) {
		final String accessToken = Settings.getAccessToken();
		// Path uses the temperatures root with account and child ids, and no time or length
		// parameters.
		final String lang = Lang;
		return String
				.format(getDomain()
						+ "/temperatures/%s/children/%s/realTimeStatistics?accessToken=%s&lang=%s"
						+ PlatformSuffix,
						String.valueOf(accountId), String.valueOf(childId),
						accessToken, lang);
	}

	/**
	 * @return GET监护账号的所有孩子的实时体温信息
	 */
	public static String monitoringChildren(int accountId) {
		final String accessToken = Settings.getAccessToken();
		// Account-level path; no child id is needed.
		final String lang = Lang;
		return String.format(getDomain()
				+ "/accounts/%s/monitoringChildren?accessToken=%s&lang=%s"
				+ PlatformSuffix, String.valueOf(accountId), accessToken,
				lang);
	}

	/**
	 * @return GET获取单个孩子自startTime起的退热记录
	 */
	public static String getFeverHistory(int accountId, int childId,
			long startTime) {
		final String accessToken = Settings.getAccessToken();
		// startTime is sent as given, with no conversion beyond decimal text.
		final String lang = Lang;
		return String
				.format(getDomain()
						+ "/histories/%s/children/%s/feverHistory?"
						+ "accessToken=%s&lang=%s&startTime=%s" + PlatformSuffix,
						String.valueOf(accountId), String.valueOf(childId),
						accessToken, lang, String.valueOf(startTime));
	}

	/**
	 * @return GET获取账号下所有孩子自startTime起days天内的统计记录
	 */
	public static String getHistory(int accountId, long startTime, int days) {
		final String accessToken = Settings.getAccessToken();
		final String lang = Lang;
		// Raw int and long values go straight into %s, which gives the same decimal text as
		// String.valueOf; days 7 gives "days=7".
		return String
				.format(getDomain()
						+ "/histories/%s/children/history?accessToken=%s&lang=%s&startTime=%s&days=%s"
						+ PlatformSuffix, accountId, accessToken, lang,
						startTime, days);
	}

	/**
	 * @return GET获得所有反馈记录
	 */
	public static String getFeedBacks(int accountId) {
		final String accessToken = Settings.getAccessToken();
		// Plain account-level GET URL with token and language.
		final String lang = Lang;
		return String
				.format(getDomain()
						+ "/accounts/%s/feedbacks?accessToken=%s&lang=%s"
						+ PlatformSuffix, String.valueOf(accountId),
						accessToken, lang);
	}

	/**
	 * @return GET获得所有自定义药物名称
	 */
	public static String getMedicine(int accountId) {
		final String accessToken = Settings.getAccessToken();
		// getMedicine, addMedicine and getMedicinesUrl all build this same string.
		final String lang = Lang;
		return String
				.format(getDomain()
						+ "/accounts/%s/medicines?accessToken=%s&lang=%s"
						+ PlatformSuffix, String.valueOf(accountId),
						accessToken, lang);
	}

	/**
	 * @return POST添加自定义药物名称
	 */
	public static String addMedicine(int accountId) {
		final String accessToken = Settings.getAccessToken();
		final String lang = Lang;
		return String.format(getDomain()
				+ "/accounts/%s/medicines?accessToken=%s&lang=%s"
				+ PlatformSuffix, String.valueOf(accountId),
				accessToken, lang);
	}

	/**
	 * @return DELETE删除自定义药物名称
	 */
	public static String delMedicine(int accountId, int medicineId) {
		final String accessToken = Settings.getAccessToken();
		// medicineId follows "/medicines/" in the path to pick the entry.
		final String lang = Lang;
		return String.format(getDomain()
				+ "/accounts/%s/medicines/%s?accessToken=%s&lang=%s"
				+ PlatformSuffix, String.valueOf(accountId),
				String.valueOf(medicineId), accessToken, lang);
	}

	/**
	 * @return GET最高体温/热程(今天内)
	 */
	public static String getMaxTemperatureAndHeatInterval(int accountId,
			int childId, long beginingTimeOfToday) {
		final String accessToken = Settings.getAccessToken();
		// Same day-start parameter name as uploadOfflineData, but here the caller supplies the
		// value instead of TimeUtil.
		final String lang = Lang;
		return String
				.format(getDomain()
						+ "/temperatures/%s/children/%s/maxTemperatureAndHeatInterval?accessToken=%s&lang=%s&beginingTimeOfToday=%s"
						+ PlatformSuffix, String.valueOf(accountId),
						String.valueOf(childId), accessToken, lang,
						String.valueOf(beginingTimeOfToday));
	}

	public static String addMark(int accountId, int childId,
			long beginingTimeOfToday) {
		// Shares the marks path with getEventHistory; this one sends beginingTimeOfToday, the
		// other startTime.
		final String accessToken = Settings.getAccessToken();
		final String lang = Lang;
		return String
				.format(getDomain()
						+ "/accounts/%s/children/%s/marks?accessToken=%s&lang=%s&beginingTimeOfToday=%s"
						+ PlatformSuffix, String.valueOf(accountId),
						String.valueOf(childId), accessToken, lang,
						String.valueOf(beginingTimeOfToday));
	}

	/**
	 * 上传当前选中的孩子
	 */
	public static String setChildSelection(int accountId, int childId) {
		final String accessToken = Settings.getAccessToken();
		// Tells the server which child is current, by account and child id in the path.
		final String lang = Lang;
		return String.format(getDomain()
				+ "/accounts/%s/children/%s/selection?accessToken=%s&lang=%s"
				+ PlatformSuffix, String.valueOf(accountId),
				String.valueOf(childId), accessToken, lang);
	}

	public static String getHelpContentUrl(String helpType) {
		// The only signed-in builder here with no account id; helpType is sent as given.
		final String accessToken = Settings.getAccessToken();
		final String lang = Lang;
		return String.format(getDomain()
				+ "/accounts/helpContent?accessToken=%s&lang=%s&helpType=%s"
				+ PlatformSuffix, accessToken, lang, helpType);
	}

	public static String getMedicinesUrl(int accountId) {
		final String accessToken = Settings.getAccessToken();
		final String lang = Lang;
		return String.format(getDomain()
				+ "/accounts/%s/medicines?accessToken=%s&lang=%s"
				+ PlatformSuffix, String.valueOf(accountId), accessToken,
				lang);

	}

	/**
	 * @return GET获取单个孩子自startTime起的标记记录
	 */
	public static String getEventHistory(int accountId, int childId,
			long startTime) {
		final String accessToken = Settings.getAccessToken();
		// Reads the marks of one child from startTime onward, using the same path as addMark.
		final String lang = Lang;
		return String.format(getDomain()
				+ "/accounts/%s/children/%s/marks?"
				+ "accessToken=%s&lang=%s&startTime=%s" + PlatformSuffix,
				String.valueOf(accountId), String.valueOf(childId),
				accessToken, lang, String.valueOf(startTime));
	}

	// 修改密码
	public static String changePassword(int accountId, String newPassword,
			String origPwd) {
		final String accessToken = Settings.getAccessToken();
		// The new password is a path segment and the old one goes in origPwd, so argument order
		// matters.
		final String lang = Lang;
		return String
				.format(getDomain()
						+ "/accounts/%s/password/%s?accessToken=%s"
						+ "&lang=%s&origPwd=%s" + PlatformSuffix,
						String.valueOf(accountId), newPassword, accessToken,
						lang, origPwd);
	}

	// 获取某个时间段内的体温记录
	public static String getDailyHistory(int accountId, int childId,
			long startTime, long endTime) {
		final String accessToken = Settings.getAccessToken();
		// Both bounds are sent as decimal text under beginTime and endTime.
		final String lang = Lang;
		return String.format(getDomain()
				+ "/temperatures/%s/children/%s?"
				+ "accessToken=%s&lang=%s&beginTime=%s&endTime=%s"
				+ PlatformSuffix, String.valueOf(accountId),
				String.valueOf(childId), accessToken, lang,
				String.valueOf(startTime), String.valueOf(endTime));
	}

	// 获取某个时间段内按时间间隔取点的体温记录
	public static String getDailyGroupHistory(int accountId, int childId,
			long startTime, long endTime, long interval) {
		final String accessToken = Settings.getAccessToken();
		// Same bounds as getDailyHistory plus interval, on the groupTimeInterval path.
		final String lang = Lang;
		return String
				.format(getDomain()
						+ "/temperatures/%s/children/%s/groupTimeInterval?"
						+ "accessToken=%s&lang=%s&beginTime=%s&endTime=%s&interval=%s"
						+ PlatformSuffix, String.valueOf(accountId),
						String.valueOf(childId), accessToken, lang,
						String.valueOf(startTime), String.valueOf(endTime),
						String.valueOf(interval));
	}

	public static String getImageCode(String account) {
		// Adds neither language nor PlatformSuffix; only the account is in the path.
		return String.format(getDomain() + "/accounts/%s/imageCheckCode",
				account);
	}

	public static String checkImageCode(String account, String imageCode) {
		// The image code the user typed is placed in the path, after the path segment "validition"
		// as it is spelled.
		final String lang = Lang;
		return String.format(getDomain()
				+ "/accounts/%s/validition/imageCheckCode/%s?lang=%s"
				+ PlatformSuffix, account, imageCode, lang);
	}

	// 上传 pushId 给服务器
	public static String getCommitPushId(int accountId, String pushId,
			String oldPushId, String appVersion) {
		final String accessToken = Settings.getAccessToken();
		// The new pushId is a path segment and the previous one goes in oldPushId.
		final String lang = Lang;
		return String
				.format(getDomain()
						+ "/accounts/%s/pushInfo/%s?accessToken=%s&lang=%s&oldPushId=%s&appVersion=%s"
						+ PlatformSuffix, String.valueOf(accountId), pushId,
						accessToken, lang, oldPushId, appVersion);
	}

	public static String getPushMessage(int accountId, long startTime,
			int days) {
		final String accessToken = Settings.getAccessToken();
		// Same path as cleanPushMessage, which leaves out startTime and days.
		final String lang = Lang;
		return String
				.format(getDomain()
						+ "/histories/%s/children/pushHistories?accessToken=%s&lang=%s&startTime=%s&days=%s"
						+ PlatformSuffix, accountId, accessToken, lang,
						startTime, days);
	}

	public static String changeAccount(int accountId) {
		final String accessToken = Settings.getAccessToken();
		final String lang = Lang;
		// The pattern has a '/' between the account id and the '?'.
		return String
				.format(getDomain()
						+ "/accounts/%s/?accessToken=%s&lang=%s"
						+ PlatformSuffix, accountId, accessToken,
						lang);
	}

	public static String cleanPushMessage(int accountId) {
		final String accessToken = Settings.getAccessToken();
		final String lang = Lang;
		return String
				.format(getDomain()
						+ "/histories/%s/children/pushHistories?accessToken=%s&lang=%s"
						+ PlatformSuffix, String.valueOf(accountId),
						accessToken, lang);
	}

	public static String feverAlert(int accountId, int childId) {
		final String accessToken = Settings.getAccessToken();
		final String lang = Lang;
		// Alarm path under temperatures for one child, with token and language.
		return String
				.format(getDomain()
						+ "/temperatures/%s/children/%s/alarm?accessToken=%s&lang=%s"
						+ PlatformSuffix, String.valueOf(accountId),
						String.valueOf(childId), accessToken, lang);
	}

	public static String getKickQuilt(int accountId, int currentChildId) {
		final String accessToken = Settings.getAccessToken();
		// Kick-quilt and wet-pants builders send only the token, with no lang or PlatformSuffix.
		return String
				.format(getDomain()
						+ "/temperatures/%s/children/%s/alarmForKickingQuilt?accessToken=%s",
						accountId, currentChildId, accessToken);
	}

	public static String checkAppUpdate(String appVersion, String productName) {
		// No access token, so it can be built before login; product is whatever name the caller
		// passes.
		return String.format(getDomain()
				+ "/appUpdate?appVersion=%s&product=%s" + PlatformSuffix,
				appVersion, productName);
	}

	public static String getKickingQuiltParam(int accountId, int currentChildId) {
		final String accessToken = Settings.getAccessToken();
		return String
				.format(getDomain()
						+ "/temperatures/%s/children/%s/kickingQuiltParams?accessToken=%s",
						accountId, currentChildId, accessToken);
	}

	public static String getWhetherKickQuilt(int accountId, int currentChildId,
			int value) {
		final String accessToken = Settings.getAccessToken();
		// value is an int formatted as decimal text and sent as is.
		return String
				.format(getDomain()
						+ "/temperatures/%s/children/%s/kickingQuilt?accessToken=%s&value=%s",
						accountId, currentChildId, accessToken, value);
	}

	public static String uploadRealtimeData(int accountId, int childId) {
		final String accessToken = Settings.getAccessToken();
		// Same temperatures path as getDailyHistory but without a time range; token and suffix
		// only.
		return String.format(getDomain()
				+ "/temperatures/%s/children/%s?accessToken=%s"
				+ PlatformSuffix, String.valueOf(accountId),
				String.valueOf(childId), accessToken);
	}

	public static String getWetPantsParams() {
		final String accessToken = Settings.getAccessToken();
		// Has no account or child id, only the access token.
		return String.format(getDomain()
				+ "/temperatures/urineTrousersParams?accessToken=%s",
				accessToken);
	}

	public static String getWetPants(int accountId, int currentChildId) {
		final String accessToken = Settings.getAccessToken();
		return String
				.format(getDomain()
						+ "/temperatures/%s/children/%s/alarmForUriningTrousers?accessToken=%s",
						accountId, currentChildId, accessToken);
	}

	public static String getWhetherWetPants(int accountId, int currentChildId,
			int value) {
		final String accessToken = Settings.getAccessToken();
		// Counterpart of getWhetherKickQuilt for the wet-pants record path.
		return String
				.format(getDomain()
						+ "/temperatures/%s/children/%s/recordUriningTrousers?accessToken=%s&value=%s",
						accountId, currentChildId, accessToken, value);
	}

	public static String getDeviceDisconnect(int accountId, int currentChildId) {
		final String accessToken = Settings.getAccessToken();
		return String
				.format(getDomain()
						+ "/temperatures/%s/children/%s/alarmDeviceDisconnecting?accessToken=%s",
						accountId, currentChildId, accessToken);
	}

	public static String getSearch(String key, int accountId) {
		// PHP builders add no token, language or suffix; every value is a path segment after its
		// key, as in "/key/fever/user_id/42".
		return String.format(getPHPDomain() + "/patient/get_doctor/key/%s/user_id/%s",
				key, accountId);
	}

	public static String getCity() {
		// Called with a pattern but no arguments; String.format returns the text unchanged as long
		// as the domain holds no '%'.
		return String.format(getPHPDomain() + "/public/get_city");
	}

	public static String upLoadImage() {
		return String.format(getPHPDomain() + "/public/set_file");
	}

	public static String getDoctorSchedule(int doctorId) {
		// doctorId goes after the doctor_id key.
		return String.format(getPHPDomain() + "/public/get_service_table/doctor_id/%s",
				doctorId);
	}

	public static String getSelecteDisease(int department_id) {
		return String.format(getPHPDomain() + "/public/get_disease_type/department_id/%s",
				department_id);
	}

	public static String upLoadQuestion() {
		// The pattern ends in '/', unlike the other PHP builders.
		return String.format(getPHPDomain() + "/patient/fast_question/");
	}

	/**
	 * 检查是否有新版本
	 */
	public static String checkFirmware(String account, String firmware,
			String hardware, String mac) {
		// Built by concatenation, not String.format, so a null argument shows up as the text
		// "null"; softProduct is fixed to "children".
		return getFirmwareDomain() + "/firmwares/" + account + "/queryUpdate"
				+ "?softProduct=" + "children" + "&lang=" + Lang
				+ "&clientFirmware=" + firmware + "&clientHardware=" + hardware
				+ "&mac=" + mac;
	}

	/**
	 * 下载新版本
	 */
	public static String downloadFirmware(String account, String firmware,
			String hardware, String imageId, String updateToken) {
		// imageId is lower-cased, so "A" gives "part=a"; a null imageId throws
		// NullPointerException here.
		return getFirmwareDomain() + "/firmwares/" + account
				+ "?softProduct=" + "children" + "&lang=" + Lang
				+ "&firmwareVersion=" + firmware + "&hardwareVersion="
				+ hardware + "&updateToken=" + updateToken + "&part="
				+ imageId.toLowerCase();
	}

	/**
	 * 通知服务器升级完成
	 */
	public static String upgradeFirmware(String account, String updateToken) {
		// Reports the finished update with the same updateToken that downloadFirmware sent.
		return getFirmwareDomain() + "/firmwares/" + account
				+ "/updateSuccess" + "?lang=" + Lang + "&updateToken="
				+ updateToken;
	}

	public static String getHospital() {
		return String.format(getPHPDomain() + "/public/get_hospital");
	}

	public static String getRelatedProblems(String id) {
		return String.format(getPHPDomain() + "/patient/get_symptoms/department_id/%s",
				id);
	}

	public static String getDoctor(int city_id, int hospital_id, int accountId) {
		// The three ids fill city_id, hospital_id and user_id in that order.
		return String.format(getPHPDomain() + "/patient/get_doctor/city_id/%s/hospital_id/%s/user_id/%s",
				city_id, hospital_id, accountId);
	}

	public static String getMyDoctor(int childId, int doctorId) {
		// The parameters are childId then doctorId, but the path puts doctor_id first;
		// getDoctorInfo builds the same string.
		return String.format(getPHPDomain() + "/patient/get_doctor_info/doctor_id/%s/user_id/%s",
				doctorId, childId);
	}

	public static String follow(int currentChildId, int doctor_id, int type) {
		// type is sent as a number with no check on its value.
		return String.format(getPHPDomain() + "/patient/focus_doctor/user_id/%s/doctor_id/%s/type/%s",
				currentChildId, doctor_id, type);
	}

	public static String applyPatient(int currentChildId, int doctorId,
			String ownId) {
		// ownId is sent as the group_id segment.
		return String.format(getPHPDomain() + "/patient/apply_patient/user_id/%s/doctor_id/%s/group_id/%s",
				currentChildId, doctorId, ownId);
	}

	public static String getMyDoctor(int chlidId) {
		// Overload with one id, for a different path from the two-argument getMyDoctor.
		return String.format(getPHPDomain() + "/patient/my_focus_doctor/user_id/%s",
				chlidId);
	}

	public static String getDoctorInfo(int childId, int doctorId) {
		return String.format(getPHPDomain() + "/patient/get_doctor_info/doctor_id/%s/user_id/%s",
				doctorId, childId);
	}

	public static String getTalkList(int currentChildId) {
		return String.format(getPHPDomain() + "/public/get_talk_list/user_id/%s",
				currentChildId);
	}

	public static String addTalk() {
		return String.format(getPHPDomain() + "/public/add_talk");
	}

	public static String getTalkList(int currentChildId, int doctorId) {
		// Overload of getTalkList for one doctor's talk; author is always 1 here.
		return String.format(getPHPDomain() + "/public/get_talk_info/user_id/%s/doctor_id/%s/author/%s",
				currentChildId, doctorId, 1);
	}

	public static String getDoctorGroup(int doctorId) {
		return String.format(getPHPDomain() + "/doctor/get_doctor_group/doctor_id/%s",
				doctorId);
	}

	public static String getMissMsgCount(int currentChildId) {
		// Child-level message builders put the child id under the key user_id.
		return String.format(getPHPDomain() + "/public/get_miss_msg_count/user_id/%s",
				currentChildId);
	}

	public static String getMsg(int currentChildId) {
		return String.format(getPHPDomain() + "/public/get_msg/user_id/%s",
				currentChildId);
	}

	public static String showMsg(int currentChildId, String msgId) {
		// msgId is a String and goes into the path as given.
		return String.format(getPHPDomain() + "/public/show_msg/user_id/%s/msg_id/%s",
				currentChildId, msgId);
	}

	public static String delMsg(int currentChildId, String msgId) {
		return String.format(getPHPDomain() + "/public/del_msg/user_id/%s/msg_id/%s",
				currentChildId, msgId);
	}

	public static String convulsion(String accountId, String currentChildId,
			String beginTime, String endTime) {
		// Ids and times arrive as Strings and go in unchanged; the token and Lang are read inline
		// rather than copied to locals first.
		return String
				.format(getDomain()
						+ "/accounts/%s/children/%s/jingjue?beginTime=%s&endTime=%s&accessToken=%s&lang=%s"
						+ PlatformSuffix, accountId, currentChildId, beginTime,
						endTime, Settings.getAccessToken(), Lang);
	}
}
