/*
 * Static entry points for offline sentence translation through the TransEngine singleton. The path
 * is set with initAbsoultDictPath. lookup() checks the context, the text and the engine's own
 * length limit, then translates and converts the result into a Translate. The engine is closed
 * after each non-empty result, before the conversion step.
 */
package com.youdao.sdk.ydtranslate;

import android.content.Context;
import android.text.TextUtils;

import com.youdao.localtransengine.LanguageConvert;
import com.youdao.localtransengine.TransEngine;
import com.youdao.sdk.app.YouDaoApplication;
import com.youdao.sdk.common.logging.YouDaoLog;

public class EnLineTranslator {

    /**
     * Sets the data file only; unlike the NMT variant it does not call instance() here.
     */
    public static void initAbsoultDictPath(String absoluteDictFilePath) {
        TransEngine.setOffLineDataFile(absoluteDictFilePath);
    }


    public static boolean isLineInited() {
        return TransEngine.instance().opened();
    }


    /**
     * 离线句子翻译
     *
     * @param line       待翻译文本 不超过 {@link TransEngine#length} 个字符
     * @param language 翻译语种
     * @return 返回 {@link Translate}
     */
    public static Translate lookup(String line, LanguageConvert language) {
        Context context = YouDaoApplication.getApplicationContext();
        if (context == null) {
            YouDaoLog.e("context is null,please check youdao application init");
            return null;
        }
        if (TextUtils.isEmpty(line)) {
            YouDaoLog.e("input is null");
            return null;
        }
        // The maximum length comes from the engine's static length field rather than a fixed
        // number.
        if (line.length() > TransEngine.length) {
            YouDaoLog.e("more than the maximum characters of queries.");
            return null;
        }
        // A null or empty result returns before close() is reached, so the engine stays as it was.
        String result = TransEngine.instance().trans(context, line, language);

        if (TextUtils.isEmpty(result)) {
            return null;
        }
        // Closed before the result is converted; the converted Translate depends only on the
        // strings already held.
        close();
        return TranslateHelper.nativeToTranslate(line, result, language);

    }


    public static void close() {
        TransEngine.instance().close();
    }

}
