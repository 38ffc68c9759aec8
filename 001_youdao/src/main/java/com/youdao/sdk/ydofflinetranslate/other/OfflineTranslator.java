/*
 * Runs text through the local translation engine singleton and wraps its output. translate checks
 * for an initialized application context, a non-empty input and a length no greater than
 * TransEngine.length, returning null when any check fails; after a successful translation it
 * closes the engine and hands the text to TranslateResults.fromLocalText.
 */
package com.youdao.sdk.ydofflinetranslate.other;

import android.content.Context;
import android.text.TextUtils;

import com.youdao.localtransengine.LanguageConvert;
import com.youdao.localtransengine.TransEngine;
import com.youdao.sdk.app.YouDaoApplication;
import com.youdao.sdk.common.logging.YouDaoLog;
import com.youdao.sdk.ydtranslate.Translate;

public class OfflineTranslator {
    public static void setDataPath(String path) {
        TransEngine.setOffLineDataFile(path);
    }

    public static boolean isReady() {
        return TransEngine.instance().opened();
    }

    public static Translate translate(String input, LanguageConvert languageConvert) {
        Context mContext = YouDaoApplication.getApplicationContext();
        String transResult = "";
        if (mContext == null) {
            YouDaoLog.e("context is null,please check youdao application init");
            return null;
        }

        if (TextUtils.isEmpty(input)) {
            YouDaoLog.e("input is null");
            return null;
        }

        // An input of exactly TransEngine.length characters is still accepted.
        if (input.length() > TransEngine.length) {
            YouDaoLog.e("more than the maximum characters of queries.");
            return null;
        }

        transResult = TransEngine.instance().trans(mContext, input, languageConvert);
        if (TextUtils.isEmpty(transResult)) {
            return null;
        }

        // Reached only when the engine returned non-empty text; each null return above skips this
        // close.
        releaseEngine();

        return TranslateResults.fromLocalText(input, transResult);
    }

    public static void releaseEngine() {
        TransEngine.instance().close();
    }
}
