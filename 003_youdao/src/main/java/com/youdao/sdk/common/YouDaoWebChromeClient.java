/*
 * Passes page-load progress from a YouDaoWebView to its sniffer. Every progress callback
 * overwrites the sniffer's finish-load time with the current clock, so the last update wins.
 * Nothing is recorded until a sniffer is set.
 */
package com.youdao.sdk.common;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class YouDaoWebChromeClient extends WebChromeClient {

    private YouDaoBrowserSniffer sniffer;

    public void setSniffer(YouDaoBrowserSniffer sniffer) {
        this.sniffer = sniffer;
    }

    @Override
    public void onProgressChanged(WebView webView, int newProgress) {
        super.onProgressChanged(webView, newProgress);
        if(webView instanceof YouDaoWebView){
            long currentTime = System.currentTimeMillis();
            if(sniffer != null){
                sniffer.setFinishLoadTime(currentTime);
            }
        }
    }

}
