/*
 * Stand-in for the Xiaomi MiPush client SDK (not served): registration with the push service.
 * There is no push server here: registerPush answers at once with a successful "register" result
 * (result code 0, regId derived from the app id) sent as an explicit broadcast to the app's own
 * package (ACTION_RECEIVE_MESSAGE, see PushMessageReceiver), so the app's declared receiver gets
 * onReceiveRegisterResult.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.Collections;

public class MiPushClient {

    public static final String COMMAND_REGISTER = "register";

    public static void registerPush(Context context, String appId, String appKey) {
        String regId = "stand-in-regid-" + appId;
        MiPushCommandMessage result = new MiPushCommandMessage(COMMAND_REGISTER, 0,
                Collections.singletonList(regId));
        Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_COMMAND_MESSAGE, result);
        context.sendBroadcast(intent);
    }
}
