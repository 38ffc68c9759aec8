package com.youdao.sdk.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.youdao.sdk.common.logging.YouDaoLog;
import com.youdao.sdk.nativeads.NativeResponse;
import com.youdao.sdk.other.DataTracker;
import com.youdao.sdk.other.DeepLinkUtils;
import com.youdao.sdk.other.SnifferManager;
import com.youdao.sdk.other.SslErrorDialog;

import java.net.URISyntaxException;

public class YouDaoWebViewClient extends WebViewClient {
    public boolean firstProgress = false;// 第一次load网页结束的时间是否发生
    private boolean pageStartRecorded = false;// 每次页面开始全局只发生一次
    /**
     * Cleared on every overridden navigation so that the sniffer script is injected again on the
     * next finished page.
     */
    private boolean loadedJs = false;
    private YouDaoBrowserSniffer sniffer;

    /**
     * Expects the WebView's context to be an Activity. The outcome is reported either way, and the
     * fallback URL is handled whether or not the app was started, so a matching app with an http
     * fallback both opens the app and loads the page.
     */
    private void handleIntentScheme(WebView webView, String url) {
        NativeResponse nativeResponse = ((YouDaoWebView) webView).getNativeResponse();
        if (nativeResponse == null) {
            return;
        }
        Activity activity = (Activity) webView.getContext();
        try {
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            if (intent != null) {
                ResolveInfo info = activity.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                String packageName = null;
                if (info != null) {
                    ActivityInfo activityInfo = info.activityInfo;
                    if (activityInfo != null) {
                        packageName = activityInfo.packageName;
                    }
                }
                if (!TextUtils.isEmpty(packageName) && packageName.equals(nativeResponse.getAdPackageName())) {
                    YouDaoLog.d("intent invoke app ");
                    DataTracker.reportSchemeOpen(nativeResponse, true, url);
                    activity.startActivity(intent);
                } else {
                    DataTracker.reportSchemeOpen(nativeResponse, false, url);
                }
                /* 打开market if possible. */
                String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                if (DeepLinkUtils.isMarketUrl(fallbackUrl)) {
                    YouDaoLog.w("intent fallback appStoreUrl");
                    DeepLinkUtils.openUrl(activity, fallbackUrl);
                }
                /* 尝试打开网页.*/
                if (DeepLinkUtils.isHttpUrl(fallbackUrl)) {
                    YouDaoLog.w("intent fallback httpUrl ");
                    webView.loadUrl(fallbackUrl);
                }
            }
        } catch (URISyntaxException e) {
            YouDaoLog.w(e.getMessage());
        }
    }

    public void setSniffer(YouDaoBrowserSniffer sniffer) {
        this.sniffer = sniffer;
    }

    /**
     * Views other than YouDaoWebView keep the default behaviour, and an empty URL returns false so
     * the WebView loads it itself.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        if (!(webView instanceof YouDaoWebView)) {
            return super.shouldOverrideUrlLoading(webView, url);
        }
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        loadedJs = false;
        if (url.startsWith("intent://")) {
            handleIntentScheme(webView, url);
            return true;
        } else {
            return DeepLinkUtils.handleAdClick(webView.getContext(), url, ((YouDaoWebView) webView).getNativeResponse());
        }
    }

    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        SslErrorDialog dialog = new SslErrorDialog();
        // The dialog receives the handler, so it decides whether the load proceeds or is
        // cancelled.
        dialog.showSslErrorDialog(handler, error, view.getContext());
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        long curTime = System.currentTimeMillis();
        // Only the first start between two finishes is recorded, so redirects within one load keep
        // the earliest start time. The flag is set only when a sniffer is attached.
        if (!pageStartRecorded) {
            if (sniffer != null) {
                sniffer.setPageUrl(url);
                pageStartRecorded = true;
                sniffer.setStartLoadTime(curTime);
            }
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        if (!(view instanceof YouDaoWebView)) {
            return;
        }
        long curTime = System.currentTimeMillis();
        pageStartRecorded = false;
        if (sniffer != null) {
            sniffer.setPageUrl(url);
            sniffer.setFinishLoadTime(curTime);
            // Recorded once for the lifetime of this client, giving the time of the very first
            // completed load.
            if (!firstProgress) {
                sniffer.setFirstFinishLoadTime(curTime);
                firstProgress = true;
            }
            sniffer.submitHoverTime();

            Context context = view.getContext();
            String jsSource = SnifferManager.loadSnifferJs(context);
            // The script source is loaded on every finish but injected only while loadedJs is
            // false; an empty source is skipped.
            if (!loadedJs && !TextUtils.isEmpty(jsSource)) {
                loadedJs = true;
                view.loadUrl("javascript:" + jsSource);
            }
        }

    }
}
