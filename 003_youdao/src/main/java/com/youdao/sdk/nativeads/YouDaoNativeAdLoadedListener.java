package com.youdao.sdk.nativeads;

/**
 * Callbacks for ads being loaded, removed or failing to load.
 * Developer is gonna implement this interface to get thing going associated with ad.
 */
public interface YouDaoNativeAdLoadedListener {

    /**
     * When an ad is loaded.
     *
     * @param position the ad position needs to be injected in adapter.
     */
    public void onAdLoaded(int position);

    /**
     * When an ad is removed.
     *
     * @param position the ad position needs to be removed in adapter.
     */
    public void onAdRemoved(int position);

    /**
     * When ad failed to load, this method will be called.
     *
     * @param errorCode reason for why ad failed loading.
     */
    public void onAdFailed(final NativeErrorCode errorCode);
}
