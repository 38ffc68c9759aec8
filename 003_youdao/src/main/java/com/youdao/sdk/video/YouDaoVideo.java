/*
 * Loads an ad for one ad unit, sorts it by its "adCat" extra into rewarded or plain, and reports
 * the outcome through a YouDaoVideoListener. For a rewarded ad it registers a
 * VideoBroadcastReceiver keyed by the ad's video key, which forwards playback broadcasts to the
 * current YouDaoVideoEventListener. Impression and click events come straight from the native
 * loader instead. play launches YouDaoVideoActivity for the loaded ad. loadAd, a failed load and
 * destroy all go through clearNativeResponse, which drops the current ad, resets the ready flag
 * and unregisters the receiver.
 */
package com.youdao.sdk.video;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.youdao.sdk.nativeads.NativeErrorCode;
import com.youdao.sdk.nativeads.NativeResponse;
import com.youdao.sdk.nativeads.RequestParameters;
import com.youdao.sdk.nativeads.YouDaoNative;

/**
 * 激励视屏
 */
public class YouDaoVideo {
    public static String REWARD_VIDEO = "REWARD_VIDEO";
    public static String NATIVE = "NATIVE";
    /**
     * A no-op default lets the forwarding code call mYouDaoVideoEventListener without a null
     * check, as long as the setter is never given null.
     */
    public static final YouDaoVideoEventListener EMPTY_VIDEO_LISTENER = new YouDaoVideoEventListener() {
        @Override
        public void onReady(VideoAd videoAd) {

        }

        @Override
        public void onError(VideoAd videoAd, NativeErrorCode errorCode) {

        }

        @Override
        public void onPlayStart(VideoAd videoAd) {

        }

        @Override
        public void onImpression(VideoAd videoAd) {

        }

        @Override
        public void onClick(VideoAd videoAd) {

        }

        @Override
        public void onPlayStop(VideoAd videoAd) {

        }

        @Override
        public void onClosed(VideoAd videoAd) {

        }

        @Override
        public void onPlayEnd(VideoAd videoAd, String userId) {

        }
    };
    private boolean isShowCloseBtnWhenPlaying;
    private static final String AD_CATEGORY = "adCat";

    private YouDaoNative youDaoNative;
    private VideoAd videoAd;
    private VideoBroadcastReceiver mBroadcastReceiver;
    private Context context;
    private String adUnitId;
    private String userId;
    private YouDaoVideoEventListener mYouDaoVideoEventListener;
    /**
     * Set once onReady has fired for the current ad; VideoBroadcastReceiver reads and writes it,
     * and clearNativeResponse resets it.
     */
    private boolean hasonReadyalled;
    private boolean isBackPressCanFinishPlay;

    /**
     * 广告加载接口
     *
     * @param adUnitId      广告位ID
     * @param context       上下文，建议传入Activity.this
     * @param videoListener 广告加载结果回调
     */
    public YouDaoVideo(String adUnitId, String userId, Context context, final YouDaoVideoListener videoListener) {
        // The constructor only wires the loader and its listeners; no request is sent until loadAd
        // is called.
        this.adUnitId = adUnitId;
        this.context = context;
        this.userId = userId;
        this.mYouDaoVideoEventListener = EMPTY_VIDEO_LISTENER;

        youDaoNative = new YouDaoNative(context, adUnitId, new YouDaoNative.YouDaoNativeNetworkListener() {
            @Override
            public void onNativeLoad(NativeResponse nativeResponse) {
                String cat = null;
                try {
                    // A missing extra, or one that is not a String, leaves cat null, which the
                    // checks below treat like a plain native ad.
                    cat = (String) nativeResponse.getExtra(AD_CATEGORY);
                } catch (Exception ignored) {
                }
                try {

                    boolean isReward = REWARD_VIDEO.equals(cat) ? true : false;
                    // videoAd is replaced before the category check, so even an ad rejected below
                    // becomes the current videoAd.
                    videoAd = new VideoAd(nativeResponse);
                    videoAd.setVideoAd(isReward);
                    if (videoListener != null) {
                        // The outcome depends on cat. "REWARD_VIDEO" gives onSuccess and then
                        // receiver registration. null, "" or "NATIVE" give onSuccess with no
                        // receiver. Any other value, such as "BANNER", gives onFail(UNSPECIFIED)
                        // and a return. Because this test sits inside the listener null check, an
                        // unknown category is kept as a plain ad when there is no listener.
                        if (!isReward && !TextUtils.isEmpty(cat) && !NATIVE.equals(cat)) {
                            videoListener.onFail(NativeErrorCode.UNSPECIFIED);
                            return;
                        } else {
                            videoListener.onSuccess(videoAd);
                        }
                    }
                    if (isReward) {
                        // The previous receiver is unregistered first, so an old video key stops
                        // delivering events to this object before the new receiver is registered.
                        if (mBroadcastReceiver != null) {
                            mBroadcastReceiver.unregister();
                        }
                        mBroadcastReceiver = new VideoBroadcastReceiver(YouDaoVideo.this, nativeResponse.getVideoKey());
                        mBroadcastReceiver.register(context);
                        // This runs only after onSuccess has returned and the receiver for this
                        // key is registered.
                        nativeResponse.checkAndInitRewardedVideo();
                    }
                } catch (Exception e) {
                    if (videoListener != null) {
                        videoListener.onFail(NativeErrorCode.UNSPECIFIED);
                    }
                }
            }

            @Override
            public void onNativeFail(NativeErrorCode nativeErrorCode) {
                if (videoListener != null) {
                    videoListener.onFail(nativeErrorCode);
                }
                // A failed load also clears any earlier ad, so isReady becomes false.
                clearNativeResponse();
            }
        });
        youDaoNative.setNativeEventListener(new YouDaoNative.YouDaoNativeEventListener() {
            @Override
            public void onNativeImpression(View view, NativeResponse nativeResponse) {
                // Both forwards pass whichever videoAd is current, which can be null between
                // loads.
                mYouDaoVideoEventListener.onImpression(videoAd);
            }

            @Override
            public void onNativeClick(View view, NativeResponse nativeResponse) {
                mYouDaoVideoEventListener.onClick(videoAd);
            }
        });

    }

