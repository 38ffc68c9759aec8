/*
 * Plays a native video ad in a layered RelativeLayout, then shows an HTML end card in a WebView.
 * setVideoAd prepares the controls and saves the current media volume. play loads the end card and
 * has the ad's strategy load the video. The prepared callback starts playback at the saved
 * position and runs a 100 ms handler loop that reports progress and updates the countdown. On
 * completion the strategy reloads the video or toLandPage shows the end card, while stop restores
 * the saved volume. The static timer and start counter are shared by all instances and by
 * CtaClickListener.
 */
package com.youdao.sdk.video;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.youdao.sdk.common.AppDownloadManager;
import com.youdao.sdk.common.logging.YouDaoLog;
import com.youdao.sdk.listvideo.YouDaoListVideoActivity;
import com.youdao.sdk.other.BrowserIcon;
import com.youdao.sdk.other.DeepLinkUtils;
import com.youdao.sdk.other.DensityUtil;
import com.youdao.sdk.other.PrefsHelper;
import com.youdao.sdk.other.VideoPositionStore;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class MediaView extends RelativeLayout {

    public static final int VIDEO_ID = 1;
    public static final int CTA_TEXT_ID = 3;
    /**
     * Multiplier for every dp size and text size built in init; with 1.5 the mute button is 18 ×
     * 1.5 = 27 dp square. Changing it affects only views created afterwards.
     */
    public static float scale = 1.5f;
    /**
     * Static, so one timer is shared by all instances; resetTimer cancels and replaces it, and
     * cancelTimer only cancels it.
     */
    public static Timer timer;
    private static final int PROGRESS_CHANGED = 0;
    private static final int HIDE_CONTROLER = 1;
    /**
     * Shared playback counter advanced by the timer task; CtaClickListener seeds it with the ad's
     * current video position before calling resetTimer.
     */
    static int start = 0;
    /**
     * Stays true until the mute button is used; while it is true, VolumeReceiver records mute and
     * unmute events for volume changes made outside this view.
     */
    public boolean local = true;
    NativeVideoAd mVideoAd;
    /**
     * Last mute state seen by the receiver, so consecutive zero-volume broadcasts record only one
     * mute and consecutive nonzero ones only one unmute.
     */
    private boolean mute = false;
    private VideoListener videoListener;
    private Handler myHandler;
    private ProgressBar progressBar;
    private View videoView;
    private Button endTime;
    private Button downButton;
    private Button muteBtn;
    private VideoPlayView videoPlayView;

    public Activity attachActivity;
    /**
     * Set by play when the ad has neither an end card URL nor end card HTML; toLandPage then stops
     * after hiding the mute button.
     */
    private boolean isEndCardNull;
    private WebView webView;
    private long watchedMillis = 0;// represent the time is watched
    private AudioManager audiomanager;

    public MediaView(Context context) {
        super(context);
        init();
    }

    public MediaView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public MediaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Configures the end card WebView: JavaScript and DOM storage are on, mixed content uses
     * compatibility mode on API 21 and later, and clicks and APK downloads are routed back to the
     * ad.
     */
    private void initializeWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBlockNetworkImage(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setUseWideViewPort(true);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (TextUtils.isEmpty(url)) {
                    return false;
                }
                String endClkUrl = mVideoAd.getClkUrl();
                // Matches the ad's click URL four ways: exactly, with the last character of the
                // loaded URL dropped, and both again against the decoded click URL. A loaded URL
                // with one extra trailing character, such as a slash, therefore still matches. A
                // match counts as an end card click and is consumed; any other URL goes to
                // DeepLinkUtils, whose result decides whether the WebView loads it.
                if (url.equals(endClkUrl) || url.substring(0, url.length() - 1).equals(endClkUrl) || Uri.decode(endClkUrl).equals(url) || Uri.decode(endClkUrl).equals(url.substring(0, url.length() - 1))) {
                    mVideoAd.getNativeResponse().handleClick(view);
                    mVideoAd.recordEndcardclick();

                    return true;
                }
                return DeepLinkUtils.handleAdClick(view.getContext(), url, mVideoAd.getNativeResponse());
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            }
        });

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Downloads are ignored until an ad is set; only the APK MIME type is handed to
                // AppDownloadManager, and other types are dropped.
                if (mVideoAd == null || mVideoAd.getNativeResponse() == null) {
                    return;
                }
                if (mimetype != null && mimetype.equals("application/vnd.android.package-archive")) {
                    AppDownloadManager.getInstance().startDownload(getContext(), url, mVideoAd.getNativeResponse());

                }
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {

            }
        });


    }

    /**
     * Restarts the shared timer with zero delay and a 1 ms period. Each tick adds one to start,
     * stores it as the ad's video position and records start / duration rounded to two decimals,
     * so start 3000 of duration 15000 gives 0.2. A zero duration records 0, and the method does
     * nothing until an ad is set.
     */
    public void resetTimer(final Context context) {
        if (mVideoAd == null) {
            return;
        }
        // Locale.US fixes the decimal separator to a dot so Float.parseFloat can read the text;
        // "#.00" turns 0.456 into ".46", which parses as 0.46.
        final DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        final TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                start++;
                int videoDuration = mVideoAd.getVideoDuration();
                double percent = 0;
                if (videoDuration != 0) {
                    percent = (start + 0.0) / videoDuration;
                }
                float playedpercentagePoint = Float.parseFloat(df.format(percent));

                mVideoAd.recordPlayPercentage(playedpercentagePoint);
                mVideoAd.setVideoPosition(start);
            }
        };
        timer.schedule(timerTask, 0, 1);

    }

    /**
     * Stops the shared timer; a later resetTimer creates a fresh one, because a cancelled
     * java.util.Timer cannot schedule new tasks.
     */
    public static void cancelTimer() {
        if (timer != null) {
            timer.cancel();
        }
    }

    private VolumeReceiver mVolumeReceiver;

    /**
     * Callers check mVolumeReceiver for null first, because stop and toLandPage unregister it and
     * reset it to null; a non-null value means it is registered.
     */
    private void onRegisterReceiver() {
        mVolumeReceiver = new VolumeReceiver();

        IntentFilter filter = new IntentFilter();
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");
        getContext().registerReceiver(mVolumeReceiver, filter);

    }

    /**
     * Builds the layers in draw order, with later views on top: the hidden end card WebView, a
     * black backdrop, the video player, the mute button at bottom left, a centred buffering
     * spinner, the call-to-action at bottom right and the countdown over its left edge. It then
     * wires the mute toggle, the progress loop and the player callbacks, and registers the volume
     * receiver.
     */
    public void init() {

        audiomanager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        /**Set background to black*/
        setBackgroundColor(Color.BLACK);
        int margin = DensityUtil.dipToPx(getContext(), 0f);
        webView = new WebView(getContext());
        LayoutParams webViewLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        webViewLp.setMargins(margin, margin, margin, margin);
        webView.setLayoutParams(webViewLp);

        initializeWebView();
        addView(webView);
        webView.setVisibility(GONE);

        videoView = new View(getContext());
        LayoutParams videoViewLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        videoViewLp.addRule(CENTER_IN_PARENT);
        videoView.setBackgroundColor(Color.BLACK);
        videoView.setLayoutParams(videoViewLp);
        addView(videoView);
        LayoutParams videoPlayViewLp = new LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        videoPlayViewLp.addRule(CENTER_IN_PARENT);
        videoPlayView = new VideoPlayView(getContext());
        videoPlayView.setId(VIDEO_ID);
        videoPlayView.setLayoutParams(videoPlayViewLp);
        addView(videoPlayView);

        /**set mute button*/
        muteBtn = new Button(getContext());
        int width = DensityUtil.dipToPx(getContext(), 18f * scale);
        LayoutParams muteLp = new LayoutParams(width, width);
        muteLp.addRule(ALIGN_PARENT_LEFT);
        muteLp.addRule(ALIGN_PARENT_BOTTOM);
        int brim = DensityUtil.dipToPx(getContext(), 8f * scale);
        muteLp.setMargins(brim, 0, 0, brim);
        muteBtn.setLayoutParams(muteLp);
        addView(muteBtn);
        muteBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // At zero volume a tap unmutes by restoring the saved volume, using 2 when the
                // saved value is 0; Integer.parseInt needs a number already stored under
                // originalVolume. Both branches clear local, so later volume broadcasts stop
                // recording mute events for this view.
                if (audiomanager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
                    int originalVolumeInt = Integer.parseInt(PrefsHelper.getBrandAdValue("originalVolume"));
                    if(originalVolumeInt == 0){
                        originalVolumeInt = 2;
                    }
                    audiomanager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolumeInt, 0);
                    Drawable drawable = BrowserIcon.VIDEO_UNMUTE.decodeImage(getContext());
                    muteBtn.setBackgroundDrawable(drawable);
                    mVideoAd.recordUnmute();
                    local = false;
                    mute = false;
                    mVideoAd.setMute(true);
                } else {
                    /**mute*/
                    audiomanager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                    mVideoAd.setMute(false);
                    muteBtn.setBackgroundDrawable(BrowserIcon.VIDEO_MUTE.decodeImage(getContext()));
                    mVideoAd.recordMute();
                    local = false;
                    mute = false;
                }
            }
        });

        /**Buffering progress*/
        int bufferWidth = DensityUtil.dipToPx(getContext(), 20f * scale);
        progressBar = new ProgressBar(getContext());
        LayoutParams paramsProgress = new LayoutParams(bufferWidth, bufferWidth);
        paramsProgress.addRule(CENTER_IN_PARENT);
        progressBar.setLayoutParams(paramsProgress);
        addView(progressBar);

        /**download and install button*/
        downButton = new Button(getContext());
        // The call-to-action is 67 × 18 dp scaled. It starts invisible, and updateDownloadButton
        // shows it only when the ad has call-to-action text.
        int downButtonWidth = DensityUtil.dipToPx(getContext(), 67f * scale);
        int downButtonHeight = DensityUtil.dipToPx(getContext(), 18f * scale);
        LayoutParams downButtonLp = new LayoutParams(downButtonWidth, downButtonHeight);
        downButtonLp.addRule(ALIGN_PARENT_RIGHT);
        downButtonLp.addRule(ALIGN_PARENT_BOTTOM);
        downButtonLp.setMargins(0, 0, brim, brim);
        downButton.setLayoutParams(downButtonLp);
        downButton.setPadding(0, 0, 0, 0);
        downButton.setTextSize(7f * scale);
        downButton.setTextColor(Color.WHITE);
        downButton.setVisibility(INVISIBLE);
        downButton.setGravity(Gravity.CENTER);
        // The countdown's ALIGN_BOTTOM and ALIGN_LEFT rules locate this button by this id.
        downButton.setId(CTA_TEXT_ID);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            downButton.setBackground(BrowserIcon.CTA_BTN.decodeImage(getContext()));
        }
        downButton.setAlpha(97f);
        downButton.setTag("cta");
        downButton.setOnClickListener(new CtaClickListener(this));


        /** Countdown*/
        endTime = new Button(getContext());
        endTime.setGravity(Gravity.CENTER);
        LayoutParams lp = new LayoutParams(width, width);
        lp.addRule(ALIGN_BOTTOM, CTA_TEXT_ID);
        lp.addRule(ALIGN_LEFT, CTA_TEXT_ID);
        endTime.setPadding(0, 0, 0, 0);
        endTime.setText("0");
        endTime.setTextColor(Color.parseColor("#FFFFFF"));
        endTime.setTextSize(8f * scale);
        endTime.setBackgroundColor(Color.TRANSPARENT);
        endTime.setLayoutParams(lp);

        addView(downButton);
        addView(endTime);

        // Progress loop: each PROGRESS_CHANGED message saves the player position into the ad,
        // records the played fraction and shows the whole seconds left. It then posts itself again
        // 100 ms later, until stop or toLandPage removes the pending message.
        myHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == PROGRESS_CHANGED) {
                    int i = videoPlayView.getCurrentPosition();
                    int duration = videoPlayView.getDuration();
                    mVideoAd.setVideoPosition(i);
                    int buffervideo = videoPlayView.getBufferPercentage();
                    DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
                    double percent = (i + 0.0) / duration;
                    float playedpercentagePoint = 0f;
                    // If the formatted fraction does not parse, the error is logged and 0 is
                    // recorded.
                    try {
                        playedpercentagePoint = Float.parseFloat(df.format(percent));
                    } catch (Exception e) {
                        YouDaoLog.e("error occued", e);
                    }
                    mVideoAd.recordPlayPercentage(playedpercentagePoint);
                    // Each value is truncated to seconds before subtracting, so duration 15000 ms
                    // at position 4300 ms gives 15 - 4 = 11.
                    int time = duration / 1000 - i / 1000;
                    String strTime = String.format("%d", time);
                    endTime.setText(strTime);
                    sendEmptyMessageDelayed(PROGRESS_CHANGED, 100);
                }
                super.handleMessage(msg);
            }
        };

        // No-op listeners make the player and this layout clickable, so taps are consumed here
        // instead of being passed up to parent views.
        OnClickListener videoOnclick = new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        };
        videoPlayView.setOnClickListener(videoOnclick);
        videoPlayView.setClickable(true);

        OnClickListener contentLayoutOnclick = new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        };

        setOnClickListener(contentLayoutOnclick);
        videoPlayView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Reports the failure to the listener if one is set; returning true marks the
                // error as handled.
                if (videoListener != null) {
                    videoListener.onError(MediaView.this, mVideoAd);
                }
                return true;
            }
        });
        videoPlayView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            // Stores the duration, hides the spinner and shows the starting countdown as two-digit
            // seconds. It then starts playback and the progress loop, and seeks to the position
            // saved in the ad so a resumed view continues where invisible left off.
            public void onPrepared(MediaPlayer mp) {
                int duration = videoPlayView.getDuration();
                int second = duration / 1000;
                mVideoAd.setVideoDuration(duration);
                progressBar.setVisibility(View.GONE);
                endTime.setText(String.format("%02d", second));
                videoPlayView.start();
                myHandler.sendEmptyMessage(PROGRESS_CHANGED);
                videoPlayView.setVisibility(View.VISIBLE);
                int videoPosition = mVideoAd.getVideoPosition();
                videoPlayView.seekTo(videoPosition);
                // The stream is set to zero whenever the ad's mute flag is false; the mute button
                // sets that flag to true when it unmutes.
                if(!mVideoAd.isMute()){
                audiomanager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);}
                if(videoListener != null){
                    videoListener.onStart(MediaView.this, mVideoAd);
                }
                // Scales the video to the longer screen side while keeping its aspect ratio: a
                // 1280 × 720 video on a 1080 × 1920 screen gets width 1920 and height 1920 × 720 /
                // 1280 = 1080. The width check avoids dividing by zero.
                DisplayMetrics dm = new DisplayMetrics();
                ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
                int windowW = dm.widthPixels;
                int windowH = dm.heightPixels;
                int videoW = videoPlayView.getVideoWidth();
                int videoH = videoPlayView.getVideoHeight();
                int max = Math.max(windowW, windowH);
                if (videoW > 0) {
                    int min = max * videoH / videoW;
                    videoPlayView.setVideoScale(max, min);
                }

            }
        });
        videoPlayView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                mVideoAd.recordPlayPercentage(1f);
                watchedMillis = videoPlayView.getDuration();
                if(videoListener != null){
                    videoListener.onComplete(MediaView.this, mVideoAd);
                }
                VideoPositionStore.savePosition(mVideoAd.getVideoUrl(),0);

                mVideoAd.setVideoPosition(0);

                endTime.setVisibility(GONE);

                downButton.setVisibility(GONE);

                if (mVideoAd.getStrategy().isCyclePlay()) {
                    mVideoAd.getStrategy().loadVideo(mVideoAd, videoPlayView, getContext());
                } else {
                    toLandPage();
                }
                VideoBroadcastReceiver.sendAction(getContext(), "com.youdao.action.play.end" + mVideoAd.getNativeResponse().getVideoKey());
            }
        });

        if (mVolumeReceiver == null) {
            onRegisterReceiver();
        }

    }

    /**
     * Saves the current media volume under originalVolume before playback can mute it, so stop and
     * the mute button can restore it, and sets the mute icon and state from that volume. The
     * call-to-action text is replaced by an open-app label when the app is installed, or by an
     * install-now label when its APK is already downloaded. Empty text returns before the button
     * is shown.
     */
    public void updateDownloadButton() {
        if(mVideoAd == null){
            return;
        }

        int nowVolume = audiomanager.getStreamVolume(AudioManager.STREAM_MUSIC);

        PrefsHelper.putBrandAdValue("originalVolume", nowVolume + "");

        if (nowVolume == 0) {
            muteBtn.setBackgroundDrawable(BrowserIcon.VIDEO_MUTE.decodeImage(getContext()));
            mute = true;
        } else {
            muteBtn.setBackgroundDrawable(BrowserIcon.VIDEO_UNMUTE.decodeImage(getContext()));
            mute = false;

        }

        String text = mVideoAd.getNativeResponse().getCallToAction();
        if (TextUtils.isEmpty(text)) return;
        downButton.setTextColor(Color.parseColor("#FFFFFF"));
        if (mVideoAd.getNativeResponse().isDownloadApk() && (YouDaoListVideoActivity.isAppInstalled(mVideoAd, getContext()))) {
            text = "打开应用";
        } else if (mVideoAd.getNativeResponse().isDownloadApk() && (YouDaoListVideoActivity.isApkDownloaded(mVideoAd))) {
            text = "立即安装";
        }
        downButton.setText(text);
        downButton.setVisibility(VISIBLE);
    }

    /**
     * Binds an ad and resets the view for it through update; the ad must not be null, because
     * update reads it at once.
     */
    public void setVideoAd(NativeVideoAd videoAd) {
        mVideoAd = videoAd;
        update();
    }

    public void pause() {
        videoPlayView.pause();
        if (videoListener != null) {
            videoListener.onPause(MediaView.this, mVideoAd);
        }
    }

    /**
     * Marks the player as not loaded and hides it, so the next directPlay loads again, then
     * refreshes the volume state and the call-to-action. A missing end card HTML is only logged.
     */
    public void update() {
        if (TextUtils.isEmpty(mVideoAd.getEndcardHtml())) {
            YouDaoLog.w("can't render endcard, endcard is null");
        }
        videoPlayView.setStartLoad(false);
        videoPlayView.setVisibility(View.GONE);
        updateDownloadButton();

    }

    public void visible() {

        if (mVideoAd.getStrategy().isVisiblePlay()) {
            play();
        }
    }

    /**
     * Saves the player position into the ad before stop, so the next onPrepared can seek back to
     * it.
     */
    public void invisible() {
        int i = videoPlayView.getCurrentPosition();
        mVideoAd.setVideoPosition(i);
        stop();
    }

    /**
     * Records where playback starts as a two-decimal fraction, or -1 when the duration is unknown;
     * start time 3000 of duration 15000 gives 0.2. If the player is already playing, nothing else
     * happens. Otherwise the end card is loaded in advance, with its URL preferred over inline
     * HTML, and isEndCardNull is set when neither exists. directPlay then loads the video.
     */
    public void play() {
        if (mVideoAd == null) {
            YouDaoLog.w("play exception!media view can't found video data");
            return;
        }
        int videoDuration = mVideoAd.getVideoDuration();
        float currentPoint = -1;
        if (videoDuration != 0) {
            DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
            double currentPercent = (mVideoAd.getStartPlayTime() + 0.0) / videoDuration;
            currentPoint = Float.parseFloat(df.format(currentPercent));
        }
        mVideoAd.setLastPlayedpercentagePoint(currentPoint);
        if (videoPlayView.isPlaying()) {
            return;
        }
        String endcardUrl = mVideoAd.getEndcardUrl();
        if (TextUtils.isEmpty(endcardUrl)) {
            String endcardHtml = mVideoAd.getEndcardHtml();
            if (!TextUtils.isEmpty(endcardHtml)) {
                webView.loadData(endcardHtml, "text/html;charset=UTF-8", "UTF-8");
            } else {
                isEndCardNull = true;
            }
        } else {
            webView.loadUrl(endcardUrl);
        }

        directPlay();
        if (mVolumeReceiver == null) {
            onRegisterReceiver();
        }
    }

    /**
     * Returns early when the player is playing or a load is already in progress, so repeated calls
     * start only one load. Otherwise it shows the spinner, which onPrepared hides, and lets the
     * ad's strategy load the video.
     */
    public void directPlay() {
        if (videoPlayView.isPlaying()) {
            return;
        }

        if (videoPlayView.isStartLoad()) {
            return;
        }
        progressBar.setVisibility(View.VISIBLE);

        mVideoAd.getStrategy().loadVideo(mVideoAd, videoPlayView, getContext());
        videoPlayView.setVisibility(View.VISIBLE);
    }

    /**
     * Restores the media volume saved under originalVolume, which must hold a number, and resets
     * the player so a later play reloads it. It then notifies the listener, sets the last played
     * point to -1, ends the progress loop and unregisters the volume receiver.
     */
    public void stop() {
        String originalVolumeStr = PrefsHelper.getBrandAdValue("originalVolume");
        int originalVolumeInt = Integer.parseInt(originalVolumeStr);
        audiomanager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolumeInt, 0);
        videoPlayView.setStartLoad(false);
        videoPlayView.setVisibility(View.GONE);
        if (videoListener != null) {
            videoListener.onStop(MediaView.this, mVideoAd);
        }

        mVideoAd.setLastPlayedpercentagePoint(-1);
        myHandler.removeMessages(PROGRESS_CHANGED);
        if (mVolumeReceiver != null) {
            getContext().unregisterReceiver(mVolumeReceiver);
            mVolumeReceiver = null;
        }
        progressBar.setVisibility(View.GONE);

    }

    /**
     * Replaces the video with the end card: stops and removes the player, records the end card
     * impression and view, ends the progress loop and drops the listener. Without an end card,
     * only the mute button is hidden. After 100 ms the activity follows the sensor orientation,
     * which requires the context to be an Activity.
     */
    public void toLandPage() {
        muteBtn.setVisibility(GONE);
        if (isEndCardNull) return;
        webView.setVisibility(View.VISIBLE);
        videoPlayView.setStartLoad(false);

        videoView.setVisibility(GONE);
        videoPlayView.setVisibility(GONE);
        videoPlayView.stopPlayback();
        mVideoAd.getNativeResponse().recordImpressionStream(this);
        mVideoAd.recordEndcardview();
        myHandler.removeMessages(PROGRESS_CHANGED);
        videoListener = null;

        removeView(videoPlayView);
        if (mVolumeReceiver != null) {
            getContext().unregisterReceiver(mVolumeReceiver);
            mVolumeReceiver = null;
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        }, 100);
    }


    public void setVideoListener(VideoListener videoListener) {
        this.videoListener = videoListener;
    }

    public int getCurrentPosition() {
        return videoPlayView.getCurrentPosition();
    }

    /**
     * Playback callbacks; each one receives the view and the bound ad. onError, onStart,
     * onComplete, onStop and onPause are called here only when a listener is set.
     */
    public interface VideoListener {
        void onVideoView(MediaView view, boolean isTouch, int touchX, int touchY);

        void onStart(MediaView view, NativeVideoAd mVideoAd);

        void onStop(MediaView mViewMenager, NativeVideoAd mVideoAd);

        void onError(MediaView mViewMenager, NativeVideoAd mVideoAd);

        void onPause(MediaView mViewMenager, NativeVideoAd mVideoAd);

        void onComplete(MediaView mViewMenager, NativeVideoAd mVideoAd);
    }

    /**
     * Runs on each volume-change broadcast: updates the mute icon and saves any nonzero volume as
     * originalVolume, so stop restores the latest level. While local is true, it records each mute
     * or unmute once per transition.
     */
    public class VolumeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION")) {
                int nowVolume = audiomanager.getStreamVolume(AudioManager.STREAM_MUSIC);

                if (nowVolume == 0) {
                    muteBtn.setBackgroundDrawable(BrowserIcon.VIDEO_MUTE.decodeImage(getContext()));
                    if (local) {
                        if (!mute) {
                            mVideoAd.recordMute();
                        }
                        mute = true;
                        mVideoAd.setMute(false);
                    }
                } else {
                    muteBtn.setBackgroundDrawable(BrowserIcon.VIDEO_UNMUTE.decodeImage(getContext()));
                    PrefsHelper.putBrandAdValue("originalVolume", nowVolume + "");
                    if (local) {
                        if (mute) {
                            mVideoAd.recordUnmute();
                            mVideoAd.setMute(true);
                        }

                        mute = false;
                    }
                }

            }
        }
    }

}
