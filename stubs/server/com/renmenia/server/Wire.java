// Stand-in for the app's server, written for this project: the JSON shapes it sends and reads,
// one class per document, with the exact field names of the app's net/model classes.
package com.renmenia.server;

import java.util.ArrayList;

final class Wire {
	private Wire() {
	}

	static class ServerInfo {
		String account_base_url, temperature_base_url, remarks_base_url, history_base_url,
				app_update_base_url, firmware_update_base_url, knowledge_url, about_us_url,
				app_log_base_url;
	}

	static class AccountInfo {
		int accountId;
		String cellphone = "";
		String password = "";
		int temperatureUnit;
		int highTemperatureAlarm;
		float highTemperatureThreshold;
	}

	static class LoginInfo {
		AccountInfo account;
		String accessToken;
		ArrayList<Child> children = new ArrayList<Child>();
		ArrayList<RealtimeStatistics> measuring = new ArrayList<RealtimeStatistics>();
		int realTimeMonitRefreshRate;
	}

	static class Child {
		int childId;
		String name = "";
		int sex;
		long birthday;
		double height;
		double weight;
		String avatarUrl = "";
		boolean jingJueLishi;
		boolean jingJueYiChuanShi;
	}

	static class Temperature {
		String mac = "";
		long measureTime;
		double temperature;
		double showTemperature;
		double humidity;
		double roomTemperature;
		int sinario;
	}

	static class OfflineData {
		int id;
		int childId;
		String cellphone = "";
		String mac = "";
		int sinario;
		String base64RawData = "";
		// from the query, with the time it came in
		String hardwareProduct = "";
		int dataLength;
		long beginingTimeOfToday;
		long receivedTime;
	}

	static class RealtimeStatistics {
		int id;
		Child child = new Child();
		double temperature;
		double temperature_show;
		double humidity;
		double roomTemperature;
		int heatInterval;
		double maxTemperature;
		int warning;
		long measureTime;
	}

	static class BriefTemperature {
		long measureTime;
		double temperature;
		double humidity;
		double oldTemperature;
		boolean isJinJueStart;
		boolean isJinJueEnd;
		int jinjueIndex = -1;
	}

	static class FeverTemperature {
		long measureTime;
		double temperature;
	}

	static class HistoryInfo {
		Child child;
		double maxTemperature;
		int fevered;
		long timeOfDayStart;
		int hasMarks;
		int feveredCount;
		boolean jingJue;
	}

	static class MaxTempAndHeatInterval {
		double maxTemp;
		int heatInterval;
	}

	static class Mark {
		int markId;
		String content = "";
		long time;
		int type;
	}

	static class Convulsion {
		long beginTime;
		long endTime;
	}

	static class Medicine {
		int medId;
		String name;
		boolean isCheck;
		int buildIn;
	}

	static class Feedback {
		String content;
	}

	static class PushMessage {
		String title = "";
		String content = "";
		long pushTime;
	}

	static class CheckAppUpdate {
		int updateCode;
		String downloadUrl = "";
		String latestVersion = "";
	}

	static class CheckFirmware {
		boolean mustUpdate;
		String latestFirmwareVersion = "";
		String aSectorMD5 = "";
		String bSectorMD5 = "";
		String updateToken = "";
	}

	static class KickingQuiltParam {
		int param1 = 5;
		int param2 = 30;
		int param3 = 10;
		double param4 = 0.1;
		double param5 = 2.0;
	}

	static class UrineTrousersParams {
		int param1 = 5;
		int param2 = 10;
		double param3 = 1;
		double param4 = 10;
	}

	// doctor area (PHP paths); every id is a string there

	static class City {
		String city_id = "";
		String parent_id = "";
		String name = "";
	}

	static class GetCity extends City {
		ArrayList<City> area = new ArrayList<City>();
	}

	static class Hospital {
		String own_id = "";
		String shen_id = "";
		String city_id = "";
		String hospital_name = "";
	}

	static class Doctor {
		String name = "", doctor_id = "", tx = "", remark = "", gender = "", department_name = "",
				department_id = "", hospital_name = "", shen_id = "", city_id = "", good_at = "",
				erweima = "", goodat = "", is_focus = "", is_patient = "", true_name = "",
				level_name = "";
	}

	static class DoctorGroup {
		String group_name = "";
		String own_id = "";
	}

	static class SelecteDisease {
		String department_name = "";
		String parent_id = "";
		String status = "0";
		String own_id = "";
	}

	static class Problem {
		String option_name = "";
		boolean isItemChicked;
	}

	static class RelatedProblems {
		String symptoms_name = "";
		String own_id = "";
		int choose_type;
		ArrayList<Problem> data = new ArrayList<Problem>();
	}

	static class TalkList {
		String doctor_id = "", miss_show_count = "0", name = "", tx = "", user_id = "",
				hospital_name = "", department_name = "";
	}

	static class Talk {
		String author = "", doctor_name = "", doctor_id = "", tx = "", type = "", content = "",
				user_name = "", user_id = "", avatar = "";
	}

	static class MissCount {
		String system_count = "0";
		String talk_count = "0";
	}

	static class Msg {
		String own_id = "", type = "", title = "", release_id = "", content = "", status = "0",
				time = "";
	}
}
