/*
 * Turns app-local broadcasts about one rewarded video into calls on the event listener of a
 * YouDaoVideo. Each action string ends with the ad's video key, so a receiver built for one key
 * ignores broadcasts meant for another ad. The static senders fire these actions, limited to the
 * app's own package. An instance handles them in onReceive once register has been called with a
 * context, and unregister undoes that. Alongside each callback, onReceive also records ready,
 * error, start, stop and end events on the ad.
 */
package com.youdao.sdk.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;

import com.youdao.sdk.nativeads.NativeErrorCode;
import com.youdao.sdk.other.UrlEncryptor;

public class VideoBroadcastReceiver extends BroadcastReceiver {

    public Context mContext;
    public YouDaoVideo video;
    public IntentFilter intentFilter;
    public String videoKey;
    public YouDaoVideo.YouDaoVideoEventListener eventListener;

    /**
     * The filter is built here so that register can be called right after construction with every
     * action that onReceive handles.
     */
    public VideoBroadcastReceiver(YouDaoVideo video, String videoKey) {
        this.video = video;
        this.videoKey = videoKey;
        intentFilter = buildIntentFilter();
    }

    /**
     * setPackage limits delivery to receivers inside the sending app's own package.
     */
    public static void sendAction(Context context, String action) {
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
    /**
     * The code travels as the "error" extra, which onReceive reads with 1001 as its default.
     */
    public static void sendErrorAction(Context context, String action, int error) {
        Intent intent = new Intent(action);
        intent.putExtra("error", error);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Returns the cached filter when one exists. When video is null nothing is built and the
     * current field is returned, which is still null when this runs from the constructor.
     */
    public IntentFilter buildIntentFilter() {
        if (video == null) {
            return intentFilter;
        }
        if (intentFilter == null) {
            intentFilter = new IntentFilter();
            intentFilter.addAction("com.youdao.action.video.ready" + videoKey);
            intentFilter.addAction("com.youdao.action.video.preload.fail" + videoKey);

            intentFilter.addAction("com.youdao.action.play.start" + videoKey);
            intentFilter.addAction("com.youdao.action.play.stop" + videoKey);
            intentFilter.addAction("com.youdao.action.play.end" + videoKey);
            intentFilter.addAction("com.youdao.action.video.close" + videoKey);
        }
        return intentFilter;

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (video == null || video.getVideoAd() == null) {
            return;
        }
        // The listener is read again on every broadcast, so a listener set after registration
        // still receives later events.
        eventListener = video.getmYouDaoVideoEventListener();
        if (eventListener == null) {
            return;
        }
        String action = intent.getAction();
        if (("com.youdao.action.video.ready" + videoKey).equals(action)) {
            // hasonReadyalled makes onReady and the preload-success record happen once per load;
            // clearNativeResponse in YouDaoVideo resets it for the next ad.
            if (!video.isHasonReadyalled()) {
                eventListener.onReady(video.getVideoAd());
                video.getVideoAd().getNativeVideoAd().recordpreLoadSuccess();
                video.setHasonReadyalled(true);
            }
        } else if (("com.youdao.action.video.preload.fail" + videoKey).equals(action)) {
            // Every code is recorded, but only the four codes below reach onError. Any other code,
            // including the default 1001 when the extra is absent, is recorded without a callback.
            int errorCode = intent.getIntExtra("error", 1001);
            video.getVideoAd().getNativeVideoAd().recordError(errorCode + "");
            switch (errorCode) {
                case -1300:
                    eventListener.onError(video.getVideoAd(), NativeErrorCode.ERROR_VIDEO_URL_NULL);
                    break;
                case -1301:
                    eventListener.onError(video.getVideoAd(), NativeErrorCode.ERROR_ENDCARD_NULL);
                    break;
                case -1302:
                    eventListener.onError(video.getVideoAd(), NativeErrorCode.ERROR_VIDEO_DOWNLOAD_FAIL);
                    break;
                case -1303:
                    eventListener.onError(video.getVideoAd(), NativeErrorCode.ERROR_VIDEO_PLAY_FAIL);
                    break;
            }

        } else if (("com.youdao.action.play.start" + videoKey).equals(action)) {
            video.getVideoAd().getNativeVideoAd().setStartPlayTime(System.currentTimeMillis());
            eventListener.onPlayStart(video.getVideoAd());
        } else if (("com.youdao.action.play.stop" + videoKey).equals(action)) {
            video.getVideoAd().getNativeVideoAd().recordVideoclose();
            eventListener.onPlayStop(video.getVideoAd());
        } else if (("com.youdao.action.play.end" + videoKey).equals(action)) {
            // The play-end flag on the ad makes the reward record and onPlayEnd fire at most once
            // per ad, even if the end broadcast arrives again.
            if(!video.getVideoAd().ismRecordedPlayEnd()) {
                video.getVideoAd().setmRecordedPlayEnd(true);
                String userId = video.getUserId();
                try {
                    // If any step throws, userId keeps its plain value because the assignment
                    // never runs. The listener below always gets the plain value from getUserId.
                    userId = Uri.encode(UrlEncryptor.base64(UrlEncryptor.desEncrypt("YOUR_KEY", userId)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                video.getVideoAd().getNativeVideoAd().recordVideoPlayCallBack(userId);
                eventListener.onPlayEnd(video.getVideoAd(), video.getUserId());
            }
        } else if (("com.youdao.action.video.close" + videoKey).equals(action)) {
            eventListener.onClosed(video.getVideoAd());
        }
    }


    public void register(Context context) {
        mContext = context;
        // From API 33 a dynamically registered receiver must state whether it is exported;
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering these actions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(this, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(this, intentFilter);
        }
    }

    public void unregister() {
        // Clearing mContext makes a second call a no-op, since calling unregisterReceiver twice
        // would throw IllegalArgumentException.
        if (mContext != null) {
            mContext.unregisterReceiver(this);
            mContext = null;
        }
    }
}
