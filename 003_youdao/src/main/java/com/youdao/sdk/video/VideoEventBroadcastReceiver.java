/*
 * Relays in-process broadcasts about a video ad's preload and playback to the event listener held
 * by the owning video object, recording tracking events along the way. Senders call the static
 * sendAction or sendActionWithError with one of six action strings. A receiver registered through
 * register gets them from LocalBroadcastManager and dispatches them in onReceive. The intent
 * filter is a static field built once and shared by every receiver; register must run before
 * events arrive, and unregister releases the stored context.
 */
package com.youdao.sdk.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import com.youdao.sdk.nativeads.NativeErrorCode;
import com.youdao.sdk.other.ParamEncoder;

public class VideoEventBroadcastReceiver extends BroadcastReceiver {
    private Context context;
    private YouDaoVideo.YouDaoVideoEventListener eventListener;
    /**
     * Built lazily by createIntentFilter and reused across instances, so all receivers listen for
     * the same six actions.
     */
    private static IntentFilter intentFilter;
    YouDaoVideo video;

    public VideoEventBroadcastReceiver(YouDaoVideo video) {
        this.video = video;
        // Makes sure the shared filter exists before register hands it to LocalBroadcastManager.
        intentFilter = createIntentFilter();
    }

    public static void sendAction(Context context, String action) {
        Intent intent = new Intent(action);
        // The application context keeps the manager instance process-wide rather than tied to the
        // caller's component.
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }

    public static void sendActionWithError(Context context, String action, int error) {
        Intent intent = new Intent(action);
        // Read back in onReceive under the same "error" key; a missing extra becomes 1001 there.
        intent.putExtra("error", error);
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }

    public static IntentFilter createIntentFilter() {
        // Only the first call builds the filter; later calls return the same object.
        if (intentFilter == null) {
            intentFilter = new IntentFilter();
            intentFilter.addAction("com.youdao.action.video.ready");
            intentFilter.addAction("com.youdao.action.video.preload.fail");

            intentFilter.addAction("com.youdao.action.play.start");
            intentFilter.addAction("com.youdao.action.play.stop");
            intentFilter.addAction("com.youdao.action.play.end");
            intentFilter.addAction("com.youdao.action.video.close");
        }
        return intentFilter;
    }

    @Override
    public void onReceive(Context context, final Intent intent) {
        // Events for a video with no ad loaded are dropped silently, as are events when no
        // listener is set.
        if (video == null || video.getVideoAd() == null) {
            return;
        }
        eventListener = video.getmYouDaoVideoEventListener();
        if (eventListener == null) {
            return;
        }
        String action = intent.getAction();
        if ("com.youdao.action.video.ready".equals(action)) {
            // The flag makes onReady and the preload-success record happen at most once per video,
            // even if the ready action is broadcast repeatedly.
            if (!video.isHasonReadyalled()) {
                eventListener.onReady(video.getVideoAd());
                video.getVideoAd().getNativeVideoAd().recordpreLoadSuccess();
                video.setHasonReadyalled(true);
            }
        } else if ("com.youdao.action.video.preload.fail".equals(action)) {
            NativeErrorCode nativeErrorCode;
            // The default 1001 matches no case below, so it is recorded but the listener gets no
            // onError.
            int errorCode = intent.getIntExtra("error", 1001);
            video.getVideoAd().getNativeVideoAd().recordError(errorCode + "");
            // Only these four codes reach the listener. Any other code, such as 1001, is only
            // recorded.
            switch (errorCode) {
                case -1300:
                    nativeErrorCode = NativeErrorCode.ERROR_VIDEO_URL_NULL;
                    eventListener.onError(video.getVideoAd(), nativeErrorCode);
                    break;
                case -1302:
                    nativeErrorCode = NativeErrorCode.ERROR_VIDEO_DOWNLOAD_FAIL;
                    eventListener.onError(video.getVideoAd(), nativeErrorCode);
                    break;
                case -1303:
                    nativeErrorCode = NativeErrorCode.ERROR_VIDEO_PLAY_FAIL;
                    eventListener.onError(video.getVideoAd(), nativeErrorCode);
                    break;
                case -1301:
                    nativeErrorCode = NativeErrorCode.ERROR_ENDCARD_NULL;
                    eventListener.onError(video.getVideoAd(), nativeErrorCode);
                    break;
                default:
                    break;
            }
        } else if ("com.youdao.action.play.start".equals(action)) {
            // Stored so later tracking can measure playback from this moment.
            video.getVideoAd().getNativeVideoAd().setStartPlayTime(System.currentTimeMillis());
            eventListener.onPlayStart(video.getVideoAd());
        } else if ("com.youdao.action.play.stop".equals(action)) {
            video.getVideoAd().getNativeVideoAd().recordVideoclose();
            eventListener.onPlayStop(video.getVideoAd());
        } else if ("com.youdao.action.play.end".equals(action)) {
            // The guard on the ad makes the completion record and callback fire once per ad.
            if (!video.getVideoAd().ismRecordedPlayEnd()) {
                video.getVideoAd().setmRecordedPlayEnd(true);
                String userId = video.getUserId();
                try {
                    // The userId is DES-encrypted with a fixed key, Base64-encoded, then
                    // URL-encoded. If any step throws, userId keeps the value from the last
                    // successful step, possibly the raw id.
                    userId = ParamEncoder.base64Encode(ParamEncoder.desEncryptWithKey("CHANGEME",
                            userId));
                    userId = Uri.encode(userId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                video.getVideoAd().getNativeVideoAd()
                        .recordVideoPlayCallBack(userId);
                // The listener gets the plain userId from the video, not the encoded one.
                eventListener.onPlayEnd(video.getVideoAd(), video.getUserId());
            }
        } else if ("com.youdao.action.video.close".equals(action)) {
            eventListener.onClosed(video.getVideoAd());
        }
    }

    public void register(Context context) {
        this.context = context;
        // The context is kept so unregister can reach the same manager instance.
        LocalBroadcastManager.getInstance(this.context).registerReceiver(this, intentFilter);
    }

    public void unregister() {
        // The null check makes a second unregister, or one without a prior register, do nothing.
        if (context != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
            context = null;
        }
    }
}
