/*
 * Callbacks a video player reports to: preparation, video size changes, buffering percentage,
 * completion and errors, plus changes between playing and paused and progress updates.
 */
package com.youdao.sdk.other;

import android.media.MediaPlayer;

public interface VideoPlayerCallback {
    void onPrepared(MediaPlayer mediaPlayer);

    void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height);

    void onBufferingUpdate(MediaPlayer mediaPlayer, int percent);

    void onCompletion(MediaPlayer mediaPlayer);

    void onError(MediaPlayer mp, int what, int extra);

    void onPlayingChanged(boolean isPlaying);

    void onProgressUpdate(int progress);
}
