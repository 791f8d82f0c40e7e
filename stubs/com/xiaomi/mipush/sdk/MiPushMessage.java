/*
 * Stand-in for the Xiaomi MiPush client SDK (not served): one push message as it reaches the app's
 * receiver (a Serializable extra of the delivery intent, see PushMessageReceiver).
 * notified = shown as a notification (a RECEIVE_MESSAGE delivery then means it was clicked);
 * otherwise it is a pass-through message.
 */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    private String content;
    private boolean notified;

    public MiPushMessage() {
    }

    public MiPushMessage(String content, boolean notified) {
        this.content = content;
        this.notified = notified;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isNotified() {
        return notified;
    }

    public void setNotified(boolean notified) {
        this.notified = notified;
    }
}
