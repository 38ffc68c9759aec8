/*
 * Turns the outcome of parsing one ad server response into callbacks on the owning YouDaoNative.
 * On success it wraps the parsed ad in a NativeResponse, sends a render-time tracking ping, hands
 * the response to the owner's network listener and then stores the raw body and headers in the
 * offline cache. On failure it records a "0" creative id and requests again, either from the
 * handler's fallback URL or from the FAIL_URL header. It reaches the owner and the request timing
 * only through the NetworkResponseHandler that created it, so responseTime set there drives the
 * ping here.
 */
package com.youdao.sdk.nativeads;

import android.content.Context;
import android.text.TextUtils;

import com.youdao.sdk.common.YouDaoAd;
import com.youdao.sdk.other.CommonUtils;
import com.youdao.sdk.other.ExtraKey;
import com.youdao.sdk.other.HttpResponse;
import com.youdao.sdk.other.NativeAd;
import com.youdao.sdk.other.HttpBodies;
import com.youdao.sdk.other.TrackingPinger;

public class AdLoadListener implements CustomEventNative.CustomEventNativeListener {
    public final NetworkResponseHandler handler;
    public final HttpResponse httpResponse;

    public AdLoadListener(NetworkResponseHandler handler, HttpResponse httpResponse) {
        this.handler = handler;
        this.httpResponse = httpResponse;
    }

    @Override
    public void onNativeAdLoaded(NativeAd nativeAd) {
        // getContextOrDestroy has already reported NATIVE_CONTEXT_NULL and called destroy when the
        // context is gone, so this second failure goes to the no-op EMPTY_NETWORK_LISTENER.
        final Context _context = handler.youDaoNative.getContextOrDestroy();
        if (_context == null) {
            handler.youDaoNative.mYouDaoNativeNetworkListener.onNativeFail(NativeErrorCode.UNEXPECTED_RESPONSE_CODE);
            return;
        }

        //广告已加载，即渲染成功
        String adrender = httpResponse.getHeader(ExtraKey.AD_IMAGE_LOADED);
        if (!TextUtils.isEmpty(adrender)) {
            // Milliseconds since the handler stored responseTime. For example, a response at 2000
            // and this callback at 2300 give 300, which replaces the {TIME} placeholder in the
            // tracking URL.
            long rendertime = System.currentTimeMillis() - NetworkResponseHandler.getResponseTime(handler);
            TrackingPinger.hitTrackingEndpoint(CommonUtils.safeReplace(adrender, YouDaoNative.TIME, rendertime + ""));
        }

        NativeResponse nativeResponse = new NativeResponse(_context, handler.youDaoNative.mAdUnitId, nativeAd, handler.youDaoNative.mYouDaoNativeEventListener, handler.youDaoNative.mYouDaoConfirmDialogClickListener);
        // Creative ids are cached only for non-brand ads, and only when the last request's
        // parameters enabled uploadLastCreativeIds.
        if (!nativeResponse.isBrand() && handler.youDaoNative.uploadLastCreativeIds) {
            CacheAdUtil.cacheCreativeId(nativeResponse, nativeResponse.getCreativeId(),
                    _context, handler.youDaoNative.mAdUnitId);
        }
        if (handler.youDaoNative.mNativeIndividualDownloadOptions != null) {
            nativeResponse.setNativeIndividualDownloadOptions(handler.youDaoNative.mNativeIndividualDownloadOptions);
        }
        // The listener is notified before the cache update, so a failure while caching cannot hold
        // back delivery of the ad.
        handler.youDaoNative.mYouDaoNativeNetworkListener.onNativeLoad(nativeResponse);


        //广告load成功后更新缓存信息
        CacheAdUtil.updateCache(nativeResponse.getCostType(), (String) nativeResponse.getExtra(ExtraKey.MAGIC_NO.getKey()), HttpBodies.readBodyAsString(httpResponse),
                CacheAdUtil.header2Json(httpResponse.getHeaders()), _context, handler.youDaoNative.mAdUnitId);
    }

    @Override
    public void onNativeAdFailed(NativeErrorCode errorCode) {
        if (handler.youDaoNative.uploadLastCreativeIds) {
            // "0" is recorded in place of a creative id when no ad was delivered.
            CacheAdUtil.cacheCreativeId(null, "0",
                    handler.youDaoNative.getContextOrDestroy(), handler.youDaoNative.mAdUnitId);
        }

        // A Facebook network error with a fallback URL retries that URL. The first such failure
        // only sets thirdEnable, and a later one turns Facebook off in the global options. Any
        // other error retries the FAIL_URL header, and a missing header ends in
        // INVALID_REQUEST_URL inside requestNativeAd.
        if (errorCode == NativeErrorCode.Third_NetWork_ERROR_FACEBOOK && !TextUtils.isEmpty(handler.fallbackUrl)) {
            handler.youDaoNative.requestNativeAd(handler.fallbackUrl, null);
            if (!handler.youDaoNative.thirdEnable) {
                handler.youDaoNative.thirdEnable = true;
            } else {
                YouDaoAd.getYouDaoOptions().setFaceBookEnable(false);
            }
        } else {
            String fallUrl = httpResponse.getHeader(ExtraKey.FAIL_URL);
            handler.youDaoNative.requestNativeAd(fallUrl, null);
        }

    }
}
