/*
 * Builds Translate results from offline lookup output: one overload fills explanations and
 * phonetics from a dictionary entity, the other wraps a single sentence translation for a language
 * pair. Both set error code 0 and take the voice-language code from the non-Chinese side of the
 * pair. An exception while filling fields is logged and the partly filled object is still
 * returned.
 */
package com.youdao.sdk.ydtranslate;

import com.youdao.dict.parser.YDLocalDictEntity;
import com.youdao.localtransengine.LanguageConvert;
import com.youdao.sdk.app.Language;
import com.youdao.sdk.common.logging.YouDaoLog;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class TranslateHelper {

    /**
     * Copies the dictionary entry into a new Translate, with languages taken from
     * translateParameters.
     */
    static Translate nativeToTranslate(YDLocalDictEntity dict, TranslateParameters translateParameters) {
        YouDaoLog.d("nativeToTranslate" + dict.word);
        Translate r = new Translate();
        try {
            r.setExplains(dict.translations);
            r.setQuery(dict.word);
            r.setErrorCode(0);
            r.setPhonetic(dict.phonetic);
            r.setUkPhonetic(dict.phoneticUK);
            r.setUsPhonetic(dict.phoneticUS);
            r.setFrom(translateParameters.getFrom().getCode());
            r.setTo(translateParameters.getTo().getCode());

            // For example, CHINESE to ENGLISH uses the target's voice code, while ENGLISH to
            // CHINESE uses the source's.
            if (translateParameters.getFrom() == Language.CHINESE) {
                r.setLe(translateParameters.getTo().getVoiceCode());
            } else {
                r.setLe(translateParameters.getFrom().getVoiceCode());
            }
        } catch (Exception e) {
            YouDaoLog.w("json parse error", e);
        }

        return r;
    }

    /**
     * The one sentence becomes a single-element translations list; explanations are left unset.
     */
    static Translate nativeToTranslate(String input, String translate, LanguageConvert convert) {

        YouDaoLog.w("nativeToTranslate" + translate);
        Translate r = new Translate();
        try {
            List<String> translates = new ArrayList<>();
            translates.add(translate);
            r.setTranslations(translates);
            r.setQuery(input);
            r.setErrorCode(0);
            r.setFrom(convert.getFrom().getCode());
            r.setTo(convert.getTo().getCode());
            if (convert.getFrom() == Language.CHINESE) {
                r.setLe(convert.getTo().getVoiceCode());
            } else {
                r.setLe(convert.getFrom().getVoiceCode());
            }

        } catch (Exception e) {
            YouDaoLog.w("json parse error", e);
        }
        return r;
    }

    private static String encode(String value) {
        try {
            // URL-encodes the value as UTF-8 and returns an empty string if encoding throws.
            return URLEncoder.encode(value, "utf-8");
        } catch (Exception e) {
            return "";
        }
    }
}
