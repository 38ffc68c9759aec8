/*
 * A WebView that links the page it loads to a cached native ad and measures how the user engages
 * with that page. Construction installs its own chrome client, view client and download listener.
 * Each loadUrl first looks up an ad for the URL. On the first match it starts a SnifferManager and
 * hands the sniffer to both clients and to page JavaScript. Visibility changes then feed
 * background time, and destroy reports hover time.
 */
package com.youdao.sdk.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.youdao.sdk.nativeads.NativeResponse;
import com.youdao.sdk.other.DeepLinkUtils;
import com.youdao.sdk.other.NativeResponseCache;
import com.youdao.sdk.other.SnifferManager;

public class YouDaoWebView extends WebView {

    private YouDaoWebChromeClient m_youDaoWebChromeClient;
    private YouDaoWebViewClient m_youDaoWebViewClient;
    private NativeResponse nativeResponse;
    private SnifferManager sniffer;
    private Context context;
    /**
     * Clock time of the last change to INVISIBLE. A value of 0 means none has been seen, and
     * onVisibilityChanged relies on that.
     */
    private long invisiableTime;

    public YouDaoWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initWebView();
    }

    public YouDaoWebView(Context context) {
        super(context);
        this.context = context;
        initWebView();
    }


    public YouDaoWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initWebView();
    }

    /**
     * Runs from every constructor. The overridden setters below keep the two client fields
     * pointing at the YouDao clients in use.
     */
    private void initWebView() {

        //初始化嗅探
        sniffer = new SnifferManager();

        // setWebChromeClient
        m_youDaoWebChromeClient = new YouDaoWebChromeClient();
        //自定义的WebViewClient
        m_youDaoWebViewClient = new YouDaoWebViewClient();

        setWebViewClient(m_youDaoWebViewClient);
        setWebChromeClient(m_youDaoWebChromeClient);
        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // A download starts only once an ad is attached, and only for the APK MIME type or
                // a URL that DeepLinkUtils treats as an APK link. All other downloads are ignored.
                if (nativeResponse != null && ((mimetype != null && mimetype.equals("application/vnd.android.package-archive")) || DeepLinkUtils.isApkLink(url))) {
                    AppDownloadManager.getInstance().startDownload(getContext(), url, nativeResponse);
                }
            }
        });
    }

    /**
     * 动态尝试关联原生广告
     */
    private void attachViewToAd(String url) {
        // Only the first URL that matches a cached response attaches an ad. Later loads keep that
        // ad even if their URL maps to a different one.
        if (nativeResponse == null) {
            nativeResponse = NativeResponseCache.getInstance().getResponseByUrl(url);
            if (nativeResponse != null) {
                sniffer.startSniffer(nativeResponse, context);
                m_youDaoWebChromeClient.setSniffer(sniffer.getSniffer());
                m_youDaoWebViewClient.setSniffer(sniffer.getSniffer());
                // Exposes the sniffer to page JavaScript under the name "sniffer". This runs
                // before super.loadUrl, so the page being loaded gets the object.
                addJavascriptInterface(sniffer.getSniffer(), "sniffer");
            }
        }

    }


    @Override
    public void setWebViewClient(WebViewClient client) {
        super.setWebViewClient(client);
        // A client that isn't a YouDaoWebViewClient is still installed, but the field keeps the
        // earlier YouDao client and only a toast is shown.
        if (client instanceof YouDaoWebViewClient) {
            m_youDaoWebViewClient = (YouDaoWebViewClient) client;
        } else {
            Toast.makeText(context, "WebViewClient should extends YouDaoWebViewClient", Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        super.setWebChromeClient(client);
        if (client instanceof YouDaoWebChromeClient) {
            m_youDaoWebChromeClient = (YouDaoWebChromeClient) client;
        } else {
            Toast.makeText(context, "WebChromeClient should extends YouDaoWebChromeClient", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void loadUrl(String url) {
        // The lookup must come before super.loadUrl so that the sniffer, the clients and the
        // JavaScript object are in place before the page starts loading.
        attachViewToAd(url);
        super.loadUrl(url);
    }

    @Override
    public void destroy() {
        super.destroy();
        // Hover time is reported once. Nulling the sniffer makes later visibility callbacks return
        // early.
        if (sniffer != null) {
            sniffer.reportHoverTime();
            sniffer = null;
        }
    }


    public NativeResponse getNativeResponse() {
        return nativeResponse;
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Visibility is tracked only after an ad is attached and progress has set a nonzero
        // finish-load time.
        if(sniffer == null || sniffer.getSniffer() ==null || sniffer.getSniffer().getFinishLoadTime() ==0){
            return;
        }
        if(visibility == View.INVISIBLE){
            invisiableTime = System.currentTimeMillis();
        }
        // Background time is now minus the last INVISIBLE time; e.g. hidden at 10000 ms and shown
        // at 13500 ms gives 3500. Each return overwrites the value rather than adding to it.
        // invisiableTime isn't reset, so a second VISIBLE without a new INVISIBLE measures from
        // the same moment. GONE isn't tracked.
        if(visibility == View.VISIBLE && invisiableTime != 0 && sniffer != null){
            sniffer.getSniffer().setBackgroundTime(System.currentTimeMillis() -invisiableTime);
        }

    }

}
