/*
 * Defines string constants for Android broadcast Intents: Action_ names identify events, and
 * Extra_ names are the keys for values carried inside them. Each constant is IntentPrefix followed
 * by its own field name, so every string is distinct and carries the library's package name.
 * Senders and receivers must refer to these same fields, because an IntentFilter matches action
 * strings exactly.
 */
package com.renmenia.common.blecore.utils;

public class BLEIntent {

    /**
     * Changing this prefix changes every action and extra key at once, so any component that
     * hard-codes one of the full strings would stop matching.
     */
    public final static String IntentPrefix = "com.renmenia.common.blecore.";// 广播的前缀

    public final static String Action_StatusChanged = IntentPrefix
            + "Action_StatusChanged";
    /**
     * 检查更新固件
     */
    public final static String Action_CheckFirmware = IntentPrefix
            + "Action_CheckFirmware";
    /**
     * 通信的动作
     */
    public final static String Action_BLECommunication = IntentPrefix
            + "Action_BLECommunication";
    /**
     * 历史数据下载的动作
     */
    public final static String Action_HistoryDataDownload = IntentPrefix
            + "Action_HistoryDataDownload";
    public final static String Action_DownloadIndexChanged = IntentPrefix
            + "Action_DownloadIndexChanged";
    /**
     * 历史数据下载完成
     */
    public final static String Action_HistoryDataDownloadFinish = IntentPrefix
            + "Action_HistoryDataDownloadFinish";

    /**
     * 取消或完成固件升级
     */
    public final static String Action_UpgradeFirmwareFinish = IntentPrefix
            + "Action_UpgradeFirmwareFinish";

    /**
     * 检查重连
     */
    public final static String Action_onCheckReconnect = IntentPrefix
            + "Action_onCheckReconnect";

    /**
     * The _BatchNumber, _ProbeInfo, _SamplingData, _ValidTemp and _DeviceName variants are
     * separate action strings. A receiver registered only for Action_onNotify does not get them,
     * so each must be added to the filter on its own.
     */
    public final static String Action_onNotify = IntentPrefix
            + "Action_onNotify";
    public final static String Action_onNotify_BatchNumber = IntentPrefix
            + "Action_onNotify_BatchNumber";
    public final static String Action_onNotify_ProbeInfo = IntentPrefix
            + "Action_onNotify_ProbeInfo";
    public final static String Action_onNotify_SamplingData = IntentPrefix
            + "Action_onNotify_SamplingData";
    public final static String Action_onNotify_ValidTemp = IntentPrefix
            + "Action_onNotify_ValidTemp";

    public final static String Action_onNotify_DeviceName = IntentPrefix
            + "Action_onNotify_DeviceName";

    public final static String Action_onRead = IntentPrefix + "Action_onRead";
    public final static String Action_onWrite = IntentPrefix + "Action_onWrite";
    public final static String Action_onScan = IntentPrefix + "Action_onScan";
    /**
     * 状态
     */
    public final static String Extra_Status = IntentPrefix + "Extra_Status";
    /**
     * 远程蓝牙设备的地址
     */
    public final static String Extra_Address = IntentPrefix + "Extra_Address";
    /**
     * 远程蓝牙设备的名称
     */
    public final static String Extra_Name = IntentPrefix + "Extra_Name";
    /**
     * 消息
     */
    public final static String Extra_Message = IntentPrefix + "Extra_Message";
    /**
     * UUID
     */
    public final static String Extra_Uuid = IntentPrefix + "Extra_Uuid";
    public final static String Extra_Tag = IntentPrefix + "Extra_Tag";
    /**
     * 传递的值
     */
    public final static String Extra_Data = IntentPrefix + "Extra_Data";
    /**
     * 传递的值
     */
    public final static String Extra_Datas = IntentPrefix + "Extra_Datas";
    /**
     * 长度
     */
    public final static String Extra_Size = IntentPrefix + "Extra_Size";

    /**
     * 标记是实时温度还是历史温度
     * true: 实时温度
     * false: 历史温度
     */
    public final static String Extra_IsRealTime = IntentPrefix + "Extra_IsRealTime";

}
