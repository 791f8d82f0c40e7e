/*
 * Stand-in for the AnyChat demo's settings store (not served; AnyChat's demo code under a renamed
 * package): LoadConfig reads the video settings from the SharedPreferences file "AnyChatConfig"
 * (keys = the ConfigEntity field names), with defaults for those never written.
 */
package com.bairuitech.torvora;

import android.content.Context;
import android.content.SharedPreferences;

public class ConfigService {

    private static final String PREFS = "AnyChatConfig";

    public static ConfigEntity LoadConfig(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        ConfigEntity c = new ConfigEntity();
        c.mConfigMode = sp.getInt("mConfigMode", 0);
        c.mVideoBitrate = sp.getInt("mVideoBitrate", 150000);
        c.mVideoQuality = sp.getInt("mVideoQuality", 3);
        c.mVideoFps = sp.getInt("mVideoFps", 10);
        c.mVideoPreset = sp.getInt("mVideoPreset", 3);
        c.mEnableP2P = sp.getInt("mEnableP2P", 1);
        c.mVideoOverlay = sp.getInt("mVideoOverlay", 0);
        c.mEnableAEC = sp.getInt("mEnableAEC", 1);
        c.mUseHWCodec = sp.getInt("mUseHWCodec", 0);
        c.mVideoRotateMode = sp.getInt("mVideoRotateMode", 0);
        c.mFixColorDeviation = sp.getInt("mFixColorDeviation", 0);
        c.mVideoShowGPURender = sp.getInt("mVideoShowGPURender", 0);
        c.mVideoAutoRotation = sp.getInt("mVideoAutoRotation", 0);
        return c;
    }
}
