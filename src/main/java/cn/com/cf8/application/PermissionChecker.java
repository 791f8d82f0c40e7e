/*
 * Answers whether any of a set of runtime permissions is still denied for this app.
 */
package cn.com.cf8.application;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * 检查权限是否已授予.
 */
public class PermissionChecker {

    private final Context context;

    public PermissionChecker(Context context) {
        // Keeps the application context, so a checker never holds an Activity.
        this.context = context.getApplicationContext();
    }

    /** 任何一个权限未授予时返回 true */
    public boolean hasMissingPermission(String... permissions) {
        // Stops at the first denied permission; with no arguments it returns false.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED) {
                return true;
            }
        }
        return false;
    }
}
