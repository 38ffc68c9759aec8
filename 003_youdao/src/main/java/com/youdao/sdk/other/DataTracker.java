/*
 * Reports how app downloads and scheme opens turned out for a native ad by posting to each
 * tracking URL that the response carries. Both report methods build a parameter map with the
 * nested builder. The builder seeds the slot, creative and bid identifiers from the response, then
 * adds a result flag and a URL. The same map instance is posted to every tracker in the matching
 * list.
 */
package com.youdao.sdk.other;

import com.youdao.sdk.common.logging.YouDaoLog;
import com.youdao.sdk.nativeads.NativeResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * 需要在app中采集的一些数据
 */
public class DataTracker {

    public static void reportAppDownload(NativeResponse nativeResponse, boolean result, String url) {
        // A null response is logged and ignored, so nothing is posted.
        if (nativeResponse == null) {
            YouDaoLog.w("DataTracker reportAppDownloadResult nativeResponse is null");
            return;
        }
        Map<String, String> params = new TrackParamsBuilder(nativeResponse)
                .setDownloadResult(result)
                .setDownloadUrl(url)
                .getParams();

        // One post per download tracker URL; an empty list posts nothing.
        for (String mApkDownloadTracker : nativeResponse.getMApkDownloadTrackers()) {
            TrackingPinger.postTrackingEndpoint(mApkDownloadTracker, params);
        }
    }

    public static void reportSchemeOpen(NativeResponse nativeResponse, boolean result, String url) {
        if (nativeResponse == null) {
            YouDaoLog.w("DataTracker reportSchemeOpenResult nativeResponse is null");
            return;
        }
        Map<String, String> params = new TrackParamsBuilder(nativeResponse)
                .setSchemeResult(result)
                .setSchemeUrl(url)
                .getParams();
        for (String mInvokeTracker : nativeResponse.getMInvokeTrackers()) {
            TrackingPinger.postTrackingEndpoint(mInvokeTracker, params);
        }
    }

    /**
     * Each setter writes one key into the shared map and returns this, so calls chain; setting the
     * same key twice keeps the last value.
     */
    public static class TrackParamsBuilder {
        public Map<String, String> params;

        public TrackParamsBuilder(NativeResponse nativeResponse) {
            params = new HashMap<String, String>();
            params.put("slot_id", nativeResponse.getAdUnitId());
            params.put("creative_id", nativeResponse.getCreativeId());
            params.put("bid_id", nativeResponse.getYouDaoBid());
        }

        public TrackParamsBuilder setDownloadResult(boolean result) {
            // True maps to "1" and false to "0", so setDownloadResult(false) stores
            // download_result=0.
            params.put("download_result", result ? "1" : "0");
            return this;
        }

        public TrackParamsBuilder setDownloadUrl(String url) {
            params.put("download_url", url);
            return this;
        }

        public TrackParamsBuilder setSchemeResult(boolean result) {
            params.put("scheme_result", result ? "1" : "0");
            return this;
        }

        public TrackParamsBuilder setSchemeUrl(String url) {
            params.put("scheme_url", url);
            return this;
        }

        public Map<String, String> getParams() {
            return params;
        }
    }
}
