/*
 * Holds video playback options as one bit set in videoFlag, starting with every option off. Each
 * setter turns one bit on with OR or off with an AND mask and leaves the other bits as they were;
 * the matching getter masks the same bit and compares it. Concrete subclasses supply loadVideo,
 * which gets the ad, the play view and a context.
 */
package com.youdao.sdk.video;

import android.content.Context;

public abstract class VideoStrategy {
    /*
     *0b001为是否提示网络
     * 0b010为是否在可见时才播放
     * 0b100为是否循环播放
     * 0b1000为是否播放声音
     * 0b10000为是否后台继续播放视频
     * 0b100000为是否缓存
     * 0b1000000为是否可见时加载
     * 0b10000000为清晰屏幕
     * */
    public int videoFlag = 0;

    /**
     * Abstract, so each strategy subclass decides how the ad's video is loaded into the view.
     */
    public abstract void loadVideo(NativeVideoAd videoAd, VideoPlayView playView, Context context);

    public boolean isWifiRemind() {
        // Only bit 0 is tested, so videoFlag 0b1010 gives 0 after masking and returns false, while
        // 0b1011 returns true.
        return (videoFlag&0b1) == 0b1;
    }

    public void setWifiRemind(boolean isRemind) {
        // ~0b1 has every bit set except bit 0, so turning this off maps 0b1011 to 0b1010 and keeps
        // the other options.
        videoFlag = isRemind? (videoFlag|0b1):(videoFlag&(~0b1));
    }

    public void setVisiblePlay(boolean isVisiblePlay) {
        videoFlag =  isVisiblePlay?(videoFlag|0b10):(videoFlag&(~0b10));
    }

    public boolean isVisiblePlay() {
        return (videoFlag&0b10) == 0b10;
    }

    public boolean isCyclePlay() {
        return (videoFlag&0b100) == 0b100;
    }

    public void setCyclePlay(boolean isCyclePlay) {
        videoFlag =  isCyclePlay?(videoFlag|0b100):(videoFlag&0xfffb);
    }

    public void setPlayVoice(boolean isPlayVoice){
        videoFlag = isPlayVoice?(videoFlag|0b1000):(videoFlag&(~0b1000));
    }

    public boolean isPlayVoice() {
        return (videoFlag&0b1000) == 0b1000;
    }

    public boolean isBackPlay() {
        return (videoFlag&0b10000) == 0b10000;
    }

    public void setBackPlay(boolean isBackPlay) {
        videoFlag = isBackPlay?(videoFlag|0b10000):(videoFlag&(~0b10000));
    }

    public void setLoadCache(boolean isLoadCache) {
        videoFlag =   isLoadCache?(videoFlag|0b100000):(videoFlag&(~0b100000));
    }

    public boolean isLoadCache() {
        return (videoFlag&0b100000) == 0b100000;
    }

    public void setVisibleCache(boolean isVisibleCache) {
        videoFlag =isVisibleCache?(videoFlag|0b1000000):(videoFlag&(~0b1000000));
    }

    public boolean isVisibleCache() {
        return (videoFlag&0b1000000)  == 0b1000000;
    }

    public boolean isClearScreen() {
        // The highest named flag, 0b10000000 (128), so videoFlag 0b10000001 makes this and
        // isWifiRemind both true.
        return (videoFlag&(0b10000000)) == 0b10000000;
    }

    public void setClearScreen(boolean isClearScreen) {
        // Turning this on from 0b0110 gives 0b10000110 and keeps the visible-play and cycle-play
        // bits.
        videoFlag =isClearScreen?(videoFlag|0b10000000):(videoFlag&(~0b10000000));
    }
}
