/*
 * Sends one tracking ping. thirdReport copies the caller's key-value pairs into a ReportUrlBuilder
 * and adds type=1, then the builder appends device identifiers and the OS before TrackingPinger
 * hits the URL. The Context given to thirdReport is stored in the outer field so the inner
 * builder's generateUrlString can look up DeviceInfo.
 */
package com.youdao.sdk.nativeads;

import android.content.Context;
import android.text.TextUtils;

import com.youdao.common.DeviceInfo;
import com.youdao.sdk.other.BaseUrlBuilder;
import com.youdao.sdk.other.TrackingPinger;

import java.util.Map;

public class YouDaoLogTracker {

    private static final String Third_LOG_HOST = "log-collector.example";
    private Context mContext;
    public static final int Third_LOG = 1;

    /**
     * Non-static inner class so it can read the enclosing mContext; the path is fixed to "/" and
     * generateUrlString ignores serverName.
     */
    public class ReportUrlBuilder extends BaseUrlBuilder {
        public ReportUrlBuilder(String host) {
            super();
            initUrlString(host, "/");
        }

        @Override
        public String generateUrlString(String serverName) {
            DeviceInfo deviceInfo = DeviceInfo.getInstance(mContext);
            setImei(deviceInfo.getImei());
            setOaid();
            setUdid(deviceInfo.getUdid());
            setAuid(deviceInfo.getAuid());
            setOs();
            return getFinalUrlString();
        }

        public void addKeyValue(String key, String value) {
            addParam(key, value);
        }

        public void setAuid(String auid) {
            addParam("auid", auid);
        }

        public void setImei(String imei) {
            addParam("imei", imei);
        }

        public void setOs() {
            addParam("os", "ANDROID");
        }
    }

    public void thirdReport(Map<String, String> map, Context mContext) {
        // A null context skips reporting entirely, because DeviceInfo needs one.
        if (mContext == null) {
            return;
        }
        this.mContext = mContext;
        String urlString = "";
        ReportUrlBuilder logUrlBuilder = new ReportUrlBuilder(Third_LOG_HOST);
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                // Entries with a null or empty key are dropped; values, null included, go to
                // addParam unchanged.
                if (!TextUtils.isEmpty(key)) {
                    logUrlBuilder.addKeyValue(key, value);
                }
            }
        }
        // type is always Third_LOG, so each ping carries type=1.
        logUrlBuilder.addKeyValue("type", String.valueOf(Third_LOG));
        urlString = logUrlBuilder.generateUrlString("");
        TrackingPinger.hitTrackingEndpoint(urlString);
    }

}
