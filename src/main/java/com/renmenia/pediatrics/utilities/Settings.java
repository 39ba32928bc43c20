/*
 * Central store of app preferences: key names and defaults for values kept in an ACache, on-disk
 * directory paths, and fixed tables of alarm periods, durations and sounds. init must run first.
 * Every getter and setter goes through the static cache, and the name lookups go through the saved
 * Context, so before init they throw NullPointerException. Alarm period and alarm sound are stored
 * as list indexes. The lookup methods turn those indexes into minutes, resource ids, durations or
 * display names.
 */
package com.renmenia.pediatrics.utilities;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.model.AlarmAudio;
import com.renmenia.pediatrics.model.AlarmPeriod;
import com.renmenia.pediatrics.model.ChildInfo;

import java.util.ArrayList;
import java.util.Arrays;

public class Settings {

    /**
     * cache文件名称
     */
    public static final String SPName = "RenmeNia_Pediatrics";
    public static final boolean IsDebug = true;

    public static final int num_photo = 5;//一次拍摄照片数量
    public static final String File_Path = "/Ask";
    /**
     * Built once at class load from the external storage root, so every directory constant below
     * shares that root.
     */
    public static final String Path_Root = Environment.getExternalStorageDirectory().getPath() + "/pediatrics/";
    public static final String Dir_Image = Path_Root + "image/";
    public static final String Dir_Cache = Path_Root + "cache/";

    public static final String OldPushId = "OldPushId";
    public static final String PushId = "PushId";

    public static final String QuickQuestion_Name = "quickQuestion_Name";
    public static final String QuickQuestion_Age = "quickQuestion_Age";

    /**
     * 绑定的设备
     */
    public static final String BondDeviceMac = "BondDeviceMac";
    public static final String LastDownloadDataTime = "LastDownloadDataTime";
    /**
     * 当前登录的用户信息
     */
    public static final String LoginInfo = "LoginInfo";

    /**
     * 当前孩子id
     */
    public static final String CurrentChildId = "CurrentChildId";

    public static final String AccessToken = "AccessToken";
    /**
     * In-memory copy of the token, filled lazily by getAccessToken.
     */
    private static String accessTokenValue = "";

    /**
     * 产品需求是否显示
     */
    public static final String IsProductRequirementShowed = "IsProductRequirementShowed";

    /**
     * 语言
     */
    public static final String Language = "Language";
    public static final int Default_Language = 0;

    /**
     * 场景模式
     */
    public static final String Scenario = "Scenario";
    /**
     * Stored under the Scenario key; getScenario falls back to Scenario_Body.
     */
    public static final int Scenario_Body = 1;//身体（默认）
    public static final int Scenario_Clothes = 2;//衣物
    public static final int Scenario_Environment = 3;//环境

    /**
     * 是否开启体温告警(默认开启)
     */
    public static final String IsOpenFeverAlert = "IsOpenFeverAlert";
    public static final boolean Default_IsOpenFeverAlert = true;
    /**
     * Used by getFeverAlertTemp whenever the stored value reads as 0.
     */
    public static final float Default_FeverAlertTemp = 38.0f;
    public static final String FeverAlertTemp = "FeverAlertTemp";
    public static final String TempWaringLine = "TempWaringLine";

    /**
     * 踢被子相关数据
     * 是否开启
     */
    public static final String isOpenbCickLankets = "isOpenbCickLankets";
    public static final boolean Default_IsOpenbCickLankets = true;
    public static final String KickQuiltInfo = "KickQuiltInfo";
    /**
     * 是否第一次进入
     */
    public static final String isFirstEntryCickLankets = "isFirstEntryCickLankets";
    public static final boolean Default_IsFirstEntryCickLankets = true;
    /**
     * 是否开启
     */
    public static final String isOpenWetPants = "isOpenWetPants";
    public static final boolean Default_isOpenWetPants = true;
    public static final String WetPantsInfo = "WetPantsInfo";
    /**
     * 是否第一次进入
     */
    public static final String isFirstEntryWetPants = "isFirstEntryWetPants";
    public static final boolean Default_IsFirstEntryWetPants = true;
    /**
     * 是否为第一次显示启动界面
     */
    public static final String isFirstShowSplash = "isFirstShowSplash";
    public static final boolean Default_IsFirstShowSplash = true;

