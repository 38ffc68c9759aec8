package com.youdao.sdk.app;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Null-safe reads from the dictionaries' JSON: a missing object or key gives the default.
 */
public class JsonHelper {

    /**
     * The value under key as text (a nested object or array as its JSON text), or def when obj is
     * null or has no value under key.
     */
    public static String parseValue(JSONObject obj, String key, String def) {
        // isNull is true for a missing key and for JSON null alike, so a JSON null gives def, not
        // the text "null".
        if (obj == null || obj.isNull(key)) {
            return def;
        }
        return obj.opt(key).toString();
    }

    public static JSONObject parseJSONObject(JSONObject obj, String key) {
        // Null when the value is missing or is not an object.
        return obj == null ? null : obj.optJSONObject(key);
    }

    public static JSONArray parseJSONArray(JSONObject obj, String key) {
        return obj == null ? null : obj.optJSONArray(key);
    }
}
