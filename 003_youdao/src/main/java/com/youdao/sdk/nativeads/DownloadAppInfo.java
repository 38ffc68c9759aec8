/*
 * Holds the details of an app offered for download, parsed from a JSON string into six text
 * fields. Construction never throws. Unparseable input leaves every field null, and each missing
 * key leaves only its own field null, so callers check isInvalid before use.
 */
package com.youdao.sdk.nativeads;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadAppInfo {

    private String appPermission;
    private String privacyPolicy;
    private String developerName;
    private String appTitle;
    private String appIcon;
    private String appVersion;

    public DownloadAppInfo(String data) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(data);
        } catch (Exception e) {
            jsonObject = null;
        }
        if (jsonObject == null) {
            return;
        }
        appPermission = parseString(jsonObject, "appPermission");
        privacyPolicy = parseString(jsonObject, "privacyPolicy");
        developerName = parseString(jsonObject, "developerName");
        appTitle = parseString(jsonObject, "appTitle");
        // The icon is read from the key appIconImage, not appIcon.
        appIcon = parseString(jsonObject, "appIconImage");
        appVersion = parseString(jsonObject, "appVersion");
    }

    private String parseString(JSONObject jsonObject, String key) {
        try {
            return jsonObject.getString(key);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Requires five of the six fields to be non-empty. The version is left out, and the download
     * dialog hides its version text when the version is empty.
     */
    public boolean isInvalid() {
        return TextUtils.isEmpty(appPermission) || TextUtils.isEmpty(privacyPolicy) || TextUtils.isEmpty(developerName)
            || TextUtils.isEmpty(appTitle) || TextUtils.isEmpty(appIcon);
    }

    public String getAppPermission() {
        return appPermission;
    }

    public String getPrivacyPolicy() {
        return privacyPolicy;
    }

    public String getDeveloperName() {
        return developerName;
    }

    public String getAppTitle() {
        return appTitle;
    }

    public String getAppIcon() {
        return appIcon;
    }

    public String getAppVersion() {
        return appVersion;
    }
}