    public static final int PATH_CICKLANKETS = R.raw.cick_lankets;
    public static final int PATH_WETPANTS = R.raw.wet_pants;

    /**
     * 设置新版本引导页是否显示
     */
    public static final String IsGuideShowed = "IsGuideShowed";

    /**
     * 报警周期(每多少分钟:0-30分钟 1-60分钟 2-180分钟 3-480分钟)
     * 默认为1-60分钟
     */
    public static final String Alarm_Period = "Alarm_Period";
    /**
     * An index into AlarmPeriods, so the default is 60 minutes.
     */
    public static final int Default_Alarm_Period = 1;
    /**
     * Indexed by the stored Alarm_Period value.
     */
    public static final ArrayList<Integer> AlarmPeriods = new ArrayList<Integer>() {
        {
            add(30);
            add(60);
            add(180);
            add(480);
        }
    };
    /**
     * Read by getAlarmAudioTime using the stored sound index. Its four entries line up by position
     * with AlarmAudioIds.
     */
    public static final ArrayList<Integer> AlarmAudioTimes = new ArrayList<Integer>() {
        {
            add(30);
            add(30);
            add(30);
            add(6);
        }
    };

    /**
     * 报警音频
     */
    public static final String Alarm_Audio = "Alarm_Audio";
    /**
     * Index 0, which selects the first entry of AlarmAudioIds.
     */
    public static final int Default_Alarm_Audio = 0;
    /**
     * Raw sound resource ids; the stored Alarm_Audio index selects one.
     */
    public static final ArrayList<Integer> AlarmAudioIds = new ArrayList<Integer>() {
        {
            add(R.raw.alarm_01);
            add(R.raw.alarm_02);
            add(R.raw.alarm_03);
            add(R.raw.alarm_04);
        }
    };

    /**
     * 缓存历史趋势最大时间戳
     * K线是否缓存
     */
    public static final String MaxTempstamp = "MaxTempstamp";
    /**
     * 消息中心阅读是否最新消息
     */
    public static final String MessageCount = "MessageCount";

    public static final String IsTempUnitC = "IsTempUnitC";

    /**
     * 获取医院地区
     */
    public static final String GetHospital = "getHospital";
    public static final String GetCity = "getCity";


    /**
     * Stays null until init runs.
     */
    public static ACache cache;
    //图片路径
    public static final String DIR_IMG = Path_Root + "image/";


    /**
     * Within this class, used only to read string arrays from resources.
     */
    public static Context mContext;

    /**
     * Must be called before any other method in this class.
     */
    public static void init(Context context) {
        cache = ACache.get(context);
        mContext = context;
    }

    /**
     * 获取绑定的设备mac
     */
    public static String getBondDeviceMac() {
        return cache.getAsString(BondDeviceMac);
    }

    /**
     * 设置当前绑定的设备Mac
     */
    public static void setBondDeviceMac(String bondDeviceMac) {
        cache.put(BondDeviceMac, bondDeviceMac);
    }


    public static boolean isGuideShowed() {
        return cache.getAsBoolean(IsGuideShowed);
    }

    public static void setGuideShowed(boolean value) {
        cache.put(IsGuideShowed, value);
    }


    public static boolean isProductRequirementShowed(String account) {
        // The account is appended to the key, so each account keeps its own flag. For example,
        // account "abc" uses key "IsProductRequirementShowedabc".
        return cache.getAsBoolean(IsProductRequirementShowed + account);
    }

    public static void setIsProductRequirementShowed(String account, boolean value) {
        cache.put(IsProductRequirementShowed + account, value);
    }


    public static void saveDisplayMetrics(int widthPixels, int heightPixels, float density) {
    }

