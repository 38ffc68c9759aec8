/*
 * Runs app downloads as an Android service. A start command carrying a "url" extra looks up the
 * matching task in the shared AppDownloadManager and hands it to startDownLoad. That method starts
 * a new AppDownloader for an idle task, or shows a toast for a task that is already downloading.
 * Destroying the service pauses every task in the manager.
 */
package com.youdao.sdk.common;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import com.youdao.sdk.common.logging.YouDaoLog;
import com.youdao.sdk.other.AppDownloader;

public class YouDaoAppService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * A null task is ignored. The toast text comes from the task's response download options, and
     * any exception along that chain, such as a missing response, is only logged.
     */
    public static void startDownLoad(AppDownloadManager.DownloadTask task, Context context) {
        if (task != null && !task.isDownloading()) {
            new AppDownloader(context, task).startDownload();
        } else if (task != null && task.isDownloading()) {
            try {
                Toast.makeText(context, task.getResponse().getIDownloadOptions().getTaskDownloading(), Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                YouDaoLog.d("NativeResponse is null", e);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public void onDestroy() {
        YouDaoLog.v("YouDaoAppService onDestroy");
        AppDownloadManager.getInstance().pauseAll();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        YouDaoLog.v("YouDaoAppService onStartCommand");
        if (intent != null && intent.getExtras() != null) {
            String url = intent.getExtras().getString("url");
            if (url != null) {
                AppDownloadManager.DownloadTask task = AppDownloadManager.getInstance().findTaskByUrl(url);
                startDownLoad(task, getApplicationContext());
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
