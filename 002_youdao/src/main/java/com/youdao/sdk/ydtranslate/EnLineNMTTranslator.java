/*
 * Static entry points for offline sentence translation through the YoudaoNMT singleton. A caller
 * sets the data path and starts language initialization, whose outcome reaches an
 * EnLineInitListener. lookup() then checks the input, sends the text to the engine's trans() and
 * converts the string it returns into a Translate. close() passes through to the singleton.
 */
package com.youdao.sdk.ydtranslate;

import android.content.Context;
import android.text.TextUtils;

import com.youdao.localtransengine.LanguageConvert;
import com.youdao.nmt.YoudaoNMT;
import com.youdao.sdk.app.YouDaoApplication;
import com.youdao.sdk.common.logging.YouDaoLog;

public class EnLineNMTTranslator {

    /**
     * Sets the data path and then calls instance(), so the singleton has been requested after the
     * path was set.
     */
    public static void initAbsoultDictPath(String absoluteDictFilePath) {
        YoudaoNMT.setOffLineDataFile(absoluteDictFilePath);
        YoudaoNMT.instance();
    }


    public static boolean isLineInited() {
        return YoudaoNMT.instance().opened();
    }


    /**
     * 离线句子翻译
     *
     * @param line       待翻译文本 不超过5000个字符
     * @param language 翻译语种
     * @return 返回 {@link Translate}
     */
    public static Translate lookup(String line, LanguageConvert language) {
        // Each failed check logs and returns null instead of throwing: a missing application
        // context, empty text, or text over 5000 characters.
        Context context = YouDaoApplication.getApplicationContext();
        if (context == null) {
            YouDaoLog.e("context is null,please check youdao application init");
            return null;
        }
        if (TextUtils.isEmpty(line)) {
            YouDaoLog.e("input is null");
            return null;
        }
        if (line.length() > 5000) {
            YouDaoLog.e("more than the maximum characters of queries.");
            return null;
        }
        // An empty or null engine result also gives null; only a non-empty result is converted.
        String result = YoudaoNMT.instance().trans(context, line, language);

        if (TextUtils.isEmpty(result)) {
            return null;
        }
        return TranslateHelper.nativeToTranslate(line, result, language);

    }


    public static void close() {
        YoudaoNMT.instance().close();
    }

    /**
     * Receives the outcome of init; fail carries the error code supplied by the engine.
     */
    public interface EnLineInitListener {
        void success();
        void fail(TranslateErrorCode errorCode);
    }

    /**
     * Passes the listener to the engine, which reports success or failure for the chosen language.
     */
    public static void init(LanguageConvert lang, EnLineInitListener listener) {
        YoudaoNMT.instance().initLang(lang, listener);
    }

}
