/*
 * Looks up phonetic and part-of-speech entries for a word in bucketed text files and keeps hits in
 * two static caches that all instances share. A word selects one of 1024 files by its hash. The
 * file is read from StemmerWithoutDict.getBasePath() directly, or through
 * StemmerWithoutDict.getContext()'s file storage when a context is set. Each line of a file is a
 * key followed by '@'-separated values.
 */
package com.youdao.sdk.utils.stemmer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SelfDictCaller {

    private final static String[] emptyStringArray = new String[0];
    private final static String phoInputFileName = "phoInfo";
    private final static String posInputFileName = "posInfo";
    private final static Map<String, String[]> cahcePhoInfoMap = new ConcurrentHashMap<String, String[]>();
    private final static Map<String, String[]> cahcePosInfoMap = new ConcurrentHashMap<String, String[]>();

    /**
     * Serves from the cache first; a miss reads the "phoInfo" bucket file. A word not found comes
     * back as an empty array and is not cached, so it is looked up on disk again each time.
     */
    public String[] getPhonetic(String word) {

        String[] cache = cahcePhoInfoMap.get(word);
        if (cache != null) {
            return cache;
        }

        String[] rs = containKey(word, phoInputFileName);
        if (rs != null) {
            if (word != null) {
                putCache(cahcePhoInfoMap, word, rs);
            }
            return rs;
        } else {

            return emptyStringArray;
        }
    }

    /**
     * Same flow as getPhonetic, but it reads the "posInfo" bucket files and uses the
     * part-of-speech cache.
     */
    public String[] getPosList(String word) {

        String[] cache = cahcePosInfoMap.get(word);
        if (cache != null) {
            return cache;
        }

        String[] rs = containKey(word, posInputFileName);
        if (rs != null) {
            if (word != null) {
                putCache(cahcePosInfoMap, word, rs);
            }
            return rs;
        } else {
            return emptyStringArray;
        }
    }

    /**
     * When a map already holds more than 100 entries it is emptied before the put, so one cache
     * never holds more than 101 entries.
     */
    public synchronized void putCache(Map<String, String[]> cacheMap, String word, String[] results) {
        if (cacheMap.size() > 100) {
            cacheMap.clear();
        }
        cacheMap.put(word, results);
    }


    /**
     * The bucket number is the absolute value of hashCode % 1024, which is always 0 to 1023; a
     * hash of -5 gives -5 % 1024 = -5, then 5, so the file is "phoInfo5".
     */
    public static String[] containKey(String word, String filePrefix) {
        int hashCode = Math.abs(word.hashCode() % 1024);
        File fPath = new File(StemmerWithoutDict.getBasePath() + "/" + filePrefix + hashCode);
        BufferedReader inf = null;
        try {
            if (StemmerWithoutDict.getContext() == null) {
                inf = new BufferedReader(new InputStreamReader(new FileInputStream(fPath)));
            } else {
                inf = new BufferedReader(new InputStreamReader(StemmerWithoutDict.getContext().openFileInput(StemmerWithoutDict.getBasePath() + filePrefix + hashCode)));
            }

            String str = null;
            // Returns the values of the first line whose key matches the word without regard to
            // case; "Apple@a@b" matched by "apple" gives ["a", "b"].
            while ((str = inf.readLine()) != null) {
                int atIndex = str.indexOf("@");
                String key = str.substring(0, atIndex);
                String[] values = str.substring(atIndex + 1).split("@");
                if (key.equalsIgnoreCase(word)) {
                    String[] ss = values;
                    return ss;
                }
            }
        } catch (IOException e) {
            // A missing or unreadable bucket file gives null, the same as a word not found.
            return null;
        } finally {
            try {
                if (inf != null) {
                    inf.close();
                }
            } catch (Exception e) {
            }
        }
        return null;
    }

}
