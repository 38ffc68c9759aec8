/*
 * Full-screen player for one rewarded video ad, looked up in NativeVideoAdCache by the video key
 * passed in the launch intent. onCreate reads the extras, then sets the orientation and layout and
 * wires the player and control views. WebView setup and end-card loading wait until the UI thread
 * is idle. The player's callbacks drive the controls: ready starts the countdown, and completion
 * switches to a close-only control and reveals the end card. Until the video ends, resume and
 * pause reload or stop the player. finish sends the close broadcast that VideoBroadcastReceiver
 * turns into onClosed.
 */
package com.youdao.sdk.video;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.RequiresApi;

import com.youdao.sdk.R;
import com.youdao.sdk.common.AppDownloadManager;
import com.youdao.sdk.common.YouDaoAd;
import com.youdao.sdk.common.YoudaoSDK;
import com.youdao.sdk.common.logging.YouDaoLog;
import com.youdao.sdk.other.DeepLinkUtils;
import com.youdao.sdk.other.NativeVideoAdCache;
import com.youdao.sdk.other.VideoPositionStore;

public class YouDaoVideoActivity extends Activity {

    /**
     * Used only as a prefix in the lifecycle log lines.
     */
    public final String className = getClass().getSimpleName();

    public static final String EXTRA_VIDEO_URL = "videourl";
    public static final String EXTRA_CREATIVE_ID = "creativeid";
    public static final String EXTRA_PLAYING_SHOW_CLOSE_BTN = "extra_playing_show_close_btn";
    public static final String EXTRA_IS_BACK_PRESS_CAN_FINISH = "extra_is_back_press_can_finish";

    public WebView webView;
    public ProgressBar loadingView;
    public RewardedVideoPlayerView playerView;
    public RewardedVideoControlView controlView;

    /**
     * Set when playback completes. From then on, resume and pause leave the player alone so the
     * end card stays in view.
     */
    public boolean videoEnded;
    public boolean backPressCanFinish;
    /**
     * loadEndcard sets this when the ad has neither an end-card URL nor HTML; completion then
     * keeps the WebView hidden.
     */
    public boolean endcardMissing;

    public NativeVideoAd nativeVideoAd;
    public boolean showCloseBtnWhenPlaying;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Full screen without a title bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Window features must be requested before setContentView, which initViews calls further
        // down.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        readIntentExtras();