    /**
     * 获取当前孩子
     */
    public static ChildInfo getCurrentChild() {
        // Builds a new ChildInfo with fixed values on every call; it does not read CurrentChildId
        // or the cache.
        ChildInfo childInfo = new ChildInfo();
        childInfo.name = "Messiah";
        childInfo.thumb = "";
        return childInfo;
    }

    public static String getLastDownloadDataTime() {
        return cache.getAsString(LastDownloadDataTime);
    }

    public static void setLastDownloadDataTime(String value) {
        cache.put(LastDownloadDataTime, value);
    }

    public static String getAccessToken() {
        // Reads the cache only while the in-memory copy is empty. After the first non-empty load
        // the cache is not consulted again. If the cached value is also empty, every call reads
        // the cache again.
        if (TextUtils.isEmpty(accessTokenValue)) {
            accessTokenValue = cache.getAsString(AccessToken);
        }
        return accessTokenValue;
    }

    public static void setAccessToken(String value) {
        // Updates memory and cache together, so later getAccessToken calls see the same value.
        accessTokenValue = value;
        cache.put(AccessToken, value);
    }


    public static int getScenario() {
        return cache.getAsInterger(Scenario, Scenario_Body);
    }

    public static void setScenario(int value) {
        cache.put(Scenario, value);
    }

    public static boolean isOpenFeverAlert() {
        return cache.getAsBoolean(IsOpenFeverAlert, Default_IsOpenFeverAlert);
    }

    public static void setIsOpenFeverAlert(boolean value) {
        cache.put(IsOpenFeverAlert, value);
    }

    public static float getFeverAlertTemp() {
        float result = cache.getAsFloat(FeverAlertTemp);
        // Zero is treated as unset and replaced by 38.0, so a stored 0 is never returned.
        if (result == 0) {
            result = Default_FeverAlertTemp;
        }
        return result;
    }

    /**
     * FeverAlertTemp是否为空
     */
    public static boolean isEmptyFeverAlertTemp() {
        // Applies the same zero-means-unset test as getFeverAlertTemp.
        return cache.getAsFloat(FeverAlertTemp)==0;
    }
    public static void setFeverAlertTemp(float value) {
        cache.put(FeverAlertTemp, value);
    }


    /**
     * 踢被子是否开启
     */
    public static boolean isOpenbCickLankets() {
        return cache.getAsBoolean(isOpenbCickLankets, Default_IsOpenbCickLankets);
    }

    public static void setIsOpenbCickLankets(boolean value) {
        cache.put(isOpenbCickLankets, value);
    }

    public static boolean isFirstEntryCickLankets() {
        return cache.getAsBoolean(isFirstEntryCickLankets, Default_IsFirstEntryCickLankets);
    }

    public static void setIsFirstEntryCickLankets(boolean value) {
        cache.put(isFirstEntryCickLankets, value);
    }


    /**
     * 尿湿裤是否开启
     */
    public static boolean isOpenWetPants() {
        return cache.getAsBoolean(isOpenWetPants, Default_isOpenWetPants);
    }

    public static void setIsOpenbWetPants(boolean value) {
        cache.put(isOpenWetPants, value);
    }

    public static boolean isFirstEntryWetPants() {
        return cache.getAsBoolean(isFirstEntryWetPants, Default_IsFirstEntryWetPants);
    }

    public static void setIsFirstEntryWetPants(boolean value) {
        cache.put(isFirstEntryWetPants, value);
    }


    /**
     * 是否为第一次显示启动界面
     */
    public static boolean isFirstShowSplash() {
        return cache.getAsBoolean(isFirstShowSplash, Default_IsFirstShowSplash);
    }

    public static void setIsFirstShowSplash(boolean value) {
        cache.put(isFirstShowSplash, value);
    }

    public static int getAlarmPeriod() {
        return cache.getAsInterger(Alarm_Period, Default_Alarm_Period);
    }

    public static void setAlarmPeriod(int value) {
        cache.put(Alarm_Period, value);
    }

