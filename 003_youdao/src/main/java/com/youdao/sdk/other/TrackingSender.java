/*
 * Fires tracking requests and only logs the results: GET requests for a list of URLs, and
 * form-encoded POST requests for one URL with parameters. Each public hit method posts a runnable
 * to the main looper. The runnable builds the request, which may first fill the shared user-agent
 * string from a WebView, then hands it to TaskExecutor with an HttpRequestTask. That task's
 * listener counts a hit as successful only on HTTP 200 with a readable body. The clearing POST
 * variant also empties the BrandTrackerMgr impression cache on success.
 */
package com.youdao.sdk.other;

import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.youdao.sdk.nativeads.BrandTrackerMgr;

import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class TrackingSender {
	/**
	 * User agent shared by every request built here; it is filled once from a WebView and read
	 * through the synchronized accessors.
	 */
	private static String userAgent;

	/**
	 * The client takes its user agent from TrackingPinger, not from the field above. It uses
	 * 10-second connect and read timeouts and follows redirects.
	 */
	public static AndroidHttpClient createHttpClient() {
		final AndroidHttpClient client = AndroidHttpClient.newInstance(TrackingPinger.getUserAgent());
		final HttpParams httpParams = client.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
		HttpConnectionParams.setSoTimeout(httpParams, 10000);
		HttpClientParams.setRedirecting(httpParams, true);
		return client;
	}

	/**
	 * On the first call with a non-null context, a WebView is created to obtain the platform user
	 * agent, which is then cached. With a null context and nothing cached, the request goes out
	 * without a User-Agent header.
	 */
	public static HttpGet createGetRequest(String originalUrl, Context context) {
		final HttpGet request = new HttpGet(originalUrl);
		if (getUserAgent() == null) {
			if (context != null) {
				WebView webView = new WebView(context);
				setUserAgent(webView.getSettings().getUserAgentString());
			}
		}
		final String userAgent = getUserAgent();
		if (userAgent != null) {
			request.addHeader(ExtraKey.USER_AGENT.getKey(), userAgent);
		}
		return request;
	}

	/**
	 * Same user-agent handling as createGetRequest, applied to a POST.
	 */
	public static HttpPost createPostRequest(String originalUrl, Context context) {
		final HttpPost request = new HttpPost(originalUrl);
		if (getUserAgent() == null) {
			if (context != null) {
				WebView webView = new WebView(context);
				setUserAgent(webView.getSettings().getUserAgentString());
			}
		}
		final String userAgent = getUserAgent();
		if (userAgent != null) {
			request.addHeader(ExtraKey.USER_AGENT.getKey(), userAgent);
		}
		return request;
	}

	public static void hitTrackingUrls(final Iterable<String> urls, Context context) {
		// Does nothing for a null list or context; an empty list posts a runnable that sends
		// nothing.
		if (urls == null || context == null)
			return;
		final HttpRequestTask.ResponseListener listener = new HttpRequestTask.ResponseListener() {
			@Override
			public void onResponse(String trackingUrl, HttpResponse response) {
				// A non-200 status and a 200 whose body cannot be decoded are both logged as
				// failures.
				if (response == null || response.getStatusCode() != HttpURLConnection.HTTP_OK) {
					AppLog.debug("Failed to hit tracking endpoint: " + trackingUrl);
				} else {
					final String body = HttpBodies.readBodyAsString(response);
					if (body != null) {
						AppLog.debug("Successfully hit tracking endpoint: " + trackingUrl);
					} else {
						AppLog.debug("Failed to hit tracking endpoint: " + trackingUrl);
					}
				}
			}
		};
		// The runnable captures only the application context, so the caller's context is not held
		// after this returns.
		final Context appContext = context.getApplicationContext();
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				for (String url : urls) {
					try {
						final HttpGet request = createGetRequest(url, appContext);
						TaskExecutor.execute(new HttpRequestTask(listener), new HttpUriRequest[]{request});
					} catch (Exception exception) {
						AppLog.debug("Failed to hit tracking endpoint: " + url);
					}
				}
			}
		};
		// Posting to the main looper means request building runs on the UI thread, which is where
		// Android requires a WebView to be created.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(runnable);
	}

	public static void hitTrackingUrl(final String specificUrl, Context context) {
		// Wraps the single URL in a one-element list and reuses the GET path.
		hitTrackingUrls(Arrays.asList(new String[]{specificUrl}), context);
	}

	/**
	 * Sends params as an application/x-www-form-urlencoded POST body; a null url or context
	 * returns without posting anything.
	 */
	public static void hitTrackingUrlWithParams(final String url, final Context context, final Map<String, String> params) {
		if (url == null || context == null)
			return;
		final HttpRequestTask.ResponseListener listener = new HttpRequestTask.ResponseListener() {
			@Override
			public void onResponse(String url, HttpResponse response) {
				if (response == null || response.getStatusCode() != HttpURLConnection.HTTP_OK) {
					AppLog.debug("Failed to hit tracking endpoint: " + url);
				} else {
					final String body = HttpBodies.readBodyAsString(response);
					if (body != null) {
						AppLog.debug("Successfully hit tracking endpoint: " + url);
					} else {
						AppLog.debug("Failed to hit tracking endpoint: " + url);
					}
				}
			}
		};
		final Context appContext = context.getApplicationContext();
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					final HttpPost request = createPostRequest(url, appContext);
					List list = FormParams.toNameValuePairs(params);
					UrlEncodedFormEntity entity = new UrlEncodedFormEntity(list);
					request.setEntity(entity);
					TaskExecutor.execute(new HttpRequestTask(listener), new HttpUriRequest[]{request});
				} catch (Exception exception) {
					// Any failure while building the body or submitting the task, including an
					// unsupported encoding, is only logged.
					AppLog.debug("Failed to hit tracking endpoint: " + url);
				}
			}
		};
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(runnable);
	}

	/**
	 * Same POST as hitTrackingUrlWithParams, except that a successful response also clears the
	 * brand impression cache.
	 */
	public static void hitTrackingUrlWithParamsAndClearImpressions(final String url, final Context context, final Map<String, String> params) {
		if (url == null || context == null)
			return;
		final HttpRequestTask.ResponseListener listener = new HttpRequestTask.ResponseListener() {
			@Override
			public void onResponse(String url, HttpResponse response) {
				if (response == null || response.getStatusCode() != HttpURLConnection.HTTP_OK) {
					AppLog.debug("Failed to hit tracking endpoint: " + url);
				} else {
					final String body = HttpBodies.readBodyAsString(response);
					if (body != null) {
						// The cache is cleared only after a 200 with a readable body, so
						// impressions are kept when the report fails.
						BrandTrackerMgr brandTrackerMgr = BrandTrackerMgr.getInstance();
						brandTrackerMgr.clearImpressionCache();
						AppLog.debug("Successfully hit tracking endpoint: " + url);
					} else {
						AppLog.debug("Failed to hit tracking endpoint: " + url);
					}
				}
			}
		};
		final Context appContext = context.getApplicationContext();
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					final HttpPost request = createPostRequest(url, appContext);
					List list = FormParams.toNameValuePairs(params);
					UrlEncodedFormEntity entity = new UrlEncodedFormEntity(list);
					request.setEntity(entity);
					TaskExecutor.execute(new HttpRequestTask(listener), new HttpUriRequest[]{request});
				} catch (Exception exception) {
					AppLog.debug("Failed to hit tracking endpoint: " + url);
				}
			}
		};
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(runnable);
	}

	/**
	 * Synchronized, so a value written by setUserAgent on one thread is seen by readers on other
	 * threads.
	 */
	public synchronized static String getUserAgent() {
		return userAgent;
	}

	public synchronized static void setUserAgent(String userAgent) {
		TrackingSender.userAgent = userAgent;
	}
}
