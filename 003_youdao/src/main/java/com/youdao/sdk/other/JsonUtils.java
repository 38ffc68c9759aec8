package com.youdao.sdk.other;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class JsonUtils {

    /**
     * Each key of the JSON object mapped to its value as a string.
     */
    public static Map<String, String> toMap(String json) throws JSONException {
        // Malformed JSON throws JSONException to the caller.
        JSONObject jsonObject = new JSONObject(json);
        Map<String, String> map = new HashMap<String, String>();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Numbers and booleans come back as text, e.g. 3 gives "3". The HashMap keeps no key
            // order.
            map.put(key, jsonObject.getString(key));
        }
        return map;
    }

    /**
     * The value under key converted to type; the default when the object is null, the key is
     * missing or the value does not convert.
     */
    public static <T> T getJsonValue(JSONObject json, String key, Class<T> type, T defaultValue) {
        if (json == null || !json.has(key)) {
            return defaultValue;
        }
        try {
            Object value;
            if (type == Integer.class) {
                // Numbers and numeric strings are converted, so 12.7 or "12" gives 12. A
                // non-numeric string throws, and the default is returned.
                value = json.getInt(key);
            } else if (type == Long.class) {
                value = json.getLong(key);
            } else if (type == Boolean.class) {
                value = json.getBoolean(key);
            } else if (type == Double.class) {
                value = json.getDouble(key);
            } else if (type == String.class) {
                value = json.getString(key);
            } else {
                value = json.get(key);
            }
            // For any other type the stored value must already be of that class, e.g. asking for a
            // JSONObject where an array is stored gives the default.
            return type.cast(value);
        } catch (JSONException | ClassCastException e) {
            return defaultValue;
        }
    }
}
