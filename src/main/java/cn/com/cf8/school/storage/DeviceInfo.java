/*
 * Collects the device model, manufacturer, SDK level, OS release and SIM operator name into one
 * comma-joined string in the cache preferences, and reads it back. getSysInfo returns an empty
 * string until saveSysInfo has stored the string.
 */
package cn.com.cf8.school.storage;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

public class DeviceInfo {

    /**
     * 型号,厂商,SDK,系统版本,运营商
     */
    public static void saveSysInfo(Context context) {
        TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));

        // 运营商名称
        String operator = "";
        // The operator name is read only when the SIM reports ready. With no SIM or a locked SIM,
        // the stored string ends in a bare comma.
        if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
            operator = telephonyManager.getSimOperatorName();
        }

        SPUtils.putCacheData("sysinfo", android.os.Build.MODEL + "," + android.os.Build.MANUFACTURER + ","
                + android.os.Build.VERSION.SDK_INT + "," + android.os.Build.VERSION.RELEASE + "," + operator);
    }

    public static String getSysInfo() {
        return SPUtils.getCachePrefs().getString("sysinfo", "");
    }

}
