package com.youdao.sdk.other;

import android.view.View;

import java.util.Map;
import java.util.Set;

/**
 * One parsed ad as NativeResponse reads it: its texts, images, click destination, trackers and
 * extras, and the hooks an ad from another network uses to do its own tracking.
 */
public interface NativeAd {

    String getTitle();

    String getText();

    String getMainImageUrl();

    String getIconImageUrl();

    String getCallToAction();

    String getClickDestinationUrl();

    String getRenderName();

    /**
     * Boxed, so the value can be null.
     */
    Double getStarRating();

    String getWxMiniProgram();

    String getDownloadAppInfo();

    /**
     * The trackers are sets, so a URL listed twice appears once.
     */
    Set<String> getImpressionTrackers();

    Set<String> getClickTrackers();

    Set<String> getCtaTrackers();

    Set<String> getDeepTrackers();

    Set<String> getInvokeTrackers();

    Set<String> getApkDownloadTrackers();

    Set<String> getMonitorImpressionUrls();

    Set<String> getMonitorClickUrls();

    int getImpressionMinTimeViewed();

    int getImpressionMinPercentageViewed();

    Object getExtra(String key);

    Map<String, Object> getExtras();

    boolean isOverridingImpressionTracker();

    boolean isOverridingClickTracker();

    void prepare(View view);

    void recordImpression();

    void handleClick(View view);

    void clear(View view);

    void destroy();
}
