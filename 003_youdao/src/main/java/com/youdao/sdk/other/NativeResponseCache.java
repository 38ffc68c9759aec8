/*
 * Keeps a lazily created shared cache of native responses keyed by click destination URL; caching
 * a response whose URL is already present replaces the older entry.
 */
package com.youdao.sdk.other;

import com.youdao.sdk.nativeads.NativeResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * Manages a cache of native responses keyed by their click destination URL.
 */
public class NativeResponseCache {
    /**
     * Synchronized so that concurrent first calls share a single instance.
     */
    public static final synchronized NativeResponseCache getInstance() {
        if (instance == null) {
            instance = new NativeResponseCache();
        }

        return instance;
    }

    public final NativeResponse getResponseByUrl(String url) {
        // Returns null when no response was cached under the URL.
        return responsesByUrl.get(url);
    }

    public final void cacheResponse(NativeResponse response) {
        String url = response.getClickDestinationUrl();
        if (responsesByUrl.containsKey(url)) {
            responsesByUrl.remove(url);
        }
        responsesByUrl.put(url, response);
    }

    public static NativeResponseCache instance;

    public Map<String, NativeResponse> responsesByUrl = new HashMap<String, NativeResponse>();
}
