/*
 * Pairs each supported translation direction with a display label, a short code and its source and
 * target languages. The static lookup turns a language pair back into one of these constants.
 * Every direction has Chinese on one side.
 */
package com.youdao.localtransengine;

import com.youdao.sdk.app.Language;

public enum LanguageConvert {
    /**
     * AUTO stores Chinese to English as its pair, but the lookup never returns it, so callers can
     * only select it directly.
     */
    AUTO("自动", "auto", Language.CHINESE, Language.ENGLISH),
    EN2CH("英文转中文", "e2c", Language.ENGLISH, Language.CHINESE),
    CH2EN("中文转英文", "c2e", Language.CHINESE, Language.ENGLISH),
    JA2CH("日文转中文", "j2c", Language.JAPANESE, Language.CHINESE),
    CH2JA("中文转日文", "c2j", Language.CHINESE, Language.JAPANESE),
    KO2CH("韩文转中文", "k2c", Language.KOREAN, Language.CHINESE),
    CH2KO("中文转韩文", "c2k", Language.CHINESE, Language.KOREAN);

    private final String name;
    private final String code;
    private final Language from;
    private final Language to;

    LanguageConvert(String name, String code, Language from, Language to) {
        this.name = name;
        this.code = code;
        this.from = from;
        this.to = to;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public Language getFrom() {
        return from;
    }

    public Language getTo() {
        return to;
    }

    /**
     * Returns null when neither language is Chinese, when both are, or when the other language is
     * not English, Japanese or Korean; for example ENGLISH to JAPANESE gives null.
     */
    public static LanguageConvert getLanguageConvert(Language from, Language to) {
        LanguageConvert languageConvert = null;

        if (from == Language.CHINESE) {
            if (to == Language.ENGLISH) {
                languageConvert = CH2EN;
            } else if (to == Language.JAPANESE) {
                languageConvert = CH2JA;
            } else if (to == Language.KOREAN) {
                languageConvert = CH2KO;
            }
        } else {
            // This branch runs only for a non-Chinese source, so a match requires Chinese as the
            // target.
            if (to == Language.CHINESE) {                if (from == Language.ENGLISH) {
                    languageConvert = EN2CH;
                } else if (from == Language.JAPANESE) {
                    languageConvert = JA2CH;
                } else if (from == Language.KOREAN) {
                    languageConvert = KO2CH;
                }
            }
        }


        return languageConvert;
    }
}
