/*
 * Sends event reports about ads served by a third-party network through
 * YouDaoLogTracker.thirdReport. getBasicParams builds a fresh map of app, SDK and slot details for
 * each call. Each public method adds its own event flag set to "1", plus any event fields, before
 * sending. Every call makes a new map and a new tracker, so the methods share no state.
 */
package com.youdao.sdk.nativeads;

import android.content.Context;

import com.youdao.common.DeviceInfo;
import com.youdao.sdk.other.NativeAd;

import java.util.HashMap;
import java.util.Map;

public class ThirdNetworkConversionTracker {

	/**
	 * The map links this SDK's slot id to the network's name, slot id and ad id, and carries the
	 * SDK version under the key sv.
	 */
	private static Map<String, String> getBasicParams(final ThirdNetWork thirdNetWork,
			final Context context) {
		final String packageName = DeviceInfo.getInstance(context).getPackageName();
		final String appVersion = DeviceInfo.getInstance(context).getAppVersion();
		final String sdkVersion = DeviceInfo.getInstance(context).getSdkVersion();

		Map<String, String> extraParams = new HashMap<String, String>();
		extraParams.put("packageName", packageName);
		extraParams.put("appVersion", appVersion);

		extraParams.put("slotId",thirdNetWork.getmAdUnitId());
		extraParams.put("thirdName",thirdNetWork.getNetWorkName());
		extraParams.put("thirdSlotId",thirdNetWork.getNetWorkId());
		extraParams.put("variantId",thirdNetWork.getThirdAdId());
		extraParams.put("sv",sdkVersion);

		return extraParams;
	}

	/**
	 * A load report carries only the basic parameters plus load=1; the success, impression and
	 * click reports also add the ad's title.
	 */
	public static void reportThirdNetworkLoad(Context context, final ThirdNetWork thirdNetWork) {
		Map<String, String> extraparams = getBasicParams(thirdNetWork,context);
		YouDaoLogTracker tracker = new YouDaoLogTracker();
		extraparams.put("load","1");
		tracker.thirdReport(extraparams, context);
	}

	public static void reportThirdNetworkLoadSuccess(NativeAd nativeAd,Context context, final ThirdNetWork thirdNetWork) {
		Map<String, String> extraparams = getBasicParams(thirdNetWork,context);
		extraparams.put("title",nativeAd.getTitle());
		extraparams.put("loadSuc","1");
		YouDaoLogTracker tracker = new YouDaoLogTracker();
		tracker.thirdReport(extraparams, context);
	}

	/**
	 * The error code is sent as its decimal text, beside the description as given.
	 */
	public static void reportThirdNetworkLoadFail(Context context, final ThirdNetWork thirdNetWork, int errorCode,String errorDesc) {
		Map<String, String> extraparams = getBasicParams(thirdNetWork,context);
		YouDaoLogTracker tracker = new YouDaoLogTracker();
		extraparams.put("errorCode",String.valueOf(errorCode));
		extraparams.put("errorMessage",errorDesc);
		extraparams.put("loadFail","1");
		tracker.thirdReport(extraparams, context);
	}

	public static void reportThirdNetworkImp(NativeAd nativeAd, Context context, final ThirdNetWork thirdNetWork) {
		Map<String, String> extraparams = getBasicParams(thirdNetWork,context);
		extraparams.put("title",nativeAd.getTitle());
		extraparams.put("imp","1");
		YouDaoLogTracker tracker = new YouDaoLogTracker();
		tracker.thirdReport(extraparams, context);
	}

	public static void reportThirdNetworkClk(NativeAd nativeAd, Context context, final ThirdNetWork thirdNetWork) {
		Map<String, String> extraparams = getBasicParams(thirdNetWork,context);
		extraparams.put("title",nativeAd.getTitle());
		extraparams.put("clk","1");
		YouDaoLogTracker tracker = new YouDaoLogTracker();
		tracker.thirdReport(extraparams, context);
	}
}
