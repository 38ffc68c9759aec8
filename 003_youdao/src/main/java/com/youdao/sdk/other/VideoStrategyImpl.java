/*
 * A VideoStrategy whose loadVideo hands the ad straight to a VideoLoader, which plays the cached
 * file or the remote URL. The no-argument constructor sets the inherited videoFlag to 161, and the
 * other constructor takes the caller's value.
 */
package com.youdao.sdk.other;

import android.content.Context;

import com.youdao.sdk.video.NativeVideoAd;
import com.youdao.sdk.video.VideoPlayView;
import com.youdao.sdk.video.VideoStrategy;

public class VideoStrategyImpl extends VideoStrategy {

    private VideoLoader videoLoader = new VideoLoader();

    public VideoStrategyImpl() {
        videoFlag = 161;
    }

    public VideoStrategyImpl(int videoFlag) {
        this.videoFlag = videoFlag;
    }

    @Override
    public void loadVideo(NativeVideoAd videoAd, VideoPlayView videoPlayView, Context context) {
        videoLoader.playVideo(videoAd, videoPlayView, context);
    }
}
