/*
 * Builds the Chinese download confirmation prompt, naming the app and stating whether the device's
 * current network is Wi-Fi or not.
 */
package com.youdao.sdk.other;

import android.content.Context;

import com.youdao.common.DeviceInfo;

public class WifiPromptBuilder {

	public static String buildWifiPrompt(String appName, Context context) {
		DeviceInfo.NetworkType networkType = DeviceInfo.getInstance(context)
				.getNetworkType();
		String netStr = null;
		if (DeviceInfo.NetworkType.WIFI == networkType) {
			netStr = "wifi";
		} else {
			netStr = "非wifi";
		}
		
		String content =  "当前为" + netStr + "网络，开始下载'" + appName + "'应用？";
		
		return content;
	}
}
