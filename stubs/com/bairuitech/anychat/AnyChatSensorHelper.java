/*
 * Stand-in for the AnyChat Core SDK (not served): the helper that follows the device's orientation
 * sensors for the video. The stand-in only keeps the context between InitSensor and DestroySensor.
 */
package com.bairuitech.anychat;

import android.content.Context;

public class AnyChatSensorHelper {

    private Context context;

    public void InitSensor(Context context) {
        this.context = context;
    }

    public void DestroySensor() {
        context = null;
    }

    public boolean isInitialized() {
        return context != null;
    }
}
