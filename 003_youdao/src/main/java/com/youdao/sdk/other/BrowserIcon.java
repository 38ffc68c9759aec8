/*
 * Each call decodes the constant's drawable resource into a new bitmap and wraps it with the
 * context's resources, so nothing is cached and every caller gets its own drawable.
 */
package com.youdao.sdk.other;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.youdao.sdk.R;

/**
 * The SDK's own images for the browser and video controls, one drawable resource each.
 */
public enum BrowserIcon {
    BACKGROUND(R.drawable.youdao_adsdk_background),
    LEFT_ARROW(R.drawable.youdao_adsdk_left_arrow),
    RIGHT_ARROW(R.drawable.youdao_adsdk_right_arrow),
    REFRESH(R.drawable.youdao_adsdk_refresh),
    CLOSE(R.drawable.youdao_adsdk_close),
    VIDEO_PLAY(R.drawable.youdao_adsdk_video_play),
    VIDEO_PAUSER(R.drawable.youdao_adsdk_video_pause),
    VIDEO_MUTE(R.drawable.youdao_adsdk_video_mute),
    VIDEO_UNMUTE(R.drawable.youdao_adsdk_video_unmute),
    VIDEO_BOTTOM_BG(R.drawable.youdao_adsdk_video_bottom_bg),
    REPLAY(R.drawable.youdao_adsdk_replay),
    VIDEO_FULLSCREEN(R.drawable.youdao_adsdk_video_fullscreen),
    VIDEO_FULLSCREEN_REVERSE(R.drawable.youdao_adsdk_video_fullscreen_reverse),
    VIDEO_BACK(R.drawable.youdao_adsdk_video_back),
    VIDEO_AD_CLOSE(R.drawable.youdao_adsdk_video_ad_close),
    SEEKBAR_YUAN(R.drawable.youdao_adsdk_seekbar_thumb),
    CTA_BTN(R.drawable.youdao_adsdk_cta_button);

    /**
     * Fixed per constant by the list above; only decodeImage reads it.
     */
    private final int resId;

    BrowserIcon(int resId) {
        this.resId = resId;
    }

    public Drawable decodeImage(Context context) {
        // The bitmap is decoded on every call, so callers needing the same icon repeatedly may
        // want to keep the result.
        return new BitmapDrawable(context.getResources(), BitmapFactory.decodeResource(context.getResources(), resId));
    }
}
