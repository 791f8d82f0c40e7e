package com.torvora.app.sjkh.ui;

/**
 * 自助视频页面（ZHESHANG 渠道），与默认的 SingleVideoActivity 相同
 */
public class SingleVideo2Activity extends SingleVideoActivity {
}