    public static int getAlarmAudio() {
        return cache.getAsInterger(Alarm_Audio, Default_Alarm_Audio);
    }

    public static void setAlarmAudio(int value) {
        cache.put(Alarm_Audio, value);
    }

    public static int getAlarmAudioCount() {
        return Settings.AlarmAudioIds.size();
    }

    public static int getAlarmAudioId(int index) {
        // An out-of-range index falls back to the first sound rather than throwing.
        if (index<0||index>=Settings.AlarmAudioIds.size()){
            return Settings.AlarmAudioIds.get(0);
        }
        return Settings.AlarmAudioIds.get(index);
    }

    public static int getAlarmAudioValue() {
        // Maps the stored sound index straight to its resource id.
        return Settings.AlarmAudioIds.get(Settings.getAlarmAudio());
    }


    public static String getAlarmAudioName(int index) {
        // Names come from the alarm_audio_items array; an out-of-range index returns the first
        // name.
        String[] alarmAudioNames = mContext.getResources().getStringArray(R.array.alarm_audio_items);
        if (index<0||index>=alarmAudioNames.length){
            return alarmAudioNames[0];
        }
        return alarmAudioNames[index];
    }

    public static int getAlarmPeriodCount() {
        return Settings.AlarmPeriods.size();
    }

    public static int getAlarmPeriodValue(int index) {
        // Returns minutes. An out-of-range index gives the first entry, 30.
        if (index<0||index>=Settings.AlarmPeriods.size()){
            return Settings.AlarmPeriods.get(0);
        }
        return Settings.AlarmPeriods.get(index);
    }

    public static int getAlarmPeriodValue() {
        // Turns the stored period index into minutes, so the default index 1 gives 60.
        return (int)Settings.AlarmPeriods.get(Settings.getAlarmPeriod());
    }


    public static int getAlarmAudioTime() {
        // Indexed by the selected sound, not the period: sound index 3 gives 6, and each other
        // sound gives 30.
        return Settings.AlarmAudioTimes.get(Settings.getAlarmAudio());
    }

    public static String getAlarmPeriodName(int index) {
        // Same fallback rule as getAlarmAudioName, but reads the alarm_period_items array.
        String[] alarmPeriodNames = mContext.getResources().getStringArray(R.array.alarm_period_items);
        if (index<0||index>=alarmPeriodNames.length){
            return alarmPeriodNames[0];
        }
        return alarmPeriodNames[index];
    }


    public static ArrayList<String> getAlarmAudioNames() {
        String[] alarmAudioNames = mContext.getResources().getStringArray(R.array.alarm_audio_items);
        // Copies the names into a new ArrayList, so callers may add or remove entries.
        return new ArrayList<String>(Arrays.asList(alarmAudioNames));
    }

    public static ArrayList<String> getAlarmPeriodNames() {
        String[] alarmPeriodNames = mContext.getResources().getStringArray(R.array.alarm_period_items);
        return new ArrayList<String>(Arrays.asList(alarmPeriodNames));
    }


    public static ArrayList<AlarmAudio> getAlarmAudios() {
        ArrayList<AlarmAudio> result = new ArrayList<AlarmAudio>();
        ArrayList<String> alarmAudioNames = getAlarmAudioNames();
        // Each entry carries its list position, the same index that getAlarmAudioId and
        // getAlarmAudioName accept.
        for (int it = 0; it < alarmAudioNames.size(); it++) {
            result.add(new AlarmAudio(it, alarmAudioNames.get(it)));
        }
        return result;
    }

    public static ArrayList<AlarmPeriod> getAlarmPeriods() {
        ArrayList<AlarmPeriod> result = new ArrayList<AlarmPeriod>();
        ArrayList<String> alarmPeriodNames = getAlarmPeriodNames();
        // Each entry carries its list position, the same index that getAlarmPeriodValue(int) and
        // getAlarmPeriodName accept.
        for (int it = 0; it < alarmPeriodNames.size(); it++) {
            result.add(new AlarmPeriod(it, alarmPeriodNames.get(it)));
        }
        return result;
    }
}
