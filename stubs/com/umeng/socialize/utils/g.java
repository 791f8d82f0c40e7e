/*
 * Stand-in for the Umeng share SDK (UMShare 6.x, not served): its internal log helper, under the name
 * the app uses (g); b(tag, msg) writes a debug log line.
 */
package com.umeng.socialize.utils;

import android.util.Log;

public class g {

    public static void b(String tag, String msg) {
        Log.d(tag, msg);
    }
}
