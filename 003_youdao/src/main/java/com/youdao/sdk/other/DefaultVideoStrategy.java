/*
 * Supplies a video strategy that hands each load request to a playback helper, which picks a
 * cached file or the remote URL and then starts playback.
 */
package com.youdao.sdk.other;

import android.content.Context;

import com.youdao.sdk.video.NativeVideoAd;
import com.youdao.sdk.video.VideoPlayView;
import com.youdao.sdk.video.VideoStrategy;

public class DefaultVideoStrategy extends VideoStrategy{
    public VideoPlaybackHelper playbackHelper;
    /**
     * Used by the no-argument constructor; because it is a mutable static, changing it affects
     * strategies built afterwards.
     */
    public static int defaultVideoFlag = 161;

    public DefaultVideoStrategy() {
        this.playbackHelper = new VideoPlaybackHelper();
        this.videoFlag = defaultVideoFlag;
    }

    public DefaultVideoStrategy(int videoFlag) {
        this.playbackHelper = new VideoPlaybackHelper();
        this.videoFlag = videoFlag;
    }
    @Override
    public void loadVideo(NativeVideoAd videoAd, VideoPlayView videoPlayView, Context context) {
        this.playbackHelper.playVideo(videoAd, videoPlayView, context);
    }
}
