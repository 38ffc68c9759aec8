/*
 * getResolvedUrl starts the task with the click URL. doInBackground asks each address for its
 * redirect by hand, one hop at a time, and onPostExecute gives the callback the final address
 * together with the original, or reports failure if any request threw.
 */
package com.youdao.sdk.nativeads;

import android.os.AsyncTask;

import com.youdao.sdk.common.logging.YouDaoLog;
import com.youdao.sdk.other.DeepLinkUtils;
import com.youdao.sdk.other.TaskExecutor;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Follows a click URL's redirects to where it finally leads, in the background; a link that is
 * not a web address is its own destination.
 */
public class UrlResolutionTask extends AsyncTask<String, Void, String> {

    public interface UrlResolutionCallback {
        void onUrlResolved(String url, String originUrl);

        void onUrlResolveFailed();
    }

    /**
     * Caps the number of hops; after ten, the address reached is returned as it stands, even if it
     * would redirect again.
     */
    private static final int MAX_REDIRECTS = 10;

    private final UrlResolutionCallback callback;
    /**
     * Written in the background and read in onPostExecute, so the callback can receive the
     * original URL alongside the result.
     */
    private String originUrl;

    UrlResolutionTask(UrlResolutionCallback callback) {
        this.callback = callback;
    }

    public static void getResolvedUrl(String url, UrlResolutionCallback callback) {
        TaskExecutor.executeOnMainThread(new UrlResolutionTask(callback), url);
    }

    @Override
    protected String doInBackground(String... urls) {
        originUrl = urls[0];
        String url = originUrl;
        try {
            // The loop ends as soon as DeepLinkUtils.isHttpUrl rejects the current address, and
            // that address is returned as the result.
            for (int i = 0; i < MAX_REDIRECTS && DeepLinkUtils.isHttpUrl(url); i++) {
                String next = nextLocation(url);
                if (next == null) {
                    // No redirect means this address is the final one.
                    return url;
                }
                url = next;
            }
            return url;
        } catch (IOException e) {
            YouDaoLog.d("Unable to resolve " + originUrl, e);
            return null;
        }
    }

    private static String nextLocation(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are followed here by hand, one hop at a time, so each Location can be
        // inspected and one that is not a web address kept.
        connection.setInstanceFollowRedirects(false);
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            int code = connection.getResponseCode();
            String location = connection.getHeaderField("Location");
            if (code < 300 || code >= 400 || location == null) {
                return null;
            }
            // an app link in the redirect is taken as it stands
            return location.contains("://") ? location : new URL(new URL(url), location).toString();
        } finally {
            connection.disconnect();
        }
    }

    @Override
    protected void onPostExecute(String url) {
        // null comes only from an IOException in doInBackground.
        if (url == null) {
            callback.onUrlResolveFailed();
        } else {
            callback.onUrlResolved(url, originUrl);
        }
    }
}
