/*
 * Downloads an advertised APK on a background thread, reports conversion events, then installs or
 * launches the app. AppDownloader holds the state shared by its two inner classes: the options,
 * the package name and the notification objects. DownloadThread.run prepares file paths, reports
 * the download, streams the file with resume support into a temporary file, renames it, reports
 * the archive's details, registers an install receiver and opens the installer. Progress and
 * outcome are posted as numbered messages to DownloadHandler, which updates or cancels a progress
 * notification and shows toasts. Failures reset the task and schedule a retry through
 * AppDownloadManager.
 */
package com.youdao.sdk.other;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.FileProvider;

import com.youdao.sdk.common.AppDownloadManager;
import com.youdao.sdk.common.YouDaoAd;
import com.youdao.sdk.common.logging.YouDaoLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class AppDownloader {
    public DownloadThread downloadThread = null;
    /**
     * Starts as the global native download options and is replaced by the response's own options
     * when the task has a response.
     */
    public ApkDownloadDialogConfig downloadOptions;
    public DownloadHandler downloadHandler = null;
    /**
     * Filled in by reportDownload and reportApkInfo, then read by installApk and
     * PackageInstallReceiver.register, so those reports must run first.
     */
    public String packageName = "";
    /**
     * The notification manager and builder are set by showDownloadNotification on the download
     * thread and read by DownloadHandler when it updates or cancels the notification.
     */
    public NotificationManager notificationManager = null;
    public NotificationCompat.Builder notificationBuilder = null;
    public TaskStackBuilder taskStackBuilder = null;
    /**
     * Volatile so a value written on the download thread is seen by other threads; set by
     * checkNetworkAndCancel when the download begins on Wi-Fi.
     */
    public volatile boolean canceled = false;
    public Context context;
    public AppDownloadManager.DownloadTask adData;
    /**
     * Expected total size of the APK in bytes, including any part already on disk when the server
     * resumes a range.
     */
    public long byteCount;

    /**
     * The no-argument Handler constructor binds to the current thread's Looper, so this must be
     * called on a thread that has one, such as the main thread.
     */
    public AppDownloader(Context context, AppDownloadManager.DownloadTask adData) {
        this.context = context;
        this.downloadHandler = new DownloadHandler(this, adData);
        this.downloadOptions = YouDaoAd.getNativeDownloadOptions();
        this.adData = adData;
        if (adData.getResponse() != null) {
            this.downloadOptions = adData.getResponse().getIDownloadOptions();
        }
    }

    /**
     * Each call creates and starts a new DownloadThread.
     */
    public void startDownload() {
        downloadThread = new DownloadThread(context);
        downloadThread.start();
    }

    /**
     * Runs the message codes from the download thread on the handler's thread: 1 updates progress
     * to arg1 percent, 2 removes the notification on success, 3 shows the failure tip and removes
     * it, 5 shows the start tip, and 6 removes it and shows the not-on-Wi-Fi tip.
     */
    public class DownloadHandler extends Handler {
        public WeakReference<AppDownloader> outerRef = null;
        public AppDownloadManager.DownloadTask adData;

        public DownloadHandler(AppDownloader outerInstance, AppDownloadManager.DownloadTask adData) {
            this.outerRef = new WeakReference<AppDownloader>(outerInstance);
            this.adData = adData;
        }

        /**
         * The notification id is the hash of the app title, matching the id used in
         * showDownloadNotification. Any exception is swallowed so a display failure cannot end the
         * looper thread.
         */
        @Override
        public void handleMessage(Message msg) {
            try {
                AppDownloader outer = outerRef.get();
                String appTitle2 = adData.getAppTitle2();
                switch (msg.what) {
                    case 1:
                        if (outer != null) {
                            outer.notificationBuilder.setProgress(100, msg.arg1, false);
                            outer.notificationManager.notify(appTitle2.hashCode(), outer.notificationBuilder.build());
                        }
                        break;
                    case 2:
                        if (outer != null) {
                            outer.notificationManager.cancel(appTitle2.hashCode());
                        }
                        break;
                    case 3:
                        Toast.makeText(context, downloadOptions.getFailTips(), Toast.LENGTH_LONG).show();
                        if (outer != null) {
                            outer.notificationManager.cancel(appTitle2.hashCode());
                        }
                        break;
                    case 5:
                        Toast.makeText(context, downloadOptions.getStartTips(), Toast.LENGTH_LONG).show();
                        break;
                    case 6:
                        if (outer != null) {
                            outer.notificationManager.cancel(appTitle2.hashCode());
                        }
                        Toast.makeText(context, downloadOptions.getFailNotWiFiTips(), Toast.LENGTH_LONG).show();
                        break;
                    default:
                        break;
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Performs the whole download and install sequence off the main thread; its path fields are
     * set by prepareFilePaths before downloadApk uses them.
     */
    public class DownloadThread extends Thread {

        public Context context = null;
        public String tempFilePath = null;
        public String apkFilePath = null;
        public InputStream inputStream = null;

        public DownloadThread(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            // A null file from downloadApk counts as failure without a retry; only an exception
            // resets the task and schedules one.
            boolean success = true;
            try {
                prepareFilePaths();
                reportDownload();
                File apkFile = downloadApk();
                if (apkFile != null) {
                    // Renaming comes before the archive is read, so reportApkInfo and installApk
                    // work on the final path.
                    renameTempToFinal();
                    reportApkInfo(apkFile.getAbsolutePath());
                    PackageInstallReceiver.register(context, packageName, adData.getClickUrl());
                    installApk(apkFile);
                } else {
                    success = false;
                }
            } catch (Exception e) {
                success = false;
                YouDaoLog.e("AppDownload", e);
                adData.reset();
                AppDownloadManager.getInstance().scheduleRetry(context, adData);
            }
            // Runs after both the success path and the exception path, so each attempt reports its
            // outcome once.
            DataTracker.reportAppDownload(adData.getResponse(), success, adData.getKey());
        }

        /**
         * The file name is the MD5 of the chosen key, so repeated downloads of the same task
         * resolve to the same temporary file and can resume it.
         */
        public final void prepareFilePaths() {
            String apkSaveDir = downloadOptions.getApkDownloadPath();
            File apkSaveDirFile = new File(apkSaveDir);
            if (!apkSaveDirFile.exists()) {
                apkSaveDirFile.mkdirs();
            }
            // Uses the click URL when there is no response or the response asks for an APK
            // download; otherwise it uses the task key.
            String key = adData.getResponse() == null || adData.getResponse().isDownloadApk() ? adData.getClickUrl() : adData.getKey();
            String apkSaveFilename = Md5Utils.md5(key);

            tempFilePath = downloadOptions.getApkTempPath(apkSaveFilename);
            apkFilePath = downloadOptions.getApkFilePath(apkSaveFilename);
        }

        /**
         * Reads package details from the response extras when present. The last argument is the
         * slot id, or the response's bid when there is a response. Any failure is only logged.
         */
        public void reportDownload() {
            String packageVersion = "";
            String appName = "";
            String adUnitId = adData.getSlotId();
            try {
                if (adData.getResponse() != null) {
                    packageName = (String) adData.getResponse().getExtra("packageName");
                    packageVersion = (String) adData.getResponse().getExtra("packageVersion");
                    appName = (String) adData.getResponse().getExtra("appName");
                    adUnitId = adData.getResponse().getYouDaoBid();
                }
                ConversionTracker tracker = new ConversionTracker();
                tracker.trackDownload(context, packageName, packageVersion, appName, adData.getAdUnitId(), adData.getCreativeId(), adUnitId);
            } catch (Exception e) {
                YouDaoLog.e("reportAppDownload failed", e);
            }
        }

        /**
         * Prefers the package name and version read from the downloaded archive over the response
         * extras, and falls back to the app title when no app name was given.
         */
        public void reportApkInfo(String absolutePath) {
            try {
                String packageVersion = "";
                String appName = "";

                String adUnitId = adData.getSlotId();
                if (adData.getResponse() != null) {
                    packageName = (String) adData.getResponse().getExtra("packageName");
                    packageVersion = (String) adData.getResponse().getExtra("packageVersion");
                    appName = (String) adData.getResponse().getExtra("appName");
                    adUnitId = adData.getResponse().getYouDaoBid();
                }

                // Kept in its own try so an unreadable archive still lets the open event be
                // tracked with the extras.
                try {
                    PackageInfo info = context.getPackageManager().getPackageArchiveInfo(absolutePath, PackageManager.GET_ACTIVITIES);
                    ApplicationInfo appInfo = null;
                    if (info != null) {
                        appInfo = info.applicationInfo;
                        packageName = appInfo.packageName;
                        if (TextUtils.isEmpty(appName)) {
                            appName = adData.getAppTitle2();
                        }
                        packageVersion = info.versionName;
                    }
                } catch (Exception e) {
                    YouDaoLog.w("get apk info fails");
                }
                ConversionTracker tracker = new ConversionTracker();
                tracker.trackOpen(context, packageName, packageVersion, appName, adData.getAdUnitId(), adData.getCreativeId(), adUnitId);
            } catch (Exception e) {
                YouDaoLog.w("report app open fails");
            }
        }

        /**
         * Returns the complete APK file, or null after telling the handler why the download
         * stopped. Progress is stored in the task through setClickLimit and setClickCount as it
         * goes.
         */
        public final File downloadApk() throws IOException, InterruptedException {
            int bufferSize = 4096;
            checkNetworkAndCancel();
            URL url = new URL(adData.getKey());
            HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
            httpConn.setConnectTimeout(10000);
            httpConn.setReadTimeout(10000);
            long startWriteFromByte = 0;
            File tempFile = new File(tempFilePath);
            // Rewinds 4096 * 64 = 262144 bytes before the end of a partial file so the tail is
            // rewritten. A 1,000,000-byte temp file resumes at 737,856; one under 262,144 bytes
            // restarts at 0.
            if (tempFile.exists() && tempFile.length() > 0) {
                startWriteFromByte = tempFile.length();
                startWriteFromByte = Math.max(startWriteFromByte - bufferSize * 64, 0);
            }
            httpConn.setRequestProperty("RANGE", "bytes=" + startWriteFromByte + "-");
            byteCount = httpConn.getContentLength();
            boolean isRangeSupport = supportsRange(httpConn);
            // With range support, the content length covers only the rest of the file, so the
            // offset is added back. For example, 4,262,144 remaining plus 737,856 gives 5,000,000.
            // Without it, the server sends the whole file, so writing starts at 0.
            if (isRangeSupport) {
                byteCount += startWriteFromByte;
            } else {
                startWriteFromByte = 0;
            }

            if (!isDownloadAllowed()) {
                downloadHandler.obtainMessage(3, 100, 0).sendToTarget();
                return null;
            }

            int responseCode = httpConn.getResponseCode();
            File apkFile;
            if (responseCode != HttpURLConnection.HTTP_OK && responseCode != HttpURLConnection.HTTP_PARTIAL) {
                adData.markStopped();
                downloadHandler.obtainMessage(3, 100, 0).sendToTarget();
                return null;
            } else {
                adData.setClickLimit((int) byteCount);
                apkFile = new File(apkFilePath);
                // A final file already of the expected size is returned without downloading again.
                if (apkFile.exists() && apkFile.length() == byteCount) {
                    return apkFile;
                }
            }
            // Stops a second thread from writing the same task while one is running or after it
            // was stopped.
            if (adData.isDownloading() || adData.isStopped()) {
                return null;
            }
            adData.markStarted();
            RandomAccessFile outputStream = null;
            try {
                outputStream = new RandomAccessFile(tempFilePath, "rw");
                // Writes over the rewound tail in place, and keeps the bytes before the offset.
                outputStream.seek(startWriteFromByte);
                inputStream = new BufferedInputStream(httpConn.getInputStream());
                byte[] buffer = new byte[bufferSize];
                int bytesRead = inputStream.read(buffer);
                int count = (int) startWriteFromByte;
                showDownloadNotification();

                long timeStart = System.currentTimeMillis();
                downloadHandler.obtainMessage(5, 0, 0).sendToTarget();
                // count starts at the resume offset, so percentages and the final length check
                // cover the whole file.
                while (bytesRead > 0 && isAlive()) {
                    if (Thread.interrupted()) {
                        throw new InterruptedException();
                    }

                    count += bytesRead;
                    adData.setClickCount(count);
                    outputStream.write(buffer, 0, bytesRead);
                    // Progress is posted at most once every 500 ms. Example: 2,500,000 of
                    // 5,000,000 bytes sends arg1 = 50.
                    if (System.currentTimeMillis() - timeStart > 500) {
                        timeStart = System.currentTimeMillis();
                        downloadHandler.obtainMessage(1, (int) (count / (float) byteCount * 100), 0).sendToTarget();
                    }
                    // The task can be stopped from outside between reads; the partial temp file
                    // stays for a later resume.
                    if (adData.isStopped()) {
                        downloadHandler.obtainMessage(3, 100, 0).sendToTarget();
                        return null;
                    }
                    // For direct-install tasks that began on Wi-Fi, leaving Wi-Fi stops the
                    // download with message 6.
                    if (adData.isDirectInstall() && isCanceledOffline()) {
                        adData.markStopped();
                        downloadHandler.obtainMessage(6, 100, 0).sendToTarget();
                        return null;
                    }
                    bytesRead = inputStream.read(buffer);
                }

                adData.markFinished();
                // A stream that ends early leaves count below byteCount and reports failure
                // instead of returning a truncated file.
                if (byteCount - count != 0) {
                    downloadHandler.obtainMessage(3, 100, 0).sendToTarget();
                    return null;
                }

                downloadHandler.obtainMessage(2, 100, 0).sendToTarget();
                return apkFile;
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException ignored) {
                    }
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException ignored) {
                    }
                }
                httpConn.disconnect();
            }
        }

        /**
         * Records that the download started on Wi-Fi; isCanceledOffline checks against this later.
         */
        public void checkNetworkAndCancel() {
            if (NetworkChecker.isWifi(context)) {
                canceled = true;
            }
        }

        /**
         * True only when the download started on Wi-Fi and the device is no longer on Wi-Fi.
         */
        public boolean isCanceledOffline() {
            return canceled && !NetworkChecker.isWifi(context);
        }

        /**
         * Treats the server as resuming when Accept-Ranges is "bytes", Content-Range equals
         * "bytes" ignoring case, or the status is 206 Partial Content.
         */
        public boolean supportsRange(HttpURLConnection conn) throws IOException {
            String acceptRanges = conn.getHeaderField("Accept-Ranges");
            String contentRange = conn.getHeaderField("Content-Range");
            if (!TextUtils.isEmpty(acceptRanges) && acceptRanges.equalsIgnoreCase("bytes")) {
                return true;
            } else if (!TextUtils.isEmpty(contentRange) && contentRange.equalsIgnoreCase("bytes")) {
                return true;
            } else if (conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) {
                return true;
            }
            return false;
        }

        /**
         * Does nothing when the temp file is missing, for example when downloadApk returned an
         * already complete final file.
         */
        public final void renameTempToFinal() {

            File tempFile = new File(tempFilePath);
            if (!tempFile.exists()) {
                return;
            }
            tempFile.renameTo(new File(apkFilePath));
        }

        /**
         * Launches the app if its package is already installed. Otherwise it opens the system
         * installer on the APK.
         */
        public final void installApk(File file) {
            if (CommonUtils.isPackageInstalled(packageName, context)) {
                Intent appIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                context.startActivity(appIntent);
            } else {
                Intent installApkIntent = new Intent();
                installApkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                installApkIntent.setAction(Intent.ACTION_VIEW);
                // On Android N and above, when the app also targets N or higher, the file is
                // shared through a content URI from the FileProvider authority "<host
                // package>.youdaosdk" with read permission granted. Older setups use a plain file
                // URI.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.N) {
                    installApkIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Uri uriForFile = FileProvider.getUriForFile(context, context.getApplicationInfo().packageName + ".youdaosdk", file);
                    installApkIntent.setDataAndType(uriForFile, "application/vnd.android.package-archive");
                } else {
                    installApkIntent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                }
                // The installer is started only if some activity can handle the intent; otherwise
                // only an error is logged.
                if (context.getPackageManager().queryIntentActivities(installApkIntent, 0).size() > 0) {
                    context.startActivity(installApkIntent);
                } else {
                    YouDaoLog.e("AppDownload install error filePath = " + file.getAbsolutePath());
                }
            }
        }

        /**
         * Returns true unconditionally, so downloadApk always passes its check.
         */
        public boolean isDownloadAllowed() {
            return true;
        }

        /**
         * Creates the progress notification that DownloadHandler later updates and cancels using
         * the same title-hash id.
         */
        public final void showDownloadNotification() {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // A notification channel is created only when both the device and the app's target SDK
            // are Android O or newer; otherwise the builder without a channel is used.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.O) {
                NotificationChannel androidChannel = new NotificationChannel(NotificationConfig.channelId, NotificationConfig.channelName, NotificationManager.IMPORTANCE_LOW);
                notificationManager.createNotificationChannel(androidChannel);
                notificationBuilder = new NotificationCompat.Builder(context, NotificationConfig.channelId);
            } else {
                notificationBuilder = new NotificationCompat.Builder(context);
            }

            // Tapping the notification opens the context's own class through a TaskStackBuilder
            // back stack.
            Class<? extends Context> clz = context.getClass();

            Intent resultIntent = new Intent(context, clz);

            taskStackBuilder = TaskStackBuilder.create(context);
            taskStackBuilder.addNextIntent(resultIntent);
            PendingIntent resultPendingIntent = taskStackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

            String appTitle2 = adData.getAppTitle2();

            notificationBuilder.setContentTitle(appTitle2)
                    .setTicker(downloadOptions.getStartTips())
                    .setContentIntent(resultPendingIntent)
                    .setPriority(Notification.PRIORITY_MAX);

            int largeRId = downloadOptions.getIconResId();
            int smallRId = downloadOptions.getSmallIconResId();

            // A resource id of zero or below means none was configured, so the host app's icon is
            // used; a failed large-icon decode only leaves the large icon unset.
            if (largeRId <= 0) {
                largeRId = context.getApplicationInfo().icon;
            }
            try {
                Bitmap bmLarge = BitmapFactory.decodeResource(context.getResources(),
                        largeRId);
                notificationBuilder.setLargeIcon(bmLarge);
            } catch (Exception e) {
            }


            if (smallRId <= 0) {
                smallRId = context.getApplicationInfo().icon;
            }

            notificationBuilder.setSmallIcon(smallRId)
                    .setProgress(100, 0, false);
            notificationManager.notify(appTitle2.hashCode(), notificationBuilder.build());

        }

    }
}