    /**
     * mBroadcastReceiver is not nulled here. Later unregister calls on it do nothing, because the
     * receiver clears its own context after the first one.
     */
    private void clearNativeResponse() {
        if (videoAd != null) {

            videoAd.destroy();
            videoAd = null;
        }
        setHasonReadyalled(false);
        if (mBroadcastReceiver != null) {
            mBroadcastReceiver.unregister();
        }
    }


    public boolean isHasonReadyalled() {
        return hasonReadyalled;
    }

    public void setHasonReadyalled(boolean hasonReadyalled) {
        this.hasonReadyalled = hasonReadyalled;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public YouDaoVideoEventListener getmYouDaoVideoEventListener() {
        return mYouDaoVideoEventListener;
    }

    public void setmYouDaoVideoEventListener(YouDaoVideoEventListener mYouDaoVideoEventListener) {
        this.mYouDaoVideoEventListener = mYouDaoVideoEventListener;
    }

    public void loadAd(RequestParameters requestParameters) {
        // Clearing first keeps isReady false until the new response arrives.
        clearNativeResponse();
        youDaoNative.makeRequest(requestParameters);
    }


    public VideoAd getVideoAd() {
        return videoAd;
    }

    public boolean isReady() {
        return videoAd != null && videoAd.isReady();
    }


    /**
     * A loaded ad with a native video part is required; otherwise only a toast is shown.
     * putVideoCache runs before launch, and the activity finishes at once if its cache lookup by
     * video key finds nothing.
     */
    public void play() {
        if (videoAd != null && videoAd.getNativeVideoAd() != null) {
            String videoUrl = videoAd.getVideoUrl();
            videoAd.getNativeResponse().putVideoCache();
            openVideo(videoUrl);
        } else {
            Toast.makeText(context, "广告加载失败", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reads videoAd directly, so calling this without a loaded ad throws NullPointerException.
     * FLAG_ACTIVITY_NEW_TASK allows the start from a non-Activity context. Both option flags are
     * copied when the intent is built, so their setters must be called before play.
     */
    public void openVideo(String url) {
        Intent intent = new Intent(context, YouDaoVideoActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(YouDaoVideoActivity.EXTRA_VIDEO_URL, url);
        intent.putExtra(YouDaoVideoActivity.EXTRA_CREATIVE_ID, videoAd.getNativeResponse().getVideoKey());
        intent.putExtra(YouDaoVideoActivity.EXTRA_IS_BACK_PRESS_CAN_FINISH, isBackPressCanFinishPlay);
        intent.putExtra(YouDaoVideoActivity.EXTRA_PLAYING_SHOW_CLOSE_BTN, isShowCloseBtnWhenPlaying);
        context.startActivity(intent);
    }

    public void destroy() {
        clearNativeResponse();
        youDaoNative.destroy();
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setBackPressCanFinishPlay(boolean backPressCanFinishPlay) {
        isBackPressCanFinishPlay = backPressCanFinishPlay;
    }

    public void setShowCloseBtnWhenPlaying(boolean showCloseBtnWhenPlaying) {
        this.isShowCloseBtnWhenPlaying = showCloseBtnWhenPlaying;
    }

    /**
     * Reports how a load ended; the constructor's load listener decides when each method fires.
     */
    public interface YouDaoVideoListener {
        void onSuccess(VideoAd videoAd);

        void onFail(NativeErrorCode nativeErrorCode);
    }

    /**
     * onReady, onError, onPlayStart, onPlayStop, onPlayEnd and onClosed arrive through
     * VideoBroadcastReceiver, so they fire only for rewarded ads. onImpression and onClick come
     * from the native event listener.
     */
    public interface YouDaoVideoEventListener {
        void onReady(VideoAd videoAd);

        void onError(VideoAd videoAd, NativeErrorCode errorCode);

        void onPlayStart(VideoAd videoAd);

        void onPlayStop(VideoAd videoAd);

        void onPlayEnd(VideoAd videoAd, String userId);

        void onImpression(VideoAd videoAd);

        void onClick(VideoAd videoAd);

        void onClosed(VideoAd videoAd);
    }
}
