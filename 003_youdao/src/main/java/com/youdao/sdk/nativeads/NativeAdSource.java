/*
 * Keeps a small cache of fresh native ad responses filled by one YouDaoNative loader, advancing an
 * ad position and collecting seen creative ids that are sent with each request. attachNative
 * resets state and starts requestMoreAds, which issues one request at a time until the cache holds
 * cacheSize responses. nativeListener then caches, skips or retries each result, and
 * takeNextResponse hands out cached responses and restarts loading when idle. Failures back off
 * through retryRunnable posted on handler, doubling the delay from 1000 ms up to 300000 ms. The
 * loading and retryScheduled flags keep at most one request or one retry outstanding.
 */
package com.youdao.sdk.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

import com.youdao.sdk.common.NativeIndividualDownloadOptions;
import com.youdao.sdk.listvideo.ListVideoAd;
import com.youdao.sdk.other.ListUtils;
import com.youdao.sdk.other.TimedValue;

import java.util.ArrayList;
import java.util.List;

/**
 * A data object backed by a {@link YouDaoNative}, which makes requests as needed to try to maintain
 * the requested number of available ads in its cache while satisfying calls to {@link #takeNextResponse()}.
 */
public class NativeAdSource {

    /**
     * A listener for objects using a NativeAdSource. Calls are made from the UI thread.
     */
    public interface LoadListener {
        /**
         * Signals that the NativeAdSource has at least one ad available in its stream. Note: This may be
         * called multiple times if the NativeAdSource runs out of ads and then a subsequent request
         * succeeds.
         */
        void onAdAvailable();
        /**
         * Signals that the NativeAdSource has failed to load after some number of retries.
         */
        void onAdFailed(NativeErrorCode errorCode);
    }

    public final List<TimedValue<NativeResponse>> responses;
    public final Handler handler;
    public final Runnable retryRunnable;
    /**
     * Milliseconds before the next retry; resetRetryDelay sets it to 1000 and increaseRetryDelay
     * doubles it up to 300000.
     */
    public int retryDelay;
    public RequestParameters requestParameters;
    public YouDaoNative youDaoNative;
    public final YouDaoNative.YouDaoNativeNetworkListener nativeListener;
    public LoadListener listener;
    /**
     * True while retryRunnable is posted; together with loading it keeps takeNextResponse from
     * posting a second retry.
     */
    public boolean retryScheduled;
    public boolean loading;

    /**
     * Sent with each request and advanced when a response is cached or a position is skipped, so
     * successive requests ask for the next slot.
     */
    public int adPosition;
    public int cacheSize;
    public CreativeIdsColllection creativeIds;
    public YouDaoNativeMultiAdRenderer multiAdRenderer;
    /**
     * Counts consecutive responses whose render name has no registered renderer; reaching 2 skips
     * the position.
     */
    public int failCount = 0;
    public NativeIndividualDownloadOptions downloadOptions;
    public YouDaoNative.YouDaoNativeEventListener eventListener;

    /**
     * Set when loading must stop for good; after construction only attachNative clears it.
     */
    public volatile boolean stopped;
    /**
     * Number of responses the select listener has rejected at the current position; set back to 0
     * when a response is cached.
     */
    public int selectCount = 0;
    public YouDaoAdAdapter.YouDaoAdSelectListener selectListener;

    /**
     * Collects creative ids of ads already received or rejected; its public methods are
     * synchronized on the collection object.
     */
    public class CreativeIdsColllection {
        public List<String> ids = new ArrayList<String>(10);

        private void unique() {
            ids = ListUtils.removeDuplicates(ids);
        };

        public synchronized void add(String id) {
            ids.add(id);
        }

        /**
         * Deduplicates the stored list itself before joining, so later calls also see the shorter
         * list; three ids with one repeated give two comma-separated values.
         */
        public synchronized String toUniqueIdString() {
            unique();
            return ListUtils.join(ids,",");
        }

        public synchronized void empty() {
            ids.clear();
        }
    }


    public NativeAdSource() {
        // new Handler() binds to the calling thread's Looper, so this constructor must run on a
        // thread that has one, normally the UI thread.
        this(new ArrayList<TimedValue<NativeResponse>>(1), new Handler());
    }

