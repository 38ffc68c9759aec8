/*
 * Performs one HTTP exchange off the main thread. doInBackground opens the connection from the URL
 * parameter, optionally writes a form body, and packs the status, headers and body into an
 * HttpResponse. onPostExecute then hands that response, with the URL text, to the callback on the
 * main thread. The url field is the only state shared between the two steps.
 */
package com.youdao.sdk.other;

import android.os.AsyncTask;

import com.youdao.sdk.common.logging.YouDaoLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends one request in the background and hands the reply to the callback on the main thread.
 * Run with the URL alone it is a GET; with a query string as second parameter, that string is
 * POSTed as a form body. A failed connection gives the callback a null response.
 */
public class TrackingRequest extends AsyncTask<Object, Void, HttpResponse> {

    public interface ResponseCallback {
        void onResponse(String url, HttpResponse response);
    }

    /**
     * Applied to both connecting and reading, so a stalled server ends the request with an
     * IOException after at most 10 seconds in either phase.
     */
    private static final int TIMEOUT_MILLIS = 10000;

    private final ResponseCallback callback;
    private String url;

    public TrackingRequest(ResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    protected HttpResponse doInBackground(Object... params) {
        URL target = (URL) params[0];
        // A second parameter switches the request to a POST of that string; params[0] must be a
        // URL.
        String query = params.length > 1 ? (String) params[1] : null;
        url = target.toString();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) target.openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            String userAgent = TrackingPinger.getUserAgent();
            if (userAgent != null) {
                connection.setRequestProperty("User-Agent", userAgent);
            }
            if (query != null) {
                byte[] form = query.getBytes("UTF-8");
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // Sends the exact byte length up front, so the body is streamed rather than
                // buffered; for example, "a=1&b=2" is 7 bytes.
                connection.setFixedLengthStreamingMode(form.length);
                OutputStream out = connection.getOutputStream();
                out.write(form);
                out.close();
            }
            int statusCode = connection.getResponseCode();
            // Statuses of 400 and above carry their body on the error stream, so a 404 still
            // yields an HttpResponse with its page; a missing stream gives a null body.
            InputStream in = statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            return new HttpResponse(statusCode, connection.getHeaderFields(), readAll(in));
        } catch (IOException e) {
            YouDaoLog.d("Request failed: " + url, e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            StreamUtils.copy(in, bytes);
            return bytes.toByteArray();
        } finally {
            in.close();
        }
    }

    @Override
    protected void onPostExecute(HttpResponse response) {
        if (callback != null) {
            callback.onResponse(url, response);
        }
    }
}
