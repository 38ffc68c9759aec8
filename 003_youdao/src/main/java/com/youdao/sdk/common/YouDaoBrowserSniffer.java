/*
 * Reports page events from the in-app browser through ClickConversionTracker: form data posted by
 * page script, and hover time when submitHoverTime is called. Callers record the start-open,
 * start-load and finish-load timestamps and the accumulated background time through the setters.
 * Each submit derives stay, hover, load and open durations from them and sends these with the ad
 * identifiers and a per-instance sequence number.
 */
package com.youdao.sdk.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.JavascriptInterface;

import com.youdao.sdk.other.ClickConversionTracker;

/**
 * 两种上报：JS调用的表单字段，以及页面停留(hover)时间
 */
@SuppressLint("JavascriptInterface")
public class YouDaoBrowserSniffer {
    public static final String SNIFFER_HOVER_TIME = "hovertime";
    public static final String SNIFFER_FORM_DATA = "formdata";
    private int seq;
    private Context context;
    private String url;
    private String title;
    private String pageUrl;
    private String creativeId;
    private String adUniteId;
    private String bidId;
    private long startLoadTime;
    private long startOpenTime;
    private long firstFinishLoadTime;
    private long finishLoadTime;
    //超过最大时长的时间按0上报
    private long maxTime = 5 * 60 * 1000;
    /**
     * Total milliseconds spent in the background. setBackgroundTime adds to it rather than
     * replacing it, and stay time subtracts it.
     */
    private long backgroundTime;

    public long getBackgroundTime() {
        return backgroundTime;
    }

    public void setBackgroundTime(long backgroundTime) {
        this.backgroundTime += backgroundTime;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public void submitHoverTime() {
        submit(SNIFFER_HOVER_TIME, pageUrl);
    }

    public YouDaoBrowserSniffer(String url, String title, String creativeId, String adUniteId, String bidId,
                                Context context) {
        seq = 0;
        this.context = context;
        this.url = url;
        this.title = title;
        this.creativeId = creativeId;
        this.adUniteId = adUniteId;
        this.bidId = bidId;
    }

    /**
     * The JavascriptInterface annotation lets page script call this method once the object is
     * added to a WebView as a JavaScript interface.
     */
    @JavascriptInterface
    public void submit(String formDate) {
        submit(SNIFFER_FORM_DATA, formDate);
    }

    @JavascriptInterface
    public void submit(final String target, final String value) {
        ClickConversionTracker tracker = new ClickConversionTracker();
        //距页面加载完成的时间
        long hoverTime = System.currentTimeMillis() - finishLoadTime;
        //停留时间
        if (firstFinishLoadTime == 0) {
            firstFinishLoadTime = finishLoadTime;
        }
        long stayTime = System.currentTimeMillis() - firstFinishLoadTime - backgroundTime;
        long loadTime = finishLoadTime - startLoadTime;
        long openTime = startLoadTime - startOpenTime;
        // Durations below zero or above five minutes are sent as 0. For example, a page that
        // finishes at 10000 ms, submitted at 40000 ms with 5000 ms in the background, gives stay
        // 25000 and hover 30000.
        if (stayTime < 0 || stayTime > maxTime) {
            stayTime = 0;
        }
        if (hoverTime < 0 || hoverTime > maxTime) {
            hoverTime = 0;
        }
        if (loadTime < 0 || loadTime > maxTime) {
            loadTime = 0;
        }
        if (openTime < 0 || openTime > maxTime) {
            openTime = 0;
        }
        try {
            // seq++ runs before the call, so the number advances even if tracking throws. Any
            // exception from the tracker is swallowed.
            tracker.trackConversion(context, url, title, seq++, value, stayTime, hoverTime, loadTime, openTime,
                    adUniteId, creativeId, bidId, target);
        } catch (Exception ignored) {
        }
    }

    public void setFinishLoadTime(long finishLoadTime) {
        this.finishLoadTime = finishLoadTime;
    }


    public long getFinishLoadTime() {
        return finishLoadTime;
    }

    public void setStartLoadTime(long startLoadTime) {
        this.startLoadTime = startLoadTime;
    }

    public void setStartOpenTime(long startOpenTime) {
        this.startOpenTime = startOpenTime;
    }

    public void setFirstFinishLoadTime(long firstFinishLoadTime) {
        this.firstFinishLoadTime = firstFinishLoadTime;
    }

    public void setBidId(String bidId) {
        this.bidId = bidId;
    }
}
