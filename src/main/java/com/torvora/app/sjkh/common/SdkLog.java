/*
 * Keeps an append-only text log in the app's private files directory, next to the logcat output.
 * init fixes the application context and the log file. Each log call then appends one timestamped
 * line, opening and closing the file every time. init, log and getLogFile are synchronized on the
 * class, so lines written from different threads do not interleave. getBrokerInfo reads a string
 * resource through the same context.
 */
package com.torvora.app.sjkh.common;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 开户 sdk 运行日志: 写到应用私有目录的 crh_sdk.log，页面调用 uploadLog 时整份上传到 logUploadUrl
 */
public class SdkLog {
    private static final String TAG = "CRH_SdkLog";
    private static final String LOG_FILE_NAME = "crh_sdk.log";

    /** 日志上传地址 */
    public static String logUploadUrl = "http://kh.broker.example/m/open/uploadLog";

    private static Context appContext;
    private static File logFile;

    public static synchronized void init(Context context) {
        // Falls back to the given context when it has no application context.
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        logFile = new File(appContext.getFilesDir(), LOG_FILE_NAME);
    }

    /**
     * 记一行日志(带时间)。init 之前只打到 logcat。
     */
    public static synchronized void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
        // Before init, only logcat receives the message.
        if (logFile == null) {
            return;
        }
        Writer writer = null;
        try {
            // Append mode keeps earlier lines across calls and app restarts.
            writer = new OutputStreamWriter(new FileOutputStream(logFile, true), "UTF-8");
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA).format(new Date());
            // Each line is a millisecond timestamp followed by the message. A null msg is written
            // as the text "null".
            writer.write(time + " " + msg + "\n");
        } catch (IOException e) {
            Log.w(TAG, "write log failed", e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static synchronized File getLogFile() {
        return logFile;
    }

    /**
     * 券商信息 "名称#代码"，取自字符串资源 crh_broker_info；没有时为 null
     */
    public static String getBrokerInfo() {
        if (appContext == null) {
            return null;
        }
        int id = appContext.getResources().getIdentifier("crh_broker_info", "string", appContext.getPackageName());
        // getIdentifier returns 0 when the app defines no such resource, and that is turned into
        // null.
        return id == 0 ? null : appContext.getString(id);
    }
}
