/*
 * Reads channel data that EncodedFileReader extracts from an APK and parses it as a flat JSON
 * object of string values. It returns either the raw map or a ChannelInfo. Each public call goes
 * back to readDecodedContent, so each one rereads the file and nothing is cached here.
 */
package com.talletra.reader;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 渠道读取器
 */

public final class ChannelReader {

    private ChannelReader() {
    }

    public static final String CHANNEL_KEY = "channel";

    /**
     * 从apk中获取渠道信息
     *
     * @param apkFile apk
     * @return 渠道信息
     */
    public static ChannelInfo readChannel(File apkFile) {
        // A null map covers both cases, no content and unparsable JSON.
        Map<String, String> channelMap = readChannelMap(apkFile);
        if (channelMap == null) {
            return null;
        }
        String channel = channelMap.get(CHANNEL_KEY);
        // The channel entry is removed so the ChannelInfo extras hold only the other keys. For
        // example, {"channel":"a","x":"1"} gives channel "a" and extras {"x":"1"}.
        channelMap.remove(CHANNEL_KEY);
        return new ChannelInfo(channel, channelMap);
    }

    /**
     * 从apk中获取渠道信息
     *
     * @param apkFile apk
     * @return 渠道信息
     */
    public static Map<String, String> readChannelMap(File apkFile) {
        Map<String, String> channelMap = null;
        try {
            String content = readDecodedContent(apkFile);
            if (content != null) {
                JSONObject json = new JSONObject(content);
                Iterator<?> it = json.keys();
                Map<String, String> result = new HashMap<>();
                while (it.hasNext()) {
                    String key = it.next().toString();
                    result.put(key, json.getString(key));
                }
                // The map is assigned only after the loop completes, so a JSONException midway
                // returns null instead of a partial map.
                channelMap = result;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return channelMap;
    }

    /**
     * 从apk中读取渠道信息原文
     *
     * @param apkFile apk file
     * @return 渠道
     */
    public static String readDecodedContent(File apkFile) {
        return EncodedFileReader.read(apkFile, 1903654775);
    }
}
