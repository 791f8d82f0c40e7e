/*
 * Finds the running app's own installed APK path from its Context and hands it to ChannelReader.
 * It exposes the channel name, the full ChannelInfo, or single values from the channel map. The
 * readers return null when the path is empty or unavailable, or when ChannelReader finds nothing.
 */
package com.talletra.reader;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.File;
import java.util.Map;

/**
 * 渠道信息获取工具类
 */

public final class ChannelUtil {

    private ChannelUtil() {
    }

    /**
     * 获取渠道
     *
     * @param context context
     * @return 渠道
     */
    @Nullable
    public static String getChannel(@NonNull Context context) {
        return getChannelOrDefault(context, null);
    }

    /**
     * 获取渠道
     *
     * @param context        context
     * @param defaultChannel 若渠道信息为空，默认渠道
     * @return 渠道
     */
    @Nullable
    public static String getChannelOrDefault(@NonNull Context context, @NonNull String defaultChannel) {
        ChannelInfo channelInfo = readChannelInfo(context);
        // The default applies only when no ChannelInfo is read. If the data lacks the channel key,
        // a ChannelInfo still exists and its null channel is returned instead of the default.
        return (channelInfo != null) ? channelInfo.getChannel() : defaultChannel;
    }

    /**
     * 读取渠道信息
     *
     * @param context context
     * @return 渠道信息
     */
    @Nullable
    public static ChannelInfo readChannelInfo(@NonNull Context context) {
        String apkPath = getApkPath(context);
        // TextUtils.isEmpty is true for both null and "", so a missing path never reaches new
        // File.
        return TextUtils.isEmpty(apkPath) ? null : ChannelReader.readChannel(new File(apkPath));
    }

    /**
     * 获取渠道相关信息
     *
     * @param context     content
     * @param channelName 渠道的key值
     * @return 渠道值
     */
    @Nullable
    public static String getChannelValue(@NonNull Context context, @NonNull String channelName) {
        Map<String, String> channelMap = readChannelMap(context);
        // This returns null both when no map is read and when the key is absent, so callers cannot
        // tell these two cases apart.
        return channelMap == null ? null : channelMap.get(channelName);
    }

    /**
     * 获取渠道相关信息
     *
     * @param context context
     * @return 渠道信息
     */
    @Nullable
    public static Map<String, String> readChannelMap(@NonNull Context context) {
        String apkPath = getApkPath(context);
        return TextUtils.isEmpty(apkPath) ? null : ChannelReader.readChannelMap(new File(apkPath));
    }

    /**
     * 获取apk路径
     *
     * @param context context
     * @return apk路径
     */
    @Nullable
    private static String getApkPath(@NonNull Context context) {
        // Any Throwable from getApplicationInfo is swallowed and reported as null, which the
        // public methods treat like an empty path.
        try {
            ApplicationInfo appInfo = context.getApplicationInfo();
            if (appInfo != null) {
                // sourceDir is the path of the installed base APK.
                return appInfo.sourceDir;
            }
        } catch (Throwable ignored) {
        }
        return null;
    }
}
