/*
 * Writes log lines to logcat under one shared tag and reports a fixed SDK version string; every
 * message goes through String.valueOf, so a null message logs as the text null instead of
 * throwing.
 */
package com.torvora.app.sjkh.util;

import android.content.Context;
import android.util.Log;

/**
 * 开户 sdk 的 logcat 日志
 */
public class AppLog {
    private static final String TAG = "CRH_SDK";

    /** sdk 版本号，与 checkSJKHSDKVersion 回给页面的一致 */
    private static final String SDK_VERSION = "5012210";

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void verbose(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    public static void log(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static String getSdkVersion(Context context) {
        return SDK_VERSION;
    }
}
