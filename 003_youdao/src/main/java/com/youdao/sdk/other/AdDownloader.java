/*
 * Keeps one process-wide list of ad download items and hands each one to a download service.
 * Callers reach the singleton through getInstance. registerAd or handleAdClick then finds the item
 * by its click URL, or creates it, and calls startDownloadService. startDownloadService starts
 * YouDaoAppService when the package manager resolves it. Otherwise it runs an AppDownloader
 * directly and posts a report 100 ms later. Each NativeAdItem carries a state (idle, started,
 * expired, finished), a count and limit, and a failure counter that bounds how often scheduleRetry
 * restarts it. suspendAll marks every item finished, and the next register or click for an item
 * resets it to idle.
 */
package com.youdao.sdk.other;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.text.TextUtils;

import com.youdao.sdk.common.NativeDownloadOptions;
import com.youdao.sdk.common.NativeIndividualDownloadOptions;
import com.youdao.sdk.common.YouDaoAppService;
import com.youdao.sdk.common.YouDaoWebView;
import com.youdao.sdk.nativeads.BrandTrackerMgr;
import com.youdao.sdk.nativeads.NativeResponse;

import java.util.ArrayList;
import java.util.List;

public class AdDownloader {
    /**
     * Bound to the looper of the thread that first builds the singleton; scheduleRetry posts its
     * delayed attempts here.
     */
    Handler handler = new Handler();

    /**
     * Non-static, so every item belongs to one AdDownloader; equals and hashCode compare that
     * owner plus the stored click URL.
     */
    public class NativeAdItem {
        public final int MODE_NORMAL = 0;
        public final int MODE_DOWNLOAD = 1;
        public final int MODE_INSTALL = 2;
        public final int MODE_OPEN = 3;
        /**
         * canRetry returns true while failures is 10 or less, so it turns false only once failures
         * reaches 11.
         */
        public final int MAX_FAILURES = 10;
        /**
         * Only two states have names; the item also uses STATE_ACTIVE + 1 (2) for expired and
         * STATE_ACTIVE + 2 (3) for finished.
         */
        public final int STATE_DEFAULT = 0;
        public final int STATE_ACTIVE = 1;

        private final String key;
        private String clickUrl;
        private NativeResponse response;
        private volatile int count = 0;
        /**
         * A limit of 0 means unlimited; see isLimitReached.
         */
        private volatile int limit = 0;
        private volatile int state = 0;
        private String title;
        private volatile int failures;
        private int pausedFlag;
        private String creativeId;
        private String adUnitId;
		private String extra;

        /**
         * clickUrl and title are copied here, but getClickUrl re-reads the response's URL on every
         * call while a response is set.
         */
        public NativeAdItem(String key, NativeResponse response) {
            this.key = key;
            this.response = response;
            this.clickUrl = response.getClickDestinationUrl();
            this.title = response.getTitle();
        }

        /**
         * Used by registerAd, which may attach a response afterwards through setResponse.
         */
        public NativeAdItem(String key, String title, String clickUrl) {
            this.title = title;
            this.key = key;
            this.clickUrl = clickUrl;
            this.response = null;
        }

        public boolean canRetry() {
            if (this.failures > MAX_FAILURES) {
                return false;
            }
            return true;
        }

        public void markPaused() {
            pausedFlag = 1;
        }

        public boolean isPaused() {
            return pausedFlag == 1;
        }

        public void incrementFailures() {
            failures++;
        }

        public String getClickUrl() {
            if (response != null) {
                clickUrl = response.getClickDestinationUrl();
            }
            int idx = clickUrl.indexOf(YouDaoWebView.YOUDAO_BID);
            if (idx > 0) {
                clickUrl = clickUrl.substring(0, idx - 1);
            }

            return clickUrl;
        }

        public String getKey() {
            return key;
        }

        public NativeResponse getResponse() {
            return response;
        }

        public void setResponse(NativeResponse response) {
            this.response = response;
        }

        /**
         * Title order: the app title from NativeIndividualDownloadOptions, otherwise the text from
         * the title listener of NativeDownloadOptions, otherwise the stored title when no response
         * is set. An empty or null result falls back to the fixed default label.
         */
        public String getAppTitle2() {
            String atitle = "推广";
            if (getResponse() != null) {
                if (response.getIDownloadOptions() instanceof NativeIndividualDownloadOptions) {
                    atitle = ((NativeIndividualDownloadOptions) response.getIDownloadOptions()).getAppTitle();
                } else {
                    atitle = ((NativeDownloadOptions) response.getIDownloadOptions()).getTitleListener().getText(getResponse(), null);
                }
            } else {
                atitle = getTitle();
            }
            if (TextUtils.isEmpty(atitle)) {
                atitle = "推广";
            }
            return atitle;
        }

