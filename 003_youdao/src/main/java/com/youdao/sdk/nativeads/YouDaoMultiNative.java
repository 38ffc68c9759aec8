/*
 * Requests batches of native ads for one ad unit and delivers them to a network listener. When the
 * network is up, the entry points build a URL with MultiNativeUrlGenerator and download it;
 * JsonResponseListener and AdResponseListener handle the reply. When the network is down,
 * dealCachedAd loads stored responses instead. The context is held weakly, and each path fetches
 * it through getContextOrDestroy, which destroys the instance once the context is gone. Creative
 * ids of delivered ads build up in creativeIdsColllection and are sent with the next URL;
 * makeRequest clears them first, while refreshRequest keeps them.
 */
package com.youdao.sdk.nativeads;

import android.content.Context;
import android.view.View;

import com.youdao.sdk.common.NativeIndividualDownloadOptions;
import com.youdao.sdk.common.YouDaoAd;
import com.youdao.sdk.common.YoudaoSDK;
import com.youdao.sdk.common.logging.YouDaoLog;
import com.youdao.sdk.other.ActivityChecker;
import com.youdao.sdk.other.CustomEventLoader;
import com.youdao.sdk.other.ListUtils;
import com.youdao.sdk.other.NativeAd;
import com.youdao.sdk.other.NetworkChecker;
import com.youdao.sdk.other.HttpBodies;
import com.youdao.sdk.other.TaskExecutor;
import com.youdao.sdk.other.TrackingPinger;
import com.youdao.sdk.other.TrackingRequest;
import com.youdao.sdk.other.TrackingState;
import com.youdao.sdk.other.UrlUtils;
import com.youdao.sdk.other.HttpResponse;
import com.youdao.sdk.other.ExtraKey;
import com.youdao.sdk.other.RequestDispatcher;

