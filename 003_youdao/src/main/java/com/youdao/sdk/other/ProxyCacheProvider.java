/*
 * Holds one process-wide HttpProxyCacheServer, built on the first getProxyServer call and returned
 * unchanged on later calls, whatever Context those calls pass.
 */
package com.youdao.sdk.other;

import android.content.Context;

import com.danikula.videocache.HttpProxyCacheServer;

import java.io.File;

public class ProxyCacheProvider {

    private static HttpProxyCacheServer proxyServer;

    public static HttpProxyCacheServer getProxyServer(final Context context) {
        if (proxyServer == null) {
            proxyServer = buildProxyServer(context);
        }
        return proxyServer;
    }

    private static HttpProxyCacheServer buildProxyServer(Context context) {
        // Keeps at most 50 cached files in an "update" folder inside the app's internal cache
        // directory.
        return new HttpProxyCacheServer.Builder(context)
                .maxCacheFilesCount(50)
                .cacheDirectory(new File(context.getCacheDir(), "update"))
                .build();
    }

}
