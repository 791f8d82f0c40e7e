/*
 * Reports whether any camera faces the front by walking every camera index through the legacy
 * Camera API. A RuntimeException from the camera service is logged and treated as no front camera.
 */
package com.torvora.app.sjkh.util;

import android.hardware.Camera;

/**
 * 设备能力判断
 */
public class DeviceSupportUtil {

    /**
     * 是否有前置摄像头(人脸拍照用)
     */
    @SuppressWarnings("deprecation")
    public static boolean isFaceCameraSupported() {
        try {
            int count = Camera.getNumberOfCameras();
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < count; i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    return true;
                }
            }
        } catch (RuntimeException e) {
            AppLog.debug("camera info unavailable: " + e);
        }
        return false;
    }
}