    public NativeAdSource(List<TimedValue<NativeResponse>> responses, Handler handler) {

        this.cacheSize = 1;
        this.creativeIds = new CreativeIdsColllection();
        this.stopped = false;

        this.responses = responses;
        this.handler = handler;
        retryRunnable = new Runnable() {
            @Override
            public void run() {
                // The flag is cleared before requesting so requestMoreAds and takeNextResponse see
                // no retry pending.
                retryScheduled = false;
                requestMoreAds();
            }
        };
        nativeListener = new YouDaoNative.YouDaoNativeNetworkListener() {
            @Override
            public void onNativeLoad(NativeResponse nativeResponse) {
                // A result arriving after reset has cleared youDaoNative is ignored.
                if (youDaoNative == null) {
                    return;
                }

                // A non-zero answer from the select listener rejects this response: its id is
                // recorded so later requests carry it, and another request goes out for the same
                // position with no delay.
                if (selectListener != null
                        && selectListener.onLoadAdSelect(nativeResponse, adPosition, selectCount) != 0) {
                    creativeIds.add(nativeResponse.getCreativeId());
                    selectCount++;
                    loading = false;
                    resetRetryDelay();
                    requestMoreAds();
                    return;
                }

                // Example: with renderers registered, two responses in a row whose render name has
                // none raise failCount to 2, which skips the position; a single such response is
                // still cached.
                if (multiAdRenderer != null
                        && multiAdRenderer.getRender(nativeResponse.getRenderName()) == null) {
                    failCount++;
                } else {
                    failCount = 0;
                }

                if (failCount >= 2) {
                    loading = false;
                    adPosition++;
                    increaseRetryDelay();
                    retryScheduled = true;
                    // The delayed retry takes the place of an immediate request, so the cache is
                    // not refilled until the doubled delay elapses.
                    NativeAdSource.this.handler.postDelayed(retryRunnable, retryDelay);
                    return;
                }

                if (multiAdRenderer != null) {
                    YouDaoAdRenderer render = multiAdRenderer.getRender(nativeResponse.getRenderName());
                    if (render != null && render instanceof ListVideoAdRenderer) {
                        // A list video renderer needs a ListVideoAd; otherwise the listener is
                        // told of a failure, the id is recorded and the same position is requested
                        // again.
                        if (!(nativeResponse.getVideoAd() instanceof ListVideoAd)) {
                            listener.onAdFailed(NativeErrorCode.UNEXPECTED_RESPONSE_CODE);
                            creativeIds.add(nativeResponse.getCreativeId());
                            loading = false;
                            resetRetryDelay();
                            requestMoreAds();
                            return;
                        }
                    }
                }
                loading = false;
                adPosition++;
                creativeIds.add(nativeResponse.getCreativeId());
                selectCount = 0;
                resetRetryDelay();
                NativeAdSource.this.responses.add(new TimedValue<NativeResponse>(nativeResponse));

                // Only the move from an empty cache to one response notifies the listener, which
                // is why onAdAvailable can fire again after the cache runs dry.
                if (NativeAdSource.this.responses.size() == 1 && listener != null) {
                    listener.onAdAvailable();
                }
                // Keeps requesting until the cache reaches cacheSize.
                requestMoreAds();
            }

            @Override
            public void onNativeFail(NativeErrorCode errorCode) {
                loading = false;
                // Example: from 1000 ms, ordinary failures schedule retries after 2000, 4000, up
                // to 256000 and then 300000 ms; the next failure finds 300000, resets to 1000 and
                // schedules nothing, so loading resumes only on a later takeNextResponse or
                // attachNative.
                if (retryDelay >= 300000) {
                    resetRetryDelay();
                    return;
                }

                if (errorCode == NativeErrorCode.SDK_NO_INITIALIZATION) {
                    resetRetryDelay();
                    stopped = true;
                    listener.onAdFailed(errorCode);
                    return;
                }

                if (errorCode == NativeErrorCode.EMPTY_AD_RESPONSE) {
                    // If the value from getLastBrandRequest() is below the current position,
                    // loading stops; otherwise the position is skipped and retried after the reset
                    // 1000 ms delay.
                    if (youDaoNative.getLastBrandRequest() < adPosition) {
                        resetRetryDelay();
                        stopped = true;
                        listener.onAdFailed(errorCode);
                        return;
                    }
                    adPosition++;
                    resetRetryDelay();
                    retryScheduled = true;
                    NativeAdSource.this.handler.postDelayed(retryRunnable, retryDelay);
                    return;
                }

                increaseRetryDelay();
                retryScheduled = true;
                NativeAdSource.this.handler.postDelayed(retryRunnable, retryDelay);
            }
        };

        adPosition = 0;
        creativeIds.empty();
        selectCount = 0;

        retryDelay = 1000;
    }

    public void setListener(LoadListener listener) {
        this.listener = listener;
    }

