package com.torvora.app.sjkh.ui;

/**
 * 人脸拍照页面（ZHESHANG 渠道），与默认的 FaceCameraActivity 相同
 */
public class FaceCamera2Activity extends FaceCameraActivity {
}