        public String getTitle() {
            return this.title;
        }

        public boolean isStarted() {
            return STATE_ACTIVE == state;
        }

        /**
         * True when the item is marked expired (state 2), or when a positive limit has been met,
         * e.g. limit 3 with count 3.
         */
        public boolean isLimitReached() {
            return STATE_ACTIVE + 1 == state || (limit != 0 && limit <= count);
        }

        public boolean isFinished() {
            return STATE_ACTIVE + 2 == state;
        }

        public void markStarted() {
            this.state = STATE_ACTIVE;
        }

        public void markFinished() {
            this.state = STATE_ACTIVE + 2;
        }

        public void markIdle() {
            this.state = STATE_DEFAULT;
        }

        public void markExpired() {
            this.state = STATE_ACTIVE + 1;
        }

        public int getCount() {
            return this.count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public int getLimit() {
            return limit;
        }

        public void setLimit(int limit) {
            this.limit = limit;
        }

        /**
         * A set response's value wins over the one stored with setCreativeId; getAdUnitId follows
         * the same rule.
         */
        public String getCreativeId() {
            if (this.response != null) {
                return response.getCreativeId();
            }
            return creativeId;
        }

        public void setCreativeId(String creativeId) {
            this.creativeId = creativeId;
        }

        public String getAdUnitId() {
            if (this.response != null) {
                return response.getAdUnitId();
            }
            return adUnitId;
        }

        public void setAdUnitId(String adUnitId) {
            this.adUnitId = adUnitId;
        }

		public String getExtra() {
			return extra;
		}

		public void setExtra(String extra) {
			this.extra = extra;
		}

		/**
		 * Uses the owning downloader and the clickUrl field as read, not getClickUrl, so two items
		 * of one downloader with the same URL are equal even with different keys.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + getOwner().hashCode();
			result = prime * result + ((clickUrl == null) ? 0 : clickUrl.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			NativeAdItem other = (NativeAdItem) obj;
			if (!getOwner().equals(other.getOwner()))
				return false;
			if (clickUrl == null) {
				if (other.clickUrl != null)
					return false;
			} else if (!clickUrl.equals(other.clickUrl))
				return false;
			return true;
		}

		private AdDownloader getOwner() {
			return AdDownloader.this;
		}

    }

    /**
     * Searched linearly by findItemByKey and findItemByUrl; no method here removes entries.
     */
    private List<NativeAdItem> adItems = new ArrayList<NativeAdItem>();

    /**
     * Private: instances come only from getInstance.
     */
    private AdDownloader() {

    }

    /**
     * A null creativeId makes getOrCreateItem return null and nothing happens. A finished item,
     * e.g. after suspendAll, is reset to idle before the service is started so that the click
     * restarts it.
     */
    public synchronized void handleAdClick(Context context, String creativeId, NativeResponse response) {
        NativeAdItem item = getOrCreateItem(context, creativeId, response);
        if (item != null) {
            if (item.isFinished()) {
                item.markIdle();
            }
            startDownloadService(item, context);
        }
    }

    public synchronized void registerAd(Context context, String creativeId, String title, String clickUrl, String adUnitId, String crid, String extra,
			NativeResponse response) {
        // Calls without a creativeId or clickUrl are ignored.
        if (creativeId == null || clickUrl == null) {
            return;
        }
        // An existing item matched by URL keeps its original key, crid, ad unit id and extra; only
        // its response is replaced.
        NativeAdItem item = findItemByUrl(clickUrl);
        if (item == null) {
            item = new NativeAdItem(creativeId, title, clickUrl);
            item.setCreativeId(crid);
            item.setAdUnitId(adUnitId);
            item.setExtra(extra);
            adItems.add(item);
        }
        item.setResponse(response);
        if (item.isFinished()) {
            item.markIdle();
        }
        startDownloadService(item, context);
    }

    /**
     * Matches by the response's URL, not by creativeId; creativeId only becomes the key of a new
     * item. The response must be non-null here.
     */
    public synchronized NativeAdItem getOrCreateItem(Context context, String creativeId, NativeResponse response) {
        if (creativeId == null) {
            return null;
        }
        NativeAdItem item = findItemByUrl(response.getClickDestinationUrl());
        if (item == null) {
            item = new NativeAdItem(creativeId, response);
            adItems.add(item);
        } else {
            item.setResponse(response);
        }
        return item;
    }

    /**
     * Looks the item up by key rather than URL, and is not synchronized like the register methods.
     */
    public void resetAd(Context context, String creativeId) {
        NativeAdItem item = findItemByKey(creativeId);
        if (item != null) {
            item.markPaused();
            item.markIdle();
            item.setCount(0);
            item.setLimit(0);
            // 20 exceeds MAX_FAILURES (10), so canRetry returns false for this item from now on.
            item.failures = 20;
            startDownloadService(item, context);
        }
    }

    /**
     * True only when at least one service answers the intent, i.e. the host manifest declares
     * YouDaoAppService.
     */
    private boolean isServiceAvailable(Context context, Intent intent) {
        List<ResolveInfo> infos = context.getPackageManager().queryIntentServices(intent, 0);
        if (null == infos || infos.size() == 0) {
            return false;
        }
        return true;
    }

    /**
     * The click URL travels in the "url" extra. Without the service, the item is looked up again
     * by URL in the singleton and a download starts only if that item is not already started,
     * which avoids a second download for the same URL. new Handler() needs a Looper on the calling
     * thread.
     */
    public void startDownloadService(NativeAdItem item, Context context) {
        Intent intent = new Intent(context, YouDaoAppService.class);
        intent.putExtra("url", item.getClickUrl());
        if (isServiceAvailable(context, intent)) {
            context.startService(intent);
        } else {
            //服务不可用时，直接启动下载
            String clickUrl = item.getClickUrl();
            if (clickUrl != null) {
                NativeAdItem nativeItem = AdDownloader.getInstance().findItemByUrl(clickUrl);
                if (nativeItem != null && !nativeItem.isStarted()) {
                    AppDownloader downloader = new AppDownloader(context, nativeItem);
                    downloader.startDownload();
                }
            }
            new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					AppInfoReporter.getInstance().report(context);
				}
			}, 100);
        }
    }

    /**
     * Same service check, with no URL extra. The fallback reports app info after 100 ms and, when
     * AdReporter.shouldTrack allows, records an impression and a cached click through
     * BrandTrackerMgr.
     */
    public void notifyImpression(Context context) {
        Intent intent = new Intent(context, YouDaoAppService.class);
        if (isServiceAvailable(context, intent)) {
            context.startService(intent);
        } else {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    AppInfoReporter.getInstance().report(context);
                    if (AdReporter.shouldTrack(context)) {
                        BrandTrackerMgr tracker = BrandTrackerMgr.getInstance();
                        tracker.recordImpression(context, false);
                        tracker.recordCacheClick(context);
                    }
                }
            }, 100);
        }
    }

    /**
     * Each attempt waits 10 s. While shouldTrack is false it reschedules without counting a
     * failure, so it keeps polling for as long as tracking stays off. Once tracking is allowed, it
     * counts a failure and restarts the service. canRetry is checked only at scheduling time.
     */
    public void scheduleRetry(final Context context, final NativeAdItem item) {
        if (item.canRetry()) {
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (!AdReporter.shouldTrack(context)) {
                        scheduleRetry(context, item);
                    } else {
                        item.incrementFailures();
                        startDownloadService(item, context);
                    }
                }
            }, 10 * 1000);
        }
    }

    /**
     * A null key matches nothing, because each key is checked for null before equals.
     */
    public NativeAdItem findItemByKey(String key) {
        for (int i = 0; i < adItems.size(); ++i) {
            NativeAdItem item = adItems.get(i);
            if (item.getKey() != null && item.getKey().equals(key)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Compares against getClickUrl, which also refreshes each item's stored URL from its response;
     * the first match in insertion order wins.
     */
    public NativeAdItem findItemByUrl(String url) {
        for (NativeAdItem item : adItems) {
            if (item.getClickUrl().equals(url)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Finished items return to idle on their next handleAdClick or registerAd.
     */
    public synchronized void suspendAll() {
        for (NativeAdItem item : adItems) {
            item.markFinished();
        }
    }

    private static AdDownloader instance = null;

    /**
     * Lazily created; synchronized so that concurrent first calls build a single instance.
     */
    public synchronized static AdDownloader getInstance() {
        if (instance == null) {
            instance = new AdDownloader();
        }
        return instance;
    }
}
