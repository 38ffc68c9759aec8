/*
 * Turns the outcome of loading one native ad from a server response into either a delivered ad set
 * or a retry. The owning YouDaoMultiNative is reached through the parent JsonResponseListener. On
 * success the ad is wrapped in NativeAds, an image-loaded tracking URL is pinged, creative ids are
 * recorded, the network listener is notified and brand entries from the response body are cached.
 * On failure the fallback URL from the response header is requested.
 */
package com.youdao.sdk.nativeads;

import android.content.Context;
import android.text.TextUtils;

import com.youdao.sdk.other.CommonUtils;
import com.youdao.sdk.other.ExtraKey;
import com.youdao.sdk.other.HttpResponse;
import com.youdao.sdk.other.NativeAd;
import com.youdao.sdk.other.TrackingPinger;

public class AdResponseListener implements CustomEventNative.CustomEventNativeListener {

    public final HttpResponse response;
    public final JsonResponseListener parent;

    public AdResponseListener(final JsonResponseListener parent, final HttpResponse response) {
        this.parent = parent;
        this.response = response;
    }

    @Override
    public void onNativeAdLoaded(final NativeAd nativeAd) {
        // If the weak context is gone, getContextOrDestroy has already reported
        // NATIVE_CONTEXT_NULL and destroyed the owner, so nothing more is done.
        final Context context = parent.owner.getContextOrDestroy();
        if (context == null) {
            return;
        }
        NativeAds nativeAds = new NativeAds(context, parent.owner.mAdUnitId, nativeAd,
                parent.owner.mYouDaoNativeEventListener,
                parent.owner.mNativeIndividualDownloadOptions,
                parent.owner.mYouDaoConfirmDialogClickListener);
        // An empty ad set is reported as UNSPECIFIED and is neither recorded, tracked nor cached.
        if (nativeAds.getNativeResponses() == null || nativeAds.getNativeResponses().size() == 0) {
            parent.owner.mYouDaoNativeNetworkListener.onNativeFail(NativeErrorCode.UNSPECIFIED);
            return;
        }
        final String imageLoadedUrl = response.getHeader(ExtraKey.AD_IMAGE_LOADED);
        if (!TextUtils.isEmpty(imageLoadedUrl) &&
                (nativeAds.getNativeResponses() != null && nativeAds.getNativeResponses().size() > 0)) {
            long time = System.currentTimeMillis();
            // The TIME placeholder becomes the milliseconds since the parent's loadedTime; for
            // example, loadedTime 1000 and now 1350 give "350".
            String finalurl = CommonUtils.safeReplace(imageLoadedUrl, YouDaoNative.TIME,
                    "" + (time - JsonResponseListener.getLoadedTime(parent)));
            TrackingPinger.hitTrackingEndpoint(finalurl);
        }
        // Ids are recorded before delivery so that the next loadNativeAd call sends them with its
        // URL.
        parent.owner.creativeIdsColllection.add(nativeAds);
        parent.owner.uploadLastCreativeId();
        parent.owner.mYouDaoNativeNetworkListener.onNativeLoad(nativeAds);
        parent.owner.cacheBrand(response);
    }

    @Override
    public void onNativeAdFailed(final NativeErrorCode errorCode) {
        parent.owner.uploadLastCreativeId();
        // With no FAIL_URL header the URL is null, and requestNativeAd then reports
        // INVALID_REQUEST_URL.
        parent.owner.requestNativeAd(response.getHeader(ExtraKey.FAIL_URL));
    }

}
