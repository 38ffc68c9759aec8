/*
 * Small string helpers for URLs: building a query string from a map, splitting a URL at its first
 * '?' into base and query parts, and telling app links apart from web links by scheme.
 */
package com.youdao.sdk.other;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.Map;

public class UrlUtils {

    /**
     * Returns null for a null or empty map. Entries with a null key or value are skipped, only
     * values are percent-encoded, and the trailing '&' is removed. For example, {a: "x y"} gives
     * "a=x%20y". A map whose entries are all skipped gives an empty string, not null.
     */
    public static String buildQueryString(Map<String, String> paramsMap) {
        if (paramsMap == null || paramsMap.size() == 0)
            return null;
        Iterator<Map.Entry<String, String>> entryIterator = paramsMap.entrySet().iterator();
        StringBuilder queryBuilder = new StringBuilder();
        Map.Entry<String, String> paramEntry;
        while (entryIterator.hasNext()) {

            paramEntry = entryIterator.next();

            String key = paramEntry.getKey();
            String value = paramEntry.getValue();
            if (key == null || value == null) {
                continue;
            }

            queryBuilder.append(key + "=" + Uri.encode(value) + "&");
        }

        String queryString = queryBuilder.toString();

        if (!TextUtils.isEmpty(queryString)) {
            queryString = queryString.substring(0, queryString.length() - 1);
        }
        return queryString;
    }

    public static String getBaseUrl(String urlString) {
        String baseUrl = null;
        String[] urlParts = urlString.split("[?]");
        if (urlString.length() > 0 && urlParts.length > 1 && urlParts[0] != null) {
            baseUrl = urlParts[0];
        }
        return baseUrl;
    }

    /**
     * A link to another app rather than a web page: any scheme but http and https.
     */
    public static boolean isExternalUrl(String url) {
        // A string with no scheme, such as a relative path, returns false; "tel:123" returns true.
        String scheme = Uri.parse(url).getScheme();
        return scheme != null && !"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme);
    }

    public static String getQueryPart(String urlString) {
        String queryPart = null;
        // Returns only the text between the first and second '?'. "a?x=1&y=2" gives "x=1&y=2",
        // "a?b?c" gives "b", and a URL without a query gives null.
        String[] urlParts = urlString.split("[?]");
        if (urlString.length() > 1 && urlParts.length > 1 && urlParts[1] != null) {
            queryPart = urlParts[1];
        }
        return queryPart;
    }
}
