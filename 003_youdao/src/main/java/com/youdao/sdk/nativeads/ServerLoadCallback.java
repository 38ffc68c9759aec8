/*
 * Handles the HTTP response to a splash ad request sent by SplashAdLoader.loadAdFromServer. It
 * logs the time elapsed since startTime and reports failure code 1000 to the loader on a bad
 * response. On success it stores the body as the preload JSON, builds an ad from it whose result
 * returns to the same loader through ServerBuildListener, and writes the body to the preload file.
 */
package com.youdao.sdk.nativeads;

import com.youdao.sdk.common.logging.YouDaoLog;
import com.youdao.sdk.other.HttpResponse;
import com.youdao.sdk.other.HttpBodies;
import com.youdao.sdk.other.SplashAdsManager;
import com.youdao.sdk.other.TrackingRequest;

import java.net.HttpURLConnection;

public class ServerLoadCallback implements TrackingRequest.ResponseCallback {

    public final SplashAdLoader loader;
    public final long startTime;

    public ServerLoadCallback(SplashAdLoader loader, long startTime) {
        this.loader = loader;
        this.startTime = startTime;
    }

    @Override
    public void onResponse(String source, HttpResponse httpResponse) {
        YouDaoLog.d("splashAd loadAdFromServer time = " + (System.currentTimeMillis() - startTime));
        // A null response, any status other than 200, or an empty body all count as failure.
        if ((httpResponse == null || httpResponse.getStatusCode() != HttpURLConnection.HTTP_OK
                || httpResponse.getContentLength() == 0)) {
            YouDaoLog.d("splashAd loadAdFromServer fail , code = " + (httpResponse == null ? "" : httpResponse.getStatusCode()));
            loader.onAdLoadFailed(1000);
        } else {
            YouDaoLog.d("splashAd loadAdFromServer success");
            String response = HttpBodies.readBodyAsString(httpResponse);
            SplashAdsManager.getInstance().setPreloadAdJson(response);
            loader.loadSplashAd2(response, new ServerBuildListener(this));
            loader.savePreloadInfo(response);
        }
    }

}
