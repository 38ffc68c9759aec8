/*
 * Opens two private SharedPreferences files: a default settings file, and a brand-ad file whose
 * string values are read and written by key.
 */
package com.youdao.sdk.other;

import android.content.Context;
import android.content.SharedPreferences;

public final class SharedPrefsUtils {

	private static final String YD_SETTINGS_NAME = "youdaoSettings";
	private static final String BRAND_AD_NAME = "youdaoBrandAd";

	public static SharedPreferences getDefaultPreferences(Context context) {
		return context.getSharedPreferences(YD_SETTINGS_NAME, Context.MODE_PRIVATE);
	}

	public static SharedPreferences getPreferences(Context context, String targetPreferences) {
		return context.getSharedPreferences(targetPreferences, Context.MODE_PRIVATE);
	}

	public static String getBrandAdString(Context context, String key) {
		// Returns null when the key has never been stored.
		return getPreferences(context, BRAND_AD_NAME).getString(key, null);
	}

	public static void putBrandAdString(Context context, String key, String value) {
		SharedPreferences.Editor editor = getPreferences(context, BRAND_AD_NAME).edit();
		editor.putString(key, value);
		// commit writes synchronously and blocks the calling thread until the write finishes.
		editor.commit();
	}
}
