/*
 * Starts playback of a video ad in the given VideoPlayView, using the file cached by
 * VideoCacheUtils when it exists and the ad's remote URL otherwise.
 */
package com.youdao.sdk.other;

import android.content.Context;

import com.youdao.sdk.video.NativeVideoAd;
import com.youdao.sdk.video.VideoPlayView;

public class VideoLoader {

    public void playVideo(final NativeVideoAd videoAd, final VideoPlayView videoPlayView, Context context) {

        // Cache state is checked once here, so a download that finishes later does not change the
        // source of a player that has already started.
        boolean isVideoCached = VideoCacheUtils.isVideoCached(videoAd.getVideoUrl());

        if(isVideoCached) {
            videoPlayView.setVideoPath(VideoCacheUtils.getCachedVideoPath(videoAd.getVideoUrl()));
        } else {
            videoPlayView.setVideoPath(videoAd.getVideoUrl());
        }

        videoPlayView.start();
    }
}
