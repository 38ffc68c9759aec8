package com.youdao.sdk.nativeads.task;

import android.os.AsyncTask;

import com.youdao.sdk.nativeads.BrandTrackerMgr;

/**
 * Sends the brand impressions and clicks cached while offline, off the main thread.
 */
public class UploadBrandCachedInfoTask extends AsyncTask<Void, Void, Void> {

    @Override
    protected Void doInBackground(Void... params) {
        // Network work, so it runs on the worker thread; the result is discarded and failures are
        // not reported here.
        BrandTrackerMgr.getInstance().uploadBrandCache();
        return null;
    }
}
