/*
 * Keeps a small queue of preloaded native ads for one ad unit and refills it through a
 * YouDaoNative loader. replenishCache starts at most one request at a time, and only while the
 * cache holds fewer than mCacheSize entries. The network listener either hands each loaded ad to
 * the oldest waiting loadAds caller or appends it to the cache, then asks for the next ad. A
 * failure is passed to all waiting callers and retried after a doubling delay posted on the
 * handler; at the delay cap no retry is posted, and an empty response also sets stopFetchAd until
 * preLoadAds or loadAds clears it. dequeueAd drops ads older than 15 minutes before returning the
 * first fresh one.
 */
package com.youdao.sdk.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

import com.youdao.sdk.other.ListUtils;
import com.youdao.sdk.other.TimedValue;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class YouDaoCacheNative {

	/**
	 * Ads in arrival order, each with a timestampMillis that _dequeueAd compares against
	 * SystemClock.uptimeMillis to drop stale entries from the front.
	 */
	private final List<TimedValue<NativeResponse>> mNativeAdCache;
	private YouDaoNative mYouDaoNative;
	private RequestParameters mRequestParameters;
	private final Handler mReplenishCacheHandler;
	private final Runnable mReplenishCacheRunnable;
	private final YouDaoNative.YouDaoNativeNetworkListener mYouDaoNativeNetworkListener;
	private WeakReference<Context> mContext;
	private YouDaoNative.YouDaoNativeEventListener youdaoNativeEventListener;
	/**
	 * loadAds callers that found the cache empty; nativeAdtoSuccessBack serves them first in,
	 * first out.
	 */
	private List<YouDaoNative.YouDaoNativeNetworkListener> waitNetworkListeners;

	
	/**
	 * 设置缓存区大小，默认2，最小为2
	 */
	private int mCacheSize = 2;

	private static final int CACHE_LIMIT = 2;
	/**
	 * 15 * 60 * 1000 = 900000 ms; an ad this old or older is discarded rather than served.
	 */
	private static final int EXPIRATION_TIME_MILLISECONDS = 15 * 60
			* 1000; // 15 min

	private static final int DEFAULT_RETRY_TIME_MILLISECONDS = 1000; // 1 sec
	private static final int MAXIMUM_RETRY_TIME_MILLISECONDS = 5 * 60 * 1000; // 5
																				// min
	private static final double EXPONENTIAL_BACKOFF_FACTOR = 2;

	/**
	 * Current retry delay: 1000 ms after a reset, then 2000, 4000 and so on after each retryable
	 * failure, never above 300000 ms.
	 */
	int mRetryTimeMilliseconds;

	/**
	 * Passed with every loadNativeAd call and incremented on each successful load; destroy sets it
	 * back to 0.
	 */
	int mSequenceNumber;
	/**
	 * True from the loadNativeAd call until the listener answers; while it is set, replenishCache
	 * does nothing.
	 */
	boolean mRequestInFlight;
	/**
	 * True while a delayed retry is posted; _dequeueAd then posts no extra replenish runnable.
	 */
	boolean mRetryInFlight;

	private volatile boolean stopFetchAd = false;

	CreativeIdsColllection creativeIdsColllection = new CreativeIdsColllection();
	
	/**
	 * 缓存类的构造方法
	 * 
	 * @param unitId
	 *            申请的广告位mid
	 * @param context
	 *            上下文对象
	 */
	public YouDaoCacheNative(String unitId, final Context context) {
		this(new ArrayList<TimedValue<NativeResponse>>(CACHE_LIMIT),
				new Handler(), unitId, context);
	}

	YouDaoCacheNative(List<TimedValue<NativeResponse>> nativeAdCache,
			Handler replenishCacheHandler, String unitId, final Context context) {
		mContext = new WeakReference<Context>(context);
		mNativeAdCache = nativeAdCache;
		mReplenishCacheHandler = replenishCacheHandler;

		// Clears mRetryInFlight before refilling so that the posted retry counts as finished.
		mReplenishCacheRunnable = new Runnable() {
			@Override
			public void run() {
				mRetryInFlight = false;
				replenishCache();
			}
		};
		
		waitNetworkListeners = new ArrayList<YouDaoNative.YouDaoNativeNetworkListener>();
		
		mYouDaoNativeNetworkListener = new YouDaoNative.YouDaoNativeNetworkListener() {
			@Override
			public void onNativeLoad(NativeResponse nativeResponse) {

				// After destroy the loader is null, so late results are dropped and the cache is
				// left empty.
				if (mYouDaoNative == null) {
					return;
				}

				mRequestInFlight = false;
				mSequenceNumber++;

				// The creative id is recorded only when repeats are not allowed; replenishCache
				// then sends it in the joined id string.
				if (!isAdRepeated) {
					creativeIdsColllection.add(nativeResponse.getCreativeId());
				}
				resetRetryTime();
				// The ad is served or cached before replenishCache runs, so the size check there
				// already counts it.
				nativeAdtoSuccessBack(nativeResponse);
				replenishCache();
			}

			@Override
			public void onNativeFail(NativeErrorCode errorCode) {
				mRequestInFlight = false;
				nativeAdtoFailBack(errorCode);
				
				// Once the delay has reached 300000 ms, it is reset to 1000 and no retry is
				// posted. The next request then starts only when another call reaches
				// replenishCache.
				if (mRetryTimeMilliseconds >= MAXIMUM_RETRY_TIME_MILLISECONDS) {
					resetRetryTime();
					return;
				}

				// An empty response resets the delay and blocks further refills, with no retry.
				if (errorCode == NativeErrorCode.EMPTY_AD_RESPONSE) {
					resetRetryTime();
					stopFetchAd = true;
					return;
				}

				// Example: after the first retryable failure the delay goes from 1000 to 2000, and
				// the retry runs 2 s later.
				updateRetryTime();
				mRetryInFlight = true;
				// Retry the ad, but back off exponentially in case the error is
				// persistent.
				mReplenishCacheHandler.postDelayed(mReplenishCacheRunnable,
						mRetryTimeMilliseconds);
			}
		};

		mYouDaoNative = new YouDaoNative(context, unitId,
				mYouDaoNativeNetworkListener);

		mSequenceNumber = 0;
		creativeIdsColllection.empty();

		mRetryTimeMilliseconds = DEFAULT_RETRY_TIME_MILLISECONDS;
	}

	
	private synchronized void clearListener()
	{
		waitNetworkListeners.clear();
	}
	
	/**
	 * Each success feeds one waiter, taking the oldest with remove(0); only when nobody waits is
	 * the ad cached with a timestamp.
	 */
	private synchronized void nativeAdtoSuccessBack(NativeResponse nativeResponse)
	{
		if (!waitNetworkListeners.isEmpty()) {
			YouDaoNative.YouDaoNativeNetworkListener listener = waitNetworkListeners.remove(0);
			if (listener != null) {
				listener.onNativeLoad(nativeResponse);
			}
		} else {
			mNativeAdCache.add(new TimedValue<NativeResponse>(nativeResponse));
		}
	}

	private synchronized void pushWaitListener(YouDaoNative.YouDaoNativeNetworkListener listener) {
		waitNetworkListeners.add(listener);
	}
	
	private synchronized void nativeAdtoFailBack(NativeErrorCode errorCode)
	{
		// A failure is reported to every waiting listener, since fetching may stop after it.
		List<YouDaoNative.YouDaoNativeNetworkListener> listeners = new ArrayList<YouDaoNative.YouDaoNativeNetworkListener>(waitNetworkListeners);
		waitNetworkListeners.clear();
		for (YouDaoNative.YouDaoNativeNetworkListener listener : listeners) {
			if (listener != null) {
				listener.onNativeFail(errorCode);
			}
		}
	}
	
	public final void setYoudaoNativeEventListener(YouDaoNative.YouDaoNativeEventListener youdaoNativeEventListener){
		this.youdaoNativeEventListener = youdaoNativeEventListener;
		// Ads preloaded from now on carry it too, not only those loaded after loadAds.
		if (mYouDaoNative != null) {
			mYouDaoNative.setNativeEventListener(youdaoNativeEventListener);
		}
	}
	
	/**
	 * 设置缓存个数，默认为2
	 * @param cacheSize 缓存个数，小于2时按2处理
	 */
	public final void setCacheSize(int cacheSize){
		// Any value below 2, including 0 or a negative number, is stored as 2.
		if (cacheSize < 2) {
			mCacheSize = 2;
		}
		else {
			mCacheSize = cacheSize;
		}
	}
	
	/**
	 * 预加载广告
	 * @param requestParameters 请求参数对象
	 */
	public void preLoadAds(RequestParameters requestParameters) {
		if (mYouDaoNative == null) {
			return;
		}

		// Nothing is preloaded when the loader yields no context.
		Context context = mYouDaoNative.getContextOrDestroy();
		if (context == null) {
			return;
		}
		// Waiting listeners are discarded here without a callback, and stopFetchAd is cleared so
		// that an earlier empty response no longer blocks refills.
		clearListener();
		stopFetchAd = false;
		mRequestParameters = requestParameters;
		replenishCache();
	}
	
	
	/**
	 * 请求加载原生广告
	 * 
	 * @param requestParameters
	 *            请求广告时的请求参数
	 * @param listener
	 *            具体实现逻辑的listener
	 * @param context
	 *            上下文对象
	 */
	public void loadAds(RequestParameters requestParameters, YouDaoNative.YouDaoNativeNetworkListener listener, Context context) {
		// The listener must be non-null; a missing context or a destroyed cache fails at once with
		// UNSPECIFIED.
		if (mYouDaoNative == null || context == null) {
			listener.onNativeFail(NativeErrorCode.UNSPECIFIED);
			return;
		}
		
		// The new context replaces the old one, and dequeueAd binds it to every ad it serves from
		// now on.
		mContext = new WeakReference<Context>(context);
		mYouDaoNative.bindContext(context);
		
		stopFetchAd = false;
		mRequestParameters = requestParameters;
		
		if (mYouDaoNative != null && youdaoNativeEventListener != null) {
			mYouDaoNative.setNativeEventListener(youdaoNativeEventListener);
		}

		// A fresh cached ad is delivered synchronously. Otherwise the listener waits for the next
		// onNativeLoad or onNativeFail.
		NativeResponse nativeResponse = dequeueAd();
		if (nativeResponse != null) {
			listener.onNativeLoad(nativeResponse);
		}
		else {
			pushWaitListener(listener);
		}

		// Refills in both cases, so the cache climbs back toward mCacheSize.
		replenishCache();
	}

	/**
	 * 销毁缓存管理类
	 */
	public void destroy() {
		if (mYouDaoNative != null) {
			mYouDaoNative.destroy();
			mYouDaoNative = null;
		}

		mRequestParameters = null;

		// Every cached ad is destroyed before the list is cleared, and waiting listeners are
		// dropped without callbacks.
		for (TimedValue<NativeResponse> nativeAd : mNativeAdCache) {
			nativeAd.value.destroy();
		}
		mNativeAdCache.clear();
		
		clearListener();
		mReplenishCacheHandler.removeMessages(0);

		mRequestInFlight = false;
		mSequenceNumber = 0;
		creativeIdsColllection.empty();
		resetRetryTime();
	}

	/**
	 * 出列取得缓存的一个广告数据
	 * 
	 * @return 广告对象
	 */
	public NativeResponse dequeueAd() {
		NativeResponse nativeResponse = _dequeueAd();
		if (nativeResponse != null) {
			// The context is held weakly, so it may be gone; the ad is then returned without
			// binding.
			Context context = mContext.get();
			if (context != null) {
				nativeResponse.bindContext(context);
			}
			
			return nativeResponse;
		}
		return null;
	}
	
	
	private volatile boolean isAdRepeated;
	public boolean isAdRepeated() {
		return isAdRepeated;
	}
	public void setAdRepeated(boolean isAdRepeated) {
		this.isAdRepeated = isAdRepeated;
	}

	/**
	 * Posting the runnable makes the refill asynchronous, so it runs after this dequeue has
	 * already removed its entry.
	 */
	private NativeResponse _dequeueAd() {
		long now = SystemClock.uptimeMillis();

		// Send a new ad request if there isn't one in flight and the cache
		// isn't full.
		if (!mRequestInFlight && !mRetryInFlight) {
			mReplenishCacheHandler.post(mReplenishCacheRunnable);
		}

		// Remove all expired ads from the start of the cache.
		while (!mNativeAdCache.isEmpty()) {
			// Entries are removed from the head until one is fresh. Example: an ad stamped at 0
			// with now at 900000 is dropped, because 900000 is not below the limit.
			TimedValue<NativeResponse> nativeAd = mNativeAdCache.remove(0);
			if (now - nativeAd.timestampMillis < EXPIRATION_TIME_MILLISECONDS) {
				return nativeAd.value;
			}
		}

		// Mayday! No non expired ads!
		return null;
	}

	void updateRetryTime() {
		// The int is multiplied by a double and cast back to int by the compound assignment, e.g.
		// 1000 becomes 2000.
		mRetryTimeMilliseconds *= EXPONENTIAL_BACKOFF_FACTOR;
		if (mRetryTimeMilliseconds > MAXIMUM_RETRY_TIME_MILLISECONDS) {
			mRetryTimeMilliseconds = MAXIMUM_RETRY_TIME_MILLISECONDS;
		}
	}

	void resetRetryTime() {
		mRetryTimeMilliseconds = DEFAULT_RETRY_TIME_MILLISECONDS;
	}

	void replenishCache() {
		if (stopFetchAd) {
			return;
		}

		if (mRequestInFlight) {
			return;
		}

		// Only allow a limited number of ads to be pre-cached at any one time.
		if (mYouDaoNative != null && mNativeAdCache.size() < mCacheSize) {
			// The flag is set before the call, so a reply clears it afterwards even if it arrives
			// during the call.
			mRequestInFlight = true;
			mYouDaoNative.loadNativeAd(mRequestParameters, mSequenceNumber,
					creativeIdsColllection.toUniqueIdString());
		}
	}

	/**
	 * Creative ids of loaded ads; every public method locks the collection.
	 */
	public class CreativeIdsColllection {
		List<String> ids = new ArrayList<String>(10);

		public synchronized void add(String creativeId) {
			ids.add(creativeId);
		}

		/**
		 * The list is replaced by ListUtils.removeDuplicates before being joined with commas.
		 */
		public synchronized String toUniqueIdString() {
			unique();
			return ListUtils.join(ids, ",");
		}

		public synchronized void empty() {
			ids.clear();
		}

		private void unique() {
			ids = ListUtils.removeDuplicates(ids);
		}

	}
}