    public final void setEventListener(YouDaoNative.YouDaoNativeEventListener listener) {
        this.eventListener = listener;
    }

    public final void setCacheSize(int size) {
        // Values below 1 are raised to 1, so at least one response is kept.
        this.cacheSize = (size < 1 ? 1 : size);
    }

    public final void setSelectListener(YouDaoAdAdapter.YouDaoAdSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * Removes any existing YouDaoNative object and starts to load a new ad based on a {@link RequestParameters}.
     */
    public void loadAd(Context context, String adUnitId, RequestParameters requestParameters) {
        final YouDaoNative youDaoNative = new YouDaoNative(context, adUnitId, nativeListener);
        youDaoNative.setmNativeIndividualDownloadOptions(downloadOptions);
        youDaoNative.setStreamAd(true);
        attachNative(requestParameters, youDaoNative);
    }

    /**
     * Removes any existing YouDaoNative object and attaches a new one, then requests ads.
     */
    public void attachNative(RequestParameters requestParameters, YouDaoNative youDaoNative) {
        // Resetting first destroys any previous loader and cached responses and returns position,
        // ids and delay to their start values.
        reset();
        stopped = false;
        this.requestParameters = requestParameters;
        this.youDaoNative = youDaoNative;
        this.youDaoNative.setmMultiAdRenderer(multiAdRenderer);
        if (this.youDaoNative != null && eventListener != null) {
            this.youDaoNative.setNativeEventListener(eventListener);
        }
        requestMoreAds();
    }

    /**
     * Invalidates all ads, clears responses, destroys any current YouDaoNative objects and halts
     * all network requests for ads.
     */
    public void reset() {
        if (youDaoNative != null) {
            youDaoNative.destroy();
            youDaoNative = null;
        }
        requestParameters = null;

        // Each cached response is destroyed before the list is cleared, so none of them can be
        // handed out again.
        for (final TimedValue<NativeResponse> timedResponse : responses) {
            timedResponse.value.destroy();
        }
        responses.clear();

        handler.removeMessages(0);
        retryScheduled = false;
        loading = false;
        adPosition = 0;
        creativeIds.empty();
        selectCount = 0;
        resetRetryDelay();
    }

    /**
     * Returns a NativeResponse which is guaranteed to have been fresh at the time it is returned.
     * Any calls to the next ad before the NativeAdListeners have ever fired will return null.
     */
    public NativeResponse takeNextResponse() {
        final long now = SystemClock.uptimeMillis();
        // Posting rather than calling directly restarts loading later on the handler thread; the
        // flags prevent a duplicate request or retry.
        if (!loading && !retryScheduled) {
            handler.post(retryRunnable);
        }
        while (!responses.isEmpty()) {
            final TimedValue<NativeResponse> timedResponse = responses.remove(0);
            // cached responses older than 15 minutes are dropped
            if (now - timedResponse.timestampMillis >= 900000L) {
                continue;
            }
            // A response the select listener rejects at display time is discarded and its creative
            // id recorded for later requests.
            if (selectListener != null
                    && selectListener.onShowAdSelect(timedResponse.value, adPosition, selectCount) != 0) {
                creativeIds.add(timedResponse.value.getCreativeId());
                continue;
            }
            return timedResponse.value;
        }
        return null;
    }

    public void increaseRetryDelay() {
        // Example: 1000 becomes 2000, and 256000 becomes 512000, which is capped to 300000.
        retryDelay = (int) (retryDelay * 2.0);
        if (retryDelay > 300000) {
            retryDelay = 300000;
        }
    }

    public void resetRetryDelay() {
        retryDelay = 1000;
    }

    /**
     * Attempts to request ads up to the cache size. No-op if
     * there is already an outstanding network request.
     */
    public void requestMoreAds() {
        // The select listener can halt all requests based on how many rejections have happened at
        // the current position.
        if (selectListener != null && selectListener.retrySelectStop(selectCount)) {
            return;
        }
        if (stopped || loading || youDaoNative == null || responses.size() >= cacheSize) {
            return;
        }
        // Set before the request so any further call returns early until a callback clears it.
        loading = true;
        youDaoNative.loadNativeAd(requestParameters, adPosition, creativeIds.toUniqueIdString());
    }

    public void setMultiAdRenderer(YouDaoNativeMultiAdRenderer multiAdRenderer) {
        this.multiAdRenderer =  multiAdRenderer;
    }

    public void setDownloadOptions(NativeIndividualDownloadOptions options) {
        downloadOptions = options;
    }
}
