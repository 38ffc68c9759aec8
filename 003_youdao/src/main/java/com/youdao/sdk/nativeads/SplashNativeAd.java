/*
 * Builds a native ad from one ad JSON string and reports it ready only after its media is cached.
 * loadAd resets the cache flags, copies known response fields into instance variables and every
 * other key into extras. preCacheAdInfo then chooses a path: a NATIVE_VIDEO ad with a video URL
 * caches its cover image and its video in parallel, and any other ad caches all its image URLs. On
 * the video path the first successful cache reports the ad loaded, and failure is reported only
 * once both the cover and the video have failed.
 */
package com.youdao.sdk.nativeads;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.youdao.sdk.common.logging.YouDaoLog;
import com.youdao.sdk.other.BaseNativeAd;
import com.youdao.sdk.other.NativeAd;
import com.youdao.sdk.other.VideoCacheUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SplashNativeAd extends BaseNativeAd {
  private final Context mContext;
  private final String mJsonString;
  private final SplashNativeListener mNativeListener;
  /**
   * Set when the cover or the video download fails; callbackVideoCacheFailed reports failure only
   * when both are true.
   */
  private boolean mIsVideoCoverCacheFailed;
  private boolean mIsVideoUrlCacheFailed;

  /**
   * Guards callbackVideoCacheSuccess so whichever of the cover or video finishes first reports the
   * ad loaded and the later one is ignored.
   */
  private boolean mIsVideoCacheSuccess;

  public interface SplashNativeListener {

    void onNativeAdLoaded(NativeAd nativeAd);

    void onNativeAdFailed(int errorCode);
  }

  public SplashNativeAd(final Context context, final String jsonString,
      final SplashNativeListener nativeListener) {
    this.mContext = context;
    this.mJsonString = jsonString;
    this.mNativeListener = nativeListener;
  }

  /**
   * The null check keeps a missing extra as null, since String.valueOf on a null Object would
   * yield the text "null".
   */
  private String getStringExtra(String key) {
    Object value = getExtra(key);
    return value == null ? null : String.valueOf(value);
  }

  private void preCacheAdInfo() {
    String videoUrl = getStringExtra("videourl");
    String adCat = getStringExtra("adCat");
    String videoCoverUrl = getStringExtra("coverimage");
    if ("NATIVE_VIDEO".equals(adCat) && !TextUtils.isEmpty(videoUrl)) {
      // An already cached video reports the ad loaded at once, without caching the cover.
      if (VideoCacheUtils.isVideoCached(videoUrl)) {
        mNativeListener.onNativeAdLoaded(this);
      } else {
        // An empty cover URL is marked failed in advance, so a failed video download alone is
        // enough to report failure.
        if (TextUtils.isEmpty(videoCoverUrl)) {
          mIsVideoCoverCacheFailed = true;
        }
        cacheVideoCoverUrl(videoCoverUrl);
        cacheVideoUrl(videoUrl);
      }
    } else {
      preCacheImageAdInfo();
    }
  }

  private void preCacheImageAdInfo() {
    // Non-video ads, and video ads without a video URL, report success only after the image URLs
    // are cached, and error 1006 otherwise.
    preCacheImages(mContext, getAllImageUrls(), new CustomEventNative.ImageListener() {
      @Override
      public void onImagesCached() {
        YouDaoLog.d("cacheImage success");
        mNativeListener.onNativeAdLoaded(SplashNativeAd.this);
      }

      @Override
      public void onImagesFailedToCache(NativeErrorCode errorCode) {
        YouDaoLog.d("cacheImage fail error = " + errorCode.toString());
        mNativeListener.onNativeAdFailed(1006);
      }
    });
  }

  private void cacheVideoUrl(@NonNull String videoUrl) {
    VideoCacheUtils.downloadVideo(videoUrl, new VideoCacheUtils.DownloadCallback() {
      @Override
      public void onSuccess(String path, String url) {
        YouDaoLog.d("cacheVideo success");
        callbackVideoCacheSuccess();
      }

      @Override
      public void onFailure(String error, String url) {
        YouDaoLog.d("cacheVideo fail error = " + error);
        mIsVideoUrlCacheFailed = true;
        callbackVideoCacheFailed();
      }
    });
  }

  private void cacheVideoCoverUrl(@NonNull String videoCoverUrl) {
    final ArrayList<String> imageUrlList = new ArrayList<String>();
    imageUrlList.add(videoCoverUrl);
    preCacheImages(mContext, imageUrlList, new CustomEventNative.ImageListener() {
      @Override
      public void onImagesCached() {
        YouDaoLog.d("cacheVideoCover success");
        callbackVideoCacheSuccess();
      }

      @Override
      public void onImagesFailedToCache(NativeErrorCode errorCode) {
        YouDaoLog.d("cacheVideoCover fail");
        mIsVideoCoverCacheFailed = true;
        callbackVideoCacheFailed();
      }
    });
  }

  private void callbackVideoCacheSuccess() {
    if (!mIsVideoCacheSuccess) {
      mIsVideoCacheSuccess = true;
      mNativeListener.onNativeAdLoaded(this);
    }
  }

  private void callbackVideoCacheFailed() {
    if (mIsVideoCoverCacheFailed && mIsVideoUrlCacheFailed) {
      mNativeListener.onNativeAdFailed(1006);
    }
  }

  public void loadAd() throws JSONException {
    // The flags are reset on each call so a repeated loadAd starts the video path fresh.
    mIsVideoCoverCacheFailed = false;
    mIsVideoUrlCacheFailed = false;
    mIsVideoCacheSuccess = false;
    if (mJsonString != null) {
      final JSONObject jsonObject = new JSONObject(new JSONTokener(mJsonString));
      // Known ResponseField keys become instance variables and any other key is stored as an
      // extra; preCacheAdInfo reads videourl, adCat and coverimage through getExtra.
      if (containsRequiredKeys(jsonObject)) {
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
          String key = keys.next();
          NativeResponse.ResponseField responseField = NativeResponse.ResponseField.from(key);
          if (responseField != null) {
            try {
              addInstanceVariable(responseField, jsonObject.opt(key));
            } catch (ClassCastException e) {
              throw new IllegalArgumentException(
                  "JSONObject key (" + key + ") contained unexpected value.");
            }
          } else {
            addExtra(key, jsonObject.opt(key));
          }
        }
        // Caching begins only after every key has been stored, since preCacheAdInfo and
        // getAllImageUrls read the stored values.
        preCacheAdInfo();
      } else {
        throw new IllegalArgumentException("JSONObject did not contain required keys.");
      }
    } else {
      throw new IllegalArgumentException("Json String cannot be null");
    }
  }
}
