/*
 * Static facade over the YoudaoNMT singleton for offline sentence translation. Set the data folder
 * with initAbsoultDictPath, then load a language pair with init, whose listener reports the
 * outcome. lookup then translates non-empty text of up to 5000 characters and wraps the engine
 * output with TranslateResults. close releases the engine.
 */
package com.youdao.sdk.ydtranslate;

import android.content.Context;
import android.text.TextUtils;

import com.youdao.localtransengine.LanguageConvert;
import com.youdao.nmt.YoudaoNMT;
import com.youdao.sdk.app.YouDaoApplication;
import com.youdao.sdk.common.logging.YouDaoLog;
import com.youdao.sdk.ydofflinetranslate.other.TranslateResults;

public class EnLineNMTTranslator {


    /**
     * The path is set before instance() is called, so the singleton is created or reused only
     * after the data folder is known.
     */
    public static void initAbsoultDictPath(String path) {
        YoudaoNMT.setOffLineDataFile(path);
        YoudaoNMT.instance();
    }

    public interface EnLineInitListener {

        void success();

        void fail(TranslateErrorCode errorCode);

    }

    public static boolean isLineInited() {
        return YoudaoNMT.instance().opened();
    }

    public static Translate lookup(String text, LanguageConvert convert) {

        Context context = YouDaoApplication.getApplicationContext();
        if (context == null) {
            YouDaoLog.e("context is null,please check youdao application init");
            return null;
        }

        String findResult;
        if (TextUtils.isEmpty(text)) {
            YouDaoLog.e("input is null");
            return null;
        }
        // The limit counts UTF-16 chars, so 5000 is the largest accepted length.
        if (text.length() > 5000) {
            YouDaoLog.e("more than the maximum characters of queries.");
            return null;
        }
        findResult = YoudaoNMT.instance()
                .trans(context, text, convert);

        // An empty engine result is treated as a failed translation and mapped to null.
        if (TextUtils.isEmpty(findResult)) {
            return null;
        }
        return TranslateResults.fromLocalText(text, findResult);
    }

    public static void close() {
        YoudaoNMT.instance().close();
    }

    public static void init(LanguageConvert convert, final EnLineInitListener initListener) {
        YoudaoNMT.instance().initLang(convert, initListener);
    }
}
