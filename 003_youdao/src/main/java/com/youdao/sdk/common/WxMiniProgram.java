/*
 * Parses the JSON that describes a mini program into an app ID, an origin ID and a path, and
 * reports whether all three are present.
 */
package com.youdao.sdk.common;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public class WxMiniProgram {

    public String appId;
    public String originId;
    public String path;

    public WxMiniProgram(String miniProgramInfoJson) {
        JSONObject jsonObject = null;
        // Invalid JSON is swallowed and leaves all three fields null, which isInvalidInfo then
        // reports as invalid.
        try {
            jsonObject = new JSONObject(miniProgramInfoJson);
        } catch (JSONException e) {
        }
        if (jsonObject == null) {
            return;
        }
        appId = getJsonString(jsonObject, "appid");
        originId = getJsonString(jsonObject, "originid");
        path = getJsonString(jsonObject, "path");
    }

    public boolean isInvalidInfo() {
        // All three values are required; any null or empty one makes the info invalid.
        return TextUtils.isEmpty(appId) || TextUtils.isEmpty(originId) || TextUtils.isEmpty(path);
    }

    @NonNull
    @Override
    public String toString() {
        return "WxMiniProgram{" +
                "appId='" + appId + '\'' +
                ", originId='" + originId + '\'' +
                ", path='" + path + '\'' +
                '}';
    }

    public String getAppId() {
        return appId;
    }

    public String getOriginId() {
        return originId;
    }

    public String getPath() {
        return path;
    }

    /**
     * Returns null for a missing key instead of throwing, so one absent key does not stop the
     * others from being read.
     */
    public final String getJsonString(JSONObject jsonObject, String key) {
        String ret = null;
        try {
            ret = jsonObject.getString(key);
        } catch (JSONException e) {
        }
        return ret;
    }
}
