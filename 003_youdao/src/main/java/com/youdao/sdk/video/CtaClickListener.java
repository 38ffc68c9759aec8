/*
 * Handles taps on a MediaView's call-to-action button. It forwards each tap to the ad's native
 * response. For ads that are not APK downloads, it restores sensor orientation and restarts the
 * shared playback timer from the current video position.
 */
package com.youdao.sdk.video;

import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.view.View;

import android.app.Activity;

public class CtaClickListener implements View.OnClickListener {

    private final MediaView mediaView;

    public CtaClickListener(MediaView view) {
        this.mediaView = view;
    }

    @Override
    public void onClick(View v) {
        // The orientation change is delayed by 100 ms, and the cast requires the view's context to
        // be an Activity.
        if (!mediaView.mVideoAd.getNativeResponse().isDownloadApk()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((Activity) mediaView.getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
            }, 100);
        }

        mediaView.mVideoAd.getNativeResponse().handleCta(v);
        if (!mediaView.mVideoAd.getNativeResponse().isDownloadApk()) {
            MediaView.start = mediaView.mVideoAd.getVideoPosition();
            mediaView.resetTimer(mediaView.getContext());
        }
    }
}
