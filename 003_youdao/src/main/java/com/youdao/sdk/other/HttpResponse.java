package com.youdao.sdk.other;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A finished HTTP reply held in memory: status, headers and body. Ads served from the cache are
 * rebuilt from the header JSON and body stored with them, with status 200.
 */
public class HttpResponse {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final int statusCode;
    private final Map<String, List<String>> headers;
    private final byte[] body;

    public HttpResponse(int statusCode, Map<String, List<String>> headers, byte[] body) {
        this.statusCode = statusCode;
        // The map is new, but the value lists are the caller's own lists.
        this.headers = new LinkedHashMap<String, List<String>>();
        if (headers != null) {
            for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                // HttpURLConnection lists the status line under a null key.
                if (entry.getKey() != null && entry.getValue() != null && !entry.getValue().isEmpty()) {
                    // Empty value lists are dropped, so getHeader's get(0) always finds a value.
                    this.headers.put(entry.getKey(), entry.getValue());
                }
            }
        }
        // A null body becomes empty, so getBody never returns null and getContentLength gives 0.
        this.body = body == null ? new byte[0] : body;
    }

    /**
     * A cached ad: a null header JSON gives a response without headers.
     */
    public HttpResponse(JSONObject header, String body) {
        // The body is stored as UTF-8 bytes, so getContentLength counts bytes: two Chinese
        // characters give 6.
        this(HttpURLConnection.HTTP_OK, toHeaders(header), body == null ? null : body.getBytes(UTF8));
    }

    private static Map<String, List<String>> toHeaders(JSONObject header) {
        if (header == null) {
            return null;
        }
        Map<String, List<String>> headers = new LinkedHashMap<String, List<String>>();
        Iterator<String> keys = header.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Each restored header holds exactly one value, since the JSON keeps one per name.
            headers.put(key, Collections.singletonList(header.optString(key)));
        }
        return headers;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * The length of the body as received.
     */
    public int getContentLength() {
        return body.length;
    }

    /**
     * The first value of the header, matched without regard to case; null when absent.
     */
    public String getHeader(ExtraKey key) {
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            // Names that differ only in case all match; the first one in insertion order wins.
            if (entry.getKey().equalsIgnoreCase(key.getKey())) {
                return entry.getValue().get(0);
            }
        }
        return null;
    }

    public Map<String, List<String>> getHeaders() {
        return headers;
    }

    /**
     * The headers as a JSON object of first values, or null when there are none.
     */
    public JSONObject getJson() {
        if (headers.isEmpty()) {
            return null;
        }
        JSONObject json = new JSONObject();
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            try {
                // Only the first value of each header is kept, so a header with several values
                // keeps just one after a trip through the cache.
                json.put(entry.getKey(), entry.getValue().get(0));
            } catch (Exception e) {
                // a name JSON refuses is left out
            }
        }
        return json;
    }

    public byte[] getBody() {
        return body;
    }
}
