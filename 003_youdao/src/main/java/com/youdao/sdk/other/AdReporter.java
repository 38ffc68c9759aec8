package com.youdao.sdk.other;

import android.content.Context;

import com.youdao.sdk.common.YouDaoAd;

public class AdReporter {

    /**
     * The installed-app list is reported only when the host allows it and a network is there.
     */
    public static boolean isReportAllowed(Context context) {
        // The host's option is read first, so with it off the network is never checked.
        return YouDaoAd.getYouDaoOptions().isAllowSubmitInstalledPackageInfo()
                && NetworkChecker.isNetworkAvailable(context);
    }
}
