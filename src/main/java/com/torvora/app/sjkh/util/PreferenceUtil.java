/*
 * Typed reads and writes over one private SharedPreferences file. The class of the value passed in
 * picks the typed getter or setter. A key should therefore be read with a default of the type it
 * was written with, because SharedPreferences throws ClassCastException on a mismatch.
 */
package com.torvora.app.sjkh.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 开户模块自己的 SharedPreferences(定位缓存等)
 */
public class PreferenceUtil {
    private static final String PREFS = "crh_sdk_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * 按默认值的类型读取(String、Integer、Boolean、Float、Long)
     */
    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences sp = prefs(context);
        if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        }
        // Strings and any other type land here; a Double default of 1.5 is looked up as the string
        // 1.5, and a null default returns null when the key is absent.
        return sp.getString(key, defaultValue == null ? null : defaultValue.toString());
    }

    /**
     * 按值的类型保存；null 删除该项
     */
    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Types without their own setter, such as Double, are stored as their toString text.
            editor.putString(key, value.toString());
        }
        editor.apply();
    }

    public static void clear(Context context) {
        prefs(context).edit().clear().apply();
    }
}
