/*
 * Holds SDK-wide notification channel settings and the storage path under the app's external files
 * directory, and builds a Chinese confirmation prompt that names the app and says whether the
 * current network is Wi-Fi.
 */
package com.youdao.sdk.other;

import android.content.Context;

import com.youdao.common.DeviceInfo;
import com.youdao.sdk.common.YoudaoSDK;

public class NotificationConfig {
    /**
     * Evaluated once when the class loads, so the SDK application context must already be
     * available at that time.
     */
    public static final String sdkStoragePath = YoudaoSDK.getApplicationContext().getExternalFilesDir("yd_sdk_path") + "/";
    public static String channelId = "ad_notify_channel_id_default";
    public static String channelName = "ad_notify_channel_name_default";

    /**
     * Produces a prompt that reads "Currently on a wifi (or non-wifi) network, start downloading
     * the 'appName' app?"; every network type other than WIFI is reported as non-wifi.
     */
    public static String buildDownloadPrompt(String appName, Context context) {
        String prompt = "";

        DeviceInfo.NetworkType networkType = DeviceInfo.getInstance(context).getNetworkType();
        String networkState;
        if (DeviceInfo.NetworkType.WIFI == networkType) {
            networkState = "wifi";
        } else {
            networkState = "非wifi";
        }

        prompt = "当前为" + networkState + "网络，开始下载'" + appName + "'应用？";
        return prompt;
    }

}
