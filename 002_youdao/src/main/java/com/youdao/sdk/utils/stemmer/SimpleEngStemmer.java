/*
 * Guesses base forms of an English word by stripping one common suffix, and hands out a single
 * shared instance through instance().
 */
package com.youdao.sdk.utils.stemmer;

import java.util.ArrayList;
import java.util.List;

public class SimpleEngStemmer implements IStemmer {

    protected SimpleEngStemmer() {
    }

    private static SimpleEngStemmer stemmer = null;

    public static synchronized SimpleEngStemmer instance() {
        if (stemmer == null) {
            stemmer = new SimpleEngStemmer();
        }
        return stemmer;
    }


    @Override
    public List<String> stem(String engWord) {

        // Words of three characters or fewer are never stemmed, which keeps short words like "is"
        // or "bed" whole.
        if (engWord.length() <= 3) {
            return null;
        }

        List<String> list = null;

        if (engWord.endsWith("es")) {
            list = new ArrayList<String>(2);
            list.add(engWord.substring(0, engWord.length() - 2));
            list.add(engWord.substring(0, engWord.length() - 1));
        } else if (engWord.endsWith("s")) {
            list = new ArrayList<String>(2);
            list.add(engWord.substring(0, engWord.length() - 1));
        } else if (engWord.endsWith("ed")) {
            list = new ArrayList<String>(2);
            list.add(engWord.substring(0, engWord.length() - 2));
            list.add(engWord.substring(0, engWord.length() - 1));
        } else if (engWord.endsWith("ing")) {
            list = new ArrayList<String>(2);
            list.add(engWord.substring(0, engWord.length() - 3));
            list.add(engWord.substring(0, engWord.length() - 3) + "e");
        } else if (engWord.endsWith("er")) {
            list = new ArrayList<String>(2);
            list.add(engWord.substring(0, engWord.length() - 2));
            list.add(engWord.substring(0, engWord.length() - 1));
        } else if (engWord.endsWith("est")) {
            list = new ArrayList<String>(2);
            list.add(engWord.substring(0, engWord.length() - 2));
            list.add(engWord.substring(0, engWord.length() - 3));
        }

        return list;
    }
}
