/*
 * Process-wide cache of parsed word lists, keyed by "dictionary id:block index", which DictReader
 * fills and then queries for a word's offset. Entries are evicted oldest first once more than 50
 * puts are queued. A lookup finds the first case-insensitive match by lower bound, then prefers a
 * word with exactly the same case.
 */
package com.youdao.sdk.ydofflinetranslate.other;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;

public class WordCache {
    private HashMap<String, DictFormat.WordOffset[]> cache = null;
    private Queue<String> keys = null;
    private static WordCache instance = null;

    public WordCache() {
        cache = new HashMap<String, DictFormat.WordOffset[]>();
        keys = new LinkedList<String>();
    }

    /**
     * Created on the first call and shared by every DictReader.
     */
    public static WordCache getInstance() {
        if (instance == null) {
            instance = new WordCache();
        }
        return instance;
    }

    public boolean contains(String dictID) {
        DictFormat.WordOffset[] entry = cache.get(dictID);
        return entry != null;
    }

    /**
     * Eviction follows insertion order, with at most 50 ids in the queue; the oldest non-empty id
     * is dropped from the map.
     */
    public void put(String dictID, DictFormat.WordOffset[] words) {
        // Putting the same id twice queues it twice, and the first of those to be polled removes
        // the map entry.
        cache.put(dictID, words);
        keys.add(dictID);

        if (keys.size() > 50) {
            String firstDictId = keys.poll();
            if(!TextUtils.isEmpty(firstDictId)){
                cache.remove(firstDictId);

            }
        }
    }

    /**
     * Returns -1 when the block is not cached or the word is not found; otherwise returns the
     * word's offset into the block's inflated meanings.
     */
    public int lookupOffset(String dictID, String key, boolean extended) {
        if (!contains(dictID)) {
            return -1;
        }

        int index = -1;
        index = findWordIndex(key, dictID);
        if (index == -1) {
            return -1;
        }
        return get(dictID)[index].offset;
    }

    public DictFormat.WordOffset[] get(String dictID) {
        return cache.get(dictID);
    }

    /**
     * With words Apple, apple, bat, the key "apple" scans from 0 and returns 1 on the exact match;
     * the key "APPLE" finds no exact match and falls back to index 1, the last case-insensitive
     * match.
     */
    private int findWordIndex(String key, String dictID) {
        DictFormat.WordOffset[] words = get(dictID);
        String copy = key.toLowerCase();
        int index = lowerBound(copy, dictID);
        if (index < 0 || index >= words.length) {
            return -1;
        }

        while (index < words.length
                && words[index].key.toLowerCase().equals(copy)) {
            if (words[index].key.equals(key)) {
                return index;
            } else {
                ++index;
            }
        }
        if (index < words.length) {
            if (index > 0 && words[index - 1].key.toLowerCase().equals(copy)) {
                return index - 1;
            }
            return -1;
        }

        // The run of matches reached the end of the array, so the last word is the candidate.
        if (index - 1 < words.length
                && words[index - 1].key.toLowerCase().equals(copy)) {
            return index - 1;
        }
        return -1;
    }

    /**
     * Returns the first index whose key is not less than key when case is ignored, or -1 if every
     * key is less. With ant, bee, cat and the key "bat", begin ends at 1; with "dog" it ends at 2,
     * and cat < dog gives -1. An empty array makes words[0] throw.
     */
    private int lowerBound(String key, String dictID) {
        DictFormat.WordOffset[] words = get(dictID);
        int count = words.length;
        int begin, end;
        begin = 0;
        end = count - 1;
        while (begin < end) {
            int mid = begin + ((end - begin) >> 1);
            if (words[mid].key.compareToIgnoreCase(key) >= 0) {
                end = mid;
            } else {
                begin = mid + 1;
            }
        }
        if (words[begin].key.compareToIgnoreCase(key) < 0) {
            return -1;
        }
        return begin;
    }

}
