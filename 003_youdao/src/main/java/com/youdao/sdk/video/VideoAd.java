/*
 * Holds a NativeResponse together with per-ad flags (whether it is a video ad, whether play end
 * was recorded, and the play start time), and checks whether its video can be played from the
 * local cache. destroy releases the response and sets it to null, after which the getters that
 * dereference it must not be called.
 */
package com.youdao.sdk.video;

import android.text.TextUtils;

import com.youdao.sdk.nativeads.NativeResponse;
import com.youdao.sdk.other.VideoCacheUtils;

public class VideoAd {

    private boolean mRecordedPlayEnd;

    // 播放开始时的时间
    private long playStartTime;

    private NativeResponse nativeResponse;

    // 视频广告标志
    private boolean isVideoAd;

    public VideoAd(NativeResponse nativeResponse) {
        this.nativeResponse = nativeResponse;
    }

    public NativeResponse getNativeResponse() {
        return this.nativeResponse;
    }

    public void setNativeResponse(NativeResponse nativeResponse) {
        this.nativeResponse = nativeResponse;
    }

    public boolean isVideoAd() {
        return isVideoAd;
    }

    public void setVideoAd(boolean isVideoAd) {
        this.isVideoAd = isVideoAd;
    }

    public boolean ismRecordedPlayEnd() {
        return mRecordedPlayEnd;
    }

    public void setmRecordedPlayEnd(boolean mRecordedPlayEnd) {
        this.mRecordedPlayEnd = mRecordedPlayEnd;
    }

    public long getPlayStartTime() {
        return playStartTime;
    }

    public void setPlayStartTime(long playStartTime) {
        this.playStartTime = playStartTime;
    }

    public void destroy() {
        if (null != nativeResponse) {
            nativeResponse.destroy();
            nativeResponse = null;
        }
    }

    public NativeVideoAd getNativeVideoAd() {
        return this.nativeResponse.getVideoAd();
    }

    public String getVideoUrl() {
        return this.nativeResponse.getVideoAd().getVideoUrl();
    }

    /**
     * Ready only when the response has a video ad with a non-empty URL and that URL is cached
     * locally; otherwise false.
     */
    public boolean isReady() {
        if (this.nativeResponse.getVideoAd() != null && !TextUtils.isEmpty(getVideoUrl())) {
            // 判断是否视频已缓存在本地
            return VideoCacheUtils.isVideoCached(getVideoUrl());
        }
        return false;
    }
}
