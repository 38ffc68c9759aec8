/*
 * Answers a word query from the offline dictionary: the word is looked up as given, and on a miss
 * each base form from the Lemmatizer is tried in order until one hits. A hit is converted into a
 * Translate, and null means nothing was found. initDictPath points both the dictionary and the
 * Lemmatizer at one folder.
 */
package com.youdao.sdk.ydtranslate;

import com.youdao.sdk.ydofflinetranslate.other.Lemmatizer;
import com.youdao.sdk.ydofflinetranslate.other.NativeResultConverter;
import com.youdao.sdk.ydofflinetranslate.other.WordInfo;

import java.util.List;

public class EnWordTranslator {

    public static void initDictPath(String path) {
        DictParser.setDataFile(path);
        Lemmatizer.setDictDir(path);
    }

    public static Translate lookupNative(String queryString) {
        Translate tr = lookupSimple(queryString);
        if (tr == null) {
            List<String> forms = Lemmatizer.getInstance().lookupBaseForms(queryString);
            if (forms.size() > 0) {
                for (String f : forms) {
                    tr = lookupSimple(f);
                    if (tr != null) {
                        break;
                    }
                }
            }
        }
        return tr;

    }

    private static Translate lookupSimple(String s) {

        WordInfo wordInfo = DictParser.lookUp(s);

        // An entry with null forms counts as a miss, so the caller moves on to base forms.
        if (null != wordInfo && wordInfo.forms != null) {
            return NativeResultConverter.toTranslate(wordInfo);
        } else {
            return null;
        }
    }

}
