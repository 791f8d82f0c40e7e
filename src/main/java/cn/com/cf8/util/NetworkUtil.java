/*
 * Checks connectivity by asking the system ConnectivityManager for every known network and looking
 * for one in the CONNECTED state.
 */
package cn.com.cf8.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态.
 */
public class NetworkUtil {

    /**
     * Returns true if any network reports CONNECTED, and false when the service or its list is
     * unavailable.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            NetworkInfo[] networkinfo = manager.getAllNetworkInfo();
            if (networkinfo != null) {
                for (int i = 0; i < networkinfo.length; i++) {
                    // One connected network is enough. CONNECTING and other states do not count.
                    if (networkinfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Gives the same result as isNetworkAvailable; it only forwards the call.
     */
    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }
}
