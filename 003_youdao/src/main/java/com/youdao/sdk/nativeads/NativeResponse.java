/*
 * Wraps one parsed NativeAd and drives its whole life on screen: it reads the ad's extras into
 * fields, reports impressions and clicks to tracker URLs, and routes clicks to a mini program, a
 * deep link, an APK download, a list video player or the in-SDK browser. A host first calls
 * prepare on the ad's root view, which attaches click and touch listeners to the whole view tree;
 * touches record screen coordinates and the view's size, which are later substituted into
 * placeholders in the click URL and click trackers. Impressions go through recordImpression, which
 * defers to ImpressionHelper, or realRecordImpression, which pings the trackers once and stamps
 * recordImpressionTime; the CTA, click and deep-link reports compute their imprCT value from that
 * stamp. Flags for impression, click, CTA, deep link and destroy make each report fire at most
 * once, and destroy turns most entry points into no-ops. Brand-cost ads skip this path and report
 * through BrandTrackerMgr instead.
 */
package com.youdao.sdk.nativeads;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.youdao.common.DeviceInfo;
import com.youdao.sdk.common.AppDownloadManager;
import com.youdao.sdk.common.NativeIndividualDownloadOptions;
import com.youdao.sdk.common.WxHelper;
import com.youdao.sdk.common.YouDaoAd;
import com.youdao.sdk.common.YouDaoBrowser;
import com.youdao.sdk.common.logging.YouDaoLog;
import com.youdao.sdk.listvideo.ListMediaView;
import com.youdao.sdk.listvideo.ListVideoAd;
import com.youdao.sdk.listvideo.YouDaoListVideoActivity;
import com.youdao.sdk.other.ApkDownloadDialogConfig;
import com.youdao.sdk.other.DeepLinkUtils;
import com.youdao.sdk.other.ExtraKey;
import com.youdao.sdk.other.ImpressionHelper;
import com.youdao.sdk.other.NativeAd;
import com.youdao.sdk.other.NativeResponseCache;
import com.youdao.sdk.other.CommonUtils;
import com.youdao.sdk.other.NetworkChecker;
import com.youdao.sdk.other.PlaceholderViewGroup;
import com.youdao.sdk.other.NativeVideoAdCache;
import com.youdao.sdk.other.TrackingPinger;
import com.youdao.sdk.other.VideoCacheUtils;
import com.youdao.sdk.video.MediaView;
import com.youdao.sdk.video.NativeVideoAd;
import com.youdao.sdk.video.VideoBroadcastReceiver;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NativeResponse {

    /**
     * 下载确认弹窗按钮的操作回调监听
     */
    private YouDaoNative.YouDaoConfirmDialogClickListener mYouDaoConfirmDialogClickListener;

    /**
     * Weak reference to the context given by the caller, which may be an Activity; it is used
     * where a window is needed (ImpressionHelper, the confirm dialog), while mContext holds only
     * the application context.
     */
    private WeakReference<Context> selfContext;

    /**
     * Set by realRecordImpression and brandImpression; stays 0 until then, so an imprCT sent
     * before any impression equals the full current epoch milliseconds.
     */
    private long recordImpressionTime;
    private YouDaoNative.YouDaoNativeEventListener mYouDaoNativeEventListener;
    private Context mContext;
    /**
     * Guards realRecordImpression and tryRecordImpression so impression reporting happens once per
     * response.
     */
    private boolean mRecordedImpression;
    //广告是否被点击
    private boolean mIsClicked;
    /**
     * Latched by recordCtaClk so CTA trackers are pinged once.
     */
    private boolean mctaClicked;
    /**
     * Latched by recordDeepLinkClk so deep-link trackers are pinged once.
     */
    private boolean mdeepLinkClicked;
    /**
     * Set only by destroy; most click, impression and prepare paths return early once it is true.
     */
    private boolean mIsDestroyed;
    private final NativeAd mNativeAd;
    /**
     * Tracker sets are taken from the NativeAd in the constructor; the impression and click
     * getters hand out copies, the other getters the sets themselves.
     */
    private final Set<String> mYoudaoImpressionTrackers;
    private final Set<String> mYoudaoClickTrackers;
    private final Set<String> mYoudaoCtaTrackers;
    private final Set<String> mInvokeTrackers;
    private final Set<String> mApkDownloadTrackers;
    private final Set<String> mMonitorImpressionUrls;
    private final Set<String> mMonitorClickUrls;
    /**
     * Raw screen coordinates of the last ACTION_DOWN and ACTION_UP, filled by ViewTouchListener.
     */
    private float downX, downY;
    private float upX, upY;
    private int displayWidth, displayHeight;
    /**
     * Screen position of the ad view; appendClickInfo subtracts it from the raw touch coordinates
     * to get offsets inside the view.
     */
    private int left, top;
    /**
     * Placeholder tokens that appendClickInfo replaces with the view size and touch offsets.
     */
    private static final String AD_WIDTH = "__width__";
    private static final String AD_HEIGHT = "__height__";
    private static final String CLICK_DOWN_X = "__down_x__";
    private static final String CLICK_DOWN_Y = "__down_y__";
    private static final String CLICK_UP_X = "__up_x__";
    private static final String CLICK_UP_Y = "__up_y__";
    /**
     * Filled by ClickUrlResolver with the resolved URL; getDestUrl falls back to clickUrl while it
     * is empty.
     */
    private String destUrl;//最终跳转的地址

    /**
     * handleDownloadTypeClick treats any value other than "00" and "01" the same as "11", so an
     * unexpected value shows the dialog.
     */
    private String showConfirmDialog = "11";//是否显示确认弹窗：00 00--不弹窗    01--只有非wifi弹窗, 11--总是弹窗
    /**
     * Starts as the global download dialog config; setNativeIndividualDownloadOptions can replace
     * it for this response only.
     */
    private ApkDownloadDialogConfig nativeIndividualDownloadOptions = YouDaoAd.getNativeDownloadOptions();
    //广告点击地址
    private String clickUrl;
    /**
     * Overwritten from the "ydAdType" extra; DeepLinkUtils uses it with the click URL to decide
     * whether a click is an APK download.
     */
    private String adType = "0";
    private String creativeId;
    private String costType;
    private String deeplink = "";
    /**
     * Parsed from the AD_TIMEOUT extra; stays 0 when that extra is missing, empty or the text
     * "null".
     */
    private long timeOut = 0;
    //下载广告的包名
    private String adPackageName = "";
    //广告对应的广告位id
    private final String adUnitId;
    /**
     * Outcome of the last handleClick, read by isOpenLandingPageWithCustomizedBrowser so the host
     * does not open a page after a mini program has launched.
     */
    private boolean isWxMiniProgramLaunched;
    /**
     * Outcome of the last handleClick's deep-link attempt, used the same way as
     * isWxMiniProgramLaunched.
     */
    private boolean isDeeplinkSuccess;
    /**
     * Parsed lazily by getDownloadAppInfo from the NativeAd's raw download info.
     */
    private DownloadAppInfo downloadAppInfo;
    /**
     * Value that replaceYdext puts in place of the NativeVideoAd.YD_EXT token in tracker URLs.
     */
    private String yd_ext = "";
    /**
     * Creation time in milliseconds; combined with creativeId it forms getVideoKey.
     */
    private final long time;
    /**
     * A ListVideoAd when adCat is NATIVE_VIDEO, or a NativeVideoAd once checkAndInitRewardedVideo
     * runs; null for plain native ads.
     */
    private NativeVideoAd videoAd;

    /**
     * Every getStringExta call falls back to the field's current default when the extra is absent,
     * so defaults declared on the fields survive. A non-numeric timeout extra makes Long.parseLong
     * throw out of the constructor.
     */
    public NativeResponse(Context mContext, String adUnitId, NativeAd mNativeAd, YouDaoNative.YouDaoNativeEventListener mYouDaoNativeEventListener, YouDaoNative.YouDaoConfirmDialogClickListener mYouDaoConfirmDialogClickListener) {
        // The parameter shadows the field, so this stores the application context of the caller's
        // context.
        this.mContext = mContext.getApplicationContext();
        this.adUnitId = adUnitId;
        this.selfContext = new WeakReference(mContext);
        this.mYouDaoNativeEventListener = mYouDaoNativeEventListener;
        this.mYouDaoConfirmDialogClickListener = mYouDaoConfirmDialogClickListener;
        this.mNativeAd = mNativeAd;
        adType = getStringExta("ydAdType", adType);
        adPackageName = getStringExta("packageName", adPackageName);
        showConfirmDialog = getStringExta("showConfirmDialog", showConfirmDialog);
        deeplink = getStringExta("deeplink", deeplink);
        creativeId = getStringExta("creativeid", creativeId);
        yd_ext = getStringExta("yd_ext", yd_ext);
        costType = getStringExta(ExtraKey.COST_TYPE.getKey(), costType);
        String time_ = getStringExta(ExtraKey.AD_TIMEOUT.getKey(), "");
        if (!TextUtils.isEmpty(time_)&& !"null".equals(time_)){
            timeOut = Long.parseLong(time_);
        }
        mYoudaoImpressionTrackers = mNativeAd.getImpressionTrackers();
        mYoudaoClickTrackers = mNativeAd.getClickTrackers();
        mYoudaoCtaTrackers = mNativeAd.getCtaTrackers();
        mInvokeTrackers = mNativeAd.getInvokeTrackers();
        mApkDownloadTrackers = mNativeAd.getApkDownloadTrackers();
        mMonitorClickUrls = mNativeAd.getMonitorClickUrls();
        mMonitorImpressionUrls = mNativeAd.getMonitorImpressionUrls();
        clickUrl = mNativeAd.getClickDestinationUrl();
        // Assigned before the video setup and caching below, so getVideoKey already returns its
        // final value from this point.
        time = System.currentTimeMillis();
        checkAndInitListVideo();
        // Registers this response in the shared cache; recordClick and brandClick register it
        // again on each click.
        NativeResponseCache.getInstance().cacheResponse(this);
    }

    public String getAdType() {
        return adType;
    }

    public String getYdext() {
        return yd_ext;
    }

    /**
     * Only an adCat of NATIVE_VIDEO creates a ListVideoAd; a missing video URL or cover image
     * records ERROR_VIDEO_URL_NULL on it instead of starting a preload.
     */
    public void checkAndInitListVideo() {
        String videoUrl = getStringExta("videourl", "");
        String coverUrl = getStringExta("coverimage", "");
        String adCat = getStringExta("adCat", NATIVE);
        boolean isListVideo = NATIVE_VIDEO.equals(adCat);
        if (isListVideo) {
            videoAd = new ListVideoAd(this, getClickDestinationUrl());
            if (TextUtils.isEmpty(videoUrl) || TextUtils.isEmpty(coverUrl)) {
                videoAd.recordError(NativeErrorCode.ERROR_VIDEO_URL_NULL.getCode() + "");
            } else {
                VideoCacheUtils.preloadVideo(videoAd, mContext);
            }
        }
    }

    /**
     * True only when the list video ad claims this particular view, so other views of the same ad
     * follow the normal click path.
     */
    private boolean isListVideo(View view) {
        return videoAd != null && videoAd instanceof ListVideoAd && ((ListVideoAd) videoAd).isVideo(view);
    }

    /**
     * Converts any non-null extra with String.valueOf, so a number extra such as 30 becomes "30".
     */
    private String getStringExta(String key, String defaultValue) {
        Object o = getExtra(key);
        if (o == null) {
            return defaultValue;
        }
        return String.valueOf(o);
    }

    /**
     * Stores the video ad under getVideoKey for native and rewarded video categories; the list
     * video click handler calls this before starting YouDaoListVideoActivity with the same key as
     * "creativeid".
     */
    public void putVideoCache() {
        String adCat = getStringExta("adCat", "NATIVE");
        if (NATIVE_VIDEO.equals(adCat) || REWARD_VIDEO.equals(adCat)) {
            NativeVideoAdCache.getInstance().putAd(getVideoKey(), videoAd);
        }
    }

    /**
     * Removes the entry that putVideoCache stored, using the same key.
     */
    public void removeVideoCache() {
        String adCat = getStringExta("adCat", "NATIVE");
        if (NATIVE_VIDEO.equals(adCat) || REWARD_VIDEO.equals(adCat)) {
            NativeVideoAdCache.getInstance().removeAd(getVideoKey());
        }
    }

    private static final String NATIVE_VIDEO = "NATIVE_VIDEO";
    private static final String REWARD_VIDEO = "REWARD_VIDEO";
    private static final String NATIVE = "NATIVE";

    /**
     * Always replaces videoAd with a new NativeVideoAd built from the NativeAd's original click
     * URL. The end card is checked first, so an ad with a video URL but neither end card HTML nor
     * URL (whitespace counts as empty) still fails with ERROR_END_CARD_NULL; the failure action
     * ends in getVideoKey so only receivers for this ad match it.
     */
    public void checkAndInitRewardedVideo() {
        String videoUrl = getStringExta("videourl", "");
        String endCardHtml = getStringExta("endcardhtml", "");
        String endCardUrl = getStringExta("endcardurl", "");
        videoAd = new NativeVideoAd(this, mNativeAd.getClickDestinationUrl());
        //endcard为空
        if ((TextUtils.isEmpty(endCardHtml) || TextUtils.isEmpty(endCardHtml.trim())) &&
                (TextUtils.isEmpty(endCardUrl) || TextUtils.isEmpty(endCardUrl.trim()))) {
            VideoBroadcastReceiver.sendErrorAction(mContext, "com.youdao.action.video.preload.fail" +
                    getVideoKey(), NativeErrorCode.ERROR_ENDCARD_NULL.getCode());
        } else if (TextUtils.isEmpty(videoUrl) || TextUtils.isEmpty(videoUrl.trim())) { //视频url为空判断
            VideoBroadcastReceiver.sendErrorAction(mContext, "com.youdao.action.video.preload.fail" +
                getVideoKey(), NativeErrorCode.ERROR_VIDEO_URL_NULL.getCode());

        } else {
            VideoCacheUtils.preloadVideo(videoAd, mContext);
        }

    }

    /**
     * Multi-line dump of the main fields and extras, one "name:value" pair per line, keyed by the
     * ResponseField names.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("\n");
        sb.append(ResponseField.TITLE.name).append(":").append(getTitle()).append("\n");
        sb.append(ResponseField.TEXT.name).append(":").append(getText()).append("\n");
        sb.append(ResponseField.ICON_IMAGE.name).append(":").append(getIconImageUrl()).append("\n");
        sb.append(ResponseField.MAIN_IMAGE.name).append(":").append(getMainImageUrl()).append("\n");
        sb.append(ResponseField.STAR_RATING.name).append(":").append(getStarRating()).append("\n");
        sb.append(ResponseField.RENDER_NAME.name).append(":").append(getRenderName()).append("\n");
        sb.append(ResponseField.CLICK_TRACKERS.name).append(":").append(getClickTrackers()).append("\n");
        sb.append(ResponseField.CLICK_DESTINATION.name).append(":").append(getClickDestinationUrl()).append("\n");
        sb.append(ResponseField.CALL_TO_ACTION.name).append(":").append(getCallToAction()).append("\n");
        sb.append("recordedImpression").append(":").append(mRecordedImpression).append("\n");
        sb.append("extras").append(":").append(getExtras());
        return sb.toString();
    }

    public String getMainImageUrl() {
        return this.mNativeAd.getMainImageUrl();
    }

    public String getIconImageUrl() {
        return this.mNativeAd.getIconImageUrl();
    }

    public String getClickDestinationUrl() {
        return this.clickUrl;
    }

    public String getRenderName() {
        return this.mNativeAd.getRenderName();
    }

    public String getCallToAction() {
        return this.mNativeAd.getCallToAction();
    }

    public String getTitle() {
        return this.mNativeAd.getTitle();
    }

    /**
     * Title for download UI, taken from the first non-empty of: the download info title, the
     * "appName" extra, the ad title, and finally the fixed text "推广". A non-String "appName" extra
     * makes the cast throw.
     */
    public String getDownloadTitle() {
        DownloadAppInfo downloadAppInfo = getDownloadAppInfo();
        if (downloadAppInfo != null && !TextUtils.isEmpty(downloadAppInfo.getAppTitle())) {
            return downloadAppInfo.getAppTitle();
        }
        String title = (String) mNativeAd.getExtra("appName");
        if (TextUtils.isEmpty(title)) {
            title = mNativeAd.getTitle();
        }
        if (TextUtils.isEmpty(title)) {
            title = "推广";
        }
        return title;
    }

    public String getText() {
        return this.mNativeAd.getText();
    }

    public String getWxMiniProgram() {
        return this.mNativeAd.getWxMiniProgram();
    }

    /**
     * Parses once and caches; when the raw info is empty nothing is cached and the next call tries
     * again.
     */
    public DownloadAppInfo getDownloadAppInfo() {
        if (downloadAppInfo == null) {
            String info = mNativeAd.getDownloadAppInfo();
            if (!TextUtils.isEmpty(info)) {
                downloadAppInfo = new DownloadAppInfo(info);
            }
        }

        return downloadAppInfo;
    }

    /**
     * Returns a fresh list each call, so callers can iterate while trackers are being pinged.
     */
    public List<String> getImpressionTrackers() {
        return new ArrayList(this.mYoudaoImpressionTrackers);
    }

    public List<String> getClickTrackers() {
        return new ArrayList(this.mYoudaoClickTrackers);
    }

    public Double getStarRating() {
        return this.mNativeAd.getStarRating();
    }

    public int getImpressionMinTimeViewed() {
        return this.mNativeAd.getImpressionMinTimeViewed();
    }

    public int getImpressionMinPercentageViewed() {
        return this.mNativeAd.getImpressionMinPercentageViewed();
    }

    public Object getExtra(String key) {
        return this.mNativeAd.getExtra(key);
    }

    public Map<String, Object> getExtras() {
        return this.mNativeAd.getExtras();
    }

    public boolean isOverridingImpressionTracker() {
        return this.mNativeAd.isOverridingImpressionTracker();
    }

    public boolean isOverridingClickTracker() {
        return this.mNativeAd.isOverridingClickTracker();
    }

    /**
     * Same preparation as prepare but without measuring the view or attaching click and touch
     * listeners, for hosts that route clicks themselves.
     */
    public void prepare_withNoBindClick(View view) {
        if (this.isDestroyed()) {
            return;
        }
        if (videoAd != null) {
            videoAd.prepare(view);
        }
        mNativeAd.prepare(view);
    }

    /**
     * Must run before clicks for touch coordinates and the view size to reach the click URLs.
     */
    public void prepare(View view) {
        if (this.isDestroyed()) {
            return;
        }
        //判读子类是否复写了此方法
        if (!isOverridingClickTracker()) {
            // A failure while walking the view tree is only logged, so the video and NativeAd
            // preparation below still run.
            try {
                getViewDisplayInfo(view);
                setOnClickListener(view, new ViewClickListener());
                // getViewDisplayInfo has already attached a touch listener; this replaces it with
                // another instance of the same kind on every view.
                setOnTouchListener(view, new ViewTouchListener());
            } catch (Exception e) {
                YouDaoLog.d("set onClickListener to view failed", e);
            }
        }
        if (videoAd != null) {
            videoAd.prepare(view);
        }
        mNativeAd.prepare(view);
    }

    /**
     * 记录展示
     *
     * @param view the ad's root view
     */
    public void recordImpression(View view) {
        // A null view gives the developer a visible Toast and records nothing.
        if (view == null) {
            Toast.makeText(mContext, "The parameter view of recordImpression method can not be null", Toast.LENGTH_LONG).show();
            return;
        }
        // Measures the view even on the brand path, so the size is available to later click URLs.
        getViewDisplayInfo(view);
        if (isBrand()) {
            brandImpression(view);
            return;
        }
        // For non-brand ads nothing is pinged here; the view and this response are handed to
        // ImpressionHelper, and the tracker requests are sent only from realRecordImpression.
        if (!getRecordedImpression() && !isDestroyed()) {
            if (isOverridingImpressionTracker()) {
                return;
            }
            if (selfContext.get() != null) {
                ImpressionHelper.trackImpression(selfContext.get(), view);
                ImpressionHelper.registerView(selfContext.get(), view, this);
            } else {
                YouDaoLog.e("NativeResponse recodeImpression context has been recycled");
            }
        }
    }

    /**
     * 上报展示
     *
     * @param view the ad's root view
     */
    public void realRecordImpression(View view) {
        if (!getRecordedImpression() && !isDestroyed()) {
            if (isOverridingImpressionTracker()) {
                return;
            }
            mRecordedImpression = true;
            for (String url : getImpressionTrackers()) {
                url = replaceYdext(url);
                TrackingPinger.hitTrackingEndpoint(appendImpressionInfo(new StringBuilder(url)));
            }
            mNativeAd.recordImpression();
            // Baseline for the imprCT interval sent by the click, CTA and deep-link reports.
            recordImpressionTime = System.currentTimeMillis();
            mYouDaoNativeEventListener.onNativeImpression(view, this);
        }
    }

    /**
     * Reports at once through realRecordImpression, without ImpressionHelper's visibility
     * handling.
     */
    public void recordImpressionStream(View view) {
        if (isBrand()) {
            brandImpression(view);
            return;
        }
        realRecordImpression(view);
    }

    /**
     * Marks the impression and notifies the listener without pinging any tracker URL and without
     * checking the override flag; returns true only for the call that did the marking.
     */
    public boolean tryRecordImpression(View view) {
        if (!getRecordedImpression() && !isDestroyed()) {
            mNativeAd.recordImpression();
            mRecordedImpression = true;
            mYouDaoNativeEventListener.onNativeImpression(view, this);
            return true;
        } else {
            return false;
        }
    }

    public void recordDeepLinkClk(boolean firstTime) {
        if (isDestroyed()) {
            return;
        }
        if (!mdeepLinkClicked) {
            try {
                long interval = System.currentTimeMillis() - recordImpressionTime;

                for (String urlString : mNativeAd.getDeepTrackers()) {
                    urlString = replaceYdext(urlString);
                    if (urlString.contains("?")) {
                        if (urlString.endsWith("&")) {
                            TrackingPinger.hitTrackingEndpoint(urlString +
                                    "imprCT=" + interval +
                                    "&firstTime=" + Boolean.toString(firstTime));
                        } else {
                            TrackingPinger.hitTrackingEndpoint(urlString +
                                    "&imprCT=" + interval +
                                    "&firstTime=" + Boolean.toString(firstTime));
                        }

                    } else {
                        TrackingPinger.hitTrackingEndpoint(urlString +
                                "?imprCT=" + interval +
                                "&firstTime=" + Boolean.toString(firstTime));
                    }
                }
            } catch (Exception e) {
                YouDaoLog.d("Failed to report DeepTracker to server", e);
            }

        }
        // Latched even when an exception cut the loop short, so remaining trackers are not retried
        // on a later call.
        mdeepLinkClicked = true;
    }

    public void recordCtaClk() {
        if (isDestroyed()) {
            return;
        }
        if (!mctaClicked) {
            try {
                long interval = System.currentTimeMillis() - recordImpressionTime;

                for (String urlString : mNativeAd.getCtaTrackers()) {
                    urlString = replaceYdext(urlString);
                    if (urlString.contains("?")) {
                        if (urlString.endsWith("&")) {
                            TrackingPinger.hitTrackingEndpoint(urlString +
                                    "imprCT=" + interval);
                        } else {
                            TrackingPinger.hitTrackingEndpoint(urlString +
                                    "&imprCT=" + interval);
                        }

                    } else {
                        TrackingPinger.hitTrackingEndpoint(urlString +
                                "?imprCT=" + interval);
                    }
                }
            } catch (Exception e) {
                YouDaoLog.d("Failed to report CtaTracker to server", e);
            }

        }
        mctaClicked = true;
    }

    /**
     * The NativeAd and the listener see every click, even offline. Offline the method returns
     * before mIsClicked is set, so a later click with network still sends the trackers.
     */
    public void recordClick(View view) {
        if (isDestroyed()) {
            return;
        }
        if (isBrand()) {
            brandClick(view);
            return;
        }
        NativeResponseCache.getInstance().cacheResponse(this);
        mNativeAd.handleClick(view);
        mYouDaoNativeEventListener.onNativeClick(view, this);
        if (!NetworkChecker.isNetworkAvailable(mContext)) {
            return;
        }
        // Click trackers are sent on the first online click only, unless a subclass handles click
        // tracking itself.
        if (!isClicked() && !isOverridingClickTracker()) {
            try {
                for (String url : getClickTrackerUrls()) {
                    url = replaceYdext(url);
                    TrackingPinger.hitTrackingEndpoint(url);
                }
            } catch (Exception e) {
                YouDaoLog.d("Failed to report ClickTracker to server", e);
            }
        }
        mIsClicked = true;
    }

    public String getYouDaoBid() {
        return getStringExta("ydBid", "");

    }

    public List<String> getClickTrackerUrls() {
        List<String> result = new ArrayList<>();

        long interval = System.currentTimeMillis() - recordImpressionTime;
        StringBuilder sb = new StringBuilder();
        for (String urlString : getClickTrackers()) {
            sb.append(urlString);
            urlString = sb.append(getSeparator(sb.toString()))
                    .append("imprCT=")
                    .append(interval)
                    .toString();
            urlString = appendClickInfo(urlString);
            result.add(urlString);
            sb.setLength(0);
        }
        return result;
    }

    /**
     * For a list video ad only the root view gets a listener, which opens the full-screen list
     * video activity; its children keep theirs. Otherwise the listener, which may be null to
     * clear, is set on every view in the tree except a ListMediaView and its descendants.
     */
    private void setOnClickListener(View view, View.OnClickListener clickListener) {
        if (videoAd != null && videoAd instanceof ListVideoAd) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    videoAd.getNativeResponse().putVideoCache();
                    Intent intent = new Intent(mContext, YouDaoListVideoActivity.class);
                    intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("videourl", videoAd.getVideoUrl());
                    intent.putExtra("creativeid", videoAd.getNativeResponse().getVideoKey());
                    intent.putExtra("URL", videoAd.getClkUrl());
                    intent.putExtra("mediaview_fullscreen", false);
                    mContext.startActivity(intent);
                }
            });
            return;
        }
        boolean isListMedia = view instanceof ListMediaView;
        if (!isListMedia) {
            view.setOnClickListener(clickListener);
        }
        if (view instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) view;
            if (!isListMedia) {
                for (int i = 0; i < parent.getChildCount(); i++) {
                    View child = parent.getChildAt(i);
                    setOnClickListener(child, clickListener);
                }
            }
        }
    }

    /**
     * Unlike the click version this walks into every child, including ListMediaView subtrees; null
     * clears the listeners.
     */
    private void setOnTouchListener(View view, View.OnTouchListener touchListener) {
        if (view == null) {
            return;
        }
        view.setOnTouchListener(touchListener);
        if (view instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) view;
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                setOnTouchListener(child, touchListener);
            }
        }
    }

    /**
     * Listeners are removed only when this class attached them, i.e. when click tracking is not
     * overridden.
     */
    public void clear(View view) {
        if (!isOverridingClickTracker()) {
            setOnClickListener(view, null);
            setOnTouchListener(view, null);
        }
        this.mNativeAd.clear(view);
    }

    /**
     * Idempotent; swaps the host listener for YouDaoNative.EMPTY_EVENT_LISTENER so callbacks still
     * in flight reach a no-op instead of the host.
     */
    public void destroy() {
        if (this.isDestroyed()) {
            return;
        }
        this.mYouDaoNativeEventListener = YouDaoNative.EMPTY_EVENT_LISTENER;
        mNativeAd.destroy();
        this.mIsDestroyed = true;
    }

    public void loadMainImage(ImageView imageView) {
        loadImageView(getMainImageUrl(), imageView);
    }

    public void loadIconImage(ImageView imageView) {
        loadImageView(getIconImageUrl(), imageView);
    }

    /**
     * Only String extras are treated as image URLs; other types are ignored.
     */
    public void loadExtrasImage(String key, ImageView imageView) {
        Object image = getExtra(key);
        if (image != null && image instanceof String) {
            loadImageView((String) image, imageView);
        }
    }

    private void loadImageView(String url, ImageView mainImageView) {
        ImageViewService.loadImageView(url, mainImageView);
    }

    private void dealClick(View view) {
        openClickDestinationUrl(view);
    }

    /**
     * Rebinds both contexts, e.g. when the same response is shown in a new Activity; a null
     * context leaves the old ones in place.
     */
    public void bindContext(Context context) {
        if (context == null) {
            return;
        }
        selfContext = new WeakReference<>(context);
        mContext = context.getApplicationContext();
    }

    /**
     * Wraps the single click URL in an iterator and takes it before the resolver runs, so the
     * resolver finds nothing pending. Checks run in order: list video, deep link, resolution when
     * the SDK browser is off, direct browser in quick mode for non-APK ads, otherwise resolution
     * first.
     */
    private void openClickDestinationUrl(View view) {
        if (getClickDestinationUrl() == null) {
            return;
        }

        Iterator<String> urlIterator = Arrays.asList(getClickDestinationUrl()).iterator();

        ClickUrlResolver clickUrlResolver = new ClickUrlResolver(this.mContext, urlIterator, null, this);
        String url = urlIterator.next();

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (isListVideo(view)) {
            ((ListVideoAd) videoAd).handleClick(mContext, this, view);
            return;
        }

        if (DeepLinkUtils.openDeepLink(mContext, deeplink, adPackageName)) {
            return;
        }

        // Resolution still runs with the SDK browser off, so the resolver can open a deep link or
        // start an APK download.
        if (!YouDaoAd.getYouDaoOptions().isSdkBrowserOpenLandpageEnabled()) {
            UrlResolutionTask.getResolvedUrl(url, clickUrlResolver);
            return;
        }

        if (YouDaoAd.getYouDaoOptions().isOpenLandPageViewinQuickMode() && !isDownloadApk()) {
            YouDaoBrowser.open(mContext, url, this);
        } else {
            UrlResolutionTask.getResolvedUrl(url, clickUrlResolver);
        }
    }

    /**
     * Callback for UrlResolutionTask: it stores the resolved URL as destUrl, retries the deep
     * link, resolves any further pending URLs, and finally either downloads the APK or opens the
     * SDK browser.
     */
    public static class ClickUrlResolver implements UrlResolutionTask.UrlResolutionCallback {
        public final Context appContext;
        public final Iterator<String> pendingUrls;
        public NativeResponse response;

        public ClickUrlResolver(Context context, Iterator<String> pendingUrls, PlaceholderViewGroup placeholderViewGroup, NativeResponse response) {
            this.appContext = context.getApplicationContext();
            this.pendingUrls = pendingUrls;
            new SoftReference(placeholderViewGroup);
            this.response = response;
        }

        @Override
        public void onUrlResolved(String url, String originUrl) {
            this.response.setDestUrl(url);
            if (DeepLinkUtils.openDeepLink(appContext, this.response.deeplink, this.response.adPackageName)) {
                return;
            }

            if (this.pendingUrls.hasNext()) {
                UrlResolutionTask.getResolvedUrl(this.pendingUrls.next(), this);
                return;
            }
            // The APK test uses the URL before resolution together with adType, while the download
            // itself uses the resolved URL.
            if (DeepLinkUtils.isApkUrl(originUrl, this.response.adType)) {
                if (YouDaoAd.getYouDaoOptions().isSdkDownloadApkEnabled()) {
                    Log.i("NativeResponse", "begin download apk...:" + url);
                    AppDownloadManager.getInstance().startDownload(this.appContext, url, this.response);
                }
            } else if (YouDaoAd.getYouDaoOptions().isSdkBrowserOpenLandpageEnabled()) {
                YouDaoBrowser.open(this.appContext, url, this.response);
            }

        }

        @Override
        public void onUrlResolveFailed() {
            YouDaoLog.d("Failed to resolve URL for click............");
        }
    }

    /**
     * Attached to the view tree by prepare; routes each tap to the non-interstitial handleClick.
     */
    public class ViewClickListener implements View.OnClickListener {

        public ViewClickListener() {
        }

        public void onClick(View v) {
            NativeResponse.this.handleClick(v);
        }
    }

    public void handleClick(View view) {
        this.handleClick(view, false);
    }

    /**
     * Order matters: a launched mini program or a successful deep link records the click and ends
     * the flow, so download and browser handling are skipped. Offline, non-brand clicks are
     * dropped with a Toast unless landing pages are allowed without network, and then no click is
     * recorded. A plain page is opened here only when the SDK browser and quick mode are both on;
     * otherwise the host can check isOpenLandingPageWithCustomizedBrowser.
     */
    private void handleClick(View view, boolean isInterstitial) {
        if (this.isDestroyed()) {
            return;
        }
        if (isOverridingClickTracker()) {
            return;
        }
        if (WxHelper.launchWxMiniProgram(mContext, getWxMiniProgram())) {
            isWxMiniProgramLaunched = true;
            recordClick(view);
            return;
        }
        isWxMiniProgramLaunched = false;
        if (DeepLinkUtils.openDeepLink(mContext, deeplink, adPackageName)) {
            isDeeplinkSuccess = true;
            recordDeepLinkClk(false);
            recordClick(view);
            return;
        }
        isDeeplinkSuccess = false;
        if (!NetworkChecker.isNetworkAvailable(mContext) && !isBrand() && !YouDaoAd.getYouDaoOptions().isOpenLandPageWithNoNet()) {
            Toast.makeText(mContext, nativeIndividualDownloadOptions.getNetworkOutTip(), Toast.LENGTH_LONG).show();
            return;
        }
        recordClick(view);

        if (isDownloadApk()) {//是下载包
            handleDownloadTypeClick(view, isInterstitial);
        } else if (isListVideo(view)) {
            ((ListVideoAd) videoAd).handleClick(mContext, this, view);
        } else {
            if (YouDaoAd.getYouDaoOptions().isSdkBrowserOpenLandpageEnabled() && YouDaoAd.getYouDaoOptions().isOpenLandPageViewinQuickMode()) {
                YouDaoBrowser.open(this.mContext, getClickDestinationUrl(), this);
            }
        }
    }

    /**
     * 已安装则直接打开应用；否则按确认弹窗配置决定是否先弹窗再处理点击
     */
    private void handleDownloadTypeClick(View view, boolean isInterstitial) {
        // An installed app is launched directly, with no confirm dialog and no download.
        if (CommonUtils.isPackageInstalled(adPackageName, mContext)) {//检测安装状态 先
            Intent launchIntent = mContext.getPackageManager().getLaunchIntentForPackage(adPackageName);
            mContext.startActivity(launchIntent);
            return;
        }

        // With the global dialog switch off, the per-ad showConfirmDialog value is ignored.
        if (!nativeIndividualDownloadOptions.isConfirmDialogEnabled()) {
            dealClick(view);
            return;
        }

        if ("00".equals(showConfirmDialog)) {
            dealClick(view);
        } else if ("01".equals(showConfirmDialog)) {
            if (DeviceInfo.NetworkType.WIFI == DeviceInfo.getInstance(mContext).getNetworkType()) {
                dealClick(view);
            } else {
                showNotWifiDialog(view, isInterstitial);
            }
        } else {
            showNotWifiDialog(view, isInterstitial);
        }
    }

    /**
     * Picks the dialog host: the view's own context when it is an Activity, else the caller's
     * context held weakly. When that has been collected the click is logged and dropped.
     */
    private void showNotWifiDialog(View view, final boolean isInterstitial) {
        if (view == null) {
            if (selfContext.get() == null) {
                YouDaoLog.e("NativeResponse handleClick context has recycled");
                return;
            }
            showDialogClick(view, selfContext.get(), isInterstitial);

        } else {
            Context context = view.getContext();
            if (context instanceof Activity) {
                showDialogClick(view, context, isInterstitial);
            } else if (selfContext.get() != null) {
                showDialogClick(view, selfContext.get(), isInterstitial);
            } else {
                YouDaoLog.e("NativeResponse handleClick context has recycled");
            }
        }
    }

    /**
     * Without valid download info the dialog is skipped and the download starts at once. For
     * interstitials both confirming and dismissing broadcast the same confirm-dialog action.
     */
    private void showDialogClick(final View view, final Context context, final boolean isInterstitial) {
        DownloadAppInfo downloadAppInfo = getDownloadAppInfo();
        if (downloadAppInfo == null || downloadAppInfo.isInvalid()) {

            dealClick(view);
            return;
        }

        final DownloadDialog dialog = new DownloadDialog(context, downloadAppInfo);
        dialog.setDownloadClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dealClick(view);
                if (isInterstitial) {
                    InterstitialForwardingBroadcastReceiver
                            .broadcastAction(context, "com.youdao.action.confirmDialog.clicked");
                }
                if (mYouDaoConfirmDialogClickListener != null) {
                    mYouDaoConfirmDialogClickListener.onPositiveButtonClick(NativeResponse.this);
                }
                dialog.setOnDismissListener(null);
                dialog.dismiss();
            }
        });
        // The positive button clears this listener before it calls dismiss, so this runs only
        // when the dialog is closed without confirming.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (isInterstitial) {
                    InterstitialForwardingBroadcastReceiver
                            .broadcastAction(context, "com.youdao.action.confirmDialog.clicked");
                }
                if (mYouDaoConfirmDialogClickListener != null) {
                    mYouDaoConfirmDialogClickListener.onNegativeButtonClick(NativeResponse.this);
                }
            }
        });
        dialog.show();
    }

    /**
     * Returns false so the click listeners still receive the gesture. ACTION_MASK strips the
     * pointer index so multi-touch variants match the same cases.
     */
    public class ViewTouchListener implements View.OnTouchListener {
        public ViewTouchListener() {
        }

        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downY = event.getRawY();
                    break;
                case MotionEvent.ACTION_UP:
                    upX = event.getRawX();
                    upY = event.getRawY();
                    // Applies the offsets to the landing URL at finger release, before the click
                    // listener fires.
                    clickUrl = appendClickInfo(clickUrl);
                    break;
            }
            return false;
        }
    }

    /**
     * The measurement is posted to the view's message queue so it runs after layout; until then
     * the width, height and position are still 0.
     */
    private void getViewDisplayInfo(final View view) {
        if (view != null) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    displayWidth = view.getWidth();
                    displayHeight = view.getHeight();
                    int[] location = new int[2];
                    view.getLocationOnScreen(location);
                    left = location[0];
                    top = location[1];
                }
            });
            setOnTouchListener(view, new ViewTouchListener());
        }
    }

    private String getSeparator(String clickDestUrl) {
        if (clickDestUrl == null) {
            return "";
        }
        if (clickDestUrl.contains("?")) {
            if (clickDestUrl.endsWith("&")) {
                return "";
            }
            return "&";
        } else {
            return "?";
        }
    }

    /**
     * Replaces the size and offset placeholders; offsets are raw coordinates minus the view's
     * screen position and print as floats, e.g. downX 150 and left 10 give "140.0".
     */
    private String appendClickInfo(String landingPageUrl) {
        if (landingPageUrl != null) {
            landingPageUrl = landingPageUrl.replace(AD_WIDTH, String.valueOf(displayWidth))
                    .replace(AD_HEIGHT, String.valueOf(displayHeight))
                    .replace(CLICK_DOWN_X, String.valueOf(downX - left))
                    .replace(CLICK_DOWN_Y, String.valueOf(downY - top))
                    .replace(CLICK_UP_X, String.valueOf(upX - left))
                    .replace(CLICK_UP_Y, String.valueOf(upY - top));
        }
        return landingPageUrl;
    }

    /**
     * Query fragment with the measured size, e.g. "dp_w=320&dp_h=50".
     */
    private String getDisplayWH() {
        return "dp_w=" + displayWidth + "&dp_h=" + displayHeight;
    }

    public boolean getRecordedImpression() {
        return this.mRecordedImpression;
    }

    /**
     * Gives the resolved landing URL once ClickUrlResolver has run, otherwise the click URL.
     */
    public String getDestUrl() {
        return TextUtils.isEmpty(destUrl) ? getClickDestinationUrl() : destUrl;
    }

    public boolean isClicked() {
        return this.mIsClicked;
    }

    public boolean isDestroyed() {
        return this.mIsDestroyed;
    }

    private void setDestUrl(String destUrl) {
        this.destUrl = destUrl;
    }

    /**
     * Decided from the current click URL and adType by DeepLinkUtils.
     */
    public boolean isDownloadApk() {
        return DeepLinkUtils.isApkUrl(getClickDestinationUrl(), adType);
    }

    public boolean isDownloadApkLandpageLink() {
        return DeepLinkUtils.isAppDownloadType(adType);
    }

    /**
     * Runs the normal click first, then the CTA trackers; the CTA report is still sent when
     * handleClick returned early because click tracking is overridden.
     */
    public void handleCta(View view) {
        handleClick(view);
        recordCtaClk();
    }

    /**
     * Passing true makes the confirm dialog broadcast its outcome for the interstitial.
     */
    public void handleInterstitialClick(View mView) {
        handleClick(mView, true);

    }

    /**
     * True when the host must open clickUrl itself: it is non-empty, the SDK browser is off, the
     * ad is no APK download, the last click neither launched a mini program nor opened a deep
     * link, and the view is not a media view.
     */
    public boolean isOpenLandingPageWithCustomizedBrowser(View view) {
        return !TextUtils.isEmpty(clickUrl) && !YouDaoAd.getYouDaoOptions().isSdkBrowserOpenLandpageEnabled() && !isDownloadApk()
                && !isWxMiniProgramLaunched && !isDeeplinkSuccess
                && !(view instanceof MediaView) && !(view instanceof ListMediaView);
    }

    public String getShowConfirmDialog() {
        return this.showConfirmDialog;
    }

    public String getCostType() {
        return costType;
    }

    public String getDeeplink() {
        return deeplink;
    }

    /**
     * Brand ads are those whose cost type extra is exactly "BRAND"; they report through
     * BrandTrackerMgr.
     */
    public boolean isBrand() {
        return "BRAND".equals(costType);
    }

    public long getTimeOut() {
        return timeOut;
    }

    /**
     * Sends the click trackers through BrandTrackerMgr without the network check and without
     * setting mIsClicked.
     */
    public void brandClick(View view) {
        if (isDestroyed()) {
            return;
        }
        if (isOverridingClickTracker()) {
            return;
        }
        BrandTrackerMgr.getInstance().brandRecordClick(getClickTrackers(), this);
        NativeResponseCache.getInstance().cacheResponse(this);
        mNativeAd.handleClick(view);
        mYouDaoNativeEventListener.onNativeClick(view, this);

    }

    /**
     * Caches the creative id for this ad unit before reporting. This method itself does not
     * consult or set mRecordedImpression, though it does stamp recordImpressionTime.
     */
    public void brandImpression(View view) {

        if (isDestroyed()) {
            return;
        }
        if (isOverridingImpressionTracker()) {
            return;
        }
        CacheAdUtil.cacheCreativeId(this, creativeId, mContext, adUnitId);
        BrandTrackerMgr.getInstance().brandRecordImpression(this, mContext);
        mNativeAd.recordImpression();
        recordImpressionTime = System.currentTimeMillis();
        mYouDaoNativeEventListener.onNativeImpression(view, this);
    }

    /**
     * With an empty yd_ext the URL is returned untouched, so any YD_EXT token stays in it.
     */
    public String replaceYdext(String url) {
        if (TextUtils.isEmpty(yd_ext)) {
            return url;
        }
        if (!TextUtils.isEmpty(url)) {
            return url.replace(NativeVideoAd.YD_EXT, yd_ext);
        }
        return url;
    }

    public String appendImpressionInfo(StringBuilder builder) {
        if (builder == null) {
            return "";
        }
        return builder.append(getSeparator(builder.toString()))
                .append(getDisplayWH()).toString();
    }

    /**
     * Plain concatenation, e.g. creativeId "abc" and time 12345 give "abc12345"; a null creativeId
     * gives "null12345".
     */
    public String getVideoKey() {
        return creativeId + time;
    }


    /**
     * Field names of an ad response, each with the key string used to look it up and whether it is
     * required; only IMPRESSION_TRACKER is required.
     */
    public enum ResponseField {
        IMPRESSION_TRACKER("imptracker", true),
        CLICK_TRACKER("clktracker", false),
        CLICK_TRACKERS("clktrackers", false),
        TITLE("title", false),
        TEXT("text", false),
        MAIN_IMAGE("mainimage", false),
        ICON_IMAGE("iconimage", false),
        CLICK_DESTINATION("clk", false),
        FALLBACK("fallback", false),
        CALL_TO_ACTION("ctaText", false),
        RENDER_NAME("styleName", false),
        STAR_RATING("starrating", false),
        DEEPTRACKER("dptrackers", false),
        CTATRACKER("ctatrackers", false),
        INVOKE_TRACKERS("invokeTrackers", false),
        APP_DOWNLOAD_TRACKERS("apkDownloadTrackers", false),
        IMPRESSION_MONITOR_URLS("monitorImprUrls", false),
        CLICK_MONITOR_URLS("monitorClickUrls", false),
        WX_MINI_PROGRAM("wxMiniProgram", false),
        DOWNLOAD_APP_INFO("downloadAppInfo", false);
        public final String name;
        public final boolean required;
        /**
         * Filled by the static block below rather than by the constructor, because enum constants
         * are built before other static fields are initialized and the set would still be null
         * there.
         */
        public static final Set<String> requiredKeys = new HashSet();

        ResponseField(String name, boolean required) {
            this.name = name;
            this.required = required;
        }

        /**
         * Linear search over the constants by key; returns null for an unknown or null key.
         */
        public static NativeResponse.ResponseField from(String name) {
            NativeResponse.ResponseField[] fields = values();
            int count = fields.length;

            for (int i = 0; i < count; ++i) {
                NativeResponse.ResponseField field = fields[i];
                if (field.name.equals(name)) {
                    return field;
                }
            }

            return null;
        }

        static {
            NativeResponse.ResponseField[] fields = values();
            int count = fields.length;

            for (int i = 0; i < count; ++i) {
                NativeResponse.ResponseField field = fields[i];
                if (field.required) {
                    requiredKeys.add(field.name);
                }
            }

        }
    }

    /**
     * The new options are initialized with this response before they take effect; null keeps the
     * current ones.
     */
    public void setNativeIndividualDownloadOptions(NativeIndividualDownloadOptions nativeIndividualDownloadOptions) {
        if (nativeIndividualDownloadOptions == null) {
            return;
        }
        nativeIndividualDownloadOptions.init(this, mContext);
        this.nativeIndividualDownloadOptions = nativeIndividualDownloadOptions;
    }

    public ApkDownloadDialogConfig getIDownloadOptions() {
        return nativeIndividualDownloadOptions;
    }

    /**
     * No null check; calling this after destroy replaces the empty listener installed there.
     */
    public void setNativeEventListener(YouDaoNative.YouDaoNativeEventListener youDaoNativeEventListener) {
        this.mYouDaoNativeEventListener = youDaoNativeEventListener;
    }

    public void setDownloadDialogListener(YouDaoNative.YouDaoConfirmDialogClickListener youDaoConfirmDialogClickListener) {
        this.mYouDaoConfirmDialogClickListener = youDaoConfirmDialogClickListener;
    }

    /**
     * These getters return the live sets from the NativeAd, not copies.
     */
    public Set<String> getMInvokeTrackers() {
        return mInvokeTrackers;
    }

    public Set<String> getMApkDownloadTrackers() {
        return mApkDownloadTrackers;
    }

    public Set<String> getMMonitorImpressionUrls() {
        return mMonitorImpressionUrls;
    }

    public Set<String> getMMonitorClickUrls() {
        return mMonitorClickUrls;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getCreativeId() {
        return creativeId;
    }

    /**
     * Changing the creative id also changes getVideoKey, so putVideoCache and removeVideoCache
     * must run with the same value to address the same cache entry.
     */
    public void setCreativeId(String creativeId) {
        this.creativeId = creativeId;
    }

    public String getAdPackageName() {
        return adPackageName;
    }

    public long getTime() {
        return time;
    }

    public NativeVideoAd getVideoAd() {
        return videoAd;
    }
}
