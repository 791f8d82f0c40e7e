/*
 * Stand-in for the AnyChat Core SDK (not served): the helper that follows the device's orientation
 * sensors for the video. The stand-in follows nothing.
 */
package com.bairuitech.anychat;

import android.content.Context;

public class AnyChatSensorHelper {

    public void InitSensor(Context context) {
    }

    public void DestroySensor() {
    }
}
