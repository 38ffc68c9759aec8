/*
 * Builds Translate results with error code 0 from local lookups. fromLocalEntity copies a
 * dictionary entry's word, explanations and phonetics and takes the language codes from the
 * parameters; fromLocalText puts the engine's whole output into a single translation and infers
 * the direction from the query itself. In both, an exception while filling is logged and the
 * result is still returned, holding whatever fields were set before it.
 */
package com.youdao.sdk.ydofflinetranslate.other;

import com.youdao.dict.parser.YDLocalDictEntity;
import com.youdao.localtransengine.TransEngine;
import com.youdao.sdk.app.Language;
import com.youdao.sdk.common.logging.YouDaoLog;
import com.youdao.sdk.ydtranslate.Translate;
import com.youdao.sdk.ydtranslate.TranslateParameters;

import java.util.ArrayList;
import java.util.List;

public class TranslateResults {

    /**
     * Builds a translate result from a local dictionary entry.
     */
    public static Translate fromLocalEntity(YDLocalDictEntity localDictEntity, TranslateParameters translateParameters) {
        YouDaoLog.d("nativeToTranslate" + localDictEntity.word);
        Translate result = new Translate();
        //parse result entity
        try {
            result.setExplains(localDictEntity.translations);

            result.setQuery(localDictEntity.word);
            result.setErrorCode(0);

            result.setPhonetic(localDictEntity.phonetic);
            result.setUkPhonetic(localDictEntity.phoneticUK);
            result.setUsPhonetic(localDictEntity.phoneticUS);

            result.setFrom(translateParameters.getFrom().getCode());
            result.setTo(translateParameters.getTo().getCode());
            // When the source is Chinese the target's voice code is used, otherwise the source's;
            // so English to Chinese and Chinese to English both get the English voice code.
            if (translateParameters.getFrom() == Language.CHINESE) {
                result.setLe(translateParameters.getTo().getVoiceCode());
            } else {
                result.setLe(translateParameters.getFrom().getVoiceCode());
            }
        } catch (Exception e) {
            YouDaoLog.w("json parse error", e);
        }
        return result;
    }

    /**
     * Builds a translate result from a text translated by the local engine.
     */
    public static Translate fromLocalText(String query, String transInfo) {
        YouDaoLog.w("nativeToTranslate" + transInfo);
        Translate result = new Translate();
        try {
            List<String> explains = new ArrayList<>();
            explains.add(transInfo);
            result.setTranslations(explains);
            result.setQuery(query);
            result.setErrorCode(0);

            // Only two directions exist here: a query that TransEngine.isCnSent accepts is taken
            // as Chinese to English, anything else as English to Chinese.
            if (TransEngine.isCnSent(query)) {
                result.setFrom(Language.CHINESE.getCode());
                result.setTo(Language.ENGLISH.getCode());
                result.setLe(Language.ENGLISH.getVoiceCode());
            } else {
                result.setTo(Language.CHINESE.getCode());
                result.setFrom(Language.ENGLISH.getCode());
                result.setLe(Language.ENGLISH.getVoiceCode());
            }
        } catch (Exception e) {
            YouDaoLog.w("json parse error", e);
        }
        return result;
    }

}
