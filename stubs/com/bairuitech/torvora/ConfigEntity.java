/*
 * Stand-in for the AnyChat demo's video settings (not served; AnyChat's demo code under a renamed
 * package): the values DoubleVideoController applies as SDK options. Filled by ConfigService.
 */
package com.bairuitech.torvora;

public class ConfigEntity {

    // 0 = server's default video settings, 1 = the custom values below
    public int mConfigMode;
    public int mVideoBitrate;
    public int mVideoQuality;
    public int mVideoFps;
    public int mVideoPreset;
    public int mEnableP2P;
    public int mVideoOverlay;
    public int mEnableAEC;
    public int mUseHWCodec;
    public int mVideoRotateMode;
    public int mFixColorDeviation;
    public int mVideoShowGPURender;
    public int mVideoAutoRotation;
}
