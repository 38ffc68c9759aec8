package com.youdao.sdk.other;

import android.content.Context;

import com.youdao.sdk.video.NativeVideoAd;
import com.youdao.sdk.video.VideoPlayView;

/**
 * Plays a native video ad in a {@link VideoPlayView}, using the cached file when one exists.
 */
public class VideoPlaybackHelper {

    /**
     * A cached local file is played when one exists for the video URL. Otherwise the remote URL is
     * streamed.
     */
    public void playVideo(NativeVideoAd videoAd, VideoPlayView videoPlayView, Context context) {
        if(VideoCacheUtils.isVideoCached(videoAd.getVideoUrl())) {
            videoPlayView.setVideoPath(VideoCacheUtils.getCachedVideoPath(videoAd.getVideoUrl()));
        } else {
            videoPlayView.setVideoPath(videoAd.getVideoUrl());
        }
        videoPlayView.start();
    }
}
