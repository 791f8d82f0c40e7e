/*
 * Small device helpers for the account-opening pages. One method checks whether a bundled asset
 * can be opened, one snapshots the active network as a map of strings, and one opens the system
 * wireless settings screen. The three static methods share no state and can be called in any
 * order. Each uses the Context it is given only for that one call.
 */
package com.torvora.app.sjkh.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 网络与 assets 相关
 */
public class NetUtil {

    /**
     * assets 下是否有该文件
     */
    public static boolean isAssetExists(Context context, String fileName) {
        InputStream in = null;
        // The result depends only on whether AssetManager.open succeeds. Any IOException gives
        // false, so a file that exists but cannot be opened also counts as absent.
        try {
            in = context.getAssets().open(fileName);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (in != null) {
                // The finally block runs after "return true" too, so the stream opened only for
                // the test is closed before the caller gets the result.
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * 当前网络信息，值都是字符串:
     * type(ConnectivityManager.TYPE_*，无网络为 -1), typeName, state, isConnectedOrConnecting, isAvailable
     */
    public static Map<String, String> getNetworkInfo(Context context) {
        Map<String, String> map = new HashMap<String, String>();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // cm can be null when the service is unavailable. That case and "no active network" fall
        // into the same placeholder branch.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null) {
            // Both branches fill all five keys, so a caller can read every key without a null
            // check.
            map.put("type", "-1");
            map.put("typeName", "NONE");
            map.put("state", NetworkInfo.State.DISCONNECTED.toString());
            map.put("isConnectedOrConnecting", "false");
            map.put("isAvailable", "false");
        } else {
            // Numbers, booleans and the State enum become strings through String.valueOf. For
            // example, a connected Wi-Fi network gives type "1", typeName "WIFI", state
            // "CONNECTED" and isAvailable "true".
            map.put("type", String.valueOf(info.getType()));
            map.put("typeName", info.getTypeName());
            map.put("state", String.valueOf(info.getState()));
            map.put("isConnectedOrConnecting", String.valueOf(info.isConnectedOrConnecting()));
            map.put("isAvailable", String.valueOf(info.isAvailable()));
        }
        return map;
    }

    /**
     * 打开系统的网络设置
     */
    public static void openNetworkSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        // An application or service context cannot start an activity without
        // FLAG_ACTIVITY_NEW_TASK; startActivity would throw. An Activity context keeps the
        // settings screen in the caller's task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
