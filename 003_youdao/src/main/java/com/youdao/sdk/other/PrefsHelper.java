package com.youdao.sdk.other;

import android.content.SharedPreferences;

import com.youdao.sdk.common.YoudaoSDK;

/**
 * The SDK's stored values, kept through the application context that YoudaoSDK.init holds; brand
 * ad values go to SharedPrefsUtils' brand file, the rest to its settings file.
 */
public class PrefsHelper {

    private static final String KEY_IMEI = "imei";
    private static final String KEY_WEIGHT_INDEX = "splashWeightIndex";

    public static SharedPreferences getSharedPrefs() {
        return SharedPrefsUtils.getDefaultPreferences(YoudaoSDK.getApplicationContext());
    }

    public static String getBrandAdValue(String key) {
        return SharedPrefsUtils.getBrandAdString(YoudaoSDK.getApplicationContext(), key);
    }

    public static void putBrandAdValue(String key, String value) {
        SharedPrefsUtils.putBrandAdString(YoudaoSDK.getApplicationContext(), key, value);
    }

    public static String getImei() {
        return getSharedPrefs().getString(KEY_IMEI, null);
    }

    public static void setImei(String imei) {
        getSharedPrefs().edit().putString(KEY_IMEI, imei).apply();
    }

    public static int getWeightIndex() {
        return getSharedPrefs().getInt(KEY_WEIGHT_INDEX, 0);
    }

    public static void setWeightIndex(int weightIndex) {
        getSharedPrefs().edit().putInt(KEY_WEIGHT_INDEX, weightIndex).apply();
    }
}
