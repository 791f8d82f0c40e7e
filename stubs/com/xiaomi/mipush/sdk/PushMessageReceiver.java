/*
 * Stand-in for the Xiaomi MiPush client SDK (not served): the base of the app's push receiver
 * (cn.com.cf8.push.MiPushMessageReceiver, declared in the manifest for the three actions below).
 * onReceive dispatches a delivery by its action and extra:
 *   ACTION_RECEIVE_MESSAGE + EXTRA_MESSAGE (notified)     -> onNotificationMessageClicked
 *   ACTION_RECEIVE_MESSAGE + EXTRA_MESSAGE (not notified) -> onReceivePassThroughMessage
 *   ACTION_MESSAGE_ARRIVED + EXTRA_MESSAGE                -> onNotificationMessageArrived
 *   ACTION_RECEIVE_MESSAGE or ACTION_ERROR + EXTRA_COMMAND_MESSAGE with command "register"
 *                                                         -> onReceiveRegisterResult
 * The action and extra names live here only (MiPushClient and tests use these constants).
 */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    public static final String ACTION_MESSAGE_ARRIVED = "com.xiaomi.mipush.MESSAGE_ARRIVED";
    public static final String ACTION_ERROR = "com.xiaomi.mipush.ERROR";

    // MiPushMessage
    public static final String EXTRA_MESSAGE = "mipush_message";
    // MiPushCommandMessage
    public static final String EXTRA_COMMAND_MESSAGE = "mipush_command_message";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Serializable message = intent.getSerializableExtra(EXTRA_MESSAGE);
        Serializable command = intent.getSerializableExtra(EXTRA_COMMAND_MESSAGE);
        if (message instanceof MiPushMessage) {
            MiPushMessage msg = (MiPushMessage) message;
            if (ACTION_MESSAGE_ARRIVED.equals(action)) {
                onNotificationMessageArrived(context, msg);
            } else if (ACTION_RECEIVE_MESSAGE.equals(action)) {
                if (msg.isNotified()) {
                    onNotificationMessageClicked(context, msg);
                } else {
                    onReceivePassThroughMessage(context, msg);
                }
            }
        } else if (command instanceof MiPushCommandMessage) {
            MiPushCommandMessage cmd = (MiPushCommandMessage) command;
            if ((ACTION_RECEIVE_MESSAGE.equals(action) || ACTION_ERROR.equals(action))
                    && MiPushClient.COMMAND_REGISTER.equals(cmd.getCommand())) {
                onReceiveRegisterResult(context, cmd);
            }
        }
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
