/*
 * Wraps one MediaPlayer. setDataSource and setDisplay only record the video and the surface, and
 * prepare starts asynchronous preparation once both are known; start, stop and handleCompletion
 * then act on the result. The preparing and prepared flags, set by prepare and by the player's
 * listeners, keep preparation to one run and gate playback. Every player event is forwarded to the
 * optional VideoPlayerCallback.
 */
package com.youdao.sdk.other;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import com.youdao.sdk.common.logging.YouDaoLog;

import java.io.IOException;

/**
 * Drives one MediaPlayer for a surface: it prepares once both the video and the surface are set,
 * and passes the player's events on to the callback.
 */
public class VideoPlayerController {

    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private VideoPlayerCallback callback;
    private String dataSource;
    private SurfaceHolder display;
    /**
     * True from prepareAsync until the player reports either prepared or an error.
     */
    private boolean preparing;
    /**
     * Set when preparation finishes and cleared by stop, after which start does nothing.
     */
    private boolean prepared;

    public VideoPlayerController() {
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                preparing = false;
                prepared = true;
                if (callback != null) {
                    callback.onPrepared(mp);
                }
            }
        });
        mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                if (callback != null) {
                    callback.onVideoSizeChanged(mp, width, height);
                }
            }
        });
        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                if (callback != null) {
                    callback.onBufferingUpdate(mp, percent);
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (callback != null) {
                    callback.onCompletion(mp);
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                preparing = false;
                if (callback != null) {
                    callback.onError(mp, what, extra);
                }
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // the completion listener.
                return true;
            }
        });
    }

    public void setPlayerCallback(VideoPlayerCallback callback) {
        this.callback = callback;
    }

    public void setDataSource(String url) {
        // Only stored here; the player receives it in prepare, after the gate checks.
        dataSource = url;
    }

    public void setDisplay(SurfaceHolder holder) {
        display = holder;
        mediaPlayer.setDisplay(holder);
    }

    /**
     * Starts preparing once the video and the surface are both there; called again while
     * preparing or after, it does nothing.
     */
    public void prepare() {
        if (dataSource == null || display == null || preparing || prepared) {
            return;
        }
        try {
            mediaPlayer.setDataSource(dataSource);
            // Set before prepareAsync, so a second prepare call made while waiting returns at the
            // guard.
            preparing = true;
            mediaPlayer.prepareAsync();
        } catch (IOException | IllegalStateException e) {
            YouDaoLog.d("Unable to prepare " + dataSource, e);
            if (callback != null) {
                // A failure to start preparing reaches the callback like a player error, with
                // MEDIA_ERROR_UNKNOWN and an extra of 0.
                callback.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    public void start() {
        // Skipping a player that is already playing keeps onPlayingChanged(true) from being
        // reported twice.
        if (prepared && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            if (callback != null) {
                callback.onPlayingChanged(true);
            }
        }
    }

    public void stop() {
        if (prepared) {
            mediaPlayer.stop();
            prepared = false;
            if (callback != null) {
                callback.onPlayingChanged(false);
            }
        }
        // Released whether or not it was prepared, so this MediaPlayer is finished with after stop
        // and a new controller is needed to play again.
        mediaPlayer.release();
    }

    /**
     * After the end the video rests on its first frame, ready to play again.
     */
    public void handleCompletion() {
        mediaPlayer.seekTo(0);
        if (callback != null) {
            callback.onPlayingChanged(false);
        }
    }
}
