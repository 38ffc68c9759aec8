package com.youdao.sdk.other;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.youdao.sdk.common.logging.YouDaoLog;
import com.youdao.sdk.nativeads.InterstitialForwardingBroadcastReceiver;
import com.youdao.sdk.nativeads.YouDaoInterstitialActivity;

public class AdWebViewClient extends WebViewClient {
   public final Context context;

   public AdWebViewClient(HtmlInterstitialWebView adWebView) {
      this.context = adWebView.getContext();
   }

   @Override
   public boolean shouldOverrideUrlLoading(WebView view, String url) {
      YouDaoLog.d("Ad event URL: " + url);
      // The context is cast to the interstitial activity, so the web view must live inside one.
      if ("youdao://imageClick".equals(url)) {
         ((YouDaoInterstitialActivity)this.context).setClicked(true);
         InterstitialForwardingBroadcastReceiver.broadcastAction(this.context, "com.youdao.action.interstitial.click");
         return true;
      } else {
         return true;
      }
   }
}
