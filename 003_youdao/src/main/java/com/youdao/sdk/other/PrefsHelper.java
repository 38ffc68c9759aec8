package com.youdao.sdk.other;

import android.content.SharedPreferences;

import com.youdao.sdk.common.YoudaoSDK;

/**
 * The SDK's stored values, kept through the application context that YoudaoSDK.init holds; brand
 * ad values go to SharedPrefsUtils' brand file, the rest to its settings file. Before init the
 * getters give their empty value and the putters do nothing.
 */
public class PrefsHelper {

    private static final String KEY_IMEI = "imei";
    private static final String KEY_WEIGHT_INDEX = "splashWeightIndex";

    /**
     * Not guarded by initialized(), so before init it passes a null context on.
     */
    public static SharedPreferences getSharedPrefs() {
        return SharedPrefsUtils.getDefaultPreferences(YoudaoSDK.getApplicationContext());
    }

    /**
     * The SDK counts as started once YoudaoSDK holds an application context.
     */
    private static boolean initialized() {
        return YoudaoSDK.getApplicationContext() != null;
    }

    public static String getBrandAdValue(String key) {
        return initialized() ? SharedPrefsUtils.getBrandAdString(YoudaoSDK.getApplicationContext(), key) : null;
    }

    public static void putBrandAdValue(String key, String value) {
        if (initialized()) {
            SharedPrefsUtils.putBrandAdString(YoudaoSDK.getApplicationContext(), key, value);
        }
    }

    public static String getImei() {
        return initialized() ? getSharedPrefs().getString(KEY_IMEI, null) : null;
    }

    public static void setImei(String imei) {
        if (initialized()) {
            // apply writes in the background: the value reads back at once but may not be on disk
            // yet.
            getSharedPrefs().edit().putString(KEY_IMEI, imei).apply();
        }
    }

    public static int getWeightIndex() {
        // Zero both when nothing is stored and before init.
        return initialized() ? getSharedPrefs().getInt(KEY_WEIGHT_INDEX, 0) : 0;
    }

    public static void setWeightIndex(int weightIndex) {
        if (initialized()) {
            getSharedPrefs().edit().putInt(KEY_WEIGHT_INDEX, weightIndex).apply();
        }
    }
}
