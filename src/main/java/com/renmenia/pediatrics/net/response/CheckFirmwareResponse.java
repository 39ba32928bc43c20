/*
 * Wraps the CheckFirmware result of a firmware update check, preset to an empty instance.
 */
package com.renmenia.pediatrics.net.response;

import com.renmenia.pediatrics.net.model.CheckFirmware;

/**
 * 检查固件更新的结果
 */
public class CheckFirmwareResponse extends BaseResponse {
    public CheckFirmware result = new CheckFirmware();
}
