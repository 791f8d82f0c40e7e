/*
 * currentChannel is a public static field, so any code can change it and the value lasts for the
 * life of the process. ChannelType holds the codes 1, 3 and 4.
 */
package com.torvora.app.sjkh.common;

/**
 * 接入渠道配置。currentChannel 决定拍照/视频等界面用哪一套。
 * 默认 0: 不属于下面任何一个渠道，也不是 2(该渠道关闭时回到“开户”模块)，走通用界面。
 */
public class ChannelConfig {

    public static int currentChannel = 0;

    public enum ChannelType {
        ZHESHANG(1),
        HUACHUANG(3),
        FANGZHENGZQ(4);

        private final int code;

        ChannelType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}
