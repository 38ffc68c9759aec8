/*
 * Plays the rewarded video and reports its progress. preparePlayer must run before the other
 * calls, because it stores the PlayerListener, creates the ProgressHandler and installs the
 * prepared, completion and error callbacks. Once the video is prepared, it is scaled, started,
 * moved to the saved position and polled every 100 ms; each poll stores the position on the
 * NativeVideoAd, records the played fraction and passes a countdown in seconds to the listener.
 * stopAndSave keeps the position for a later load, while onPlaybackEnd records a full play and
 * resets the position to 0. startBackgroundTimer advances the stored position without the player
 * until it reaches the duration, then ends playback and closes the activity.
 */
package com.youdao.sdk.video;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

import com.youdao.sdk.common.logging.YouDaoLog;
import com.youdao.sdk.nativeads.NativeErrorCode;
import com.youdao.sdk.other.VideoPositionStore;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class RewardedVideoPlayerView extends VideoPlayView {

    /**
     * Prefix for debug logs, taken from the runtime class's simple name.
     */
    public final String logTag = getClass().getSimpleName();

    /**
     * Must be set through setVideoAd before preparePlayer or load, because every callback reads
     * it.
     */
    public NativeVideoAd videoAd;

    public PlayerListener listener;

    public ProgressHandler progressHandler;

    public RewardedVideoPlayerView(final Context context) {
        super(context);
    }

    public RewardedVideoPlayerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public RewardedVideoPlayerView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setVideoAd(@NonNull final NativeVideoAd videoAd) {
        this.videoAd = videoAd;
    }

    /**
     * initHandler is called here so the handler exists before onPrepared starts polling.
     */
    public void preparePlayer(@NonNull PlayerListener listener) {
        this.listener = listener;
        initHandler();

        setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(final MediaPlayer mp) {
                // 通知video广告已经可以播放了
                RewardedVideoPlayerView.this.listener.onReady();

                // Stored on the ad so the background branch of reportProgress can compare against
                // it without the player.
                videoAd.setVideoDuration(getDuration());

                // 找到Point中的最大的值，用来设置视频大小
                Point size = getScreenSize();
                // The longer screen side becomes the video width, and the height keeps the view's
                // own aspect ratio: a 1920-pixel side with a 1080×607 view gives 1920*607/1080 =
                // 1079 by integer division.
                final int w = Math.max(size.x, size.y);
                final int h = w * getHeight() / getWidth();
                setVideoScale(w, h);
                start();
                // 如果有播放上次, 直接跳到上次播放位置
                seekTo(videoAd.getVideoPosition());
                // 开始播放的时候，显示出来播放器
                setVisibility(VISIBLE);
                // 开始轮询，播放进度
                startProgressTimer();
                // 发送 开始播放 的广播
                VideoBroadcastReceiver.sendAction(getContext(), "com.youdao.action.play.start" + videoAd.getNativeResponse().getVideoKey());
            }
        });

        setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(final MediaPlayer mp) {
                RewardedVideoPlayerView.this.listener.onComplete();
                // 播放完成时，记录播放完成，影藏播放器
                setVisibility(GONE);
                videoAd.getNativeResponse().recordImpressionStream(RewardedVideoPlayerView.this);
                // 清空相关数据
                onPlaybackEnd();
            }
        });

        setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(final MediaPlayer mp, final int what, final int extra) {
                // Sent under the preload-failure action with the video key appended, carrying the
                // play-failure error code.
                VideoBroadcastReceiver.sendErrorAction(getContext(), "com.youdao.action.video.preload.fail" + videoAd.getNativeResponse().getVideoKey(), NativeErrorCode.ERROR_VIDEO_PLAY_FAIL.getCode());
                // Returning true marks the error as handled, so the completion listener is not
                // called after an error.
                return true;
            }
        });
    }

    public void load() {
        // 判断视频是否可以播放
        if (isPlaying()) return;

        // Returns while a load is already under way; stopAndSave clears this flag so a later call
        // can load again.
        if (isStartLoad()) return;

        // -1 means there is no start point, which is the value kept when the duration is still 0.
        float lastPercentage = -1;
        final int duration = getDuration();
        if (0 != duration) {
            // The fraction is rounded to two decimals: a start time of 15000 ms out of 60000 ms
            // formats as ".25", which parses to 0.25. Locale.US keeps the decimal separator a
            // period so parseFloat accepts it.
            String percentage = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US)).format((float) videoAd.getStartPlayTime() / (float) duration);
            lastPercentage = Float.parseFloat(percentage);
        }

        videoAd.setLastPlayedpercentagePoint(lastPercentage);

        videoAd.getStrategy().loadVideo(videoAd, this, getContext());
    }

    public void stopAndSave() {
        // 停止并保存记录
        // 停止定时器
        progressHandler.removeMessages(ProgressHandler.REPORT_USER_PLAY_PERCENTAGE_MSG);
        // Only the foreground poll message was removed above; the start-point fraction goes back
        // to the -1 sentinel, and load sets it again from the start time.
        videoAd.setLastPlayedpercentagePoint(-1f);
        // 保存记录
        videoAd.setVideoPosition(getCurrentPosition());
        // Clearing the start-load flag lets the next load() get past its guard.
        this.setStartLoad(false);
        stopPlayback();
        // 发送 播放中断 的广播
        VideoBroadcastReceiver.sendAction(getContext(), "com.youdao.action.play.stop" + videoAd.getNativeResponse().getVideoKey());
    }

    /**
     * Called on natural completion and from the background timer. It resets the saved position in
     * VideoPositionStore and on the ad so the next play starts at 0, and it records the fraction
     * as 1 whatever the last poll reported.
     */
    public void onPlaybackEnd() {
        stopInternal();
        // 播放完成
        videoAd.recordPlayPercentage(1f);
        // 清空历史记录
        VideoPositionStore.savePosition(videoAd.getVideoUrl(), 0);
        videoAd.setVideoPosition(0);
        // 发送 播放结束 的广播
        VideoBroadcastReceiver.sendAction(getContext(), "com.youdao.action.play.end" + videoAd.getNativeResponse().getVideoKey());
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops playback and clears every pending progress message when the view is detached.
        stopInternal();
    }

    public void startBackgroundTimer() {
        // 启动后台计时
        progressHandler.removeCallbacksAndMessages(null);
        // Clearing all messages first stops the foreground poll, so only one 100 ms loop runs;
        // preparePlayer must already have created the handler.
        progressHandler.sendEmptyMessage(ProgressHandler.REPORT_USER_PLAY_PERCENTAGE_FOR_BACKGROUND_MSG);
    }

    public final void initHandler() {
        // An existing handler is reused, so repeated preparePlayer calls keep a single one.
        if (null == progressHandler) {
            progressHandler = new ProgressHandler(this);
        }
    }

    public final void startProgressTimer() {
        // The same clearing step keeps only one foreground loop running.
        progressHandler.removeCallbacksAndMessages(null);
        progressHandler.sendEmptyMessage(ProgressHandler.REPORT_USER_PLAY_PERCENTAGE_MSG);
    }

    /**
     * Works even before preparePlayer, because the handler is checked for null and
     * onDetachedFromWindow may run first.
     */
    public final void stopInternal() {
        stopPlayback();
        // 移除所有的倒计时刷新View
        if (progressHandler != null) {
            progressHandler.removeCallbacksAndMessages(null);
        }
    }

    private Point getScreenSize() {
        Point point = new Point();

        // With an Activity context on API 17 or later, getRealSize gives the full display
        // including system bars; otherwise the display metrics are used.
        if (getContext() instanceof Activity && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            ((Activity) getContext()).getWindowManager().getDefaultDisplay().getRealSize(point);
        } else {
            point.x = getResources().getDisplayMetrics().widthPixels;
            point.y = getResources().getDisplayMetrics().heightPixels;
        }
        return point;
    }

    /**
     * Requires the view's context to be an Activity.
     */
    public final void finishActivity() {
        ((Activity) getContext()).finish();
    }

    public final void reportProgress(final boolean isBackground) {
        int duration;
        int currentPosition;
        if (isBackground) {
            // In the background branch the player is not consulted, and the stored position
            // advances 100 ms per tick to match the handler's 100 ms delay. With a duration of
            // 30000 and a position of 29950, the next tick gives 30050, which ends playback and
            // closes the activity.
            duration = videoAd.getVideoDuration();
            currentPosition = videoAd.getVideoPosition() + 100;
            if (currentPosition >= duration) {
                onPlaybackEnd();
                finishActivity();
                return;
            }
        } else {
            duration = getDuration();
            currentPosition = getCurrentPosition();
        }
        YouDaoLog.d(logTag + " position = " + currentPosition + " , isBackground = " + isBackground + " , duration = " + duration);
        // 设置当前的位置
        videoAd.setVideoPosition(currentPosition);
        // 上报展现率
        reportPercent(currentPosition, duration);
        // 更新UI，这块可以拿出去
        int remainingTime = (duration - currentPosition) / 1000;
        // Remaining seconds are rounded up: 30000 − 12500 = 17500 ms gives 17, plus 1 for the
        // remainder, so 18; exactly 17000 ms stays 17.
        if (remainingTime >= 0 && (duration - currentPosition) % 1000 != 0) {
            remainingTime++;
        }
        listener.onCountdown(remainingTime);
    }

    public final void reportPercent(int currentPosition, final int duration) {
        float percentage = 0;
        // A zero or negative duration records 0. For example, 12500 out of 30000 is 0.4166…, which
        // formats as ".42" and is recorded as 0.42.
        if (duration > 0) {
            String result = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US)).format((float) currentPosition / (float) duration);
            percentage = Float.parseFloat(result);
        }
        YouDaoLog.d(logTag + " percent = " + percentage);
        videoAd.recordPlayPercentage(percentage);
    }

    public static class ProgressHandler extends Handler {

        private static final int REPORT_USER_PLAY_PERCENTAGE_MSG = 1000;

        private static final int REPORT_USER_PLAY_PERCENTAGE_FOR_BACKGROUND_MSG = 1001;

        /**
         * Held weakly so pending messages do not keep a detached view alive; once the view has
         * been collected, the ticks report nothing.
         */
        public WeakReference<RewardedVideoPlayerView> viewRef;

        public ProgressHandler(final RewardedVideoPlayerView view) {
            this.viewRef = new WeakReference<RewardedVideoPlayerView>(view);
        }

        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            // Each case reports and then posts itself again 100 ms later, so its loop runs until
            // removeCallbacksAndMessages clears it.
            switch (msg.what) {
                case REPORT_USER_PLAY_PERCENTAGE_MSG:
                    reportProgress(false);
                    sendEmptyMessageDelayed(REPORT_USER_PLAY_PERCENTAGE_MSG, 100L);
                    break;
                case REPORT_USER_PLAY_PERCENTAGE_FOR_BACKGROUND_MSG:
                    reportProgress(true);
                    sendEmptyMessageDelayed(REPORT_USER_PLAY_PERCENTAGE_FOR_BACKGROUND_MSG, 100L);
                    break;
            }
        }

        public final void reportProgress(final boolean isBackground) {
            if (null != viewRef.get()) {
                viewRef.get().reportProgress(isBackground);
            }
        }
    }

    /**
     * onReady fires when the video is prepared, onComplete at its natural end, and onCountdown
     * with the remaining whole seconds on every foreground or background tick.
     */
    public interface PlayerListener {
        void onReady();

        void onComplete();

        void onCountdown(int countdown);
    }
}
