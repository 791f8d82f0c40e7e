/*
 * Hands out a per-install device ID: a random UUID created on the first call and kept in private
 * SharedPreferences, so it survives restarts but changes once the app data is cleared.
 */
package com.torvora.app.sjkh.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * 设备标识
 */
public class DeviceUtil {
    private static final String PREFS = "crh_device";
    private static final String KEY_DEVICE_ID = "device_id";

    /**
     * 本应用内稳定的设备标识: 第一次生成一个 UUID 存起来，以后都返回它
     */
    public static synchronized String getDeviceId(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = sp.getString(KEY_DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp.edit().putString(KEY_DEVICE_ID, id).apply();
        }
        return id;
    }
}
