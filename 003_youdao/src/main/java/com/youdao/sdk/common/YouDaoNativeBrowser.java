/*
 * Shows an ad's landing page inside an activity built entirely in code: a header with a back arrow
 * and a label sits above a WebView, and the window's progress bar tracks page loading. Callers go
 * through open, which puts the click URL, the ad's raw click destination, its app URL, a title and
 * a map of ad fields into the intent. onCreate builds the views, then configures the WebView from
 * those extras and exposes a NativeBridge to page script as "youdaosdk". The bridge reads the
 * shared map and the most recently started page URL, and asks the app download manager to start,
 * pause or poll a download, and to install or launch the advertised app. Cookie syncing runs only
 * while the activity is resumed.
 */
package com.youdao.sdk.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.youdao.sdk.nativeads.NativeResponse;
import com.youdao.sdk.other.BrowserIcon;
import com.youdao.sdk.other.UrlUtils;
import com.youdao.sdk.other.NativeResponseCache;
import com.youdao.sdk.other.DeepLinkUtils;
import com.youdao.sdk.other.Md5Utils;
import com.youdao.sdk.other.NetworkChecker;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * 应用内浏览器，打开一个网页页面。
 */
public class YouDaoNativeBrowser extends Activity {
    /**
     * Extra carrying the download URL handed to NativeBridge; the page shown in the WebView comes
     * from DESTINATION_APPURL_KEY instead.
     */
    public static final String DESTINATION_URL_KEY = "URL";
    /**
     * Extra carrying the ad's click destination, used by the bridge both to find the cached
     * response and, through its MD5, to name the APK file.
     */
    public static final String DESTINATION_RAWURL_KEY = "RAW_URL";
    /**
     * Used both as the key read from the ad's extras and as the intent extra key; its value is the
     * page the WebView loads, and without it the activity finishes.
     */
    public static final String DESTINATION_APPURL_KEY = "appUrl";
    public static final String DESTINATION_URL_TITLE = "title";
    public static final String DESTINATION_NATIVE_DATA = "native_data";
    /**
     * Id given to the header so that the WebView can be placed BELOW it in the RelativeLayout.
     */
    private static final int INNER_LAYOUT_ID = 1;
    private WebView mWebView;
    private ImageButton mBackButton;
    private TextView backText;
    /**
     * Stays null when the intent carries no map, and then the bridge's getNativeValue and
     * getNativeKeys return null.
     */
    private Map<String, Object> nativeDatas;
    /**
     * Written on the UI thread in onPageStarted but read by bridge methods, which WebView calls on
     * a background thread, hence volatile.
     */
    private volatile String pageUrl;

    /**
     * 打开应用内浏览器
     *
     * @param context        Context 上下文环境对象
     * @param url            点击的URL
     * @param nativeResponse nativeResponse 原生广告对象
     */
    public static void open(Context context, String url, NativeResponse nativeResponse) {
        // The generic title "应用下载" is used unless the ad supplies a non-null title, which replaces
        // it below.
        Intent intent = new Intent(context, YouDaoNativeBrowser.class);
        intent.putExtra(DESTINATION_URL_TITLE, "应用下载");
        intent.putExtra(DESTINATION_URL_KEY, url);
        String rawurl = nativeResponse.getClickDestinationUrl();
        intent.putExtra(DESTINATION_RAWURL_KEY, rawurl);
        String appUrl = (String) nativeResponse.getExtra(DESTINATION_APPURL_KEY);
        intent.putExtra(DESTINATION_APPURL_KEY, appUrl);
        if (nativeResponse != null) {
            String title = nativeResponse.getTitle();
            if (title != null)
                intent.putExtra(DESTINATION_URL_TITLE, title);
        }
        // NEW_TASK lets this start from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        bindNativeResponseData(nativeResponse, intent);
        context.startActivity(intent);
    }


