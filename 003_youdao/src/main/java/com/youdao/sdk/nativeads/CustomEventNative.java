/*
 * Defines the contract for a pluggable native ad source. A subclass implements loadNativeAd and
 * reports the outcome through CustomEventNativeListener, either with the loaded NativeAd or with a
 * NativeErrorCode. ImageListener is a separate pair of callbacks for success or failure of image
 * caching.
 */
package com.youdao.sdk.nativeads;

import android.content.Context;

import androidx.annotation.NonNull;

import com.youdao.sdk.other.NativeAd;

import java.util.Map;

public abstract class CustomEventNative {
    public interface CustomEventNativeListener {
        void onNativeAdLoaded(@NonNull final NativeAd nativeAd);
        void onNativeAdFailed(@NonNull final NativeErrorCode errorCode);
    }

    public interface ImageListener {
        void onImagesCached();
        void onImagesFailedToCache(@NonNull final NativeErrorCode errorCode);
    }

    public abstract void loadNativeAd(@NonNull final Context context,
                                      @NonNull final CustomEventNativeListener customEventNativeListener,
                                      @NonNull final Map<String, Object> localExtras,
                                      @NonNull final Map<String, String> serverExtras, final String adUnitId);
}
