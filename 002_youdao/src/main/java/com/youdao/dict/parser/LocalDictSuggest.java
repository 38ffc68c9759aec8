/*
 * Carries one suggestion: a word with its definition text, plus two flags. emptyArray wraps the
 * word alone, with an empty definition, in a one-element array, which DictParser returns when
 * nothing matches.
 */
package com.youdao.dict.parser;

/**
 * Simple JavaBeans Component for suggest word and according definition.
 */
public class LocalDictSuggest {
    public String word;
    public String definition;
    public boolean isWiki;
    public boolean isInNote;

    public LocalDictSuggest() {
    }

    public LocalDictSuggest(String word, String definition) {
        this.word = word;
        this.definition = definition;
    }

    public static LocalDictSuggest[] emptyArray(String word) {
        LocalDictSuggest[] result = new LocalDictSuggest[1];
        result[0] = new LocalDictSuggest(word, "");
        return result;
    }
}
