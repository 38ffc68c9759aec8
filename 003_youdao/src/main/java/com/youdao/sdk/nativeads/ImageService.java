/*
 * Finds ad images by URL in three places, in order: a process-wide in-memory LRU cache, a file
 * cache under the app's cache folder, and HTTP, all on a background task. get hands a FetchTask to
 * TaskExecutor. doInBackground walks the URLs in order, load looks for the file named by the URL's
 * MD5 and calls download when it is absent, and onPostExecute reports success with all the bitmaps
 * or failure. One missing image fails the whole batch, but the images fetched before it stay
 * cached.
 */
package com.youdao.sdk.nativeads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.LruCache;

import com.youdao.sdk.common.logging.YouDaoLog;
import com.youdao.sdk.other.Md5Utils;
import com.youdao.sdk.other.StreamUtils;
import com.youdao.sdk.other.TaskExecutor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fetches ad images, keeping each in memory and in the app's cache folder, so an image fetched
 * once (a pre-cached ad's, say) is shown later without the network.
 */
public class ImageService {

    public interface ImageServiceListener {
        void onSuccess(Map<String, Bitmap> bitmaps);

        void onFail();
    }

    /**
     * The memory budget is 8 MiB of bitmap bytes, weighed by sizeOf below rather than by number of
     * entries.
     */
    private static final int MEMORY_CACHE_BYTES = 8 * 1024 * 1024;
    /**
     * Static, so every task and caller shares one cache; LruCache synchronises its own access, so
     * background tasks can use it at the same time.
     */
    private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(MEMORY_CACHE_BYTES) {
        // Weighs each entry by its pixel bytes. For example, a 100×100 ARGB_8888 bitmap counts
        // 40,000 bytes, so about 209 such images fit in 8 MiB.
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            return bitmap.getByteCount();
        }
    };

    /**
     * Calls back on the main thread with every image by URL, or onFail when any of them could not
     * be had.
     */
    public static void get(Context context, List<String> urls, ImageServiceListener listener) {
        // Android may clear getCacheDir when storage runs low; a file that is gone is simply
        // downloaded again.
        TaskExecutor.execute(new FetchTask(new File(context.getCacheDir(), "youdao_images"), urls, listener));
    }

    static class FetchTask extends AsyncTask<Void, Void, Map<String, Bitmap>> {
        private final File cacheDir;
        private final List<String> urls;
        private final ImageServiceListener listener;

        FetchTask(File cacheDir, List<String> urls, ImageServiceListener listener) {
            this.cacheDir = cacheDir;
            this.urls = urls;
            this.listener = listener;
        }

        @Override
        protected Map<String, Bitmap> doInBackground(Void... params) {
            // Each task builds its own result map, so callers never share one.
            Map<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();
            // An empty URL list yields an empty map, and the listener still gets onSuccess.
            for (String url : urls) {
                Bitmap bitmap = memoryCache.get(url);
                if (bitmap == null) {
                    // On a memory miss, load tries the file cache first and then the network.
                    bitmap = load(url);
                }
                if (bitmap == null) {
                    // The first image that cannot be had aborts the batch with null; later URLs
                    // are not tried, and onPostExecute turns null into onFail.
                    return null;
                }
                // Putting a memory hit back marks it most recently used, and putting a loaded
                // image fills the memory cache.
                memoryCache.put(url, bitmap);
                bitmaps.put(url, bitmap);
            }
            return bitmaps;
        }

        private Bitmap load(String url) {
            // Naming each file by the MD5 of its URL gives a fixed, filesystem-safe name, so the
            // same URL always finds the same file.
            File file = new File(cacheDir, Md5Utils.md5(url));
            // An existing file is taken as complete: download writes to a temp file and renames it
            // to this name only after the copy has finished.
            if (!file.exists()) {
                try {
                    download(url, file);
                } catch (IOException e) {
                    YouDaoLog.d("Unable to fetch image " + url, e);
                    // Removes anything at the target name, so the next call starts a fresh
                    // download.
                    file.delete();
                    return null;
                }
            }
            // decodeFile returns null for a file it cannot decode, and that null fails the batch.
            return BitmapFactory.decodeFile(file.getPath());
        }

        private void download(String url, File file) throws IOException {
            // Creates the cache folder on first use. Its result is not checked; a missing folder
            // shows up as an IOException from FileOutputStream.
            cacheDir.mkdirs();
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Ten seconds to connect and ten to read, so a stalled server fails the fetch instead
            // of holding the background thread.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try {
                // Only 200 is accepted. Every other status, including a redirect the connection
                // did not follow, becomes an IOException that load handles.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + connection.getResponseCode());
                }
                // Writing to a .tmp sibling first means a half-written download never appears
                // under the final name.
                File temp = new File(file.getPath() + ".tmp");
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(temp);
                try {
                    StreamUtils.copy(in, out);
                } finally {
                    // The temp file is complete only once out.close has flushed it, and that
                    // happens before the rename.
                    out.close();
                    in.close();
                }
                // renameTo reports failure by returning false; turning that into an IOException
                // lets load clean up the same way as for other errors.
                if (!temp.renameTo(file)) {
                    throw new IOException("Unable to store " + file);
                }
            } finally {
                // Disconnects on success and on every failure path.
                connection.disconnect();
            }
        }

        @Override
        protected void onPostExecute(Map<String, Bitmap> bitmaps) {
            // Runs on the main thread; a null from doInBackground means at least one image failed.
            if (bitmaps == null) {
                listener.onFail();
            } else {
                listener.onSuccess(bitmaps);
            }
        }
    }
}
