package com.youdao.sdk.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.youdao.sdk.nativeads.BrandTrackerMgr;

/**
 * Every broadcast it receives uploads the cached brand ad trackers, as TrackerReceiver does; the
 * intent itself is ignored.
 */
public class YouDaoTrackerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        BrandTrackerMgr.getInstance().uploadCachedBrandAdInfo();
    }
}
