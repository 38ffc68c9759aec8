/*
 * Looks up phonetic and part-of-speech strings for a word in text files spread over 1024 shards
 * chosen by the word's hash. Hits are kept in two static maps that are emptied whenever they grow
 * past 100 entries. Misses return a shared empty array and are read from disk again on the next
 * call.
 */
package com.youdao.sdk.ydofflinetranslate.other;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class InfoFileLoader {
    /**
     * Returned for every miss, so all callers share this one array.
     */
    private static final String[] EMPTY = new String[0];
    private static final Map<String, String[]> phoCache = new ConcurrentHashMap<String, String[]>();
    private static final Map<String, String[]> posCache = new ConcurrentHashMap<String, String[]>();

    public InfoFileLoader() {
    }

    public String[] getPhonetics(String key) {
        String[] entry = phoCache.get(key);
        if (entry != null) {
            return entry;
        }
        entry = readInfoFile(key, "phoInfo");
        if (entry != null) {
            if (key != null) {
                putLimited(phoCache, key, entry);
            }
            return entry;
        } else {
            return EMPTY;
        }
    }

    public String[] getPos(String key) {
        String[] entry = posCache.get(key);
        if (entry != null) {
            return entry;
        }
        entry = readInfoFile(key, "posInfo");
        if (entry != null) {
            if (key != null) {
                putLimited(posCache, key, entry);
            }
            return entry;
        } else {
            return EMPTY;
        }
    }

    /**
     * A map is cleared when it already holds more than 100 entries, so it never holds more than
     * 101.
     */
    public synchronized void putLimited(Map<String, String[]> target, String key,
                                        String[] data) {
        if (target.size() > 100) {
            target.clear();
        }
        target.put(key, data);
    }

    public static String[] readInfoFile(String key, String fileName) {
        BufferedReader reader = null;
        // A hashCode of -5 gives -5 % 1024 = -5 and shard 5, so shard indexes stay between 0 and
        // 1023.
        int fileIndex = Math.abs(key.hashCode() % 1024);
        File testFile = new File(EnglishMorphology.getDataDir()
                + fileName + fileIndex);
        try {
            // Without a Context the file is opened by path; with one, it is opened through
            // openFileInput.
            if (EnglishMorphology.getContext() == null) {
                reader = new BufferedReader(new InputStreamReader(
                        new FileInputStream(testFile)));
            } else {
                reader = new BufferedReader(
                        new InputStreamReader(EnglishMorphology.getContext()
                                .openFileInput(
                                        EnglishMorphology.getDataDir()
                                                + fileName + fileIndex)));
            }
            String line;
            while ((line = reader.readLine()) != null) {
                // A line such as "read@ri:d@red" gives the word "read" and the values ["ri:d",
                // "red"]; matching ignores case and the first match wins. A line with no @ makes
                // substring throw StringIndexOutOfBoundsException, which is not caught here.
                int sepIndex = line.indexOf("@");
                String word = line.substring(0, sepIndex);
                String[] result = line.substring(sepIndex + 1).split("@");
                if (word.equalsIgnoreCase(key)) {
                    return result;
                }
            }
        } catch (IOException e) {
            // 文件缺失或不可读时视为无结果
        } finally {
            try {
                // If the reader never opened, close throws NullPointerException, which this catch
                // absorbs.
                reader.close();
            } catch (Exception e) {
            }
        }
        return null;
    }
}
