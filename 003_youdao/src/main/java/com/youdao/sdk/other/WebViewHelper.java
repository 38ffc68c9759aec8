/*
 * Sets up a YouDaoWebView that shows a page inside an activity and drives its load.
 * configureWebSettings turns on JavaScript, DOM and database storage, zoom and wide viewport.
 * loadWebPage installs clients and then starts the load. They show an error view and a toast on a
 * load error, mirror progress in the activity's title and progress bar, and hide the loading view
 * when the page finishes. syncCookies starts cookie syncing through CookieSyncManager.
 */
package com.youdao.sdk.other;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.youdao.sdk.common.YouDaoWebChromeClient;
import com.youdao.sdk.common.YouDaoWebView;
import com.youdao.sdk.common.YouDaoWebViewClient;

public class WebViewHelper {
    public static void configureWebSettings(YouDaoWebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBlockNetworkImage(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Mixed-content mode exists only from API 21; compatibility mode lets a secure page
            // load some insecure content.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
    }

    public static void loadWebPage(YouDaoWebView webView, String url, final Activity activity,
        final View loading, final View loadingFailed) {

        // Both clients are installed before loadUrl, so errors and progress of the first page are
        // already handled.
        webView.setWebViewClient(new YouDaoWebViewClient() {
            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                // The webView parameter shadows the outer one. On an error the page and the
                // loading view are hidden and the failure view is shown.
                Toast.makeText(activity, "Browser error: " + description, Toast.LENGTH_SHORT).show();
                if (webView != null) {
                    webView.setVisibility(View.INVISIBLE);
                }

                if (loading != null) {
                    loading.setVisibility(View.INVISIBLE);
                }

                if (loadingFailed != null) {
                    loadingFailed.setVisibility(View.VISIBLE);
                }
            }
        });
        webView.setWebChromeClient(new YouDaoWebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int progress) {
                try {
                    if (activity != null) {
                        // The title is reset to "Loading..." on every progress update and replaced
                        // by the page URL once progress reaches 100.
                        activity.setTitle("Loading...");
                    }

                    if (activity != null) {
                        // Progress arrives as 0 to 100, while Activity.setProgress expects 0 to
                        // 10000, so 45 becomes 4500.
                        activity.setProgress(progress * 100);
                    }

                    if (progress >= 100) {
                        if (activity != null) {
                            activity.setTitle(webView.getUrl());

                            // The loading view is hidden here only when an activity is present.
                            if (loading != null) {
                                loading.setVisibility(View.INVISIBLE);
                            }
                        }
                    }

                    super.onProgressChanged(webView, progress);
                } catch (Exception e) {
                }
            }
        });

        webView.loadUrl(url);
    }

    public static void syncCookies(Context context) {
        // createInstance must come before getInstance, which otherwise throws
        // IllegalStateException.
        CookieSyncManager.createInstance(context);
        CookieSyncManager.getInstance().startSync();
    }
}
