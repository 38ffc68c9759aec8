/*
 * Requests native ads for one ad unit and routes the results to a caller-supplied network
 * listener. A caller builds it with a context, a unit id and a listener, then calls makeRequest.
 * That wraps the call in a LoadRequest for RequestDispatcher, whose run calls loadNativeAd.
 * loadNativeAd builds the request URL with DeviceParamsRequest, or serves a cached ad when the
 * device is offline. requestNativeAd and downloadJson issue the HTTP call, and
 * NetworkResponseHandler and AdLoadListener interpret the reply. The context is held weakly: once
 * it is collected, getContextOrDestroy reports NATIVE_CONTEXT_NULL and destroy swaps every
 * listener for a no-op one, so later callbacks are dropped. lastBrandRequest,
 * uploadLastCreativeIds and thirdEnable are package-visible state written both here and by the two
 * handler classes.
 */
package com.youdao.sdk.nativeads;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.youdao.sdk.common.NativeIndividualDownloadOptions;
import com.youdao.sdk.common.YouDaoAd;
import com.youdao.sdk.common.YoudaoSDK;
import com.youdao.sdk.common.logging.YouDaoLog;
import com.youdao.sdk.other.ActivityChecker;
import com.youdao.sdk.other.CustomEventLoader;
import com.youdao.sdk.other.DeviceParamsRequest;
import com.youdao.sdk.other.ExtraKey;
import com.youdao.sdk.other.HttpResponse;
import com.youdao.sdk.other.NativeAd;
import com.youdao.sdk.other.NetworkChecker;
import com.youdao.sdk.other.RequestDispatcher;
import com.youdao.sdk.other.HttpBodies;
import com.youdao.sdk.other.TaskExecutor;
import com.youdao.sdk.other.TrackingPinger;
import com.youdao.sdk.other.TrackingRequest;
import com.youdao.sdk.other.TrackingState;
import com.youdao.sdk.other.UrlUtils;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class YouDaoNative {

    public interface YouDaoNativeNetworkListener {
        public void onNativeLoad(NativeResponse response);
        public void onNativeFail(NativeErrorCode errorCode);
    }

    public interface YouDaoNativeEventListener {
        public void onNativeImpression(final View adapterView, final NativeResponse nativeResponse);
        public void onNativeClick(final View adapterView, final NativeResponse nativeResponse);
    }

    public interface YouDaoConfirmDialogClickListener {
        public void onPositiveButtonClick(final NativeResponse nativeResponse);
        public void onNegativeButtonClick(final NativeResponse nativeResponse);
    }

    /**
     * Installed by destroy; any ad that still arrives afterwards is destroyed at once.
     */
    public final static YouDaoNativeNetworkListener EMPTY_NETWORK_LISTENER = new YouDaoNativeNetworkListener() {
        public void onNativeLoad(NativeResponse response) {
            response.destroy();
        }

        public void onNativeFail(NativeErrorCode errorCode) {
        }
    };

    public final static YouDaoNativeEventListener EMPTY_EVENT_LISTENER = new YouDaoNativeEventListener() {
        @Override
        public void onNativeImpression(View adapterView, NativeResponse nativeResponse) {

        }

        @Override
        public void onNativeClick(View adapterView, NativeResponse nativeResponse) {

        }
    };

    public final static YouDaoConfirmDialogClickListener EMPTY_CONFIRMCLICK_LISTENER = new YouDaoConfirmDialogClickListener() {
        @Override
        public void onPositiveButtonClick(NativeResponse nativeResponse) {

        }

        @Override
        public void onNegativeButtonClick(NativeResponse nativeResponse) {

        }
    };

    /**
     * 替换时间
     */
    public static String TIME = "{TIME}";
    /**
     * Written from the LASTBRANDREQUEST header by NetworkResponseHandler and by cached replies;
     * dealCachedAd compares it with the sequence number.
     */
    public int lastBrandRequest = 0;

    /**
     * Captures the parameters and sequence number for RequestDispatcher. run always uses the
     * two-argument loadNativeAd, so cached creative ids and the style name are never sent through
     * this path.
     */
    public class LoadRequest implements RequestDispatcher.Request {
        public final YouDaoNative owner;
        public final RequestParameters parameters;
        public final Integer sequenceNumber;

        public LoadRequest(final RequestParameters parameters, final Integer sequenceNumber) {
            this.owner = YouDaoNative.this;
            this.parameters = parameters;
            this.sequenceNumber = sequenceNumber;
        }

        @Override
        public void run() {
            owner.loadNativeAd(parameters, sequenceNumber);
        }
    }

    final String mAdUnitId;
    /**
     * Weak so this object does not keep an Activity alive; bindContext replaces it, and destroy
     * clears it.
     */
    WeakReference<Context> mContext;
    YouDaoNativeNetworkListener mYouDaoNativeNetworkListener;
    YouDaoNativeEventListener mYouDaoNativeEventListener;

    private YouDaoNativeMultiAdRenderer mMultiAdRenderer;
    /**
     * Toggled by AdLoadListener on Facebook failures: the first failure sets it, and a failure
     * while it is set disables Facebook globally.
     */
    public boolean thirdEnable;

    public boolean isStreamAd;

    public void setStreamAd(boolean streamAd) {
        isStreamAd = streamAd;
    }

    YouDaoConfirmDialogClickListener mYouDaoConfirmDialogClickListener;

    /**
     * A null listener is replaced by the no-op listener, so callers can always invoke it without a
     * null check.
     */
    public void setNativeEventListener(YouDaoNativeEventListener nativeEventListener){
        if (nativeEventListener == null) {
            nativeEventListener = EMPTY_EVENT_LISTENER;
        }
        mYouDaoNativeEventListener = nativeEventListener;
    }

    public void setmYouDaoConfirmDialogClickListener(YouDaoConfirmDialogClickListener mYouDaoConfirmDialogClickListener) {
        if (mYouDaoConfirmDialogClickListener == null) {
            mYouDaoConfirmDialogClickListener = EMPTY_CONFIRMCLICK_LISTENER;
        }
        this.mYouDaoConfirmDialogClickListener = mYouDaoConfirmDialogClickListener;
    }

    public void bindContext(final Context context) {
        mContext = new WeakReference<Context>(context);
    }

    /**
     * After the reference is cleared, every later getContextOrDestroy returns null and runs
     * destroy again, reporting only to the no-op listener. TrackingState is a shared singleton and
     * is reset here as well.
     */
    public void destroy() {
        mContext.clear();
        mYouDaoNativeNetworkListener = EMPTY_NETWORK_LISTENER;
        mYouDaoNativeEventListener = EMPTY_EVENT_LISTENER;
        mYouDaoConfirmDialogClickListener = EMPTY_CONFIRMCLICK_LISTENER;
        TrackingState.getInstance().reset();
    }

    Map<String, Object> mLocalExtras;

    public void setLocalExtras(Map<String, Object> localExtras) {
        // Copies the map, so later changes to the caller's map do not reach requests; a null map
        // throws NullPointerException from the HashMap constructor.
        mLocalExtras = new HashMap<String, Object>(localExtras);
    }

    public void makeRequest(final Integer sequenceNumber) {
        // The cast picks the RequestParameters overload rather than the LoadRequest one.
        makeRequest((RequestParameters) null, sequenceNumber);
    }

    public void makeRequest(final RequestParameters parameters, final Integer sequenceNumber) {
        LoadRequest loadRequest = new LoadRequest(parameters, sequenceNumber);
        makeRequest(loadRequest);
    }

    public void makeRequest() {
        makeRequest((RequestParameters) null);
    }

    public void makeRequest(final RequestParameters parameters) {
        // Without an explicit sequence number the request uses 0.
        LoadRequest loadRequest = new LoadRequest(parameters, 0);
        makeRequest(loadRequest);
    }

    public void makeRequest(LoadRequest loadRequest) {

        // Nothing is dispatched once the context is gone; the failure is reported inside
        // getContextOrDestroy.
        final Context context = getContextOrDestroy();
        if (context == null) {
            return;
        }


        RequestDispatcher.dispatch(context, loadRequest);
    }

    /** Public Methods **/
    public YouDaoNative(final Context context, String adUnitId,
                        YouDaoNativeNetworkListener youDaoNativeListener) {

        // Arguments are checked in order, so the first null among context, unit id and listener
        // names the exception.
        if (context == null) {
            throw new IllegalArgumentException("Context may not be null.");
        } else if (adUnitId == null) {
            throw new IllegalArgumentException("AdUnitId may not be null.");
        } else if (youDaoNativeListener == null) {
            throw new IllegalArgumentException("YouDaoNativeNetworkListener may not be null.");
        }
        ActivityChecker.checkActivities(context);

        TrackingPinger.initUserAgent(
                context);

        mContext = new WeakReference<Context>(context);
        mAdUnitId = adUnitId;
        mYouDaoNativeNetworkListener = youDaoNativeListener;

        mYouDaoNativeEventListener = EMPTY_EVENT_LISTENER;
        mYouDaoConfirmDialogClickListener = EMPTY_CONFIRMCLICK_LISTENER;
        // The dispatcher gets the application context, not the possibly short-lived context passed
        // in.
        RequestDispatcher.init(context.getApplicationContext());
        //本地移除过期的
        CacheAdUtil.removeInvalide(context, adUnitId);
    }

    /**
     * Set from RequestParameters on each load, and kept from the previous load when parameters is
     * null.
     */
    boolean uploadLastCreativeIds;

    /**
     * Unlike the two-argument form, this variant can also send the renderer style and a
     * caller-supplied list of cached creative ids, and it does not prune expired cache entries
     * before the offline lookup.
     */
    public void loadNativeAd(final RequestParameters parameters, final Integer sequenceNumber, String caches) {
        if (YoudaoSDK.getApplicationContext() == null) {

            mYouDaoNativeNetworkListener.onNativeFail(NativeErrorCode.SDK_NO_INITIALIZATION);
            return;
        }

        final Context context = getContextOrDestroy();
        if (context == null) {
            mYouDaoNativeNetworkListener.onNativeFail(NativeErrorCode.UNSPECIFIED);
            return;
        }


        // Offline, a cached reply is parsed in place of a network request.
        if (!NetworkChecker.isNetworkAvailable(context)) {
            dealCachedAd(sequenceNumber);
            return;
        }

        DeviceParamsRequest deviceParamsRequest = new DeviceParamsRequest(context);
        deviceParamsRequest.withAdUnitId(mAdUnitId);
        deviceParamsRequest.withRequest(parameters);

        if (parameters != null) {
            uploadLastCreativeIds = parameters.isUploadLastCreativeIds();
        }
        if (mMultiAdRenderer != null) {
            deviceParamsRequest.withStyleName(mMultiAdRenderer);
        }

        if (sequenceNumber != null) {
            deviceParamsRequest.withSequenceNumber(sequenceNumber);
        }

        if (caches != null) {
            deviceParamsRequest.withCreativeIds(caches);
        }

        final String streamHost = YouDaoAd.getYouDaoOptions().getYoudaoAdServer().getKey();
        final String url = deviceParamsRequest.generateUrlString(streamHost);

        // Same device parameters against the request.s path; it is retried only after a Facebook
        // network error.
        final String fallUrl = deviceParamsRequest.buildUrl(streamHost, "/gorgon/request.s");

        if (url != null) {
            YouDaoLog.d("Loading ad from: " + url);
        }

        requestNativeAd(url, fallUrl);

        // When the 7-day preload option is on, a second request to prereq.s prefetches images for
        // later ads.
        if(YouDaoAd.getYouDaoOptions().is7DaysPreloadEnabled()){
            final String preQuest = deviceParamsRequest.buildUrl(streamHost, "/gorgon/prereq.s");
            preLoadResource(preQuest);
        }
    }

    /**
     * Serves an ad from the cache while offline. If there is no cached entry, it fails with
     * EMPTY_AD_RESPONSE when lastBrandRequest is greater than the sequence number, and with
     * CONNECTION_ERROR otherwise, including when sequenceNumber is null.
     */
    private void dealCachedAd(Integer sequenceNumber) {
        // getContextOrDestroy may return null here, and CacheAdUtil receives that null.
        final HttpResponse cachedResponse = CacheAdUtil.getAdCache(getContextOrDestroy(), mAdUnitId, sequenceNumber);

        if (cachedResponse == null) {
            // For example, with lastBrandRequest 5 a sequence of 3 gives EMPTY_AD_RESPONSE, while
            // 7 or null gives CONNECTION_ERROR.
            if (sequenceNumber != null && getLastBrandRequest() > sequenceNumber) {
                mYouDaoNativeNetworkListener.onNativeFail(NativeErrorCode.EMPTY_AD_RESPONSE);
            } else {
                mYouDaoNativeNetworkListener.onNativeFail(NativeErrorCode.CONNECTION_ERROR);
            }
            return;
        }

        CustomEventNative.CustomEventNativeListener listener = new CustomEventNative.CustomEventNativeListener() {

            @Override
            public void onNativeAdLoaded(NativeAd nativeAd) {

                final Context context = getContextOrDestroy();
                if (context == null) {
                    return;
                }

                NativeResponse response = new NativeResponse(context, mAdUnitId, nativeAd, mYouDaoNativeEventListener, mYouDaoConfirmDialogClickListener);

                // When the cached reply carries JSON, the response is rebuilt with the same
                // arguments and lastBrandRequest is refreshed from the cached header.
                if (cachedResponse.getJson() != null) {
                    response = new NativeResponse(context, mAdUnitId, nativeAd, mYouDaoNativeEventListener, mYouDaoConfirmDialogClickListener);
                    String br = cachedResponse.getHeader(ExtraKey.LASTBRANDREQUEST);
                    if (!TextUtils.isEmpty(br)) {
                        lastBrandRequest = Integer.parseInt(br);
                    }
                }
                mYouDaoNativeNetworkListener.onNativeLoad(response);

            }

            @Override
            public void onNativeAdFailed(NativeErrorCode errorCode) {
                // If the cached ad fails to parse, the network is tried with the cached FAIL_URL;
                // a missing header ends in INVALID_REQUEST_URL.
                String fallUrl = cachedResponse.getHeader(ExtraKey.FAIL_URL);
                requestNativeAd(fallUrl, null);

            }
        };


        final Context context = getContextOrDestroy();
        if (context == null) {
            return;
        }
        CustomEventLoader.loadNativeAd(context, mLocalExtras, cachedResponse, listener, mAdUnitId);
    }

    public void loadNativeAd(final RequestParameters parameters,
                             final Integer sequenceNumber) {
        if (YoudaoSDK.getApplicationContext() == null) {

            mYouDaoNativeNetworkListener.onNativeFail(NativeErrorCode.SDK_NO_INITIALIZATION);
            return;
        }

        final Context context = getContextOrDestroy();
        if (context == null) {
            mYouDaoNativeNetworkListener.onNativeFail(NativeErrorCode.UNSPECIFIED);
            return;
        }

        if (!NetworkChecker.isNetworkAvailable(context)) {
            //本地移除过期的
            CacheAdUtil.removeInvalide(context, mAdUnitId);
            dealCachedAd(sequenceNumber);
            return;
        }
        DeviceParamsRequest deviceParamsRequest = new DeviceParamsRequest(context);
        deviceParamsRequest.withAdUnitId(mAdUnitId);
        deviceParamsRequest.withRequest(parameters);

        if (parameters != null) {
            uploadLastCreativeIds = parameters.isUploadLastCreativeIds();
        }


        if (sequenceNumber != null) {
            deviceParamsRequest.withSequenceNumber(sequenceNumber);
        }

        final String streamHost = YouDaoAd.getYouDaoOptions().getYoudaoAdServer().getKey();
        final String url = deviceParamsRequest.generateUrlString(streamHost);
        if (url != null) {
            YouDaoLog.d("Loading ad from: " + url);
        }

        // The fallback URL is built inline with the same parameters against request.s.
        requestNativeAd(url, deviceParamsRequest.buildUrl(streamHost, "/gorgon/request.s"));

        if(YouDaoAd.getYouDaoOptions().is7DaysPreloadEnabled()){
            final String preQuest = deviceParamsRequest.buildUrl(streamHost, "/gorgon/prereq.s");
            preLoadResource(preQuest);
        }
    }

    public void setmMultiAdRenderer(YouDaoNativeMultiAdRenderer mMultiAdRenderer) {
        this.mMultiAdRenderer = mMultiAdRenderer;
    }

    /**
     * A null URL or a lost context skips the preload silently, and the listener is never told.
     */
    private void preLoadResource(String url) {
        final Context context = getContextOrDestroy();
        if (context == null) {
            return;
        }
        if (url == null) {
            return;
        }
        preloadDownload(url);
    }

    private void preloadDownload(String url) {
        // Expects a JSON object whose imgUrls array lists images to prefetch into ImageService;
        // the results are ignored. A missing key throws JSONException, which is caught, and an
        // empty array returns early.
        TrackingRequest.ResponseCallback callback = new TrackingRequest.ResponseCallback() {
            @Override
            public void onResponse(String url, HttpResponse response) {
                if (response == null || response.getStatusCode() != HttpURLConnection.HTTP_OK) {
                    return;
                }
                String json = HttpBodies.readBodyAsString(response);
                if (json == null) {
                    return;
                }
                JSONTokener jsonTokener = new JSONTokener(json);
                try {
                    JSONObject jsonObject = new JSONObject(jsonTokener);
                    final JSONArray imagesJsonArray = jsonObject.getJSONArray("imgUrls");
                    if (imagesJsonArray == null || imagesJsonArray.length() == 0) {
                        return;
                    }
                    final List<String> imageUrls = new ArrayList<String>(/*capacity=*/
                            imagesJsonArray.length());
                    for (int i = 0; i < imagesJsonArray.length(); i++) {
                        imageUrls.add(imagesJsonArray.getString(i));
                    }

                    ImageService.get(getContextOrDestroy(), imageUrls, new ImageService.ImageServiceListener() {
                        @Override
                        public void onSuccess(Map<String, Bitmap> map) {

                        }

                        @Override
                        public void onFail() {

                        }
                    });


                } catch (JSONException e) {

                }

            }
        };

        TrackingRequest request = new TrackingRequest(callback);
        try {
            // The URL is split into base and query parts for TrackingRequest; a malformed URL is
            // only logged, because preloading is optional.
            TaskExecutor.executeOnMainThread(request, new URL(UrlUtils.getBaseUrl(url)),
                    UrlUtils.getQueryPart(url));
        } catch (Exception e) {
            YouDaoLog.d("Failed to download json", e);
        }
    }

    private void downloadJson(String url, String fallUrl, long requestTime) {
        // The handler keeps the request time, so the loaded ping can report elapsed milliseconds.
        NetworkResponseHandler responseHandler = new NetworkResponseHandler(this, requestTime, fallUrl);

        TrackingRequest request = new TrackingRequest(responseHandler);
        try {
            TaskExecutor.executeOnMainThread(request, new URL(UrlUtils.getBaseUrl(url)),
                    UrlUtils.getQueryPart(url));
        } catch (Exception e) {
            YouDaoLog.d("Failed to download json", e);
            // A URL that cannot be parsed still ends the request with a failure callback.
            mYouDaoNativeNetworkListener.onNativeFail(NativeErrorCode.UNSPECIFIED);
        }
    }

    public void requestNativeAd(String url, String fallUrl) {
        final Context context = getContextOrDestroy();
        if (context == null) {
            return;
        }


        // Happens, for example, when a retry reads a FAIL_URL header that is absent.
        if (url == null) {
            mYouDaoNativeNetworkListener.onNativeFail(NativeErrorCode.INVALID_REQUEST_URL);
            return;
        }

        try {
            // The request time is taken just before dispatch, as the start point for the ping's
            // elapsed time.
            downloadJson(url, fallUrl, System.currentTimeMillis());
        } catch (Exception e) {
            mYouDaoNativeNetworkListener.onNativeFail(NativeErrorCode.UNSPECIFIED);
        }

    }

    public int getLastBrandRequest() {
        return lastBrandRequest;
    }

    /**
     * Returns null and destroys this instance when the weak context is gone. The listener null
     * check matters only during construction; after destroy the listener is the no-op one.
     */
    public Context getContextOrDestroy() {
        final Context context = mContext.get();

        if (context == null) {
            if (mYouDaoNativeNetworkListener != null) {
                mYouDaoNativeNetworkListener.onNativeFail(NativeErrorCode.NATIVE_CONTEXT_NULL);
            }
            destroy();

            YouDaoLog.d("Weak reference to Activity Context in YoudaoNative became null. This"
                    + " instance of YoudaoNative is destroyed and No more requests will be"
                    + " processed.");
        }

        return context;
    }

    @Deprecated
    public YouDaoNativeNetworkListener getYouDaoNativeNetworkListener() {
        return mYouDaoNativeNetworkListener;
    }

    @Deprecated
    public YouDaoNativeEventListener getYouDaoNativeEventListener() {
        return mYouDaoNativeEventListener;
    }

    @Deprecated
    public YouDaoConfirmDialogClickListener getmYouDaoConfirmDialogClickListener() {
        return mYouDaoConfirmDialogClickListener;
    }

    NativeIndividualDownloadOptions mNativeIndividualDownloadOptions;

    /**
     * Applied by AdLoadListener to each network-loaded NativeResponse; the offline cached path
     * does not apply it.
     */
    public void setmNativeIndividualDownloadOptions(NativeIndividualDownloadOptions mNativeIndividualDownloadOptions) {
        this.mNativeIndividualDownloadOptions = mNativeIndividualDownloadOptions;
    }
}
