/*
 * Handles the HTTP reply to an ad request started by YouDaoMultiNative.downloadJson. It first
 * stores the last-brand-request header on the owner, then sorts the reply: null, 5xx, other
 * non-200 and zero-length replies are reported as failures. A 200 with content is passed to
 * CustomEventLoader together with an AdResponseListener. In the zero-length and success cases it
 * pings the AD_LOADED tracking URL with the elapsed request time. It also keeps loadedTime, which
 * AdResponseListener reads later to time the image load.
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

public class JsonResponseListener implements TrackingRequest.ResponseCallback {

    public final YouDaoMultiNative owner;
    /**
     * Millisecond clock value taken in requestNativeAd just before the download starts.
     */
    public final long requestStartTime;
    /**
     * Stays 0 until a reply carries an AD_LOADED header.
     */
    public long loadedTime;

    public JsonResponseListener(YouDaoMultiNative owner, long requestStartTime) {
        this.owner = owner;
        this.requestStartTime = requestStartTime;
    }

    @Override
    public void onResponse(final String url, final HttpResponse response) {
        // A non-numeric header is ignored, leaving the owner's previous lastBrandRequest in place.
        try {
            if (response != null) {
                String lastBrandRequeset = response
                        .getHeader(ExtraKey.LASTBRANDREQUEST);
                if (!TextUtils.isEmpty(lastBrandRequeset)) {
                    owner.lastBrandRequest = Integer.parseInt(lastBrandRequeset);
                }
            }
        } catch (NumberFormatException nfe) {
            // ignore
        }
        if (response == null) {
            owner.mYouDaoNativeNetworkListener.onNativeFail(NativeErrorCode.UNSPECIFIED);
        } else if (response.getStatusCode() >= 500 && response.getStatusCode() < 600) {
            owner.mYouDaoNativeNetworkListener.onNativeFail(NativeErrorCode.SERVER_ERROR_RESPONSE_CODE);
        } else if (response.getStatusCode() != HttpURLConnection.HTTP_OK) {
            owner.mYouDaoNativeNetworkListener.onNativeFail(NativeErrorCode.UNEXPECTED_RESPONSE_CODE);
        } else if (response.getContentLength() == 0) {
            owner.mYouDaoNativeNetworkListener.onNativeFail(NativeErrorCode.EMPTY_AD_RESPONSE);
            // After reporting the empty reply, the creative id upload and load tracking still run,
            // unless the context has been lost.
            final Context context = owner.getContextOrDestroy();
            if (context == null) {
                return;
            }
            //统计请求该创意时的creative_id
            owner.uploadLastCreativeId();
            final String adLoadedUrl = response.getHeader(ExtraKey.AD_LOADED);
            if (!TextUtils.isEmpty(adLoadedUrl)) {
                this.loadedTime = System.currentTimeMillis();
                // For example, a start at 5000 ms and a reply at 5240 ms put "240" in place of the
                // TIME placeholder.
                TrackingPinger.hitTrackingEndpoint(CommonUtils.safeReplace(adLoadedUrl, YouDaoNative.TIME,
                        "" + (this.loadedTime - this.requestStartTime)));
            }
        } else {
            final CustomEventNative.CustomEventNativeListener customEventNativeListener =
                    new AdResponseListener(this, response);
            final Context context = owner.getContextOrDestroy();
            if (context == null) {
                return;
            }
            final String adLoadedUrl = response.getHeader(ExtraKey.AD_LOADED);
            if (!TextUtils.isEmpty(adLoadedUrl)) {
                this.loadedTime = System.currentTimeMillis();
                TrackingPinger.hitTrackingEndpoint(CommonUtils.safeReplace(adLoadedUrl, YouDaoNative.TIME,
                        "" + (this.loadedTime - this.requestStartTime)));
            }

            // The loader reports back through AdResponseListener, which carries this listener and
            // the response for timing, caching and fallback.
            CustomEventLoader.loadNativeAd(context, owner.mLocalExtras, response, customEventNativeListener, owner.mAdUnitId);
        }
    }

    /**
     * Static accessor used by AdResponseListener to read the load time recorded for its parent
     * request.
     */
    public static long getLoadedTime(JsonResponseListener l) {
        return l.loadedTime;
    }

}
