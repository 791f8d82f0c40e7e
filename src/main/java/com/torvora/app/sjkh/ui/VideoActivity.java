package com.torvora.app.sjkh.ui;

/**
 * 双向视频见证页面（默认渠道），即 FZDoubleVideoActivity 的页面；
 * 返回数据里 TAG_STATUS 为视频结果状态（2 表示用户结束视频）
 */
public class VideoActivity extends FZDoubleVideoActivity {
    public static final String TAG_STATUS = "status";
}
