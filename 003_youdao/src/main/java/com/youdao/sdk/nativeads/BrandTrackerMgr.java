/*
 * Tracks brand-ad impressions and clicks, sending impressions in batches and holding everything
 * back while offline. With network, brandRecordImpression adds each response to a shared in-memory
 * list and schedules one main-thread flush 200 ms later; that flush, recordImpression(true), sends
 * all impression URLs as one batch and empties the list. Offline, impression, monitor and click
 * URLs are stored through PrefsHelper under the keys below, and uploadBrandCache later sends and
 * clears them. Stored lists use the List.toString form "[a, b]" and are read back by stripping the
 * brackets and splitting on ", ".
 */
package com.youdao.sdk.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.youdao.sdk.common.YoudaoSDK;
import com.youdao.sdk.common.logging.YouDaoLog;
import com.youdao.sdk.nativeads.task.UploadBrandCachedInfoTask;
import com.youdao.sdk.other.ImpressionTracker;
import com.youdao.sdk.other.NetworkChecker;
import com.youdao.sdk.other.PrefsHelper;
import com.youdao.sdk.other.TaskExecutor;
import com.youdao.sdk.other.TrackingPinger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This tracking the click info and impression info of brandAd. When brandAd's impressionUrl is called, it will not post directly.
 * We save the baseInfo which needed by impressionUrl to SharedPreferences, and each brandAd has a Timestamp.
 * Then I concat each ad's baseInfo and send them in just one post.
 * 
 */
public class BrandTrackerMgr {

    /**
     * Marked volatile so the double-checked locking in getInstance never hands another thread a
     * partly built instance.
     */
    private static volatile BrandTrackerMgr instance;
    /**
     * Responses seen while online that are not yet flushed; it is also the lock that guards
     * isRecordImpression. The constructor resets it, and getInstance runs the constructor once.
     */
    public static List<NativeResponse> nativeResponses;
    /**
     * True while a delayed flush is pending, so later impressions join that batch instead of
     * posting another runnable; read and written only under the nativeResponses lock.
     */
    public boolean isRecordImpression = false;
    public static final String AD_IMPRESSION = "impression";
    public static final String AD_IMPRESSION_MONITOR = "monitorImpression";
    public static final String AD_CLICK = "click";
    /**
     * Delay in milliseconds before the in-memory batch is sent; impressions arriving within it
     * share one request.
     */
    public static final int MEMORY_CACHE_TIME=200;
    
    /**
     * Impressions of the same response closer together than this many milliseconds count as one.
     */
    private static final int IMPRESSION_MINIMUM_TIME_INTERVAL = 500;
    private int mLastImpressionAdHashCode;
    private long mLastImpressionTimestamp;
    
    private BrandTrackerMgr() {
        nativeResponses = new ArrayList<>(); 
        // Bound to the main looper, so the delayed flush runs on the main thread whichever thread
        // records the impression.
        handler = new Handler(Looper.getMainLooper());
    }

    public static BrandTrackerMgr getInstance() {
        if (instance == null) {
            synchronized (BrandTrackerMgr.class) {
                if (instance == null) {
                    instance = new BrandTrackerMgr();
                }
            }
        }
        return instance;
    }
    

    
    private void addNativeResponsetoImpressionMemory(NativeResponse response){
        nativeResponses.add(response);
    }
    
