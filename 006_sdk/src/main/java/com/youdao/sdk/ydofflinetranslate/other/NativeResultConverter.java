/*
 * Turns a WordInfo from the offline dictionary into a Translate: the word becomes the query, its
 * forms fill both translations and explanations, and the error code is set to 0. Voice URLs for
 * the query and its first form come from buildVoiceUrl, which picks Chinese or English speech by
 * ZipUtils.containsChinese. An exception while filling is only logged, and the partly filled
 * Translate is still returned.
 */
package com.youdao.sdk.ydofflinetranslate.other;

import com.youdao.sdk.common.logging.YouDaoLog;
import com.youdao.sdk.ydtranslate.Translate;

import java.net.URLEncoder;

public class NativeResultConverter {
    public static Translate toTranslate(WordInfo raw) {
        YouDaoLog.w("nativeToTranslate" + raw.word);
        Translate translation = new Translate();

        try {
            translation.setTranslations(raw.forms);
            translation.setQuery(raw.word);
            translation.setErrorCode(0);
            translation.setSpeakUrl(buildVoiceUrl(raw.word));

            // The result voice URL is built from the first form only, and is left unset when forms
            // is null or empty.
            if (null != raw.forms && raw.forms.size() > 0) {
                translation.setResultSpeakUrl(buildVoiceUrl(raw.forms.get(0)));
            }

            translation.setPhonetic(raw.phonetic);
            translation.setUkPhonetic(raw.partOfSpeech);
            translation.setUsPhonetic(raw.translation);

            translation.setExplains(raw.forms);
        } catch (Exception e) {
            YouDaoLog.w("json parse error", e);
        }

        return translation;
    }

    private static String buildVoiceUrl(String query) {

        String voiceUrl;

        // A null query gives an empty URL, so containsChinese is never called with null.
        if (query == null) {
            voiceUrl = "";
        } else {
            if (ZipUtils.containsChinese(query)) {
                voiceUrl = "http://dict.youdao.com/dictvoice?" + "&rate=4&le=chn&channel=chuizi" + "&audio="
                        + urlEncode(query);
            } else {
                voiceUrl = "http://dict.youdao.com/dictvoice?" + "&rate=4&channel=chuizi&le=eng" + "&audio="
                        + urlEncode(query);
            }

        }

        return voiceUrl;

    }

    private static String urlEncode(String src) {
        try {
            final String UTF_8 = "utf-8";
            // URLEncoder turns spaces into '+' and other characters into UTF-8 percent escapes;
            // any failure yields an empty audio value.
            return URLEncoder.encode(src, UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

}
