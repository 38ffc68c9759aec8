package com.youdao.sdk.other;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.youdao.sdk.common.YouDaoAd;

/**
 * While started, reports the installed-app list again every app-track interval of the options;
 * AppInfoReporter still sends only when the list changed and the interval has passed.
 */
public class AppListService {

    private static Handler handler;
    private static Runnable reportTask;

    public static synchronized void start(final Context context) {
        // Stopping first means repeated starts leave only one schedule running.
        stop(context);
        handler = new Handler(Looper.getMainLooper());
        reportTask = new Runnable() {
            @Override
            public void run() {
                AppInfoReporter.getInstance().report(context);
                // The interval is read on every run, so a changed option takes effect from the
                // next report.
                handler.postDelayed(this, YouDaoAd.getYouDaoOptions().getAppTrackInterval());
            }
        };
        // The first report waits a full interval and is not sent at start.
        handler.postDelayed(reportTask, YouDaoAd.getYouDaoOptions().getAppTrackInterval());
    }

    public static synchronized void stop(Context context) {
        if (handler != null) {
            handler.removeCallbacks(reportTask);
            handler = null;
            reportTask = null;
        }
    }
}
