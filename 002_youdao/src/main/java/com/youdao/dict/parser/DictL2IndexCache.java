/*
 * Caches second-level index arrays by key and searches words in them. addToCache stores an array
 * and queues its key; once more than 50 keys are queued, the earliest one is dropped from the map.
 * Every lookup first checks isInCache, then binary-searches the cached array, which must be sorted
 * case-insensitively.
 */
package com.youdao.dict.parser;

import com.youdao.dict.parser.DictFileReader.Index2;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;

public class DictL2IndexCache {
	
	private static DictL2IndexCache instance = null;
	private HashMap<String, Index2[]> map = null;
	private Queue<String> history = null;
	public static final int WORD_NOT_FOUND = -1;
	
	public DictL2IndexCache() {
		map = new HashMap<String, Index2[]>();
		history = new LinkedList<String>();
	}
	
	/**
	 * Lazily creates the shared instance; the public constructor still allows separate caches.
	 */
	public static DictL2IndexCache getInstance() {
		if (instance == null) {
			instance = new DictL2IndexCache();
		}
		return instance;
	}
	
	public boolean isInCache(String key) {
		return map.get(key) != null;
	}
	
	public void addToCache(String key,  Index2[] idx2) {
		map.put(key, idx2);
		history.add(key);
		if (history.size() > 50) {
			String oldest = history.poll();
			if (!TextUtils.isEmpty(oldest))
				map.remove(oldest);
		}
	}
	
	/**
	 * Returns the offset of a case-exact match if present, else of the last entry equal ignoring
	 * case, else WORD_NOT_FOUND.
	 */
	public int getDataOffset(String key,String word,boolean isMixCase) {
		if (!isInCache(key)) return WORD_NOT_FOUND;
		int index = -1;
		index = doBinarySearchCaseSensitiveImproved(word, key);
		if (index == WORD_NOT_FOUND) return WORD_NOT_FOUND;
		return getIndex(key)[index].offset;
	}
	
	public int getBeginIndex(String key,String word) {
		if (!isInCache(key)) return WORD_NOT_FOUND;
		int index = doBinarySearchToGetBeginIndex(word, key);
		if(index == WORD_NOT_FOUND) return WORD_NOT_FOUND;
		return index;
	}
	
	public Index2[] getIndex(String key) {
		return map.get(key);
	}
	
	private int doBinarySearch(String x, String key)  {
		Index2[] idx2 = getIndex(key); 
        int s = 0;  
        int e = idx2.length-1; 
        while (s < e) { 
            int mid = (s + e)/2; 
            int k = idx2[mid].word.compareTo(x);               
            if (k<0) 
                s = mid+1; 
            else 
                e = mid; 
        } 
        if (idx2[s].word.compareTo(x)!= 0) return WORD_NOT_FOUND;  
        return s; 
	}

	// case sensitive，找所有匹配的单词，然后取大小写一致的
	private int doBinarySearchCaseSensitiveImproved(String x, String key)  {
		Index2[] idx2 = getIndex(key); 
		String xl = x.toLowerCase();
		int s = doBinarySearchToGetBeginIndex(xl, key);
        if (s < 0 || s >= idx2.length) return WORD_NOT_FOUND;
        // Walks the run of entries equal to x ignoring case, from the lower bound, returning the
        // first with identical case.
        while(s < idx2.length && idx2[s].word.toLowerCase().equals(xl))
        {
        	if (idx2[s].word.equals(x)) return s;
        	s++;
        }
        // s-1 is the run's last entry; if the run was empty it holds a smaller word and
        // WORD_NOT_FOUND results. E.g. [apple, BANK, Bank, cat] with "bAnk" scans 1 and 2, then
        // returns 2.
        if (s < idx2.length) {
        	if (s > 0 && idx2[s-1].word.toLowerCase().equals(xl))
        		return s-1;
        	return WORD_NOT_FOUND;
        }
        if (s > 0 && s-1 < idx2.length && idx2[s-1].word.toLowerCase().equals(xl))
        	return s-1;
        else
        	return WORD_NOT_FOUND;
	}
	
	/**
	 * Returns the first index not less than x ignoring case, possibly a different word, or
	 * WORD_NOT_FOUND when x sorts after all entries; an empty array throws.
	 */
	private int doBinarySearchToGetBeginIndex(String x, String key) {
		Index2[] idx2 = getIndex(key); 
        int s = 0;  
        int e = idx2.length-1; 
        while (s < e) { 
            int mid = s + ((e-s)>>1); 
            int k = idx2[mid].word.compareToIgnoreCase(x);
            if (k<0) 
                s = mid+1; 
            else 
                e = mid; 
        } 
        int k = idx2[s].word.compareToIgnoreCase(x);
        if (k<0) 
            return WORD_NOT_FOUND;
        else
        	return s;
	}
}
