/*
 * Stand-in for the Umeng share SDK (UMShare 6.x, not served): the SDK entry point. The platforms' own
 * apps would return their share results through onActivityResult; the stand-in opens no platform app
 * (ShareAction answers at once), so there is nothing to relay.
 */
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {

    private static UMShareAPI instance;

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
