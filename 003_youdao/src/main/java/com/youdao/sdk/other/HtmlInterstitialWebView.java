package com.youdao.sdk.other;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * The web view an interstitial ad is shown in. The page signals through its links: it opens
 * "youdao://finishLoad" once loaded and "youdao://imageClick" when tapped.
 */
public class HtmlInterstitialWebView extends WebView {

    public final boolean isSplash;
    /**
     * The constructors always overwrite this, so the initial value only matters before one runs.
     */
    private boolean clickEnabled = true;

    public HtmlInterstitialWebView(Context context) {
        // Not a splash, and taps reach the page.
        this(context, false, true);
    }

    public HtmlInterstitialWebView(Context context, boolean isSplash, boolean isClick) {
        super(context);
        this.isSplash = isSplash;
        this.clickEnabled = isClick;
    }

    /**
     * A splash fills the screen on black; other interstitials sit on a clear background.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void configure() {
        getSettings().setJavaScriptEnabled(true);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        setBackgroundColor(isSplash ? Color.BLACK : Color.TRANSPARENT);
        setWebViewClient(new AdWebViewClient(this));
    }

    public void setClickEnabled(boolean clickEnabled) {
        this.clickEnabled = clickEnabled;
    }

    /**
     * With clicks off, taps are taken and dropped.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return clickEnabled ? super.onTouchEvent(event) : true;
    }

    public void loadData(String html) {
        // With a null base URL there is nothing to resolve relative links against, so image
        // addresses have to be absolute.
        loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }

    /**
     * The page for an ad: an image address (a web address or a data URI) is shown as the image;
     * anything else is taken as the page's own markup.
     */
    public static String wrapHtml(String content) {
        // Any "http" prefix counts, "https" included. The content must not be null, or startsWith
        // throws.
        String body = content.startsWith("data:image") || content.startsWith("http")
                ? "<img src=\"" + content + "\" style=\"width:100%;height:100%;object-fit:contain\"/>"
                : content;
        // onload waits for the image, so finishLoad is signalled only once the image has loaded.
        return "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"/></head>"
                + "<body style=\"margin:0\" onload=\"location.href='youdao://finishLoad'\""
                + " onclick=\"location.href='youdao://imageClick'\">" + body + "</body></html>";
    }
}
