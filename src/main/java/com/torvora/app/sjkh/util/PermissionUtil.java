/*
 * Small helpers for runtime permissions: checking one permission, judging a grant-result array,
 * and opening the app's system settings page. requestPermission does not ask the system itself; it
 * only posts the request code to the given handler, which makes the actual request.
 */
package com.torvora.app.sjkh.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

/**
 * 运行时权限
 */
public class PermissionUtil {

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 申请权限: 向 handler 发送 what=code 的消息，由 handler(MainFragment.MyHandler)按 code 向系统申请对应权限，
     * 结果回到 fragment 的 onRequestPermissionsResult
     */
    public static void requestPermission(Activity activity, Handler handler, int code) {
        handler.sendEmptyMessage(code);
    }

    /**
     * 申请结果是否全部通过(空结果算未通过，例如申请被打断)
     */
    public static boolean isGranted(int[] grantResults) {
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        // A single denied entry, as in {GRANTED, DENIED}, makes the whole request count as
        // refused.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 打开本应用的系统设置页，让用户手动开启权限
     */
    public static void openSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package URI points the details screen at this app rather than at a list of apps.
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
