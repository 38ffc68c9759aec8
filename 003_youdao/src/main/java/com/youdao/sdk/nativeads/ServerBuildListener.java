/*
 * Passes the outcome of building a splash ad from a server response to the SplashAdLoader held by
 * the given ServerLoadCallback, logging success or failure on the way.
 */
package com.youdao.sdk.nativeads;

import androidx.annotation.NonNull;

import com.youdao.sdk.common.logging.YouDaoLog;

public class ServerBuildListener implements SplashEventNative.SplashListener {

    public final ServerLoadCallback callback;

    public ServerBuildListener(ServerLoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSplashAdLoaded(@NonNull YoudaoSplashAd splashAd) {
        YouDaoLog.d("splashAd loadAdFromServer buildAd success");
        callback.loader.onAdLoaded(splashAd);
    }

    @Override
    public void onSplashAdLoadFailed(int errorCode) {
        YouDaoLog.d("splashAd loadAdFromServer buildAd fail");
        callback.loader.onAdLoadFailed(errorCode);
    }

}