    /**
     * Adds the ad's title, text and icon and main image URLs to the map returned by getExtras and
     * attaches that map to the intent; when getExtras does not return a HashMap, no map is
     * attached and the bridge sees null.
     */
    public static void bindNativeResponseData(NativeResponse nativeResponse,
                                              Intent intent) {
        if (nativeResponse.getExtras() instanceof HashMap<?, ?>) {
            HashMap nativeDatas = (HashMap) nativeResponse.getExtras();
            if (nativeDatas != null) {
                nativeDatas.put("title", nativeResponse.getTitle());
                nativeDatas.put("text", nativeResponse.getText());
                nativeDatas.put("iconimage", nativeResponse.getIconImageUrl());
                nativeDatas.put("mainimage", nativeResponse.getMainImageUrl());

                intent.putExtra(DESTINATION_NATIVE_DATA, nativeDatas);
            }

        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both window features must be requested before setContentView, or Android throws, so this
        // order is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setResult(Activity.RESULT_OK);
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        // Turns the title-bar progress indicator on; onProgressChanged feeds it values below.
        getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);// 显示进度条
        setContentView(getYoudaoBrowserView());
        initializeWebView();
        initializeButtons();
        enableCookies();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void initializeWebView() {
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);

        settings.setSupportZoom(true);

        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        // An empty or missing app URL ends the activity before a bridge or any clients are
        // attached.
        String url = getIntent().getStringExtra(DESTINATION_APPURL_KEY);
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        // Unchecked cast of the map written by bindNativeResponseData.
        nativeDatas = (Map<String, Object>) getIntent().
                getSerializableExtra(DESTINATION_NATIVE_DATA);

        setTitle(getIntent().getStringExtra(DESTINATION_URL_TITLE));
        mWebView.loadUrl(url);
        mWebView.addJavascriptInterface(new NativeBridge(
                        getIntent().getStringExtra(DESTINATION_URL_KEY),
                        getIntent().getStringExtra(DESTINATION_RAWURL_KEY)),
                "youdaosdk");
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                Toast.makeText(YouDaoNativeBrowser.this,
                        "YouDaoBrowser error: " + description, Toast.LENGTH_SHORT)
                        .show();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url == null) {
                    return false;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                if (UrlUtils.isExternalUrl(url)
                        && DeepLinkUtils.canResolveIntent(YouDaoNativeBrowser.this, intent)) {

                    startActivity(intent);
                    finish();
                    return true;
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Records every page that starts loading, including pages reached by links, so
                // that isAdSite can compare hosts.
                pageUrl = url;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int progress) {
                // WebView reports 0 to 100 while the window progress bar runs 0 to 10000, so 50
                // becomes 5000, a half-filled bar.
                setProgress(progress * 100);
            }
        });
    }

    /**
     * Both the arrow and the label next to it simply close the activity.
     */
    private void initializeButtons() {
        mBackButton.setBackgroundColor(Color.TRANSPARENT);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        backText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }

        });
    }

    private void enableCookies() {
        // createInstance must run before any getInstance call, including those in onPause and
        // onResume.
        CookieSyncManager.createInstance(this);
        // cookie 同步在onPause 和onResume 进行同步
        CookieSyncManager.getInstance().startSync();
    }

    @Override
    protected void onPause() {
        super.onPause();
        CookieSyncManager.getInstance().stopSync();
    }

    @Override
    protected void onResume() {
        super.onResume();
        CookieSyncManager.getInstance().startSync();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is created in getYoudaoBrowserView during onCreate; destroy releases its
        // resources when the activity ends.
        if (mWebView != null) {
            mWebView.destroy();
        }
    }

    /**
     * Builds a vertical LinearLayout holding a RelativeLayout, whose header row with id
     * INNER_LAYOUT_ID is pinned to the top and whose WebView fills the space below it; the button,
     * label and WebView fields are assigned here, so this must run before initializeWebView and
     * initializeButtons.
     */
    private View getYoudaoBrowserView() {
        LinearLayout ll = new LinearLayout(this);
        ll.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT));
        ll.setOrientation(LinearLayout.VERTICAL);

        RelativeLayout relativeLayout = new RelativeLayout(this);
        relativeLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        ll.addView(relativeLayout);

        LinearLayout innerLayout = new LinearLayout(this);
        innerLayout.setId(INNER_LAYOUT_ID);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        innerLayout.setLayoutParams(layoutParams);
        Drawable background_drawable = BrowserIcon.BACKGROUND.decodeImage(this);
        innerLayout.setBackgroundDrawable(background_drawable);
        relativeLayout.addView(innerLayout);

        // 返回按钮
        mBackButton = getButton(BrowserIcon.LEFT_ARROW.decodeImage(this));
        backText = getBackTextView();
        innerLayout.addView(mBackButton);
        innerLayout.addView(backText);
        // 网页内容
        mWebView = new WebView(this);
        RelativeLayout.LayoutParams relativelayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        relativelayoutParams.addRule(RelativeLayout.BELOW, INNER_LAYOUT_ID);
        mWebView.setLayoutParams(relativelayoutParams);

        relativeLayout.addView(mWebView);

        return ll;
    }

    private ImageButton getButton(Drawable drawable) {
        ImageButton imageButton = new ImageButton(this);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // Button and label both get weight 1 in the header row, but the label also gets an
        // explicit width in getBackTextView.
        layoutParams.weight = 1.0f;
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        imageButton.setLayoutParams(layoutParams);
        imageButton.setImageDrawable(drawable);
        return imageButton;
    }

    private TextView getBackTextView() {
        TextView textView = new TextView(this);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1.0f;
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        textView.setLayoutParams(layoutParams);
        textView.setText("推荐应用");
        textView.setSingleLine(true);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The label takes the screen width less 80 pixels, so on a 1080-pixel-wide screen it is
        // 1000 pixels, leaving room for the arrow.
        textView.setWidth(dm.widthPixels - 80);
        textView.setTextColor(Color.WHITE);
        return textView;
    }

    /**
     * Object exposed to page script as "youdaosdk"; url is the key for finding the download task
     * and rawUrl finds the cached ad response and seeds the APK file name. Several methods first
     * check isAdSite and do nothing when the current page is on another host.
     */
    @SuppressLint("JavascriptInterface")
    class NativeBridge {
        private String url;
        private String rawUrl;

        /**
         * @param url    用于下载的url
         * @param rawUrl 原生广告对象的其中一个url
         */
        public NativeBridge(String url, String rawUrl) {
            this.url = url;
            this.rawUrl = rawUrl;
        }

        /** Whether the page shown is on the ad's own site, and not one that a link led to. */
        private boolean isAdSite() {
            // Compares the host of the app URL with the host of the last started page; when
            // pageUrl is still null, String.valueOf yields "null", which has no host, so the
            // result is false.
            String adHost = Uri.parse(getIntent().getStringExtra(DESTINATION_APPURL_KEY)).getHost();
            return adHost != null && adHost.equals(Uri.parse(String.valueOf(pageUrl)).getHost());
        }

        @JavascriptInterface
        public boolean isNetworkConnected() {
            return NetworkChecker.isNetworkAvailable(YouDaoNativeBrowser.this);
        }

        @JavascriptInterface
        public boolean isWifi() {
            return NetworkChecker.isWifi(YouDaoNativeBrowser.this);
        }

        @JavascriptInterface
        public String getNativeValue(String key) {
            // A key missing from the map comes back as the string "null", not null; null is
            // returned only when no map was passed.
            return nativeDatas != null ? String.valueOf(nativeDatas.get(key)) : null;
        }

        @JavascriptInterface
        public Collection<String> getNativeKeys() {
            // Returns the map's own key set rather than a copy.
            return nativeDatas != null ? nativeDatas.keySet() : null;

        }

        @JavascriptInterface
        public void startDownload() {
            if (!isAdSite()) {
                return;
            }
            // Off Wi-Fi the user must confirm before downloading; on Wi-Fi the download starts at
            // once.
            if (!NetworkChecker.isWifi(YouDaoNativeBrowser.this)) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(
                        YouDaoNativeBrowser.this);
                builder.setTitle("应用下载");
                builder.setMessage("目前您处于非wifi环境中，是否\n继续下载？");
                builder.setPositiveButton("确认",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                AppDownloadManager.getInstance().startDownload(YouDaoNativeBrowser.this, url, NativeResponseCache.getInstance().getResponseByUrl(rawUrl));
                            }
                        });
                builder.setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();

                            }
                        });

                // Bridge methods run off the UI thread, so the dialog is shown through
                // runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        builder.create().show();
                    }
                });
            } else {
                // The task is keyed by url and given the cached response found by rawUrl.
                AppDownloadManager.getInstance().startDownload(YouDaoNativeBrowser.this, url, NativeResponseCache.getInstance().getResponseByUrl(rawUrl));
            }
        }

        @JavascriptInterface
        public void pauseDownload() {
            if (!isAdSite()) {
                return;
            }
            // With no task for this url, nothing happens.
            AppDownloadManager.DownloadTask task = AppDownloadManager.getInstance().findTaskByKey(url);
            if (task != null) {
                task.markStopped();
            }
        }

        @JavascriptInterface
        public boolean isAppInstall(String packageName) {
            if (!isAdSite()) {
                return false;
            }
            try {
                // getPackageInfo throws NameNotFoundException for a package that is not installed,
                // which is reported as false.
                PackageInfo packageInfo = getPackageManager().getPackageInfo(packageName, 0);
                if (packageInfo == null) {
                    return false;
                }
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
            return true;
        }

        @JavascriptInterface
        public int getProgress() {
            AppDownloadManager.DownloadTask task = AppDownloadManager.getInstance().findTaskByKey(url);
            if (task != null && task.isExpired()) {
                return 100;
            } else if (task != null && (task.isStopped() || !task.isDownloading())) {
                return -1;
            } else if (task != null) {
                // Percentage of click count over click limit; 3 of 4 gives 75, and a limit of 0 is
                // treated as 1 so there is no division by zero, with results capped at 100.
                long progress = task.getClickCount() * 100L / Math.max(1, task.getClickLimit());
                if (progress > 100) progress = 100;
                return (int) progress;
            } else {
                // No task for this url gives -1, as do stopped and idle tasks.
                return -1;
            }
        }

        @JavascriptInterface
        public String getUrl() {
            return url;
        }

        @JavascriptInterface
        public boolean isAppDownLoad() { // 判断app是否下载完成
            // True only when a task exists for url and its APK file is present on disk.
            File file = getApkFile();
            if (file != null && file.exists()) {
                return true;
            } else {
                return false;
            }
        }

        private File getApkFile() {
            // The file name is the MD5 of rawUrl and the directory comes from the task's response
            // download options; null when no task exists for url.
            String filename = Md5Utils.md5(rawUrl);
            AppDownloadManager.DownloadTask task = AppDownloadManager.getInstance().findTaskByKey(url);
            if (task == null) {
                return null;
            }
            String filePath = task.getResponse().getIDownloadOptions().getApkFilePath(filename);
            return new File(filePath);
        }

        @JavascriptInterface
        public void openApp(String packageName) {
            if (!isAdSite()) {
                return;
            }
            // An installed app is launched; otherwise a downloaded APK is opened in the installer;
            // otherwise nothing happens.
            if (this.isAppInstall(packageName)) {
                Intent intent = getPackageManager().getLaunchIntentForPackage(
                        packageName);
                startActivity(intent);
            } else {
                if (this.isAppDownLoad()) {
                    Intent installAppIntent = new Intent();
                    installAppIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    installAppIntent.setAction(Intent.ACTION_VIEW);
                    // The package-archive MIME type makes the VIEW intent open the APK with the
                    // system installer.
                    installAppIntent.setDataAndType(Uri.fromFile(getApkFile()),
                            "application/vnd.android.package-archive");
                    startActivity(installAppIntent);
                }
            }
        }
    }

}
