/*
 * A process-wide singleton mapping string keys to NativeVideoAd objects, created lazily under a
 * class lock. Because the map is a WeakHashMap, an entry can vanish once its key string is no
 * longer strongly referenced elsewhere, so getAd may return null for a key that was put.
 */
package com.youdao.sdk.other;

import com.youdao.sdk.video.NativeVideoAd;

import java.util.WeakHashMap;

public class VideoAdCache {
    private static VideoAdCache instance;
    private WeakHashMap<String, NativeVideoAd> ads = new WeakHashMap<String, NativeVideoAd>();

    private VideoAdCache() {

    }

    public static synchronized VideoAdCache getInstance() {
        if (instance == null) {
            instance = new VideoAdCache();
        }
        return instance;
    }

    public void putAd(String key, NativeVideoAd ad) {
        ads.put(key, ad);
    }

    public NativeVideoAd getAd(String key) {
        return ads.get(key);
    }
}
