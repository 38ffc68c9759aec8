package com.youdao.sdk.app;

import android.content.Context;

/**
 * The host app's entry point: init keeps the application context and the app key that the
 * translation and dictionary parts read.
 */
public class YouDaoApplication {

    /**
     * Null until init is called.
     */
    public static String mAppKey;

    private static Context mContext;

    public static void init(Context context, String appKey) {
        // Keeping the application context, not the caller's, means an Activity passed here is not
        // held past its life.
        mContext = context.getApplicationContext();
        mAppKey = appKey;
    }

    public static Context getApplicationContext() {
        return mContext;
    }
}
