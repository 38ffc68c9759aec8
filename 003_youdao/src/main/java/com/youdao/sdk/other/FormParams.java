/*
 * Converts a string map into Apache name-value pairs, such as the fields of a form body.
 */
package com.youdao.sdk.other;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FormParams {

    /**
     * The map's entries as form fields; a null map gives no fields.
     */
    public static List<NameValuePair> toNameValuePairs(Map<String, String> params) {
        // Pairs follow the map's own iteration order, so a HashMap gives no fixed field order.
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
            }
        }
        return pairs;
    }
}
