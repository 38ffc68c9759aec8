/*
 * Shows a video ad inside a list row as a RelativeLayout that stacks a video surface, a loading
 * spinner, a progress bar, a control bar, a cover image, a play icon and a call-to-action button.
 * setVideoAd resets the row to its cover state. visible() starts loading through the ad's strategy
 * when network rules allow, and invisible() or detaching stops it. Once the player is prepared it
 * seeks to the position saved on the ad and starts. A 50 ms handler loop then updates the progress
 * bar and writes the position back to the ad. Completion either reloads cyclic ads or returns to
 * the cover, and a tap anywhere pauses and opens a separate video activity.
 */
package com.youdao.sdk.listvideo;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.youdao.sdk.common.logging.YouDaoLog;
import com.youdao.sdk.nativeads.ImageViewService;
import com.youdao.sdk.nativeads.NativeErrorCode;
import com.youdao.sdk.other.BrowserIcon;
import com.youdao.sdk.other.DensityUtil;
import com.youdao.sdk.other.NetworkChecker;
import com.youdao.sdk.video.VideoPlayView;

/**
 * 原生广告媒体文件展示控件
 */
public class YoudaoListMediaView extends ListMediaView {
    /**
     * Id of videoPlayView; the progress bar and control bar anchor to it with ALIGN_BOTTOM, so it
     * must stay unique among this layout's children.
     */
    public static final int VIDEO_ID = 1;
    public static final int FULLSCREEN_BTN_ID = 3;
    public static final int ENDTIME_TEXT_ID = 4;
    public static final int STARTTIME_TEXT_ID = 5;
    /**
     * Message codes for myHandler: PROGRESS_CHANGED drives the progress refresh loop,
     * HIDE_CONTROLER hides the control bar and play icon and shows the progress bar.
     */
    private static final int PROGRESS_CHANGED = 0;
    private static final int HIDE_CONTROLER = 1;
    private static final int TIME = 2000; //定义显示/隐藏时间
    private static final int GESTURE_MODIFY_PROGRESS = 1;
    private static final int GESTURE_MODIFY_VOLUME = 2;
    private static final float STEP_PROGRESS = 2f;
    private static final float STEP_VOLUME = 2f;

    public boolean isOnline = false;
    /**
     * Null until setVideoAd; update, directPlay, the player callbacks and the download button
     * click read it without a null check.
     */
    private ListVideoAd mVideoAd;
    /**
     * init() assigns these view fields; if it runs inside the superclass constructor, an
     * initializer added here would run afterwards and overwrite its value.
     */
    private VideoPlayView videoPlayView;
    private Button playIcon; //暂停，播放按键
    private RelativeLayout controller; //播放控制键
    private Button downButton; //视频下载按键
    private ImageView coverImage;   //封面图
    private ProgressBar progressBar; //加载条
    private ProgressBar progress; //播放进度条
    /**
     * Set to true by the progress loop once the position reaches 30 ms; nothing in this class sets
     * it back to false.
     */
    public boolean isPaused = false;
    /**
     * Set by directPlay and not cleared in this class; invisible() stops playback and records a
     * pause only while it is true.
     */
    public boolean isStart = false; //判断广告在列表中是否被激活
    /**
     * May be null; each call site checks it before use.
     */
    private VideoListener videoListener;//监听
    private Handler myHandler;
    private int maxVolume;//最大音量
    private int currentVolume;//当前音量
    private boolean firstScroll = false;
    private int GESTURE_FLAG = 0;//==1时修改进度，=2时修改音量
    private long palyerCurrentPosition = 0;//播放位置
    private long playerDuration = 0;//播放时长
    private GestureDetector gestureDetector;//手势感应类
    private long clickTime = 0;

    public YoudaoListMediaView(Context context) {
        // ListMediaView's constructors call init(), which this class overrides.
        super(context);
    }

