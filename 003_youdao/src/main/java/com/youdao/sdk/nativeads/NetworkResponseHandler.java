/*
 * Handles the HTTP reply to one ad request and sorts it into a single outcome: no response, 5xx,
 * any other non-200 code, an empty body, or an ad body to parse. Before that check it copies the
 * LASTBRANDREQUEST header onto the owner. An empty body reports EMPTY_AD_RESPONSE, updates the
 * cache and sends the loaded ping. A full body sends the ping and passes the response to
 * CustomEventLoader together with an AdLoadListener that points back to this handler. responseTime
 * is written here and read by AdLoadListener through getResponseTime.
 */
package com.youdao.sdk.nativeads;

import android.content.Context;
import android.text.TextUtils;

import com.youdao.sdk.other.CommonUtils;
import com.youdao.sdk.other.CustomEventLoader;
import com.youdao.sdk.other.ExtraKey;
import com.youdao.sdk.other.HttpResponse;
import com.youdao.sdk.other.TrackingPinger;
import com.youdao.sdk.other.TrackingRequest;

import java.net.HttpURLConnection;

public class NetworkResponseHandler implements TrackingRequest.ResponseCallback {
    public final YouDaoNative youDaoNative;
    public final long requestTime;
    /**
     * Retried by AdLoadListener only after a Facebook network error; it may be null, for example
     * on retries that pass null.
     */
    public final String fallbackUrl;
    /**
     * Stays 0 unless the response carries an AD_LOADED header.
     */
    public long responseTime;

    public NetworkResponseHandler(YouDaoNative youDaoNative, long requestTime, String fallUrl) {
        this.youDaoNative = youDaoNative;
        this.requestTime = requestTime;
        this.fallbackUrl = fallUrl;

    }

    @Override
    public void onResponse(String url, HttpResponse httpResponse) {

        if (httpResponse != null) {
            try {
                // The header is read before the status check, so error replies can update
                // lastBrandRequest too. A non-numeric value is ignored and keeps the previous
                // number.
                String br = httpResponse.getHeader(ExtraKey.LASTBRANDREQUEST);
                if (!TextUtils.isEmpty(br)) {
                    youDaoNative.lastBrandRequest = Integer.parseInt(br);
                }
            } catch (final NumberFormatException e) {
            }
        }

        if (httpResponse == null) {

            youDaoNative.mYouDaoNativeNetworkListener.onNativeFail(NativeErrorCode.UNSPECIFIED);
        } else if (httpResponse.getStatusCode() >= 500 && httpResponse.getStatusCode() < 600) {
            youDaoNative.mYouDaoNativeNetworkListener.onNativeFail(NativeErrorCode.SERVER_ERROR_RESPONSE_CODE);
        } else if (httpResponse.getStatusCode() != HttpURLConnection.HTTP_OK) {

            youDaoNative.mYouDaoNativeNetworkListener.onNativeFail(NativeErrorCode.UNEXPECTED_RESPONSE_CODE);
        } else if (httpResponse.getContentLength() == 0) {
            // Failure is reported first, and the cache bookkeeping and ping follow. Exceptions
            // from the cache update are swallowed so they cannot stop the ping.
            youDaoNative.mYouDaoNativeNetworkListener.onNativeFail(NativeErrorCode.EMPTY_AD_RESPONSE);
            try {
                String magicNo = httpResponse.getHeader(ExtraKey.MAGIC_NO);
                String costType = httpResponse.getHeader(ExtraKey.COST_TYPE);

                // Uses mContext.get() directly, so no destroy is triggered here even when the
                // context is already gone.
                CacheAdUtil.updateCache(magicNo, youDaoNative.mContext.get(), youDaoNative.mAdUnitId, costType);
            } catch (Exception e) {
            }

            final Context _context = youDaoNative.getContextOrDestroy();
            if (_context == null) {
                return;
            }
            //广告已加载
            String adloaded = httpResponse.getHeader(ExtraKey.AD_LOADED);
            if (!TextUtils.isEmpty(adloaded)) {
                responseTime = System.currentTimeMillis();
                // For example, requestTime 1000 and a response at 1250 give 250 for the {TIME}
                // placeholder.
                long rendertime = responseTime - requestTime;
                TrackingPinger.hitTrackingEndpoint(CommonUtils.safeReplace(adloaded, YouDaoNative.TIME, rendertime + ""));

            }

            if (youDaoNative.uploadLastCreativeIds) {
                CacheAdUtil.cacheCreativeId(null, "0",
                        _context, youDaoNative.mAdUnitId);
            }

        } else {
            // The listener keeps this handler, so AdLoadListener can later read responseTime and
            // fallbackUrl.
            final AdLoadListener adLoadListener = new AdLoadListener(this, httpResponse);

            final Context _context = youDaoNative.getContextOrDestroy();
            if (_context == null) {
                return;
            }
            //广告已加载
            String adloaded = httpResponse.getHeader(ExtraKey.AD_LOADED);
            if (!TextUtils.isEmpty(adloaded)) {
                responseTime = System.currentTimeMillis();
                long rendertime = responseTime - requestTime;
                TrackingPinger.hitTrackingEndpoint(CommonUtils.safeReplace(adloaded, YouDaoNative.TIME, rendertime + ""));
            }

            //广告解析开始
            CustomEventLoader.loadNativeAd(_context, youDaoNative.mLocalExtras, httpResponse, adLoadListener, youDaoNative.mAdUnitId);
        }

    }

    /**
     * Static accessor used by AdLoadListener to compute render time from the stored response
     * timestamp.
     */
    public static long getResponseTime(NetworkResponseHandler handler) {
        return handler.responseTime;
    }

}
