package com.youdao.sdk.app;

import android.content.Context;

import java.util.Locale;

public class Utils {

    /**
     * True when the device's language is Chinese.
     */
    public static boolean isChinese(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        // Only the language is compared, so zh_CN and zh_TW both count.
        return Locale.CHINESE.getLanguage().equals(locale.getLanguage());
    }
}
