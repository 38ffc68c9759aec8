/*
 * Caches ad videos on local storage and tells the rest of the SDK, through VideoBroadcastReceiver
 * actions suffixed with the ad's video key, when a video is ready or its preload failed.
 * preloadVideo decides whether to download. downloadVideo marks the URL as in progress in
 * preloadStatus and runs a DownloadTask on TaskExecutor. Its background step uses VideoDownloader
 * to fetch into a temp file, resuming a partial one, and then to rename it to the cached path. A
 * video counts as cached only once that renamed file, named from the URL's MD5 hash, exists.
 */
package com.youdao.sdk.other;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.youdao.sdk.common.AndroidUtils;
import com.youdao.sdk.common.YouDaoAd;
import com.youdao.sdk.nativeads.NativeErrorCode;
import com.youdao.sdk.video.NativeVideoAd;
import com.youdao.sdk.video.VideoBroadcastReceiver;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class VideoCacheUtils {

    /**
     * Path settings shared with the APK download feature; cached videos reuse its directory and
     * file naming scheme.
     */
    private static ApkDownloadDialogConfig downloadOptions = YouDaoAd.getNativeDownloadOptions();

    // 0: 下载中, 1: 下载结束（成功或失败）
    private static Map<String, Integer> preloadStatus = new HashMap<String, Integer>();

    /**
     * How far a resumed download steps back from the end of the partial temp file: 262,144 bytes
     * (256 KiB), so the tail of an earlier write is fetched again.
     */
    private static final int RESUME_REWIND_BYTES = 1024 * 256;

    /**
     * True only if the final renamed file exists; a half-finished temp file does not count.
     */
    public static boolean isVideoCached(String url) {
        String path = getCachedVideoPath(url);
        File f = new File(path);
        return f.exists();
    }

    /**
     * The URL is hashed with MD5, the APK path builder turns the hash into a file path, and every
     * "apk" substring in that path becomes "mp4", so one URL always maps to the same file.
     */
    public static String getCachedVideoPath(String url) {
        String name = Md5Utils.md5(url);
        String path = downloadOptions.getApkFilePath(name);
        path = path.replace("apk", "mp4");
        return path;
    }

    public static void preloadVideo(final NativeVideoAd ad, final Context context) {
        // Already cached: it reports ready at once without touching the network.
        if (isVideoCached(ad.getVideoUrl())) {
            VideoBroadcastReceiver.sendAction(context, "com.youdao.action.video.ready" + ad.getNativeResponse().getVideoKey());
            return;
        }
        // It downloads only when the ad's strategy asks for caching and writing external storage
        // is permitted. Otherwise it reports ready straight away, and VideoLoader then plays from
        // the remote URL.
        if (ad.getStrategy().isLoadCache() && AndroidUtils.isPermissionGranted(context, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            if (shouldDownload(ad.getVideoUrl(), context)) {
                downloadVideo(ad.getVideoUrl(), new DownloadCallback() {
                    @Override
                    public void onSuccess(String path, String sourceUrl) {
                        AppLog.debug("preload video success.");
                        VideoBroadcastReceiver.sendAction(context, "com.youdao.action.video.ready" + ad.getNativeResponse().getVideoKey());
                    }

                    @Override
                    public void onFailure(String errCode, String sourceUrl) {
                        AppLog.debug("pre load video fail : " + errCode);
                        // This failure carries the download-failure error code, unlike the plain
                        // fail action sent below.
                        VideoBroadcastReceiver.sendErrorAction(context, "com.youdao.action.video.preload.fail" + ad.getNativeResponse().getVideoKey(),
                                NativeErrorCode.ERROR_VIDEO_DOWNLOAD_FAIL.getCode());
                    }
                });
            } else {
                // Reached when preloadStatus marks this URL as downloading (0), or when the file
                // became cached after the first check above.
                VideoBroadcastReceiver.sendAction(context, "com.youdao.action.video.preload.fail" + ad.getNativeResponse().getVideoKey());
            }
        } else {
            VideoBroadcastReceiver.sendAction(context, "com.youdao.action.video.ready" + ad.getNativeResponse().getVideoKey());
        }
    }

    /**
     * True only for an uncached URL with no status yet or whose previous attempt has finished (1);
     * a status of 0 means a download is running and blocks a second one.
     */
    private static boolean shouldDownload(String videoUrl, Context context) {
        if (VideoCacheUtils.isVideoCached(videoUrl)) {
            return false;
        }
        Integer status = preloadStatus.get(videoUrl);
        if (status == null || status == 1) {
            return true;
        } else {
            return false;
        }
    }

    public static void downloadVideo(final String url, final DownloadCallback callback) {
        // Marked as downloading before the task starts, so later preloads of the same URL are
        // turned away by shouldDownload until VideoDownloader sets the status back to 1.
        preloadStatus.put(url, 0);
        try {
            TaskExecutor.execute(new DownloadTask(url, callback), new Void[0]);
        } catch (Exception e) {
            AppLog.debug("fail to fetch data: ", e);
            preloadStatus.put(url, 1);
        }
        
    }

    static class DownloadTask extends AsyncTask<Void, Void, File> {

        private final String url;
        private final DownloadCallback callback;

        public DownloadTask(final String url, DownloadCallback callback) {
            this.url = url;
            this.callback = callback;
        }

        @Override
        protected File doInBackground(Void... params) {
            // Runs off the main thread and returns the final file, or null on any failure.
            return downloadFile(params);
        }

        @Override
        protected void onPostExecute(File file) {
            super.onPostExecute(file);
            deliverResult(file);
        }

        @Override
        protected void onCancelled() {
        }

        protected File downloadFile(final Void[] params) {
            VideoDownloader downloader = new VideoDownloader(url);
            return downloader.download();
        }

        /**
         * The checks run in order: a cancelled task reports nothing, a null callback drops the
         * result, a null file maps to onFailure, and anything else maps to onSuccess with the
         * absolute path.
         */
        protected void deliverResult(final File resultFile) {
            if (isCancelled()) {
                onCancelled();
            } else if (null == callback) {
            } else if (null == resultFile) {
                callback.onFailure("video download fail", url);
            } else {
                callback.onSuccess(resultFile.getAbsolutePath(), url);
            }
        }
    }

    public static interface DownloadCallback {
        public void onSuccess(String path, String sourceUrl);

        public void onFailure(String errCode, String sourceUrl);
    }

    /**
     * Downloads one URL into a temp file, resuming a partial one, and then moves it to the cached
     * path. tempPath and finalPath are set only by preparePaths, so download runs that step first.
     */
    static class VideoDownloader {

        private String sourceUrl;
        private String tempPath = null;
        private String finalPath = null;
        private InputStream inputStream = null;
        private long totalLength;
        
        public VideoDownloader(String url) {
            sourceUrl = url;
        }

        /**
         * The status goes back to 1 whether the fetch returns a file, returns null or throws, so a
         * later preload may retry. The temp file is renamed only after a non-null result.
         */
        public File download() {
            try {
                preparePaths();
                File resultFile = fetchToFile();
                preloadStatus.put(sourceUrl, 1);
                if (resultFile == null) {
                    return null;
                } else {
                    renameTempFile();
                    return resultFile;
                }
            } catch (Exception e) {
                AppLog.debug("video download", e);
                preloadStatus.put(sourceUrl, 1);
                return null;
            }
        }

        /**
         * Creates the download directory if needed, then derives both paths from the URL's MD5, so
         * a retry finds the same partial temp file.
         */
        private void preparePaths() {
            String dirPath = downloadOptions.getApkDownloadPath();
            File dir = new File(dirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            String url = sourceUrl;
            String md5Hash = Md5Utils.md5(url);
            tempPath = downloadOptions.getApkTempPath(md5Hash);
            finalPath = getCachedVideoPath(url);
        }

        private void renameTempFile() {
            File currentFile = new File(tempPath);
            // When fetchToFile returned an already existing final file there may be no temp file,
            // hence this existence check.
            if (currentFile.exists()) {
                currentFile.renameTo(new File(finalPath));
            }
        }

        private File fetchToFile() throws IOException {
            URL url = new URL(sourceUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            int connectTimeout = 10000;
            int readTimeout = 10000;
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);

            int startByte = 0;
            File tempFile = new File(tempPath);
            // Example: a 1,000,000-byte temp file gives startByte 1,000,000 − 262,144 = 737,856,
            // and a temp file shorter than 262,144 bytes restarts at 0.
            if (tempFile.exists()) {
                // 断点续传时回退一段已下载的数据重新获取
                startByte = Math.max(0, (int) tempFile.length() - RESUME_REWIND_BYTES);
            }

            // The Range header has to be set before getContentLength, because that call sends the
            // request and headers can no longer change afterwards.
            connection.setRequestProperty("Range", "bytes=" + startByte + "-");

            // This is the size of this response body, or -1 when the server gives none.
            totalLength = connection.getContentLength();
            // With range support the body covers only the bytes from startByte on, so adding
            // startByte gives the full size: a 262,144-byte body from offset 737,856 gives
            // 1,000,000. Without it the whole file is sent, so writing restarts at offset 0.
            if (supportsRange(connection)) {
                totalLength = totalLength + startByte;
            } else {
                startByte = 0;
            }

            int statusCode = connection.getResponseCode();
            // Any status other than 200 or 206 gives null and leaves the temp file for the next
            // attempt.
            if (statusCode != HttpURLConnection.HTTP_OK && statusCode != HttpURLConnection.HTTP_PARTIAL) {
                return null;
            }

            File file = new File(finalPath);
            // If the final file already exists it is returned without reading the body.
            if (file.exists()) {
                return file;
            }

            RandomAccessFile downloadFile = null;
            int progress = 0;
            try {
                downloadFile = new RandomAccessFile(tempPath, "rw");
                // Writing starts at startByte, so the rewound tail of the temp file is overwritten
                // by freshly fetched bytes.
                downloadFile.seek(startByte);
                inputStream = new BufferedInputStream(connection.getInputStream());
                byte[] buf = new byte[4096];
                int bytesRead = inputStream.read(buf);
                // Counts from startByte, so the check after the loop compares absolute file
                // offsets with totalLength.
                int bytesWritten = startByte;
                long lastProgressTime = System.currentTimeMillis();

                // read returns -1 at end of stream; a 0 would also end the loop.
                while (bytesRead > 0) {
                    bytesWritten += bytesRead;
                    downloadFile.write(buf, 0, bytesRead);
                    
                    if (System.currentTimeMillis() - lastProgressTime > 500) {
                        lastProgressTime = System.currentTimeMillis();
                    }

                    bytesRead = inputStream.read(buf);
                }
                // A body that ends early yields null, keeping the partial temp file for a later
                // resume. With an unknown length (-1) any completed read counts as finished.
                if (totalLength > 0 && bytesWritten < totalLength) {
                    return null;
                }
            } finally {
                downloadFile.close();
                connection.disconnect();
            }
            return file;

        }
        
        /**
         * Treats the server as range-capable when Accept-Ranges or Content-Range equals "bytes"
         * (ignoring case), or when the reply status is 206 Partial Content.
         */
        public boolean supportsRange(HttpURLConnection urlConnection) throws IOException {
            String acceptRangeValue = urlConnection.getHeaderField("Accept-Ranges");
            String contentRangeValue = urlConnection.getHeaderField("Content-Range");
            String bytes = "bytes";
            if (!TextUtils.isEmpty(acceptRangeValue) && acceptRangeValue.equalsIgnoreCase(bytes)) {
                return true;
            }
            
            if (!TextUtils.isEmpty(contentRangeValue) && contentRangeValue.equalsIgnoreCase(bytes)) {
                return true;
            }
            
            return urlConnection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL;
            
        }
    }
}
