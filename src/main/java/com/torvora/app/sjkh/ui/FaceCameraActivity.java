/*
 * Front-camera variant of TakePictureActivity: it overrides only the camera facing and the tip
 * text, and inherits capture and saving.
 */
package com.torvora.app.sjkh.ui;

import android.hardware.Camera;

import cn.com.cf8.school.R;

/**
 * 人脸拍照页面：用前置摄像头拍摄，入参 fileFullName，照片写到该路径后返回 RESULT_OK
 */
public class FaceCameraActivity extends TakePictureActivity {

    @Override
    protected int getCameraFacing() {
        return Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    @Override
    protected String getTipText() {
        return getString(R.string.crh_face_tip);
    }
}
