/*
 * Opens ad click-through pages in a full-screen activity whose layout holds a YouDaoBrowserView.
 * The static open methods either send APK links to AppDownloadManager or pack the URL and ad
 * metadata into intent extras. The view reads the URL extra back from the host intent when it is
 * inflated. The activity forwards pause, resume and destroy to the view, and shows page titles
 * through a TitleChangeListener after filtering them with replaceBlankTitle.
 */
package com.youdao.sdk.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.youdao.sdk.R;
import com.youdao.sdk.common.logging.YouDaoLog;
import com.youdao.sdk.nativeads.NativeResponse;
import com.youdao.sdk.other.DeepLinkUtils;

import java.util.regex.Pattern;

public class YouDaoBrowser extends Activity {
    /**
     * Matches titles that are an http, https, ftp or file address, or that contain one of the
     * listed error markers such as 404; a match anywhere in the title blanks it.
     */
    private static final Pattern titleCheckPattern = Pattern.compile("(^((https?|ftp|file)://)+[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|])|(失败)|(404)|(错误)");

    public static final String DESTINATION_URL_KEY = "URL";
    public static final String AD_NATIVE_URL = "ad_native_url";
    public static final String AD_NATIVE_TITLE = "ad_native_title";
    public static final String AD_NATIVE_UNIT_ID = "ad_native_unitid";
    public static final String AD_NATIVE_CREATIVE_ID = "ad_native_creative_id";
    public static final String AD_NATIVE_BID_ID = "ad_bid_id";
    public static final String AD_NATIVE_DEEPLINK = "ad_native_deeplink";

    private TextView mTitleTv;
    public YouDaoBrowserView mYouDaoBrowserView;

    public static void open(Context context, String url, NativeResponse response) {
        YouDaoLog.d("Opening url in Browser: " + url);
        // Links that DeepLinkUtils classifies as APK for this ad type are downloaded instead of
        // being shown in the browser.
        if (DeepLinkUtils.isApkUrl(url, response.getAdType())) {
            AppDownloadManager.getInstance().startDownload(context, url, response);
        } else {
            _open(context, url, response);
        }

    }

    public static void open(Context context, String url) {
        Intent intent = new Intent(context, YouDaoBrowser.class);
        intent.putExtra(DESTINATION_URL_KEY, url);
        // NEW_TASK lets callers start the activity from a non-Activity context, such as an
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Adds the response's click URL, title, unit, creative, bid and deeplink values under the
     * AD_NATIVE_ keys, next to the page URL.
     */
    private static void _open(Context context, String url, NativeResponse response) {
        Intent intent = new Intent(context, YouDaoBrowser.class);
        intent.putExtra(DESTINATION_URL_KEY, url);
        intent.putExtra(AD_NATIVE_URL, response.getClickDestinationUrl());
        intent.putExtra(AD_NATIVE_TITLE, response.getTitle());
        intent.putExtra(AD_NATIVE_UNIT_ID, response.getAdUnitId());
        intent.putExtra(AD_NATIVE_CREATIVE_ID, response.getCreativeId());
        intent.putExtra(AD_NATIVE_BID_ID, response.getYouDaoBid());
        intent.putExtra(AD_NATIVE_DEEPLINK, response.getDeeplink());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Returns "" for empty, about:blank or pattern-matching titles. For example, "404 Not Found"
     * becomes "" while an ordinary page name is returned unchanged.
     */
    public static String replaceBlankTitle(String title) {
        if (TextUtils.isEmpty(title) || titleCheckPattern.matcher(title).find() || "about:blank".equals(title)) {
            title = "";
        }
        return title;
    }

    public YouDaoBrowser() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mYouDaoBrowserView != null) {
            mYouDaoBrowserView.updateButtonMargins();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setTheme must come before setContentView so that the inflated views take its styling.
        // Inflation also builds the browser view, which at once loads the URL from this activity's
        // intent.
        setResult(RESULT_OK);
        setTheme(R.style.YoudaoAdLightTheme_NoActionBar);
        setContentView(R.layout.youdao_adsdk_activity_browser);

        mYouDaoBrowserView = findViewById(R.id.browser_view);
        mYouDaoBrowserView.setMTitleChangeListener(new TitleChangeListener() {
            @Override
            public void onTitleChanged(String title) {
                if (title == null) {
                    mTitleTv.setText("");
                } else {
                    mTitleTv.setText(replaceBlankTitle(title));
                }
            }
        });

        mTitleTv = (TextView) findViewById(R.id.title_tv);
        mTitleTv.setText("");

        findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mYouDaoBrowserView.onDestroy();
    }

    @Override
    public void finish() {
        // Removes every view from the window, including the browser view and its web view, before
        // the activity finishes.
        ViewGroup mDecorView = (ViewGroup) getWindow().getDecorView();
        if (mDecorView != null) {
            mDecorView.removeAllViews();
        }
        super.finish();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        mYouDaoBrowserView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mYouDaoBrowserView.onResume();
    }

    public interface TitleChangeListener {
        void onTitleChanged(String title);
    }

    public interface YouDaoBrowserViewListener {
        void onDestroy();
        void onResume();
        void onPause();
    }
}
