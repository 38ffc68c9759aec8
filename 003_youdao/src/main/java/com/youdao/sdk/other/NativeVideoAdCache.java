/*
 * Keeps NativeVideoAd objects by string key in one lazily created shared instance. Only
 * getInstance is synchronized, not the map operations. getAd returns null for an unknown key, and
 * putAd with an existing key replaces the earlier ad.
 */
package com.youdao.sdk.other;

import com.youdao.sdk.video.NativeVideoAd;

import java.util.HashMap;

public class NativeVideoAdCache {
    public static NativeVideoAdCache instance;
    public HashMap<String, NativeVideoAd> ads = new HashMap<>();

    public static synchronized NativeVideoAdCache getInstance() {
        if (instance == null) {
            instance = new NativeVideoAdCache();
        }
        return instance;
    }

    public void putAd(String key, NativeVideoAd ad) {
        ads.put(key, ad);
    }

    public NativeVideoAd getAd(String key) {
        return ads.get(key);
    }

    public void removeAd(String key) {
        ads.remove(key);
    }
}
