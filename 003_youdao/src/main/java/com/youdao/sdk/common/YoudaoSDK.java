/*
 * Static entry point that stores the application context and starts the SDK's background
 * reporting. init keeps the first instance, then on every call uploads cached brand info,
 * registers the tracker receiver, and, as YouDaoAd options allow, reports the app list, starts
 * AppListService, fetches location and starts OAID lookup. terminate unregisters the receiver and
 * stops AppListService. Other classes, such as AppDownloadManager, read the stored context through
 * getApplicationContext.
 */
package com.youdao.sdk.common;

import android.content.Context;

import com.youdao.common.LocationHelper;
import com.youdao.common.LocationSettings;
import com.youdao.sdk.nativeads.BrandTrackerMgr;
import com.youdao.sdk.other.AppInfoReporter;
import com.youdao.sdk.other.AppListService;
import com.youdao.sdk.other.TrackerReceiver;

public class YoudaoSDK {

    private static YoudaoSDK instance;
    /**
     * Holds the application context rather than the one passed in, so it outlives any activity
     * given to init; null until init runs.
     */
    private static Context mContext;

    private static String sChannel;

    private YoudaoSDK(Context context) {
        this.mContext = context.getApplicationContext();
    }

    public static boolean hasInit() {
        return (instance == null) ? false : true;
    }

    /**
     * Sets the channel information used for statistics.
     *
     * @param channel the channel name
     */
    public static void setChannel(String channel) {
        YoudaoSDK.sChannel = channel;
    }

    public static String getChannel() {
        return sChannel;
    }

    /**
     * Repeated calls keep the first instance's context but rerun every upload and registration
     * below. OAID init receives the caller's context, not the stored application context.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new YoudaoSDK(context);
        }
        BrandTrackerMgr.getInstance().uploadCachedBrandAdInfo();
        TrackerReceiver.register(mContext);
        if (YouDaoAd.getYouDaoOptions().isAppListEnabled()) {
            AppInfoReporter.getInstance().report(mContext);
            AppListService.start(mContext);
        }
        if (YouDaoAd.getYouDaoOptions().isPositionEnabled()) {
            LocationHelper.fetchLocation(mContext, LocationSettings.getPrecision(), LocationSettings.getMode());
        }
        if (YouDaoAd.getYouDaoOptions().isAllowSdkInitMSAToGetOAID()) {
            OAIDHelper.getInstance().init(context);
        }

    }

    /**
     * Uses the context stored by init; called before init, it passes null.
     */
    public static void terminate() {
        TrackerReceiver.unregister(mContext);
        AppListService.stop(mContext);
    }

    public static Context getApplicationContext() {
        return mContext;
    }
}
