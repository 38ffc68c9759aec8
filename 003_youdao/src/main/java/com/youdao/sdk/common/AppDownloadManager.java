/*
 * Keeps one process-wide list of app download tasks for ads and starts each one through
 * YouDaoAppService. A request goes through startDownload, which reuses or creates a task by
 * getOrCreateTask (matched on the ad's click URL), resets a stopped task to idle, and passes it to
 * launchTask. launchTask sends the URL to the service with startService when the platform allows
 * it; otherwise it hands the task straight to YouDaoAppService.startDownLoad. scheduleRetry
 * re-launches a task on the manager's Handler every 10 seconds once the network is up. Task state
 * is kept in volatile fields on DownloadTask, which the service side reads and flips through the
 * mark methods.
 */
package com.youdao.sdk.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.youdao.sdk.nativeads.BrandTrackerMgr;
import com.youdao.sdk.nativeads.NativeResponse;
import com.youdao.sdk.other.AppInfoReporter;
import com.youdao.sdk.other.NetworkChecker;

import java.util.ArrayList;
import java.util.List;

public class AppDownloadManager {
    /**
     * Created lazily by getInstance and shared by every caller in the process.
     */
    public static AppDownloadManager instance;
    /**
     * getOrCreateTask appends to this list; findTaskByKey and findTaskByUrl scan it in order and
     * return the first match.
     */
    public List<DownloadTask> pendingTasks = new ArrayList<>();
    /**
     * Created without an explicit Looper, so it binds to the Looper of the thread that builds the
     * manager, and retry Runnables run on that thread.
     */
    public Handler handler = new Handler();

    /**
     * Synchronized so that two threads calling this at the same time before first use still end up
     * with a single instance.
     */
    public static synchronized AppDownloadManager getInstance() {
        if (instance == null) {
            instance = new AppDownloadManager();
        }
        return instance;
    }

    /**
     * A null key yields no task, so nothing launches; with a non-null key, the response must be
     * non-null because getOrCreateTask reads its click URL.
     */
    public synchronized void startDownload(Context context, String key, NativeResponse response) {
        DownloadTask task = getOrCreateTask(key, response);
        if (task != null) {
            if (task.isStopped()) {
                task.reset();
            }
            launchTask(task, context);
        }
    }

    /**
     * The lookup is by click URL, not by key: a second request for the same URL with a different
     * key returns the first task, keeping its original key but swapping in the new response.
     */
    public synchronized DownloadTask getOrCreateTask(String key, NativeResponse response) {
        if (key == null) {
            return null;
        }
        DownloadTask task = findTaskByUrl(response.getClickDestinationUrl());
        if (task == null) {
            task = new DownloadTask(key, response);
            pendingTasks.add(task);
        } else {
            task.setResponse(response);
        }
        return task;
    }

    /**
     * Example: on a device with SDK 28 and an app targeting 26, canStartService is false, so the
     * download runs in-process with the SDK's application context instead of through startService.
     */
    public void launchTask(DownloadTask task, Context context) {
        Intent intent = new Intent(context, YouDaoAppService.class);
        intent.putExtra("url", task.getClickUrl());
        if (isServiceAvailable(context, intent) && canStartService(context)) {
            context.startService(intent);
        } else {
            String url = task.getClickUrl();
            if (url != null) {
                // Looks the task up again by URL, which returns the first pending task with that
                // URL, the same one getOrCreateTask would hand back.
                DownloadTask downloadTask = AppDownloadManager.getInstance().findTaskByUrl(url);
                YouDaoAppService.startDownLoad(downloadTask, YoudaoSDK.getApplicationContext());
            }
        }
    }

