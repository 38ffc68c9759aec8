package com.youdao.sdk.ydtranslate;

import com.youdao.sdk.app.Language;

/**
 * What a lookup asks for: the language pair, and whether the word and sentence results may turn
 * their direction to follow the input's script.
 */
public class TranslateParameters {

    private final Language from;
    private final Language to;
    private final boolean useAutoConvertWord;
    private final boolean useAutoConvertLine;

    /**
     * Neither language is checked; a null one makes getTranslateType throw NullPointerException.
     */
    public TranslateParameters(Language from, Language to, boolean useAutoConvertWord, boolean useAutoConvertLine) {
        this.from = from;
        this.to = to;
        this.useAutoConvertWord = useAutoConvertWord;
        this.useAutoConvertLine = useAutoConvertLine;
    }

    public Language getFrom() {
        return from;
    }

    public Language getTo() {
        return to;
    }

    public boolean isUseAutoConvertWord() {
        return useAutoConvertWord;
    }

    public boolean isUseAutoConvertLine() {
        return useAutoConvertLine;
    }

    /**
     * The pair as "from-to", for example "zh-CHS-ja": the key of the bilingual dictionaries.
     */
    public String getTranslateType() {
        // Codes, not enum names: CHINESE to JAPANESE gives "zh-CHS-ja", so splitting on the first
        // '-' would cut the Chinese code.
        return from.getCode() + "-" + to.getCode();
    }
}
