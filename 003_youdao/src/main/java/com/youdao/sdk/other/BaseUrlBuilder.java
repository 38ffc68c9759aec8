package com.youdao.sdk.other;

import android.net.Uri;
import android.text.TextUtils;

import com.youdao.sdk.common.OAIDHelper;

/**
 * Builds the SDK's request URLs: "http://" + host + path, then query parameters in the order they
 * are added. Every URL the SDK builds from a host name gets its scheme here.
 */
public abstract class BaseUrlBuilder {

    private StringBuilder urlBuilder;
    private boolean hasParams;

    public abstract String generateUrlString(String serverHostname);

    public void initUrlString(String serverHostname, String path) {
        // Also resets hasParams, so one builder can build several URLs in turn; addParam before
        // the first initUrlString finds urlBuilder null and throws.
        urlBuilder = new StringBuilder("http://").append(serverHostname).append(path);
        hasParams = false;
    }

    /**
     * A null value adds nothing; an empty one is sent as "key=". A name added twice is sent twice.
     */
    public void addParam(String key, String value) {
        if (value == null) {
            return;
        }
        // Only the value is percent-encoded; the key goes in as written. For example, the first
        // call with udid "a b" appends "?udid=a%20b", and later calls append "&...".
        urlBuilder.append(hasParams ? "&" : "?").append(key).append("=").append(Uri.encode(value));
        hasParams = true;
    }

    public String getFinalUrlString() {
        return urlBuilder.toString();
    }

    /**
     * Replaces the query with its encrypted form, as UrlEncryptor makes it.
     */
    public String encrypt(String url) {
        return UrlEncryptor.encodeQueryString(url);
    }

    public void setUdid(String udid) {
        addParam("udid", udid);
    }

    public void setAUid(String auid) {
        addParam("auid", auid);
    }

    public void setOSVR(String osVersionRelease) {
        addParam("osv", osVersionRelease);
    }

    public void setOSVS(String osVersionSdk) {
        addParam("osvs", osVersionSdk);
    }

    /**
     * Sent only when the user limits ad tracking.
     */
    public void setDoNotTrack(boolean doNotTrack) {
        if (doNotTrack) {
            addParam("dnt", "1");
        }
    }

    public void setAppVersion(String appVersion) {
        addParam("av", appVersion);
    }

    /**
     * Manufacturer, model and product joined with commas; parts that are null are left out.
     */
    public void setDeviceInfo(String... info) {
        StringBuilder device = new StringBuilder();
        for (String part : info) {
            if (part != null) {
                // A comma goes only between kept parts: ("M", null, "P") gives "M,P". If every
                // part is null, "dn=" is still sent.
                device.append(device.length() == 0 ? "" : ",").append(part);
            }
        }
        addParam("dn", device.toString());
    }

    public void setOaid() {
        String oaid = OAIDHelper.getInstance().getOAID();
        // An empty OAID is left out, unlike the other setters, where an empty value still sends
        // "key=".
        if (!TextUtils.isEmpty(oaid)) {
            addParam("oaid", oaid);
        }
    }

    public void setApiVersion(String apiVersion) {
        addParam("v", apiVersion);
    }
}
