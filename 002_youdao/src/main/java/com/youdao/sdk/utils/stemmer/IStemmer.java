/*
 * Declares stem, which maps a word to candidate base forms.
 */
package com.youdao.sdk.utils.stemmer;

import java.util.List;

public interface IStemmer {

    List<String> stem(String word);
}
