/*
 * Remembers a playback position per video URL in a static in-memory map. The key is "video_pos_"
 * plus the Md5Utils.md5 value of the URL, so a later save for the same URL overwrites the earlier
 * one.
 */
package com.youdao.sdk.other;

import java.util.HashMap;
import java.util.Map;

public class VideoPositionStore {
    public static Map<String, Integer> positionCache = new HashMap<>();

    public static String positionKey(String url) {
        String md5 = Md5Utils.md5(url);
        return "video_pos_" + md5;
    }

    public static void savePosition(String videoUrl, int position) {
        String key = positionKey(videoUrl);
        positionCache.put(key, position);
    }
}
