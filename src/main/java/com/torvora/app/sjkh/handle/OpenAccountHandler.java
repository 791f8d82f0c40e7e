/*
 * Turns each account-opening outcome into one SDK log line: a success or failure label followed by
 * the content map's toString. The line reaches the log file only after SdkLog.init has run.
 */
package com.torvora.app.sjkh.handle;

import android.app.Activity;

import com.torvora.app.sjkh.common.SdkLog;

import java.util.HashMap;

/**
 * 开户结果(syncOpenInfo)的处理: 记入 sdk 日志
 */
public class OpenAccountHandler {

    public static void onSuccess(Activity activity, HashMap<String, Object> contentMap) {
        SdkLog.log("开户成功 " + contentMap);
    }

    public static void onFailure(Activity activity, HashMap<String, Object> contentMap) {
        SdkLog.log("开户失败 " + contentMap);
    }
}