    public YoudaoListMediaView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
    }

    public YoudaoListMediaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public YoudaoListMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 初始化点击函数
     */
    private void initClickListener() {
        // One listener is shared by the play icon, the cover image and the whole view, so a tap on
        // any of them pauses and opens the landing activity rather than playing in place.
        View.OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                toLandPage(false);
            }
        };
        this.playIcon.setOnClickListener(onClickListener);
        this.coverImage.setOnClickListener(onClickListener);
        this.setOnClickListener(onClickListener);
    }

    //兼容API 16以下版本移除视图树监听
    public static void removeOnGlobalLayoutListener(View v, ViewTreeObserver.OnGlobalLayoutListener listener) {
        // The removeOnGlobalLayoutListener name exists only from API 16; older releases offer the
        // same removal under the deprecated removeGlobalOnLayoutListener.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        } else {
            v.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        }
    }

    @Override
    public void setOnline(boolean isOnline) {
        this.isOnline = isOnline;
    }

    /**
     * 初始化视图
     */
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void init() {
        // RelativeLayout draws later children on top, so the order of addView calls matters: the
        // cover hides the video and spinner, and the play icon and download button sit above the
        // cover.
        this.setBackgroundColor(Color.BLACK);
        RelativeLayout.LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.videoPlayView = new VideoPlayView(this.getContext());
        this.videoPlayView.setId(VIDEO_ID);
        this.videoPlayView.setLayoutParams(params);
        this.addView(this.videoPlayView);

        //加载进度条
        int px = DensityUtil.dipToPx(this.getContext(), (float) 20);
        this.progressBar = new ProgressBar(this.getContext());
        RelativeLayout.LayoutParams progressBarLayoutParams = new LayoutParams(px, px);
        progressBarLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.progressBar.setLayoutParams(progressBarLayoutParams);
        this.addView(this.progressBar);

        //播放进度
        this.progress = new ProgressBar(this.getContext(), null, android.R.attr.progressBarStyleHorizontal);
        // The 10 here is raw pixels, unlike the dp sizes converted elsewhere in this method.
        LayoutParams progressLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 10);
        progressLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        progressLayout.addRule(RelativeLayout.ALIGN_BOTTOM, VIDEO_ID);
        this.progress.setLayoutParams(progressLayout);
        this.progress.setBackgroundColor(Color.BLUE);
        this.addView(this.progress);

        //播放控制栏
        px = DensityUtil.dipToPx(this.getContext(), (float) 30); //取得像素值
        // A 30 dp bar along the bottom of the video; it starts INVISIBLE and only HIDE_CONTROLER
        // changes it again here.
        this.controller = new RelativeLayout(this.getContext());
        LayoutParams rl = new LayoutParams(LayoutParams.MATCH_PARENT,
                px);
        rl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rl.addRule(RelativeLayout.ALIGN_BOTTOM, VIDEO_ID);
        this.controller.setLayoutParams(rl);

        this.controller.setBackground(BrowserIcon.VIDEO_BOTTOM_BG.decodeImage(this.getContext()));
        this.addView(this.controller);

        //icon显示
        this.coverImage = new ImageView(this.getContext());
        LayoutParams coverImageLayout = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        this.coverImage.setLayoutParams(coverImageLayout);
        this.addView(this.coverImage);

        this.playIcon = new Button(this.getContext());
        px = DensityUtil.dipToPx(this.getContext(), (float) 40); //取得像素值
        LayoutParams rlIcon = new RelativeLayout.LayoutParams(px, px);
        rlIcon.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.playIcon.setBackground(BrowserIcon.VIDEO_PLAY.decodeImage(this.getContext()));
        this.playIcon.setLayoutParams(rlIcon);
        this.addView(this.playIcon);
        this.controller.setVisibility(View.INVISIBLE);

        //底部下载按钮
        this.downButton = new Button(this.getContext());
        int btnWidth = DensityUtil.dipToPx(this.getContext(), (float) 72);
        int btnHeight = DensityUtil.dipToPx(this.getContext(), (float) 22);
        LayoutParams rlBtn = new RelativeLayout.LayoutParams(btnWidth, btnHeight);
        rlBtn.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlBtn.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rlBtn.setMargins(0, 0, 32, 38);
        this.downButton.setLayoutParams(rlBtn);
        this.downButton.setPadding(0, 0, 0, 0);
        this.downButton.setTextSize(12);
        this.downButton.setTextColor(Color.WHITE);
        this.downButton.setVisibility(View.INVISIBLE);
        this.downButton.setGravity(Gravity.CENTER);
        this.downButton.setTag("cta");
        // The click goes to the ad response's handleCta, so it needs mVideoAd to be set by then.
        this.downButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mVideoAd.getNativeResponse().handleCta(v);
            }
        });
        this.addView(this.downButton);

        //更新播放条
        this.myHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case PROGRESS_CHANGED:
                        int duration = videoPlayView.getDuration();
                        int currentPosition = videoPlayView.getCurrentPosition();
                        // Converts the buffered percentage to the same millisecond scale as the
                        // bar, whose max onPrepared sets to the duration: 50% of a 20000 ms video
                        // gives 10000. Multiplying before dividing keeps precision.
                        int secondaryProgress = videoPlayView.getBufferPercentage() * duration / 100;

                        progress.setProgress(currentPosition);
                        progress.setSecondaryProgress(secondaryProgress);
                        // Reschedules itself every 50 ms, so progress keeps updating until stop()
                        // removes PROGRESS_CHANGED.
                        sendEmptyMessageDelayed(PROGRESS_CHANGED, 50);
                        if (currentPosition >= 30) {
                            isPaused = true;
                        }
                        // The saved position is what onPrepared seeks back to on the next load; a
                        // position of 0 is skipped, so an early tick cannot wipe a stored
                        // position.
                        if (currentPosition > 0) {
                            mVideoAd.setVideoPosition(currentPosition);
                        }
                        break;
                    case HIDE_CONTROLER:
                        controller.setVisibility(View.INVISIBLE);
                        playIcon.setVisibility(View.INVISIBLE);
                        progress.setVisibility(View.VISIBLE);
                        break;
                }
                super.handleMessage(msg);
            }
        };

        // The cover stays hidden until update() shows it for an ad.
        this.coverImage.setVisibility(View.GONE);

        //监听视频播放错误
        this.videoPlayView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Playback is stopped and the play icon shown again so the user can retry;
                // returning true keeps the player from going on to its completion handling.
                videoPlayView.stopPlayback();
                playIcon.setVisibility(View.VISIBLE);
                if (videoListener != null) {
                    videoListener.onError(YoudaoListMediaView.this, mVideoAd);
                }
                mVideoAd.recordError(NativeErrorCode.ERROR_VIDEO_PLAY_FAIL.getCode() + "");
                return true;
            }
        });
        this.videoPlayView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                //视频时长
                int duration = videoPlayView.getDuration();
                // Stored on the ad so the completion handler can report the end percentage, and
                // set as the bar's max so positions map one to one.
                mVideoAd.setVideoDuration(duration);
                progress.setMax(duration);
                //设置视频播放进度
                int seek = mVideoAd.getVideoPosition();
                videoPlayView.seekTo(seek);
                videoPlayView.start();
                setVideoSound();
                //更新进度
                myHandler.sendEmptyMessage(PROGRESS_CHANGED);
                progressBar.setVisibility(View.GONE);
                videoPlayView.setVisibility(View.VISIBLE);
                coverImage.setVisibility(View.GONE);
                playIcon.setVisibility(View.GONE);
                //监听
                if (videoListener != null) {
                    videoListener.onStart(YoudaoListMediaView.this, mVideoAd);
                }

                //按屏幕宽度和视频宽高比计算显示尺寸
                Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                DisplayMetrics displayMetrics = new DisplayMetrics();
                display.getMetrics(displayMetrics);
                int screenWidth = displayMetrics.widthPixels;
                int videoWidth = videoPlayView.getVideoWidth();
                // Divides by the video width, so scaling is skipped for a video that reports width 0.
                if (videoWidth > 0) {
                    // Integer division truncates: a 1280x720 video on a 1080-pixel-wide screen
                    // gives 1080*720/1280 = 607.
                    int scaledHeight = screenWidth * videoPlayView.getVideoHeight() / videoWidth;
                    videoPlayView.setVideoScale(screenWidth, scaledHeight);
                }

                progressBar.setVisibility(View.GONE);
            }
        });
        videoPlayView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {

                if (videoListener != null) {
                    videoListener.onStop(YoudaoListMediaView.this, mVideoAd);
                }

                // The position is reset first, so the next onPrepared, whether from the cyclic
                // reload below or a later play, seeks to the start.
                mVideoAd.setVideoPosition(0);
                // Cyclic ads reload through the strategy and keep playing; others switch to the
                // replay icon (API 16+ only) and return to the cover through stop().
                if (mVideoAd.getStrategy().isCyclePlay()) {
                    mVideoAd.getStrategy().loadVideo(mVideoAd, videoPlayView, getContext());
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        playIcon.setBackground(
                                BrowserIcon.REPLAY.decodeImage(getContext()));
                    }
                    stop();
                }

                // Reported on both branches, with the full duration as the position reached.
                mVideoAd.recordVideoEndplaypercent(getContext(), mVideoAd.getVideoDuration());
            }
        });

        //宽高调整
        this.getViewTreeObserver().addOnGlobalLayoutListener(new AspectRatioLayoutListener(this));
        this.initClickListener();
    }

    @Override
    public void toLandPage(Boolean isFullScreen) {
        // The inline player is paused before the listener is told and the video activity opens.
        this.videoPlayView.pause();
        if (this.videoListener != null) {
            this.videoListener.onPause(this, this.mVideoAd);
        }
        this.openVideo(isFullScreen);
    }

    /**
     * 视频静音
     */
    @Override
    public void setVideoSound() {
        // Called from onPrepared right after start(), so it runs on every load.
        videoPlayView.setMute();
    }

    @Override
    public void setVideoAd(ListVideoAd mVideoAd) {
        // A new ad always resets the view to its cover state through update().
        this.mVideoAd = mVideoAd;
        this.update();
    }

    @Override
    public void update() {
        // An empty cover URL only logs a warning; the image load still goes ahead with it.
        if (TextUtils.isEmpty(this.mVideoAd.getCoverImageUrl())) {
            YouDaoLog.w("can't render cover image,cover image is null");
        }
        // Clearing the start-load flag is what lets the next directPlay begin a fresh load.
        this.videoPlayView.setStartLoad(false);
        this.coverImage.setVisibility(View.VISIBLE);
        this.playIcon.setVisibility(View.VISIBLE);
        this.progressBar.setVisibility(View.GONE);
        this.videoPlayView.setVisibility(View.INVISIBLE);
        ImageViewService.loadImageView(this.mVideoAd.getCoverImageUrl(), this.coverImage);
        this.updateDownloadButton();

    }

    public void updateDownloadButton() {
        // With no call-to-action text the method returns before touching the button, so the button
        // keeps its earlier state, which after init is INVISIBLE.
        String callToAction = this.mVideoAd.getNativeResponse().getCallToAction();
        if (TextUtils.isEmpty(callToAction)) {
            return;
        }
        GradientDrawable gd = new GradientDrawable();
        // The text colour is reset to white on each call because the installed-app branch below
        // turns it dark grey.
        this.downButton.setTextColor(Color.parseColor("#FFFFFF"));
        gd.setCornerRadius(80);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // The drawable is attached before its colour is set; the later setColor and setAlpha
            // calls change this same instance, so they still show. Below API 16 no background is
            // attached.
            this.downButton.setBackground(gd);
        }
        // Base style: non-APK ads get blue at alpha 153 (60%), APK ads get orange at alpha 204
        // (80%).
        if (!this.mVideoAd.getNativeResponse().isDownloadApk()) {
            gd.setColor(Color.parseColor("#0076FF"));
            gd.setAlpha(153);
        } else {
            gd.setColor(Color.parseColor("#D68500"));
            gd.setAlpha(204);
        }
        // For APK ads the install state overrides text and colours: an installed app shows 打开应用 on
        // white with #333333 text, and a downloaded APK shows 立即安装 on orange.
        if (this.mVideoAd.getNativeResponse().isDownloadApk() && YouDaoListVideoActivity.isAppInstalled(this.mVideoAd, this.getContext())) {
            callToAction = "打开应用";
            gd.setColor(Color.parseColor("#FFFFFF"));
            gd.setAlpha(204);
            this.downButton.setTextColor(Color.parseColor("#333333"));
        } else if (this.mVideoAd.getNativeResponse().isDownloadApk() && YouDaoListVideoActivity.isApkDownloaded(this.mVideoAd)) {
            callToAction = "立即安装";
            gd.setColor(Color.parseColor("#D68500"));
            gd.setAlpha(204);
        }
        this.downButton.setText(callToAction);
        this.downButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching stops playback through the same path as going off-screen.
        this.invisible();
    }

    @Override
    public void visible() {
        // Autoplay needs the strategy's visible-play setting plus either an available Wi-Fi
        // connection or the ad's isPlay4G flag; otherwise play() is not called.
        boolean flag = NetworkChecker.isNetworkAvailable(getContext())
                && NetworkChecker.isWifi(getContext());
        if (this.mVideoAd.getStrategy().isVisiblePlay() && (flag || mVideoAd.isPlay4G())) {
            this.play();
        }
        this.progress.setVisibility(View.VISIBLE);
        // The button is refreshed on each appearance, because the download or install state may
        // have changed while the row was hidden.
        this.updateDownloadButton();

    }

    @Override
    public void invisible() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Restores the play image, which completion may have swapped for the replay image.
            this.playIcon.setBackground(BrowserIcon.VIDEO_PLAY.decodeImage(this.getContext()));
        }

        if (this.isStart) {
            // stop() shows the cover and ends the progress loop, and the pause then halts the
            // player itself.
            this.stop();
            this.videoPlayView.pause();
            // The pause percentage is recorded 100 ms later from the position last saved by the
            // progress loop, which stop() has already ended.
            this.myHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    mVideoAd.recordVideoPauseplaypercent(getContext(), mVideoAd.getVideoPosition());
                }
            }, 100);
        }
    }

    @Override
    public void play() {
        // Returns early when already playing or when no ad is set; otherwise it shows the progress
        // bar and hands off to directPlay.
        if (this.videoPlayView.isPlaying()) {
            return;
        }
        if (mVideoAd == null) {
            YouDaoLog.w("play exception!media view can't found video data");
            return;
        }
        this.progress.setVisibility(View.VISIBLE);
        this.directPlay();
    }

    @Override
    public void directPlay() {
        // isStart is set even when the guards below return, so a later invisible() still stops and
        // records a pause.
        this.isStart = true;
        if (this.videoPlayView.isPlaying()) {
            return;
        }
        // update() and stop() clear this flag, which is what lets a later call load again.
        if (this.videoPlayView.isStartLoad()) {
            return;
        }
        this.clickTime = System.currentTimeMillis();
        // The spinner shows from here until onPrepared hides it; this method does not check
        // mVideoAd, so it must already be set.
        mVideoAd.getStrategy().loadVideo(mVideoAd, this.videoPlayView, this.getContext());
        this.progressBar.setVisibility(View.VISIBLE);
        this.videoPlayView.setVisibility(View.VISIBLE);
        this.playIcon.setVisibility(View.GONE);
        this.coverImage.setVisibility(View.GONE);
    }

    @Override
    public void stop() {
        // The player is not paused here; invisible() pauses it itself, and on completion it has
        // already ended.
        this.videoPlayView.setStartLoad(false);
        this.coverImage.setVisibility(View.VISIBLE);
        this.playIcon.setVisibility(View.VISIBLE);
        if (this.videoListener != null) {
            this.videoListener.onStop(this, this.mVideoAd);
        }
        // Removing PROGRESS_CHANGED ends the progress loop started in onPrepared.
        this.myHandler.removeMessages(PROGRESS_CHANGED);
    }

    @Override
    public void openVideo(boolean isFullScreen) {
        //开启视频activity主动调用缓存接口
        this.mVideoAd.getNativeResponse().putVideoCache();
        Intent intent = new Intent(this.getContext(), YouDaoListVideoActivity.class);
        // Extras go under plain string keys, so any reader must use the same names.
        intent.putExtra("videourl", this.mVideoAd.getVideoUrl());
        intent.putExtra("creativeid", this.mVideoAd.getNativeResponse().getVideoKey());
        intent.putExtra("URL", this.mVideoAd.getClkUrl());
        intent.putExtra("mediaview_fullscreen", isFullScreen);
        this.getContext().startActivity(intent);
    }

    /**
     * 视频播放监听
     */
    public void setVideoListener(VideoListener videoListener) {
        this.videoListener = videoListener;
    }

    /**
     * 视频播放监听
     */
    public interface VideoListener {


        /**
         * Called from onPrepared once playback has started.
         */
        void onStart(YoudaoListMediaView videoPlayView, ListVideoAd nativeResponse);

        /**
         * Called from the completion handler and from stop().
         */
        void onStop(YoudaoListMediaView videoPlayView, ListVideoAd nativeResponse);

        /**
         * Called after the player has been stopped by a playback error.
         */
        void onError(YoudaoListMediaView videoPlayView, ListVideoAd nativeResponse);

        /**
         * Called from toLandPage just before the video activity opens.
         */
        void onPause(YoudaoListMediaView videoPlayView, ListVideoAd nativeResponse);

    }


}
