/*
 * Holds a channel name and a map of extra values, both fixed at construction. The map is kept as
 * passed, not copied.
 */
package com.talletra.reader;

import java.util.Map;

/**
 * 渠道信息: 渠道号及其余附加信息
 */
public class ChannelInfo {

    private final String channel;
    private final Map<String, String> extraInfo;

    public ChannelInfo(String channel, Map<String, String> extraInfo) {
        this.channel = channel;
        this.extraInfo = extraInfo;
    }

    public String getChannel() {
        return channel;
    }
}