    /**
     * Cache impressionUrl to the preference.
     * Used when there is no network.
     */
    private void cacheImpressionPreference(String impressionTracker, Set<String> monitorImpressionTrackers) {
        // The new URL goes first and the stored ones after it: stored "[a, b]" plus new c is
        // stripped to "a, b", rebuilt as [c, a, b] and saved as "[c, a, b]".
        if (!TextUtils.isEmpty(impressionTracker)) {
            String impressionCache = PrefsHelper.getBrandAdValue(AD_IMPRESSION);
            if (!TextUtils.isEmpty(impressionCache)) {
                impressionCache = impressionCache.substring(1, impressionCache.length() - 1);
            }
            List<String> impressions = new ArrayList<>();
            if (!TextUtils.isEmpty(impressionTracker)) {
                impressions.add(impressionTracker);
            }
            if (!TextUtils.isEmpty(impressionCache)) {
                Collections.addAll(impressions, impressionCache.split(", "));
            }

            PrefsHelper.putBrandAdValue(AD_IMPRESSION, impressions.toString());
        }
        
        if(monitorImpressionTrackers != null && !monitorImpressionTrackers.isEmpty()) {
            String monitorCache = PrefsHelper.getBrandAdValue(AD_IMPRESSION_MONITOR);
            if(!TextUtils.isEmpty(monitorCache)) {
                monitorCache = monitorCache.substring(1, monitorCache.length() - 1);
            }
            
            // Monitor URLs also go before the stored ones; among themselves they keep the set's
            // iteration order.
            List<String> impressions = new ArrayList<>(monitorImpressionTrackers);
            if(!TextUtils.isEmpty(monitorCache)) {
                Collections.addAll(impressions, monitorCache.split(", "));
            }
            
            PrefsHelper.putBrandAdValue(AD_IMPRESSION_MONITOR, impressions.toString());
        }
    }

    
    /**
     * Network is checked once for the whole list; each tracker gets its ydext placeholder filled
     * by the response and is then either sent or appended to the stored click list.
     */
    private void recordClickTrackers(List<String> clickTrackers, NativeResponse response) {
    	if (clickTrackers == null){
    		return;
    	}
        boolean internetAvailable = NetworkChecker.isNetworkAvailable(YoudaoSDK.getApplicationContext());
        for (String tracker : clickTrackers) {
        	String trackerFormatUrl = response.replaceYdext(tracker);
            if (!internetAvailable) {
                BrandTrackerMgr.getInstance().cacheClick(trackerFormatUrl);
            } else {
            	TrackingPinger.hitTrackingEndpoint(trackerFormatUrl);
            }
        }
    }
    
    /**
     * Monitor click URLs are sent or stored as they are, with no ydext replacement.
     */
    private void recordClickMonitors(Set<String> clickMonitors) {
        if(clickMonitors == null) {
            return;
        }
        boolean internetAvailable = NetworkChecker.isNetworkAvailable(YoudaoSDK.getApplicationContext());
        for (String tracker : clickMonitors) {
            if (!internetAvailable) {
                BrandTrackerMgr.getInstance().cacheClick(tracker);
            } else {
                TrackingPinger.hitTrackingEndpoint(tracker);
            }
        }
    }

    private String getTimeStamp() {
        // Gives a 14-digit local-time stamp; a new SimpleDateFormat is built per call because that
        // class is not thread-safe.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        return sdf.format(new Date());
    }

    public void uploadCachedBrandAdInfo(){
        // Offline this does nothing and the stored lists stay in place for a later call.
        if (NetworkChecker.isNetworkAvailable(YoudaoSDK.getApplicationContext())){
            TaskExecutor.execute(new UploadBrandCachedInfoTask());
        }
    }

    public String getBrandImpressionUrl(NativeResponse response) {
    	// Only the first impression tracker is used. The URL is tracker + SEPARATOR + timestamp,
    	// with ydext replaced across the whole string. The stamp is taken at call time, so the
    	// in-memory path stamps at flush time and the offline path at caching time. An empty
    	// result is skipped by both callers.
    	if(response.getImpressionTrackers().iterator().hasNext()){
    		String impressionUrl = response.replaceYdext(response.getImpressionTrackers().iterator().next() + SEPARATOR + getTimeStamp());
            
            return impressionUrl; 
    	}
    	YouDaoLog.e("BrandTrackerMgr getBrandImpressionUrl is Empty"); 
        return "";
    }

    private Handler handler;

