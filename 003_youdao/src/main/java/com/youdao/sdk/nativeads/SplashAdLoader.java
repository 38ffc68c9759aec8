/*
 * Loads one splash ad per loadAd call and preloads ads into SplashAdsManager. loadAd first tries
 * an ad cached in memory or rebuilt from the saved preload file, and falls back to a server
 * request unless the cache reports 1005. Every load outcome, including checkLoadTimeout, goes
 * through the loading flag, so only the first one reaches the listener; each outcome clears the
 * flag and advances the manager's weight index. After destroy, further loads are refused, and a
 * pending outcome releases the parameters and listener instead of being delivered.
 */
package com.youdao.sdk.nativeads;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.youdao.sdk.common.YouDaoAd;
import com.youdao.sdk.common.YoudaoSDK;
import com.youdao.sdk.common.logging.YouDaoLog;
import com.youdao.sdk.other.DeviceParamsRequest;
import com.youdao.sdk.other.FileStorage;
import com.youdao.sdk.other.ErrorMessages;
import com.youdao.sdk.other.HttpResponse;
import com.youdao.sdk.other.NetworkChecker;
import com.youdao.sdk.other.HttpBodies;
import com.youdao.sdk.other.SplashAdsManager;
import com.youdao.sdk.other.TaskExecutor;
import com.youdao.sdk.other.TrackingRequest;
import com.youdao.sdk.other.UrlUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class SplashAdLoader {

    public YoudaoSplashAdParameters parameters;
    public YoudaoSplashAdLoadListener listener;
    /**
     * True from loadAd until the first result, failure or timeout; it keeps more than one outcome
     * from being delivered.
     */
    public boolean loading;
    public boolean destroyed;

    public SplashAdLoader(YoudaoSplashAdParameters splashAdParameters) {
        this.parameters = splashAdParameters;
    }

    public void preloadAds() {
        if (destroyed) {
            YouDaoLog.w("splashAd destroyed , can not preload");
            return;
        }
        YouDaoLog.d("splashAd preloadAds placementId = " + parameters.getPlacementId());
        // Three retries after the first attempt, so at most four requests.
        preloadAdsWithRetry(3);
    }

    public void loadAd(YoudaoSplashAdLoadListener listener) {
        if (destroyed) {
            YouDaoLog.w("splashAd destroyed , can not loadAd");
            return;
        }
        YouDaoLog.d("splashAd loadAd placementId = " + parameters.getPlacementId());
        loading = true;
        this.listener = listener;
        loadAdFromCache();
    }

    /**
     * Reports a timeout only if no outcome has arrived yet; a later result is then ignored because
     * loading is false.
     */
    public void checkLoadTimeout() {
        if (loading) {
            YouDaoLog.d("splashAd load timeout");
            resetLoading();
            if (destroyed) {
                release();
            } else {
                listener.onAdLoadTimeout();
            }
        }
    }

    public void destroy() {
        // Only sets the flag; release happens only when a pending load finishes or times out.
        destroyed = true;
    }

    public final void preloadAdsWithRetry(final int retry) {
        fetchAds(new TrackingRequest.ResponseCallback() {
            @Override
            public void onResponse(String source, HttpResponse httpResponse) {
                if (httpResponse == null || httpResponse.getStatusCode() != HttpURLConnection.HTTP_OK
                        || httpResponse.getContentLength() == 0) {
                    YouDaoLog.d("splashAd preloadAds failed");
                    // A failed attempt retries with one fewer remaining; once retry reaches 0 the
                    // failure is only logged.
                    if (retry > 0) {
                        YouDaoLog.d("splashAd preloadAds retry");
                        preloadAdsWithRetry(retry - 1);
                    }
                } else {
                    YouDaoLog.d("splashAd preloadAds success");
                    loadPreloadedAds(HttpBodies.readBodyAsString(httpResponse));
                }
            }
        });
    }

    public final void loadAdFromServer() {
        if (!NetworkChecker.isNetworkAvailable(YoudaoSDK.getApplicationContext())) {
            YouDaoLog.w("splashAd loadAdFromServer net unavailable");
            // Without a network the load fails at once with 1003 and no request is sent.
            onAdLoadFailed(1003);
            return;
        }
        YouDaoLog.d("splashAd loadAdFromServer");
        final long startTime = System.currentTimeMillis();
        fetchAds(new ServerLoadCallback(this, startTime));
    }

    public final void loadAdFromCache() {
        YouDaoLog.d("splashAd loadAdFromCache");
        loadCachedAd(new SplashEventNative.SplashListener() {
            @Override
            public void onSplashAdLoaded(@NonNull YoudaoSplashAd splashAd) {
                YouDaoLog.d("splashAd loadAdFromCache success");
                onAdLoaded(splashAd);
            }

            @Override
            public void onSplashAdLoadFailed(int errorCode) {
                YouDaoLog.d("splashAd loadAdFromCache fail");
                // 1005 ends the load as a failure; any other cache error falls back to a server
                // request.
                if (errorCode == 1005) {
                    onAdLoadFailed(errorCode);
                } else {
                    loadAdFromServer();
                }
            }
        });
    }

    public final void onAdLoaded(@NonNull YoudaoSplashAd splashAd) {
        if (loading) {
            YouDaoLog.d("splashAd onAdLoaded");
            resetLoading();
            if (destroyed) {
                release();
            } else {
                // The ad is bound to the parameters' context before it is handed to the listener.
                splashAd.bindContext(parameters.getContext());
                listener.onAdLoaded(splashAd);
            }
        }
    }

    public final void onAdLoadFailed(int errorCode) {
        if (loading) {
            YouDaoLog.d("splashAd onAdLoadFailed");
            resetLoading();
            if (destroyed) {
                release();
            } else {
                listener.onAdLoadFailed(errorCode, ErrorMessages.getErrorMessage(errorCode));
            }
        }
    }

    public final void resetLoading() {
        loading = false;
        SplashAdsManager.getInstance().advanceWeightIndex();
    }

    /**
     * Destroys and drops the parameters and clears the listener so nothing is delivered after
     * destroy.
     */
    public final void release() {
        if (parameters != null) {
            parameters.destroy();
            parameters = null;
        }
        listener = null;
    }

    public final void fetchAds(TrackingRequest.ResponseCallback responseCallback) {
        long nowTimeMillis = System.currentTimeMillis();
        DeviceParamsRequest deviceParamsRequest = new DeviceParamsRequest(parameters.getContext());
        deviceParamsRequest.withAdUnitId(parameters.getPlacementId());
        deviceParamsRequest.withRequest(parameters.getRequestParameters());
        deviceParamsRequest.setLogoHeight(parameters.getLogoHeight());
        // The built URL is split into base and query, which are passed to TaskExecutor separately.
        String requestUrl = deviceParamsRequest.buildUrl(YouDaoAd.getYouDaoOptions().getYoudaoAdServer().getKey(), "/gorgon/prebrand.s");
        String baseUrl = UrlUtils.getBaseUrl(requestUrl);
        String query = UrlUtils.getQueryPart(requestUrl);
        YouDaoLog.d("splashAd getAdsFromServer get request url data time = " + (System.currentTimeMillis() - nowTimeMillis));
        try {
            TrackingRequest request = new TrackingRequest(responseCallback);
            TaskExecutor.execute(request, new URL(baseUrl), query);
        } catch (MalformedURLException e) {
            YouDaoLog.w("splashAd getAdsFromServer exception = ", e);
        }
    }

    /**
     * Unlike a load, a preload stores the response as the preload JSON and in the file, builds
     * every ad in it and adds each built ad to SplashAdsManager; no listener is notified and build
     * failures are only logged.
     */
    public final void loadPreloadedAds(String response) {
        if (TextUtils.isEmpty(response)) {
            return;
        }
        SplashAdsManager.getInstance().setPreloadAdJson(response);
        savePreloadInfo(response);
        SplashEventNative splashEventNative = new SplashEventNative();
        splashEventNative.loadSplashAds(parameters, response, new SplashEventNative.SplashListener() {
            @Override
            public void onSplashAdLoaded(@NonNull YoudaoSplashAd splashAd) {
                YouDaoLog.w("splashAd onSplashAdLoaded creativeId = " + splashAd.getCreativeId());
                SplashAdsManager.getInstance().addAd(splashAd);
            }

            @Override
            public void onSplashAdLoadFailed(int errorCode) {
                YouDaoLog.w("splashAd onSplashAdLoadFailed errorCode = " + errorCode);
            }
        });
    }

    public final void loadSplashAd2(String response, SplashEventNative.SplashListener listener) {
        new SplashEventNative().loadSplashAd(parameters, response, listener);
    }

    public final void loadCachedAd(@NonNull SplashEventNative.SplashListener listener) {
        // The memory cache comes first; on a miss the ad is rebuilt from the JSON saved by
        // savePreloadInfo, which also becomes the manager's preload JSON.
        YoudaoSplashAd cachedYoudaoSplashAd = SplashAdsManager.getInstance().getValidAd();
        if (cachedYoudaoSplashAd == null) {
            YouDaoLog.d("cacheJson build ad");
            String cacheJson = readPreloadInfo();
            SplashAdsManager.getInstance().setPreloadAdJson(cacheJson);
            loadSplashAd2(cacheJson, listener);
        } else {
            YouDaoLog.d("cached memory ad");
            listener.onSplashAdLoaded(cachedYoudaoSplashAd);
        }
    }

    /**
     * Null data is skipped and write errors are only logged; readPreloadInfo reads the same file
     * name.
     */
    public final void savePreloadInfo(String data) {
        YouDaoLog.d("splashAd savePreloadAdInfo");
        try {
            if (data != null) {
                FileStorage.writeFile(YoudaoSDK.getApplicationContext(), "youdao_sdk_preload_ad_info", data);
            }
        } catch (IOException e) {
            YouDaoLog.e("savePreloadAdInfo error");
        }
    }

    public final String readPreloadInfo() {
        YouDaoLog.d("splashAd getPreloadAdInfo");
        // Stays empty if the read throws, so callers get an empty string rather than an exception.
        String filedata = "";
        try {
            filedata = FileStorage.readFile(YoudaoSDK.getApplicationContext(), "youdao_sdk_preload_ad_info");
        } catch (IOException e) {
            YouDaoLog.w("getPreloadAdInfo error");
        }
        return filedata;
    }

}