import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YouDaoMultiNative {

    /**
     * Weak so this object does not keep the caller's Context from being collected; once it is
     * cleared, getContextOrDestroy tears the instance down.
     */
    private final WeakReference<Context> mContext;
    final String mAdUnitId;
    /**
     * Package-visible so the response listeners can report to it; destroy swaps in
     * EMPTY_NETWORK_LISTENER.
     */
    YouDaoMultiNativeNetworkListener mYouDaoNativeNetworkListener;
    YouDaoNative.YouDaoNativeEventListener mYouDaoNativeEventListener;
    YouDaoNative.YouDaoConfirmDialogClickListener mYouDaoConfirmDialogClickListener;

    Map<String, Object> mLocalExtras;
    NativeIndividualDownloadOptions mNativeIndividualDownloadOptions;
    /**
     * Set from RequestParameters in loadNativeAd; a call without parameters keeps the previous
     * value.
     */
    private boolean uploadLastCreativeIds;
    /**
     * Copied into the local extras under native_command_iscached by setLocalExtras.
     */
    private boolean isResourceCached;
    /**
     * Written by JsonResponseListener from the LASTBRANDREQUEST response header.
     */
    int lastBrandRequest = 0;

    public interface YouDaoMultiNativeNetworkListener {
        void onNativeLoad(NativeAds nativeResponses);

        void onNativeFail(NativeErrorCode errorCode);
    }

    public interface YouDaoMultiNativeEventListener {
        /**
         * 广告展示上报成功事件
         */
        void onNativeImpression(View view, List<NativeResponse> nativeAdInfos);

        /**
         * 广告点击
         */
        void onNativeClick(View view, NativeResponse nativeAdInfo);
    }

    public void setMultiNativeEventListener(final YouDaoNative.YouDaoNativeEventListener youDaoNativeEventListener) {
        // A null argument is replaced with the empty listener, so callers never need a null check.
        mYouDaoNativeEventListener = youDaoNativeEventListener != null ?
                youDaoNativeEventListener :
                YouDaoNative.EMPTY_EVENT_LISTENER;
    }

    public void setMultiConfirmDialogClickListener(final YouDaoNative.YouDaoConfirmDialogClickListener youDaoConfirmDialogClickListener) {
        mYouDaoConfirmDialogClickListener = youDaoConfirmDialogClickListener != null ?
                youDaoConfirmDialogClickListener :
                YouDaoNative.EMPTY_CONFIRMCLICK_LISTENER;
    }


    /**
     * Used after destroy; it destroys any ads still delivered, since no caller will use them, and
     * ignores failures.
     */
    public static final YouDaoMultiNativeNetworkListener EMPTY_NETWORK_LISTENER = new YouDaoMultiNativeNetworkListener() {
        @Override
        public void onNativeLoad(NativeAds nativeResponses) {
            nativeResponses.destroy();
        }

        @Override
        public void onNativeFail(NativeErrorCode errorCode) {
        }
    };

    /**
     * All three arguments are required; a null argument throws IllegalArgumentException before any
     * state is set.
     */
    public YouDaoMultiNative(Context context, String adUnitId, YouDaoMultiNativeNetworkListener networkListener) {
        if (context == null) {
            throw new IllegalArgumentException("Context may not be null.");
        }

        if (adUnitId == null) {
            throw new IllegalArgumentException("AdUnitId may not be null.");
        }

        if (networkListener == null) {
            throw new IllegalArgumentException("YouDaoNativeNetworkListener may not be null.");
        }

        TrackingPinger.initUserAgent(context);
        ActivityChecker.checkActivities(context);

        mContext = new WeakReference<Context>(context);
        mAdUnitId = adUnitId;
        mYouDaoNativeNetworkListener = networkListener;
        mYouDaoNativeEventListener = YouDaoNative.EMPTY_EVENT_LISTENER;
        mYouDaoConfirmDialogClickListener = YouDaoNative.EMPTY_CONFIRMCLICK_LISTENER;
        RequestDispatcher.init(context);
        // Invalid cached ads for this unit are dropped at construction, before any offline
        // fallback can read them.
        CacheAdUtil.removeInvalide(context, adUnitId);
    }

    /** 当客户端无网络时，尝试读取本地广告 */
    private void dealCachedAd(Integer sequenceNumber, Integer requestAdNumber) {
        // Offline path: each cached response is loaded through CustomEventLoader, and the results
        // are gathered into one NativeAds delivery.
        if (mYouDaoNativeNetworkListener == null) {
            return;
        }
        // The context may be null here if it was just lost; the cache lookup receives it as is.
        List<HttpResponse> reponses = CacheAdUtil.getAdCache(getContextOrDestroy(), mAdUnitId, sequenceNumber, requestAdNumber);
        if (reponses == null || reponses.isEmpty()) {
            // 如果没有从网络拉取到广告且没有本地广告缓存
            mYouDaoNativeNetworkListener.onNativeFail(NativeErrorCode.CONNECTION_ERROR);
            return;
        }

        final List<NativeResponse> adList = new ArrayList<NativeResponse>();
        // Counts loads not yet finished; each success or failure callback decrements it exactly
        // once.
        final AtomicInteger pending = new AtomicInteger(reponses.size());

        for (int i = 0; i < reponses.size(); i++) {
            final HttpResponse httpCacheResponse = reponses.get(i);
            CustomEventNative.CustomEventNativeListener customEventNativeListener = new CustomEventNative.CustomEventNativeListener() {
                @Override
                public void onNativeAdLoaded(NativeAd ad) {
                    pending.decrementAndGet();
                    final Context context = getContextOrDestroy();
                    if (context == null) {
                        return;
                    }

                    final NativeResponse response =
                            new NativeResponse(context, mAdUnitId, ad, mYouDaoNativeEventListener,
                                    mYouDaoConfirmDialogClickListener);
                    adList.add(response);
                    // Delivers once every response has loaded, or once the last outstanding load
                    // finishes. For example, with 3 responses where the first fails and two
                    // succeed, pending goes 2, 1, 0, and 2 ads are delivered on the final success.
                    if ((adList.size() == reponses.size()) || (pending.get() <= 0)) {
                        NativeAds nativeAds = new NativeAds(context, adList, mAdUnitId);
                        creativeIdsColllection.add(nativeAds);
                        mYouDaoNativeNetworkListener.onNativeLoad(nativeAds);
                    }
                }

                @Override
                public void onNativeAdFailed(NativeErrorCode errorCode) {
                    pending.decrementAndGet();
                    // When the last outstanding load fails, the ads that did load are delivered;
                    // if none loaded, it falls back to the failure URL from the header of the
                    // response whose load failed last.
                    if (pending.get() <= 0) {
                        final Context context = mContext.get();
                        if (context != null && !adList.isEmpty()) {
                            NativeAds nativeAds = new NativeAds(context, adList, mAdUnitId);
                            creativeIdsColllection.add(nativeAds);
                            mYouDaoNativeNetworkListener.onNativeLoad(nativeAds);
                        } else {
                            requestNativeAd(httpCacheResponse.getHeader(ExtraKey.FAIL_URL));
                        }
                    }
                }
            };
            // The context is checked on each pass; if it is gone, the remaining responses are not
            // loaded.
            final Context context = getContextOrDestroy();
            if (context == null) {
                return;
            }
            CustomEventLoader.loadNativeAd(context, mLocalExtras, httpCacheResponse, customEventNativeListener, mAdUnitId);
        }
    }

    /**
     * The URL is split into base and query for the request; a malformed URL or other exception is
     * logged and reported as UNSPECIFIED.
     */
    private void downloadJson(final String urlString, final long startTime) {
        TrackingRequest trackingRequest = new TrackingRequest(new JsonResponseListener(this, startTime));
        try {
            String baseUrl = UrlUtils.getBaseUrl(urlString);
            String query = UrlUtils.getQueryPart(urlString);
            TaskExecutor.executeOnMainThread(trackingRequest, new URL(baseUrl), query);
        } catch (Exception ex) {
            YouDaoLog.d("Failed to download json", ex);
            mYouDaoNativeNetworkListener.onNativeFail(NativeErrorCode.UNSPECIFIED);
        }
    }

    /**
     * 统计请求该创意时的creative_id
     */
    final void uploadLastCreativeId() {
        // Acts only while the last parameters given to loadNativeAd asked for creative id upload.
        if (uploadLastCreativeIds) {
            CacheAdUtil.cacheCreativeId(null, "0", getContextOrDestroy(), mAdUnitId);
        }
    }

    /**
     * 缓存命令广告
     */
    final void cacheBrand(final HttpResponse response) {
        JSONArray jsonArray = null;
        try {
            // The body must be a JSON array; any other body is logged and nothing is cached.
            jsonArray = new JSONArray(HttpBodies.readBodyAsString(response));
        } catch (JSONException e) {
            YouDaoLog.d("Failed to parse json", e);
        }
        if (jsonArray == null) {
            return;
        }
        JSONObject json;
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                json = jsonArray.getJSONObject(i);
                // Each stored entry is marked not cached and keyed by its MAGIC_NO; COST_TYPE is
                // optional, and org.json optString gives "" when it is absent.
                json.put("native_command_iscached", false);
                String type = null;
                try {
                    type = json.optString(ExtraKey.COST_TYPE.getKey());
                } catch (Exception e) {
                    // ignore
                }
                CacheAdUtil.updateCache(type, json.getString(ExtraKey.MAGIC_NO.getKey()),
                        json.toString(), null, mContext.get(), mAdUnitId);
            } catch (JSONException e) {
                // An entry missing MAGIC_NO, or one that is not an object, is skipped without
                // stopping the rest of the array.
                YouDaoLog.d("Failed to parse json", e);
            }
        }
    }

    public void destroy() {
        mContext.clear();
        // Late callbacks from requests still in flight go to the empty listeners after this point.
        mYouDaoNativeNetworkListener = EMPTY_NETWORK_LISTENER;
        mYouDaoNativeEventListener = YouDaoNative.EMPTY_EVENT_LISTENER;
        TrackingState.getInstance().reset();
    }

    public void setLocalExtras(final Map<String, Object> extras) {
        // The map is copied, so later changes to the caller's map have no effect; extras must not
        // be null, because the HashMap copy constructor throws on null.
        mLocalExtras = new HashMap<String, Object>(extras);

        mLocalExtras.put("native_command_iscached", this.isResourceCached);
    }

    public void setAdResourceCached(final boolean isResourceCached) {
        this.isResourceCached = isResourceCached;
        // This replaces any extras set earlier with just the cached flag, so call this first and
        // setLocalExtras afterwards to keep both.
        setLocalExtras(new HashMap<String, Object>());
    }

    public void refreshRequest(int requestAdNumber) {
        refreshRequest(null, requestAdNumber);
    }

    public void refreshRequest(final RequestParameters requestParameters, int requestAdNumber) {
        // Unlike makeRequest, this keeps the collected creative ids, so they are sent with the
        // refreshed request; offline, it falls back to the cache with sequence number 0.
        if (NetworkChecker.isNetworkAvailable(mContext.get())) {
            makeRequest(new LoadRequest(requestParameters, requestAdNumber));
        } else {
            dealCachedAd(0, requestAdNumber);
        }
    }

    public void makeRequest(int requestAdNumber) {
        makeRequest(null, requestAdNumber);
    }

    public void makeRequest(final RequestParameters requestParameters, int requestAdNumber) {
        // Clearing first means a fresh request sends no creative ids from earlier loads.
        creativeIdsColllection.empty();
        if (NetworkChecker.isNetworkAvailable(mContext.get())) {
            makeRequest(new LoadRequest(requestParameters, requestAdNumber));
        } else {
            dealCachedAd(0, requestAdNumber);
        }
    }

    public void makeRequest(final LoadRequest request) {
        final Context context = getContextOrDestroy();
        if (context == null) {
            return;
        }

        if (NetworkChecker.isNetworkAvailable(context)) {
            // Handed to the dispatcher as a LoadRequest, whose run method calls loadNativeAd with
            // no sequence number.
            RequestDispatcher.dispatch(context, request);
        } else {
            mYouDaoNativeNetworkListener.onNativeFail(NativeErrorCode.CONNECTION_ERROR);
        }
    }

    public void loadNativeAd(final RequestParameters requestParameters,
                      final Integer sequenceNumber,
                      final Integer requestAdNumber) {
        // Checks run in order: SDK initialized, then context still alive, then network; each
        // failure stops the load with its own code.
        if (YoudaoSDK.getApplicationContext() == null) {
            mYouDaoNativeNetworkListener.onNativeFail(NativeErrorCode.SDK_NO_INITIALIZATION);
            return;
        }
        final Context context = getContextOrDestroy();
        if (context == null) {
            mYouDaoNativeNetworkListener.onNativeFail(NativeErrorCode.UNSPECIFIED);
            return;
        }

        // 如果联网失败则读取缓存的本地广告
        if (!NetworkChecker.isNetworkAvailable(context)) {
            dealCachedAd(sequenceNumber, requestAdNumber);
            return;
        }

        MultiNativeUrlGenerator generator = new MultiNativeUrlGenerator(context);
        generator.withAdUnitId(mAdUnitId);
        generator.withRequest(requestParameters);

        // A call without parameters keeps the previous upload setting.
        this.uploadLastCreativeIds = requestParameters != null ? requestParameters
                .isUploadLastCreativeIds() : this.uploadLastCreativeIds;
        // A missing sequence number is sent as 0.
        generator.withSequenceNumber(sequenceNumber != null ? sequenceNumber : Integer.valueOf(0));
        if (requestAdNumber != null) {
            generator.withRequestAdNumber(requestAdNumber);
        }
        // Duplicates are removed before joining, so an id seen in several deliveries is sent once.
        String creativeIds = creativeIdsColllection.toUniqueIdString();
        if (creativeIds != null) {
            generator.withCreativeIds(creativeIds);
        }

        String adUrl = generator.generateUrlString(
                YouDaoAd.getYouDaoOptions().getYoudaoAdServer().getKey());
        // A null URL is still passed on, and requestNativeAd reports it as INVALID_REQUEST_URL.
        if (adUrl != null) {
            YouDaoLog.d("Loading ad from: " + adUrl);
        }
        requestNativeAd(adUrl);
    }

    public void loadNativeAd(final RequestParameters requestParameters) {
        loadNativeAd(requestParameters, null, null);
    }

    /**
     * Also used to follow FAIL_URL fallbacks from AdResponseListener and dealCachedAd.
     */
    public void requestNativeAd(final String fetchAdUrl) {
        final Context context = getContextOrDestroy();
        if (context == null) {
            mYouDaoNativeNetworkListener.onNativeFail(NativeErrorCode.UNSPECIFIED);
            return;
        }

        if (fetchAdUrl == null) {
            mYouDaoNativeNetworkListener.onNativeFail(NativeErrorCode.INVALID_REQUEST_URL);
            return;
        }

        try {
            // The start time travels with the request into JsonResponseListener to time the
            // AD_LOADED ping.
            final long startTime = System.currentTimeMillis();
            downloadJson(fetchAdUrl, startTime);
        } catch (Exception e) {
            mYouDaoNativeNetworkListener.onNativeFail(NativeErrorCode.UNSPECIFIED);
        }
    }

    public Context getContextOrDestroy() {
        final Context context = mContext.get();

        if (context == null) {
            // Side effect: on a cleared reference this reports NATIVE_CONTEXT_NULL once and
            // destroys the instance. Later failures, including a caller's own report, then reach
            // the empty listener, which ignores them.
            if (mYouDaoNativeNetworkListener != null) {
                mYouDaoNativeNetworkListener.onNativeFail(NativeErrorCode.NATIVE_CONTEXT_NULL);
            }

            destroy();

            YouDaoLog.d("Weak reference to Activity Context in YouDaoMultiNative became null. " +
                    "This instance of YouDaoMultiNative is destroyed and No more requests will be " +
                    "processed.");
        }
        return context;
    }

    /**
     * Holds creative ids of delivered ads; every method is synchronized on the collection
     * instance.
     */
    public class CreativeIdsColllection {

        public List<String> ids = new ArrayList<>(10);

        private void unique() {
            // Duplicates build up in ids and are removed only when toUniqueIdString is called.
            ids = ListUtils.removeDuplicates(ids);
        }

        public synchronized void add(NativeAds ad) {
            List<NativeResponse> list = ad.getNativeResponses();
            if (list != null) {
                for (NativeResponse r : list) {
                    ids.add(r.getCreativeId());
                }
            }
        }

        public synchronized String toUniqueIdString() {
            this.unique();
            return ListUtils.join(this.ids, ",");
        }

        public synchronized void empty() {
            this.ids.clear();
        }

    }

    public CreativeIdsColllection creativeIdsColllection = new CreativeIdsColllection();

    public class LoadRequest implements RequestDispatcher.Request {

        public final RequestParameters parameters;
        public final int requestAdNumber;
        /**
         * Refers to the outer instance, so running the request loads ads into the same
         * YouDaoMultiNative.
         */
        public final YouDaoMultiNative owner = YouDaoMultiNative.this;

        public LoadRequest(RequestParameters parameters2, int adNumber) {
            parameters = parameters2;
            requestAdNumber = adNumber;
        }

        @Override
        public void run() {
            // A null sequence number makes loadNativeAd send 0.
            owner.loadNativeAd(parameters, null, requestAdNumber);
        }

    }

    public void setmNativeIndividualDownloadOptions(NativeIndividualDownloadOptions mNativeIndividualDownloadOptions) {
        this.mNativeIndividualDownloadOptions = mNativeIndividualDownloadOptions;
    }

    public int getLastBrandRequest() {
        // Returns 0 until a reply has carried a numeric LASTBRANDREQUEST header.
        return lastBrandRequest;
    }
}
