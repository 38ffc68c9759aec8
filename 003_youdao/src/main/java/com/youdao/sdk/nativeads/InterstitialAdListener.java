/*
 * Each callback receives the interstitial it is about, so one listener can serve several. Together
 * they cover loading, failure with a NativeErrorCode, showing, dismissal, clicks, the back key and
 * a confirm dialog.
 */
package com.youdao.sdk.nativeads;

/**
 * What happens to an interstitial ad, told to the host.
 */
public interface InterstitialAdListener {

    void onInterstitialLoaded(YouDaoInterstitial interstitial);

    void onInterstitialFailed(YouDaoInterstitial interstitial, NativeErrorCode errorCode);

    void onInterstitialShown(YouDaoInterstitial interstitial);

    void onInterstitialDismissed(YouDaoInterstitial interstitial);

    void onInterstitialClicked(YouDaoInterstitial interstitial);

    void onInterstitialBackPressed(YouDaoInterstitial interstitial);

    void onConfirmDialogClicked(YouDaoInterstitial interstitial);
}
