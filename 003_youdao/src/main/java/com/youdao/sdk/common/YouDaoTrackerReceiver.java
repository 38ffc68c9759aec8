/*
 * Receives broadcasts and passes each one's context to the shared AppDownloadManager instance.
 */
package com.youdao.sdk.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class YouDaoTrackerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent is never read, so every broadcast is handled alike.
        AppDownloadManager.getInstance().handleReceive(context);
    }
}
