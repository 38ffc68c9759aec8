/*
 * Sends requests to tracking URLs and logs whether each one succeeded. Each public entry point
 * null-checks its input and builds a callback that treats only HTTP 200 with a readable body as
 * success. It then posts a Runnable to the main looper, which builds a URL and hands a
 * TrackingRequest to TaskExecutor.executeOnMainThread. Failures are only logged, and no method
 * returns a result to its caller. The user agent string is cached statically by initUserAgent and
 * read through getUserAgent.
 */
package com.youdao.sdk.other;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.youdao.sdk.common.logging.YouDaoLog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Map;

public class TrackingPinger {
    /**
     * Class-wide cache that stays null until initUserAgent runs. Both accessors synchronize on the
     * class.
     */
    public static String userAgent;

    public static void hitTrackingEndpoints(Iterable<String> urls) {
        // A null iterable is dropped silently. Null elements are not filtered here; they fail in
        // new URL and are logged.
        if (urls == null)
            return;
        final Iterable<String> urlRef = urls;
        final TrackingRequest.ResponseCallback callback = new TrackingRequest.ResponseCallback() {
            @Override
            public void onResponse(String url, HttpResponse response) {
                // Success needs status 200 and a non-null body. A null response, any other status,
                // or a 200 whose body reads as null are all logged as failures.
                if (response != null && response.getStatusCode() == HttpURLConnection.HTTP_OK) {
                    String str = HttpBodies.readBodyAsString(response);
                    if (str != null) {
                        YouDaoLog.d("Successfully hit tracking endpoint: " + url);
                    } else {
                        YouDaoLog.d("Failed to hit tracking endpoint: " + url);
                    }
                } else {
                    YouDaoLog.d("Failed to hit tracking endpoint: " + url);
                }
            }
        };
        Runnable task = new Runnable() {
            public void run() {
                // The iterable is walked later on the main thread, so changes the caller makes
                // before the post runs affect which URLs are hit.
                for (String urlString : urlRef) {
                    // The try sits inside the loop, so one malformed URL, such as one with no
                    // protocol, is logged and the remaining URLs are still sent.
                    try {
                        URL url = new URL(urlString);
                        // Each URL gets its own TrackingRequest, but all of them share the one
                        // callback.
                        TaskExecutor.executeOnMainThread(new TrackingRequest(callback), url);
                    } catch (Exception e) {
                        YouDaoLog.d("Failed to hit tracking endpoint: " + urlString);
                    }
                }
            }
        };
        // Posting to the main looper defers the work even when the caller is already on the main
        // thread, so this method returns before any request starts.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(task);
    }

    public static void hitTrackingEndpoint(String url) {
        // A null url passes the null check here because the one-element list itself is not null.
        // It then fails in new URL and is logged.
        hitTrackingEndpoints(Arrays.asList(new String[]{url}));
    }

    /**
     * Like the single-URL hit, but params are encoded by UrlUtils.buildQueryString and passed to
     * the request as an extra argument alongside the URL.
     */
    public static void postTrackingEndpoint(final String url, final Map<String, String> params) {
        if (url == null)
            return;
        final TrackingRequest.ResponseCallback callback = new TrackingRequest.ResponseCallback() {
            @Override
            public void onResponse(String url, HttpResponse response) {
                if (response != null && response.getStatusCode() == HttpURLConnection.HTTP_OK) {
                    String str = HttpBodies.readBodyAsString(response);
                    if (str != null) {
                        YouDaoLog.d("Successfully hit tracking endpoint: " + url);
                    } else {
                        YouDaoLog.d("Failed to hit tracking endpoint: " + url);
                    }
                } else {
                    YouDaoLog.d("Failed to hit tracking endpoint: " + url);
                }
            }
        };
        Runnable task = new Runnable() {
            public void run() {
                // Any exception from encoding the params or parsing the URL is caught and only
                // logged, so the request is never started.
                try {
                    String str = UrlUtils.buildQueryString(params);
                    URL urlRef = new URL(url);
                    TaskExecutor.executeOnMainThread(new TrackingRequest(callback), urlRef, str);

                } catch (Exception e) {
                    YouDaoLog.d("Failed to hit tracking endpoint: " + url);
                }
            }
        };
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(task);
    }

    /**
     * Runs exactly the same steps as postTrackingEndpoint: same callback, same query-string
     * encoding, and the same two arguments to executeOnMainThread.
     */
    public static void hitTrackingEndpointWithParams(final String url, final Map<String, String> params) {
        if (url == null)
            return;
        final TrackingRequest.ResponseCallback callback = new TrackingRequest.ResponseCallback() {
            @Override
            public void onResponse(String url, HttpResponse response) {
                if (response != null && response.getStatusCode() == HttpURLConnection.HTTP_OK) {
                    String str = HttpBodies.readBodyAsString(response);
                    if (str != null) {
                        YouDaoLog.d("Successfully hit tracking endpoint: " + url);
                    } else {
                        YouDaoLog.d("Failed to hit tracking endpoint: " + url);
                    }
                } else {
                    YouDaoLog.d("Failed to hit tracking endpoint: " + url);
                }
            }
        };
        Runnable task = new Runnable() {
            public void run() {
                try {
                    String str = UrlUtils.buildQueryString(params);
                    URL urlRef = new URL(url);
                    TaskExecutor.executeOnMainThread(new TrackingRequest(callback), urlRef, str);

                } catch (Exception e) {
                    YouDaoLog.d("Failed to hit tracking endpoint: " + url);
                }
            }
        };
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(task);
    }

    /**
     * Returns null if initUserAgent has not yet run.
     */
    public static synchronized String getUserAgent() {
        return userAgent;
    }

    public synchronized static void initUserAgent(final Context context) {
        // Only a null or empty value is filled, so the first successful result is kept for all
        // later calls.
        if (TextUtils.isEmpty(userAgent)) {
            try {
                // From API 17 the static WebSettings.getDefaultUserAgent is used. Older versions
                // must build a WebView to read its user agent string.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                    userAgent = WebSettings.getDefaultUserAgent(context);
                else
                    userAgent = new WebView(context).getSettings().getUserAgentString();
            } catch (Exception e) {
                // Any failure falls back to a fixed string, so userAgent is non-empty once the
                // catch branch runs.
                userAgent = "Mozilla/4.0";
            }
        }
    }
}