        // When the ad is missing, the overridden finish also skips its work, so no close broadcast
        // is sent.
        if (nativeVideoAd == null) {
            YouDaoLog.w("video can't play . video ad is null. finish video activity");
            finish();
            return;
        }
        nativeVideoAd.getNativeResponse().bindContext(this);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        YouDaoLog.d(className + " onResume");
        resumePlayback();
    }

    @Override
    public void onPause() {
        super.onPause();
        YouDaoLog.d(className + " onPause");
        pausePlayback();
    }

    @Override
    public void onDestroy() {
        // Resets the ad's stored position to 0 and calls removeVideoCache, the counterpart of the
        // putVideoCache call made before launch.
        super.onDestroy();
        if (nativeVideoAd != null) {
            nativeVideoAd.setVideoPosition(0);
            nativeVideoAd.getNativeResponse().removeVideoCache();
        }
    }

    @Override
    public void finish() {
        super.finish();
        if (nativeVideoAd != null) {
            // Stores position 0 for this video URL, then sends the close action ending in the same
            // video key the ad's receiver listens for.
            VideoPositionStore.savePosition(nativeVideoAd.getVideoUrl(), 0);
            VideoBroadcastReceiver.sendAction(this, "com.youdao.action.video.close" + nativeVideoAd.getNativeResponse().getVideoKey());
        }
    }

    @Override
    public void onBackPressed() {
        if (backPressCanFinish) {
            finish();
        }
    }

    public final void readIntentExtras() {
        // Both flags default to false when their extras are absent; a missing or unknown creative
        // id yields a null ad.
        backPressCanFinish = getIntent().getBooleanExtra(EXTRA_IS_BACK_PRESS_CAN_FINISH, false);
        showCloseBtnWhenPlaying = getIntent().getBooleanExtra(EXTRA_PLAYING_SHOW_CLOSE_BTN, false);
        nativeVideoAd = NativeVideoAdCache.getInstance().getAd(getIntent().getStringExtra(EXTRA_CREATIVE_ID));
    }

    public final void initViews() {
        if (nativeVideoAd.isLandscape()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.youdao_adsdk_activity_video);

        webView = findViewById(R.id.web_view);
        loadingView = findViewById(R.id.loading_view);
        setupPlayerView();
        setupControlView();

        // Configure the WebView once the UI thread is idle
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                configureWebViewOnIdle();
                return false;  // only call this 1 time
            }
        });
    }

    public final void setupPlayerView() {

        playerView = findViewById(R.id.video_play_view);
        playerView.setVideoAd(nativeVideoAd);
        playerView.preparePlayer(new RewardedVideoPlayerView.PlayerListener() {
            @Override
            public void onReady() {
                loadingView.setVisibility(View.GONE);
                controlView.start();
            }

            @Override
            public void onComplete() {
                // The flag is set first, so later pause and resume calls no longer touch the
                // finished player.
                videoEnded = true;
                controlView.showCloseOnly();
                // When the end card had no URL or HTML, the WebView stays hidden and no end-card
                // view is recorded.
                if (!endcardMissing) {
                    webView.setVisibility(View.VISIBLE);
                    nativeVideoAd.recordEndcardview();
                }
            }

            @Override
            public void onCountdown(int remaining) {
                controlView.setCountdown(remaining);
            }
        });
    }

    /**
     * The showCloseBtnWhenPlaying extra goes to the controls here. For APK-download ads, a CTA
     * click starts no timer in this activity.
     */
    public final void setupControlView() {
        controlView = findViewById(R.id.video_control_view);
        controlView.bindAd(nativeVideoAd, new RewardedVideoControlView.CtaClickListener() {
            @Override
            public void onCtaClick() {
                if (!nativeVideoAd.getNativeResponse().isDownloadApk()) {
                    //非下载类广告：开始后台计时
                    playerView.startBackgroundTimer();
                }
            }
        }, showCloseBtnWhenPlaying);
    }

    public final void configureWebViewOnIdle() {
        final WebView webView = this.webView;
        final WebSettings webSettings = webView.getSettings();


        // JavaScript and DOM storage let scripted end-card pages run. Mixed-content compatibility
        // mode lets an HTTPS page load some HTTP resources.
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

        // Both shouldOverrideUrlLoading overloads go through handleUrl, so link handling is the
        // same on older and newer WebView versions.
        webView.setWebViewClient(new WebViewClient() {

            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return handleUrl(request.getUrl().toString(), view);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleUrl(url, view);
            }

            public final boolean handleUrl(String url, WebView view) {
                // Returning false lets the WebView load an empty URL itself.
                if (TextUtils.isEmpty(url)) {
                    return false;
                }
                String clkUrl = nativeVideoAd.getClkUrl();
                if (url.equals(clkUrl) || url.substring(0, url.length() - 1).equals(clkUrl) ||

                        Uri.decode(clkUrl).equals(url) || Uri.decode(clkUrl).equals(url.substring(0, url.length() - 1))) {
                    nativeVideoAd.getNativeResponse().handleClick(view);
                    nativeVideoAd.recordEndcardclick();
                    return true;
                }
                // For any other URL, the DeepLinkUtils result decides whether the WebView loads
                // it.
                return DeepLinkUtils.handleAdClick(view.getContext(), url, nativeVideoAd.getNativeResponse());
            }
        });
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Only downloads with the APK MIME type go to AppDownloadManager; all other
                // downloads are ignored.
                if (nativeVideoAd != null && nativeVideoAd.getNativeResponse() != null && mimetype != null && mimetype.equals("application/vnd.android.package-archive")) {
                    AppDownloadManager.getInstance().startDownload(YouDaoVideoActivity.this, url, nativeVideoAd.getNativeResponse());
                }
            }
        });

        // This applies to every WebView in the process and is switched on only in debug mode.
        if (YouDaoAd.getYouDaoOptions().isDebugMode() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        loadEndcard();
    }

    public final void loadEndcard() {
        // An end-card URL wins over inline HTML.
        String url = nativeVideoAd.getEndcardUrl();
        if (TextUtils.isEmpty(url)) {
            String html = nativeVideoAd.getEndcardHtml();
            if (!TextUtils.isEmpty(html)) {
                if (YoudaoSDK.getApplicationContext().getApplicationInfo().targetSdkVersion > Build.VERSION_CODES.P) {
                    // loadData builds a data URL, where a raw '#' starts a fragment and cuts the
                    // page short. Apps targeting above API 28 get that stricter parsing, so '#' is
                    // encoded as %23.
                    html = html.replace("#", "%23");
                }
                webView.loadData(html, "text/html;charset=UTF-8", "UTF-8");
            } else {
                YouDaoLog.e("endcard is null, please check");
                endcardMissing = true;
            }
        } else {
            webView.loadUrl(url);
        }
    }

    public final void resumePlayback() {
        // Posting queues the reload behind pending UI-thread work. The loading view stays visible
        // until the player's onReady hides it.
        if (!videoEnded) {
            playerView.post(new Runnable() {

                @Override
                public void run() {
                    loadingView.setVisibility(View.VISIBLE);
                    playerView.load();
                }
            });


        }
    }

    public final void pausePlayback() {
        // The controls are released and the player stopped only while the video is unfinished,
        // since after completion nothing is playing.
        if (!videoEnded) {
            controlView.release();
            playerView.stopAndSave();
        }
    }
}
