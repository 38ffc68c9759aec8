/*
 * Callbacks for a splash ad load: success with the ad, failure, or timeout.
 */
package com.youdao.sdk.nativeads;

public  interface YoudaoSplashAdLoadListener {

    void onAdLoaded(YoudaoSplashAd ad);

    void onAdLoadFailed(int errorCode, String message);

    void onAdLoadTimeout();

}
