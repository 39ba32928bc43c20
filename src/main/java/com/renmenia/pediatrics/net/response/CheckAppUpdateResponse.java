/*
 * Wraps the CheckAppUpdate result of an app version check, preset to an empty instance.
 */
package com.renmenia.pediatrics.net.response;

import com.renmenia.pediatrics.net.model.CheckAppUpdate;

/**
 * 检查App是否有新版本的结果
 */
public class CheckAppUpdateResponse extends BaseResponse {
    public CheckAppUpdate result = new CheckAppUpdate();
}
