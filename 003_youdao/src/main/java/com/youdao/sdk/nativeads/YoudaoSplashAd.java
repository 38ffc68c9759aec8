/*
 * Holds one splash ad's settings read from JSON, plus the NativeResponse that carries its media
 * and tracking. The main constructor parses schedule, display and click flags with defaults, and
 * isAdValid checks the schedule against the clock. The media getters pick video or image data from
 * the NativeResponse, so it must be set first. setEventListener also needs it set first, because
 * it only forwards impression, click and download-dialog events when the response already exists.
 * Lombok generates the accessors, equals, hashCode and toString.
 */
package com.youdao.sdk.nativeads;

import android.content.Context;
import android.view.View;

import com.youdao.sdk.listvideo.ListVideoAd;
import com.youdao.sdk.other.JsonUtils;
import com.youdao.sdk.other.VideoCacheUtils;

import org.json.JSONObject;

import lombok.Data;

@Data
public class YoudaoSplashAd {

    private final String TAG = this.getClass().getSimpleName();

    /**
     * Raw JSON text, kept so getExtra can read any key later; it is empty when the first
     * constructor gets null, and the second constructor leaves it null.
     */
    private String json;
    private String placementId;
    private String creativeId;
    private int showInterval;

    private int weight;

    /**
     * 画面生效开始时间
     */
    private long startTime;

    /**
     * 画面生效结束时间
     */
    private long endTime;

    /**
     * 是否为全屏物料
     */
    private boolean isFullScreen;

    private long modTime;

    /**
     * 是否支持点击全屏
     */
    private boolean fullScreenClick;

    private NativeResponse nativeResponse;

    private YoudaoSplashAdEventListener eventListener;

    /**
     * Each missing key falls back to its default: 0 for the numbers, and true for fullScreen and
     * fullScreenClick.
     */
    public YoudaoSplashAd(String placementId, JSONObject json) {
        this.json = json != null ? json.toString() : "";
        this.placementId = placementId;
        showInterval = JsonUtils.getJsonValue(json, "showInterval", Integer.class, 0);
        weight = JsonUtils.getJsonValue(json, "weight", Integer.class, 0);
        startTime = JsonUtils.getJsonValue(json, "startTime", Long.class, (long) 0);
        endTime = JsonUtils.getJsonValue(json, "endTime", Long.class, (long) 0);
        isFullScreen = JsonUtils.getJsonValue(json, "fullScreen", Boolean.class, true);
        modTime = JsonUtils.getJsonValue(json, "modTime", Long.class, (long) 0);
        fullScreenClick = JsonUtils.getJsonValue(json, "fullScreenClick", Boolean.class, true);
    }

    /**
     * Reads only weight and the time window; every other field keeps its Java default, so
     * isFullScreen and fullScreenClick are false here rather than true.
     */
    public YoudaoSplashAd(JSONObject json) {
        weight = JsonUtils.getJsonValue(json, "weight", Integer.class, 0);
        startTime = JsonUtils.getJsonValue(json, "startTime", Long.class, (long) 0);
        endTime = JsonUtils.getJsonValue(json, "endTime", Long.class, (long) 0);
    }

    /**
     * 判断开屏是否生效
     */
    public boolean isAdValid() {
        // Both ends are inclusive: with startTime 1000 and endTime 2000, a clock of 2000 is valid
        // and 2001 is not; with both at the default 0 the ad is not valid.
        long currentTimeMillis = System.currentTimeMillis();
        return currentTimeMillis >= this.startTime && currentTimeMillis <= this.endTime;
    }

    /**
     * 设置 SplashAd 广告事件监听
     */
    public void setEventListener(YoudaoSplashAdEventListener eventListener) {

        this.eventListener = eventListener;
        // Hooks are installed only here, so a NativeResponse set after this call gets no
        // listeners; the anonymous listeners read eventListener when each event fires, so destroy
        // later silences them.
        if (nativeResponse != null) {

            //设置 YouDaoNativeEventListener 的 listener， 可自行传入监听器
            nativeResponse.setNativeEventListener(new YouDaoNative.YouDaoNativeEventListener() {

                @Override
                public void onNativeImpression(View view, NativeResponse nativeResponse) {
                    if (eventListener != null) {
                        eventListener.onAdImpression();
                    }
                }

                @Override
                public void onNativeClick(View view, NativeResponse nativeResponse) {
                    if (eventListener != null) {
                        eventListener.onAdClicked();
                    }
                }
            });

            // 设置下载类广告下载弹框确认和取消的监听
            nativeResponse.setDownloadDialogListener(new YouDaoNative.YouDaoConfirmDialogClickListener() {
                @Override
                public void onPositiveButtonClick(NativeResponse nativeResponse) {
                    if (eventListener != null) {
                        eventListener.onDownloadDialogConfirmed();
                    }
                }

                @Override
                public void onNegativeButtonClick(NativeResponse nativeResponse) {
                    if (eventListener != null) {
                        eventListener.onDownloadDialogCanceled();
                    }
                }
            });
        }
    }

    /**
     * Needs nativeResponse set; a video that is not a ListVideoAd counts as not video.
     */
    public boolean isVideoAd() {
        return nativeResponse.getVideoAd() != null && nativeResponse.getVideoAd() instanceof ListVideoAd;
    }

    public boolean isVideoCached() {
        return isVideoAd() ? VideoCacheUtils.isVideoCached(nativeResponse.getVideoAd().getVideoUrl()) : false;
    }

    public String getVideoUrl() {

        if (isVideoAd()) {
            // Prefers the local cached path over the remote URL; non-video ads get an empty
            // string.
            return isVideoCached() ? VideoCacheUtils.getCachedVideoPath(nativeResponse.getVideoAd().getVideoUrl()) : nativeResponse.getVideoAd().getVideoUrl();
        }
        return "";
    }

    public String getMainImageUrl() {
        // Video ads use the video's cover image, so an uncached video still has a picture to show.
        return isVideoAd() ? nativeResponse.getVideoAd().getCoverImageUrl(): nativeResponse.getMainImageUrl();
    }

    public void bindContext(Context context) {
        nativeResponse.bindContext(context);
    }

    public Object getExtra(String key) {
        try {
            // Re-parses the stored JSON on every call; a missing key gives null, and any parse
            // failure is caught and also gives null.
            return new JSONObject(this.json).opt(key);
        } catch (Exception e) {
            return null;
        }
    }

    public void destroy() {
        if (nativeResponse != null) {
            nativeResponse.destroy();
        }
        // With the listener cleared, any event that still fires after destroy does nothing.
        eventListener = null;
    }
}
