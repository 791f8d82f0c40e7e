/*
 * Reads version data and a device identifier for the running app, caching the version name and
 * device id in static fields so later calls skip the system lookups. Instance members supply fixed
 * update values: a version label, a constant version number and the apk file name that AppUpdater
 * saves downloads under.
 */
package cn.com.cf8.action;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class AppInfo {

    private static String deviceId = null;

    private static String versionName = null;

    private String versionText = "7.0.0 Beta";
    private String apkName = "app_update.apk";

    public static String getVersionName(Context ctx) {
        try {
            // Cached after the first successful read; a failed lookup returns null and leaves the
            // cache empty, so the next call tries again.
            if (versionName == null) {
                String pkName = ctx.getPackageName();
                versionName = ctx.getPackageManager().getPackageInfo(pkName, 0).versionName;
            }
            return versionName;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Not cached; returns 0 when the package lookup throws.
     */
    public static int getVersionCode(Context ctx) {
        try {
            String pkName = ctx.getPackageName();
            return ctx.getPackageManager().getPackageInfo(pkName, 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getDeviceId(Context context) {
        try {
            if (TextUtils.isEmpty(deviceId)) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                deviceId = tm.getDeviceId();
            }
            // When telephony yields null, the Settings ANDROID_ID is used instead; any exception
            // is printed and the currently cached value, possibly null, is returned.
            if (deviceId == null) {
                deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceId;
    }

    public int getVersionNumber() {
        return 201501031;
    }

    public String getVersion() {
        return versionText;
    }

    public String getApkName() {
        return apkName;
    }
}
