/*
 * Each task sends one request. The background step records the address and runs the request on a
 * new client, which it always closes. It copies status, grouped headers and body into an
 * HttpResponse. The main-thread step passes the address and result to the listener.
 */
package com.youdao.sdk.other;

import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.EntityUtils;

/**
 * Sends one Apache HTTP request in the background through the client TrackingSender makes, and
 * hands the reply, read into memory, to the listener on the main thread; a failure gives null.
 */
public class HttpRequestTask extends AsyncTask<HttpUriRequest, Void, HttpResponse> {

    public interface ResponseListener {
        void onResponse(String url, HttpResponse response);
    }

    private final ResponseListener listener;
    /**
     * Set in doInBackground and read in onPostExecute; AsyncTask orders these two steps, so no
     * locking is needed.
     */
    private String url;

    public HttpRequestTask(ResponseListener listener) {
        this.listener = listener;
    }

    @Override
    protected HttpResponse doInBackground(HttpUriRequest... requests) {
        // Only the first request is sent; any further arguments are ignored.
        HttpUriRequest request = requests[0];
        url = request.getURI().toString();
        AndroidHttpClient client = TrackingSender.createHttpClient();
        try {
            org.apache.http.HttpResponse response = client.execute(request);
            // Repeated header names share one list in arrival order, so two Set-Cookie headers
            // give one key with two values.
            Map<String, List<String>> headers = new LinkedHashMap<String, List<String>>();
            for (Header header : response.getAllHeaders()) {
                if (!headers.containsKey(header.getName())) {
                    headers.put(header.getName(), new ArrayList<String>());
                }
                headers.get(header.getName()).add(header.getValue());
            }
            // The body is read fully here because the client is closed in finally.
            byte[] body = response.getEntity() == null ? null : EntityUtils.toByteArray(response.getEntity());
            return new HttpResponse(response.getStatusLine().getStatusCode(), headers, body);
        } catch (Exception e) {
            AppLog.debug("Request failed: " + url, e);
            // Any failure, including one while reading the body, reaches the listener as null
            // rather than as an exception.
            return null;
        } finally {
            client.close();
        }
    }

    @Override
    protected void onPostExecute(HttpResponse response) {
        if (listener != null) {
            listener.onResponse(url, response);
        }
    }
}
