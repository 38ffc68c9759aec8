/*
 * Turns a server response holding a cacheAds JSON array into YoudaoSplashAd objects and reports
 * each through a SplashListener. loadSplashAd picks one array entry by the index SplashAdsManager
 * selects, while loadSplashAds runs every entry. Both hand the entry to loadSplashAdInternal,
 * which wraps the entry's ad object in a SplashNativeAd. Once that ad has cached its media, a
 * NativeResponse is attached to the splash ad before onSplashAdLoaded is called. Failures reach
 * the listener as integer codes.
 */
package com.youdao.sdk.nativeads;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.youdao.sdk.common.YoudaoSDK;
import com.youdao.sdk.common.logging.YouDaoLog;
import com.youdao.sdk.other.NativeAd;
import com.youdao.sdk.other.SplashAdsManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashEventNative {

  /**
   * YoudaoSplashAd 回调
   */
  public interface SplashListener {
    void onSplashAdLoadFailed(int errorCode);

    void onSplashAdLoaded(@NonNull YoudaoSplashAd ad);
  }

  /**
   * 将服务器返回的数据解析并抽象成 json，作为 YoudaoSplashAd 的一部分返回
   */
  private void loadSplashAdInternal(final YoudaoSplashAdParameters parameters,
      JSONObject jsonPerAd, SplashListener listener) {
    if (parameters == null || jsonPerAd == null) {
      listener.onSplashAdLoadFailed(1001);
      return;
    }
    final SplashListener splashListener = listener;
    // The splash ad is created from the whole entry up front and only completed in the success
    // callback, after its native part has loaded.
    final YoudaoSplashAd splashAd = new YoudaoSplashAd(parameters.getPlacementId(), jsonPerAd);

    JSONObject adJsonObject = null;
    try {
      adJsonObject = jsonPerAd.getJSONObject("ad");
    } catch (JSONException e) {

    }
    if (adJsonObject != null) {
      // The ad object travels as a JSON string under response_body_key, which loadNativeResponse
      // reads back to build the SplashNativeAd.
      HashMap<String, String> serverExtras = new HashMap<>();
      serverExtras.put("response_body_key", adJsonObject.toString());

      loadNativeResponse(parameters.getContext(), new SplashNativeAd.SplashNativeListener() {
        @Override
        public void onNativeAdLoaded(NativeAd nativeAd) {
          // The response is built with null listeners, and its creative id is copied onto the
          // splash ad before the listener hears of it.
          NativeResponse nativeResponse = new NativeResponse(YoudaoSDK.getApplicationContext(),
              parameters.getPlacementId(), nativeAd, null,null);

          splashAd.setNativeResponse(nativeResponse);
          splashAd.setCreativeId(nativeResponse.getCreativeId());
          if (splashListener != null) {
            splashListener.onSplashAdLoaded(splashAd);
          }
        }

        @Override
        public void onNativeAdFailed(int errorCode) {
          YouDaoLog.w("loadSplashAd loadNativeResponse failed " + errorCode);
          if (splashListener != null) {
            splashListener.onSplashAdLoadFailed(errorCode);
          }
        }
      }, serverExtras);
    } else {
      listener.onSplashAdLoadFailed(1001);
    }
  }

  private void loadNativeResponse(final Context context,
      final SplashNativeAd.SplashNativeListener splashNativeListener,
      final Map<String, String> serverExtras) {
    final SplashNativeAd splashNativeAd =
        new SplashNativeAd(context.getApplicationContext(), serverExtras.get("response_body_key"),
            splashNativeListener);
    // Only the parse and validation errors that loadAd throws synchronously are caught here and
    // turned into 1001; caching failures arrive later through onNativeAdFailed.
    try {
      splashNativeAd.loadAd();
    } catch (IllegalArgumentException e) {
      splashNativeListener.onNativeAdFailed(1001);
    } catch (JSONException e) {
      splashNativeListener.onNativeAdFailed(1001);
    }
  }

  /**
   * 加载单个开屏广告
   */
  public void loadSplashAd(YoudaoSplashAdParameters parameters, String response,
      SplashListener listener) {
    if (TextUtils.isEmpty(response)) {
      listener.onSplashAdLoadFailed(1001);
      return;
    }
    try {
      // The pair's first value is the index into cacheAds and its second an already known splash
      // ad. An index past the array end gives 1005, and a known ad that is no longer valid gives
      // 1007, before the entry is read.
      Pair<Integer, YoudaoSplashAd> mCurSelPair = SplashAdsManager.getInstance().selectAd();
      JSONObject jsonResponse = new JSONObject(response);
      JSONArray jsonArray = jsonResponse.getJSONArray("cacheAds");
      if (mCurSelPair.first >= jsonArray.length()) {
        listener.onSplashAdLoadFailed(1005);
        return;
      }
      if (mCurSelPair.second != null && !mCurSelPair.second.isAdValid()) {
        listener.onSplashAdLoadFailed(1007);
        return;
      }
      JSONObject jsonPerAd = jsonArray.getJSONObject(mCurSelPair.first);
      loadSplashAdInternal(parameters, jsonPerAd, listener);
    } catch (JSONException e) {
      YouDaoLog.e("loadSplashAd" + e.getMessage());
      listener.onSplashAdLoadFailed(1001);
    }
  }

  /**
   * 加载预加载时的多条开屏广告
   */
  public void loadSplashAds(YoudaoSplashAdParameters parameters, String response,
      SplashListener listener) {
    if (TextUtils.isEmpty(response)) {
      listener.onSplashAdLoadFailed(1001);
      return;
    }
    try {
      JSONObject json = new JSONObject(response);
      JSONArray jsonArray = json.getJSONArray("cacheAds");
      // Each entry is loaded on its own, so the listener can be called once per entry, with
      // successes and failures mixed. A JSONException partway through reports 1001 after earlier
      // entries have already started loading.
      for (int i = 0; i < jsonArray.length(); ++i) {
        JSONObject jsonPerAd = jsonArray.getJSONObject(i);
        loadSplashAdInternal(parameters, jsonPerAd, listener);
      }
    } catch (JSONException e) {
      YouDaoLog.e("loadSplashAds" + e.getMessage());
      listener.onSplashAdLoadFailed(1001);
    }
  }
}