    public void brandRecordImpression(NativeResponse response, Context context) {
        if (response == null) {
            return;
        }

        int adHashCode = response.hashCode();
        long timestamp = System.currentTimeMillis();

        // The last-seen values change only when an impression is accepted: the same response at
        // 1000, 1300 and 1600 ms keeps the first, drops the second (300 < 500) and keeps the third
        // (600 since 1000).
        if (adHashCode == mLastImpressionAdHashCode
                && timestamp - mLastImpressionTimestamp < IMPRESSION_MINIMUM_TIME_INTERVAL) {
            YouDaoLog.d("brandRecordImpression repeated");
            return;
        } else {
            mLastImpressionAdHashCode = adHashCode;
            mLastImpressionTimestamp = timestamp;
        }

        // The offline path stores the URLs and returns without touching the in-memory list or
        // scheduling a flush.
        if (!NetworkChecker.isNetworkAvailable(context)){
            cacheImpressionPreference(getBrandImpressionUrl(response), response.getMMonitorImpressionUrls());
            return ;
        }
        
        // Holding the lock means a flush that is clearing the list and resetting the flag cannot
        // interleave, so the response either joins the pending batch or starts a new one.
        synchronized (nativeResponses) {
            addNativeResponsetoImpressionMemory(response); //save all the nativeResponses
            if (!isRecordImpression) {
                isRecordImpression = true;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recordImpression(true);
                    }
                }, MEMORY_CACHE_TIME);
            }
        }
    }
    
    public List<String> getImpressionCache(boolean isInMemory) {
        // The in-memory branch builds URLs from pending responses and drops empty ones. The stored
        // branch returns the fixed-size list from Arrays.asList, or a new empty list when nothing
        // is stored.
        if (isInMemory) {
            List<String> impressionCache = new ArrayList<String>();

            synchronized (nativeResponses) {
                for (NativeResponse response : nativeResponses) {
                    // for each nativeResponses we get all of their impressionUrl
                    String impressionTracker = getBrandImpressionUrl(response);
                    if (!TextUtils.isEmpty(impressionTracker)) {
                        impressionCache.add(impressionTracker);
                    }
                }
            }

            return impressionCache;
        } else {
            String impressionCache = PrefsHelper.getBrandAdValue(AD_IMPRESSION);
            if (!TextUtils.isEmpty(impressionCache)) {
                impressionCache = impressionCache.substring(1, impressionCache.length() - 1);
            }

            List<String> impressions = TextUtils.isEmpty(impressionCache) ? new ArrayList<String>() : Arrays
                    .asList(impressionCache.split(", "));
            return impressions;
        }
    }
    
    public List<String> getImpressionCache_Monitor(boolean isInMemory) {
        // In-memory, the monitor URLs of every pending response are gathered; the stored branch
        // parses the saved string the same way as getImpressionCache.
        if (isInMemory) {
            List<String> impressionCache = new ArrayList<String>();

            synchronized (nativeResponses) {
                for (NativeResponse response : nativeResponses) {
                    // for each nativeResponses we get all of their monitor impressionUrls
                    impressionCache.addAll(response.getMMonitorImpressionUrls());
                }
            }

            return impressionCache;
        } else {
            String impressionCache = PrefsHelper.getBrandAdValue(AD_IMPRESSION_MONITOR);
            if (!TextUtils.isEmpty(impressionCache)) {
                impressionCache = impressionCache.substring(1, impressionCache.length() - 1);
            }

            List<String> impressions = TextUtils.isEmpty(impressionCache) ? new ArrayList<String>() : Arrays
                    .asList(impressionCache.split(", "));
            return impressions;
        }
    }
    
    /**
     * Send all the impressionUrl we got in just once post
     * @param isInMemory whether the ad is in Memory or in the Preference,
     * i.e. whether the no network or not
     */
    public void recordImpression(boolean isInMemory) {
        // The lists are built before the memory is cleared, so a response added after the clear
        // lands in a new batch that the reset flag lets be scheduled.
        List<String> impressionTrackers = getImpressionCache(isInMemory);
        List<String> monitorImpressionTrackers = getImpressionCache_Monitor(isInMemory);
        synchronized (nativeResponses) {
            nativeResponses.clear();
            isRecordImpression = false;
        }
        if (impressionTrackers != null && impressionTrackers.size() > 0) {
            // all impressions are batched into one request, carried in the "s" parameter
            ImpressionTracker impressionBatch = new ImpressionTracker(impressionTrackers);
            Map<String, String> params = new HashMap<>();
            // The whole batch travels as the JSON in parameter "s". An in-memory batch uses
            // postTrackingEndpoint and a stored one uses hitTrackingEndpointWithParams.
            params.put("s", impressionBatch.toJson());

            if(isInMemory){
                TrackingPinger.postTrackingEndpoint(impressionBatch.getEndpointUrl(), params);
            }else{
                TrackingPinger.hitTrackingEndpointWithParams(impressionBatch.getEndpointUrl(), params);
            }
        }
        
        if(monitorImpressionTrackers != null && monitorImpressionTrackers.size() > 0) {
            // Monitor URLs are not batched; each one gets its own request.
            for(int i=0;i<monitorImpressionTrackers.size();i++) {
                TrackingPinger.hitTrackingEndpoint(monitorImpressionTrackers.get(i));
            }
        }
    }

    public synchronized void uploadBrandCache() {
        if (NetworkChecker.isNetworkAvailable(YoudaoSDK.getApplicationContext())) {
            // The stored impressions are sent before the store is cleared; reversing these two
            // calls would send nothing. Stored clicks are cleared inside getClickCache.
            recordImpression(false);
            clearImpressionCache();
            recordCacheClick();
        }

    }
    
    /**
     * clear the impressionUrl,when the ad is posted,the param
     * will set null.
     */
    public void clearImpressionCache() {
        PrefsHelper.putBrandAdValue(AD_IMPRESSION, null);
        PrefsHelper.putBrandAdValue(AD_IMPRESSION_MONITOR, null);
    }

    /**
     * Unlike impressions, a new click is appended after the stored ones; an empty tracker still
     * rewrites the stored list unchanged.
     */
    public void cacheClick(String clickTracker){
        String clicksCache = PrefsHelper.getBrandAdValue(AD_CLICK);

        List<String> clicks = new ArrayList<>();
        if (!TextUtils.isEmpty(clicksCache)){
            clicksCache = clicksCache.substring(1, clicksCache.length() - 1);
            Collections.addAll(clicks, clicksCache.split(", "));
        }
        if (!TextUtils.isEmpty(clickTracker)){
            clicks.add(clickTracker);
        }

        PrefsHelper.putBrandAdValue(AD_CLICK, clicks.toString());
    }
    
    public List<String> getClickCache(){
        String clicksCache = PrefsHelper.getBrandAdValue(AD_CLICK);

        // The list is read and then cleared, so each stored click is returned by only one call.
        List<String> clickTrackers = TextUtils.isEmpty(clicksCache) ? new ArrayList<String>() : Arrays.asList(clicksCache
                .substring(1, clicksCache.length() - 1).split(", "));
        clearClickCache();
        return clickTrackers;
    }
    
    public void clearClickCache(){
        PrefsHelper.putBrandAdValue(AD_CLICK, null);
    }

    public void brandRecordClick(List<String> clickTrackers, NativeResponse response){
        recordClickTrackers(clickTrackers, response);
        // Monitor click URLs come from the response itself, whatever clickTrackers holds.
        recordClickMonitors(response.getMMonitorClickUrls());
    }

    public void recordCacheClick() {
        List<String> clicksUrl = getClickCache();
        for (String url : clicksUrl) {
            TrackingPinger.hitTrackingEndpoint(url);
        }
    }
    
    
    
    /**
     * Placed between the tracker and the timestamp in getBrandImpressionUrl.
     */
    public static final String SEPARATOR = "#@$";
}