    /**
     * While offline the Runnable reschedules itself without touching retryCount, so it keeps
     * polling every 10 seconds for as long as the network stays down. canRetry allows a retry
     * while retryCount is at most 10, so a task starting at zero gets at most eleven launches this
     * way.
     */
    public void scheduleRetry(final Context context, final DownloadTask task) {
        if (task.canRetry()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!NetworkChecker.isNetworkAvailable(context)) {
                        scheduleRetry(context, task);
                        return;
                    }
                    task.incrementRetry();
                    launchTask(task, context);
                }
            }, 10 * 1000);
        }
    }

    /**
     * A broadcast handed on by YouDaoTrackerReceiver: the installed-app list is reported, and the
     * brand impressions and clicks cached while offline are uploaded.
     */
    public void handleReceive(Context context) {
        AppInfoReporter.getInstance().report(context);
        BrandTrackerMgr.getInstance().uploadCachedBrandAdInfo();
    }

    /**
     * A null key never matches, since equals(null) is false for every stored key.
     */
    public DownloadTask findTaskByKey(String key) {
        for (int i = 0; i < pendingTasks.size(); i++) {
            DownloadTask task = pendingTasks.get(i);
            if (task.getKey() != null && task.getKey().equals(key)) {
                return task;
            }
        }
        return null;
    }

    /**
     * getClickUrl first refreshes the task's URL from its current response, so after setResponse
     * the match follows the new response's URL.
     */
    public DownloadTask findTaskByUrl(String url) {
        for (DownloadTask task : pendingTasks) {
            if (task.getClickUrl().equals(url)) {
                return task;
            }
        }
        return null;
    }

    /**
     * Only changes task state; a later startDownload resets a stopped task to idle before
     * launching it again.
     */
    public synchronized void pauseAll() {
        for (DownloadTask task : pendingTasks) {
            task.markStopped();
        }
    }

    /**
     * True when at least one service in the installed packages resolves the intent, meaning
     * YouDaoAppService can be reached by startService.
     */
    public final boolean isServiceAvailable(Context context, Intent intent) {
        final PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentServices(intent, 0);
        if (list != null && list.size() != 0) {
            return true;
        }
        return false;
    }

    /**
     * Background-service limits apply from SDK 26 to apps targeting 26 or higher. Example: on SDK
     * 28, targetSdkVersion 25 gives true and 26 gives false; below SDK 26 it is always true.
     */
    public final boolean canStartService(Context context) {
        if (Build.VERSION.SDK_INT >= 26) {
            final int targetSdkVersion = context.getApplicationInfo().targetSdkVersion;
            return targetSdkVersion < 26;
        } else {
            return true;
        }
    }


    /**
     * Inner class bound to the manager that created it. State moves from idle to downloading to
     * finished, or to stopped; reset returns it to idle.
     */
    public class DownloadTask {
        public final AppDownloadManager outer;
        public String clickUrl;
        public final String key;
        public NativeResponse response;
        public String title;
        /**
         * A clickLimit of 0 means no limit in isExpired.
         */
        public volatile int clickCount = 0;
        public volatile int clickLimit = 0;
        public int installType;
        public volatile int retryCount;
        public static final int kIdle = 0;
        public static final int kDownloading = 1;
        public static final int kFinished = 2;
        public static final int kStopped = 3;
        /**
         * Volatile so a state change written on one thread is seen by the manager and the service
         * on another.
         */
        public volatile int state = kIdle;

        public DownloadTask(String key, NativeResponse response) {
            super();
            outer = AppDownloadManager.this;
            this.key = key;
            this.response = response;
            // Snapshot of the URL at creation; getClickUrl overwrites it whenever a response is
            // present.
            clickUrl = response.getClickDestinationUrl();
            title = response.getTitle();
        }

        public boolean canRetry() {
            if (retryCount > 10) {
                return false;
            }
            return true;
        }

        public boolean isDirectInstall() {
            return installType == 1;
        }

        public void incrementRetry() {
            retryCount++;
        }

        /**
         * Has a side effect: equals and hashCode read the clickUrl field directly, so they see the
         * value stored by the most recent call here.
         */
        public String getClickUrl() {
            if (response != null) {
                clickUrl = response.getClickDestinationUrl();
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
         * With a response, individual download options supply the app title directly; any other
         * options object is cast to NativeDownloadOptions and its title listener is asked. Without
         * a response the stored title is used, and an empty result falls back to a fixed label.
         */
        public String getAppTitle2() {
            String appTitle;
            if (getResponse() != null) {
                if (response.getIDownloadOptions() instanceof NativeIndividualDownloadOptions) {
                    appTitle = ((NativeIndividualDownloadOptions) response.getIDownloadOptions()).getAppTitle();
                } else {
                    NativeDownloadOptions nativeDownloadOptions = (NativeDownloadOptions) response.getIDownloadOptions();
                    appTitle = nativeDownloadOptions.getTitleListener().getText(getResponse(), null);
                }
            } else {
                appTitle = getTitle();
            }
            if (TextUtils.isEmpty(appTitle)) {
                appTitle = "推广";
            }
            return appTitle;
        }

        public String getTitle() {
            return title;
        }

        public boolean isDownloading() {
            return kDownloading == state;
        }

        public boolean isExpired() {
            // Example: clickLimit 3 with clickCount 3 is expired; with clickLimit 0 only the
            // finished state counts as expired.
            return kFinished == state || (clickLimit != 0 && (clickLimit <= clickCount));
        }

        public boolean isStopped() {
            return kStopped == state;
        }

        public void markStarted() {
            this.state = kDownloading;
        }

        public void markStopped() {
            this.state = kStopped;
        }

        public void reset() {
            this.state = kIdle;
        }

        public void markFinished() {
            this.state = kFinished;
        }

        public int getClickCount() {
            return clickCount;
        }

        public void setClickCount(int clickCount) {
            this.clickCount = clickCount;
        }

        public int getClickLimit() {
            return clickLimit;
        }

        public void setClickLimit(int clickLimit) {
            this.clickLimit = clickLimit;
        }


        /**
         * These three id getters return an empty string when the task has no response.
         */
        public String getCreativeId() {
            if (response != null) {
                return response.getCreativeId();
            }
            return "";
        }

        public String getAdUnitId() {
            if (response != null) {
                return response.getAdUnitId();
            }
            return "";
        }

        public String getSlotId() {
            if (response != null) {
                return response.getAdUnitId();
            }
            return "";
        }

        /**
         * Identity is the owning manager plus clickUrl, matching equals, so two tasks with the
         * same URL under one manager are equal whatever their keys.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + getOuter().hashCode();
            result = prime * result
                    + ((clickUrl == null) ? 0 : clickUrl.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            DownloadTask other = (DownloadTask) obj;
            if (!getOuter().equals(other.getOuter())) {
                return false;
            }
            // Two tasks whose clickUrl is null compare equal here.
            if (clickUrl == null) {
                if (other.clickUrl != null) {
                    return false;
                }
            } else if (!clickUrl.equals(other.clickUrl)) {
                return false;
            }
            return true;
        }

        public final AppDownloadManager getOuter() {
            return outer;
        }

    }
}
